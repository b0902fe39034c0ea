/*
 * Binds a list of Product objects to search-result rows, showing name, thumbnail, price,
 * condition, view count and creation date. The adapter keeps its own products list and overrides
 * getCount and getItem to read it, so the list held by ArrayAdapter itself stays empty. getView
 * inflates a row once and caches its views in a ViewHolder tag, then initView fills them for the
 * position. The date format follows a Vietnam flag read once from saved country info in the
 * constructor.
 */
package com.vn.bridara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.vn.bridara.R;
import com.vn.bridara.component.PriceLayout;
import com.vn.bridara.component.SquareImageView;
import com.vn.bridara.model.CountryInfor;
import com.vn.bridara.model.Product;
import com.vn.bridara.utils.DateUltils;
import com.vn.bridara.utils.SjBuyPreference;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ListProductAdapter extends ArrayAdapter<Product> {

    private List<Product> products;
    /**
     * Static, so it is shared by every instance of this adapter; each constructor overwrites it
     * with an inflater from its own context.
     */
    private static LayoutInflater inflater = null;
    
    private Context context;
    private CountryInfor countryInfor;
    /**
     * True only when the saved country code equals "vn" ignoring case; it picks the date format in
     * initView.
     */
    private boolean isVn;

    public class ViewHolder {
        public TextView goodNameTv, stateTv, reviewTv, dateTv;
        public PriceLayout priceLayout;
        public SquareImageView icon;
    }

    public ListProductAdapter(Context context, List<Product> products) {
        // Resource id 0 is passed because rows are inflated in getView, never by ArrayAdapter.
        super(context, 0);
        this.products = products;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        initCountryCode(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return products != null ? products.size() : 0;
    }

    private void initCountryCode(Context context) {
        countryInfor = SjBuyPreference.getCountryInfor(context);
        // No saved country info leaves isVn false, so dates use the non-Vietnamese format.
        if (countryInfor != null) {
            if (countryInfor.getCountry_code().equalsIgnoreCase("vn")) {
                isVn = true;
            } else {
                isVn = false;
            }
        } else {
            isVn = false;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_search_product,
                    null);

            viewHolder.icon = (SquareImageView) convertView
                    .findViewById(R.id.im_good_icon);
            viewHolder.goodNameTv = (TextView) convertView
                    .findViewById(R.id.tv_good_name);
            viewHolder.priceLayout = (PriceLayout) convertView
                    .findViewById(R.id.pr_id);
            viewHolder.stateTv = (TextView) convertView
                    .findViewById(R.id.tv_status);
            viewHolder.reviewTv = (TextView) convertView
                    .findViewById(R.id.tv_review);
            viewHolder.dateTv = (TextView) convertView
                    .findViewById(R.id.tv_date);

            // The holder is stored on the row so a recycled convertView skips the findViewById
            // lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        initView(position, viewHolder);
        return convertView;
    }

    private void initView(int position, ViewHolder viewHolder) {
        viewHolder.goodNameTv.setText(products.get(position).getName());

        // A thumbnail counts as present only if it is non-null, non-empty and not the literal text
        // "null"; spaces are percent-encoded, so "a b.jpg" loads as "a%20b.jpg".
        if (products.get(position).getThumb() != null && !products.get(position).getThumb().equals("") && !products.get(position).getThumb().equalsIgnoreCase("null")) {
            Picasso.with(context).load(products.get(position).getThumb().replaceAll(" ", "%20"))
                    .error(R.drawable.ic_no_image)
                    .placeholder(R.drawable.ic_no_image).noFade()
                    .into(viewHolder.icon);
        } else {
            // The fallback also goes through Picasso, so it replaces any load still pending for
            // this recycled image view.
            Picasso.with(context).load(R.drawable.ic_no_image)
                    .error(R.drawable.ic_no_image)
                    .placeholder(R.drawable.ic_no_image).noFade()
                    .into(viewHolder.icon);
        }

        viewHolder.priceLayout.setData(products.get(position));

        // State 0 hides the label; any other value below 100 shows it as a percent, e.g. 80 gives
        // "<status>: 80%", and 100 or more shows the good_new text.
        if (products.get(position).getState() == 0) {
            viewHolder.stateTv.setVisibility(View.GONE);
        } else {
            viewHolder.stateTv.setVisibility(View.VISIBLE);
            if (products.get(position).getState() < 100) {
                viewHolder.stateTv.setText(context.getString(R.string.status)
                        + ": " + products.get(position).getState() + "%");
            } else {
                viewHolder.stateTv.setText(context.getString(R.string.status)
                        + ": " + context.getString(R.string.good_new));
            }
        }

        // Concatenating with an empty string turns the numeric count into text for setText.
        viewHolder.reviewTv.setText("" + products.get(position).getCountView());

        // The created date is read as milliseconds since the epoch; zero or a negative value shows
        // the unknown text.
        if (products.get(position).getCreatedDate() > 0) {
            Date date = new Date(products.get(position).getCreatedDate());
            viewHolder.dateTv.setText(DateUltils.fullDateToString(date, isVn));
        } else {
            viewHolder.dateTv.setText(context.getString(R.string.unknown));
        }

    }

    /**
     * Appends to the same list object given to the constructor, so the caller's list grows too,
     * then refreshes the rows.
     */
    public void addItems(List<Product> items) {
        this.products.addAll(items);
        notifyDataSetChanged();
    }

    public void removeAll() {
        // Replaces the list reference instead of clearing it, so the old list and anything
        // returned earlier by getItems keep their items; rows change only on the next
        // notifyDataSetChanged, such as from addItems.
        this.products = new ArrayList<Product>();
    }

    public List<Product> getItems() {
        // Returns the live list, not a copy; changes to it show after the next refresh.
        return this.products;
    }

    @Override
    public Product getItem(int position) {
        // Reads from the adapter's own list, matching getCount.
        return products.get(position);
    }

}
