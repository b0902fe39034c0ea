package com.vn.bridara.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vn.bridara.R;

/**
 * Looks like a spinner but holds no list. It shows a caption and a down arrow and forwards taps on
 * the root, so the caller opens its own chooser.
 */
public class SpinnerCustom extends LinearLayout {
	// caption in spinner.
	private TextView spinnerText;
	// Image in Spinner dropdown button.
	private ImageView iconIm;
	// Root layout.
	private RelativeLayout rootLayout;
	// Listener.
	private View.OnClickListener onClickListener;

	// Constructor
	public SpinnerCustom(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.spinner_custom, this,
				true);
		this.onClickListener = null;
		initData();
	}

	// Constructor
	public SpinnerCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.spinner_custom, this,
				true);
		this.onClickListener = null;
		// initData must run before setText below, because spinnerText is null until the views are
		// found.
		initData();
		// Get the attribute text form xml file.
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.SpinnerAttr);
		// If the attribute is missing this is null, and the caption shows as empty.
		String titleText = typedArray.getString(R.styleable.SpinnerAttr_spinnerTitle);
		typedArray.recycle();
		//Set data for title.
		setText(titleText);
	}

	/**
	 * Init data for component
	 */
	private void initData() {
		iconIm = (ImageView) findViewById(R.id.im_down);
		spinnerText = (TextView) findViewById(R.id.tv_text);
		rootLayout = (RelativeLayout) findViewById(R.id.root);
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
	 * Swaps the arrow background between the error indicator and the normal down icon. Passing
	 * false restores the normal look.
	 */
	public void setError(boolean isError) {
		if (isError) {
			iconIm.setBackgroundResource(R.drawable.indicator_input_error);
		} else {
			iconIm.setBackgroundResource(R.drawable.btn_down_icon);
		}
	}

	/**
	 * Set data for page.
	 * 
	 * @param text
	 */
	public void setText(String text) {
		spinnerText.setText(text);
	}

	/**
	 * Get the text in Spiner.
	 * 
	 * @return Text for spinner.
	 */
	public String getText() {
		// Returns the caption currently shown, and an empty string when no title was set.
		return spinnerText.getText().toString();
	}
	/**
	 * Set the event common for itesm.
	 * 
	 * @param onclickListener
	 */
	public void setOnclick(View.OnClickListener onclickListener) {
		this.onClickListener = onclickListener;
	}

}
