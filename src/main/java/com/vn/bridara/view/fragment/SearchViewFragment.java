/*
 * Shows a product search screen: a panel with a keyword field and category, topic and location
 * pickers, above a list that loads results from the remote search service one page at a time. The
 * search button, the keyboard's search action, a pick in the shared list dialog and reaching the
 * end of the list all go through searchProducts. It builds a Search from the current keyword and
 * filter ids and asks for the page at offset curPage*PAGE_SIZE. A new search's reply replaces the
 * adapter's items; a further page's reply is appended, and its size sets finishPage. Locations and
 * topics are cached on MainActivity and fetched only while that cache is empty, and the device
 * position is read from a GPSTracker made on resume and stopped on pause.
 */
package com.vn.bridara.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vn.bridara.R;
import com.vn.bridara.adapter.ListProductAdapter;
import com.vn.bridara.component.SpinnerCustom;
import com.vn.bridara.constants.Constants;
import com.vn.bridara.dialog.ListDialog;
import com.vn.bridara.listener.OnPositonChoiceListener;
import com.vn.bridara.model.CountryInfor;
import com.vn.bridara.model.Location;
import com.vn.bridara.model.Product;
import com.vn.bridara.model.Topic;
import com.vn.bridara.model.ext.Search;
import com.vn.bridara.service.GPSTracker;
import com.vn.bridara.service.retrofit.RetrofitHelper;
import com.vn.bridara.utils.LogUtility;
import com.vn.bridara.utils.SjBuyPreference;
import com.vn.bridara.utils.StringUtility;
import com.vn.bridara.utils.ToastUtils;
import com.vn.bridara.view.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@SuppressWarnings("deprecation")
public class SearchViewFragment extends BaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener{

	private final String TAG="SearchViewFragment";

	/**
	 * Tells which list the shared dialog is showing; it is kept in curSpinner so the single choice
	 * listener knows how to read the picked position.
	 */
	private final int SPINNER_CATEGORY=0;
	private final int TOPIC=2;
	private final int SPINNER_CITY=1;
	
	/**
	 * True from sending a page request until its reply arrives; onScroll checks it so that
	 * scrolling near the end does not send a second request for the same page.
	 */
	protected boolean isLoading=false;
	/**
	 * Zero-based page index; the offset sent is curPage*PAGE_SIZE.
	 */
	protected int curPage=0;
	/**
	 * Set once a page comes back short (or an appended page is empty or fails). It blocks further
	 * paging until a new search resets it.
	 */
	private boolean finishPage=false;
	/**
	 * The search sent last; the reply to one sent before it is dropped.
	 */
	private Search lastSearch;
	/**
	 * Whether the search panel should be visible; it takes effect only when
	 * updateSearchLayoutStatus runs.
	 */
	private boolean isShowSearchPanel=true;
	
	private ListView lisView;

	private LinearLayout searchLL;
	private SpinnerCustom categorySp;
	private SpinnerCustom locationSp;
	private EditText searchEd;
	
	private List<Product> products;
	private ListProductAdapter listSearchProductAdapter;
    /**
     * The text watcher keeps this in step with the text field; it is set to empty rather than null
     * before it is sent.
     */
    private String keySearch="";
    private int curSpinner=-1;
    /**
     * In each of these ids, -1 means no filter; position 0 of the category or city list puts it
     * back to -1.
     */
    private int curCategotyId=-1;
    private int curLocationId=-1;
    private int curTopicId=-1;
    private InputMethodManager imm;
	private TextView doneTv;
	
	private Animation inAnimation;
	private Animation outAnimation;
	private ListDialog popupDlg;
	private List<String> topicNames;
	private List<Topic> curTopicList;
	/**
	 * Index into MainActivity's catalog list of the last picked category; the topic dialog takes
	 * its title from it.
	 */
	private int curPosition=-1;
	private CountryInfor countryInfor;
	/**
	 * Country code from saved preferences, or empty when none is saved; it is sent with every
	 * remote request.
	 */
	private String code;
	
	private GPSTracker gps;

	private ProgressBar progressBar;
	 
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_search, container, false);

		inAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.down);
		outAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.up);
		
		// mainActivity must be set before initControl, because the first search and the dialogs
		// read its cached catalogs, locations and topics.
		mainActivity = (MainActivity)getActivity();
		imm =(InputMethodManager)mainActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		mainActivity.curFragment= Constants.SEARCH_FRAGMENT;
		countryInfor=SjBuyPreference.getCountryInfor(mainActivity);
		
		code="";
		if(countryInfor!=null) {
			code=countryInfor.getCountry_code();
		} else {
			code="";
		}
		
		initControl(view);
		
		updateAllInformation();

		return view;
	}
	
	/**
	 * Fetches the locations for the country code and caches a non-empty result on MainActivity. A
	 * failure is ignored, so the city picker tries again the next time it finds the cache empty.
	 */
	private void updateLocation() {
		RetrofitHelper.getRemoteServices().findLocations(code, new Callback<List<Location>>() {

			@Override
			public void failure(RetrofitError arg0) {
			}

			@Override
			public void success(List<Location> result,Response arg1) {
				LogUtility.W(TAG, "getLocation:---success");
				if (!CollectionUtils.isEmpty(result)) {
					mainActivity.setLocations(result);
				}
			}
		});
	}
	
	private void updateTopics() {
		RetrofitHelper.getRemoteServices().findAllTopics(code, new Callback<List<Topic>>() {

			@Override
			public void failure(RetrofitError arg0) {
				// The user may have left the screen while the request ran.
				if(!isAdded()) {
					return;
				}
				ToastUtils.showToast(mainActivity, getString(R.string.msg_network_is_unavailable), Toast.LENGTH_SHORT);
			}

			@Override
			public void success(List<Topic> result,Response arg1) {
				LogUtility.W(TAG, "getTopics:--success");
				if (!CollectionUtils.isEmpty(result)) {
					mainActivity.setTopics(result);
				}
			}
		});
	}
	
	/**
	 * Requests only what MainActivity has not cached yet, so returning to this screen does not
	 * repeat requests that already succeeded.
	 */
	private void updateAllInformation() {
		if(CollectionUtils.isEmpty(mainActivity.getLocations())) {
			updateLocation();
		} 
		if(CollectionUtils.isEmpty(mainActivity.getTopics())) {
			updateTopics();
		}
	}

	/**
	 * Binds the views and listeners. initData comes last because it sends the first search, which
	 * uses the list and progress bar found here.
	 */
	private void initControl(View view) {
		initFooter();
		
		lisView=(ListView)view.findViewById(R.id.lv_id);
		lisView.setOnScrollListener(this);
		lisView.setOnItemClickListener(this);
		
		searchLL=(LinearLayout)view.findViewById(R.id.ll_search);
		categorySp=(SpinnerCustom)view.findViewById(R.id.sp_category);
		locationSp=(SpinnerCustom)view.findViewById(R.id.sp_city);
		searchEd=(EditText)view.findViewById(R.id.et_key_search);
		doneTv=(TextView)view.findViewById(R.id.tv_done);
		doneTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isShowSearchPanel=false;
				updateSearchLayoutStatus();
			}
		});
		
		view.findViewById(R.id.bt_search).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchProducts(true);
			}
		});
		
		searchEd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				try {
					// A NumberFormatException from the helper leaves keySearch at its previous
					// value.
					keySearch=StringUtility.Is_Valid_Null(getActivity(), searchEd);
				} catch (NumberFormatException nfe) {
				}
			}
		});
		
		searchEd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// An empty keyword from the keyboard is swallowed: the action counts as
					// handled but no search runs, whereas the search button searches even with an
					// empty keyword.
					if(keySearch!=null && !keySearch.equals("")) {
						searchProducts(true);
					}
					handled = true; 
				} 
				return handled;
			}
		});
		
		popupDlg=new ListDialog(getActivity(), new OnPositonChoiceListener() {
			
			@Override
			public void onPosition(int position) {
				// Position 0 in the category and city lists is the "all" entry, so real items sit
				// at position-1; for example, picking position 3 in the category list selects
				// getCatalogs().get(2).
				switch (curSpinner) {
				case SPINNER_CATEGORY:
					// A new category drops the topic picked for the one before.
					curTopicId=-1;
					if(position==0) {
						curCategotyId=-1;
						categorySp.setText(getString(R.string.all_field));
						popupDlg.dismiss();
					} else {
						curCategotyId=mainActivity.getCatalogs().get(position-1).getId();
						categorySp.setText(mainActivity.getCatalogs().get(position-1).getTitle());
						curPosition=position-1;
						curTopicList=mainActivity.getListTopicByCategoryId(curCategotyId);
						if(!CollectionUtils.isEmpty(curTopicList)) {
							topicNames=new ArrayList<>();
							for (int i = 0; i < curTopicList.size(); i++) {
								topicNames.add(curTopicList.get(i).getTitle());
							}
							// When the category has topics, the same dialog stays open and
							// switches to the topic list; the topic pick runs the search.
							curSpinner=TOPIC;
							showPopupDialog(TOPIC);
							break;
						} else {
							popupDlg.dismiss();
						}
					}
					searchProducts(true);
					break;
					case SPINNER_CITY:
						// While no locations are cached, a pick here changes nothing and the
						// dialog stays open.
						if(!CollectionUtils.isEmpty(mainActivity.getLocations())) {
							
							if(position==0) {
								curLocationId=-1;
								locationSp.setText(mainActivity.getString(R.string.all_country));
							} else {
								curLocationId=mainActivity.getLocations().get(position-1).getId();
								locationSp.setText(mainActivity.getLocations().get(position-1).getName());
							}
							popupDlg.dismiss();
							searchProducts(true);
						}
					break;
					case TOPIC:
						// The topic list has no "all" entry, so position indexes curTopicList
						// directly; the category field then shows the topic's title instead of the
						// category's.
						categorySp.setText(topicNames.get(position));
						curTopicId=curTopicList.get(position).getId();
						popupDlg.dismiss();
						searchProducts(true);
						
					default:
						break;
				}
			}
		});
		
		progressBar = (ProgressBar) view.findViewById(R.id.myProgressBar);
		searchLL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isShowSearchPanel=false;
				updateSearchLayoutStatus();
			}
		});
		initData();
	}
	
	/**
	 * Slides the panel in or out according to the flag. Showing it clears the topic filter, so a
	 * later search covers the whole category unless a topic is picked again. Hiding it also closes
	 * the soft keyboard.
	 */
	public void updateSearchLayoutStatus() {
		if(isShowSearchPanel) {

			searchLL.startAnimation(inAnimation);
			searchLL.setBackgroundColor(mainActivity.getResources().getColor(R.color.transparent_dark_black));
			searchLL.setVisibility(View.VISIBLE);
			
			curTopicId=-1;

		} else {

			searchLL.startAnimation(outAnimation);
			searchLL.setBackgroundColor(mainActivity.getResources().getColor(R.color.transparent));
			searchLL.setVisibility(View.GONE);
			imm.hideSoftInputFromWindow(searchEd.getWindowToken(), 0);
			
		}
	}
	
	/**
	 * With no products kept, the list starts empty, the first search runs and the panel is shown;
	 * otherwise the kept products are shown again with the panel hidden. The adapter is created
	 * after that search is sent, which is fine because only the reply touches the adapter.
	 */
	private void initData() {
		if(CollectionUtils.isEmpty(products)) {
			products=new ArrayList<Product>();
			searchProducts(true);
			isShowSearchPanel=true;
		} else {
			isShowSearchPanel=false;
		}
		updateSearchLayoutStatus();
		listSearchProductAdapter=new ListProductAdapter(getActivity(), products);
		lisView.setAdapter(listSearchProductAdapter);
		
		categorySp.setOnclick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				curSpinner=SPINNER_CATEGORY;
				showPopupDialog(curSpinner);
			}
		});
		locationSp.setOnclick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no locations yet, showPopupDialog fetches them again.
				curSpinner=SPINNER_CITY;
				showPopupDialog(curSpinner);
			}
		});
	}
	
	/**
	 * A new search (isNew) starts at page 0 and replaces the list; otherwise the next page comes
	 * from the adapter's count. For example, with PAGE_SIZE 20 and 40 items shown, curPage becomes
	 * 2 and the offset sent is 40.
	 */
	private void searchProducts(final boolean isNew) {
		// When there is no GPS reading, -1 is sent for both coordinates.
		double longitude=-1;
		double latitude=-1;
		Search search=new Search();
		if(gps!=null) {
			if(gps.canGetLocation()) {
				longitude= gps.getLongitude();
				latitude= gps.getLatitude();
			}
		}
	
		if(keySearch==null) {
			keySearch="";
		}
		
		showProgressBar(true);
		search.name=keySearch;
		search.catalogId=curCategotyId;
		search.topicId=curTopicId;
		search.locationId=curLocationId;
		if(isNew) {
			curPage=0;
			finishPage=false;
			// A page request that this search replaces leaves its footer.
			if(lisView.getFooterViewsCount()>0) {
				lisView.removeFooterView(footerView);
			}
		} else {
			if(!finishPage) {
				curPage=listSearchProductAdapter.getCount()/Constants.PAGE_SIZE;
				lisView.addFooterView(footerView);
			}
		}
		
		// Only one request at a time, except that a new search replaces the one loading. A further
		// page asked for while loading only shows the progress bar.
		if((isNew || !isLoading) && !finishPage) {
			isLoading=true;
			lastSearch=search;
			RetrofitHelper.getRemoteServices().updateSearch(search, -1, longitude, latitude, curPage*Constants.PAGE_SIZE, Constants.PAGE_SIZE, code, new Callback<List<Product>>() {
				
				@Override
				public void failure(RetrofitError arg0) {
					// A reply to a search that has been replaced changes nothing, not even
					// isLoading, because the newer request now owns that flag.
					if(search!=lastSearch) {
						return;
					}
					isLoading=false;
					
					showProgressBar(false);
					
					if(!isNew) {
						// Paging stops as after the last page: the relayout that the footer's
						// removal causes would otherwise ask again at once.
						finishPage=true;
						try {
							if(lisView.getFooterViewsCount()>0) {
								lisView.removeFooterView(footerView);
							}
						} catch (NullPointerException e) {
						} catch (ClassCastException e) {
						}
					}
					
					// A failed new search with a keyword still closes the panel, just as a
					// successful one does.
					if(!keySearch.equals("") && isNew) {
						isShowSearchPanel=false;
						updateSearchLayoutStatus();
					}
				}
				
				@Override
				public void success(List<Product> result,Response response) {
					// The isAdded check also keeps getString from running after the fragment has
					// been detached.
					if(!isAdded() || search!=lastSearch) {
						return;
					}
					showProgressBar(false);
					isLoading=false;
					
					if(isNew) {
						
						if(keySearch!=null && !keySearch.equals("")) {
							isShowSearchPanel=false;
							updateSearchLayoutStatus();
						}
						if(!CollectionUtils.isEmpty(result)) {
							listSearchProductAdapter.removeAll();
							listSearchProductAdapter.addItems(result);
							products=listSearchProductAdapter.getItems();
							
							// A short page is the last one. With PAGE_SIZE 20, a page of 13 gives
							// 13%20=13 and stops paging, while a full page of 20 gives 0 and
							// allows the next request.
							if(result.size()%Constants.PAGE_SIZE>0) {
								finishPage=true;
							} else {
								finishPage=false;
							}
						} else {
							// finishPage stays as it was reset, but onScroll needs at least
							// PAGE_SIZE items before it pages, so an empty list never pages.
							products=new ArrayList<Product>();
							listSearchProductAdapter.removeAll();
							listSearchProductAdapter.notifyDataSetChanged();
							ToastUtils.showToast(mainActivity, getString(R.string.msg_no_products_fount), Toast.LENGTH_SHORT);
						}
						
					} else {
						
						try {
							if(lisView.getFooterViewsCount()>0) {
								lisView.removeFooterView(footerView);
							}
						} catch (NullPointerException e) {
						} catch (ClassCastException e) {
						}
						
						if(!CollectionUtils.isEmpty(result)) {
							listSearchProductAdapter.addItems(result);
							products=listSearchProductAdapter.getItems();
							
							if(result.size()%Constants.PAGE_SIZE>0) {
								finishPage=true;
							} else {
								finishPage=false;
							}
								
						} else {
							// An empty appended page means the page before it was exactly the last
							// one.
							finishPage=true;
						}
					}
						
				}
			});
		}
	}

	private void showProgressBar(boolean isShow) {
		if (isShow) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Asks for the next page once the last row, footer included, is on screen. The list must
	 * already hold a full page, so a short or empty first result never pages. For example, with 20
	 * items, first visible 12 and 8 visible, lastInScreen is 20, which is >= totalItemCount 20.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int lastInScreen = firstVisibleItem + visibleItemCount;
		if (listSearchProductAdapter!=null) {
			if (listSearchProductAdapter.getCount()>= Constants.PAGE_SIZE && totalItemCount > 0 ) {
				 
				if ( lastInScreen >= totalItemCount) {
					if(!isLoading && !finishPage) {

						searchProducts(false);
					
					}
				}
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
		gotoGoodDetailActivity(position);
	}
	
	/**
	 * Hands the clicked product to MainActivity, which then opens the detail screen for it.
	 */
	private void gotoGoodDetailActivity(int position) {
		mainActivity.setDetailProduct(listSearchProductAdapter.getItem(position));
		mainActivity.gotoDetailProduct(true);
	}

	/**
	 * Toggles the panel and applies the change at once, unlike setShowSearchPanel, which only sets
	 * the flag.
	 */
	public void onSearchPress() {
		if(isShowSearchPanel) {
			isShowSearchPanel=false;
		} else {
			isShowSearchPanel=true;
		}
		
		updateSearchLayoutStatus();
	}

	public boolean isShowSearchPanel() {
		return isShowSearchPanel;
	}
	
	public void setShowSearchPanel(boolean isShowSearchPanel) {
		this.isShowSearchPanel = isShowSearchPanel;
	}
	
	/**
	 * Fills the one shared dialog with the list named by id. The category list shows nothing while
	 * the catalog cache is empty. The topic case depends on curPosition and topicNames, which a
	 * category pick sets first.
	 */
	private void showPopupDialog(int id) {
		switch (id) {
		case SPINNER_CATEGORY:
			if(!CollectionUtils.isEmpty(mainActivity.getCatalogs())) {
				popupDlg.updateViewByCatagoty(getString(R.string.list_categories), mainActivity.getCatalogs());
				popupDlg.show();
			}
			break;
		case SPINNER_CITY:
			if(CollectionUtils.isEmpty(mainActivity.getLocations())) {
				updateAllInformation();
			} else {
				popupDlg.updateViewByLocation(getString(R.string.city), mainActivity.getLocations());
				popupDlg.show();
			}
			break;
		case TOPIC:
			popupDlg.updateView( mainActivity.getCatalogs().get(curPosition).getTitle(), topicNames);
			popupDlg.show();
			break;
		default:
			break;
		}
	}
	
	/**
	 * A new tracker is made on each resume. If no location can be read, the user is offered the
	 * settings screen, and searches send -1 for both coordinates.
	 */
	private void findMyLocation() {
		gps = new GPSTracker(getActivity());
		if (!gps.canGetLocation()) {
			gps.showSettingsAlert();
		} 
	}
	
	@Override
	public void onPause() {
		// Stops the location updates of the tracker made in onResume, so each visible period has
		// one start and one stop.
		gps.stopUsingGPS();
		super.onPause();
	}
	
	@Override
	public void onResume() {
		findMyLocation();
		super.onResume();
		mainActivity.setVisibleFloat(false);
	}
	
}
