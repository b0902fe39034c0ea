/*
 * Lists products near the device's location, using the stored country code and a fixed radius. The
 * list is paged by page index, so the next page follows from how many rows the adapter already
 * holds. isLoading blocks overlapping requests, and finishPage stops paging once a short page, an
 * empty later page or a failed later page arrives, until a new load resets it. The GPS tracker is
 * stopped on pause, and on resume the user is asked to turn location on if no location is
 * available.
 */
package com.vn.bridara.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.vn.bridara.R;
import com.vn.bridara.adapter.ListProductAdapter;
import com.vn.bridara.component.LoadingLayout;
import com.vn.bridara.constants.Constants;
import com.vn.bridara.model.CountryInfor;
import com.vn.bridara.model.Product;
import com.vn.bridara.service.GPSTracker;
import com.vn.bridara.service.retrofit.RetrofitHelper;
import com.vn.bridara.utils.LogUtility;
import com.vn.bridara.utils.SjBuyPreference;
import com.vn.bridara.view.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Displays the products around the current location.
 */
public class ListProductsFragment extends BaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    /**
     * Sent to the server as it is with each request.
     */
    private final int RADIUS = 100;
    private final String TAG = "ListArroundGoodsFragment";
    private ListView lisView;
    private ListProductAdapter listSearchProductAdapter;
    protected boolean isLoading = false;
    protected int curPage = 0;
    /**
     * Becomes true once there are no further pages to fetch, and is reset only by a new load.
     */
    private boolean finishPage = false;
    private CountryInfor countryInfor;
    private List<Product> products;
    private GPSTracker gps;
    /**
     * Taken from the stored country information. It stays empty when none is stored, and is sent
     * with every request.
     */
    private String code;
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_list, container, false);
        mainActivity = ((MainActivity)getActivity());
        mainActivity.curFragment = Constants.LIST_ARROUND_GOODS_FRAGMENT;
        countryInfor = SjBuyPreference.getCountryInfor(mainActivity);
        code = "";
        if(countryInfor != null){
            code = countryInfor.getCountry_code();
        } else {
            code = "";
        }
        initControl(view);
        return view;
    }

    private void initControl(View view) {
        initFooter();
        lisView = (ListView) view.findViewById(R.id.lv_id);
        loadingLl = (LoadingLayout) view.findViewById(R.id.ll_loading);
        loadingLl.setOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getProducts(true);
            }
        });
        initTitleLayout(view);
        // The tracker must exist before initData, because getProducts reads the location from it.
        gps = new GPSTracker(getActivity());
        initData();
        setTitle(getString(R.string.str_suround_goods));
        lisView.setOnItemClickListener(this);
    }

    private void initData() {
        // products is null on the first view, so it is created and the first page fetched. A
        // recreated view for the same instance reuses the held items.
        if(CollectionUtils.isEmpty(products)){
            products = new ArrayList<Product>();
            getProducts(true);
        } else {
            hideLoading();
        }
        listSearchProductAdapter = new ListProductAdapter(getActivity(), products);
        lisView.setAdapter(listSearchProductAdapter);
        lisView.setOnScrollListener(this);
    }

    private void getProducts(final boolean isNew) {
        if(isNew){
            curPage = 0;
            finishPage = false;
        } else if(!finishPage){
            // The page index comes from the adapter's count. For example, if PAGE_SIZE were 20, 40
            // rows would give curPage 2.
            curPage = listSearchProductAdapter.getCount()/Constants.PAGE_SIZE;
            lisView.addFooterView(footerView);
        }
        // Without a location fix, the request is sent with coordinates of 0, 0.
        double longitude = 0;
        double latitude = 0;
        if (gps.canGetLocation()) {
            longitude = gps.getLongitude();
            latitude = gps.getLatitude();
        }
        if (!isLoading && !finishPage) {
            if(isNew){
                showLoading();
            }
            isLoading = true;
            // The server receives a 1-based start index and a count. If PAGE_SIZE were 20, page 2
            // would ask for 20 items starting at 41.
            RetrofitHelper.getRemoteServices().productsArroundHere(-1,-1, RADIUS, latitude, longitude,
                    curPage*Constants.PAGE_SIZE+1, Constants.PAGE_SIZE, code,
                    new Callback<List<Product>>() {
                        @Override
                        public void success(List<Product> listProducts, Response response) {
                            // The user may have left the screen while the request ran.
                            if (!isAdded()) {
                                return;
                            }
                            isLoading = false;
                            hideLoading();
                            if(!CollectionUtils.isEmpty(listProducts)){
                                LogUtility.W(TAG, "Size:"+listProducts.size());
                                listSearchProductAdapter.addItems(listProducts);
                                // Any page whose size is not a multiple of PAGE_SIZE ends paging.
                                // If PAGE_SIZE were 20, a page of 13 stops paging while a page of
                                // 20 does not.
                                if(listProducts.size()%Constants.PAGE_SIZE > 0){
                                    finishPage = true;
                                } else if(listProducts.size() > 0){
                                    finishPage = false;
                                }
                            } else if(isNew){
                                showRetry(getString(R.string.msg_no_data));
                            } else {
                                finishPage = true;
                            }
                            if(!isNew){
                                try{
                                    // The footer is only removed while the list still has one.
                                    if(lisView.getFooterViewsCount() > 0){
                                        lisView.removeFooterView(footerView);
                                    }
                                } catch (NullPointerException | ClassCastException e){
                                    
                                }
                            }
                        }
                        
                        @Override
                        public void failure(RetrofitError error) {
                            isLoading = false;
                            hideLoading();
                            if(isNew){
                                showRetry();
                            } else if(!isNew){
                                // Paging stops as after the last page: the relayout that the
                                // footer's removal causes would otherwise ask again at once.
                                finishPage = true;
                                try{
                                    if(lisView.getFooterViewsCount() > 0){
                                        lisView.removeFooterView(footerView);
                                    }
                                } catch (NullPointerException | ClassCastException e){

                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int lastInScreen = firstVisibleItem + visibleItemCount;
        // The check uses the adapter's count rather than products, the same count that getProducts
        // uses to work out the page index.
        if (listSearchProductAdapter != null && listSearchProductAdapter.getCount() >= Constants.PAGE_SIZE
                && totalItemCount > 0 && lastInScreen >= totalItemCount
                && !isLoading && !finishPage) {
            getProducts(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        gotoGoodDetailActivity(position);
    }

    private void gotoGoodDetailActivity(int position) {
        mainActivity.setDetailProduct(listSearchProductAdapter.getItem(position));
        mainActivity.gotoDetailProduct(true);
    }

    /**
     * Asks the user to enable location settings when no location is available
     */
    private void findMyLocation() {
        if (!gps.canGetLocation()) {
            // The tracker shows its own settings alert when it cannot get a location.
            gps.showSettingsAlert();
        }
    }

    @Override
    public void onPause() {
        // Location updates stop while the screen is paused, and onResume checks again for a
        // location.
        gps.stopUsingGPS();
        super.onPause();
    }

    @Override
    public void onResume() {
        // The location check runs on every resume, so the alert can appear again each time the
        // user comes back without a fix.
        findMyLocation();
        super.onResume();
        mainActivity.setVisibleFloat(true);
    }
}
