package com.vn.bridara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.xmlpull.v1.XmlPullParser;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.google.android.gms.maps.SupportMapFragment;
import com.j256.ormlite.dao.Dao;
import com.vn.bridara.model.Product;
import com.vn.bridara.ormlite.DbHelper;
import com.vn.bridara.service.retrofit.RemoteServices;
import com.vn.bridara.service.retrofit.RetrofitHelper;

/** Issues 4, 6 and 8: the local tables, the layouts, and the server rules no job test reaches. */
public class FoundationTest extends AppTestBase {

	@Test
	public void freshInstallHasAllSevenTablesMatchingTheirModels() throws Exception {
		DbHelper db = new DbHelper(app());
		Cursor c = db.getReadableDatabase().rawQuery("select name from sqlite_master where type = 'table'", null);
		Set<String> tables = new HashSet<String>();
		while (c.moveToNext()) {
			tables.add(c.getString(0).toLowerCase());
		}
		c.close();
		assertTrue(tables.toString(), tables.containsAll(Arrays.asList("product", "catalog", "location", "image", "topic",
				"chatmodel", "chatuser")));
		// Each model's columns are there: a query reads them all.
		for (Dao<?, Integer> dao : Arrays.<Dao<?, Integer>> asList(db.getProductDao(), db.getCatalogDao(), db.getLocationDao(),
				db.getImageDao(), db.getTopicDao(), db.getChatModelDao(), db.getChatUserDao())) {
			assertTrue(dao.queryForAll().isEmpty());
		}
		db.releaseDb();
	}

	@Test
	public void everyLayoutInflatesInTheAppsTheme() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		LayoutInflater inflater = host.getLayoutInflater();
		for (Field f : R.layout.class.getFields()) {
			int id = f.getInt(null);
			XmlResourceParser xml = host.getResources().getLayout(id);
			while (xml.next() != XmlPullParser.START_TAG) {
			}
			// The components inflate their <merge> layouts into themselves.
			boolean merge = "merge".equals(xml.getName());
			xml.close();
			assertNotNull(f.getName(), inflater.inflate(id, new LinearLayout(host), merge));
		}
		// MapDetailFragment looks the map up by id and casts it.
		assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.map) instanceof SupportMapFragment);
	}

	@Test
	public void detailCountsViewsAndGivesTheFirstImageAsThumb() throws Exception {
		final RemoteServices api = services();
		Product first = call(cb -> api.detailProduct(11, "", 0, 0, 0, 5, cb));
		Product p = call(cb -> api.detailProduct(11, "", 0, 0, 0, 5, cb));
		assertEquals(first.getCountView() + 1, p.getCountView());
		assertEquals(p.getUrls().get(0), p.getThumb());
	}

	@Test
	public void updateAndRemoveRefuseWhoIsNotTheOwner() throws Exception {
		final RemoteServices api = services();
		final Product p = call(cb -> api.detailProduct(4, "", 0, 0, 0, 5, cb));
		p.setName("Taken over");
		assertEquals(-1, (int) FoundationTest.<Integer>call(cb -> api.updateProduct(p, "seller1", cb)));
		assertEquals(-1, (int) FoundationTest.<Integer>call(cb -> api.removeProduct(4, "seller1", cb)));
		assertEquals("Men's jacket", call((Consumer<Callback<Product>>) cb -> api.detailProduct(4, "", 0, 0, 0, 5, cb)).getName());
	}

	private static RemoteServices services() {
		app();
		return RetrofitHelper.getRemoveServices();
	}

	/** Sends a request through the app's RestAdapter and waits for its callback on the main looper. */
	@SuppressWarnings("unchecked")
	private static <T> T call(Consumer<Callback<T>> request) throws Exception {
		final Object[] reply = new Object[1];
		final boolean[] done = new boolean[1];
		request.accept(new Callback<T>() {
			@Override
			public void success(T t, Response response) {
				reply[0] = t;
				done[0] = true;
			}

			@Override
			public void failure(RetrofitError error) {
				reply[0] = error;
				done[0] = true;
			}
		});
		waitFor(() -> done[0]);
		if (reply[0] instanceof RetrofitError) {
			throw (RetrofitError) reply[0];
		}
		return (T) reply[0];
	}
}
