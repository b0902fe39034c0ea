package com.vn.bridara.component.viewpage;

import java.util.HashMap;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ViewPager whose pages follow a transition effect while swiping. The adapter registers each
 * page's view with setObjectForPosition so the pager can find it again.
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		ZoomIn
	}

	private static final float ZOOM_MIN = 0.5f;

	private TransitionEffect mEffect;
	private HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(Integer.valueOf(position), obj);
	}

	public View findViewFromObject(int position) {
		return (View) mObjs.get(Integer.valueOf(position));
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		super.onPageScrolled(position, offset, offsetPixels);
		if (mEffect == TransitionEffect.ZoomIn) {
			// The page going out shrinks toward ZOOM_MIN and the page coming in grows to full size.
			View left = findViewFromObject(position);
			View right = findViewFromObject(position + 1);
			if (left != null) {
				float scale = ZOOM_MIN + (1 - ZOOM_MIN) * (1 - offset);
				left.setScaleX(scale);
				left.setScaleY(scale);
			}
			if (right != null) {
				float scale = ZOOM_MIN + (1 - ZOOM_MIN) * offset;
				right.setScaleX(scale);
				right.setScaleY(scale);
			}
		}
	}
}
