/*
 * Shows one product as a clickable summary card with a thumbnail, name, price, condition line and
 * discount badge. Each constructor inflates the card's layout into this view, and initData then
 * caches the child views. Either setData overload fills those views from a Product or a
 * BriefProduct, and passes the price part on to PriceLayout. A click on the root view goes to
 * whatever listener setOnclick last stored, because the internal handler reads the field only when
 * the click happens.
 */
package com.vn.bridara.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.vn.bridara.R;
import com.vn.bridara.model.BriefProduct;
import com.vn.bridara.model.Product;

public class ItemProduct extends LinearLayout {
	/**
	 * Kept for the Picasso request and for the string lookups in setData.
	 */
	private Context context;
	private SquareImageView iconIm;
	private PriceLayout priceLayout;
	private TextView nameTv;
	private TextView descriptionTv;
	/**
	 * Stays null until setOnclick is called; while it is null, clicks do nothing.
	 */
	private View.OnClickListener onClickListener;
	private View view;
	private LinearLayout discountLL;
	private TextView discountTv;

	public ItemProduct(Context context) {
		super(context);
		// The layout is attached to this view, so initData can find its children; initData must
		// run after the inflate or every lookup returns null.
		LayoutInflater.from(context).inflate(R.layout.item_product_brief_info,
				this, true);
		this.context = context;
		this.onClickListener = null;
		initData();
	}

	public ItemProduct(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.item_product_brief_info,
				this, true);

		this.context = context;
		this.onClickListener = null;
		initData();
	}

	/**
	 * Init the component
	 */
	private void initData() {
		iconIm = (SquareImageView) findViewById(R.id.im_good);
		priceLayout = (PriceLayout) findViewById(R.id.pr_id);
		nameTv = (TextView) findViewById(R.id.tv_name);
		descriptionTv = (TextView) findViewById(R.id.tv_brief_description);
		view = findViewById(R.id.view_root);
		// This handler is set once and reads onClickListener at click time, so the listener can be
		// set, replaced or cleared later.
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickListener != null) {
					onClickListener.onClick(v);
				}
			}
		});
		discountLL = (LinearLayout) findViewById(R.id.ll_discount);
		discountTv = (TextView) findViewById(R.id.tv_discount);
	}

	/**
	 * Set/Add data for component
	 * 
	 * @param product
	 */
	public void setData(Product product) {
		// With no thumbnail URL no request is made, and the image view is left as it is.
		if (product.getThumb() != null) {
			// Spaces are encoded so the URL loads, for example "a b.jpg" becomes "a%20b.jpg"; the
			// placeholder shows while loading and the same icon shows on failure.
			Picasso.with(context).load(product.getThumb().replaceAll(" ", "%20"))
					.error(R.drawable.ic_no_image)
					.placeholder(R.drawable.ic_no_image).into(iconIm);
		}
		nameTv.setText(product.getName());
		priceLayout.setData(product);
		// State 0 removes the line and its space; 1 to 99 shows the status string followed by ":
		// 80%" for 80; 100 or more shows the good_new string.
		if (product.getState() == 0) {
			descriptionTv.setVisibility(View.GONE);
		} else {
			descriptionTv.setVisibility(View.VISIBLE);
			if (product.getState() < 100) {
				descriptionTv.setText(context.getString(R.string.status) + ": "
						+ product.getState()+"%");
			} else {
				descriptionTv.setText(context.getString(R.string.status) + ": "
						+ context.getString(R.string.good_new));
			}
		}
		// The cast drops the fraction, so 12.7 shows "-12%" and 0.4 becomes 0 and hides the badge;
		// INVISIBLE keeps the badge's space so the card does not shift.
		int discount = (int) product.getDiscount();
		if(discount == 0){
			discountLL.setVisibility(View.INVISIBLE);
		}else{
			discountLL.setVisibility(View.VISIBLE);
			discountTv.setText("-" + discount + "%");
		}
	}
	public void setData(BriefProduct product) {
		if (product.getThumb() != null) {
			Picasso.with(context).load(product.getThumb().replaceAll(" ", "%20"))
			.error(R.drawable.ic_no_image)
			.placeholder(R.drawable.ic_no_image).into(iconIm);
		}
		nameTv.setText(product.getName());
		priceLayout.setData(product);
		// Only the BriefProduct overload sets this gravity; otherwise it repeats the Product
		// overload step for step.
		priceLayout.setGravity(Gravity.CENTER_VERTICAL);
		if (product.getState() == 0) {
			descriptionTv.setVisibility(View.GONE);
		} else {
			descriptionTv.setVisibility(View.VISIBLE);
			if (product.getState() < 100) {
				descriptionTv.setText(context.getString(R.string.status) + ": "
						+ product.getState()+"%");
			} else {
				descriptionTv.setText(context.getString(R.string.status) + ": "
						+ context.getString(R.string.good_new));
			}
		}
		int discount = (int) product.getDiscount();
		if(discount == 0){
			discountLL.setVisibility(View.INVISIBLE);
		}else{
			discountLL.setVisibility(View.VISIBLE);
			discountTv.setText("-" + discount + "%");
		}
	}
	/**
	 * Event click for component
	 * 
	 * @param listener
	 */
	public void setOnclick(View.OnClickListener listener) {
		this.onClickListener = listener;
	}
}
