package com.vn.bridara.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.widget.RemoteViews;

import com.squareup.picasso.Picasso;
import com.vn.bridara.R;
import com.vn.bridara.SplashActivity;
import com.vn.bridara.constants.XMPPConstant;
import com.vn.bridara.model.CountryInfor;
import com.vn.bridara.model.NotificationAds;
import com.vn.bridara.model.NotificationApproval;
import com.vn.bridara.view.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;

public class NotificationUltils {

	@SuppressLint("NewApi")
	public static Notification setBigPictureStyleNotification(Context context, String message) throws JSONException {
		Notification notification = null;

		NotificationAds notificationAds = ParserUtility.parserNotificationAds(message);

		NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();

		// Sets the title and summary shown in the expanded notification.
		notiStyle.setBigContentTitle(notificationAds.getTitle());
		notiStyle.setSummaryText(notificationAds.getDesc());

		Bitmap remote_picture = null;

		try {
			InputStream in = (InputStream) new URL(notificationAds.getImage()).getContent();
			remote_picture = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Bitmap largIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

		notiStyle.bigPicture(remote_picture);

		// Creates an explicit intent for an Activity in your app
		Intent resultIntent = new Intent(context, SplashActivity.class);

		// The stack builder object will contain an artificial back stack for the started Activity.
		// This ensures that navigating backward from the Activity leads out of your app to the Home screen.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

		stackBuilder.addNextIntent(resultIntent);

		// Gets a PendingIntent containing the entire back stack
		PendingIntent resultPendingIntent =
				stackBuilder.getPendingIntent(
						0,
						PendingIntent.FLAG_UPDATE_CURRENT
						);

		notification =
				new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setAutoCancel(true)
				.setLargeIcon(largIcon)

				// The intent to send when the entry is clicked
				.setContentIntent(resultPendingIntent)
				.setStyle(notiStyle)
				.build();

		return notification;
	}

	public static Notification setBigTextStyleNotification(Context context, String message) throws JSONException {
		Notification notification = null;

		NotificationApproval notificationApproval = ParserUtility.parserNotificationApproval(message);

		NotificationCompat.BigTextStyle notiStyle = new NotificationCompat.BigTextStyle();

		// Sets the title shown in the expanded notification.
		notiStyle.setBigContentTitle(context.getString(R.string.app_name));

		Bitmap largIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

		CountryInfor countryInfor = SjBuyPreference.getCountryInfor(context);

		String countryCode = "vn";
		if (countryInfor != null) {
			countryCode = countryInfor.getCountry_code();
		}

		String text = "";
		if (countryCode.equalsIgnoreCase("vn")) {
			text = notificationApproval.getVn();
		} else {
			text = notificationApproval.getEn();
		}
		notiStyle.bigText(text);

		// Creates an explicit intent for an Activity in your app
		Intent resultIntent = new Intent(context, SplashActivity.class);


		// The stack builder object will contain an artificial back stack for the started Activity.
		// This ensures that navigating backward from the Activity leads out of your app to the Home screen.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

		stackBuilder.addNextIntent(resultIntent);

		// Gets a PendingIntent containing the entire back stack
		PendingIntent resultPendingIntent =
				stackBuilder.getPendingIntent(
						0,
						PendingIntent.FLAG_UPDATE_CURRENT
						);


		notification =
				new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setAutoCancel(true)
				.setLargeIcon(largIcon)

				// The intent to send when the entry is clicked
				.setContentIntent(resultPendingIntent)
				.setStyle(notiStyle)
				.build();

		return notification;
	}

	@SuppressLint("NewApi")
	public static void notification(Context context, final NotificationAds notificationAds) {
		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = notificationAds.getTitle();
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.custom_notification);
		contentView.setTextViewText(R.id.notification_title, notificationAds.getTitle()); // Title
		contentView.setTextViewText(R.id.notification_subtitle, notificationAds.getDesc()); // Subtitle

		Picasso.with(context)
		.load(notificationAds.getImage())
		.error(R.drawable.ic_no_image)
		.into(
				contentView,
				R.id.notification_main_image_view,
				1,
				notification);

		notification.bigContentView = contentView;

		Intent notificationIntent = new Intent(context, MainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

		notification.setLatestEventInfo(context, notificationAds.getTitle(), notificationAds.getDesc(), contentIntent);
		notification.flags |= (Notification.FLAG_NO_CLEAR);

		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		mNotificationManager.notify(1, notification);
	}

	public static class sendNotification extends
	AsyncTask<String, Void, Notification> {

		Context context;
		String message;

		public sendNotification(Context context) {
			this.context = context;
		}

		@SuppressLint("NewApi")
		@Override
		protected Notification doInBackground(String... params) {
			Notification notification = new Notification();

			message = params[0]; // the raw push message

			try {
				int notify_action = ParserUtility.parserAction(message);

				// an approval is a plain text notification, anything else carries a picture
				if (notify_action == XMPPConstant.ACTION_APPROVAL) {
					notification = NotificationUltils.setBigTextStyleNotification(context, message);
				} else {
					notification = setBigPictureStyleNotification(context, message);
				}

				notification.defaults |= Notification.DEFAULT_LIGHTS;
				notification.defaults |= Notification.DEFAULT_VIBRATE;

				notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

				return notification;

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;

		}

		@Override
		protected void onPostExecute(Notification result) {

			if (result != null) {
				NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);

				// Display notification
				final int NOTIFICATION_ID = 1;

				notificationManager.notify(NOTIFICATION_ID, result);
			}

			super.onPostExecute(result);
		}
	}

}
