/*
 * A clickable row with one caption. updateData replaces the caption text, and a click anywhere on
 * the root layout is passed to the listener given to setOnclick.
 */
package com.vn.bridara.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vn.bridara.R;

/**
 * Class implement for navigation text
 */
public class NavigationTextCustom extends LinearLayout {
	// Root layout.
	private RelativeLayout rootLayout;
	// Name Text view.
	private TextView nameTv;
	// Listener.
	private View.OnClickListener onClickListener;

	// Constructor
	public NavigationTextCustom(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.navigation_text_layout,
				this, true);
		this.onClickListener = null;
		initData();
	}

	// Constructor
	public NavigationTextCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.navigation_text_layout,
				this, true);
		this.onClickListener = null;
		initData();
	}

	// Init data for component
	private void initData() {
		nameTv = (TextView) findViewById(R.id.tv_name);
		rootLayout = (RelativeLayout) findViewById(R.id.root);
		// Clicks are caught on the root layout and passed on only when a listener is set, so the
		// view can be used before setOnclick.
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
	 * Add data for component
	 * 
	 * @param caption
	 */
	public void updateData(String caption) {
		// Can be called again at any time; each call replaces the previous caption.
		nameTv.setText(caption);
	}

	/**
	 * Set event click for component
	 * 
	 * @param onclickListener
	 */
	public void setOnclick(View.OnClickListener onclickListener) {
		this.onClickListener = onclickListener;
	}

}
