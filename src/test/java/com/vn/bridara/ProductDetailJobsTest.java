/*
 * Exercises the product detail flow of MainActivity: opening a product from the home list or
 * directly, the image pager and GalleryActivity, the map screen with its markers and info windows,
 * the seller's product grid with paging, and the call, SMS, share and chat buttons. Tests seed
 * data by posting to the server endpoints through call, then wait on view text or on the fragment
 * in fl_content, since replies arrive asynchronously. openDetail sets a bare Product holding only
 * an id and names on the activity and opens the detail; screen waits for a fragment type, and card
 * and text read the views.
 */
package com.vn.bridara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.vn.bridara.adapter.GridProductAdapter;
import com.vn.bridara.component.ItemProduct;
import com.vn.bridara.constants.Constants;
import com.vn.bridara.model.Account;
import com.vn.bridara.model.Product;
import com.vn.bridara.ormlite.adapter.TopicDbAdapter;
import com.vn.bridara.service.SynchronizeDataService;
import com.vn.bridara.utils.DateUltils;
import com.vn.bridara.utils.SjBuyPreference;
import com.vn.bridara.view.ChatActivity;
import com.vn.bridara.view.GalleryActivity;
import com.vn.bridara.view.MainActivity;
import com.vn.bridara.view.fragment.detail.ListProductsBySellerFragment;
import com.vn.bridara.view.fragment.detail.MapDetailFragment;
import com.vn.bridara.view.fragment.detail.ProductDetailFragment;

/** Product detail, gallery, map, seller's products, call, SMS and share. */
public class ProductDetailJobsTest extends AppTestBase {

	@Test
	public void homeProductOpensDetailWithTopicAndSameTypeThatReloadsInPlace() throws Exception {
		// This comment is the one the detail later counts as 1 and rates as 4 below.
		call("POST", "/ws/comment/post?u=seller1&c=Nice&p=37&r=4", "");
		final MainActivity main = startMain(new Intent());
		final ListView home = (ListView) main.findViewById(R.id.lv_id);
		// Waits for laid-out rows, not just an adapter, because card looks inside the first row's
		// children.
		waitFor(() -> home.getChildCount() > 0);
		// The first home load starts the sync service, which stores the topics the detail titles with.
		Intent service;
		do {
			service = shadowOf(main).getNextStartedService();
		} while (!SynchronizeDataService.class.getName().equals(service.getComponent().getClassName()));
		Robolectric.buildService(SynchronizeDataService.class, service).create();
		// The detail's title comes from topic 1 in the local table, so the test waits for the sync
		// to store it before opening the product.
		waitFor(() -> TopicDbAdapter.getInstance(main).findTopicById(1) != null);

		// The card is picked by name from the first row's two columns and clicked on its
		// view_root.
		card(home.getChildAt(0), "Big screen phone").findViewById(R.id.view_root).performClick();
		final View detail = screen(main, ProductDetailFragment.class).getView();
		final ViewGroup same = (ViewGroup) detail.findViewById(R.id.ll_same_type);
		waitFor(() -> same.getChildCount() > 0);
		assertEquals("Phones", text(detail.findViewById(R.id.tt_title), R.id.tv_text));
		assertEquals("Big screen phone", text(detail, R.id.tv_good_name));
		// The price is grouped in thousands with the unit appended in brackets, as in
		// 225,000(VND).
		assertEquals("225,000(VND)", text(detail, R.id.tv_price));
		assertEquals("90%", text(detail, R.id.tv_good_status));
		// A 10 percent discount is shown negative, as -10%.
		assertEquals("-10%", text(detail, R.id.tv_discount));
		assertEquals("Binh Tran", text(detail, R.id.tv_username));
		// The date must match the product's createdDate in DATE_FORMAT_US; the pattern below pins
		// that form to two digits, two digits and four digits.
		assertEquals(DateUltils.dateToStringWithFormat(new Date(main.getDetailProduct().getCreatedDate()), DateUltils.DATE_FORMAT_US),
				text(detail, R.id.tv_date));
		assertTrue(text(detail, R.id.tv_date).matches("\\d\\d/\\d\\d/\\d{4}"));
		assertEquals("1", text(detail, R.id.tv_comment_number));
		assertEquals(4f, ((android.widget.RatingBar) detail.findViewById(R.id.rt_id)).getRating(), 0.01f);
		assertEquals(" Binh Tran", text(detail.findViewById(R.id.nvt_id), R.id.tv_name));
		// Five other phones, newest first; the first shows its discounted price with the currency symbol.
		assertEquals(5, same.getChildCount());
		assertEquals("Phone case set", text(same.getChildAt(0), R.id.tv_name));
		assertEquals("2,880,000 ₫", text(same.getChildAt(1), R.id.tv_new_price));

		// Clicking a same-type card reloads the same detail view, so the detail reference taken
		// above stays valid and then shows product 28.
		same.getChildAt(2).findViewById(R.id.view_root).performClick();
		waitFor(() -> "Compact phone".equals(text(detail, R.id.tv_good_name)));
		assertEquals(28, main.getDetailProduct().getId());
		assertEquals("250,000(VND)", text(detail, R.id.tv_price));
	}

	@Test
	public void pagerSwipesImagesAndOpensGalleryWithThem() throws Exception {
		// openDetail returns only once the name is shown, so the product's image URLs are loaded
		// when read below.
		MainActivity main = openDetail(3, "Compact camera", null, null);
		View detail = screen(main, ProductDetailFragment.class).getView();
		ViewPager pager = (ViewPager) detail.findViewById(R.id.vp_icons);
		List<String> urls = main.getDetailProduct().getUrls();
		assertEquals(2, urls.size());
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		// The condition already holds; the call gives queued work a turn before the pager's
		// position is checked.
		waitFor(() -> true);
		assertEquals(1, pager.getCurrentItem());

		// Child 0 is the page view; clicking it starts GalleryActivity instead of changing page.
		pager.getChildAt(0).performClick();
		Intent gallery = shadowOf(main).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
		GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, gallery).setup().get();
		ViewPager big = (ViewPager) activity.findViewById(R.id.vp_icons);
		Gallery strip = (Gallery) activity.findViewById(R.id.gl_id);
		// The gallery reads its images from the class-level ProductDetailFragment.urls, which must
		// equal the product's list when it starts.
		assertEquals(urls, ProductDetailFragment.urls);
		assertEquals(2, big.getAdapter().getCount());
		assertEquals(2, strip.getAdapter().getCount());
		strip.setSelection(1);
		// Selecting the second thumbnail in the strip must move the large pager to the same index.
		waitFor(() -> big.getCurrentItem() == 1);
	}

	@Test
	public void mapShowsProductAndSameTypeAndDirectionsCarryStartAndDestination() throws Exception {
		// The ratings posted here reappear in the info windows below as (3.0) for product 1 and
		// (2.0) for the charger.
		call("POST", "/ws/comment/post?u=seller1&c=Good&p=1&r=3", "");
		call("POST", "/ws/comment/post?u=seller1&c=Fine&p=31&r=2", "");
		MainActivity main = openDetail(1, "Smartphone 64GB", null, null);
		screen(main, ProductDetailFragment.class).getView().findViewById(R.id.bt_location).performClick();
		screen(main, MapDetailFragment.class);
		SupportMapFragment mapFragment = (SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map);
		GoogleMap map = mapFragment.getMap();
		// Six markers are expected: marker 0 is the product itself and the others are same-type
		// products in the order checked below.
		waitFor(() -> map.getMarkers().size() == 6);
		Marker product = map.getMarkers().get(0);
		assertEquals("Smartphone 64GB", product.getTitle());
		assertEquals(21.0385, product.getPosition().latitude, 1e-6);
		assertEquals("Big screen phone", map.getMarkers().get(1).getTitle());
		assertEquals("Phone charger kit", map.getMarkers().get(3).getTitle());

		// The fragment manager wraps the map's own view; the info window is the map view's child.
		View window = ((ViewGroup) ((ViewGroup) mapFragment.getView()).getChildAt(0)).getChildAt(0);
		assertEquals("Smartphone 64GB", text(window, R.id.title));
		assertEquals("(3.0)", text(window, R.id.tv_rate));
		// With no device location yet, a tap on the window only shows a toast and starts nothing.
		window.performClick();
		assertEquals(main.getString(R.string.msg_location_undifine), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(10.5);
		fix.setLongitude(106.25);
		// The simulated GPS fix gives the map screen a start point for directions.
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		waitFor(() -> true);
		// A device with a browser but without the Maps app: the browser shows the directions.
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.BrowserActivity");
		IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
		links.addCategory(Intent.CATEGORY_DEFAULT);
		links.addDataScheme("http");
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(browser, links);
		// With checkActivities on, starting an intent that no activity resolves throws, so the
		// browser registered above is what lets the directions intent through.
		shadowOf(app()).checkActivities(true);
		window.performClick();
		Intent directions = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		// saddr is the simulated fix, 10.5,106.25, and daddr is the product's own position.
		assertEquals("http://maps.google.com/maps?saddr=10.5,106.25&daddr=21.0385,105.8642", directions.getDataString());
		// Each window rates its own product.
		map.getMarkers().get(3).showInfoWindow();
		// Showing marker 3's window replaces the window view, so it is looked up again.
		View charger = ((ViewGroup) ((ViewGroup) mapFragment.getView()).getChildAt(0)).getChildAt(0);
		assertEquals("Phone charger kit", text(charger, R.id.title));
		assertEquals("(2.0)", text(charger, R.id.tv_rate));
	}

	@Test
	public void mapScreenLetsItsActivityGoAfterTheStateIsSaved() throws Exception {
		app();
		// Built directly rather than through startMain so the test keeps the controller and can
		// drive the lifecycle itself.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		Product product = new Product();
		product.setId(1);
		// Only the id is set, and the map screen is opened without the detail screen before it.
		controller.get().setDetailProduct(product);
		controller.get().gotoMapDetail();
		screen(controller.get(), MapDetailFragment.class);
		// As on a rotation: the state is saved, then the activity goes with its screens.
		controller.pause().saveInstanceState(new Bundle()).stop().destroy();
		// Reaching destroy without an exception after saveInstanceState is the point of the test;
		// isDestroyed confirms the lifecycle finished.
		assertTrue(controller.get().isDestroyed());
	}

	@Test
	public void sellerRowListsSellersProductsAndHidesLoadingBarAfterNextPage() throws Exception {
		// The nanoTime suffix gives a new username on each run, so the seller's list holds only
		// this run's products.
		String user = "pdseller" + System.nanoTime();
		call("POST", "/ws/account/register", "{\"username\":\"" + user + "\",\"password\":\"pw\",\"firstname\":\"Dung\",\"lastname\":\"Pham\"}");
		int last = 0;
		// Twenty-two products make one page of 20, which the grid first shows, plus a second page
		// of 2.
		for (int i = 1; i <= 22; i++) {
			Product posted = new Gson().fromJson(call("POST", "/ws/products/upload_product?u=" + user, "{\"name\":\"" + user + " item " + i
					+ "\",\"price\":1000,\"unit\":\"VND\",\"catalogId\":4,\"topicId\":9,\"author\":\"Dung Pham\",\"latitude\":10.7,\"longitude\":106.7}"), Product.class);
			last = posted.getId();
			// Each upload is approved before the lists are read.
			call("GET", "/admin/approve?id=" + last, null);
		}
		final MainActivity main = openDetail(last, user + " item 22", null, null);
		screen(main, ProductDetailFragment.class).getView().findViewById(R.id.nvt_id).findViewById(R.id.root).performClick();
		View list = screen(main, ListProductsBySellerFragment.class).getView();
		assertEquals("Posted by Dung Pham", text(list.findViewById(R.id.tt_title), R.id.tv_text));
		final GridView grid = (GridView) list.findViewById(R.id.grid_good);
		final View loadingMore = list.findViewById(R.id.myLayoutRootView);
		waitFor(() -> grid.getCount() == 20);
		// Newest first: the last upload, item 22, is at index 0.
		assertEquals(user + " item 22", ((GridProductAdapter) grid.getAdapter()).getItems().get(0).getName());

		// Scrolling to the end lays the grid out at once; the next page can arrive only when the looper runs.
		grid.setSelection(19);
		grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
		grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
		// The loading bar is shown while the next page is being asked for.
		assertEquals(View.VISIBLE, loadingMore.getVisibility());
		// The grid still ends at the bottom, so it asks once more and gets an empty page; the bar then goes.
		waitFor(() -> grid.getCount() == 22 && loadingMore.getVisibility() == View.GONE);
		// After both pages, the first upload, item 1, lands last at index 21.
		assertEquals(user + " item 1", ((GridProductAdapter) grid.getAdapter()).getItems().get(21).getName());

		// Position 1 is item 21, the second newest.
		grid.performItemClick(null, 1, 1);
		View detail = screen(main, ProductDetailFragment.class).getView();
		waitFor(() -> (user + " item 21").equals(text(detail, R.id.tv_good_name)));
		main.onBackPressed();
		waitFor(() -> true);
		// After Back, fl_content holds the view of one screen only.
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.fl_content)).getChildCount());
	}

	@Test
	public void leavingTheSellersListBeforeItsFirstPageArrivesShowsTheDetailAgain() throws Exception {
		MainActivity main = openDetail(1, "Smartphone 64GB", null, null);
		screen(main, ProductDetailFragment.class).getView().findViewById(R.id.nvt_id).findViewById(R.id.root).performClick();
		// No looper turn between opening and leaving: the first page arrives after the list is gone.
		main.getSupportFragmentManager().executePendingTransactions();
		// The loading view belongs to the seller list that fl_content holds before Back.
		View loading = main.getSupportFragmentManager().findFragmentById(R.id.fl_content).getView().findViewById(R.id.ll_loading);
		main.onBackPressed();
		// The late first page still hides that list's loading view, while the activity stays on
		// the detail screen.
		waitFor(() -> loading.getVisibility() == View.GONE);
		assertEquals(Constants.PRODUCT_DETAIL_FRAGMENT, main.curFragment);
	}

	@Test
	public void callSmsAndShareOpenTheirAppsWithSellerNumberAndAppLink() throws Exception {
		MainActivity main = openDetail(1, "Smartphone 64GB", null, null);
		View detail = screen(main, ProductDetailFragment.class).getView();
		detail.findViewById(R.id.bt_phone_call).performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		// ACTION_DIAL opens the dialer with the seller's number filled in without placing the
		// call.
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:0901000002", call.getDataString());
		detail.findViewById(R.id.bt_sms).performClick();
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:0901000002", sms.getDataString());
		// sms_body carries the message text the SMS app starts with, here the app's name.
		assertEquals("Bridara", sms.getStringExtra("sms_body"));

		detail.findViewById(R.id.bt_sharefb).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Bridara", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("https://play.google.com/store/apps/details?id=com.vn.bridara", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void productWithoutImagesSharesAndOpensChatWithoutPicture() throws Exception {
		// Uploaded with no image URLs, then approved so the detail can load it.
		Product bare = new Gson().fromJson(call("POST", "/ws/products/upload_product?u=seller1", "{\"name\":\"Bare stool\",\"price\":1000,"
				+ "\"unit\":\"VND\",\"catalogId\":4,\"topicId\":9,\"author\":\"An Nguyen\",\"latitude\":10.7,\"longitude\":106.7}"), Product.class);
		call("GET", "/admin/approve?id=" + bare.getId(), null);
		Account buyer = new Account();
		buyer.setUsername("seller2");
		buyer.setSocial(true);
		// A stored buyer account other than the seller is in place before the activity starts, for
		// the chat button below.
		SjBuyPreference.putAccountApp(buyer, app());
		MainActivity main = openDetail(bare.getId(), "Bare stool", null, null);
		View detail = screen(main, ProductDetailFragment.class).getView();
		// Share is tapped on a product with no picture before chat, so both buttons run without
		// one.
		detail.findViewById(R.id.bt_sharefb).performClick();
		detail.findViewById(R.id.bt_chat).performClick();
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// U carries the seller's username; PIMG stays null as the product has no image.
		assertEquals("seller1", chat.getStringExtra("U"));
		assertNull(chat.getStringExtra("PIMG"));
	}

	@Test
	public void unknownProductShowsNoResultAndNoSellerListOrContact() throws Exception {
		// No product has id 9999; a null name skips openDetail's wait, and the author is set so
		// the seller toast can name it.
		MainActivity main = openDetail(9999, null, null, "Ghost Seller");
		View detail = screen(main, ProductDetailFragment.class).getView();
		waitFor(() -> main.getString(R.string.msg_no_result).equals(text(detail, R.id.tv_error_message)));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_connection_lost).getVisibility());
		// A tap on the description, which never got a text, changes nothing.
		detail.findViewById(R.id.id_expanText).findViewById(R.id.id_root).performClick();
		// The description's text stays empty after the tap.
		assertEquals("", text(detail.findViewById(R.id.id_expanText), R.id.id_tv));

		detail.findViewById(R.id.nvt_id).findViewById(R.id.root).performClick();
		waitFor(() -> true);
		// The seller has no products, so a toast names the author from the bare Product and the
		// screen stays on the detail.
		assertEquals(main.getString(R.string.msg_no_more_product_of) + " Ghost Seller", ShadowToast.getTextOfLatestToast());
		assertEquals(Constants.PRODUCT_DETAIL_FRAGMENT, main.curFragment);
		detail.findViewById(R.id.bt_phone_call).performClick();
		assertEquals(main.getString(R.string.msg_no_contact), ShadowToast.getTextOfLatestToast());
		// Clearing the toasts means the next check can pass only on a toast raised by the SMS tap.
		ShadowToast.reset();
		detail.findViewById(R.id.bt_sms).performClick();
		assertEquals(main.getString(R.string.msg_no_contact), ShadowToast.getTextOfLatestToast());
		// Neither contact button started an activity.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** Opens the detail as the lists do, and waits for the server's reply when it knows the product. */
	private MainActivity openDetail(int id, final String name, String userName, String author) throws Exception {
		MainActivity main = startMain(new Intent());
		Product product = new Product();
		product.setId(id);
		product.setUserName(userName);
		product.setAuthor(author);
		// The detail screen reads the product set on the activity, so it must be set before
		// gotoDetailProduct.
		main.setDetailProduct(product);
		main.gotoDetailProduct(true);
		final View detail = screen(main, ProductDetailFragment.class).getView();
		// Callers pass null for products the server does not know, skipping the wait.
		if (name != null) {
			waitFor(() -> name.equals(text(detail, R.id.tv_good_name)));
		}
		return main;
	}

	private static <T> T screen(final MainActivity main, final Class<T> type) throws Exception {
		// Polls until fl_content holds a fragment of the requested type, then returns it cast to
		// that type.
		waitFor(() -> type.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.fl_content)));
		return type.cast(main.getSupportFragmentManager().findFragmentById(R.id.fl_content));
	}

	private static ItemProduct card(View row, String name) {
		// Each home row has two cards; when neither shows the name, the test fails with an
		// AssertionError.
		for (int id : new int[] { R.id.ig_col1, R.id.ig_col2 }) {
			ItemProduct card = (ItemProduct) row.findViewById(id);
			if (name.equals(text(card, R.id.tv_name))) {
				return card;
			}
		}
		throw new AssertionError("no card " + name);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
