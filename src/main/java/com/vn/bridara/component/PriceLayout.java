/*
 * Shows a product's price, with the list price struck through and the price after the discount.
 * Both setData overloads run the same steps for Product and BriefProduct. initPriceLl chooses the
 * title and shows or hides the old-price row, and changeUnitName maps a currency code to the
 * symbol shown after the new price.
 */
package com.vn.bridara.component;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vn.bridara.R;
import com.vn.bridara.model.BriefProduct;
import com.vn.bridara.model.Product;
import com.vn.bridara.utils.StringUtility;

/**
 * Class implement price component
 */
public class PriceLayout extends LinearLayout {

	/**
	 * Needed by changeUnitName to read the currency symbol array.
	 */
	private Context context;
	// Text view for new price.
	private TextView newPriceTv;
	// Text view for origian price.
	private TextView originalPriceTv;
	//Text view for title.
	private TextView tv_prive_title;
	//Layout for old price.
	private LinearLayout oldPriceLl;

	// Constructor
	public PriceLayout(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.price_layout, this, true);
		this.context = context;
		initData();
	}

	// Constructor
	public PriceLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.price_layout, this, true);
		this.context = context;
		initData();
	}

	// Init data for component
	private void initData() {
		originalPriceTv = (TextView) findViewById(R.id.tv_original_price);
		// OR-ing keeps the existing paint flags and adds strike-through; this is done once here,
		// so setData only changes the text.
		originalPriceTv.setPaintFlags(originalPriceTv.getPaintFlags()
				| Paint.STRIKE_THRU_TEXT_FLAG);
		newPriceTv = (TextView) findViewById(R.id.tv_new_price);
		tv_prive_title = (TextView) findViewById(R.id.tv_prive_title);
		oldPriceLl = (LinearLayout) findViewById(R.id.ll_oldprice);
	}

	/**
	 * Set data for component
	 * 
	 * @param product
	 */
	public void setData(Product product) {
		// The old price keeps the raw unit code, while the new price below goes through
		// changeUnitName.
		originalPriceTv.setText(StringUtility.changePriceToString(product
				.getPrice()) + " " + product.getUnit());
		initPriceLl(product.getDiscount());
		// New price = price * (100 - discount) / 100, computed in doubles; for example 200000 at
		// 15 gives 170000 before formatting.
		newPriceTv.setText(StringUtility.changePriceToString(product.getPrice()
				* (100.0 - product.getDiscount()) / 100.0)
				+ " "
				+ changeUnitName(product.getUnit()));

	}
	public void setData(BriefProduct product) {
		originalPriceTv.setText(StringUtility.changePriceToString(product
				.getPrice()) + " " + product.getUnit());
		initPriceLl(product.getDiscount());
		newPriceTv.setText(StringUtility.changePriceToString(product.getPrice()
				* (100.0 - product.getDiscount()) / 100.0)
				+ " "
				+ changeUnitName(product.getUnit()));

	}

	// Init name if discount
	private void initPriceLl(double discount) {
		// An exact check against 0.0, so a discount of 0.4 still shows the old price and the
		// new-price title.
		if (discount == 0.0) {
			oldPriceLl.setVisibility(View.GONE);
			tv_prive_title.setText(R.string.price);
		} else {
			oldPriceLl.setVisibility(View.VISIBLE);
			tv_prive_title.setText(R.string.new_price);
		}
	}

	// Map a currency code to its display symbol
	private String changeUnitName(String unit) {
		// Indexes 0, 1 and 2 hold the symbols for vnd, usd and sgd, matched case-insensitively;
		// for example "USD" gives the second entry, and other codes are returned unchanged; a null
		// unit throws NullPointerException.
		String currency_symbol[] = context.getResources().getStringArray(
				R.array.Curency_symbol);
		if (unit.equalsIgnoreCase("vnd")) {
			unit = currency_symbol[0];
		} else if (unit.equalsIgnoreCase("usd")) {
			unit = currency_symbol[1];
		} else if (unit.equalsIgnoreCase("sgd")) {
			unit = currency_symbol[2];
		}
		return unit;
	}
}
