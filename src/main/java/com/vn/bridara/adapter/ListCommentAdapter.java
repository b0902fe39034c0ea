/*
 * Binds product comments to rows of item_list_comment. Each row shows the author, the content, the
 * rating and the creation date. The constructor reads the stored country once, and the resulting
 * isVn flag chooses the date format for every row. updateData swaps the whole list and redraws,
 * and getCount follows whichever list is current.
 */
package com.vn.bridara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.vn.bridara.R;
import com.vn.bridara.model.Comment;
import com.vn.bridara.model.CountryInfor;
import com.vn.bridara.utils.DateUltils;
import com.vn.bridara.utils.SjBuyPreference;

import java.util.Date;
import java.util.List;

public class ListCommentAdapter extends ArrayAdapter<Comment> {

	private static LayoutInflater inflater = null;
	private List<Comment> comments;
	private Context context;
	private CountryInfor countryInfor;
	/**
	 * Set once in the constructor. A later change to the stored country is not seen until a new
	 * adapter is built.
	 */
	private boolean isVn;

	public ListCommentAdapter(Context context, List<Comment> comments) {
		super(context, 0);
		this.comments = comments;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initCountryCode(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return comments != null ? comments.size() : 0;
	}

	/**
	 * isVn is true only when stored country info exists and its code equals "vn" ignoring case,
	 * such as "VN". Missing info gives false.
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
			// Inflation and view lookups happen once per fresh row; recycled rows reuse the holder
			// stored in their tag.
			convertView = inflater.inflate(R.layout.item_list_comment, null);
			viewHolder.userName = (TextView) convertView
					.findViewById(R.id.tv_userName);
			viewHolder.dateTv = (TextView) convertView
					.findViewById(R.id.tv_date);
			viewHolder.contentTv = (TextView) convertView
					.findViewById(R.id.tv_content);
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
		public TextView userName;
		public TextView dateTv;
		public TextView contentTv;
		public RatingBar ratingBar;
	}

	private void initView(int position, ViewHolder viewHolder) {
		// Only a null author gets the unknown label; an empty string is shown as it is.
		if (comments.get(position).getAuthor() != null){
			viewHolder.userName.setText(comments.get(position).getAuthor());
		}else {
			viewHolder.userName.setText(context.getString(R.string.unknown));
		}
		viewHolder.contentTv.setText(comments.get(position).getContent());
		viewHolder.ratingBar.setRating(comments.get(position).getRate());
		// createdDate is taken as epoch milliseconds.
		Date date = new Date(comments.get(position).getCreatedDate());
		viewHolder.dateTv.setText(DateUltils.fullDateToString(date, isVn));
	}

	/**
	 * Replaces the list reference instead of appending, so later edits to the old list no longer
	 * reach this adapter.
	 */
	public void updateData(List<Comment> comments) {
		this.comments = comments;
		notifyDataSetChanged();
	}
}
