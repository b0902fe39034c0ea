/*
 * Shows the signed-in account's own products in a list. Drafts read from the local database come
 * first, followed by uploaded products that are fetched from the server page by page and marked
 * public. onCreateView stores the activity and account, then initControl wires the list and its
 * scroll listener, and initData seeds the list with drafts before asking for the first page.
 * onScroll asks for the next page when the last row comes into view, and isLoading stops a second
 * request from starting while one is running. Deleting goes through a confirm dialog, then through
 * either the local database or the server, depending on whether the item is public.
 */
package com.vn.bridara.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.vn.bridara.R;
import com.vn.bridara.adapter.ListOwnerProductAdapter;
import com.vn.bridara.constants.Constants;
import com.vn.bridara.dialog.DialogUtility;
import com.vn.bridara.dialog.LoadingDialogUtility;
import com.vn.bridara.listener.OnButtonClickListener;
import com.vn.bridara.listener.OnPositonChoiceListener;
import com.vn.bridara.model.Product;
import com.vn.bridara.ormlite.adapter.ProductDbAdapter;
import com.vn.bridara.service.retrofit.RetrofitHelper;
import com.vn.bridara.utils.SjBuyPreference;
import com.vn.bridara.utils.ToastUtils;
import com.vn.bridara.view.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ListOwnerProductFragment extends BaseFragment implements AbsListView.OnScrollListener {
    private final String TAG = "ListOwnerProductFragment";
    private List<Product> products;
    private ListOwnerProductAdapter listOwnerProductAdapter;
    private ListView lisView;
    private ProductDbAdapter productDbAdapter;
    /**
     * Kept after initData so the paging offsets can subtract the drafts, which sit at the front of
     * the list, and count only server items.
     */
    private List<Product> draftProducts;
    protected boolean isLoading = false;
    /**
     * Offset of the first server item to request. The callbacks read it as well, to decide whether
     * to close the loading dialog.
     */
    protected int begin = 0;
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_list, container, false);
        mainActivity = ((MainActivity)getActivity());
        mainActivity.curFragment = Constants.LIST_POST_FRAGMENT;
        // The account comes from preferences, and getOwnerProducts fetches nothing while it is
        // null.
        mainActivity.setAccount(SjBuyPreference.getAccountApp(getActivity()));
        productDbAdapter = ProductDbAdapter.getInstance(getActivity());
        initControl(view);
        return view;
    }
    
    private void initControl(View view){
        initFooter();
        lisView = (ListView) view.findViewById(R.id.lv_id);
        lisView.setOnScrollListener(this);
        initTitleLayout(view);
        initLoadingLayout(view);
        // The first fetch uses the modal loading dialog, so the in-layout loading view is hidden
        // straight away.
        hideLoading();
        setTitle(getString(R.string.menu_list_post));
        initData();
    }
    
    private void initData(){
        //show draft products
        draftProducts = productDbAdapter.findDraftProductByAccount(mainActivity.getAccount());
        products = new ArrayList<Product>();
        // The activity's product list is only replaced here when drafts exist; otherwise it is
        // first set when a page of server items arrives.
        if(!CollectionUtils.isEmpty(draftProducts)){
            products.addAll(draftProducts);
            mainActivity.setProducts(products);
        }
        listOwnerProductAdapter = new ListOwnerProductAdapter(getActivity(), products, new OnPositonChoiceListener() {
            @Override
            public void onPosition(int position) {
                // The adapter reports a row index, which is later used to index products directly.
                showConfirmDialog(position);
            }
        });
        lisView.setAdapter(listOwnerProductAdapter);
        //get owner products
        getOwnerProducts(true);
    }
    
    private void showConfirmDialog(final int position){
        DialogUtility.alert(mainActivity, 0,
                getString(R.string.msg_are_you_sure_to_delete),
                getString(R.string.app_name), getString(R.string.yes),
                getString(R.string.no), new OnButtonClickListener() {
                    @Override
                    public void onClick() {
                        // Only items from the server fetch have setPublic(true), so anything else
                        // is treated as a local draft.
                        if(products.get(position).isPublic()){
                            removePublicProduct(position);
                        } else {
                            //remove local database 
                            productDbAdapter.deleteProductById(products.get(position).getId_());
                            mainActivity.getProducts().remove(position);
                            listOwnerProductAdapter.notifyDataSetChanged();
                        }
                    }
                }, new OnButtonClickListener() {
                    @Override
                    public void onClick() {
                    }
                });
    }
    
    /**
     * The list changes only when the server answers RES_OK. Any other result, or a failed call,
     * leaves the item in place and shows a failure toast.
     */
    private void removePublicProduct(final int position){
        LoadingDialogUtility.show(getActivity());
        // The server needs both the product's server id and the account's username to remove it.
        RetrofitHelper.getRemoteServices().removeProduct(products.get(position).getId(), mainActivity.getAccount().getUsername(), new Callback<Integer>() {
            @Override
            public void success(Integer result, Response response) {
                LoadingDialogUtility.cancel();
                if(result == Constants.RES_OK){
                    ToastUtils.showToast(getActivity(), getString(R.string.msg_successful), Toast.LENGTH_SHORT);
                    // The position is the one captured when the dialog opened, so the list must
                    // not have shifted in the meantime.
                    mainActivity.getProducts().remove(position);
                    listOwnerProductAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.msg_unsuccessfull), Toast.LENGTH_SHORT);
                }
            }
            
            @Override
            public void failure(RetrofitError error) {
                LoadingDialogUtility.cancel();
                ToastUtils.showToast(getActivity(), getString(R.string.msg_unsuccessfull), Toast.LENGTH_SHORT);
            }
        });
    }
    
    private void getOwnerProducts(final boolean isNew){
        if(mainActivity.getAccount() != null){
            if (isNew) {
                if(!CollectionUtils.isEmpty(draftProducts)){
                    // On the first load, products holds only the drafts, so the offset works out
                    // to 0. For example, 3 drafts give a size of 3 and 3 - 3 = 0.
                    begin = products.size() - draftProducts.size();
                } else {
                    begin = 0;
                }
            } else {
                if(!CollectionUtils.isEmpty(draftProducts)){
                    // For a later page with 3 drafts and 23 rows, begin = 23 - 3 + 1 = 21. With no
                    // drafts and 20 rows, begin = 20 + 1 = 21.
                    begin = products.size() - draftProducts.size() + 1;
                } else {
                    begin = products.size() + 1;
                }
                // The footer acts as a progress row while a page loads, and both callbacks remove
                // it.
                lisView.addFooterView(footerView);
            }
            
            if (!isLoading) {
                if(isNew){
                    LoadingDialogUtility.show(getActivity());
                }
                isLoading = true;
                // Asks for the range from begin to begin + PAGE_SIZE for this username.
                RetrofitHelper.getRemoteServices().findUploadedProduct(mainActivity.getAccount().getUsername(), false,begin, begin + Constants.PAGE_SIZE, new Callback<List<Product>>() {
                    @Override
                    public void success(List<Product> listProducts, Response response) {
                        isLoading = false;
                        // The dialog is only shown for a new load and only closed when begin is 0,
                        // which is the case on the first load as traced above.
                        if(begin == 0){
                            LoadingDialogUtility.cancel();
                        }
                        if(!CollectionUtils.isEmpty(listProducts)){
                            for(int i=0;i<listProducts.size();i++){
                                // Marking fetched items public routes their later deletion to the
                                // server instead of the database.
                                listProducts.get(i).setPublic(true);
                            }
                            listOwnerProductAdapter.addItems(listProducts);
                            // After each page the activity receives the adapter's full item list,
                            // not just the new page.
                            mainActivity.setProducts(listOwnerProductAdapter.getItems());
                        }
                        if(!isNew){
                            lisView.removeFooterView(footerView);
                        }
                    }
                    
                    @Override
                    public void failure(RetrofitError error) {
                        isLoading = false;
                        if(begin == 0){
                            LoadingDialogUtility.cancel();
                        }
                        if(!isNew){
                            lisView.removeFooterView(footerView);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int lastInScreen = firstVisibleItem + visibleItemCount;
        // A next page is requested only when at least one full page is loaded, the last visible
        // row has reached the total count (which includes any footer), and no request is running.
        if (!CollectionUtils.isEmpty(products) && products.size() >= Constants.PAGE_SIZE
                && totalItemCount > 0 && lastInScreen >= totalItemCount
                && !isLoading) {
            getOwnerProducts(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity's floating control is shown again each time this screen resumes.
        mainActivity.setVisibleFloat(true);
    }
}
