/*
 * Lists the current user's own products with delete, edit and open actions. getView reuses rows
 * through a ViewHolder tag, and initView binds the name, an approval label, an image, the view
 * count and a discounted price. Drafts, where isPublic is false, take their image from local files
 * under Constants.PATH_ROOT; published products load their thumb through Picasso. Delete taps go
 * to the listener given at construction. Edit and open taps call into the hosting context, which
 * must be a MainActivity when they fire.
 */
package com.vn.bridara.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.vn.bridara.R;
import com.vn.bridara.component.SquareImageView;
import com.vn.bridara.constants.Constants;
import com.vn.bridara.listener.OnPositonChoiceListener;
import com.vn.bridara.model.Product;
import com.vn.bridara.utils.StringUtility;
import com.vn.bridara.view.MainActivity;

import java.io.File;
import java.util.List;

public class ListOwnerProductAdapter extends ArrayAdapter<Product> {
	private static LayoutInflater inflater = null;
	private List<Product> products;
	private Context context;
	/**
	 * Told the row position when a delete button is tapped; the adapter itself removes nothing
	 * from its list.
	 */
	private OnPositonChoiceListener deleteOnPositonChoiceListener;

	public ListOwnerProductAdapter(Context context, List<Product> products,
			OnPositonChoiceListener deleteOnPositonChoiceListener) {
		super(context, 0);
		this.products = products;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.deleteOnPositonChoiceListener = deleteOnPositonChoiceListener;
		this.context = context;
	}

	@Override
	public int getCount() {
		// The count follows the constructor's list, not ArrayAdapter's storage, which
		// super(context, 0) leaves empty; null gives zero rows.
		return products != null ? products.size() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_owner_product,
					null);
			viewHolder.icon = (SquareImageView) convertView
					.findViewById(R.id.im_good_icon);
			viewHolder.goodNameTv = (TextView) convertView
					.findViewById(R.id.tv_good_name);
			viewHolder.approvestatusTv = (TextView) convertView
					.findViewById(R.id.tv_approve_status);
			viewHolder.deleteBt = (ImageButton) convertView
					.findViewById(R.id.bt_delete);
			viewHolder.editBt = (ImageButton) convertView
					.findViewById(R.id.bt_edit);
			viewHolder.reviewTv = (TextView) convertView
					.findViewById(R.id.tv_review);
			viewHolder.priveTv = (TextView) convertView
					.findViewById(R.id.tv_price);
			viewHolder.rootLl = (LinearLayout) convertView
					.findViewById(R.id.ll_root);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		initView(position, viewHolder);
		return convertView;
	}

	public class ViewHolder {
		public SquareImageView icon;
		public TextView goodNameTv;
		public ImageButton deleteBt;
		public ImageButton editBt;
		public TextView reviewTv;
		public TextView priveTv;
		public LinearLayout rootLl;
		public TextView approvestatusTv;
	}

	public void addItems(List<Product> items) {
		products.addAll(items);
		this.notifyDataSetChanged();
	}

	public List<Product> getItems() {
		return products;
	}

	private void initView(final int position, ViewHolder viewHolder) {
		viewHolder.goodNameTv
				.setText(products.get(position).getName());
		// Rebound on every bind, so the captured position is the row's current one.
		viewHolder.deleteBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteOnPositonChoiceListener.onPosition(position);
			}
		});

		// A recycled row drops its previous picture and pending load; the branches below set this
		// product's own.
		Picasso.with(context).cancelRequest(viewHolder.icon);
		viewHolder.icon.setImageResource(R.drawable.ic_no_image);
		// if product not save yet
		if (!products.get(position).isPublic()) {
			viewHolder.approvestatusTv.setText(R.string.draft);
			viewHolder.approvestatusTv.setTextColor(Color.RED);
			// Tries five local files named after the product and shows the first that exists. For
			// name "Lamp" and i 0 the path is PATH_ROOT + "/Lamp/Lamp_image_0." + JPG_EXTENSION.
			// If none exists, the placeholder set above stays, and a NullPointerException inside
			// ends the search.
			for (int i = 0; i < 5; i++) {
				try {
					// load first image if it has OK
					File file = new File(Constants.PATH_ROOT + "/"
							+ products.get(position).getName() + "/"
							+ products.get(position).getName() + "_" + "image"
							+ "_" + i + "." + Constants.JPG_EXTENSION);
					if (file.exists()) {
						viewHolder.icon.setImageURI(Uri.fromFile(file));
						break;
					}
				} catch (NullPointerException e) {
					break;
				}
			}
		} else {
			// if not approve
			if (!products.get(position).isApproval()) {
				viewHolder.approvestatusTv.setText(R.string.waiting_for_approved);
				viewHolder.approvestatusTv.setTextColor(Color.RED);
			} else {
				viewHolder.approvestatusTv.setText(R.string.approved);
				viewHolder.approvestatusTv.setTextColor(Color.BLUE);
			}
			// A null thumb leaves the placeholder set above; otherwise spaces are encoded as %20
			// before loading.
			if (products.get(position).getThumb() != null)
				Picasso.with(context)
						.load(products.get(position).getThumb()
										.replaceAll(" ", "%20")).error(R.drawable.ic_no_image)
						.placeholder(R.drawable.ic_no_image)
						.into(viewHolder.icon);
		}
		viewHolder.editBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A published product passes true with the row position; a draft passes false with
				// its id_. Both values go to gotoEditPost.
				if (products.get(position).isPublic()) {
					gotoEditPost(true, position);
				} else {
					gotoEditPost(false, products.get(position).getId_());
				}
			}
		});
		// Concatenating with "" makes a String, so the setText(CharSequence) overload is used
		// instead of the one taking a resource id.
		viewHolder.reviewTv.setText(products.get(position).getCountView() + "");
		// Shows price × (100 − discount) / 100 followed by the unit in parentheses. For example,
		// price 200 with discount 25 gives 200 × 75 / 100 = 150 before changePriceToString formats
		// it.
		viewHolder.priveTv
				.setText(StringUtility.changePriceToString(products
						.get(position).getPrice()
						* (100.0 - products.get(position).getDiscount()) / 100.0)
						+ "(" + products.get(position).getUnit() + ")");

		// Only approved products open the detail screen; a tap on any other row does nothing.
		viewHolder.rootLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (products.get(position).isApproval()) {
					gotoGoodDetailActivity(position);
				} 
			}
		});
	}

	/**
	 * Passes false, the public flag and id to MainActivity; id is a row position or an id_,
	 * depending on the edit handler above.
	 */
	private void gotoEditPost(boolean isPublic, int id) {
		((MainActivity) context).gotoPostNewProduct(false, isPublic, id);
	}

	/**
	 * Stores the product on MainActivity before asking it to show the detail screen.
	 */
	private void gotoGoodDetailActivity(int position) {
		MainActivity main = (MainActivity) context;
		main.setDetailProduct(products.get(position));
		main.gotoDetailProduct(true);
	}
}
