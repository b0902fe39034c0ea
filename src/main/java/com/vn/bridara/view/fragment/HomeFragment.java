/*
 * Home screen that lists catalogs. On view creation it marks itself as the host's current
 * fragment, then loads catalogs and binds them through ListHomeCategoryAdapter. A cached list on
 * MainActivity is reused unless a pull-to-refresh forces a network fetch. The first successful
 * fetch started from initData or the retry button also starts SynchronizeDataService. The
 * curFragment check before the request and again in its success callback keeps a late response
 * from filling this screen once another fragment is current.
 */
package com.vn.bridara.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.vn.bridara.R;
import com.vn.bridara.SjBuyApplication;
import com.vn.bridara.adapter.ListHomeCategoryAdapter;
import com.vn.bridara.constants.Constants;
import com.vn.bridara.model.Catalog;
import com.vn.bridara.model.CountryInfor;
import com.vn.bridara.service.SynchronizeDataService;
import com.vn.bridara.service.retrofit.RetrofitHelper;
import com.vn.bridara.utils.SjBuyPreference;
import com.vn.bridara.view.MainActivity;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class HomeFragment extends BaseFragment implements OnRefreshListener {
	private final String TAG = "HomeFragment";
	private ListView lisView;
    protected PullToRefreshLayout mPullToRefreshLayout;
	private ListHomeCategoryAdapter listHomeCategoryAdapter;
	private CountryInfor countryInfor;

	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		 View view = inflater.inflate(R.layout.activity_home, container, false);
		 
		 mainActivity = (MainActivity) getActivity();
		 // Must be set before initControl, because getCatalog does nothing unless curFragment
		 // equals HOME_FRAGMENT.
		 mainActivity.curFragment = Constants.HOME_FRAGMENT; 
		 
		 initControl(view);
		 googleAnalystic();
		 return view;
	}
	
	private void initControl(View view) {
        mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.ptr_layout);
        lisView = (ListView) view.findViewById(R.id.lv_id);
		initLoadingLayout(view);
		// Retry passes isNew true so a load that never succeeded synchronizes as the first one
		// would, and isRefresh false so cached catalogs are reused if they exist.
		loadingLl.setOnclick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getCatalog(true, false);
			}
		});
		 
		 initData();
		 
		 initTitleLayout(view);
		 hideTitle();
		 
        // Registers this fragment as the listener, so a pull on any child calls onRefreshStarted.
        ActionBarPullToRefresh.from(mainActivity).allChildrenArePullable().listener(this).setup(mPullToRefreshLayout);
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void initData() {
		countryInfor = SjBuyPreference.getCountryInfor(mainActivity);
		getCatalog(true, false);
	}
	
	/**
	 * isNew decides whether a successful fetch starts the synchronize service. isRefresh forces a
	 * fetch even when catalogs are cached, and it skips the full loading layout while the pull
	 * indicator shows progress. For example, onRefreshStarted passes false and true, which fetches
	 * without the overlay and never starts the service.
	 */
	private void getCatalog(boolean isNew, boolean isRefresh) {
		
		if (mainActivity.curFragment == Constants.HOME_FRAGMENT) {
			if(CollectionUtils.isEmpty(mainActivity.getCatalogs()) || isRefresh) {
				if(!isRefresh)
					showLoading();
				// Without saved country info the request is sent with an empty code.
				String cc = "";
				if(countryInfor != null)
					cc = countryInfor.getCountry_code();
				RetrofitHelper.getRemoteServices().findCatalogs(cc, new Callback<List<Catalog>>() {
					
					@Override
					public void success(List<Catalog> catalogs, Response response) {
						hideLoading();
						
						// hideLoading has already run above. This re-check stops a response that
						// arrives after the user moved to another screen from replacing the cached
						// catalogs or binding the list.
						if (mainActivity.curFragment == Constants.HOME_FRAGMENT) {
							if(!CollectionUtils.isEmpty(catalogs)) {
								mainActivity.setCatalogs(catalogs);
								listHomeCategoryAdapter = new ListHomeCategoryAdapter(getActivity(), mainActivity.getCatalogs());
								lisView.setAdapter(listHomeCategoryAdapter);
								
				    			if(isNew)
				    				startSynchronized();
							} else {
								// A null or empty result is handled like a failure and shows the
								// retry view.
								showRetry();
							}
							
							mPullToRefreshLayout.setRefreshComplete();
						}
					}
					
					@Override
					public void failure(RetrofitError arg0) {
						// Ends the pull indicator as well, since a failed refresh would otherwise
						// leave it spinning.
						showRetry();
						mPullToRefreshLayout.setRefreshComplete();
					}
				});
				
			} else {
				// Cached catalogs and no refresh, for example when the view is recreated, so the
				// list is rebound without a request.
				hideLoading();
				listHomeCategoryAdapter = new ListHomeCategoryAdapter(getActivity(), mainActivity.getCatalogs());
				lisView.setAdapter(listHomeCategoryAdapter);
			}
		}
	}

	private void startSynchronized() {
		mainActivity.startService(new Intent(mainActivity, SynchronizeDataService.class));
	}
	
    @Override
    public void onRefreshStarted(View view) {
        getCatalog(false, true);
    }

    @Override
    public void onResume() {
    	super.onResume();
    	mainActivity.setVisibleFloat(true);
    }

	
	 private void googleAnalystic() {
	   	  Tracker t = ((SjBuyApplication) getActivity().getApplication()).getTracker(SjBuyApplication.TrackerName.APP_TRACKER);
	   	  t.setScreenName("Home Page");
	   	  t.send(new HitBuilders.AppViewBuilder().build());
	   	  
	   	  // Sends hits queued on the device right away.
	   	  GoogleAnalytics.getInstance(getActivity().getBaseContext()).dispatchLocalHits();
		 
	 }
	 
}
