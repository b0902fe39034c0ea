/* Stand-in for ActionBar-PullToRefresh (uk.co.senab.actionbarpulltorefresh.library.listeners):
 * told when the user pulls a view down to refresh it. */
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {
	void onRefreshStarted(View view);
}
