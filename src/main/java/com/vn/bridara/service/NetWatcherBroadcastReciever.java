/*
 * Reacts to a broadcast by checking the active network and, only when it is connected, making sure
 * the chat service is logged in. If XMPPService is already running, a login broadcast is sent for
 * its receiver to act on. Otherwise the service is started, and its own startup performs the
 * login.
 */
package com.vn.bridara.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.vn.bridara.constants.XMPPConstant;

public class NetWatcherBroadcastReciever extends BroadcastReceiver {
	private Intent xmppIntent;
	private Intent loginIntent;

	@Override
	public void onReceive(final Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// Nothing is done when there is no active network or it is not yet connected.
		if (netInfo != null && netInfo.isConnected()) {
			if (isMyServiceRunning(context, XMPPService.class)) {
				loginXmpp(context);
			} else {
				startXMPPService(context);
			}
		}
	}

	private void loginXmpp(Context context) {
		loginIntent = new Intent(XMPPConstant.XMPP_ACTION_LOGIN);
		Bundle bundle = new Bundle();
		bundle.putBoolean(XMPPConstant.XMPP_ACTION_BODY_LOGIN, true);
		loginIntent.putExtras(bundle);
		context.sendBroadcast(loginIntent);
	}

	private void startXMPPService(Context context) {
		xmppIntent = new Intent(context, XMPPService.class);
		context.startService(xmppIntent);
	}

	/**
	 * Scans every running service (the Integer.MAX_VALUE cap asks for all of them) and matches on
	 * the fully qualified class name.
	 */
	private boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

}
