/*
 * Builds home-screen rows, one per catalog. Each row has a title, up to two product slots and a
 * read-more control. Taps route to the hosting MainActivity: read-more opens that catalog's
 * product list, and a slot stores its product on the activity before opening the detail screen.
 * Listeners are rebound on every getView, so they always refer to the row's current position.
 */
package com.vn.bridara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vn.bridara.R;
import com.vn.bridara.component.ItemProduct;
import com.vn.bridara.model.Catalog;
import com.vn.bridara.view.MainActivity;

import java.util.List;

public class ListHomeCategoryAdapter extends ArrayAdapter<Catalog> {
	private static LayoutInflater inflater = null;
	private List<Catalog> catalogs;
	private MainActivity mainActivity;

	public ListHomeCategoryAdapter(Context context, List<Catalog> catalogs) {
		super(context, 0);
		this.catalogs = catalogs;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The context must be a MainActivity, or this cast throws ClassCastException; every click
		// handler below calls into it.
		this.mainActivity = (MainActivity) context;
	}

	@Override
	public int getCount() {
		return catalogs != null ? catalogs.size() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_home_row, null);
			viewHolder.categoryName = (TextView) convertView
					.findViewById(R.id.tv_CategoryName);
			viewHolder.itemProduct1 = (ItemProduct) convertView
					.findViewById(R.id.ig_col1);
			viewHolder.itemProduct2 = (ItemProduct) convertView
					.findViewById(R.id.ig_col2);
			viewHolder.readMoreBt = (RelativeLayout) convertView
					.findViewById(R.id.ll_readmore);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		initView(position, viewHolder);
		return convertView;
	}

	public class ViewHolder {
		public TextView categoryName;
		public ItemProduct itemProduct1;
		public ItemProduct itemProduct2;
		public RelativeLayout readMoreBt;
	}

	private void initView(final int position, ViewHolder viewHolder) {
		viewHolder.categoryName.setText(catalogs.get(position).getTitle());
		// One product fills the first slot and hides the second. Two or more show only the first
		// two. None or a null list hides both, and INVISIBLE keeps their space in the row.
		if (catalogs.get(position).getProducts() != null
				&& catalogs.get(position).getProducts().size() > 0) {
			if (catalogs.get(position).getProducts().size() == 1) {
				viewHolder.itemProduct1.setVisibility(View.VISIBLE);
				if (catalogs.get(position).getProducts().get(0) != null) {
					viewHolder.itemProduct1.setData(catalogs.get(position)
							.getProducts().get(0));
				}
				viewHolder.itemProduct2.setVisibility(View.INVISIBLE);
			} else {
				// A null entry skips both the visibility and the data update for that slot.
				if (catalogs.get(position).getProducts().get(0) != null) {
					viewHolder.itemProduct1.setVisibility(View.VISIBLE);
					viewHolder.itemProduct1.setData(catalogs.get(position)
							.getProducts().get(0));
				}
				if (catalogs.get(position).getProducts().get(1) != null) {
					viewHolder.itemProduct2.setVisibility(View.VISIBLE);
					viewHolder.itemProduct2.setData(catalogs.get(position)
							.getProducts().get(1));
				}
			}
		} else {
			viewHolder.itemProduct1.setVisibility(View.INVISIBLE);
			viewHolder.itemProduct2.setVisibility(View.INVISIBLE);
		}
		// Set on every bind so each listener captures the current position; a recycled row keeps
		// no handler pointing at its earlier catalog.
		viewHolder.readMoreBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainActivity.gotoListProductsByCategoryOrTopic(true, position);
			}
		});
		viewHolder.itemProduct1.setOnclick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoGoodDetail(position, 0);
			}
		});
		viewHolder.itemProduct2.setOnclick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoGoodDetail(position, 1);
			}
		});

	}

	/**
	 * index picks a product inside the catalog at position; 0 and 1 match the first and second
	 * slots.
	 */
	private void gotoGoodDetail(int position, int index) {
		mainActivity.setDetailProduct(catalogs.get(position).getProducts()
				.get(index));
		mainActivity.gotoDetailProduct(true);
	}

}
