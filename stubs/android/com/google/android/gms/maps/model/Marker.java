/* Stand-in for Google Play services' maps API (com.google.android.gms.maps.model.Marker): a marker
 * on a GoogleMap, made by GoogleMap.addMarker. */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

	private final GoogleMap map;
	private final LatLng position;
	private final String title;
	private final String snippet;

	public Marker(GoogleMap map, MarkerOptions options) {
		this.map = map;
		this.position = options.getPosition();
		this.title = options.getTitle();
		this.snippet = options.getSnippet();
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void showInfoWindow() {
		map.showInfoWindow(this);
	}
}
