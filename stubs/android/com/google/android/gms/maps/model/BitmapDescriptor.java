/* Stand-in for Google Play services' maps API (com.google.android.gms.maps.model.BitmapDescriptor):
 * a marker's icon, here only the hue of the default marker. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	private final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}
}
