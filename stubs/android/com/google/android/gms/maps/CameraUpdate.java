/* Stand-in for Google Play services' maps API (com.google.android.gms.maps.CameraUpdate): a move
 * of the camera, made by CameraUpdateFactory. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

	private final LatLng target;
	private final LatLngBounds bounds;
	private final Float zoom;

	CameraUpdate(LatLng target, LatLngBounds bounds, Float zoom) {
		this.target = target;
		this.bounds = bounds;
		this.zoom = zoom;
	}

	/**
	 * The camera after this move. Fitting bounds centres them and keeps the zoom.
	 */
	CameraPosition apply(CameraPosition camera) {
		LatLng newTarget = camera.target;
		if (target != null) {
			newTarget = target;
		} else if (bounds != null) {
			newTarget = bounds.getCenter();
		}
		return new CameraPosition(newTarget, zoom != null ? zoom : camera.zoom);
	}
}
