package com.vn.bridara.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vn.bridara.R;

/**
 * Class implement for layout in list side menu
 */
public class ItemSideMenu extends LinearLayout {
	// Icon Image view.
	private ImageView iconIm;
	// Caption for item.
	private TextView captionTv;
	// root layout.
	private LinearLayout rooLl;
	// Listener.
	private View.OnClickListener onClickListener;

	// Constructor
	public ItemSideMenu(Context context) {
		this(context, null);
	}

	// Constructor
	public ItemSideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.item_sidemenu, this, true);
		// Find view for component.
		iconIm = (ImageView) findViewById(R.id.im_menu);
		captionTv = (TextView) findViewById(R.id.tv_caption);
		rooLl = (LinearLayout) findViewById(R.id.ll_root);
		// The wrapper reads the listener at each tap, so setOnclick can change it at any time.
		// With a null listener, taps are ignored.
		rooLl.setOnClickListener(new OnClickListener() {
			// Event click for root layout.
			@Override
			public void onClick(View v) {
				if (onClickListener != null) {
					onClickListener.onClick(v);
				}
			}
		});
		// Icon and caption are read from MenuItemAttr. An attribute not given in XML comes back as
		// null.
		TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.MenuItemAttr);
		// Get the drawble object.
		Drawable drawableIcon = attributeArray.getDrawable(R.styleable.MenuItemAttr_menuItemIcon);
		String caption = attributeArray.getString(R.styleable.MenuItemAttr_menuItemText);
		// All reads must come before recycle, because the TypedArray must not be used after it.
		attributeArray.recycle();
		// Set data for component.
		setIcon(drawableIcon);
		setCaption(caption);
	}

	/**
	 * Set icon for component.
	 * 
	 * @param drawable
	 */
	public void setIcon(Drawable drawable) {
		iconIm.setImageDrawable(drawable);
	}

	/**
	 * Set Caption for component.
	 * 
	 * @param caption
	 */
	public void setCaption(String caption) {
		captionTv.setText(caption);
	}

	/**
	 * Set event click for component.
	 * 
	 * @param onclick
	 */
	public void setOnclick(View.OnClickListener onclick) {
		this.onClickListener = onclick;
	}
}
