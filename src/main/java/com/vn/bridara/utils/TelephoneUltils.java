/*
 * Opens the dialer or a messaging app on a phone number through implicit intents; the Context
 * passed must be able to start activities.
 */
package com.vn.bridara.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class TelephoneUltils {

	/**
	 * Opens the dialer with the number; the user places the call.
	 */
	public static void call(Context context, String phone) {
		// ACTION_DIAL needs no CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		context.startActivity(intent);
	}

	public static void sendSms(Context context, String phone, String body) {
		// SENDTO with the smsto scheme offers only messaging apps, and the sms_body extra
		// pre-fills the text.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
		intent.putExtra("sms_body", body);
		context.startActivity(intent);
	}
}
