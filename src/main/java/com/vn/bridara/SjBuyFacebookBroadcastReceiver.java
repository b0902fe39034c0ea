/*
 * Extends FacebookBroadcastReceiver and ignores both app-call success and failure callbacks and
 * their extras.
 */
package com.vn.bridara;

import android.os.Bundle;

import com.facebook.FacebookBroadcastReceiver;

public class SjBuyFacebookBroadcastReceiver extends FacebookBroadcastReceiver {
	
	@Override
	protected void onSuccessfulAppCall(String appCallId, String action, Bundle extras) {
	}
	
	@Override
	protected void onFailedAppCall(String appCallId, String action, Bundle extras) {
	}
	
}
