/* Stand-in for Google Play services' analytics (com.google.android.gms.analytics.HitBuilders):
 * builds the hit as a map of parameters; hits go nowhere. */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static class ScreenViewBuilder {

		private final Map<String, String> hit = new HashMap<String, String>();

		public ScreenViewBuilder() {
			hit.put("hitType", "screenview");
		}

		public ScreenViewBuilder setCampaignParamsFromUrl(String url) {
			hit.put("campaignUrl", url);
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(hit);
		}
	}

	/**
	 * The older name of a screen view.
	 */
	public static class AppViewBuilder extends ScreenViewBuilder {
	}
}
