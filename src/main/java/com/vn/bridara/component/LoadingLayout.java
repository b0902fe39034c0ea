/*
 * Switches between a progress bar while something loads and a retry area with an error message
 * when it doesn't. setLoading makes exactly one of the two visible and records the state. A click
 * on the retry area is passed to the listener only when the view is not loading.
 */
package com.vn.bridara.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vn.bridara.R;

/**
 * Class implement component for loading
 */
public class LoadingLayout extends LinearLayout {

	// PrpgressBar.
	private ProgressBar progressBar;
	// Retry layout.
	private LinearLayout retryLL;
	/**
	 * Written only by the two-argument setLoading, and only when it shows the retry area.
	 */
	private TextView errorMessageTv;
	// Loading in progress.
	private boolean isLoading;
	// Listener.
	private View.OnClickListener onClickListener;

	// Constructor
	public LoadingLayout(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.loading_layout, this,
				true);
		// Starts as loading, so retry clicks are ignored until setLoading(false) is called.
		this.isLoading = true;
		this.onClickListener = null;
		initData();
	}

	// Constructor
	public LoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.loading_layout, this,
				true);
		this.isLoading = true;
		this.onClickListener = null;
		initData();
	}

	/**
	 * Init data for component
	 */
	private void initData() {
		progressBar = (ProgressBar) findViewById(R.id.pb_loading);
		retryLL = (LinearLayout) findViewById(R.id.ll_connection_lost);
		errorMessageTv = (TextView) findViewById(R.id.tv_error_message);
		retryLL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The isLoading check stops a retry from being started while a load is still
				// running.
				if (onClickListener != null && !isLoading) {
					onClickListener.onClick(v);
				}
			}
		});

	}

	/**
	 * Set value for component
	 * 
	 * @param isLoading
	 */
	public void setLoading(boolean isLoading) {
		if (isLoading) {
			progressBar.setVisibility(View.VISIBLE);
			retryLL.setVisibility(View.GONE);
		} else {
			progressBar.setVisibility(View.GONE);
			retryLL.setVisibility(View.VISIBLE);
		}
		// The flag is stored after the visibility change; the click handler reads it to decide
		// whether to pass the click on.
		this.isLoading = isLoading;
	}

	/**
	 * The message is used only when isLoading is false; when it is true the text is ignored and
	 * the old message stays hidden in the retry area.
	 */
	public void setLoading(String message, boolean isLoading) {
		if (isLoading) {
			progressBar.setVisibility(View.VISIBLE);
			retryLL.setVisibility(View.GONE);
		} else {
			progressBar.setVisibility(View.GONE);
			retryLL.setVisibility(View.VISIBLE);
			errorMessageTv.setText(message);
		}
		this.isLoading = isLoading;
	}

	/**
	 * set event for component
	 * 
	 * @param onclickListener
	 */
	public void setOnclick(View.OnClickListener onclickListener) {
		this.onClickListener = onclickListener;
	}

}
