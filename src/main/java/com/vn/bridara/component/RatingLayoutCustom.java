/*
 * A clickable row with a rating bar, a comment count text and a navigation image. updateData sets
 * the text and the rating together, and a click on the root layout is passed to the listener set
 * by setOnclick. setNavigationImageViewVisibility shows or hides the image.
 */
package com.vn.bridara.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vn.bridara.R;

public class RatingLayoutCustom extends LinearLayout {

	//Image view.
	private ImageView navImageView;
	
	// Rating bar.
	private RatingBar ratingBar;
	// Comment text view.
	private TextView commentTv;
	// Layout root.
	private RelativeLayout rootLayout;
	// Listener.
	private View.OnClickListener onClickListener;

	// Constructor
	public RatingLayoutCustom(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.rating_layout, this,
				true);
		this.onClickListener = null;
		initData();
	}

	// Constructor
	public RatingLayoutCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.rating_layout, this,
				true);
		this.onClickListener = null;
		initData();
	}

	// Init data for component
	private void initData() {
		// These lookups must run after the inflate in the constructors, or they return null.
		commentTv = (TextView) findViewById(R.id.tv_comment_number);
		ratingBar = (RatingBar) findViewById(R.id.rt_id);
		rootLayout = (RelativeLayout) findViewById(R.id.root);
		navImageView = (ImageView) findViewById(R.id.im_nav);
		rootLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickListener != null) {
					onClickListener.onClick(v);
				}
			}
		});
	}

	/**
	 * The comment string is shown as given, and rate is passed straight to the RatingBar.
	 */
	public void updateData(String comment, float rate) {
		commentTv.setText(comment);
		ratingBar.setRating(rate);
	}

	public void setOnclick(View.OnClickListener onclickListener) {
		this.onClickListener = onclickListener;
	}
	/**
	 * Takes a View visibility constant such as View.GONE, which hides the image and frees its
	 * space.
	 */
	public void setNavigationImageViewVisibility(int visibility){
		navImageView.setVisibility(visibility);
	}

}
