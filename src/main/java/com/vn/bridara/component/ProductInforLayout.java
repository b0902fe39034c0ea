/*
 * Fills a product detail panel with the name, the expandable description, the condition, the
 * seller's phone, email and address, and the discounted price. The constructors inflate the layout
 * and cache its views. setData then shows or hides the optional rows and sets every text from one
 * Product.
 */
package com.vn.bridara.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vn.bridara.R;
import com.vn.bridara.model.Product;
import com.vn.bridara.utils.StringUtility;

/**
 * Class for product layout
 */
public class ProductInforLayout extends LinearLayout {

	/**
	 * Kept for the StringUtility calls and the good_new string.
	 */
	private Context context;
	// name of good
	private TextView nameTv;
	// Decription for good.
	private ExpanableTextView expanableTextView;
	// Status of good.
	private TextView statusTv;
	// Phone contact of seller
	private TextView phoneTv;
	// Email of seller.
	private TextView emailTv;
	// Address of seller
	private TextView addressTv;
	// Price name and price.
	private TextView priceTv;
	// State layout.
	private LinearLayout stateLl;
	// Email layout.
	private LinearLayout emailLL;
	// Contact layout.
	private LinearLayout contactLL;

	// Constructor
	public ProductInforLayout(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.product_infor_layout,
				this, true);
		this.context = context;
		initData();
	}

	// Constructor
	public ProductInforLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.product_infor_layout,
				this, true);
		this.context = context;
		initData();
	}

	// Init data for component
	private void initData() {
		statusTv = (TextView) findViewById(R.id.tv_good_status);
		phoneTv = (TextView) findViewById(R.id.tv_good_seller_contact);
		emailTv = (TextView) findViewById(R.id.tv_good_seller_email);
		nameTv = (TextView) findViewById(R.id.tv_good_name);
		addressTv = (TextView) findViewById(R.id.tv_good_seller_address);
		priceTv = (TextView) findViewById(R.id.tv_price);
		expanableTextView = (ExpanableTextView) findViewById(R.id.id_expanText);
		stateLl = (LinearLayout) findViewById(R.id.id_stateLl);
		emailLL = (LinearLayout) findViewById(R.id.id_emailll);
		contactLL = (LinearLayout) findViewById(R.id.id_contactll);

	}

	/**
	 * set/add data for component
	 * 
	 * @param product
	 */
	public void setData(Product product) {
		// The contact row is shown only when the phone is non-null and not the empty string.
		if (product.getPhone() != null && !product.getPhone().equals("")) {
			contactLL.setVisibility(View.VISIBLE);
		} else {
			contactLL.setVisibility(View.GONE);
		}
		// The email row is hidden whatever the email holds, though its text is still filled in
		// below.
		emailLL.setVisibility(View.GONE);
		phoneTv.setText(StringUtility.checkNull(context, product.getPhone()));
		emailTv.setText(StringUtility.checkNull(context, product.getEmail()));
		addressTv
				.setText(StringUtility.checkNull(context, product.getAddress()));
		// State 0 hides the row; 1 to 99 shows for example "75%"; 100 or more shows the good_new
		// string, without the status prefix that ItemProduct adds.
		if (product.getState() == 0) {
			stateLl.setVisibility(View.GONE);
		} else {
			stateLl.setVisibility(View.VISIBLE);
			if (product.getState() < 100) {
				statusTv.setText(product.getState() + "%");
			} else {
				statusTv.setText(context.getString(R.string.good_new));
			}
		}
		nameTv.setText(product.getName());
		expanableTextView.setText(product.getDescription());
		// Same discount formula as PriceLayout, but the raw unit code goes in parentheses; for
		// example price 100, discount 10 and unit "usd" give the formatted 90 followed by "(usd)".
		priceTv.setText(StringUtility.changePriceToString(product.getPrice()
				* (100.0 - product.getDiscount()) / 100.0)
				+ "(" + product.getUnit() + ")");
	}

}
