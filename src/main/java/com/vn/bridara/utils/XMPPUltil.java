/*
 * Sends chat commands as broadcasts restricted to this app's package. A lazily created singleton
 * holds the application context and three prebuilt intents, one per action. Login and logout fire
 * their intents unchanged, while sending a message first puts the body and recipient into the
 * reused send intent.
 */
package com.vn.bridara.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vn.bridara.constants.XMPPConstant;

public class XMPPUltil {
	private static XMPPUltil instance;
	private final String TAG = "XMPPUltil";

	private Context context;
	private Intent sendMessageIntent;
	private Intent loginIntent;
	private Intent logoutIntent;

	private XMPPUltil(Context context) {
		// Keeps the application context so that the long-lived singleton does not hold on to the
		// caller's context.
		this.context = context.getApplicationContext();
		sendMessageIntent = new Intent(XMPPConstant.XMPP_ACTION_SEND_MESSAGE);
		loginIntent = new Intent(XMPPConstant.XMPP_ACTION_LOGIN);
		logoutIntent = new Intent(XMPPConstant.XMPP_ACTION_LOGOUT);
		String packageName = context.getPackageName();
		sendMessageIntent.setPackage(packageName);
		loginIntent.setPackage(packageName);
		logoutIntent.setPackage(packageName);
	}

	public static XMPPUltil getInstance(Context context) {
		if (instance == null) {
			instance = new XMPPUltil(context);
		}
		return instance;
	}

	public void sendXMPPMessage(String body, String recipient) {
		LogUtility.W(TAG, body);
		Bundle data = new Bundle();
		data.putString(XMPPConstant.XMPP_ACTION_BODY_MESSAGE, body);
		data.putString(XMPPConstant.XMPP_ACTION_RECIEPIENT, recipient);
		// The same intent is reused, so each call overwrites the previous body and recipient
		// extras before broadcasting.
		sendMessageIntent.putExtras(data);
		context.sendBroadcast(sendMessageIntent);
	}

	public void loginXmpp() {
		context.sendBroadcast(loginIntent);
	}

	public void logoutXmpp() {
		context.sendBroadcast(logoutIntent);
	}
}
