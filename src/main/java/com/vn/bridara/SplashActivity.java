/*
 * Shows the splash screen, starts XMPPService, then resolves the user's country before opening
 * MainActivity. A background task fetches a JSON public-IP lookup. On success, the parsed
 * CountryInfor is saved to SjBuyPreference. On a network or parse failure, the saved value is
 * kept, or en is stored when nothing was saved. GCMIntentService later reads that stored country
 * to register and to pick the notification language.
 */
package com.vn.bridara;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.vn.bridara.model.CountryInfor;
import com.vn.bridara.service.XMPPService;
import com.vn.bridara.utils.LogUtility;
import com.vn.bridara.utils.ParserUtility;
import com.vn.bridara.utils.SjBuyPreference;
import com.vn.bridara.view.MainActivity;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class SplashActivity extends Activity {

	private Handler handler;
	private Runnable callback;
	private final int TIME = 500;
	private Intent xmppIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// The service is started rather than bound, so finishing the splash does not stop it.
		startXMPPService();
		
		getCountryInfor();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void startXMPPService() {
		xmppIntent = new Intent(this, XMPPService.class);
		startService(xmppIntent);
	}

	@Override
	public void onBackPressed() {
		try {
			handler.removeCallbacks(callback);
		} catch (Exception e) {
		}
		super.onBackPressed();
	}
	
	/**
	 * Looks up the country from the public IP and stores it, then opens MainActivity in every
	 * outcome, unless the user has backed out of the splash screen.
	 */
	private void getCountryInfor(){
		 AsyncTask<Void, Void, String> getInfor= new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {
					return getCurrentIP();
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					LogUtility.W("Fuck", "fuck");
					try {
						// A null result means the HTTP fetch failed. Only a non-null parse result
						// is saved, so a parser returning null leaves the earlier value in place.
						if(result!=null){
							CountryInfor countryInfor = ParserUtility.parserCountryInfor(result);
							if(countryInfor!=null)
								SjBuyPreference.putCountryInfor(countryInfor, SplashActivity.this);
						}else{
							//get from sharepre
							CountryInfor countryInfor = SjBuyPreference.getCountryInfor(getApplicationContext());
							if(countryInfor==null){
								CountryInfor countryInfor2 =new CountryInfor();
								countryInfor2.setCountry_code("en");
								SjBuyPreference.putCountryInfor(countryInfor2, SplashActivity.this);
							}
						}
					} catch (JSONException e) {
						//get from sharepre
						CountryInfor countryInfor = SjBuyPreference.getCountryInfor(getApplicationContext());
						if(countryInfor==null){
							CountryInfor countryInfor2 =new CountryInfor();
							countryInfor2.setCountry_code("en");
							SjBuyPreference.putCountryInfor(countryInfor2, SplashActivity.this);
						}
						e.printStackTrace();
					}
					// If the user pressed back during the lookup, the activity is finishing and
					// MainActivity is not opened, though the country has still been saved above.
					if (isFinishing())
						return;
					Intent intent= new Intent(getApplicationContext(),MainActivity.class);
					startActivity(intent);
					// Finishing removes the splash from the back stack, so pressing back in
					// MainActivity does not return here.
					finish();
					overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
				}
			};
			getInfor.execute();
	}
	
	public String getCurrentIP() {
		String jsonData = null;
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpGet httpget = new HttpGet("http://ip-api.com/json");
			// Both the socket read and the connect time out after 3000 ms, which keeps a dead
			// network from holding the splash indefinitely.
			httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 3000);
			httpclient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 3000);
			// Execute HTTP GET request
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			entity.getContentLength();
			jsonData = EntityUtils.toString(entity);
		} catch (Exception e) {
		
		} finally {
			// Shutting down the connection manager in finally releases the connections on success
			// and failure alike; each call builds its own client.
			httpclient.getConnectionManager().shutdown();
		}
		// The result is null when any exception occurred, including a timeout, and onPostExecute
		// treats that as a failed lookup.
		return jsonData;
	}

	private void setCampaign() {
		// Extract information from the intent
		Intent intent = getIntent();
		Uri data = intent.getData();
		LogUtility.W("Campaign====","not");
		if (data != null) {
			LogUtility.W("Campaign====","OK");
			// If a campaign exists, get the tracker and log the installation.
			SjBuyApplication application = (SjBuyApplication) getApplication();
			Tracker t = application.getTracker(SjBuyApplication.TrackerName.APP_TRACKER);
			t.setScreenName("Main Screen");
			String path=data.getPath();
			if(data.getQueryParameter("utm_source")!=null){
				 LogUtility.W("Campaign====",data.getPath());
			}else if(data.getQueryParameter("referrer")!=null){
				 LogUtility.W("Campaign====",data.getQueryParameter("referrer"));
			}
			LogUtility.W("Campaign====",data.getPath());
			t.send(new HitBuilders.ScreenViewBuilder().setCampaignParamsFromUrl(path).build());
		}
	}

}
