/* Stand-in for Google Play services' analytics (com.google.android.gms.analytics.GoogleAnalytics):
 * hits go nowhere. It keeps the last install campaign referrer that CampaignTrackingReceiver
 * handed to it. */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private String campaignReferrer;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}

	public void dispatchLocalHits() {
	}

	public String getCampaignReferrer() {
		return campaignReferrer;
	}

	void setCampaignReferrer(String referrer) {
		campaignReferrer = referrer;
	}
}
