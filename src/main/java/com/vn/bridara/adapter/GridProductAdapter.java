/*
 * Binds a list of products to grid cells in an Android AdapterView. getView inflates
 * item_grid_product only for a fresh cell and keeps its child views in a ViewHolder stored as the
 * view's tag. initView then fills the cell from the product at that position: name, price block, a
 * condition label, a Picasso thumbnail and a discount badge. addItems and getItems work on the
 * same list object passed to the constructor, so the caller and the adapter share it.
 */
package com.vn.bridara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.vn.bridara.R;
import com.vn.bridara.component.PriceLayout;
import com.vn.bridara.component.SquareImageView;
import com.vn.bridara.model.Product;

import java.util.List;

public class GridProductAdapter extends ArrayAdapter<Product> {
	/**
	 * Static, so all instances share one inflater; each constructor call overwrites it with the
	 * inflater of its own context.
	 */
	private static LayoutInflater inflater = null;
	private List<Product> products;
	private Context context;

	public GridProductAdapter(Context context, List<Product> products) {

		super(context, 0);
		this.products = products;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	/**
	 * Counts the list passed in rather than ArrayAdapter's own storage, which super(context, 0)
	 * leaves empty; a null list yields zero cells.
	 */
	@Override
	public int getCount() {
		return products != null ? products.size() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		// Only a fresh cell is inflated and searched with findViewById; a recycled one brings back
		// its holder through the tag set below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_grid_product, null);
			viewHolder.icon = (SquareImageView) convertView
					.findViewById(R.id.im_good_icon);
			viewHolder.goodNameTv = (TextView) convertView
					.findViewById(R.id.tv_good_name);
			viewHolder.priceLayout = (PriceLayout) convertView
					.findViewById(R.id.pr_id);
			viewHolder.productstatusTv = (TextView) convertView
					.findViewById(R.id.tv_good_status);
			viewHolder.discountLL = (LinearLayout) convertView
					.findViewById(R.id.ll_discount);
			viewHolder.discountTv = (TextView) convertView
					.findViewById(R.id.tv_discount);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		initView(position, viewHolder);
		return convertView;
	}

	/**
	 * Caches the cell's child views so rebinding a recycled cell needs no lookups.
	 */
	public class ViewHolder {
		public SquareImageView icon;
		public TextView goodNameTv;
		public PriceLayout priceLayout;
		public TextView productstatusTv;
		private LinearLayout discountLL;
		private TextView discountTv;
	}

	/**
	 * Appends into the list shared with the caller and redraws; the constructor's list must not be
	 * null, since calling addAll on null throws.
	 */
	public void addItems(List<Product> items) {
		products.addAll(items);
		this.notifyDataSetChanged();
	}

	public List<Product> getItems() {
		return products;
	}

	private void initView(int position, ViewHolder viewHolder) {
		viewHolder.goodNameTv
				.setText(products.get(position).getName());
		viewHolder.priceLayout.setData(products.get(position));
		// State 0 hides the label. Any other value below 100 shows a percentage, so 80 gives
		// "<status>: 80%". 100 and above show the good_new string instead of a number.
		if (products.get(position).getState() == 0) {
			viewHolder.productstatusTv.setVisibility(View.GONE);
		} else {
			viewHolder.productstatusTv.setVisibility(View.VISIBLE);
			if (products.get(position).getState() < 100) {
				viewHolder.productstatusTv.setText(context
						.getString(R.string.status)
						+ ": "
						+ products.get(position).getState() + "%");
			} else {
				viewHolder.productstatusTv.setText(context
						.getString(R.string.status)
						+ ": "
						+ context.getString(R.string.good_new));
			}
		}
		// A thumb that is null, empty or the text "null" in any case takes the placeholder branch.
		// Otherwise spaces become %20, so "a b.jpg" loads as "a%20b.jpg".
		if (products.get(position).getThumb() != null && !products.get(position).getThumb().equals("") && !products.get(position).getThumb().equalsIgnoreCase("null")) {
			Picasso.with(context)
					.load(products.get(position).getThumb()
									.replaceAll(" ", "%20")).error(R.drawable.ic_no_image)
					.placeholder(R.drawable.ic_no_image)
					.into(viewHolder.icon);
		}else {
			// Sending the placeholder through Picasso into the same view also supersedes a request
			// still pending from the cell's previous product.
			Picasso.with(context).load(R.drawable.ic_no_image).error(R.drawable.ic_no_image)
					.placeholder(R.drawable.ic_no_image).noFade()
					.into(viewHolder.icon);
		}
		// The cast truncates, so 12.7 shows "-12%" and 0.4 becomes 0 and hides the badge;
		// INVISIBLE keeps the badge's space in the layout.
		int discount = (int) products.get(position).getDiscount();
		if (discount == 0) {
			viewHolder.discountLL.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.discountLL.setVisibility(View.VISIBLE);
			viewHolder.discountTv.setText("-" + discount + "%");
		}
	}
}
