/*
 * Shared base for the app's screen fragments. Each subclass sets mainActivity while creating its
 * view, then calls the init helpers to find the title bar and loading layout in its inflated view,
 * or to inflate the list footer. After that it uses the show and hide helpers. Navigation and
 * login-status updates are passed on to the hosting MainActivity.
 */
package com.vn.bridara.view.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.vn.bridara.R;
import com.vn.bridara.component.LoadingLayout;
import com.vn.bridara.component.TitleLayout;
import com.vn.bridara.view.MainActivity;

public class BaseFragment extends Fragment {
	protected MainActivity mainActivity;
	protected TitleLayout titleLayout;
	protected View footerView;
	protected LoadingLayout loadingLl;
	protected boolean isAlive = false;

	protected void initFooter() {
		LayoutInflater infalter = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the footer stays detached until a subclass adds it
		// somewhere.
		footerView = infalter.inflate(R.layout.loading_footer, null, false);
	}

	protected void initTitleLayout(View view) {
		titleLayout = (TitleLayout) view.findViewById(R.id.tt_title);
	}
	
	protected void setTitle(String title) {
		titleLayout.setText(title);
	}
	
	protected void hideTitle() {
		titleLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Needs mainActivity to be set by the subclass first, as does updateLoginStatus.
	 */
	protected void setContent(int newFragment, boolean backStack) {
		mainActivity.setContent(newFragment, backStack);
	}
	
	protected void updateLoginStatus() {
		mainActivity.updateLoginStatus();
	}

	protected void initLoadingLayout(View rootView) {
		loadingLl = (LoadingLayout) rootView.findViewById(R.id.ll_loading);
	}

	/**
	 * The loading helpers all need initLoadingLayout to run first, because loadingLl stays null
	 * until then. Showing the spinner and showing retry differ only in the loading flag passed to
	 * the layout.
	 */
	protected void showLoading() {
		loadingLl.setVisibility(View.VISIBLE);
		loadingLl.setLoading(true);
	}

	protected void showRetry() {
		loadingLl.setVisibility(View.VISIBLE);
		loadingLl.setLoading(false);
	}

	protected void hideLoading() {
		loadingLl.setVisibility(View.GONE);
	}
	
	protected void showRetry(String title) {
		loadingLl.setVisibility(View.VISIBLE);
		loadingLl.setLoading(title, false);
	}

	
	@Override
	public void onDestroy() {
		isAlive = false;
		super.onDestroy();
	}
}
