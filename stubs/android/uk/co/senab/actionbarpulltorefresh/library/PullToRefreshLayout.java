/* Stand-in for ActionBar-PullToRefresh (uk.co.senab.actionbarpulltorefresh.library): a FrameLayout
 * whose content, pulled down from its top far enough, starts a refresh and tells the listener.
 * setRefreshComplete() ends it. No progress bar is drawn. */
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {

	private static final int PULL_DISTANCE_DP = 64;

	private OnRefreshListener listener;
	private boolean refreshing;
	private boolean pulling;
	private float startY;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void setRefreshComplete() {
		refreshing = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return handlePull(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return handlePull(ev) || listener != null;
	}

	/**
	 * Watches a drag: once it goes down past the touch slop while no child can scroll up, the
	 * layout takes the touch, and past the pull distance the refresh starts.
	 */
	private boolean handlePull(MotionEvent ev) {
		if (listener == null || refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float distance = ev.getY() - startY;
			if (!pulling && distance > ViewConfiguration.get(getContext()).getScaledTouchSlop() && !childCanScrollUp()) {
				pulling = true;
			}
			if (pulling && distance > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density) {
				pulling = false;
				refreshing = true;
				listener.onRefreshStarted(getChildCount() > 0 ? getChildAt(0) : this);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			break;
		}
		return pulling;
	}

	private boolean childCanScrollUp() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.canScrollVertically(-1)) {
				return true;
			}
		}
		return false;
	}
}
