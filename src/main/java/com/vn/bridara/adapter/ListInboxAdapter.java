/*
 * Binds products to rows of item_list_inbox. Each row shows the name, a Picasso thumbnail, a
 * comment count, the creation date and the rating. The constructor reads the stored country once
 * to set isVn, which picks the date format. addItems and getItems work on the list object given to
 * the constructor, which the caller also holds.
 */
package com.vn.bridara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.vn.bridara.R;
import com.vn.bridara.component.SquareImageView;
import com.vn.bridara.model.CountryInfor;
import com.vn.bridara.model.Product;
import com.vn.bridara.utils.DateUltils;
import com.vn.bridara.utils.SjBuyPreference;

import java.util.Date;
import java.util.List;

public class ListInboxAdapter extends ArrayAdapter<Product> {

	private static LayoutInflater inflater = null;
	private List<Product> products;
	private CountryInfor countryInfor;
	private boolean isVn;
	private Context context;

	public ListInboxAdapter(Context context, List<Product> products) {
		super(context, 0);
		this.products = products;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		// Must run during construction, because initView formats every date with isVn.
		initCountryCode(context);
	}

	@Override
	public int getCount() {
		// The row count comes from the list passed in; ArrayAdapter's storage is left empty by
		// super(context, 0), and a null list gives zero rows.
		return products != null ? products.size() : 0;
	}

	/**
	 * isVn becomes true only when stored country info exists and its code is "vn" in any letter
	 * case; otherwise it is false.
	 */
	private void initCountryCode(Context context) {
		countryInfor = SjBuyPreference.getCountryInfor(context);
		if (countryInfor != null) {
			if (countryInfor.getCountry_code().equalsIgnoreCase("vn")) {
				isVn = true;
			} else {
				isVn = false;
			}
		} else {
			isVn = false;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_inbox, null);
			viewHolder.icon = (SquareImageView) convertView
					.findViewById(R.id.im_good_icon);
			viewHolder.nameTv = (TextView) convertView
					.findViewById(R.id.tv_productName);
			viewHolder.commentTV = (TextView) convertView
					.findViewById(R.id.tv_comment_number);
			viewHolder.dateTv = (TextView) convertView
					.findViewById(R.id.tv_date);
			viewHolder.ratingBar = (RatingBar) convertView
					.findViewById(R.id.rt_id);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		initView(position, viewHolder);
		return convertView;
	}

	public class ViewHolder {
		public SquareImageView icon;
		public TextView nameTv;
		public TextView commentTV;
		public TextView dateTv;
		public RatingBar ratingBar;
	}

	private void initView(int position, ViewHolder viewHolder) {
		viewHolder.nameTv.setText(products.get(position).getName());
		// Only a null thumb skips loading and shows the placeholder. Spaces are percent-encoded
		// before the load.
		if (products.get(position).getThumb() != null) {
			Picasso.with(context)
					.load(products.get(position).getThumb()
							.replaceAll(" ", "%20"))
					.error(R.drawable.ic_no_image).placeholder(R.drawable.ic_no_image)
					.into(viewHolder.icon);
		} else {
			// Cancelling stops a pending load from a recycled row's earlier product from
			// overwriting the placeholder.
			Picasso.with(context).cancelRequest(viewHolder.icon);
			viewHolder.icon.setImageResource(R.drawable.ic_no_image);
		}
		// The count is wrapped in parentheses, so 3 shows "(3)".
		viewHolder.commentTV
				.setText("(" + products.get(position).getCountCmd() + ")");
		// createdDate is read as epoch milliseconds; isVn selects the format.
		viewHolder.dateTv.setText(DateUltils.fullDateToString(
				new Date(products.get(position).getCreatedDate()), isVn));
		viewHolder.ratingBar.setRating(products.get(position).getRate());
	}

	/**
	 * Appends to the shared list and redraws; the constructor's list must be non-null here.
	 */
	public void addItems(List<Product> items) {
		products.addAll(items);
		this.notifyDataSetChanged();
	}

	public List<Product> getItems() {
		return products;
	}
}
