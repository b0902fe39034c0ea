package com.vn.bridara.service.retrofit;

import retrofit.RestAdapter;

import com.vn.bridara.R;
import com.vn.bridara.SjBuyApplication;

public class RetrofitHelper {

	private static RemoteServices remoteServices;

	/**
	 * One RestAdapter for the app. Retrofit picks its Gson converter, its URLConnection client and
	 * a main-thread callback executor by itself on Android.
	 */
	public static synchronized RemoteServices getRemoteServices() {
		if (remoteServices == null) {
			RestAdapter restAdapter = new RestAdapter.Builder()
					.setEndpoint(SjBuyApplication.getInstance().getString(R.string.server_url))
					.build();
			remoteServices = restAdapter.create(RemoteServices.class);
		}
		return remoteServices;
	}
}
