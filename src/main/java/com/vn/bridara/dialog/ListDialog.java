/*
 * Shows a titleless dialog with a title and a single-column list of strings. It forwards the
 * tapped row's position to an OnPositonChoiceListener. The plain updateView overloads bind the
 * given strings directly. The location and catalog variants put a localized "all" entry at row 0,
 * so row n maps to item n-1 of the given list. Each call that builds an adapter replaces the
 * previous one. With a null or empty location or catalog list, the title changes but the rows from
 * the last call remain.
 */
package com.vn.bridara.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vn.bridara.R;
import com.vn.bridara.listener.OnPositonChoiceListener;
import com.vn.bridara.model.Catalog;
import com.vn.bridara.model.Location;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class ListDialog extends Dialog {

	// Declare Layout
	private ListView listView;
	/**
	 * Used to build adapters and to read the localized "all" strings.
	 */
	private Context context;
	private TextView titleTv;

	public ListDialog(Context context,
			final OnPositonChoiceListener onPositonChoiceListener) {
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_list);
		titleTv = (TextView) findViewById(R.id.tv_title);
		listView = (ListView) findViewById(R.id.lv_choice);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The raw row index is reported and the dialog stays open, so the caller decides
				// when to dismiss it.
				onPositonChoiceListener.onPosition(position);
			}
		});
		this.context = context;
	}

	public void updateView(String title, String[] datas) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				R.layout.simple_text_item, datas);
		listView.setAdapter(adapter);
		titleTv.setText(title);
	}

	public void updateView(String title, List<String> datas) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				R.layout.simple_text_item, datas);
		listView.setAdapter(adapter);
		titleTv.setText(title);
	}

	public void updateViewByLocation(String title, List<Location> locations) {
		List<String> datas = new ArrayList<String>();
		// CollectionUtils.isEmpty treats null as empty, so nothing is bound in that case. For
		// locations [A, B] the rows are all_country, A, B, and a tap on B reports position 2.
		if(!CollectionUtils.isEmpty(locations)) {
			datas.add(context.getString(R.string.all_country));
			for (Location location : locations) {
				datas.add(location.getName());
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
					R.layout.simple_text_item, datas);
			listView.setAdapter(adapter);

		}
		titleTv.setText(title);
	}

	public void updateViewByCatagoty(String title, List<Catalog> catalogs) {
		List<String> datas = new ArrayList<String>();
		// The "all" entry is created even for an empty list, but it is only shown once at least
		// one catalog is bound.
		datas.add(context.getString(R.string.all_field));
		if(!CollectionUtils.isEmpty(catalogs)) {
			for (Catalog catalog : catalogs) {
				datas.add(catalog.getTitle());
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
					R.layout.simple_text_item, datas);
			listView.setAdapter(adapter);

		}
		titleTv.setText(title);
	}
}
