/*
 * Opens the local SQLite database through OrmLite, creates the seven entity tables when they are
 * missing, and hands out one lazily fetched DAO per entity. The adapters build a helper with the
 * one-argument constructor, take a DAO from it, and call releaseDb after each operation. releaseDb
 * clears the cached DAOs and closes the connection source. onUpgrade drops and recreates every
 * table whenever the stored version is below DATABASE_VERSION, so local rows do not survive a
 * version bump.
 */
package com.vn.bridara.ormlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.vn.bridara.model.Catalog;
import com.vn.bridara.model.ChatModel;
import com.vn.bridara.model.ChatUser;
import com.vn.bridara.model.Image;
import com.vn.bridara.model.Location;
import com.vn.bridara.model.Product;
import com.vn.bridara.model.Topic;
import com.vn.bridara.utils.LogUtility;

import java.sql.SQLException;

/**
 * Database helper class used to manage the creation and upgrading of your
 * database. This class also usually provides the DAOs used by the other classes
 * to update the local mDatabase.
 * 
 *
 */
public class DbHelper extends OrmLiteSqliteOpenHelper {

	private final String TAG = "DbHelper";

	public static final String DATABASE_NAME = "ecommerce";
	/**
	 * Raising this makes the framework call onUpgrade on existing installs, which drops all seven
	 * tables and their rows.
	 */
	public static final int DATABASE_VERSION = 8;

	private Dao<Product, Integer> productDao;
	private Dao<Catalog, Integer> catalogDao;
	private Dao<Location, Integer> locationDao;
	private Dao<Image, Integer> imageDao;
	private Dao<Topic, Integer> topicDao;

	private Dao<ChatModel, Integer> chatModelDao;
	private Dao<ChatUser, Integer> chatUserDao;
	private ConnectionSource connectionSource;
	private SQLiteDatabase database;
	public Context context;

	public DbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Opening the database here can make the framework run onCreate or onUpgrade before the
		// next line assigns connectionSource.
		database = this.getWritableDatabase();
		connectionSource = getConnectionSource();
		// Runs table creation again now that connectionSource is set, so any table still missing
		// is created; existing tables are left as they are.
		onCreate(database, connectionSource);
	}

	/**
	 * The name, factory and version arguments are not used; the class constants go to the
	 * superclass. This constructor neither opens the database nor creates tables, and of the two
	 * constructors only this one stores context.
	 */
	public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
		connectionSource = getConnectionSource();
	}

	public void initDatabase() {
		onCreate(database, getConnectionSource());
	}

	public Context getApplicationContext() {
		return context;
	}

	// Tables are always created through the connectionSource field, not the passed one
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource source) {
		try {
			TableUtils.createTableIfNotExists(connectionSource, Product.class);
			TableUtils.createTableIfNotExists(connectionSource, Catalog.class);
			TableUtils.createTableIfNotExists(connectionSource, Location.class);
			TableUtils.createTableIfNotExists(connectionSource, Image.class);
			TableUtils.createTableIfNotExists(connectionSource, Topic.class);
			TableUtils.createTableIfNotExists(connectionSource, ChatModel.class);
			TableUtils.createTableIfNotExists(connectionSource, ChatUser.class);
		} catch (Exception e) {
			LogUtility.W(TAG, "onCreate" + e);
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {
		// Every upgrade takes the same path, from any older version: drop everything, then
		// recreate; equal or lower versions do nothing here.
		if (oldVer < newVer) {
			try {
				// Drop the tables of the old version
				TableUtils.dropTable(connectionSource, Product.class, true);
				// The true argument makes each drop ignore errors, so a table that does not exist
				// does not stop the drops that follow.
				TableUtils.dropTable(connectionSource, Catalog.class, true);
				TableUtils.dropTable(connectionSource, Location.class, true);
				TableUtils.dropTable(connectionSource, Image.class, true);
				TableUtils.dropTable(connectionSource, Topic.class, true);
				TableUtils.dropTable(connectionSource, ChatModel.class, true);
				TableUtils.dropTable(connectionSource, ChatUser.class, true);
				// Recreate the tables
				onCreate(sqLiteDatabase, connectionSource);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Empties only the Product table by dropping and recreating it; returns false only if the drop
	 * throws, since onCreate logs its own errors.
	 */
	public boolean clearData() {
		try {
			TableUtils.dropTable(connectionSource, Product.class, true);
			onCreate(database, connectionSource);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void close() {
		super.close();
		productDao = null;
		locationDao = null;
		catalogDao = null;
		topicDao  = null;
		
		chatModelDao = null;
		chatUserDao = null;
	}

	/**
	 * The adapters call this after each operation; with the cached DAOs cleared, the next getter
	 * call goes back to getDao.
	 */
	public void releaseDb() {
		productDao = null;
		locationDao = null;
		catalogDao = null;
		topicDao  = null;

		chatModelDao = null;
		chatUserDao = null;
		
		if (connectionSource != null) {
			connectionSource.closeQuietly();
		}
	}

	/**
	 * Each DAO getter caches on first success; if getDao throws, the error is logged, null is
	 * returned and the next call tries again.
	 */
	public Dao<Product, Integer> getProductDao() {
		if (productDao == null) {
			try {
				productDao = getDao(Product.class);
			} catch (SQLException e) {
				LogUtility.W(TAG, "Can't create ProductDao" + e);
			}
		}
		return productDao;
	}

	public Dao<Location, Integer> getLocationDao() {
		if (locationDao == null) {
			try {
				locationDao = getDao(Location.class);
			} catch (SQLException e) {
				LogUtility.W(TAG, "Can't create LocationDao" + e);
			}
		}
		return locationDao;
	}

	public Dao<Catalog, Integer> getCatalogDao() {
		if (catalogDao == null) {
			try {
				catalogDao = getDao(Catalog.class);
			} catch (SQLException e) {
				LogUtility.W(TAG, "Can't create CatalogDao" + e);
			}
		}

		return catalogDao;
	}

	public Dao<Image, Integer> getImageDao() {
		if (imageDao == null) {
			try {
				imageDao = getDao(Image.class);
			} catch (SQLException e) {
				LogUtility.W(TAG, "Can't create ImageDao" + e);
			}
		}
		return imageDao;
	}

	public Dao<Topic, Integer> getTopicDao() {
		if (topicDao == null) {
			try {
				topicDao = getDao(Topic.class);
			} catch (SQLException e) {
				LogUtility.W(TAG, "Can't create topicDao" + e);
			}
		}

		return topicDao;
	}
	
	public Dao<ChatModel, Integer> getChatModelDao() {
		if (chatModelDao == null) {
			try {
				chatModelDao = getDao(ChatModel.class);
			} catch (SQLException e) {
				LogUtility.W(TAG, "Can't create chatModelDao" + e);
			}
		}

		return chatModelDao;
	}
	
	public Dao<ChatUser, Integer> getChatUserDao() {
		if (chatUserDao == null) {
			try {
				chatUserDao = getDao(ChatUser.class);
			} catch (SQLException e) {
				LogUtility.W(TAG, "Can't create chatUserDao" + e);
			}
		}

		return chatUserDao;
	}
}
