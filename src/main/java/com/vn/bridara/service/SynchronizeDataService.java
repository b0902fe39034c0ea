/*
 * Keeps the local topic and location tables in step with the remote API, and records the device's
 * country from a lookup. On creation it loads the stored locations and asks the server for topics
 * and locations filtered by the saved country code. Each successful reply is written to its
 * database adapter. A broadcast on ACTION_UPDATE_ALL_DATA_RECEIVER starts the country lookup: the
 * JSON is fetched on a background thread, then parsed and saved to preferences on the main thread,
 * so later fetches use the new code. Bound clients reach the instance through the binder.
 */
package com.vn.bridara.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;

import com.vn.bridara.model.CountryInfor;
import com.vn.bridara.model.Location;
import com.vn.bridara.model.Topic;
import com.vn.bridara.ormlite.adapter.LocationDbAdapter;
import com.vn.bridara.ormlite.adapter.TopicDbAdapter;
import com.vn.bridara.service.retrofit.RetrofitHelper;
import com.vn.bridara.utils.LogUtility;
import com.vn.bridara.utils.ParserUtility;
import com.vn.bridara.utils.SjBuyPreference;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SynchronizeDataService extends Service {
	public static final String ACTION_UPDATE_ALL_DATA_RECEIVER = "com.vn.bridara.service.ACTION_UPDATE_ALL_DATA_RECEIVER";
	private List<Location> locations;
	private TopicDbAdapter topicDbAdapter;
	private LocationDbAdapter locationDbAdapter;
	private final String TAG = SynchronizeDataService.class.getSimpleName();
	private IBinder mBinder = new SynchronizeDataServiceBinder();
	private BroadcastReceiver synchronizeBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getCountryInfor();
		}
	};

	private BroadcastReceiver updateLocationBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getLocation(true);
		}
	};

	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

	private void initData() {
		locationDbAdapter = LocationDbAdapter.getInstance(this);
		topicDbAdapter = TopicDbAdapter.getInstance(this);
		locations = locationDbAdapter.findLocations();
	}

	@Override
	public void onCreate() {
		// initData must run first, because the Retrofit callbacks below write through the adapters
		// it assigns.
		initData();
		getTopics();
		getLocation(false);
		registerReceiver(synchronizeBroadcastReceiver, new IntentFilter(
				ACTION_UPDATE_ALL_DATA_RECEIVER));
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(synchronizeBroadcastReceiver);
		super.onDestroy();
	}

	private void getTopics() {
		CountryInfor countryInfor = SjBuyPreference.getCountryInfor(this);
		// Without saved country info an empty country code is sent. A successful result is stored
		// as given, and a failure is only logged.
		RetrofitHelper.getRemoteServices().findAllTopics(countryInfor != null ? countryInfor.getCountry_code() : "", new Callback<List<Topic>>() {
			@Override
			public void success(List<Topic> result, Response response) {
				topicDbAdapter.saveOrUpdate(result);
			}

			@Override
			public void failure(RetrofitError error) {
				LogUtility.W(TAG, "getTopics failed");
			}
		});
	}

	private void getLocation(boolean isUpdate) {
		CountryInfor countryInfor = SjBuyPreference.getCountryInfor(this);
		RetrofitHelper.getRemoteServices().findLocations(countryInfor != null ? countryInfor.getCountry_code() : "", new Callback<List<Location>>() {
			@Override
			public void success(List<Location> result, Response response) {
				locationDbAdapter.saveOrUpdate(result);
			}

			@Override
			public void failure(RetrofitError error) {
				LogUtility.W(TAG, "getLocation failed");
			}
		});
	}

	/**
	 * onBind returns this, so a bound client can call the service's public methods directly.
	 */
	public class SynchronizeDataServiceBinder extends Binder {
		public SynchronizeDataService getService() {
			return SynchronizeDataService.this;
		}
	}

	private void getCountryInfor() {

		// The network call runs in doInBackground, off the main thread; parsing and the preference
		// write happen in onPostExecute, back on the main thread.
		AsyncTask<Void, Void, String> getInfor = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return getCurrentIP();
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					CountryInfor countryInfor = ParserUtility
							.parserCountryInfor(result);
					// A null parse result leaves the previously saved country in place. A
					// JSONException is printed and likewise changes nothing.
					if (countryInfor != null)
						SjBuyPreference.putCountryInfor(countryInfor,
								SynchronizeDataService.this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		getInfor.execute();
	}

	/**
	 * Makes a blocking HTTP GET and returns the whole body as a string, which getCountryInfor
	 * parses as country info. Any exception yields null, so callers must expect null.
	 */
	public String getCurrentIP() {
		String result = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet("https://freegeoip.net/json/");

			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			long lenghtOfFile = entity.getContentLength();

			result = EntityUtils.toString(entity);
		} catch (Exception e) {
		}
		return result;
	}
}
