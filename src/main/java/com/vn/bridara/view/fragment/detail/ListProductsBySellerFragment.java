/*
 * Shows a paged grid of the products posted by one seller, whose id and name come from the "ID"
 * and "SELLER" arguments. initData starts the first page, the retry control reloads it, and
 * onScroll requests the next page when the grid is scrolled to its end. The isLoading flag is
 * shared by all of these paths and the callbacks, so only one request runs at a time. Tapping a
 * cell hands that product to MainActivity and opens its detail screen.
 */
package com.vn.bridara.view.fragment.detail;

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
import com.vn.bridara.model.Product;
import com.vn.bridara.service.retrofit.RetrofitHelper;
import com.vn.bridara.view.MainActivity;
import com.vn.bridara.view.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ListProductsBySellerFragment extends BaseFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    // UI
    private GridView gridView;
    private GridProductAdapter gridGoodAdapter;
    private List<Product> products;
    private final String TAG = "ListProductsBySellerFragment";
    private LinearLayout rootViewLl;
    private String sellerName;

    /**
     * Set just before a request is sent and cleared in either callback. Scroll events arrive many
     * times at the bottom, and this flag stops them from starting overlapping requests.
     */
    protected boolean isLoading = false;
    /**
     * The start index of the page being requested. It is 0 for a fresh load.
     */
    protected int begin = 0;

    /**
     * Stays -1 when the fragment was created without arguments.
     */
    private int accountId = -1;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_gridview, container, false);
        mainActivity = (MainActivity) getActivity();
        mainActivity.curFragment = Constants.LIST_PRODUCTS_BY_ACCOUNT_FRAGMENT;
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt returns 0 when the "ID" key is absent.
            accountId = bundle.getInt("ID");
            sellerName = bundle.getString("SELLER");
        } else {
            accountId = -1;
            sellerName = getString(R.string.unknown);
        }
        initControl(view);
        return view;
    }

    private void initControl(View view) {
        initFooter();
        initTitleLayout(view);
        rootViewLl = (LinearLayout) view.findViewById(R.id.myLayoutRootView);
        gridView = (GridView) view.findViewById(R.id.grid_good);
        gridView.setOnItemClickListener(this);
        gridView.setOnScrollListener(this);
        loadingLl = (LoadingLayout) view.findViewById(R.id.ll_loading);
        // The retry control always restarts from the first page.
        loadingLl.setOnclick(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                getProducts(true);
            }
        });
        // This footer row is shown only while a further page is loading.
        rootViewLl.setVisibility(View.GONE);
        initData();
    }

    private void initData() {
        products = new ArrayList<Product>();
        gridGoodAdapter = new GridProductAdapter(getActivity(), products);
        gridView.setAdapter(gridGoodAdapter);
        getProducts(true);

        // The title reads the posted_by text, a space, then the seller name.
        titleLayout.setText(new StringBuilder(getString(R.string.posted_by)).append(" ").append(sellerName).toString());
    }

    private void gotoGoodDetailActivity(final int position) {
        mainActivity.setDetailProduct(products.get(position));
        mainActivity.gotoDetailProduct(false);
    }

    @Override
    public void onItemClick(final AdapterView<?> arg0, final View arg1, final int position, final long arg3) {
        gotoGoodDetailActivity(position);

    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        final int lastInScreen = firstVisibleItem + visibleItemCount;
        // Paging starts only once the grid holds at least PAGE_SIZE products, so a seller with
        // fewer items never triggers a second request.
        if (!CollectionUtils.isEmpty(products) && products.size() >= Constants.PAGE_SIZE) {
            // load more
            if ((totalItemCount > 0) && (lastInScreen >= totalItemCount)) {
                if (!isLoading) {
                    getProducts(false);
                    rootViewLl.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    private void getProducts(final boolean isNew) {
        if (isNew) {
            begin = 0;
        } else {
            // For example, with 20 products loaded, begin becomes 21 and the request asks for 21
            // up to 21 + PAGE_SIZE. begin is assigned before the isLoading check, even when the
            // request is then skipped.
            begin = products.size() + 1;
        }
        if (!isLoading) {
            if (isNew) {
                // Only a fresh load shows the full loading view. Later pages show the footer row
                // instead.
                showLoading();
            }

            isLoading = true;
            RetrofitHelper.getRemoteServices().findProductsBySeller(accountId, begin, begin + Constants.PAGE_SIZE, new Callback<List<Product>>() {

                @Override
                public void success(final List<Product> listProducts, final Response response) {
                    // The flag and the views are reset before the isAdded check, so the guard is
                    // released even when the screen has gone.
                    isLoading = false;
                    hideLoading();
                    rootViewLl.setVisibility(View.GONE);
                    // A page that arrives after the user left the screen is dropped.
                    if (!isAdded()) {
                        return;
                    }
                    // Items are appended only while curFragment still holds the value set in
                    // onCreateView. An empty later page simply ends paging without a message.
                    if (!CollectionUtils.isEmpty(listProducts) && mainActivity.curFragment == Constants.LIST_PRODUCTS_BY_ACCOUNT_FRAGMENT) {
                        gridGoodAdapter.addItems(listProducts);
                    } else if (isNew) {
                        showRetry(getString(R.string.msg_no_data));
                    }
                }

                @Override
                public void failure(final RetrofitError error) {
                    isLoading = false;
                    hideLoading();
                    rootViewLl.setVisibility(View.GONE);
                    // A failed later page only hides the footer, and the next scroll to the end
                    // tries again.
                    if (isNew) {
                        showRetry();
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mainActivity.setVisibleFloat(false);
    }

}
