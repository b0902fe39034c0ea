/*
 * Builds a sectioned list in which each catalog is a pinned header followed by the topics that
 * belong to it. Loading is chained. Catalogs are fetched only when MainActivity has none cached.
 * Topics are then fetched on every load and stored on the activity. SimpleAdapter flattens both
 * lists into Item rows. Tapping a header or a row asks the activity to open products by catalog or
 * by topic.
 */
package com.vn.bridara.view.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.hb.views.PinnedSectionListView;
import com.vn.bridara.R;
import com.vn.bridara.constants.Constants;
import com.vn.bridara.model.Catalog;
import com.vn.bridara.model.CountryInfor;
import com.vn.bridara.model.Topic;
import com.vn.bridara.service.retrofit.RetrofitHelper;
import com.vn.bridara.utils.SjBuyPreference;
import com.vn.bridara.view.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ListCategoryFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private PinnedSectionListView lisView;
	/**
	 * Static so the static nested SimpleAdapter can call getPosTopicById on it in generateDataset.
	 * It hides the inherited field and is reassigned on every onCreateView.
	 */
	private static MainActivity mainActivity;
	private CountryInfor countryInfor;

	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_list_category, container, false);

		mainActivity = (MainActivity) getActivity();
		// Set before initControl, because getCatalog only proceeds when curFragment equals
		// LIST_CATEGORY.
		mainActivity.curFragment = Constants.LIST_CATEGORY;

		initControl(view);
		return view;
	}

	private void initControl(View view) {
		lisView = (PinnedSectionListView) view.findViewById(R.id.myListView);
		lisView.setOnItemClickListener(this);
		initLoadingLayout(view);
		hideLoading();
		initData();
	}

	private void initData() {
		countryInfor = SjBuyPreference.getCountryInfor(mainActivity);
		loadingLl.setOnclick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If catalogs are already cached, the step that failed was the topic request, so
				// retry only requests topics again.
				if(CollectionUtils.isEmpty(mainActivity.getCatalogs())) {
					getCatalog();
				} else {
					getTopics();
				}
				
			}
		});
		getCatalog();
	}

	private void getCatalog() {
		if (mainActivity.curFragment == Constants.LIST_CATEGORY) {
			if(CollectionUtils.isEmpty(mainActivity.getCatalogs())) {
				showLoading();
				String cc = "";
				if(countryInfor != null)
					cc = countryInfor.getCountry_code();
				RetrofitHelper.getRemoteServices().findCatalogs(cc, new Callback<List<Catalog>>() {
					
					@Override
					public void success(List<Catalog> catalogs, Response response) {
						hideLoading();
						if (mainActivity.curFragment == Constants.LIST_CATEGORY) {
							if(!CollectionUtils.isEmpty(catalogs)) {
								mainActivity.setCatalogs(catalogs);
								// Shown again straight after hideLoading, so the spinner stays up
								// while topics load.
								showLoading();
								
								getTopics();
							} else {
								showRetry();
							}
						}
					}
					
					@Override
					public void failure(RetrofitError arg0) {
						showRetry();
					}
				});

				
			} else {
				showLoading();
				getTopics();
			}
		}
	}

	/**
	 * Runs for every load. Topics stored earlier on MainActivity are not reused, and an empty
	 * result shows retry.
	 */
	private void getTopics() {
		String cc = "";
		if(countryInfor != null)
			cc = countryInfor.getCountry_code();
		RetrofitHelper.getRemoteServices().findAllTopics(cc, new Callback<List<Topic>>() {
			
			@Override
			public void success(List<Topic> result, Response response) {
				hideLoading();
				if(!CollectionUtils.isEmpty(result)) {
					mainActivity.setTopics(result);
					initializeAdapter();
				} else {
					showRetry();
				}
			}
			
			@Override
			public void failure(RetrofitError arg0) {
				showRetry();			
			}
		});
	}
	
	private void initializeAdapter() {

		// Both lists are read from MainActivity, so setCatalogs and setTopics must have run before
		// this.
		lisView.setAdapter(new SimpleAdapter(mainActivity, android.R.layout.simple_list_item_1,
				android.R.id.text1, mainActivity.getCatalogs(), mainActivity.getTopics()));

	}

	/**
	 * The model class describing item in both list and data set.
	 */
	static class Item {
		/**
		 * type is SECTION for catalog headers and ITEM for topic rows. It also serves as the view
		 * type returned by getItemViewType.
		 */
		public static final int ITEM = 0;
		public static final int SECTION = 1;

		public final int type;
		public final String text;
		/**
		 * For a header this is the catalog's index in the catalog list. For a row it is the value
		 * from getPosTopicById. onItemClick passes it on unchanged.
		 */
		public final int pos;
		/**
		 * sectionPosition is the index of the owning catalog, and listPosition is the index in the
		 * flat adapter list.
		 */
		public int sectionPosition;
		public int listPosition;

		public Item(int type, String text, int pos) {
			this.type = type;
			this.text = text;
			this.pos = pos;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	static class SimpleAdapter extends ArrayAdapter<Item> implements PinnedSectionListView.PinnedSectionListAdapter {

		private static final int COLORS = 0xFFF0EAC6;
		private List<Catalog> catalogs;
		private List<Topic> topics;

		public SimpleAdapter(Context context, int resource, int textViewResourceId, List<Catalog> catalogs, List<Topic> topics) {
			super(context, resource, textViewResourceId);
			this.catalogs = catalogs;
			this.topics = topics;
			generateDataset(false);
		}

		/**
		 * Emits each catalog header, then its matching topics in their original order. Example:
		 * catalogs A(id 1) and B(id 2) with topics x(cat 1), y(cat 2), z(cat 1) give A, x, z, B, y
		 * with listPositions 0 to 4. A topic whose catalog id matches no catalog is left out. The
		 * topic list is scanned once per catalog. With clear false, items are appended to whatever
		 * the adapter already holds.
		 */
		public void generateDataset(boolean clear) {
			if (clear)
				clear();
			
			final int sectionsNumber = catalogs.size();
			int sectionPosition = 0, listPosition = 0;
			for (int i = 0; i < sectionsNumber; i++) {
				Item section = new Item(Item.SECTION, catalogs.get(i).getTitle(), i);
				section.sectionPosition = sectionPosition;
				section.listPosition = listPosition++;
				onSectionAdded(section, sectionPosition);
				add(section);
				
				List<Topic> items = new ArrayList<Topic>();
				for(Topic t : topics) {
					if(t.getCatalogId() == catalogs.get(i).getId())
						items.add(t);
				}
				
				if(!CollectionUtils.isEmpty(items)) {
					for (int j = 0; j < items.size(); j++) {
						Item item = new Item(Item.ITEM, items.get(j).getTitle(), mainActivity.getPosTopicById(items.get(j).getId()));
						item.sectionPosition = sectionPosition;
						item.listPosition = listPosition++;
						add(item);
					}
				}
				sectionPosition++;
			}
		}

		/**
		 * Hook called before each header is added. It does nothing here.
		 */
		protected void onSectionAdded(Item section, int sectionPosition) {
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view = (TextView) super.getView(position, convertView, parent);
			view.setTextColor(Color.BLACK);
			view.setTag("" + position);

			Item item = getItem(position);
			// Only headers get a background colour. Because there are two view types keyed by
			// Item.type, recycled header views are reused only for headers, so rows never inherit
			// that colour.
			if (item.type == Item.SECTION) {
				view.setBackgroundColor(COLORS);
			}

			return view;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position).type;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			// Only headers pin at the top of the list while scrolling.
			return viewType == Item.SECTION;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View arg1, int pos, long arg3) {
		// The item comes from the adapter at the clicked position, so its pos, not the list
		// position, decides what opens.
		Item item = (Item) lisView.getAdapter().getItem(pos);
		
		if(item != null) {
			// A header opens products by catalog, a row opens products by topic.
			if(item.type == Item.SECTION) {
				mainActivity.gotoListProductsByCategoryOrTopic(true, item.pos);
			} else {
				mainActivity.gotoListProductsByCategoryOrTopic(false, item.pos);
			}
		}
	}
	
	
}
