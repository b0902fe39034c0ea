/*
 * Hosts the app's screens. setContent turns a screen code into a new fragment, and showFragment
 * swaps it into fl_content, either adding to or clearing the back stack. Only the inbox code goes
 * through the server first, showing its fragment from the Retrofit callback. Fragments share data
 * through this activity's fields (catalogs, topics, locations, product lists, chosen catalog and
 * topic, detail product, chat users), read and replaced through getters and setters. The account
 * is re-read from preferences on each login check, and initControl must run before
 * updateLoginStatus, which uses the menu items it finds.
 */
package com.vn.bridara.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.facebook.widget.FacebookDialog;
import com.google.android.gcm.GCMRegistrar;
import com.vn.bridara.CommonUtilities;
import com.vn.bridara.R;
import com.vn.bridara.component.ItemSideMenu;
import com.vn.bridara.constants.Constants;
import com.vn.bridara.model.Account;
import com.vn.bridara.model.Catalog;
import com.vn.bridara.model.ChatUser;
import com.vn.bridara.model.CountryInfor;
import com.vn.bridara.model.Location;
import com.vn.bridara.model.Product;
import com.vn.bridara.model.Topic;
import com.vn.bridara.ormlite.adapter.ChatUserDbAdapter;
import com.vn.bridara.ormlite.adapter.ProductDbAdapter;
import com.vn.bridara.service.retrofit.RetrofitHelper;
import com.vn.bridara.utils.LogUtility;
import com.vn.bridara.utils.SjBuyPreference;
import com.vn.bridara.utils.StringUtility;
import com.vn.bridara.utils.XMPPUltil;
import com.vn.bridara.view.fragment.HomeFragment;
import com.vn.bridara.view.fragment.InboxFragment;
import com.vn.bridara.view.fragment.ListCategoryFragment;
import com.vn.bridara.view.fragment.ListChatFragment;
import com.vn.bridara.view.fragment.ListOwnerProductFragment;
import com.vn.bridara.view.fragment.ListProductsByCatalogFragment;
import com.vn.bridara.view.fragment.ListProductsFragment;
import com.vn.bridara.view.fragment.LoginFragment;
import com.vn.bridara.view.fragment.NewPostFragment;
import com.vn.bridara.view.fragment.ProfileFragment;
import com.vn.bridara.view.fragment.RegisterFragment;
import com.vn.bridara.view.fragment.SearchViewFragment;
import com.vn.bridara.view.fragment.ShopFragment;
import com.vn.bridara.view.fragment.detail.CommentProductFragment;
import com.vn.bridara.view.fragment.detail.ListProductsBySellerFragment;
import com.vn.bridara.view.fragment.detail.MapDetailFragment;
import com.vn.bridara.view.fragment.detail.ProductDetailFragment;
import com.vn.bridara.view.fragment.moreinfor.PolicyFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Hosts every screen as a fragment in fl_content, with the side menu and the floating new post
 * button, and keeps the data the screens share.
 */
public class MainActivity extends FragmentActivity {
	/**
	 * Log tag for the network callbacks below.
	 */
	private final String TAG = MainActivity.class.getSimpleName();

	// Code of the screen shown; each fragment writes its own code.
	public int curFragment;

	/**
	 * Shown and hidden by the home button; every menu tap hides it before acting.
	 */
	private View sideMenu;
	/**
	 * Kept so that updateLoginStatus can swap their visibility; null until initControl runs.
	 */
	private ItemSideMenu profileItem, loginItem, logoutItem;
	private ImageButton floatBt;

	/**
	 * Cached copy of the stored account, replaced on each checkLoginStatus and updateLoginStatus
	 * call. getInbox reads its username, so it must be non-null there, which the login check
	 * before that call ensures.
	 */
	private Account account;
	/**
	 * Catalogs, topics and locations start empty rather than null, so the lookups below return
	 * null, -1 or an empty list before the data arrives.
	 */
	private List<Catalog> catalogs = new ArrayList<Catalog>();
	private List<Topic> topics = new ArrayList<Topic>();
	private List<Location> locations = new ArrayList<Location>();
	/**
	 * Null until a screen calls setProducts; the POSITION passed by gotoPostNewProduct indexes
	 * this list.
	 */
	private List<Product> products;
	/**
	 * Set in onCreate by updateShopStatus and kept non-null by it.
	 */
	private List<Product> shopProducts;
	/**
	 * Null until the first successful inbox fetch.
	 */
	private List<Product> inboxProducts;
	/**
	 * Null until updateListChatUser runs.
	 */
	private List<ChatUser> chatUsers;
	private Product detailProduct;
	/**
	 * -1 means no catalog or topic chosen; gotoListProductsByCategoryOrTopic sets them.
	 */
	private int curCatalog = -1;
	private int curTopic = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		// Loads the favourites first, so shopProducts is a list before any screen reads it.
		updateShopStatus();
		// Must come before updateLoginStatus, which sets visibility on the menu items found here.
		initControl();
		// Also reads the stored account.
		updateLoginStatus();
		// Registers for push notices when there is no id yet.
		getRegistrationId();
		// The GCM approval notice opens my posts (8) through the "INIT" extra.
		setContent(getIntent().getIntExtra("INIT", Constants.HOME_FRAGMENT), false);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored so that later getIntent calls see this intent rather than the first one.
		setIntent(intent);
		// Without an INIT extra the current screen stays; with one, history is cleared and the
		// given screen is shown.
		if (intent.hasExtra("INIT")) {
			setContent(intent.getIntExtra("INIT", Constants.HOME_FRAGMENT), false);
		}
	}

	private void initControl() {
		sideMenu = findViewById(R.id.sv_side_menu);
		floatBt = (ImageButton) findViewById(R.id.bt_float);
		floatBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Posting needs an account, as the inbox does.
				if (checkLoginStatus()) {
					setContent(Constants.NEW_GOOD_FRAGMENT, true);
				}
			}
		});

		// Each item opens the screen of its code; the returned item is kept only where its
		// visibility changes later.
		initMenuItem(R.id.sm_home, Constants.HOME_FRAGMENT);
		initMenuItem(R.id.sm_category, Constants.LIST_CATEGORY);
		initMenuItem(R.id.sm_around, Constants.LIST_ARROUND_GOODS_FRAGMENT);
		initMenuItem(R.id.sm_search, Constants.SEARCH_FRAGMENT);
		initMenuItem(R.id.sm_list_post, Constants.LIST_POST_FRAGMENT);
		initMenuItem(R.id.sm_shop, Constants.SHOP_FRAGMENT);
		initMenuItem(R.id.sm_inbox, Constants.INBOX_FRAGMENT);
		initMenuItem(R.id.sm_chat, Constants.LIST_CHAT);
		profileItem = initMenuItem(R.id.sm_profile, Constants.PROFILE_FRAGMENT);
		loginItem = initMenuItem(R.id.sm_login, Constants.LOGIN_FRAGMENT);
		initMenuItem(R.id.sm_policy, Constants.POLICY_FRAGMENT);
		initMenuItem(R.id.sm_help, Constants.HELP_FRAGMENT);
		initMenuItem(R.id.sm_contact, Constants.CONTACT_FRAGMENT);

		// Logout opens no screen, so it gets its own listener instead of going through
		// initMenuItem.
		logoutItem = (ItemSideMenu) findViewById(R.id.sm_logout);
		logoutItem.setOnclick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sideMenu.setVisibility(View.GONE);
				logout();
			}
		});
	}

	/**
	 * A tap on the item hides the side menu and opens the screen with that code.
	 */
	private ItemSideMenu initMenuItem(int id, final int code) {
		ItemSideMenu item = (ItemSideMenu) findViewById(id);
		item.setOnclick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sideMenu.setVisibility(View.GONE);
				setContent(code, true);
			}
		});
		return item;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home button toggles the side menu, and the first time the menu opens, the menu
			// showcase is launched.
			if (sideMenu.getVisibility() == View.VISIBLE) {
				sideMenu.setVisibility(View.GONE);
			} else {
				sideMenu.setVisibility(View.VISIBLE);
				if (!SjBuyPreference.isMenuShowcasePass(this)) {
					// The flag is written before the showcase starts, so later openings skip it
					// however the showcase ends.
					SjBuyPreference.putMenuShowCase(true, this);
					showCase(Constants.MENU_SHOWCASE);
				}
			}
			return true;
		case R.id.action_search:
			// On the search screen, the search action runs that fragment's search instead of
			// opening a fresh one; this relies on the fragment writing curFragment and on
			// fl_content holding a SearchViewFragment.
			if (curFragment == Constants.SEARCH_FRAGMENT) {
				((SearchViewFragment) getSupportFragmentManager().findFragmentById(R.id.fl_content)).onSearchPress();
			} else {
				setContent(Constants.SEARCH_FRAGMENT, true);
			}
			return true;
		default:
			// Other items get the default handling.
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * The TASK extra tells ShowCaseActivity which showcase to show.
	 */
	private void showCase(int task) {
		Intent intent = new Intent(this, ShowCaseActivity.class);
		intent.putExtra("TASK", task);
		startActivity(intent);
	}

	/**
	 * Each call builds a new fragment, so no screen state is reused; backStack true adds the
	 * screen to history, and false clears history first. For example, setContent(POLICY_FRAGMENT,
	 * true) builds a PolicyFragment with PARAM set to PolicyFragment.POLICY and adds it to
	 * history.
	 */
	public void setContent(int code, boolean backStack) {
		Fragment fragment = null;
		Bundle bundle = null;
		switch (code) {
		case Constants.HOME_FRAGMENT:
			fragment = new HomeFragment();
			break;
		case Constants.LOGIN_FRAGMENT:
			fragment = new LoginFragment();
			break;
		case Constants.REGISTER_FRAGMENT:
			fragment = new RegisterFragment();
			break;
		case Constants.LIST_ARROUND_GOODS_FRAGMENT:
			fragment = new ListProductsFragment();
			break;
		case Constants.GRID_GOOD_FRAGMENT:
			fragment = new ListProductsByCatalogFragment();
			break;
		case Constants.NEW_GOOD_FRAGMENT:
			fragment = new NewPostFragment();
			break;
		case Constants.INBOX_FRAGMENT:
			// The inbox shows what the activity holds, so the server's list is fetched first.
			if (checkLoginStatus()) {
				// The inbox appears later from the callback, with the caller's backStack choice
				// kept.
				getInbox(backStack);
			}
			// Returns before showFragment. A logged-in user sees the inbox once the fetch ends;
			// otherwise checkLoginStatus has already opened the login screen.
			return;
		case Constants.SHOP_FRAGMENT:
			fragment = new ShopFragment();
			break;
		case Constants.LIST_POST_FRAGMENT:
			fragment = new ListOwnerProductFragment();
			break;
		case Constants.SEARCH_FRAGMENT:
			fragment = new SearchViewFragment();
			// The search showcase is launched only on the first visit, and its flag is saved
			// before it starts.
			if (!SjBuyPreference.isSearchShowcasePass(this)) {
				SjBuyPreference.putSearchShowCase(true, this);
				showCase(Constants.SEARCH_SHOWCASE);
			}
			break;
		case Constants.PROFILE_FRAGMENT:
			fragment = new ProfileFragment();
			break;
		case Constants.PRODUCT_DETAIL_FRAGMENT:
			fragment = new ProductDetailFragment();
			break;
		case Constants.COMMENT_PRODUCT_FRAGMENT:
			fragment = new CommentProductFragment();
			break;
		case Constants.MAP_DETAIL_FRAGMENT:
			fragment = new MapDetailFragment();
			break;
		// Policy, help and contact share one fragment class; the PARAM argument picks the content.
		case Constants.POLICY_FRAGMENT:
			fragment = new PolicyFragment();
			bundle = new Bundle();
			bundle.putInt("PARAM", PolicyFragment.POLICY);
			break;
		case Constants.HELP_FRAGMENT:
			fragment = new PolicyFragment();
			bundle = new Bundle();
			bundle.putInt("PARAM", PolicyFragment.HELP);
			break;
		case Constants.CONTACT_FRAGMENT:
			fragment = new PolicyFragment();
			bundle = new Bundle();
			bundle.putInt("PARAM", PolicyFragment.CONTACT);
			break;
		case Constants.LIST_PRODUCTS_BY_ACCOUNT_FRAGMENT:
			fragment = new ListProductsBySellerFragment();
			break;
		case Constants.LIST_CHAT:
			fragment = new ListChatFragment();
			break;
		case Constants.LIST_CATEGORY:
			fragment = new ListCategoryFragment();
			break;
		}
		// Only the three PolicyFragment codes set a bundle.
		if (bundle != null) {
			fragment.setArguments(bundle);
		}
		showFragment(fragment, backStack);
	}

	private void showFragment(Fragment fragment, boolean backStack) {
		FragmentManager manager = getSupportFragmentManager();
		// With two entries on the back stack and backStack false, both are popped and the new
		// screen becomes the only entry, so the count ends at 1. With an empty stack and backStack
		// false, nothing is popped and the screen is not added, so Back leaves the activity.
		if (!backStack && manager.getBackStackEntryCount() > 0) {
			// Back would bring a replaced screen back under this one: the history is cleared
			// instead, and Back from this screen returns to the first one.
			manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			backStack = true;
		}
		FragmentTransaction transaction = manager.beginTransaction();
		// replace removes whatever fragment fl_content held before.
		transaction.replace(R.id.fl_content, fragment);
		if (backStack) {
			transaction.addToBackStack(null);
		}
		// commit only schedules the change; it is applied on the main thread after this call
		// returns.
		transaction.commit();
	}

	/**
	 * Loads the products of the logged-in user that have comments, then shows the inbox. On a
	 * failure the inbox shows the list held before.
	 */
	private void getInbox(final boolean backStack) {
		// account is set by the checkLoginStatus call that precedes every call here. Retrofit
		// delivers both callbacks on the main thread, so showFragment can run inside them.
		RetrofitHelper.getRemoteServices().findProductsHaveComment(account.getUsername(), new Callback<List<Product>>() {

			@Override
			public void success(List<Product> result, Response response) {
				// The new list replaces the old one before the fragment is created, so the
				// InboxFragment sees it.
				inboxProducts = result;
				showFragment(new InboxFragment(), backStack);
			}

			@Override
			public void failure(RetrofitError error) {
				// If no fetch has succeeded yet, the list held is still null.
				LogUtility.W(TAG, "findProductsHaveComment failed");
				showFragment(new InboxFragment(), backStack);
			}
		});
	}

	public void popStack() {
		// Pops only the top entry and does nothing on an empty back stack.
		getSupportFragmentManager().popBackStack();
	}

	public void gotoDetailProduct(boolean backStack) {
		setContent(Constants.PRODUCT_DETAIL_FRAGMENT, backStack);
	}

	public void gotoMapDetail() {
		setContent(Constants.MAP_DETAIL_FRAGMENT, true);
	}

	public void gotoListProductsBySeller(int accountId, String seller) {
		// Built here rather than through setContent because this screen needs the seller's account
		// id and name as the ID and SELLER arguments, and setContent's code for this screen passes
		// none.
		Fragment fragment = new ListProductsBySellerFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("ID", accountId);
		bundle.putString("SELLER", seller);
		fragment.setArguments(bundle);
		showFragment(fragment, true);
	}

	/**
	 * isCatalog true opens the products of catalog index (topic -1); false opens the products of
	 * topic index in getTopics().
	 */
	public void gotoListProductsByCategoryOrTopic(boolean isCatalog, int index) {
		// For example, (true, 2) sets curCatalog to 2 and curTopic to -1, and a later (false, 5)
		// sets curTopic to 5 while curCatalog stays 2.
		if (isCatalog) {
			curCatalog = index;
			curTopic = -1;
		} else {
			curTopic = index;
		}
		setContent(Constants.GRID_GOOD_FRAGMENT, true);
	}

	/**
	 * A draft is passed by its local id_ ("ID"), a public product by its position in getProducts()
	 * ("POSITION").
	 */
	public void gotoPostNewProduct(boolean isNew, boolean isPublic, int idOrPos) {
		Fragment fragment = new NewPostFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("NEW", isNew);
		bundle.putBoolean("PUBLIC", isPublic);
		// Only one of POSITION or ID is set, so PUBLIC tells the reader which key is present.
		if (isPublic) {
			bundle.putInt("POSITION", idOrPos);
		} else {
			bundle.putInt("ID", idOrPos);
		}
		fragment.setArguments(bundle);
		showFragment(fragment, true);
	}

	public int getCurCatalog() {
		return curCatalog;
	}

	public int getCurTopic() {
		return curTopic;
	}

	public void setVisibleFloat(boolean visible) {
		// GONE rather than INVISIBLE, so the hidden button takes no layout space.
		floatBt.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * True when an account is stored; otherwise the login screen is opened.
	 */
	public boolean checkLoginStatus() {
		// Re-read on every call, so a logout done elsewhere is noticed, and getAccount then
		// returns this fresh value.
		account = SjBuyPreference.getAccountApp(this);
		if (account != null) {
			return true;
		}
		// Added to history, so Back returns to the screen the user came from.
		setContent(Constants.LOGIN_FRAGMENT, true);
		return false;
	}

	/**
	 * The side menu shows profile and log out for a stored account, login otherwise.
	 */
	public void updateLoginStatus() {
		// Also refreshes the cached account that getAccount returns.
		account = SjBuyPreference.getAccountApp(this);
		if (account != null) {
			profileItem.setVisibility(View.VISIBLE);
			logoutItem.setVisibility(View.VISIBLE);
			loginItem.setVisibility(View.GONE);
		} else {
			profileItem.setVisibility(View.GONE);
			logoutItem.setVisibility(View.GONE);
			loginItem.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clears the stored account and ends the chat session before the sign-out request is answered,
	 * and switches screens at once without waiting for the server.
	 */
	private void logout() {
		SjBuyPreference.clearAccount(this);
		XMPPUltil.getInstance(this).logoutXmpp();
		// The server's answer is only logged; a failed sign-out does not restore the account.
		RetrofitHelper.getRemoteServices().signOut(StringUtility.getImei(this), new Callback<Integer>() {

			@Override
			public void success(Integer result, Response response) {
				LogUtility.W(TAG, "signOut " + result);
			}

			@Override
			public void failure(RetrofitError error) {
				LogUtility.W(TAG, "signOut failed");
			}
		});
		// Runs after clearAccount, so the menu switches to the login item.
		updateLoginStatus();
		// false clears history, so Back cannot return to screens of the logged-out account.
		setContent(Constants.HOME_FRAGMENT, false);
	}

	/**
	 * The GCM registration id; when there is none yet, registration starts and the new id reaches
	 * GCMIntentService.onRegistered.
	 */
	public String getRegistrationId() {
		String regId = GCMRegistrar.getRegistrationId(this);
		// GCMRegistrar returns an empty string while no id is stored; registration then starts and
		// "" is returned, since the new id arrives later.
		if (regId.equals("")) {
			GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
		}
		return regId;
	}

	/**
	 * Sends the stored registration id after a login and records that it went with the account.
	 */
	public void updateRegId() {
		// Stays empty when no country info is stored.
		String code = "";
		CountryInfor countryInfor = SjBuyPreference.getCountryInfor(this);
		if (countryInfor != null) {
			code = countryInfor.getCountry_code();
		}
		// Sends the device IMEI, the stored registration id, the OS code and the country code.
		RetrofitHelper.getRemoteServices().pushRegId(StringUtility.getImei(this), SjBuyPreference.getRegId(this), Constants.ANDROID_OS, code, new Callback<Integer>() {

			@Override
			public void success(Integer result, Response response) {
				LogUtility.W(TAG, "pushRegId " + result);
				// Only RES_OK records the id as sent with the account; other results and failures
				// leave the stored flag as it was.
				if (result == Constants.RES_OK) {
					SjBuyPreference.putRegIdWithAccount(true, MainActivity.this);
				}
			}

			@Override
			public void failure(RetrofitError error) {
				LogUtility.W(TAG, "pushRegId failed");
			}
		});
	}

	public void normalShare(String title, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// The chooser lets the user pick an app to share to and uses title as its heading.
		startActivity(Intent.createChooser(intent, title));
	}

	public void postStatusUpdate(String name, String link, String caption, String description, String pictureUrl) {
		// Opens the Facebook share dialog with a link preview built from these fields.
		new FacebookDialog.ShareDialogBuilder(this).setName(name).setLink(link).setCaption(caption)
				.setDescription(description).setPicture(pictureUrl).build().present();
	}

	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	public List<Catalog> getCatalogs() {
		return catalogs;
	}

	public void setCatalogs(List<Catalog> catalogs) {
		this.catalogs = catalogs;
	}

	/**
	 * Linear search that returns the first catalog with the id, or null.
	 */
	public Catalog getCategoryById(int catalogId) {
		for (Catalog catalog : catalogs) {
			if (catalog.getId() == catalogId) {
				return catalog;
			}
		}
		return null;
	}

	public List<Topic> getTopics() {
		return topics;
	}

	public void setTopics(List<Topic> topics) {
		this.topics = topics;
	}

	/**
	 * Returns a new list of that catalog's topics in stored order, or an empty list when none
	 * match.
	 */
	public List<Topic> getListTopicByCategoryId(int catalogId) {
		List<Topic> result = new ArrayList<Topic>();
		for (Topic topic : topics) {
			if (topic.getCatalogId() == catalogId) {
				result.add(topic);
			}
		}
		return result;
	}

	/**
	 * The index returned is a position in getTopics(), the form
	 * gotoListProductsByCategoryOrTopic(false, index) takes; -1 when the id is absent.
	 */
	public int getPosTopicById(int topicId) {
		for (int i = 0; i < topics.size(); i++) {
			if (topics.get(i).getId() == topicId) {
				return i;
			}
		}
		return -1;
	}

	public List<Location> getLocations() {
		return locations;
	}

	public void setLocations(List<Location> locations) {
		this.locations = locations;
	}

	/**
	 * Returns the first location with the id, or null.
	 */
	public Location getLocationById(int id) {
		for (Location location : locations) {
			if (location.getId() == id) {
				return location;
			}
		}
		return null;
	}

	public List<Product> getProducts() {
		return products;
	}

	public void setProducts(List<Product> products) {
		this.products = products;
	}

	public Product getDetailProduct() {
		return detailProduct;
	}

	public void setDetailProduct(Product detailProduct) {
		this.detailProduct = detailProduct;
	}

	public List<Product> getShopProducts() {
		return shopProducts;
	}

	/**
	 * Removes the favourite at position from the list and its row from the device.
	 */
	public void deleteShop(int position) {
		// The row is deleted by the entry's local id_ before the entry is removed, because the
		// list entry supplies that id; position must lie within the list.
		ProductDbAdapter.getInstance(this).deleteProductById(shopProducts.get(position).getId_());
		shopProducts.remove(position);
	}

	/**
	 * Re-reads the favourites from the device.
	 */
	public void updateShopStatus() {
		shopProducts = ProductDbAdapter.getInstance(this).findFavouritetProduct();
		// A null from the adapter becomes an empty list, keeping shopProducts non-null.
		if (shopProducts == null) {
			shopProducts = new ArrayList<Product>();
		}
	}

	public List<Product> getInboxProducts() {
		return inboxProducts;
	}

	public List<ChatUser> getChatUsers() {
		return chatUsers;
	}

	public void updateListChatUser() {
		// Each call replaces the list with the chat users read from the device.
		chatUsers = ChatUserDbAdapter.getInstance(this).findAlls();
	}
}
