/*
 * Receives Google Cloud Messaging callbacks and turns push payloads into system notifications.
 * Registration ids are sent to the backend through Retrofit and cached in SjBuyPreference only
 * after the server accepts them. Each incoming message is broadcast twice within the app package
 * and then posted to a Handler that parses its action. Approval notices become a localized text
 * notification. Anything else is treated as an ad: its image is downloaded in an AsyncTask before
 * a custom notification is built. Both kinds of notification share id 0, so a new one replaces the
 * last.
 */
package com.vn.bridara;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.google.android.gcm.GCMBaseIntentService;
import com.vn.bridara.constants.Constants;
import com.vn.bridara.constants.XMPPConstant;
import com.vn.bridara.model.Account;
import com.vn.bridara.model.CountryInfor;
import com.vn.bridara.model.NotificationAds;
import com.vn.bridara.model.NotificationApproval;
import com.vn.bridara.service.retrofit.RetrofitHelper;
import com.vn.bridara.utils.LogUtility;
import com.vn.bridara.utils.ParserUtility;
import com.vn.bridara.utils.SjBuyPreference;
import com.vn.bridara.utils.StringUtility;
import com.vn.bridara.view.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@SuppressLint("NewApi")
public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";

	public GCMIntentService() {
		// The sender id passed to the superclass is the Google project id that GCM registration is
		// requested for.
		super(CommonUtilities.SENDER_ID);
	}

	

	@Override
	protected void onRegistered(Context context, String registrationId) {
		CommonUtilities.displayMessage(context,
				getString(R.string.gcm_registered));
		// The id is pushed to the server when none is cached or the cached one differs; an
		// unchanged id makes no network call. The cache is written only on server success, so a
		// failed push is tried again at the next registration.
		if(SjBuyPreference.getRegId(this)!=null && !SjBuyPreference.getRegId(this).equals("")){
			if(!SjBuyPreference.getRegId(this).equals(registrationId)){
				updateRegistIdNormal(registrationId);
				}
		}else{
			updateRegistIdNormal(registrationId);
		}
	}
	
	private void updateRegistIdNormal(final String regId){
		// Without a stored country, which SplashActivity writes, nothing is sent and the id stays
		// uncached.
		CountryInfor countryInfor=SjBuyPreference.getCountryInfor(this);
		if(countryInfor!=null){
			RetrofitHelper.getRemoteServices().pushRegId(StringUtility.getImei(this), regId, Constants.ANDROID_OS, countryInfor.getCountry_code(), new Callback<Integer>() {
				
				@Override
				public void success(Integer result, Response response) {
					LogUtility.W(TAG, "regist ok"+result);
					// Only a RES_OK reply caches the id; other codes and network failures leave
					// the cache as it was.
					if(result==Constants.RES_OK){
						SjBuyPreference.putRegId(regId, GCMIntentService.this);
						}
				}
				
				@Override
				public void failure(RetrofitError error) {
					LogUtility.W(TAG, "regist failed");
				}
			});
		}
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		CommonUtilities.displayMessage(context,
				getString(R.string.gcm_unregistered));
	}

	/**
	 * The Handler is created along with the service on the main thread, so handleMessage runs on
	 * the main looper rather than on the GCM worker thread that calls onMessage. The AsyncTask
	 * below is therefore started from the main thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String message =(String) msg.obj;
			try {
				int notify_action=ParserUtility.parserAction(message);
				// An approval notice is shown only when it names the signed-in account,
				// ignoring case. Any other action is treated as an ad with an image.
				if(notify_action==XMPPConstant.ACTION_APPROVAL){
					NotificationApproval notificationApproval=ParserUtility.parserNotificationApproval(message);
					Account account =SjBuyPreference.getAccountApp(GCMIntentService.this);
					if(account!=null&&account.getUsername().equalsIgnoreCase(notificationApproval.getUserName())){
						generateNotification(GCMIntentService.this,notificationApproval);
					}
				}else{
					final NotificationAds notificationAds=ParserUtility.parserNotificationAds(message);
					new notificationAddLoadImage().execute(notificationAds);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	};
	
	/**
	 * Downloads the ad image off the main thread and builds the notification in onPostExecute. The
	 * ad is kept in a field because onPostExecute receives only the bitmap.
	 */
	private class notificationAddLoadImage extends AsyncTask<NotificationAds, Void, Bitmap>{
		NotificationAds notificationAds;
		@Override
		protected Bitmap doInBackground(NotificationAds... params) {
			notificationAds=params[0];
			Bitmap remote_picture = null;
            try {
                // An IOException while opening or reading the stream leaves the bitmap null, and
                // the notification is still posted with that null bitmap.
                InputStream in = (InputStream)new URL(notificationAds.getImage()).getContent();
                remote_picture = BitmapFactory.decodeStream(in);
                in.close();
            }catch(IOException e){
            	e.printStackTrace();
            }
            return remote_picture;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			generateNotification(GCMIntentService.this, notificationAds, result);
		}
		
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String action=intent.getAction();
		String message = getString(R.string.gcm_msg);
		// Only GCM RECEIVE intents are handled, and a payload without a message extra is dropped.
		if(action.equals("com.google.android.c2dm.intent.RECEIVE")) {
			message = intent.getExtras().getString("message");
			if (message != null) {
				CommonUtilities.displayMessage(context, message);
				
				// The text goes out twice, as DISPLAY_MESSAGE_ACTION through displayMessage and as
				// GCM_RECEIVED_ACTION here. Both are sent before the notification path runs.
				sendGCMIntent(context, message);
				
				Message msg = handler.obtainMessage();
				msg.obj = message;
				handler.sendMessage(msg);
				
			}
		
		}
	}

	// Broadcasts the received message with GCM_RECEIVED_ACTION.
	private void sendGCMIntent(Context context, String message) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(CommonUtilities.GCM_RECEIVED_ACTION);
		// Restricting the broadcast to this package keeps other apps from receiving the payload.
		broadcastIntent.setPackage(context.getPackageName());
		broadcastIntent.putExtra(CommonUtilities.EXTRA_MESSAGE, message);
		context.sendBroadcast(broadcastIntent);
	}
	
	@Override
	protected void onDeletedMessages(Context context, int total) {
		// total is the count of messages the GCM server discarded, formatted into the gcm_deleted
		// string.
		String message = getString(R.string.gcm_deleted, total);
		CommonUtilities.displayMessage(context, message);
	}

	@Override
	public void onError(Context context, String errorId) {
		CommonUtilities.displayMessage(context,
				getString(R.string.gcm_error, errorId));
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		CommonUtilities.displayMessage(context,
				getString(R.string.gcm_recoverable_error, errorId));
		// The superclass result decides whether GCM retries, so this override only adds the
		// on-screen message.
		return super.onRecoverableError(context, errorId);
	}
	
	
	
	private static void generateNotification(Context context, NotificationApproval notificationApproval) {
		String message=null;
		CountryInfor countryInfor=SjBuyPreference.getCountryInfor(context);
		// The code defaults to vn when no country is stored. The match ignores case, so VN selects
		// the vn text, and any other code, such as en, selects the en text.
		String code="vn";
		if(countryInfor!=null){
			code=countryInfor.getCountry_code();
		}
		if(code.equalsIgnoreCase("vn")){
			message=notificationApproval.getVn();
		}else{
			message=notificationApproval.getEn();
		}
        int icon = R.drawable.ic_launcher;
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(icon, message, when);
        
        String title = context.getString(R.string.app_name);
        
        Intent notificationIntent = new Intent(context, MainActivity.class);
        Bundle bundle= new Bundle();
        // The INIT extra tells MainActivity to start on LIST_POST_FRAGMENT.
        bundle.putInt("INIT",Constants.LIST_POST_FRAGMENT);
        notificationIntent.putExtras(bundle);
        // CLEAR_TOP together with SINGLE_TOP reuses a MainActivity already in the task and clears
        // the activities above it, instead of stacking a new instance.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        
        // With request code 0 and flags 0, a later matching PendingIntent reuses the existing one
        // along with its original extras.
        PendingIntent intent =
                PendingIntent.getActivity(context, 0, notificationIntent, 0);
        
        notification.setLatestEventInfo(context, title, message, intent);
        notification.defaults |= Notification.DEFAULT_SOUND;
        // Id 0 is shared with ad notifications, so each new notification replaces the one shown
        // before.
        notificationManager.notify(0, notification);

    }
	
	/**
	 * Builds an ad notification: a collapsed view from the title and description and, on Jelly
	 * Bean and later, an expanded custom layout that carries the downloaded image.
	 */
	private static void generateNotification(Context context, NotificationAds notificationAds,Bitmap bitmap) {
       RemoteViews expandedView;
       expandedView = new RemoteViews(context.getPackageName(),
               R.layout.custom_notification);
       expandedView.setTextViewText(R.id.notification_title, notificationAds.getTitle());
       expandedView.setTextViewText(R.id.notification_subtitle, notificationAds.getDesc());
       expandedView.setImageViewBitmap(R.id.notification_main_image_view, bitmap);
       int icon = R.drawable.ic_launcher;
       long when = System.currentTimeMillis();
       NotificationManager notificationManager = (NotificationManager)
               context.getSystemService(Context.NOTIFICATION_SERVICE);
       Notification notification = new Notification(icon, notificationAds.getTitle(), when);
       
       Intent notificationIntent=null;
       // A non-empty url opens in a browsable viewer; a null or empty url opens SplashActivity
       // instead.
       if(notificationAds.getUrl()!=null&& !notificationAds.getUrl().equals("")){
    	   notificationIntent= new Intent(Intent.ACTION_VIEW);
    	   notificationIntent.setData(Uri.parse(notificationAds.getUrl()));
    	   notificationIntent.addCategory(Intent.CATEGORY_BROWSABLE);
       }else{
    	   notificationIntent = new Intent(context, SplashActivity.class);
       }
       notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
               Intent.FLAG_ACTIVITY_SINGLE_TOP);
       PendingIntent intent =
               PendingIntent.getActivity(context, 0, notificationIntent, 0);
       notification.setLatestEventInfo(context, notificationAds.getTitle(), notificationAds.getDesc(), intent);
       notification.defaults |= Notification.DEFAULT_SOUND;
       // bigContentView exists only from API 16, so older devices show just the standard collapsed
       // layout.
       if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
    	   notification.bigContentView = expandedView;
       }
       notification.icon = R.drawable.ic_launcher;
       notificationManager.notify(0, notification);

   }

}
