/* Stand-in for Google Play services' analytics (com.google.android.gms.analytics.CampaignTrackingReceiver):
 * takes the install referrer and hands it to GoogleAnalytics, which keeps it
 * (GoogleAnalytics.getCampaignReferrer()); nothing is sent. */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		if (referrer != null) {
			GoogleAnalytics.getInstance(context).setCampaignReferrer(referrer);
		}
	}
}
