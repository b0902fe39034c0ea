/*
 * Shows the cart list held on MainActivity and refreshes its data from the server. On creation it
 * collects the cart products' ids, shows the list with a count in the title, and sends those ids
 * to the remote service. The cart products are then saved locally as unapproved, and each returned
 * product that matches a local row is saved as approved and favourite. The adapter's button
 * callback re-reads MainActivity's cart to update the title and the rows.
 */
package com.vn.bridara.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.vn.bridara.R;
import com.vn.bridara.adapter.ListShopAdapter;
import com.vn.bridara.constants.Constants;
import com.vn.bridara.listener.OnButtonClickListener;
import com.vn.bridara.model.Product;
import com.vn.bridara.ormlite.adapter.ProductDbAdapter;
import com.vn.bridara.service.retrofit.RetrofitHelper;
import com.vn.bridara.view.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@SuppressWarnings("deprecation")
public class ShopFragment extends BaseFragment{

	private final String TAG="ShopFragment";
	
	private TextView shopTv;
	private ListView lisView;
	private ListShopAdapter listShopAdapter;
	/**
	 * Server ids of the cart products; they are sent to ask for the products' current data.
	 */
	private List<Integer> ids;
	private ProductDbAdapter productDbAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_list_shop, container, false);
		
		mainActivity = (MainActivity)getActivity();
		mainActivity.curFragment= Constants.SHOP_FRAGMENT;
		productDbAdapter= ProductDbAdapter.getInstance(mainActivity);
		
		initControl(view);
		
		return view;
	}
	
	private void initControl(View view) {

		shopTv=(TextView)view.findViewById(R.id.tv_items_shop);
		lisView=(ListView)view.findViewById(R.id.lv_id);
		

		initData();
	}
	
	private void initData() {
		// ids is rebuilt on every call and is empty when the cart is empty.
		ids=new ArrayList<Integer>();
		
		if(!CollectionUtils.isEmpty(mainActivity.getShopProducts())) {
			for (int i = 0; i < mainActivity.getShopProducts().size(); i++) {
				ids.add(mainActivity.getShopProducts().get(i).getId());
			}
		}
		
		listShopAdapter=new ListShopAdapter(getActivity(), mainActivity.getShopProducts(), new OnButtonClickListener() {
			
			@Override
			public void onClick() {
				updateUI();
			}
		});
		lisView.setAdapter(listShopAdapter);
		
		if(!CollectionUtils.isEmpty(mainActivity.getShopProducts())) {
			shopTv.setText(getString(R.string.shop)+"("+mainActivity.getShopProducts().size()+")");
		} else {
			shopTv.setText(getString(R.string.shop)+"(0)");
		}
		
		updateShop();
	}
	
	private void updateShop() {
		// With an empty cart no request is sent, and the list keeps what initData showed.
		if(!CollectionUtils.isEmpty(ids)) {
			RetrofitHelper.getRemoteServices().findProductsInCartOfUser(ids, new Callback<List<Product>>() {

				@Override
				public void failure(RetrofitError arg0) {
				}

				@Override
				public void success(List<Product> products,Response arg1) {
					updateDataBase(products);
				}
			});
		}
	}
	
	/**
	 * A returned product that already has a local row takes that row's local key before saving.
	 * The list is then refilled from MainActivity's cart, not from the reply, and a null or empty
	 * reply leaves the list as it was.
	 */
	private void updateDataBase(List<Product> products) {
		
		if(!CollectionUtils.isEmpty(mainActivity.getShopProducts())) {
			
			for (int i = 0; i < mainActivity.getShopProducts().size(); i++) {
				mainActivity.getShopProducts().get(i).setApproval(false);
				productDbAdapter.saveOrUpdate(mainActivity.getShopProducts());
			}
		}
		
		if(!CollectionUtils.isEmpty(products)) {
			Product p;
			for (int i = 0; i < products.size(); i++) {
				p=productDbAdapter.findProductByProductId(products.get(i).getId());
				if(p!=null) {
					products.get(i).setId_(p.getId_());
					products.get(i).setFavourite(true);
					products.get(i).setApproval(true);
				}
			}
			productDbAdapter.saveOrUpdate(products);
			
			if(!CollectionUtils.isEmpty(mainActivity.getShopProducts())) {
				listShopAdapter.removeAll();
				listShopAdapter.addItems(mainActivity.getShopProducts());
			} else {
				listShopAdapter.removeAll();
				listShopAdapter.notifyDataSetChanged();
			}
			
			
		}
	}
	
	/**
	 * Update UI with the latest of list
	 */
	private void updateUI() {
		// The title is the shop label followed by the count in parentheses; for example, a cart of
		// 3 products shows "(3)" after the label, and an empty cart shows "(0)".
		if(!CollectionUtils.isEmpty(mainActivity.getShopProducts())) {
			shopTv.setText(getString(R.string.shop)+"("+mainActivity.getShopProducts().size()+")");
		} else {
			shopTv.setText(getString(R.string.shop)+"(0)");
		}
		
		if(!CollectionUtils.isEmpty(mainActivity.getShopProducts())) {
			listShopAdapter.removeAll();
			listShopAdapter.addItems(mainActivity.getShopProducts());
		} else {
			listShopAdapter.removeAll();
			listShopAdapter.notifyDataSetChanged();
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mainActivity.setVisibleFloat(true);
	}

}
