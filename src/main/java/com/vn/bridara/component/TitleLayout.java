package com.vn.bridara.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vn.bridara.R;

/**
 * Single-line title bar. Both constructors inflate title_detail and find the text view, so setText
 * works whichever constructor was used.
 */
public class TitleLayout extends LinearLayout {
	//Text view for title.
	private TextView titleTv;
	// Constructor
	public TitleLayout(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.title_detail, this, true);
		initData();
	}

	public TitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.title_detail, this, true);
		initData();
	}
	/**
	 * Init data for component
	 */
	private void initData() {
		titleTv = (TextView) findViewById(R.id.tv_text);
	}
	/**
	 * Set text for component
	 * @param text : String for caption
	 */
	public void setText(String text){
		titleTv.setText(text);
	}

}
