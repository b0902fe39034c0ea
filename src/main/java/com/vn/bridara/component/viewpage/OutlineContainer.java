package com.vn.bridara.component.viewpage;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Holds one page's view of a JazzyViewPager.
 */
public class OutlineContainer extends FrameLayout {

	public OutlineContainer(Context context) {
		super(context);
	}
}
