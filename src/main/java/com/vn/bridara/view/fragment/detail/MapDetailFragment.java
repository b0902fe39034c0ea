/*
 * Places the detail product held by MainActivity and its same-type products as markers on the map
 * from the layout's SupportMapFragment: red for the product, azure for the others. setUpMap draws
 * right away and again when the detail request returns, whether it succeeds or fails. The markers
 * list holds the last drawn set in order, and the info-window adapter reads it to find each
 * marker's rating. myLocation is filled by the my-location callback and is needed before a tapped
 * info window can open directions.
 */
package com.vn.bridara.view.fragment.detail;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.vn.bridara.R;
import com.vn.bridara.constants.Constants;
import com.vn.bridara.model.Account;
import com.vn.bridara.model.Product;
import com.vn.bridara.service.retrofit.RetrofitHelper;
import com.vn.bridara.utils.SjBuyPreference;
import com.vn.bridara.utils.ToastUtils;
import com.vn.bridara.view.MainActivity;
import com.vn.bridara.view.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MapDetailFragment extends BaseFragment implements
        GoogleMap.OnMarkerDragListener,
        GoogleMap.OnMarkerClickListener,
        GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener, GoogleMap.OnMyLocationChangeListener {

    private SupportMapFragment fragment;
    private GoogleMap mMap;

    private LatLngBounds.Builder bounds;
    /**
     * Holds the last drawn set in drawing order: the product first, then the same-type products in
     * list order.
     */
    private List<Marker> markers;
    /**
     * Stays null until the map reports a location through onMyLocationChange.
     */
    private Location myLocation;
    private String userName;
    private Account account;

    /**
     * The rating most recently shown in an info window.
     */
    private float ratingValue;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_map, container, false);
        mainActivity = (MainActivity) getActivity();
        mainActivity.curFragment = Constants.MAP_DETAIL_FRAGMENT;
        // The order matters: initData sets userName for the request, and initControl obtains mMap,
        // which setUpMap needs.
        initData();
        initControl(view);
        loadDetailData(mainActivity.getDetailProduct().getId(), mainActivity.getDetailProduct().getLongitude(), mainActivity.getDetailProduct().getLatitude());
        setUpMap();
        return view;
    }

    private void addNewPlaceToBound() {
        if (mainActivity.getDetailProduct() != null) {
            // Builds bounds that include the product and every same-type product, then fits the
            // camera to them with 10 pixels of padding. With no same-type products it centres on
            // the user's last location at zoom 10, or leaves the camera alone if no location is
            // known yet.
            bounds = new LatLngBounds.Builder();
            final LatLng mainLatLng = new LatLng(mainActivity.getDetailProduct().getLatitude(), mainActivity
                    .getDetailProduct().getLongitude());
            bounds.include(mainLatLng);

            if (!CollectionUtils.isEmpty(mainActivity.getDetailProduct().getProductSameType())) {
                for (int i = 0; i < mainActivity.getDetailProduct().getProductSameType().size(); i++) {
                    final LatLng latLng = new LatLng(mainActivity.getDetailProduct().getProductSameType().get(i)
                            .getLatitude(), mainActivity.getDetailProduct().getProductSameType().get(i).getLongitude());
                    bounds.include(latLng);
                }
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 10));
            } else {
                if (myLocation != null) {// no same-type products - move to
                    // my position
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), 10));
                }

            }
        }
    }

    private void loadDetailData(final int producId, final double longitute, final double latitude) {
        // The reply is not used here. Both outcomes just redraw from mainActivity's detail
        // product. Note the argument order: latitude is passed before longitude.
        RetrofitHelper.getRemoteServices().detailProduct(producId, userName, latitude, longitute, 0, 10, new Callback<Product>() {

            @Override
            public void success(final Product result, final Response response) {
                setUpMap();
            }

            @Override
            public void failure(final RetrofitError error) {
                setUpMap();
            }
        });
    }

    private void addMarkersToMap() {
        // Clearing first keeps repeated setUpMap runs from stacking duplicate markers. A fresh
        // list keeps the indexes used by render in step with the markers now on the map.
        mMap.clear();
        markers = new ArrayList<Marker>();

        final Marker productMarker = mMap.addMarker(new MarkerOptions()
                .position(new LatLng(mainActivity.getDetailProduct().getLatitude(), mainActivity.getDetailProduct()
                        .getLongitude()))
                .title(mainActivity.getDetailProduct().getName())
                .snippet(mainActivity.getDetailProduct().getDescription())
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));

        // Centres on the product first, then animates to zoom level 10 over 2000 ms.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mainActivity.getDetailProduct().getLatitude(),
                mainActivity.getDetailProduct().getLongitude()), 500));

        mMap.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);

        markers.add(productMarker);
        // Opens the product's info window as soon as the markers are drawn.
        productMarker.showInfoWindow();

        if (!CollectionUtils.isEmpty(mainActivity.getDetailProduct().getProductSameType())) {
            for (int i = 0; i < mainActivity.getDetailProduct().getProductSameType().size(); i++) {
                final Marker marker = mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(mainActivity.getDetailProduct().getProductSameType().get(i).getLatitude(),
                                mainActivity.getDetailProduct().getProductSameType().get(i).getLongitude()))
                        .title(mainActivity.getDetailProduct().getProductSameType().get(i).getName())
                        .snippet(mainActivity.getDetailProduct().getProductSameType().get(i).getDescription())
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));

                markers.add(marker);
            }
        }

    }

    private void showDiriction(final double latitude, final double longitude) {
        // saddr is the user's last known position and daddr the tapped marker. Callers must make
        // sure myLocation is not null.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr="
                + myLocation.getLatitude() + "," + myLocation.getLongitude() + "&daddr=" + latitude + "," + longitude));

        // Targets the Maps app's MapsActivity directly. If that app is not installed, any app
        // that views the link, such as a browser, shows the directions.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        if (mainActivity.getPackageManager().resolveActivity(intent, 0) == null) {
            // Both the explicit class and the launcher category are dropped, so the fallback is a
            // plain ACTION_VIEW of the link.
            intent.setComponent(null);
            intent.removeCategory(Intent.CATEGORY_LAUNCHER);
        }

        startActivity(intent);
    }

    /**
     * Does nothing until initControl has obtained the map. Every run calls addMarkersToMap again,
     * which replaces the markers with a new set.
     */
    private void setUpMap() {
        if (mMap != null) {
            // The my-location layer is what makes the map call onMyLocationChange, which fills
            // myLocation.
            mMap.setMyLocationEnabled(true);
            addMarkersToMap();
            mMap.setOnMyLocationChangeListener(this);

            mMap.setOnMarkerClickListener(this);
            mMap.setOnMarkerDragListener(this);
            // getInfoWindow always returns a view, so the map uses it as the whole window, and
            // getInfoContents is not consulted.
            mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
            mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                @Override
                public void onInfoWindowClick(final Marker marker) {
                    // Without a known location there is no start point, so a toast is shown
                    // instead of directions.
                    if (myLocation != null) {
                        showDiriction(marker.getPosition().latitude, marker.getPosition().longitude);
                    } else {
                        ToastUtils.showToast(mainActivity, getString(R.string.msg_location_undifine), Toast.LENGTH_SHORT);
                    }

                }
            });

            // This replaces the listener set a few lines above. Returning false keeps the map's
            // default marker-click behaviour, which moves the camera and shows the info window.
            mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                @Override
                public boolean onMarkerClick(final Marker arg0) {
                    return false;
                }
            });

        }
    }

    private void initControl(final View view) {
        /** Getting a reference to the map */
        fragment = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.map);
        mMap = fragment.getMap();
        // getMap is null while map services are unavailable; setUpMap then draws nothing.
        if (mMap != null) {
            mMap.setBuildingsEnabled(true);
            mMap.setTrafficEnabled(true);
        }
    }

    private void initData() {
        markers = new ArrayList<Marker>();
        // Without a stored account, an empty user name is sent with the detail request.
        account = SjBuyPreference.getAccountApp(mainActivity);
        if (account != null) {
            userName = account.getUsername();
        } else {
            userName = "";
        }
    }

    /**
     * The Play Services connection callbacks below have empty bodies, so connection changes are
     * not acted on here.
     */
    @Override
    public void onConnectionFailed(final ConnectionResult result) {

    }

    @Override
    public void onConnected(final Bundle connectionHint) {

    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        // Registered in setUpMap but then replaced there by the anonymous listener.
        return false;
    }

    @Override
    public void onMarkerDrag(final Marker arg0) {

    }

    @Override
    public void onMarkerDragEnd(final Marker arg0) {

    }

    @Override
    public void onMarkerDragStart(final Marker arg0) {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the layout's SupportMapFragment when this screen is left, so that inflating
        // R.layout.activity_map again does not clash with a fragment still registered under
        // R.id.map. When the activity itself goes (e.g. on rotation, after its state is saved),
        // its fragment manager takes no more transactions and takes the map fragment along.
        if (isRemoving()) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .remove(getActivity().getSupportFragmentManager().findFragmentById(R.id.map)).commit();
        }
        // Clearing mMap makes setUpMap do nothing if the detail request returns after the view is
        // gone.
        mMap = null;
    }

    class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        /**
         * Both views are inflated once per adapter and reused for every marker, so render rewrites
         * every field each time.
         */
        private final View mWindow = mainActivity.getLayoutInflater().inflate(R.layout.custom_info_window, null);
        private final View mContents = mainActivity.getLayoutInflater().inflate(R.layout.custom_info_contents, null);

        @Override
        public View getInfoWindow(final Marker marker) {
            render(marker, mWindow);
            return mWindow;
        }

        @Override
        public View getInfoContents(final Marker marker) {
            render(marker, mContents);
            return mContents;
        }

        private void render(final Marker marker, final View view) {
            final RatingBar ratingBar = (RatingBar) view.findViewById(R.id.rt_id);
            final String title = marker.getTitle();
            final TextView titleUi = ((TextView) view.findViewById(R.id.title));

            titleUi.setText(title);

            final String snippet = marker.getSnippet();
            final TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
            snippetUi.setText(snippet);

            // The first marker of the last set stands for the detail product, the others for its
            // same-type products in order.
            final int index = markers.indexOf(marker);
            // Index 0 is the product itself, and a marker not found (-1) also falls back to the
            // product's rate. For example, the third marker (index 2) takes the rate of
            // getProductSameType().get(1).
            ratingValue = index > 0 ? mainActivity.getDetailProduct().getProductSameType().get(index - 1).getRate()
                    : mainActivity.getDetailProduct().getRate();
            ratingBar.setRating(ratingValue);
            TextView rateTv = (TextView) view.findViewById(R.id.tv_rate);
            // Shows the numeric rating in brackets, for example "(4.5)".
            rateTv.setText("(" + ratingValue + ")");
        }
    }

    @Override
    public void onMyLocationChange(final Location location) {
        // Only the latest fix is kept, and showDiriction reads it when an info window is tapped.
        this.myLocation = location;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so returning to the map applies it again.
        mainActivity.setVisibleFloat(false);
    }
}
