/*
 * Robolectric tests that drive MainActivity through the home, category, grid, around-me and search
 * screens against a local MarketServer on port 8089. Each test moves around by clicking side-menu
 * items or menu actions, then uses waitFor to block until curFragment and the shown adapter reach
 * the expected state. The helper shown() reads the products straight out of the list or grid
 * adapter. Some tests stop and restart the server to make loads fail. Others change the seed data
 * directly through call() and post() before refreshing.
 */
package com.vn.bridara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import market.MarketServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.vn.bridara.adapter.GridProductAdapter;
import com.vn.bridara.adapter.ListProductAdapter;
import com.vn.bridara.component.ItemSideMenu;
import com.vn.bridara.constants.Constants;
import com.vn.bridara.model.Product;
import com.vn.bridara.service.SynchronizeDataService;
import com.vn.bridara.view.MainActivity;

/** The list jobs on the seed data: home, categories, grid, around me and search. */
public class BrowsingListJobsTest extends AppTestBase {

	/** Each test starts from the seed: some of them add or remove products. */
	@Before
	public void freshServer() throws Exception {
		// The server left by the base class is replaced by a new one on the same port 8089.
		// Products posted or removed by an earlier test therefore never change the counts asserted
		// here.
		server.stop();
		server = MarketServer.start(8089);
	}

	@Test
	public void homeShowsCatalogsWithTwoNewestProductsOpensThemAndRefreshesOnPull() throws Exception {
		// home() returns only once the home list has drawn more than one row.
		final MainActivity main = home();
		ListView list = (ListView) main.findViewById(R.id.lv_id);
		// One row per seed catalog, four in all.
		assertEquals(4, list.getAdapter().getCount());
		View electronics = list.getChildAt(0);
		assertEquals("Electronics", text(electronics, R.id.tv_CategoryName));
		// Each catalog row shows its two newest products, newest in ig_col1 and the next in
		// ig_col2.
		assertEquals("Workstation laptop", text(electronics.findViewById(R.id.ig_col1), R.id.tv_name));
		assertEquals("Big screen phone", text(electronics.findViewById(R.id.ig_col2), R.id.tv_name));

		// The click goes to the inner view_root of the second product. The detail screen then
		// holds seed product 37.
		electronics.findViewById(R.id.ig_col2).findViewById(R.id.view_root).performClick();
		waitFor(() -> main.curFragment == Constants.PRODUCT_DETAIL_FRAGMENT);
		assertEquals(37, main.getDetailProduct().getId());

		// Back home the cached catalogs show; a pull fetches them again and shows a new product.
		main.onBackPressed();
		// Waiting for more than one child as well as the fragment makes sure the cached catalogs
		// have been drawn again before the pull.
		waitFor(() -> main.curFragment == Constants.HOME_FRAGMENT && ((ListView) main.findViewById(R.id.lv_id)).getChildCount() > 1);
		// Catalog 2 is Fashion, the second row. As its newest product, the new one must appear in
		// that row's ig_col1 after the pull.
		post("Refreshed scarf", 2, 5);
		pull(main.findViewById(R.id.ptr_layout));
		waitFor(() -> "Refreshed scarf".equals(text(((ListView) main.findViewById(R.id.lv_id)).getChildAt(1)
				.findViewById(R.id.ig_col1), R.id.tv_name)));

		((ListView) main.findViewById(R.id.lv_id)).getChildAt(1).findViewById(R.id.ll_readmore).performClick();
		// Read more on row 1 opens the grid for that catalog, whose title bar shows its name.
		waitFor(() -> main.curFragment == Constants.GRID_GOOD_FRAGMENT);
		assertEquals("Fashion", text(main.findViewById(R.id.tt_title), R.id.tv_text));
	}

	@Test
	public void failedLoadsShowRetryAndRetryLoadsOnceTheServerAnswers() throws Exception {
		// The server is down before the activity starts, so the very first load fails and the
		// retry layout shows.
		server.stop();
		final MainActivity main = startMain(null);
		waitFor(() -> retryShown(main));
		// The server comes back on the same port before ll_connection_lost is tapped, so the retry
		// succeeds.
		server = MarketServer.start(8089);
		main.findViewById(R.id.ll_connection_lost).performClick();
		waitFor(() -> ((ListView) main.findViewById(R.id.lv_id)).getAdapter() != null);
		assertEquals(4, ((ListView) main.findViewById(R.id.lv_id)).getAdapter().getCount());
		assertEquals(View.GONE, main.findViewById(R.id.ll_loading).getVisibility());
		// The first load that succeeds, here the retry, starts the synchronisation.
		Intent sync;
		// Started services are drained one by one until SynchronizeDataService turns up or the
		// queue returns null. Any other service started first is skipped, and assertNotNull fails
		// if none was the sync service.
		do {
			sync = shadowOf(main).getNextStartedService();
		} while (sync != null && !SynchronizeDataService.class.getName().equals(sync.getComponent().getClassName()));
		assertNotNull(sync);

		// Categories, with the catalogs cached: the topics fail, and retry fetches them.
		server.stop();
		menu(main, R.id.sm_category);
		waitFor(() -> main.curFragment == Constants.LIST_CATEGORY && retryShown(main));
		server = MarketServer.start(8089);
		main.findViewById(R.id.ll_connection_lost).performClick();
		// 13 rows are the 4 catalogs plus their 9 topics, in the order asserted in the next test.
		assertEquals(13, categories(main).getAdapter().getCount());
		assertEquals(View.GONE, main.findViewById(R.id.ll_loading).getVisibility());
	}

	@Test
	public void categoriesListCatalogsWithTheirTopicsAndOpenTheirGrids() throws Exception {
		final MainActivity main = home();
		menu(main, R.id.sm_category);
		ListView list = categories(main);
		// Each adapter item's toString is its display name, so rows holds every catalog followed
		// by its topics.
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(list.getAdapter().getItem(i).toString());
		}
		assertEquals(Arrays.asList("Electronics", "Phones", "Laptops", "Cameras", "Fashion", "Men", "Women",
				"Home and garden", "Furniture", "Kitchen", "Vehicles", "Motorbikes", "Bicycles"), rows);

		// Women is a topic row. Its grid holds 2 products, each with topic id 5.
		list.performItemClick(null, rows.indexOf("Women"), 0);
		waitFor(() -> main.curFragment == Constants.GRID_GOOD_FRAGMENT && shown(grid(main)).size() == 2);
		assertEquals("Women", text(main.findViewById(R.id.tt_title), R.id.tv_text));
		for (Product p : shown(grid(main))) {
			assertEquals(5, p.getTopicId());
		}

		main.onBackPressed();
		list = categories(main);
		// Home and garden is a catalog row. Its grid lists all 4 of its products, each with
		// catalog id 3.
		list.performItemClick(null, rows.indexOf("Home and garden"), 0);
		waitFor(() -> main.curFragment == Constants.GRID_GOOD_FRAGMENT && shown(grid(main)).size() == 4);
		assertEquals("Home and garden", text(main.findViewById(R.id.tt_title), R.id.tv_text));
		for (Product p : shown(grid(main))) {
			assertEquals(3, p.getCatalogId());
		}
	}

	@Test
	public void gridPagesEveryProductOnceRefreshesOnPullAndSaysWhenEmpty() throws Exception {
		final MainActivity main = home();
		((ListView) main.findViewById(R.id.lv_id)).getChildAt(0).findViewById(R.id.ll_readmore).performClick();
		// The first page holds 20 products. Scrolling to the last one loads the rest of catalog 1,
		// 26 in all.
		waitFor(() -> main.curFragment == Constants.GRID_GOOD_FRAGMENT && shown(grid(main)).size() == 20);
		scrollToEnd(grid(main));
		waitFor(() -> shown(grid(main)).size() == 26);
		// A scroll past the last page asks again and adds nothing.
		scrollToEnd(grid(main));
		// myLayoutRootView must be GONE before counting, so the extra request has finished.
		waitFor(() -> main.findViewById(R.id.myLayoutRootView).getVisibility() == View.GONE);
		// The id set catches a product repeated across pages: 26 distinct ids and 26 shown items
		// mean none was listed twice.
		Set<Integer> ids = new HashSet<Integer>();
		for (Product p : shown(grid(main))) {
			assertEquals(1, p.getCatalogId());
			ids.add(p.getId());
		}
		assertEquals(26, ids.size());
		assertEquals(26, shown(grid(main)).size());

		// A pull from the top shows the first page again, newest first.
		post("Refreshed radio", 1, 1);
		// The grid is put back at position 0, and this is waited on, before the drag is
		// dispatched.
		grid(main).setSelection(0);
		waitFor(() -> grid(main).getFirstVisiblePosition() == 0);
		pull(main.findViewById(R.id.ptr_layout));
		waitFor(() -> "Refreshed radio".equals(shown(grid(main)).get(0).getName()));
		// After the refresh only the first page is shown again, 20 items.
		assertEquals(20, shown(grid(main)).size());

		// A topic with no products left says so.
		call("POST", "/ws/products/remove?id=7&u=seller2", null);
		call("POST", "/ws/products/remove?id=16&u=seller2", null);
		menu(main, R.id.sm_category);
		categories(main).performItemClick(null, 9, 0);
		waitFor(() -> main.curFragment == Constants.GRID_GOOD_FRAGMENT && retryShown(main));
		// An empty answer uses the retry layout, with msg_no_data as its error text.
		assertEquals(app().getString(R.string.msg_no_data), text(main.findViewById(R.id.ll_loading), R.id.tv_error_message));
	}

	@Test
	public void aroundMeWithoutPositionAsksForSettingsAndPagesAllThenListsNearestFirst() throws Exception {
		final MainActivity main = home();
		menu(main, R.id.sm_around);
		// With no GPS fix the screen still pages through every product, 20 first, and shows the
		// GPS settings alert.
		waitFor(() -> main.curFragment == Constants.LIST_ARROUND_GOODS_FRAGMENT && shown(list(main)).size() == 20);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(app().getString(R.string.gps_settings_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		scrollToEnd(list(main));
		// The second page brings the total to 38, all distinct.
		waitFor(() -> shown(list(main)).size() == 38);
		Set<Integer> ids = new HashSet<Integer>();
		for (Product p : shown(list(main))) {
			ids.add(p.getId());
		}
		assertEquals(38, ids.size());

		// With a fix in Ha Noi: only what lies within 100 km, nearest first, and no alert.
		ShadowAlertDialog.reset();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(21.0285);
		here.setLongitude(105.8542);
		// The shadow LocationManager gets GPS enabled and this point as its last known location.
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// Going home and back to around me makes the screen load again with the fix.
		menu(main, R.id.sm_home);
		waitFor(() -> main.curFragment == Constants.HOME_FRAGMENT);
		menu(main, R.id.sm_around);
		waitFor(() -> main.curFragment == Constants.LIST_ARROUND_GOODS_FRAGMENT && shown(list(main)).size() > 0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		List<Product> near = shown(list(main));
		assertEquals(13, near.size());
		// last starts at -1 so the first distance always passes. Each later distance must not fall
		// below the one before and must stay within 100000 metres (100 km).
		double last = -1;
		for (Product p : near) {
			Location at = new Location("");
			at.setLatitude(p.getLatitude());
			at.setLongitude(p.getLongitude());
			double d = here.distanceTo(at);
			assertTrue(p.getName(), d >= last && d <= 100000);
			last = d;
		}
	}

	@Test
	public void aroundMeAsksOnceForAPageThatFails() throws Exception {
		final MainActivity main = home();
		menu(main, R.id.sm_around);
		waitFor(() -> main.curFragment == Constants.LIST_ARROUND_GOODS_FRAGMENT && shown(list(main)).size() == 20);
		// The server is stopped just before the scroll, so the request for page two fails.
		server.stop();
		scrollToEnd(list(main));
		pause(500);
		// Had the list kept asking, the server now back would have answered the next page.
		server = MarketServer.start(8089);
		// With the server back, a second wait gives any repeated request time to succeed. The
		// count staying at 20 shows the failed page was asked for once.
		pause(1000);
		assertEquals(20, shown(list(main)).size());
	}

	@Test
	public void aroundMeLeftBeforeItsEmptyAnswerStaysQuiet() throws Exception {
		final MainActivity main = home();
		// Nothing lies within 100 km of this point at sea.
		Location sea = new Location(LocationManager.GPS_PROVIDER);
		// Latitude 0, longitude -30 is the point used here.
		sea.setLatitude(0);
		sea.setLongitude(-30);
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, sea);
		menu(main, R.id.sm_around);
		// Leaving at once means the empty answer arrives after the screen is gone. The fragment
		// must still be home a second later.
		main.onBackPressed();
		pause(1000);
		assertEquals(Constants.HOME_FRAGMENT, main.curFragment);
	}

	@Test
	public void searchLeftBeforeItsTopicsFailStaysQuiet() throws Exception {
		final MainActivity main = home();
		// With the server down, the search screen's topics request fails after back has been
		// pressed.
		server.stop();
		try {
			shadowOf(main).clickMenuItem(R.id.action_search);
			main.onBackPressed();
			pause(1000);
		} finally {
			// The finally block leaves a running server in the field even if a click throws.
			server = MarketServer.start(8089);
		}
		assertEquals(Constants.HOME_FRAGMENT, main.curFragment);
	}

	@Test
	public void searchByKeywordThenCategoryTopicAndCityNarrowsAndSaysWhenNothingFound() throws Exception {
		final MainActivity main = home();
		shadowOf(main).clickMenuItem(R.id.action_search);
		// The search screen opens with its first page of 20 results.
		waitFor(() -> main.curFragment == Constants.SEARCH_FRAGMENT && shown(list(main)).size() == 20);

		((EditText) main.findViewById(R.id.et_key_search)).setText("a");
		main.findViewById(R.id.bt_search).performClick();
		waitFor(() -> main.findViewById(R.id.ll_search).getVisibility() == View.GONE);
		scrollToEnd(list(main));
		waitFor(() -> shown(list(main)).size() == 30);
		Set<Integer> ids = new HashSet<Integer>();
		for (Product p : shown(list(main))) {
			ids.add(p.getId());
		}
		assertEquals(30, ids.size());

		// Category Electronics, then at once its topic Laptops: the search keeps the topic.
		shadowOf(main).clickMenuItem(R.id.action_search);
		// Category row 1 is Electronics. pick with spinner 0 then taps row 1 of the topic dialog
		// that the category pick opens, which is Laptops (topic id 2).
		pick(main, R.id.sp_category, 1);
		pick(main, 0, 1);
		// Nine Laptops results once the dialog has closed.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && shown(list(main)).size() == 9);
		waitFor(() -> main.findViewById(R.id.myProgressBar).getVisibility() == View.GONE);
		for (Product p : shown(list(main))) {
			assertEquals(2, p.getTopicId());
		}

		// Laptops are all in Da Nang: Ha Noi finds nothing.
		ShadowToast.reset();
		// City row 2 is Ha Noi. The empty answer shows a toast and clears the list.
		pick(main, R.id.sp_city, 2);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app().getString(R.string.msg_no_products_fount), ShadowToast.getTextOfLatestToast());
		assertEquals(0, shown(list(main)).size());

		// Any city, then any category: the keyword alone again, the topic of the old category gone.
		pick(main, R.id.sp_city, 0);
		waitFor(() -> shown(list(main)).size() == 9);
		pick(main, R.id.sp_category, 0);
		waitFor(() -> shown(list(main)).size() == 20);
	}

	@Test
	public void searchTopicPickedWhileTheFirstSearchRunsIsApplied() throws Exception {
		final MainActivity main = home();
		// Opening categories first waits until that screen's list has an adapter.
		menu(main, R.id.sm_category);
		categories(main);
		shadowOf(main).clickMenuItem(R.id.action_search);
		// The screen's first search is sent, and its answer not yet handled, when Phones is picked.
		main.getSupportFragmentManager().executePendingTransactions();
		pick(main, R.id.sp_category, 1);
		pick(main, 0, 0);
		waitFor(() -> main.findViewById(R.id.myProgressBar).getVisibility() == View.GONE && shown(list(main)).size() > 0);
		for (Product p : shown(list(main))) {
			assertEquals(1, p.getTopicId());
		}
	}

	// Helpers

	private static MainActivity home() throws Exception {
		// Starts MainActivity with a null intent.
		final MainActivity main = startMain(null);
		waitFor(() -> ((ListView) main.findViewById(R.id.lv_id)).getChildCount() > 1);
		return main;
	}

	/**
	 * Side-menu entries are ItemSideMenu views. The click must go to their inner ll_root.
	 */
	private static void menu(MainActivity main, int id) {
		((ItemSideMenu) main.findViewById(id)).findViewById(R.id.ll_root).performClick();
	}

	/**
	 * Waits for both the category fragment and an adapter on its list before returning it.
	 */
	private static ListView categories(final MainActivity main) throws Exception {
		waitFor(() -> main.curFragment == Constants.LIST_CATEGORY && ((ListView) main.findViewById(R.id.myListView)).getAdapter() != null);
		return (ListView) main.findViewById(R.id.myListView);
	}

	private static AbsListView grid(MainActivity main) {
		return (AbsListView) main.findViewById(R.id.grid_good);
	}

	private static AbsListView list(MainActivity main) {
		return (AbsListView) main.findViewById(R.id.lv_id);
	}

	/**
	 * Both ll_loading and ll_connection_lost must be visible for the retry state to count.
	 */
	private static boolean retryShown(MainActivity main) {
		return main.findViewById(R.id.ll_loading).getVisibility() == View.VISIBLE
				&& main.findViewById(R.id.ll_connection_lost).getVisibility() == View.VISIBLE;
	}

	/** Taps the spinner (0: the dialog is open), then the row at position in the list dialog. */
	private static void pick(MainActivity main, int spinner, int position) {
		// Spinner 0 skips the tap and uses whatever dialog is latest, such as the topic dialog
		// opened by a category pick.
		if (spinner != 0) {
			main.findViewById(spinner).findViewById(R.id.root).performClick();
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		((ListView) dialog.findViewById(R.id.lv_choice)).performItemClick(null, position, position);
	}

	/**
	 * A list with header or footer views wraps its adapter in HeaderViewListAdapter, so it is
	 * unwrapped first. A grid adapter is read directly, and anything else is taken to be a
	 * ListProductAdapter.
	 */
	private static List<Product> shown(AdapterView<?> view) {
		Adapter adapter = view.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof GridProductAdapter) {
			return ((GridProductAdapter) adapter).getItems();
		}
		// A missing adapter gives an empty list, so waitFor conditions can be checked before the
		// first load finishes.
		return adapter == null ? new ArrayList<Product>() : ((ListProductAdapter) adapter).getItems();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void scrollToEnd(AbsListView view) throws Exception {
		// Selecting index count-1 brings the last item into view. The always-true waitFor that
		// follows runs one idle pass.
		view.setSelection(view.getAdapter().getCount() - 1);
		waitFor(() -> true);
	}

	/** A drag down from the top of the pull-to-refresh layout. */
	private static void pull(View layout) {
		// Down at y 10, move to y 300, up at y 300: a 290-pixel drag over 200 ms, all at x 100.
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 300, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 300, 0));
	}

	/** Posts a product as seller1 straight to the server and approves it. */
	private static void post(String name, int catalogId, int topicId) throws Exception {
		// The name is pasted into the JSON unescaped, so it must contain no quote. Location is
		// fixed at locationId 1, latitude 10.78 and longitude 106.7.
		String json = "{\"name\":\"" + name + "\",\"catalogId\":" + catalogId + ",\"topicId\":" + topicId
				+ ",\"locationId\":1,\"price\":100000,\"unit\":\"VND\",\"state\":100,\"latitude\":10.78,\"longitude\":106.7}";
		// The upload's JSON answer is parsed only for the new id. The admin approve call then
		// makes the product show in lists.
		Product product = new Gson().fromJson(call("POST", "/ws/products/upload_product?u=seller1", json), Product.class);
		call("GET", "/admin/approve?id=" + product.getId(), null);
	}
}
