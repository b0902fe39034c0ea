package com.vn.bridara.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class XMPPUltil {
	private static XMPPUltil instance;
	private final String TAG = "XMPPUltil";

	private Context context;
	private Intent sendMessageIntent;
	private Intent loginIntent;
	private Intent logoutIntent;

	private XMPPUltil(Context context) {
		this.context = context.getApplicationContext();
		sendMessageIntent = new Intent("com.vn.bridara.constants.XMPP_ACTION_SEND_MESSAGE");
		loginIntent = new Intent("com.vn.bridara.constants.XMPP_ACTION_LOGIN");
		logoutIntent = new Intent("com.vn.bridara.constants.XMPP_ACTION_LOOUT");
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
		data.putString("com.vn.bridara.constants.XMPP_ACTION_BODY_MESSAGE", body);
		data.putString("com.vn.bridara.constants.XMPP_ACTION_RECIEPIENT", recipient);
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
