/*
 * Drives MainActivity under Robolectric against a local market server. Each test creates its own
 * products and comments through HTTP calls with post and comment, then clicks through the UI and
 * checks screens, toasts, dialogs and the device's favourites store. A click returns before the
 * screen change or load is done, so steps poll with waitFor on curFragment, the list adapter or a
 * toast. List checks mostly build rows straight from the adapter instead of reading views on
 * screen.
 */
package com.vn.bridara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vn.bridara.component.ItemSideMenu;
import com.vn.bridara.constants.Constants;
import com.vn.bridara.model.Catalog;
import com.vn.bridara.model.Comment;
import com.vn.bridara.model.Product;
import com.vn.bridara.ormlite.adapter.ProductDbAdapter;
import com.vn.bridara.utils.DateUltils;
import com.vn.bridara.view.MainActivity;

import market.MarketServer;

/** The shop, comments and inbox jobs. */
public class ShopAndCommentJobsTest extends AppTestBase {

	/**
	 * Base64 picture sent as the single image of every product that post uploads.
	 */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

	/** Each test is a fresh install: the device's product store must not outlive the last one. */
	@Before
	public void freshProductStore() throws Exception {
		// Setting the static mInstance to null by reflection drops the adapter an earlier test
		// used, so its favourites are not seen here; the tests rely on getInstance making a new
		// adapter when it finds null.
		Field instance = ProductDbAdapter.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/**
	 * The cart button's background resource shows its state: btn_cart before adding,
	 * ic_added_to_cart after. The first press stores the favourite with its name and image urls
	 * and shows no toast. A second press only toasts added_to_shop, and the store still holds one
	 * favourite.
	 */
	@Test
	public void addToShopStoresFavouriteWithImagesAndSaysAddedOnSecondPress() throws Exception {
		Product bike = post("seller1", "Cart bike");
		MainActivity main = startMain(new Intent());
		openFromHome(main, bike);
		View cart = main.findViewById(R.id.bt_add_to_card);
		assertEquals(R.drawable.btn_cart, shadowOf(cart.getBackground()).getCreatedFromResId());

		cart.performClick();
		assertEquals(R.drawable.ic_added_to_cart, shadowOf(cart.getBackground()).getCreatedFromResId());
		Product saved = favourite(bike.getId());
		assertEquals("Cart bike", saved.getName());
		assertEquals(bike.getUrls(), saved.getUrls());
		assertEquals(1, main.getShopProducts().size());
		assertNull(ShadowToast.getTextOfLatestToast());

		cart.performClick();
		assertEquals(main.getString(R.string.added_to_shop), ShadowToast.getTextOfLatestToast());
		assertEquals(1, ProductDbAdapter.getInstance(main).findFavouritetProduct().size());

		// Opened again, the detail shows the product as added.
		main.onBackPressed();
		openFromHome(main, bike);
		assertEquals(R.drawable.ic_added_to_cart,
				shadowOf(main.findViewById(R.id.bt_add_to_card).getBackground()).getCreatedFromResId());
	}

	/**
	 * The lamp and a second product become favourites, then the lamp is removed on the server. The
	 * shop must still list both, mark the lamp unapproved, delete it from its row, and open the
	 * other product from its row.
	 */
	@Test
	public void shopCountsFavouritesMarksRemovedOnesDeletesAndOpensDetail() throws Exception {
		Product lamp = post("seller1", "Shop lamp");
		MainActivity main = startMain(new Intent());
		openFromHome(main, lamp);
		main.findViewById(R.id.bt_add_to_card).performClick();
		main.onBackPressed();
		// The other favourite's server id is the lamp's local id: removing the lamp keeps its pictures.
		final Product other = new Product();
		// getId_ is the lamp's id in the device store. Set as a server id and loaded through
		// gotoDetailProduct, it brings up whatever server product has that id, and that product
		// becomes the desk.
		other.setId(favourite(lamp.getId()).getId_());
		main.setDetailProduct(other);
		main.gotoDetailProduct(true);
		// The detail is ready once getDetailProduct no longer returns the placeholder object.
		waitFor(() -> main.curFragment == Constants.PRODUCT_DETAIL_FRAGMENT && main.getDetailProduct() != other);
		Product desk = main.getDetailProduct();
		main.findViewById(R.id.bt_add_to_card).performClick();
		main.onBackPressed();
		// The removal comes after both are favourites, so the device still holds the lamp and can
		// only learn of it from the server.
		call("POST", "/ws/products/remove?id=" + lamp.getId() + "&u=seller1", null);

		menu(main, R.id.sm_shop);
		waitFor(() -> main.curFragment == Constants.SHOP_FRAGMENT);
		TextView count = (TextView) main.findViewById(R.id.tv_items_shop);
		ListView list = (ListView) main.findViewById(R.id.lv_id);
		assertEquals("Shop(2)", count.getText().toString());
		assertEquals(2, list.getAdapter().getCount());
		// The server no longer offers the lamp: it is marked unapproved on the device.
		ProductDbAdapter db = ProductDbAdapter.getInstance(main);
		// The flag changes only after the shop screen asks the server, so the test polls for it;
		// the desk, still offered, stays approved.
		waitFor(() -> !db.findProductByProductId(lamp.getId()).isApproval());
		assertTrue(db.findProductByProductId(desk.getId()).isApproval());
		assertEquals(2, db.findFavouritetProduct().size());

		// The delete updates the label and the list at once and takes the lamp out of the store;
		// the desk left behind keeps the image urls the server gave it.
		row(list, "Shop lamp").findViewById(R.id.bt_delete).performClick();
		assertEquals("Shop(1)", count.getText().toString());
		assertEquals(1, list.getAdapter().getCount());
		List<Product> left = db.findFavouritetProduct();
		assertEquals(1, left.size());
		assertEquals(desk.getId(), left.get(0).getId());
		assertEquals(desk.getUrls(), left.get(0).getUrls());

		row(list, desk.getName()).findViewById(R.id.ll_root).performClick();
		waitFor(() -> main.curFragment == Constants.PRODUCT_DETAIL_FRAGMENT);
		assertEquals(desk.getId(), main.getDetailProduct().getId());
	}

	/**
	 * Both favourites are written to the store before MainActivity starts. The stool has no urls,
	 * and its id is the lamp's plus 1000 so the two ids differ. Its row must show ic_no_image even
	 * though that view was last bound to the lamp.
	 */
	@Test
	public void shopRowReusedForAProductWithoutPicturesShowsNoPicture() throws Exception {
		Product lamp = post("seller1", "Picture lamp");
		lamp.setFavourite(true);
		Product bare = new Product();
		bare.setId(lamp.getId() + 1000);
		bare.setName("Bare stool");
		bare.setUnit("VND");
		bare.setFavourite(true);
		ProductDbAdapter.getInstance(app()).saveOrUpdateFavouriteProduct(lamp);
		ProductDbAdapter.getInstance(app()).saveOrUpdateFavouriteProduct(bare);
		MainActivity main = startMain(new Intent());
		menu(main, R.id.sm_shop);
		waitFor(() -> main.curFragment == Constants.SHOP_FRAGMENT);
		ListView list = (ListView) main.findViewById(R.id.lv_id);
		// The lamp's row, still loading its picture, is reused for the stool at once.
		View row = list.getAdapter().getView(0, null, list);
		ImageView icon = (ImageView) row.findViewById(R.id.im_good_icon);
		list.getAdapter().getView(1, row, list);
		// The pause gives the lamp's picture load time to finish, so the check shows that the load
		// did not land on the reused row.
		pause(1000);
		assertEquals("Bare stool", text(row, R.id.tv_good_name));
		assertEquals(R.drawable.ic_no_image, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void commentsShowNewestFirstReloadOnPullAndNoneSaysNoData() throws Exception {
		Product radio = post("seller1", "Comment radio");
		// Too loud is posted second, so it is the newest comment and must head the list.
		comment("seller2", "Good sound", radio.getId(), 4);
		comment("seller3", "Too loud", radio.getId(), 2);
		Product quiet = post("seller1", "Quiet radio");
		MainActivity main = startMain(new Intent());
		openFromHome(main, radio);
		openComments(main);
		waitFor(() -> list(main).getAdapter().getCount() == 2);
		// The server's own list for the radio gives the newest comment's createdDate, from which
		// the expected date text is built.
		Comment newest = new Gson().<List<Comment>>fromJson(call("GET", "/ws/comment/product?u=&id=" + radio.getId(), null),
				new TypeToken<List<Comment>>() {}.getType()).get(0);
		View first = row(main, 0);
		assertEquals("seller3", text(first, R.id.tv_userName));
		assertEquals("Too loud", text(first, R.id.tv_content));
		assertEquals(2f, ((RatingBar) first.findViewById(R.id.rt_id)).getRating(), 0);
		assertEquals(DateUltils.fullDateToString(new Date(newest.getCreatedDate()), false), text(first, R.id.tv_date));
		assertEquals("Good sound", text(row(main, 1), R.id.tv_content));

		comment("seller2", "Still good", radio.getId(), 5);
		// A drag down the pull-to-refresh layout reloads from the server, which now has a third,
		// newest comment.
		pull(main.findViewById(R.id.ptr_layout));
		waitFor(() -> list(main).getAdapter().getCount() == 3);
		assertEquals("Still good", text(row(main, 0), R.id.tv_content));

		main.onBackPressed();
		main.onBackPressed();
		openFromHome(main, quiet);
		openComments(main);
		// With no comments, the screen toasts msg_no_data and leaves the adapter empty.
		waitFor(() -> main.getString(R.string.msg_no_data).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list(main).getAdapter().getCount());

		// Leaving before the empty reply arrives (no looper turn in between): the reply finds no screen.
		main.onBackPressed();
		main.findViewById(R.id.rtl_id).findViewById(R.id.root).performClick();
		// This runs the fragment switch at once, so the comments screen starts its request, and
		// the back that follows leaves before the looper can deliver the reply.
		main.getSupportFragmentManager().executePendingTransactions();
		main.onBackPressed();
		// The last dialog shown must still close after its screen is gone, and the app stays on
		// the detail.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(Constants.PRODUCT_DETAIL_FRAGMENT, main.curFragment);
	}

	/**
	 * Writing while logged out goes to login and then back to the comments. A post closes the
	 * dialog, toasts success and reloads the list. With the server stopped, the dialog stays open,
	 * and dismissing it starts a reload that fails while the old row stays.
	 */
	@Test
	public void writingACommentNeedsLoginThenPostsTextAndStarsAndReloads() throws Exception {
		Product kettle = post("seller1", "Review kettle");
		MainActivity main = startMain(new Intent());
		openFromHome(main, kettle);
		openComments(main);
		main.findViewById(R.id.bt_write_comment).performClick();
		waitFor(() -> main.curFragment == Constants.LOGIN_FRAGMENT);
		logIn(main, "seller3", "secret3");
		waitFor(() -> main.curFragment == Constants.COMMENT_PRODUCT_FRAGMENT);

		Dialog dialog = writeComment(main, "Nice kettle", 4f);
		waitFor(() -> !dialog.isShowing() && list(main).getAdapter().getCount() == 1);
		assertEquals(main.getString(R.string.success), ShadowToast.getTextOfLatestToast());
		View row = row(main, 0);
		assertEquals("seller3", text(row, R.id.tv_userName));
		assertEquals("Nice kettle", text(row, R.id.tv_content));
		assertEquals(4f, ((RatingBar) row.findViewById(R.id.rt_id)).getRating(), 0);

		// The product opened again carries the new count and rating.
		main.onBackPressed();
		main.onBackPressed();
		openFromHome(main, kettle);
		assertEquals("1", text(main.findViewById(R.id.rtl_id), R.id.tv_comment_number));
		assertEquals(4f, ((RatingBar) main.findViewById(R.id.rtl_id).findViewById(R.id.rt_id)).getRating(), 0);

		// With the server gone, the dialog stays open; closing it reloads, which fails.
		openComments(main);
		waitFor(() -> list(main).getAdapter().getCount() == 1);
		server.stop();
		try {
			Dialog failed = writeComment(main, "Lost", 1f);
			waitFor(() -> main.getString(R.string.msg_unsuccessfull).equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(failed.isShowing());
			failed.dismiss();
			waitFor(() -> main.getString(R.string.msg_network_is_unavailable).equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(1, list(main).getAdapter().getCount());
		} finally {
			// Restarted on the same port in finally, so later tests find a server even when an
			// assertion here fails.
			server = MarketServer.start(8089);
		}
	}

	/**
	 * The inbox needs login, and its list has no adapter while none of seller2's products has
	 * comments. After two comments only the vase is listed, with (2) and a rating of 3.5, the mean
	 * of 5 and 2. Its row opens the vase's comments, newest first.
	 */
	@Test
	public void inboxListsMyCommentedProductsWithCountsAndOpensTheirComments() throws Exception {
		Product vase = post("seller2", "Inbox vase");
		post("seller2", "Inbox jug");
		MainActivity main = startMain(new Intent());
		menu(main, R.id.sm_inbox);
		waitFor(() -> main.curFragment == Constants.LOGIN_FRAGMENT);
		logIn(main, "seller2", "secret2");
		menu(main, R.id.sm_inbox);
		waitFor(() -> main.curFragment == Constants.INBOX_FRAGMENT);
		assertNull(list(main).getAdapter());

		comment("seller1", "Nice vase", vase.getId(), 5);
		comment("seller3", "Small vase", vase.getId(), 2);
		menu(main, R.id.sm_inbox);
		waitFor(() -> main.curFragment == Constants.INBOX_FRAGMENT && list(main).getAdapter() != null);
		ListView list = list(main);
		assertEquals(1, list.getAdapter().getCount());
		View row = row(main, 0);
		assertEquals("Inbox vase", text(row, R.id.tv_productName));
		assertEquals("(2)", text(row, R.id.tv_comment_number));
		assertEquals(3.5f, ((RatingBar) row.findViewById(R.id.rt_id)).getRating(), 0);
		assertEquals(DateUltils.fullDateToString(new Date(vase.getCreatedDate()), false), text(row, R.id.tv_date));

		list.performItemClick(row, 0, 0);
		waitFor(() -> main.curFragment == Constants.COMMENT_PRODUCT_FRAGMENT && list(main).getAdapter().getCount() == 2);
		assertEquals(vase.getId(), main.getDetailProduct().getId());
		assertEquals("Small vase", text(row(main, 0), R.id.tv_content));
	}

	// Helpers

	/** Posts an approved product of the seller in Vehicles/Motorbikes, with one picture. */
	private static Product post(String seller, String name) throws Exception {
		String json = "{\"name\":\"" + name + "\",\"description\":\"d\",\"price\":1000,\"unit\":\"VND\",\"state\":100,"
				+ "\"catalogId\":4,\"topicId\":8,\"locationId\":1,\"count\":1,\"author\":\"" + seller + "\","
				+ "\"images\":[{\"imageName\":\"a.png\",\"baseImage64\":\"" + PNG + "\",\"type\":\"png\"}]}";
		// The server's reply is read as the new Product for its id; approving that id through the
		// admin path lets it appear on the home screen.
		Product p = new Gson().fromJson(call("POST", "/ws/products/upload_product?u=" + seller, json), Product.class);
		call("GET", "/admin/approve?id=" + p.getId(), null);
		return p;
	}

	private static void comment(String user, String text, int productId, int rate) throws Exception {
		// Spaces become + in the query string. The short sleep makes each comment's creation time
		// later than the one before, which the newest-first checks depend on.
		call("POST", "/ws/comment/post?u=" + user + "&c=" + text.replace(" ", "+") + "&p=" + productId + "&r=" + rate, null);
		Thread.sleep(5);
	}

	private static void menu(MainActivity main, int id) {
		((ItemSideMenu) main.findViewById(id)).findViewById(R.id.ll_root).performClick();
	}

	/** Taps the product's cell on the home screen and waits for its detail to load. */
	private static void openFromHome(final MainActivity main, Product product) throws Exception {
		waitFor(() -> main.curFragment == Constants.HOME_FRAGMENT && ((ListView) main.findViewById(R.id.lv_id)).getAdapter() != null);
		ListView list = (ListView) main.findViewById(R.id.lv_id);
		List<Catalog> catalogs = main.getCatalogs();
		// Row i of the home list is taken to be catalog i. A product at index 0 is tapped in cell
		// ig_col1, and any other index in ig_col2.
		for (int i = 0; i < catalogs.size(); i++) {
			for (int j = 0; j < catalogs.get(i).getProducts().size(); j++) {
				if (catalogs.get(i).getProducts().get(j).getId() == product.getId()) {
					View row = list.getAdapter().getView(i, null, list);
					row.findViewById(j == 0 ? R.id.ig_col1 : R.id.ig_col2).findViewById(R.id.view_root).performClick();
					final Product cell = catalogs.get(i).getProducts().get(j);
					// The detail counts as loaded once getDetailProduct is no longer the home
					// cell's object.
					waitFor(() -> main.curFragment == Constants.PRODUCT_DETAIL_FRAGMENT && main.getDetailProduct() != cell);
					return;
				}
			}
		}
		throw new AssertionError(product.getName() + " is not on the home screen");
	}

	private static ListView list(MainActivity main) {
		return (ListView) main.findViewById(R.id.lv_id);
	}

	/**
	 * A null convertView makes the adapter build a new row holding its current data for that
	 * position.
	 */
	private static View row(MainActivity main, int position) {
		return list(main).getAdapter().getView(position, null, list(main));
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** From the detail, the rating row opens the comments. */
	private static void openComments(MainActivity main) throws Exception {
		main.findViewById(R.id.rtl_id).findViewById(R.id.root).performClick();
		waitFor(() -> main.curFragment == Constants.COMMENT_PRODUCT_FRAGMENT && list(main) != null);
	}

	/**
	 * The latest dialog is taken right after the click and returned, so callers can check whether
	 * submitting closed it.
	 */
	private static Dialog writeComment(MainActivity main, String text, float stars) {
		main.findViewById(R.id.bt_write_comment).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_content)).setText(text);
		((RatingBar) dialog.findViewById(R.id.rt_id)).setRating(stars);
		dialog.findViewById(R.id.bt_submit).performClick();
		return dialog;
	}

	/** Logs in on the login screen that is showing. */
	private static void logIn(MainActivity main, String user, String password) throws Exception {
		((EditText) main.findViewById(R.id.et_username)).setText(user);
		((EditText) main.findViewById(R.id.et_password)).setText(password);
		main.findViewById(R.id.bt_login).performClick();
		// Login counts as done once an account is set and the screen has moved off login.
		waitFor(() -> main.getAccount() != null && main.curFragment != Constants.LOGIN_FRAGMENT);
	}

	/** Drags the pull-to-refresh layout down from its top. */
	private static void pull(View layout) {
		// Down at y 10, a move to y 400 after 50 ms, then up there: a 390-pixel drag at a fixed x.
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	private static View row(ListView list, String name) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.tv_good_name)).getText().toString())) {
				return row;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/**
	 * Searches the device's favourites by server id and throws when none matches, so callers need
	 * no null check.
	 */
	private static Product favourite(int id) {
		for (Product p : ProductDbAdapter.getInstance(app()).findFavouritetProduct()) {
			if (p.getId() == id) {
				return p;
			}
		}
		throw new AssertionError("no favourite " + id);
	}
}
