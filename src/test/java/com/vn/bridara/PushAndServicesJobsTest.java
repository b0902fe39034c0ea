/*
 * Robolectric tests of the app's push and background paths: GCMIntentService handling push
 * registration and incoming notices, a connectivity-change broadcast, and an install-referrer
 * broadcast. Each test first sets device state, with the IMEI going through the TelephonyManager
 * shadow and the country through SjBuyPreference. It then starts the service or sends the
 * broadcast and polls with the inherited waitFor. Finally it checks stored preferences, the test
 * server's tokens, posted notifications or started services. runGcm is the shared entry for
 * service runs, and it returns only after the service has stopped itself, so the checks after it
 * see finished work.
 */
package com.vn.bridara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.vn.bridara.model.Account;
import com.vn.bridara.model.CountryInfor;
import com.vn.bridara.service.XMPPService;
import com.vn.bridara.utils.SjBuyPreference;
import com.vn.bridara.view.MainActivity;

public class PushAndServicesJobsTest extends AppTestBase {

	/** Runs GCMIntentService with the intent as the host does, until it stops itself. */
	private static void runGcm(Intent intent) throws Exception {
		// create() runs onCreate before any intent arrives; startCommand(0, 1) then delivers the
		// intent with no flags and start id 1.
		final ServiceController<GCMIntentService> gcm = Robolectric.buildService(GCMIntentService.class, intent).create();
		gcm.startCommand(0, 1);
		// Polls until the shadow records that the service called stopSelf.
		waitFor(() -> shadowOf(gcm.get()).isStoppedBySelf());
		waitFor(() -> true);
	}

	/**
	 * Stores a country that holds only its code, which the registration and notice paths read back
	 * from preferences.
	 */
	private static void country(String code) {
		CountryInfor country = new CountryInfor();
		country.setCountry_code(code);
		SjBuyPreference.putCountryInfor(country, app());
	}

	/**
	 * The registration test looks the server token up by this same IMEI, which the app reads as
	 * the TelephonyManager device id.
	 */
	private static void imei(String imei) {
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
	}

	private static NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Mirrors a GCM receive intent whose "message" extra carries the JSON the service parses.
	 */
	private static Intent push(String message) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		intent.putExtra("message", message);
		return intent;
	}

	@Test
	public void startRegistersForPushAndKeepsTheIdTheServerTook() throws Exception {
		imei("imei-push-1");
		country("VN");
		MainActivity main = startMain(new Intent());
		// Starting MainActivity queues the registration intent for GCMIntentService, and its
		// "registration_id" extra is the id this run must store and send.
		Intent registration = shadowOf(main).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
		final String regId = registration.getStringExtra("registration_id");
		runGcm(registration);
		// The stored id is what the test waits on, and the server lookup by IMEI must then return
		// the same token.
		waitFor(() -> regId.equals(SjBuyPreference.getRegId(app())));
		assertEquals(regId, server.token("imei-push-1"));
	}

	@Test
	public void registrationWithoutCountrySendsAndKeepsNothing() throws Exception {
		imei("imei-push-2");
		MainActivity main = startMain(new Intent());
		// No country was stored, so this registration run is expected to send no request.
		runGcm(shadowOf(main).getNextStartedService());
		// Time for a request, had one been sent, to reach the server and be answered.
		Thread.sleep(1000);
		waitFor(() -> true);
		// An empty stored id and no server token together show that nothing was saved or sent.
		assertEquals("", SjBuyPreference.getRegId(app()));
		assertNull(server.token("imei-push-2"));
	}

	@Test
	public void approvalNoticeForTheUserOpensMyPostsInTheStoredLanguage() throws Exception {
		// The stored user is "pushuser" but the notice names "PushUser", so the notice is shown
		// despite the case difference, while "someoneelse" below gets nothing.
		Account account = new Account();
		account.setUsername("pushuser");
		SjBuyPreference.putAccountApp(account, app());
		String notice = "{\"action\":0,\"en\":\"Approved\",\"vn\":\"Da duyet\",\"products\":\"5\",\"username\":\"PushUser\"}";

		// The lowercase "vn" code selects the "vn" text, and "US" below selects the "en" text.
		country("vn");
		runGcm(push(notice));
		Notification shown = shadowOf(notifications()).getNotification(0);
		assertEquals("Da duyet", shown.tickerText.toString());
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(8, open.getIntExtra("INIT", -1));

		country("US");
		runGcm(push(notice));
		assertEquals("Approved", shadowOf(notifications()).getNotification(0).tickerText.toString());

		// Cleared first, so a size of 0 proves the third notice posted nothing rather than
		// replacing the earlier one.
		notifications().cancelAll();
		runGcm(push(notice.replace("PushUser", "someoneelse")));
		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void adDownloadsItsImageAndOpensItsUrlOrTheSplash() throws Exception {
		try {
			// As on a device, URL.getContent() gives an image as a stream; the JDK's desktop
			// handlers would give an image source.
			URLConnection.setContentHandlerFactory(type -> !type.startsWith("image/") ? null : new ContentHandler() {
				@Override
				public Object getContent(URLConnection connection) throws IOException {
					return connection.getInputStream();
				}
			});
		} catch (Error alreadySet) {
		}
		// Action 1 marks an ad, and its image is fetched from the test server on port 8089.
		String ad = "{\"action\":1,\"title\":\"Big sale\",\"image\":\"http://127.0.0.1:8089/images/1e88e5.png\",\"desc\":\"All phones\",\"url\":\"http://example.com/sale\"}";
		runGcm(push(ad));
		// Waits until exactly one notification is posted instead of checking straight after runGcm
		// returns.
		waitFor(() -> shadowOf(notifications()).size() == 1);
		Notification shown = shadowOf(notifications()).getNotification(0);
		assertEquals("Big sale", shown.tickerText.toString());
		assertNotNull(shown.bigContentView);
		// Inflating the expanded RemoteViews into a throwaway FrameLayout is how the test reaches
		// the image view inside it.
		ImageView image = (ImageView) shown.bigContentView.apply(app(), new FrameLayout(app()))
				.findViewById(R.id.notification_main_image_view);
		assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.parse("http://example.com/sale"), open.getData());

		notifications().cancelAll();
		// With the url emptied, the content intent opens SplashActivity instead of a browser view.
		runGcm(push(ad.replace("http://example.com/sale", "")));
		waitFor(() -> shadowOf(notifications()).size() == 1);
		open = shadowOf(shadowOf(notifications()).getNotification(0).contentIntent).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void networkBackLogsChatInOrStartsTheChatService() throws Exception {
		Context app = app();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);

		// Case one: with no active network, nothing is started.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(change);
		waitFor(() -> true);
		assertNull(shadowOf(app()).getNextStartedService());

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Case two: on connected Wi-Fi with no running services, XMPPService is started.
		shadowOf(am).setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
		app.sendBroadcast(change);
		waitFor(() -> true);
		assertEquals(XMPPService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

		// Case three: XMPPService is listed as running, so the app broadcasts the XMPP login
		// action instead of starting the service.
		ActivityManager.RunningServiceInfo chat = new ActivityManager.RunningServiceInfo();
		chat.service = new ComponentName(app, XMPPService.class);
		shadowOf(am).setServices(Collections.singletonList(chat));
		// Drops earlier broadcasts, the previous connectivity changes included, so the loop sees
		// only what this third change produced.
		shadowOf(app()).clearBroadcastIntents();
		app.sendBroadcast(change);
		waitFor(() -> true);
		assertNull(shadowOf(app()).getNextStartedService());
		boolean login = false;
		// The connectivity broadcast itself is in the list too, so the loop ORs over every intent
		// rather than checking one position.
		for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
			login |= "com.vn.bridara.constants.XMPP_ACTION_LOGIN".equals(sent.getAction());
		}
		assertTrue(login);
	}

	@Test
	public void installCampaignReachesAnalytics() throws Exception {
		// The referrer string is expected to reach the analytics instance unchanged.
		Intent install = new Intent("com.android.vending.INSTALL_REFERRER");
		install.putExtra("referrer", "utm_source=push-test");
		app().sendBroadcast(install);
		waitFor(() -> true);
		assertEquals("utm_source=push-test", GoogleAnalytics.getInstance(app()).getCampaignReferrer());
	}
}
