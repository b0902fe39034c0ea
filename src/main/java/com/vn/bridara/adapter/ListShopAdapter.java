/*
 * Shows a list of shop products, each row with name, price, condition, discount badge, first image
 * and a delete button. Rows are inflated once and their views cached in a ViewHolder tag, then
 * initView fills them and sets click handlers for the position. The context must be a
 * MainActivity: row taps and deletions are passed to it, with the chosen product set on it before
 * it opens a screen. After a delete the adapter refreshes and calls the OnButtonClickListener
 * given to the constructor.
 */
package com.vn.bridara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.vn.bridara.R;
import com.vn.bridara.component.PriceLayout;
import com.vn.bridara.component.SquareImageView;
import com.vn.bridara.listener.OnButtonClickListener;
import com.vn.bridara.model.Product;
import com.vn.bridara.view.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class ListShopAdapter extends ArrayAdapter<Product> {

    private final int CALL_ACTION = 0, SMS_ACTION = 1;
    private List<Product> products;
    /**
     * Static, so it is shared by every instance; each constructor overwrites it with an inflater
     * from its own context.
     */
    private static LayoutInflater inflater = null;
    private MainActivity mainActivity;
    private Context context;
    private OnButtonClickListener onButtonClickListener;

    public class ViewHolder {
        public TextView goodNameTv, productstatusTv, discountTv;
        public PriceLayout priceLl;
        public SquareImageView icon;
        public ImageButton deleteBt;
        public LinearLayout rootLl, discountLL;
    }

    public ListShopAdapter(Context context, List<Product> products,
            OnButtonClickListener onButtonClickListener) {
        // Resource id 0 is passed because rows are inflated in getView, never by ArrayAdapter.
        super(context, 0);
        this.products = products;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        // The cast throws ClassCastException unless the context is a MainActivity.
        mainActivity = (MainActivity) context;
        this.onButtonClickListener = onButtonClickListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return products != null ? products.size() : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_shop, null);

            viewHolder.icon = (SquareImageView) convertView
                    .findViewById(R.id.im_good_icon);
            viewHolder.goodNameTv = (TextView) convertView
                    .findViewById(R.id.tv_good_name);
            viewHolder.priceLl = (PriceLayout) convertView
                    .findViewById(R.id.pr_id);
            viewHolder.productstatusTv = (TextView) convertView
                    .findViewById(R.id.tv_good_status);
            viewHolder.deleteBt = (ImageButton) convertView
                    .findViewById(R.id.bt_delete);
            viewHolder.rootLl = (LinearLayout) convertView
                    .findViewById(R.id.ll_root);
            viewHolder.discountLL = (LinearLayout) convertView
                    .findViewById(R.id.ll_discount);
            viewHolder.discountTv = (TextView) convertView
                    .findViewById(R.id.tv_discount);

            // The holder is stored on the row so a recycled convertView skips the findViewById
            // lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        initView(position, viewHolder);
        return convertView;
    }

    private void initView(final int position, ViewHolder viewHolder) {
        viewHolder.goodNameTv.setText(products.get(position).getName());

        viewHolder.priceLl.setData(products.get(position));

        // State 0 hides the label; any other value below 100 shows a percent, e.g. 45 gives
        // "<status>: 45%", and 100 or more shows the good_new text.
        if (products.get(position).getState() == 0) {
            viewHolder.productstatusTv.setVisibility(View.GONE);
        } else {
            viewHolder.productstatusTv.setVisibility(View.VISIBLE);
            if (products.get(position).getState() < 100) {
                viewHolder.productstatusTv
                        .setText(context.getString(R.string.status) + ": "
                                + products.get(position).getState() + "%");
            } else {
                viewHolder.productstatusTv.setText(context
                        .getString(R.string.status)
                        + ": "
                        + context.getString(R.string.good_new));
            }
        }

        // The cast drops any fraction, so 12.7 shows as "-12%" and 0.5 becomes 0, which hides the
        // badge.
        int discount = (int) products.get(position).getDiscount();
        if (discount == 0) {
            // INVISIBLE keeps the badge's space in the row, unlike the status label which is
            // removed with GONE.
            viewHolder.discountLL.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.discountLL.setVisibility(View.VISIBLE);
            viewHolder.discountTv.setText("-" + discount + "%");
        }

        // Only the first URL is used as the thumbnail, with its spaces percent-encoded. No URL
        // shows the placeholder.
        if (!CollectionUtils.isEmpty(products.get(position).getUrls())) {

            Picasso.with(context)
                    .load(products.get(position).getUrls().get(0)
                            .replaceAll(" ", "%20"))
                    .error(R.drawable.ic_no_image)
                    .placeholder(R.drawable.ic_no_image).into(viewHolder.icon);
        } else {
            // Cancelling first stops an earlier load started for this recycled view from later
            // replacing the placeholder.
            Picasso.with(context).cancelRequest(viewHolder.icon);
            viewHolder.icon.setImageResource(R.drawable.ic_no_image);
        }

        // Listeners are set again on every bind so a recycled row acts on its new position, not
        // the one it was built for.
        viewHolder.deleteBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteProduct(position);
            }
        });

        viewHolder.rootLl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoGoodDetailActivity(position);

            }
        });

    }

    public void addItems(List<Product> items) {
        // Appends to the same list object given to the constructor, so the caller's list grows
        // too, then refreshes the rows.
        this.products.addAll(items);
        notifyDataSetChanged();
    }

    public void removeAll() {
        // Replaces the list reference instead of clearing it, so the old list keeps its items;
        // rows change only on the next notifyDataSetChanged.
        this.products = new ArrayList<Product>();
    }

    public List<Product> getItems() {
        return this.products;
    }

    /**
     * Sets the product on MainActivity first, then asks it to open the map detail screen.
     */
    private void gotoMapActivity(int position) {
        mainActivity.setDetailProduct(products.get(position));
        mainActivity.gotoMapDetail();
    }

    /**
     * Sets the product on MainActivity first, then asks it to open the product detail screen.
     */
    private void gotoGoodDetailActivity(int position) {
        mainActivity.setDetailProduct(products.get(position));
        mainActivity.gotoDetailProduct(true);
    }

    /**
     * Calls deleteShop with the row position, refreshes the rows, then notifies the listener; the
     * adapter's own list is not touched here.
     */
    private void deleteProduct(int position) {
        mainActivity.deleteShop(position);
        notifyDataSetChanged();
        onButtonClickListener.onClick();
    }

}
