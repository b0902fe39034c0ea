/*
 * Drives MainActivity through its side menu, floating button, action bar items, incoming intents
 * and first-time showcases under Robolectric, and tells which screen is current by polling the
 * activity's curFragment code. The helpers build on each other: tap clicks and waits for a code,
 * back presses Back and waits, and open does both so each menu check starts and ends on home (code
 * 0). Some tests also read the service and activity intents the activity started, through
 * Robolectric's shadow, to check the sync service and the showcase overlays.
 */
package com.vn.bridara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.vn.bridara.component.ItemSideMenu;
import com.vn.bridara.constants.Constants;
import com.vn.bridara.model.Account;
import com.vn.bridara.model.Location;
import com.vn.bridara.ormlite.adapter.LocationDbAdapter;
import com.vn.bridara.ormlite.adapter.TopicDbAdapter;
import com.vn.bridara.service.SynchronizeDataService;
import com.vn.bridara.utils.SjBuyPreference;
import com.vn.bridara.view.MainActivity;
import com.vn.bridara.view.ShowCaseActivity;
import com.vn.bridara.view.fragment.SearchViewFragment;

public class MainActivityJobsTest extends AppTestBase {

	/**
	 * Returns only once the home list has an adapter, so later taps act on a loaded home screen.
	 */
	private static MainActivity startHome() throws Exception {
		final MainActivity main = startMain(new Intent());
		final ListView list = (ListView) main.findViewById(R.id.lv_id);
		waitFor(() -> list.getAdapter() != null);
		return main;
	}

	private static ItemSideMenu item(MainActivity main, int id) {
		return (ItemSideMenu) main.findViewById(id);
	}

	/** Taps the view and waits for the screen with that code. */
	private static void tap(final MainActivity main, View view, final int code) throws Exception {
		view.performClick();
		// The code is the screen the click should reach; the wait ends when the activity reports
		// it as current.
		waitFor(() -> main.curFragment == code);
	}

	private static void back(final MainActivity main, final int code) throws Exception {
		main.onBackPressed();
		waitFor(() -> main.curFragment == code);
	}

	/** Opens the menu entry's screen, then goes back home. */
	private static void open(MainActivity main, int id, int code) throws Exception {
		// The click goes to the entry's ll_root child rather than to the ItemSideMenu itself.
		tap(main, item(main, id).findViewById(R.id.ll_root), code);
		back(main, 0);
	}

	private static String page(MainActivity main) {
		// Robolectric does not load pages, so the check is on the URL the shadowed WebView was
		// last asked to load.
		return shadowOf((WebView) main.findViewById(R.id.web_id)).getLastLoadedUrl();
	}

	@Test
	public void menuEntriesAndFloatOpenTheirScreensAndBackReturns() throws Exception {
		Account seller = new Account();
		seller.setUsername("seller1");
		seller.setPassword("secret1");
		// The account is stored before the activity starts, so the menu comes up with the
		// signed-in entries checked below.
		SjBuyPreference.putAccountApp(seller, app());
		MainActivity main = startHome();
		assertEquals(View.VISIBLE, item(main, R.id.sm_profile).getVisibility());
		assertEquals(View.GONE, item(main, R.id.sm_login).getVisibility());

		// Each call pairs an entry with the screen code it must reach, e.g. category leads to 19,
		// and Back must return to 0 before the next one.
		open(main, R.id.sm_category, 19);
		open(main, R.id.sm_around, 3);
		open(main, R.id.sm_search, 9);
		open(main, R.id.sm_list_post, 8);
		open(main, R.id.sm_shop, 7);
		open(main, R.id.sm_inbox, 6);
		open(main, R.id.sm_chat, 18);
		open(main, R.id.sm_profile, 10);
		tap(main, main.findViewById(R.id.bt_float), 5);
		back(main, 0);

		// The three info pages are opened one after another without going back, so each stays on
		// the back stack.
		tap(main, item(main, R.id.sm_policy).findViewById(R.id.ll_root), 14);
		assertEquals("http://127.0.0.1:8089/pages/policy.html", page(main));
		tap(main, item(main, R.id.sm_help).findViewById(R.id.ll_root), 15);
		assertEquals("http://127.0.0.1:8089/pages/help.html", page(main));
		tap(main, item(main, R.id.sm_contact).findViewById(R.id.ll_root), 16);
		assertEquals("http://127.0.0.1:8089/pages/contact.html", page(main));
		// Home is pushed on top of the contact page; the back presses then unwind 16, 15, 14 and
		// reach 0, showing the pages kept their order.
		tap(main, item(main, R.id.sm_home).findViewById(R.id.ll_root), 0);
		back(main, 16);
		back(main, 15);
		back(main, 14);
		back(main, 0);
	}

	@Test
	public void loggedOutMenuOffersLoginAndInboxAndPostAskForIt() throws Exception {
		MainActivity main = startHome();
		assertEquals(View.GONE, item(main, R.id.sm_profile).getVisibility());
		assertEquals(View.GONE, item(main, R.id.sm_logout).getVisibility());
		assertEquals(View.VISIBLE, item(main, R.id.sm_login).getVisibility());
		// Signed out, both the login entry and the inbox entry reach the login screen, code 1.
		open(main, R.id.sm_login, 1);
		open(main, R.id.sm_inbox, 1);
		tap(main, main.findViewById(R.id.bt_float), 1);
	}

	@Test
	public void approvalNoticeIntentOpensMyPostsAtStartAndWhenRunning() throws Exception {
		// INIT carries the screen code the activity should open on.
		Intent notice = new Intent(app(), MainActivity.class).putExtra("INIT", Constants.LIST_POST_FRAGMENT);
		MainActivity started = startMain(notice);
		waitFor(() -> started.curFragment == Constants.LIST_POST_FRAGMENT);

		app();
		ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = running.get();
		waitFor(() -> main.curFragment == Constants.HOME_FRAGMENT);
		// newIntent delivers the notice to an activity already showing home, covering the
		// onNewIntent route rather than onCreate.
		running.newIntent(notice);
		waitFor(() -> main.curFragment == Constants.LIST_POST_FRAGMENT);
	}

	@Test
	public void firstHomeLoadSyncsTopicsAndLocationsToTheDevice() throws Exception {
		MainActivity main = startHome();
		Intent sync;
		// Started services are queued in order; the loop takes them off until it reaches the sync
		// service, and a queue without one ends in an exception on a null intent.
		do {
			sync = shadowOf(main).getNextStartedService();
		} while (!SynchronizeDataService.class.getName().equals(sync.getComponent().getClassName()));
		// The activity's start request is only recorded, so the service is built and created here
		// with that same intent.
		Robolectric.buildService(SynchronizeDataService.class, sync).create();
		// The wait ends once the local tables hold the counts the sync is expected to store: 9
		// topics and 5 locations.
		waitFor(() -> TopicDbAdapter.getInstance(app()).findTopics().size() == 9
				&& LocationDbAdapter.getInstance(app()).findLocations().size() == 5);
		// A city the server moves is saved with its new position.
		LocationDbAdapter locations = LocationDbAdapter.getInstance(app());
		Location moved = locations.findLocations().get(0);
		// The first stored location keeps its id, so saveOrUpdate must update that row rather than
		// add one.
		moved.setLatitude(moved.getLatitude() + 1);
		assertTrue(locations.saveOrUpdate(Arrays.asList(moved)));
		// A delta of 0 demands exactly the latitude written, read back by id.
		assertEquals(moved.getLatitude(), locations.findLocationById(moved.getId()).getLatitude(), 0);
	}

	@Test
	public void searchButtonOpensSearchThenTogglesItsPanel() throws Exception {
		MainActivity main = startHome();
		// clickMenuItem runs the activity's options item handling as a toolbar tap would.
		shadowOf(main).clickMenuItem(R.id.action_search);
		waitFor(() -> main.curFragment == Constants.SEARCH_FRAGMENT);
		SearchViewFragment search = (SearchViewFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_content);
		// The panel's state is read rather than assumed, since the check is only that the second
		// click flips it.
		boolean shown = search.isShowSearchPanel();
		shadowOf(main).clickMenuItem(R.id.action_search);
		assertEquals(!shown, search.isShowSearchPanel());
	}

	@Test
	public void showcasesShowOnceAndCloseOnATap() throws Exception {
		MainActivity main = startHome();
		shadowOf(main).clickMenuItem(android.R.id.home);
		assertEquals(View.VISIBLE, main.findViewById(R.id.sv_side_menu).getVisibility());
		// The first menu open starts the menu showcase with MENU_SHOWCASE as its TASK.
		Intent menuCase = shadowOf(main).getNextStartedActivity();
		assertEquals(ShowCaseActivity.class.getName(), menuCase.getComponent().getClassName());
		assertEquals(Constants.MENU_SHOWCASE, menuCase.getIntExtra("TASK", -1));
		shadowOf(main).clickMenuItem(android.R.id.home);
		shadowOf(main).clickMenuItem(android.R.id.home);
		// getNextStartedActivity takes the intent it returns off the queue, so null means the two
		// later opens started nothing.
		assertNull(shadowOf(main).getNextStartedActivity());

		shadowOf(main).clickMenuItem(R.id.action_search);
		Intent searchCase = shadowOf(main).getNextStartedActivity();
		assertEquals(Constants.SEARCH_SHOWCASE, searchCase.getIntExtra("TASK", -1));
		waitFor(() -> main.curFragment == Constants.SEARCH_FRAGMENT);
		main.onBackPressed();
		waitFor(() -> main.curFragment == Constants.HOME_FRAGMENT);
		shadowOf(main).clickMenuItem(R.id.action_search);
		waitFor(() -> main.curFragment == Constants.SEARCH_FRAGMENT);
		// The second visit to search, after going home, starts no showcase.
		assertNull(shadowOf(main).getNextStartedActivity());

		// The overlay is built from the recorded intent, so it gets the TASK extra the activity
		// sent.
		ShowCaseActivity overlay = Robolectric.buildActivity(ShowCaseActivity.class, searchCase).setup().get();
		View image = overlay.findViewById(R.id.im_showcase);
		assertEquals(R.drawable.showcase_search, shadowOf(image.getBackground()).getCreatedFromResId());
		// Tapping the search overlay's image finishes it; the menu overlay is not tapped and stays
		// open.
		image.performClick();
		assertTrue(overlay.isFinishing());
		overlay = Robolectric.buildActivity(ShowCaseActivity.class, menuCase).setup().get();
		assertEquals(R.drawable.showcase_menu, shadowOf(overlay.findViewById(R.id.im_showcase).getBackground()).getCreatedFromResId());
		assertFalse(overlay.isFinishing());
	}
}
