/*
 * Checks the app's foundations under Robolectric: a new DbHelper creates all seven model tables
 * with columns each DAO can read, a database one version behind is upgraded so a Product insert
 * succeeds, and every layout in R.layout inflates inside a FragmentActivity.
 */
package com.vn.bridara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.xmlpull.v1.XmlPullParser;

import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.google.android.gms.maps.SupportMapFragment;
import com.j256.ormlite.dao.Dao;
import com.vn.bridara.model.Product;
import com.vn.bridara.ormlite.DbHelper;

/** The local tables and the layouts. */
public class FoundationTest extends AppTestBase {

	@Test
	public void freshInstallHasAllSevenTablesMatchingTheirModels() throws Exception {
		DbHelper db = new DbHelper(app());
		// sqlite_master also lists tables the platform adds, so the check below uses containsAll
		// rather than equality.
		Cursor c = db.getReadableDatabase().rawQuery("select name from sqlite_master where type = 'table'", null);
		Set<String> tables = new HashSet<String>();
		while (c.moveToNext()) {
			// Names are lowercased so the match does not depend on the case the tables were
			// created with.
			tables.add(c.getString(0).toLowerCase());
		}
		c.close();
		assertTrue(tables.toString(), tables.containsAll(Arrays.asList("product", "catalog", "location", "image", "topic",
				"chatmodel", "chatuser")));
		// Each model's columns are there: a query reads them all.
		for (Dao<?, Integer> dao : Arrays.<Dao<?, Integer>> asList(db.getProductDao(), db.getCatalogDao(), db.getLocationDao(),
				db.getImageDao(), db.getTopicDao(), db.getChatModelDao(), db.getChatUserDao())) {
			// A fresh database holds no rows; a column the table lacks would make this query throw
			// instead of returning empty.
			assertTrue(dao.queryForAll().isEmpty());
		}
		db.releaseDb();
	}

	@Test
	public void upgradeFromAnOlderVersionRebuildsTheTables() throws Exception {
		// A database of the version before, whose product table lacks today's columns.
		SQLiteDatabase old = app().openOrCreateDatabase(DbHelper.DATABASE_NAME, 0, null);
		old.execSQL("create table product (id_ integer primary key, name varchar)");
		// One below the current version, so opening it through DbHelper takes the upgrade path
		// rather than a fresh create.
		old.setVersion(DbHelper.DATABASE_VERSION - 1);
		old.close();
		DbHelper db = new DbHelper(app());
		Product chair = new Product();
		chair.setName("Chair");
		// create returns the number of rows inserted, so 1 shows the upgraded table takes every
		// column Product maps.
		assertEquals(1, db.getProductDao().create(chair));
		db.releaseDb();
	}

	@Test
	public void everyLayoutInflatesInTheAppsTheme() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		LayoutInflater inflater = host.getLayoutInflater();
		for (Field f : R.layout.class.getFields()) {
			int id = f.getInt(null);
			XmlResourceParser xml = host.getResources().getLayout(id);
			// Skips events up to the root element, whose name decides how the layout is inflated.
			while (xml.next() != XmlPullParser.START_TAG) {
			}
			// The components inflate their <merge> layouts into themselves.
			boolean merge = "merge".equals(xml.getName());
			xml.close();
			// A merge root must be attached to a parent when inflated; other roots only take
			// layout params from it.
			assertNotNull(f.getName(), inflater.inflate(id, new LinearLayout(host), merge));
		}
		// MapDetailFragment looks the map up by id and casts it.
		assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.map) instanceof SupportMapFragment);
	}
}
