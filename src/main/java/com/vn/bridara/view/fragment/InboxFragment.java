/*
 * Shows the inbox products already held by MainActivity, with no network request. Tapping a row
 * stores that product as the detail product and opens the comment screen, adding it to the back
 * stack.
 */
package com.vn.bridara.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.vn.bridara.R;
import com.vn.bridara.adapter.ListInboxAdapter;
import com.vn.bridara.constants.Constants;
import com.vn.bridara.model.Product;
import com.vn.bridara.view.MainActivity;

import org.apache.commons.collections.CollectionUtils;

public class InboxFragment extends BaseFragment {

	private ListView lisView;
	private ListInboxAdapter listInboxAdapter;

	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		 View view = inflater.inflate(R.layout.activity_list, container, false);
		 mainActivity = (MainActivity) getActivity();
		 mainActivity.curFragment = Constants.INBOX_FRAGMENT; 
		 
		 initControl(view);
		 return view;
	}
	
	private void initControl(View view) {
		 lisView = (ListView) view.findViewById(R.id.lv_id);
		 initTitleLayout(view);
		 initLoadingLayout(view);
		 // Hidden from the start because the data comes from memory, not a request.
		 hideLoading();
		 
		 setTitle(getString(R.string.menu_inbox));
		 
		 initData();
	}

	private void initData() {
		// With a null or empty list, no adapter or click listener is set and the screen stays
		// empty.
		if(!CollectionUtils.isEmpty(mainActivity.getInboxProducts())) {
			listInboxAdapter = new ListInboxAdapter(mainActivity, mainActivity.getInboxProducts());
			lisView.setAdapter(listInboxAdapter);
	        
			lisView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View arg1, int pos,
					long arg3) {
					// pos is looked up in the activity's current inbox list, the same list given
					// to the adapter, so each row maps to its product by index.
					Product product = mainActivity.getInboxProducts().get(pos);
					mainActivity.setDetailProduct(product);
					mainActivity.setContent(Constants.COMMENT_PRODUCT_FRAGMENT, true);
				}
			});
		}
	}

}
