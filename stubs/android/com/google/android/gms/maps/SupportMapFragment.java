/* Stand-in for Google Play services' maps API (com.google.android.gms.maps.SupportMapFragment): a
 * support Fragment holding a GoogleMap. Its view is an empty frame: no map is drawn, only the info
 * window the map shows. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		map = new GoogleMap(view);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		map.setMyLocationEnabled(false);
	}

	public GoogleMap getMap() {
		return map;
	}
}
