/*
 * Shows the products of either a topic or a catalog in a grid, depending on which one the activity
 * has selected. onCreateView picks the source, initControl wires the grid, the retry view and
 * pull-to-refresh, and initData either fetches the first page or reuses products already held.
 * getProducts sends the request for the selected source, loadData merges the answer into the
 * adapter, and isLoading blocks overlapping requests. Tapping a cell hands that product to the
 * activity's detail screen.
 */
package com.vn.bridara.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.vn.bridara.R;
import com.vn.bridara.adapter.GridProductAdapter;
import com.vn.bridara.component.LoadingLayout;
import com.vn.bridara.constants.Constants;
import com.vn.bridara.model.Catalog;
import com.vn.bridara.model.Product;
import com.vn.bridara.model.Topic;
import com.vn.bridara.service.retrofit.RetrofitHelper;
import com.vn.bridara.view.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Displays the products of a catalog or topic in a grid.
 */
public class ListProductsByCatalogFragment extends BaseFragment implements AdapterView.OnItemClickListener,
    AbsListView.OnScrollListener, OnRefreshListener {
    private final String TAG = "ListProductsByCatalogFragment";
    private GridView gridView;
    private List<Product> products;
    private GridProductAdapter gridGoodAdapter;
    private Catalog catalog;
    /**
     * Exactly one of catalog and topic is set in onCreateView, and getProducts branches on whether
     * topic is null.
     */
    private Topic topic;
    protected PullToRefreshLayout mPullToRefreshLayout;
    protected boolean isLoading = false;
    /**
     * Hidden at the start, shown when a later page is requested from onScroll, and hidden again
     * after each answer.
     */
    private LinearLayout rootViewLl;
    protected int begin = 0;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_gridview, container, false);
        mainActivity = ((MainActivity)getActivity());
        mainActivity.curFragment = Constants.GRID_GOOD_FRAGMENT;
        // A topic index of 0 or more wins. Otherwise the activity's current catalog index selects
        // the catalog.
        if(mainActivity.getCurTopic() >= 0){
            catalog = null;
            topic = mainActivity.getTopics().get(mainActivity.getCurTopic());
        } else {
            topic = null;
            catalog = mainActivity.getCatalogs().get(mainActivity.getCurCatalog());
        }
        initControl(view);
        return view;
    }

    private void initControl(View view) {
        initTitleLayout(view);
        mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.ptr_layout);
        rootViewLl = (LinearLayout) view.findViewById(R.id.myLayoutRootView);
        gridView = (GridView) view.findViewById(R.id.grid_good);
        gridView.setOnItemClickListener(this);
        gridView.setOnScrollListener(this);
        loadingLl = (LoadingLayout) view.findViewById(R.id.ll_loading);
        // Tapping the loading layout, for example after a failed first load, retries from the
        // first page.
        loadingLl.setOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getProducts(true);
            }
        });
        rootViewLl.setVisibility(View.GONE);
        // Pulling on any child of the layout calls onRefreshStarted.
        ActionBarPullToRefresh.from(mainActivity).allChildrenArePullable().listener(this)
                .setup(mPullToRefreshLayout);
        initData();
    }

    private void initData() {
        // products is null the first time a view is made. If the view is recreated for the same
        // fragment instance, the held products are shown without a fetch.
        if(CollectionUtils.isEmpty(products)){
            products = new ArrayList<Product>();
            getProducts(true);
        } else {
            hideLoading();
        }
        gridGoodAdapter = new GridProductAdapter(getActivity(), products);
        gridView.setAdapter(gridGoodAdapter);
        // The title comes from whichever of catalog and topic is set.
        if (catalog != null)
            titleLayout.setText(catalog.getTitle());
        else if (topic != null)
            titleLayout.setText(topic.getTitle());
    }

    private void gotoGoodDetailActivity(int position) {
        // The grid position indexes products directly.
        mainActivity.setDetailProduct(products.get(position));
        mainActivity.gotoDetailProduct(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        gotoGoodDetailActivity(position);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int lastInScreen = firstVisibleItem + visibleItemCount;
        // Pages are only requested once at least one full page is shown, the last visible cell has
        // reached the total, and nothing is loading.
        if (!CollectionUtils.isEmpty(products) && products.size() >= Constants.PAGE_SIZE
                && totalItemCount > 0 && lastInScreen >= totalItemCount
                && !isLoading) {
            getProducts(false);
            rootViewLl.setVisibility(View.VISIBLE);
        }
    }
    
    private void getProducts(final boolean isNew) {
        if (isNew) {
            begin = 0;
        } else {
            // With 20 products held, the next request starts at 21.
            begin = products.size()+1;
        }
        // A refresh or retry made while a request is running sends nothing. In that case the
        // running request's callback is what ends the refresh indicator.
        if (!isLoading) {
            if(isNew){
                showLoading();
            }
            isLoading = true;
            if(topic != null){
                // The two zero arguments are passed as they are, followed by the range from begin
                // to begin + PAGE_SIZE.
                RetrofitHelper.getRemoteServices().findProductsByTopic(topic.getId(), 0, 0, begin, begin + Constants.PAGE_SIZE,
                        new Callback<List<Product>>() {
                            @Override
                            public void success(List<Product> listProducts, Response response) {
                                // The user may have left the screen while the request ran.
                                if (!isAdded()) {
                                    return;
                                }
                                isLoading = false;
                                hideLoading();
                                loadData(listProducts, isNew);
                                mPullToRefreshLayout.setRefreshComplete();
                                rootViewLl.setVisibility(View.GONE);
                            }
                            
                            @Override
                            public void failure(RetrofitError error) {
                                isLoading = false;
                                hideLoading();
                                // Only a failed first load offers a retry. A failed later page
                                // leaves the grid as it was.
                                if(isNew){
                                    showRetry();
                                }
                                mPullToRefreshLayout.setRefreshComplete();
                                rootViewLl.setVisibility(View.GONE);
                            }
                        });
            } else {
                // This branch is taken when topic is null, which means catalog was set in
                // onCreateView.
                RetrofitHelper.getRemoteServices().findProductsByCatalog(catalog.getId(), 0, 0, begin, begin + Constants.PAGE_SIZE,
                        new Callback<List<Product>>() {
                            @Override
                            public void success(List<Product> listProducts, Response response) {
                                if (!isAdded()) {
                                    return;
                                }
                                isLoading = false;
                                hideLoading();
                                loadData(listProducts, isNew);
                                mPullToRefreshLayout.setRefreshComplete();
                                rootViewLl.setVisibility(View.GONE);
                            }
                            
                            @Override
                            public void failure(RetrofitError error) {
                                isLoading = false;
                                hideLoading();
                                if(isNew){
                                    showRetry();
                                }
                                mPullToRefreshLayout.setRefreshComplete();
                                rootViewLl.setVisibility(View.GONE);
                            }
                        });
            }
        }
    }
    
    /**
     * A first page replaces the items shown. An empty first page shows the no-data message. An
     * empty later page adds nothing and shows nothing.
     */
    private void loadData(List<Product> listProducts,boolean isNew){
        if(!CollectionUtils.isEmpty(listProducts)){
            // The old items are cleared only when the new page has content, so a refresh that
            // returns nothing keeps the previous grid behind the no-data message.
            if(isNew)
                products.clear();
            gridGoodAdapter.addItems(listProducts);
        } else if(isNew){
            showRetry(getString(R.string.msg_no_data));
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        // A pull-to-refresh reloads starting again from the first page.
        getProducts(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        mainActivity.setVisibleFloat(true);
    }
}
