/*
 * Robolectric tests of the selling flows, run in native graphics mode so that JPEGs really encode
 * and decode and pixel colours can be checked. They cover the new-post form and its catalog, topic
 * and city pickers, photos from camera or gallery through a crop step, locally stored drafts, the
 * paged list of the seller's posts, and edit and delete. Each test registers and logs in a fresh
 * seller on the shared MarketServer with loggedIn, starts MainActivity, and drives views by id in
 * whatever fragment fills fl_content. It then checks the server's copy through uploaded() or the
 * local drafts through ProductDbAdapter. Tests that stop the server to force failures restart it
 * on port 8089 in finally, so later tests find it running.
 */
package com.vn.bridara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import market.MarketServer;

import org.apache.commons.collections.CollectionUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vn.bridara.component.AddImageLayout;
import com.vn.bridara.component.ItemSideMenu;
import com.vn.bridara.component.SpinnerCustom;
import com.vn.bridara.constants.Constants;
import com.vn.bridara.model.Account;
import com.vn.bridara.model.CountryInfor;
import com.vn.bridara.model.Location;
import com.vn.bridara.model.Product;
import com.vn.bridara.model.Topic;
import com.vn.bridara.ormlite.adapter.ProductDbAdapter;
import com.vn.bridara.utils.SjBuyPreference;
import com.vn.bridara.view.MainActivity;
import com.vn.bridara.view.fragment.HomeFragment;
import com.vn.bridara.view.fragment.ListOwnerProductFragment;
import com.vn.bridara.view.fragment.NewPostFragment;
import com.vn.bridara.view.fragment.detail.ProductDetailFragment;

/** New post with photos, drafts, my posts, edit and delete. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SellingJobsTest extends AppTestBase {
	/**
	 * A single Gson parses all JSON read back from the server: the login account, uploaded
	 * products and product lists.
	 */
	private static final Gson GSON = new Gson();
	/**
	 * Each test sets this when it starts MainActivity, and every view helper reaches the current
	 * fragment through it.
	 */
	private MainActivity main;
	/**
	 * The seller made by loggedIn, whose username upload, uploaded and the draft lookups use.
	 */
	private Account account;

	@Test
	public void newPostWithPhotosReachesServerAndOpensMyPosts() throws Exception {
		// Home could not load the catalogs, so the form is the first screen to fetch them.
		server.stop();
		try {
			main = startMain(new Intent());
			waitFor(() -> current() instanceof HomeFragment && view(R.id.ll_connection_lost).isShown());
		} finally {
			// Restarting in finally keeps port 8089 serving for the rest of this test and for
			// later tests, even if the wait fails.
			server = MarketServer.start(8089);
		}
		// "sg" makes SGD the first currency, which is checked below.
		loggedIn("sg");
		openNewPost();
		// Taps catalog position 1, then position 0 in the topic list that opens next, so the
		// spinner shows the topic "Men".
		choose(R.id.sp_category, 1, 0);
		assertEquals("Men", spinner(R.id.sp_category));
		choose(R.id.sp_state, 7);
		choose(R.id.sp_city, 5);
		assertEquals("Can Tho", spinner(R.id.sp_city));
		ListAdapter curencies = choose(R.id.sp_curentcy, 0);
		assertEquals("SGD,USD", curencies.getItem(0) + "," + curencies.getItem(1));

		// Slot 0 gets a blue camera shot and slot 1 a green pick, then slot 0 is picked again in
		// red, replacing the blue; deleting slot 1 then leaves only the red photo.
		photo(0, true, Color.BLUE);
		photo(1, false, Color.GREEN);
		photo(0, false, Color.RED);
		tapSlot(1);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_delete).performClick();
		assertEquals(1, images().getImage2Adds().size());

		// nanoTime keeps names unique on the server that all tests share.
		String name = "Jacket " + System.nanoTime();
		fill(name, "450000", "Warm jacket", "3 Tran Phu");
		view(R.id.bt_post).performClick();
		waitFor(() -> current() instanceof ListOwnerProductFragment);
		assertEquals(app().getString(R.string.msg_successful), ShadowToast.getTextOfLatestToast());

		Product p = uploaded().get(0);
		assertEquals(name, p.getName());
		// The ids and state are those the seeded server gives to the chosen category, topic, state
		// and city, joined so one assertion reports all five.
		assertEquals("2 4 80 SGD 5", p.getCatalogId() + " " + p.getTopicId() + " " + p.getState() + " " + p.getUnit() + " " + p.getLocationId());
		// The coordinates come from the chosen city in the server's location data.
		assertEquals(10.0452, p.getLatitude(), 1e-6);
		assertEquals(105.7469, p.getLongitude(), 1e-6);
		assertEquals(450000, p.getPrice(), 0);
		assertFalse(p.isApproval());
		// The one photo left is the replacement, served back by its URL.
		assertEquals(1, p.getUrls().size());
		assertColor(Color.RED, p.getUrls().get(0));
	}

	@Test
	public void newPostFillsTheFormWhenOnlyTheCitiesWereMissing() throws Exception {
		// The categories screen caches catalogs and topics but not the cities.
		loggedIn(null);
		main = startMain(new Intent());
		((ItemSideMenu) main.findViewById(R.id.sm_category)).findViewById(R.id.ll_root).performClick();
		// Opening the categories screen fills the topics before the form opens, so the form has
		// only the cities left to fetch.
		waitFor(() -> !main.getTopics().isEmpty());
		openNewPost();
		waitFor(() -> !main.getLocations().isEmpty());
		// Once the cities arrive the loading view is hidden and the contact field is prefilled
		// with the account's phone.
		assertFalse(view(R.id.ll_loading).isShown());
		assertEquals(account.getPhone(), text(R.id.et_contact).getText().toString());
	}

	@Test
	public void newPostRetryFetchesTheCitiesThatFailed() throws Exception {
		loggedIn(null);
		main = startMain(new Intent());
		// The catalogs loaded while the server was up, so only the form's cities fetch fails.
		waitFor(() -> !CollectionUtils.isEmpty(main.getCatalogs()));
		server.stop();
		try {
			main.findViewById(R.id.bt_float).performClick();
			waitFor(() -> current() instanceof NewPostFragment && view(R.id.ll_connection_lost).isShown());
		} finally {
			server = MarketServer.start(8089);
		}
		// Tapping the connection-lost view retries, and the filled contact field shows that the
		// retry finished.
		view(R.id.ll_connection_lost).performClick();
		waitFor(() -> account.getPhone().equals(text(R.id.et_contact).getText().toString()));
		assertFalse(view(R.id.ll_loading).isShown());
	}

	@Test
	public void newPostSaysSoWhenNoCitiesCome() throws Exception {
		loggedIn(null);
		// A server that has no cities.
		Field seed = MarketServer.class.getDeclaredField("data");
		// Reflection reaches MarketServer's private "data" and swaps its "locations" for an empty
		// list, so the server answers with no cities; this depends on those field names.
		seed.setAccessible(true);
		Object data = seed.get(server);
		Field cities = data.getClass().getDeclaredField("locations");
		cities.setAccessible(true);
		Object seeded = cities.get(data);
		cities.set(data, new ArrayList<Location>());
		try {
			main = startMain(new Intent());
			main.findViewById(R.id.bt_float).performClick();
			waitFor(() -> current() instanceof NewPostFragment && view(R.id.ll_connection_lost).isShown());
		} finally {
			// The seeded cities are put back even on failure, so later tests still get them.
			cities.set(data, seeded);
		}
	}

	@Test
	public void newPostLeftBeforeItsCitiesCameStaysQuiet() throws Exception {
		loggedIn(null);
		main = startMain(new Intent());
		waitFor(() -> !CollectionUtils.isEmpty(main.getCatalogs()));
		// The cities are still to fetch when the user goes back.
		main.findViewById(R.id.bt_float).performClick();
		// Back is pressed before the cities arrive, and the late reply must not change the screen.
		main.onBackPressed();
		waitFor(() -> !main.getLocations().isEmpty());
		waitFor(() -> true);
		assertTrue(current() instanceof HomeFragment);
	}

	@Test
	public void categoryWithoutCachedTopicsKeepsWhatTheFormHolds() throws Exception {
		loggedIn(null);
		main = startMain(new Intent());
		openNewPost();
		text(R.id.et_contact).setText("0911");
		// The topics of Vehicles were not cached: picking it fetches the topics again.
		List<Topic> cached = new ArrayList<Topic>();
		// Leaves out catalog 4's topics, so choosing Vehicles must fetch them again.
		for (Topic topic : main.getTopics()) {
			if (topic.getCatalogId() != 4) {
				cached.add(topic);
			}
		}
		main.setTopics(cached);
		choose(R.id.sp_category, 3);
		// 9 is the topic count once the refetched topics are stored.
		waitFor(() -> main.getTopics().size() == 9);
		waitFor(() -> true);
		assertEquals("Vehicles", spinner(R.id.sp_category));
		// The contact typed before the refetch survives it, so the form is not reset.
		assertEquals("0911", text(R.id.et_contact).getText().toString());
	}

	@Test
	public void postMarksMissingFieldsNeedsAPhotoTakesAtMostFiveAndReportsFailure() throws Exception {
		loggedIn("us");
		main = startMain(new Intent());
		openNewPost();
		assertEquals("USD", spinner(R.id.sp_curentcy));
		// Clears the prefilled contact so that all four required fields are empty.
		text(R.id.et_contact).setText("");
		view(R.id.bt_post).performClick();
		for (int id : new int[] { R.id.et_good_name, R.id.et_good_price, R.id.et_good_detail_description, R.id.et_contact }) {
			assertNotNull(text(id).getError());
		}
		// The category picker shows its error through the background drawable of its down arrow.
		assertTrue(shadowOf(view(R.id.sp_category).findViewById(R.id.im_down).getBackground()).getCreatedFromResId() == R.drawable.indicator_input_error);
		// The discount error is checked after an edit that leaves the field empty.
		text(R.id.et_discount).setText("20");
		text(R.id.et_discount).setText("");
		assertNotNull(text(R.id.et_discount).getError());

		fill("Lamp " + System.nanoTime(), "20", "Desk lamp", "9 Hung Vuong");
		text(R.id.et_contact).setText("0911");
		choose(R.id.sp_category, 0, 1);
		view(R.id.bt_post).performClick();
		assertEquals(app().getString(R.string.msg_at_least_one_image), ShadowToast.getTextOfLatestToast());

		// Five distinct reds, from 0 to 160 in steps of 40.
		for (int i = 0; i < 5; i++) {
			photo(i, false, Color.rgb(40 * i, 0, 0));
		}
		assertEquals(5, images().getImage2Adds().size());
		// Tapping a sixth slot opens no new picker dialog and the last one is closed, so five
		// photos is the limit.
		Dialog last = ShadowDialog.getLatestDialog();
		tapSlot(5);
		assertTrue(last == ShadowDialog.getLatestDialog() && !last.isShowing());

		// With the server stopped, posting shows the unsuccessful toast and the form stays open.
		server.stop();
		try {
			view(R.id.bt_post).performClick();
			waitFor(() -> app().getString(R.string.msg_unsuccessfull).equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(current() instanceof NewPostFragment);
		} finally {
			server = MarketServer.start(8089);
		}
	}

	@Test
	public void savedDraftShowsInMyPostsAndItsEditPostsIt() throws Exception {
		loggedIn(null);
		main = startMain(new Intent());
		openNewPost();
		// Saving with no name flags the name field and stores nothing.
		view(R.id.bt_save).performClick();
		assertNotNull(text(R.id.et_good_name).getError());
		String name = "Draft chair " + System.nanoTime();
		text(R.id.et_good_name).setText(name);
		photo(0, false, Color.GREEN);
		view(R.id.bt_save).performClick();
		waitFor(() -> current() instanceof HomeFragment);
		// The draft's photo is written under Constants.PATH_ROOT in a folder named after the
		// product, as name_image_0.jpg for slot 0.
		assertTrue(new File(Constants.PATH_ROOT + name + "/" + name + "_image_0.jpg").isFile());

		menu(R.id.sm_list_post);
		View row = row(0);
		assertEquals(name, ((TextView) row.findViewById(R.id.tv_good_name)).getText().toString());
		TextView status = (TextView) row.findViewById(R.id.tv_approve_status);
		// Text and colour are joined so one assertion checks both: the draft label in red.
		assertEquals(app().getString(R.string.draft) + Color.RED, status.getText().toString() + status.getCurrentTextColor());

		row.findViewById(R.id.bt_edit).performClick();
		waitFor(() -> current() instanceof NewPostFragment && name.equals(text(R.id.et_good_name).getText().toString()));
		assertEquals(1, images().getImage2Adds().size());
		fill(name, "75", "Oak chair", "4 Nguyen Hue");
		// Category position 2 and topic position 0 are stored on the server as catalog 3 and topic
		// 6.
		choose(R.id.sp_category, 2, 0);
		view(R.id.bt_post).performClick();
		waitFor(() -> current() instanceof ListOwnerProductFragment);
		Product p = uploaded().get(0);
		assertEquals(name + " 3 6", p.getName() + " " + p.getCatalogId() + " " + p.getTopicId());
		assertColor(Color.GREEN, p.getUrls().get(0));
		// Posting the draft removes it from the local store, leaving one row that waits for
		// approval.
		assertTrue(ProductDbAdapter.getInstance(main).findDraftProductByAccount(account).isEmpty());
		waitFor(() -> list().getAdapter().getCount() == 1);
		assertEquals(app().getString(R.string.waiting_for_approved), ((TextView) row(0).findViewById(R.id.tv_approve_status)).getText().toString());
	}

	@Test
	public void newPostOffersTheDraftToContinueOrDropsIt() throws Exception {
		loggedIn(null);
		main = startMain(new Intent());
		openNewPost();
		String name = "Kettle " + System.nanoTime();
		fill(name, "30", "Steel kettle", "");
		photo(0, false, Color.BLUE);
		view(R.id.bt_save).performClick();
		waitFor(() -> current() instanceof HomeFragment);

		// The positive answer continues the draft, refilling the form and its photo.
		draftQuestion().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> name.equals(text(R.id.et_good_name).getText().toString()));
		assertEquals(name + " 30 Steel kettle", text(R.id.et_good_name).getText() + " " + text(R.id.et_good_price).getText() + " "
				+ text(R.id.et_good_detail_description).getText());
		assertEquals(1, images().getImage2Adds().size());

		// Back on Home, the negative answer drops the draft and opens an empty form with the
		// contact prefilled.
		main.popStack();
		waitFor(() -> current() instanceof HomeFragment);
		draftQuestion().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> ProductDbAdapter.getInstance(main).findDraftProductByAccount(account).isEmpty());
		assertEquals("", text(R.id.et_good_name).getText().toString());
		assertEquals(account.getPhone(), text(R.id.et_contact).getText().toString());
	}

	@Test
	public void myPostsPageOnAndOnlyAnApprovedOneOpensItsDetail() throws Exception {
		loggedIn(null);
		List<Product> made = new ArrayList<Product>();
		// 21 uploads, one more than the first page of 20 holds.
		for (int i = 0; i < 21; i++) {
			made.add(upload("Item " + i + " " + System.nanoTime()));
		}
		// Approves the last and newest upload through the server's admin route.
		http("GET", "/admin/approve?id=" + made.get(20).getId(), null);
		main = startMain(new Intent());
		menu(R.id.sm_list_post);
		waitFor(() -> list().getAdapter().getCount() == 20);
		ListView list = list();
		// An exact 480x800 layout gives the list real bounds, so scrolling moves rows into view.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// Scrolls 400 px at a time, at most 30 times, until row 19 is visible, which makes the
		// list ask for the next page.
		for (int i = 0; i < 30 && list.getLastVisiblePosition() < 19; i++) {
			list.scrollListBy(400);
		}
		// The count includes the footer while the second page loads: wait for the page itself.
		waitFor(() -> main.getProducts().size() == 21);
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < 21; i++) {
			names.add(main.getProducts().get(i).getName());
		}
		// 21 distinct names prove the second page added the missing product without repeating any.
		assertEquals(21, names.size());

		// Newest first: the approved one is on top, the oldest waits at the bottom.
		View approved = row(0);
		TextView status = (TextView) approved.findViewById(R.id.tv_approve_status);
		assertEquals(app().getString(R.string.approved) + Color.BLUE, status.getText().toString() + status.getCurrentTextColor());
		// Row 20 is the oldest and still waiting, so tapping it opens nothing and the list stays.
		row(20).findViewById(R.id.ll_root).performClick();
		waitFor(() -> true);
		assertTrue(current() instanceof ListOwnerProductFragment);
		approved.findViewById(R.id.ll_root).performClick();
		waitFor(() -> current() instanceof ProductDetailFragment);
		assertEquals(made.get(20).getId(), main.getDetailProduct().getId());
	}

	@Test
	public void myPostsRowReusedForADraftWithoutPhotosShowsNoPicture() throws Exception {
		loggedIn(null);
		// One uploaded lamp and one local draft with no image URLs.
		upload("Lamp " + System.nanoTime());
		Product draft = new Product();
		draft.setName("Stool " + System.nanoTime());
		draft.setUserName(account.getUsername());
		ProductDbAdapter.getInstance(app()).saveOrUpdate(draft);
		main = startMain(new Intent());
		menu(R.id.sm_list_post);
		waitFor(() -> list().getAdapter().getCount() == 2);
		// The draft comes first, the uploaded lamp second: its row, still loading the lamp's
		// picture, is reused for the draft at once.
		View row = row(1);
		ImageView icon = (ImageView) row.findViewById(R.id.im_good_icon);
		// Binds position 0 into the view built for position 1, passing it as a recycled
		// convertView.
		list().getAdapter().getView(0, row, list());
		// Gives the lamp's image load time to finish, which must not overwrite the draft's
		// placeholder.
		pause(1000);
		assertEquals(draft.getName(), ((TextView) row.findViewById(R.id.tv_good_name)).getText().toString());
		assertEquals(R.drawable.ic_no_image, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void uploadedProductEditsWithItsImagesAndUpdates() throws Exception {
		loggedIn(null);
		Product made = upload("Bike " + System.nanoTime());
		main = startMain(new Intent());
		menu(R.id.sm_list_post);
		waitFor(() -> list().getAdapter().getCount() == 1);
		row(0).findViewById(R.id.bt_edit).performClick();
		waitFor(() -> current() instanceof NewPostFragment && text(R.id.et_good_name).getText().length() > 0);
		// Editing an uploaded product hides Save and labels the post button as update.
		assertEquals(View.INVISIBLE, view(R.id.bt_save).getVisibility());
		assertEquals(app().getString(R.string.update), ((TextView) view(R.id.bt_post)).getText().toString());
		assertEquals(1, images().getImage2Adds().size());
		assertEquals(made.getUrls().get(0), images().getImage2Adds().get(0).getUrl());
		// Location 3 in upload's body is shown as Da Nang.
		assertEquals("Da Nang", spinner(R.id.sp_city));

		text(R.id.et_good_price).setText("999");
		// The new photo goes into slot 1, next to the existing image served by URL.
		photo(1, false, Color.GREEN);
		view(R.id.bt_post).performClick();
		waitFor(() -> app().getString(R.string.msg_successful).equals(ShadowToast.getTextOfLatestToast()));
		Product p = uploaded().get(0);
		assertEquals(999, p.getPrice(), 0);
		// The latitude is Da Nang's, carried over from the uploaded product.
		assertEquals(16.0544, p.getLatitude(), 1e-6);
		assertEquals(2, p.getUrls().size());
		assertColor(Color.GREEN, p.getUrls().get(1));

		// The server refuses an update of a product it no longer has.
		http("POST", "/ws/products/remove?id=" + made.getId() + "&u=" + account.getUsername(), "");
		view(R.id.bt_post).performClick();
		waitFor(() -> app().getString(R.string.msg_unsuccessfull).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void deleteAsksThenRemovesDraftsLocallyAndUploadsOnTheServer() throws Exception {
		loggedIn(null);
		Product older = upload("Desk " + System.nanoTime());
		Product newer = upload("Sofa " + System.nanoTime());
		main = startMain(new Intent());
		openNewPost();
		text(R.id.et_good_name).setText("Draft shelf " + System.nanoTime());
		// The draft is saved with a name only and no photo.
		view(R.id.bt_save).performClick();
		menu(R.id.sm_list_post);
		waitFor(() -> list().getAdapter().getCount() == 3);
		// Row 0 is the draft: it is not public and sits above the two uploads, newest first.
		assertFalse(main.getProducts().get(0).isPublic());

		// Row 1 is the newer upload, and the first answer is negative, so the count stays at 3.
		row(1).findViewById(R.id.bt_delete).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.msg_are_you_sure_to_delete), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> !ask.isShowing());
		assertEquals(3, list().getAdapter().getCount());
		row(1).findViewById(R.id.bt_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> list().getAdapter().getCount() == 2);
		assertEquals(app().getString(R.string.msg_successful), ShadowToast.getTextOfLatestToast());
		// Only the older upload is left on the server.
		assertEquals(older.getId(), uploaded().get(0).getId());
		assertEquals(1, uploaded().size());

		// Gone from the server already: the refusal keeps the row.
		http("POST", "/ws/products/remove?id=" + older.getId() + "&u=" + account.getUsername(), "");
		// Row 1 is now the older upload, which is already removed on the server.
		row(1).findViewById(R.id.bt_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> app().getString(R.string.msg_unsuccessfull).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, list().getAdapter().getCount());

		// Row 0, the draft, is removed from the local store.
		row(0).findViewById(R.id.bt_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> list().getAdapter().getCount() == 1);
		assertTrue(ProductDbAdapter.getInstance(main).findDraftProductByAccount(account).isEmpty());
	}

	/** A new seller on the server, kept the way log-in keeps it; country null keeps none stored. */
	private void loggedIn(String country) throws Exception {
		// nanoTime makes each seller unique on the shared server.
		String user = "seller" + System.nanoTime();
		http("POST", "/ws/account/register", "{\"username\":\"" + user + "\",\"password\":\"pw\",\"firstname\":\"Lan\",\"lastname\":\"Vo\","
				+ "\"phone\":\"0909123\",\"email\":\"" + user + "@example.com\",\"address\":\"1 Le Duan\"}");
		// The login answer is the account JSON, stored as the app stores a logged-in account.
		account = GSON.fromJson(new String(http("GET", "/ws/account/login?u=" + user + "&p=pw&imei=1&t=x&code=", null), StandardCharsets.UTF_8), Account.class);
		SjBuyPreference.putAccountApp(account, app());
		if (country != null) {
			CountryInfor infor = new CountryInfor();
			infor.setCountry_code(country);
			SjBuyPreference.putCountryInfor(infor, app());
		}
	}

	private void openNewPost() throws Exception {
		main.findViewById(R.id.bt_float).performClick();
		// Waits for the topics as well, because the category picker lists them.
		waitFor(() -> current() instanceof NewPostFragment && !main.getTopics().isEmpty());
	}

	/** The question a new post asks when a draft is stored (the GPS alert may come after it). */
	private AlertDialog draftQuestion() throws Exception {
		main.findViewById(R.id.bt_float).performClick();
		String question = app().getString(R.string.msg_continue_post);
		// The one-element array lets the lambda hand back its result, and the last showing dialog
		// with the question wins.
		AlertDialog[] found = new AlertDialog[1];
		waitFor(() -> {
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog.isShowing() && dialog instanceof AlertDialog && question.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
					found[0] = (AlertDialog) dialog;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	private void menu(int id) throws Exception {
		((ItemSideMenu) main.findViewById(id)).findViewById(R.id.ll_root).performClick();
		// A non-null adapter marks that the list can be read.
		waitFor(() -> current() instanceof ListOwnerProductFragment && list().getAdapter() != null);
	}

	private Fragment current() {
		return main.getSupportFragmentManager().findFragmentById(R.id.fl_content);
	}

	private View view(int id) {
		// Ids resolve only in the current fragment's view, so a helper called after a screen
		// change reads the new screen.
		return current().getView().findViewById(id);
	}

	private EditText text(int id) {
		return (EditText) view(id);
	}

	private String spinner(int id) {
		return ((SpinnerCustom) view(id)).getText();
	}

	private AddImageLayout images() {
		return (AddImageLayout) view(R.id.myAddImageLl);
	}

	private ListView list() {
		return (ListView) view(R.id.lv_id);
	}

	private View row(int position) {
		// Builds a fresh row with no convertView from the adapter's data at that moment.
		return list().getAdapter().getView(position, null, list());
	}

	private void fill(String name, String price, String description, String address) {
		text(R.id.et_good_name).setText(name);
		text(R.id.et_good_price).setText(price);
		text(R.id.et_good_detail_description).setText(description);
		text(R.id.et_detail_adress).setText(address);
	}

	/** Opens a picker and taps the rows in turn (a category goes on to its topics); gives the first list. */
	private ListAdapter choose(int spinner, int... positions) {
		// Each later position is clicked in the newest dialog, so a category click is followed by
		// a click in its topic list.
		view(spinner).findViewById(R.id.root).performClick();
		ListAdapter first = null;
		for (int position : positions) {
			ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_choice);
			// Keeps the first adapter so callers can read the category or currency choices.
			first = first == null ? choices.getAdapter() : first;
			choices.performItemClick(null, position, position);
		}
		return first;
	}

	private void tapSlot(int slot) {
		// Indexes the full slot list, which has a slot 5 even when five photos fill getImage2Adds.
		images().getFullImage2Adds().get(slot).getImageView().performClick();
	}

	/** Takes a photo or picks one of this colour for a slot, as camera, gallery and crop apps answer. */
	private void photo(int slot, boolean capture, int color) throws Exception {
		// The platform has the media scanner name the file a camera is given.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		tapSlot(slot);
		ShadowDialog.getLatestDialog().findViewById(capture ? R.id.bt_capture : R.id.bt_explorer).performClick();
		Intent asked = shadowOf(main).getNextStartedActivity();
		Intent answer = null;
		File file;
		if (capture) {
			// The camera writes the file it is given and answers without data.
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
			// The camera path gives a file in EXTRA_OUTPUT, and the answer carries no data.
			file = new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		} else {
			answer = new Intent();
			assertEquals(Intent.ACTION_PICK, asked.getAction());
			// Naming the picked file by colour keeps separate picks from overwriting each other.
			file = new File(app().getCacheDir(), "picked" + color + ".jpg");
			answer.setData(Uri.fromFile(file));
		}
		// A one-colour 160x120 JPEG, so its centre pixel can be checked after upload.
		Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		shadowOf(main).receiveResult(asked, Activity.RESULT_OK, answer);
		Intent crop = shadowOf(main).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop answer is a 400x300 bitmap scaled from the file it was asked to crop, put in
		// the "data" extra.
		Bitmap cropped = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(crop.getData().getPath()), 400, 300, true);
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
	}

	/** The media scanner: it names a scanned file by its own Uri. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Answers any call with a file Uri of the path given as arg under EXTRA_STREAM, while
			// the other methods do nothing.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private Product upload(String name) throws Exception {
		// A blank 40x30 JPEG becomes the product's one image, posted with catalog 1, topic 1 and
		// location 3.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// NO_WRAP keeps the Base64 on one line inside the JSON string.
		String body = "{\"name\":\"" + name + "\",\"price\":100,\"unit\":\"VND\",\"catalogId\":1,\"topicId\":1,\"locationId\":3,"
				+ "\"description\":\"d\",\"address\":\"2 Hai Ba Trung\",\"images\":[{\"imageName\":\"i\",\"type\":\"jpg\",\"baseImage64\":\""
				+ Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP) + "\"}]}";
		return GSON.fromJson(new String(http("POST", "/ws/products/upload_product?u=" + account.getUsername(), body), StandardCharsets.UTF_8), Product.class);
	}

	private List<Product> uploaded() throws Exception {
		// b=0&e=100 asks for the first 100 uploads, more than any test here makes.
		byte[] json = http("GET", "/ws/products/goods_upload?u=" + account.getUsername() + "&app=false&b=0&e=100", null);
		return GSON.fromJson(new String(json, StandardCharsets.UTF_8), new TypeToken<List<Product>>() {}.getType());
	}

	private static void assertColor(int expected, String url) throws Exception {
		byte[] image = http("GET", url, null);
		Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
		int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		// Compares blue, green and red (shifts 0, 8 and 16) each within 40 to allow for JPEG loss,
		// skipping alpha; Color.RED, 0xFFFF0000, expects red near 255 and green and blue near 0.
		for (int shift = 0; shift <= 16; shift += 8) {
			assertEquals(url, (expected >> shift) & 0xff, (pixel >> shift) & 0xff, 40);
		}
	}
}
