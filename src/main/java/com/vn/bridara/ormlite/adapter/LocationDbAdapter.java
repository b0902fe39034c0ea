/*
 * Syncs a list of Location rows into the local table and reads them back, through a single lazily
 * created instance with its own DbHelper. saveOrUpdate walks the list, and saveLocation matches
 * each item by name, copies its fields and id, and writes it. findLocations returns the rows
 * ordered by priority. Public methods release the helper in a finally block and turn exceptions
 * into false or null.
 */
package com.vn.bridara.ormlite.adapter;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.vn.bridara.model.Location;
import com.vn.bridara.ormlite.DbHelper;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class LocationDbAdapter {

	private static LocationDbAdapter instance;
	private DbHelper dbHelper;

	public static LocationDbAdapter getInstance(Context context) {
		if (instance == null) {
			instance = new LocationDbAdapter(context);
		}
		return instance;
	}

	private LocationDbAdapter(Context context) {
		dbHelper = new DbHelper(context);
	}

	public boolean saveOrUpdate(List<Location> locations) {
		try {
			Dao<Location, Integer> dao = dbHelper.getLocationDao();
			// A null or empty list returns false without writing; the finally block still releases
			// the helper.
			if (!CollectionUtils.isEmpty(locations)) {
				for (Location location : locations) {
					// saveLocation catches its own exceptions, so a failing item is skipped, the
					// rest are saved, and the method still returns true.
					saveLocation(dao, location);
				}
			} else
				return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			dbHelper.releaseDb();
		}
		return true;
	}

	/**
	 * Uses the caller's DAO and does not release the helper; saveOrUpdate does that once after the
	 * loop.
	 */
	protected void saveLocation(Dao<Location, Integer> dao, Location location) {
		try {
			List<Location> lcs = dao.queryBuilder().where().eq("name", location.getName()).query();
			Location loc = null;
			if (CollectionUtils.isEmpty(lcs))
				loc = new Location();
			else
				loc = lcs.get(0);

			// Priority is not copied, so an existing local priority is kept
			loc.setCountry(location.getCountry());
			loc.setLatitude(location.getLatitude());
			loc.setLongitude(location.getLongitude());
			loc.setName(location.getName());
			// The incoming id is set on the row. createOrUpdate updates an existing row with that
			// id, or creates it.
			loc.setId(location.getId());
			dao.createOrUpdate(loc);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<Location> findLocations() {
		try {
			Dao<Location, Integer> dao = dbHelper.getLocationDao();
			// Highest priority comes first; ties have no set order.
			return dao.queryBuilder().orderBy("priority", false).query();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.releaseDb();
		}
		return null;
	}

	public Location findLocationById(int id) {
		try {
			Dao<Location, Integer> dao = dbHelper.getLocationDao();
			// An id with no row makes get(0) throw, so the result is null.
			return dao.queryBuilder().where().eq("id", id).query().get(0);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.releaseDb();
		}
		return null;
	}

	public boolean deleteAllRecords() {
		try {
			Dao<Location, Integer> dao = dbHelper.getLocationDao();
			DeleteBuilder<Location, Integer> deleteBuilder = dao.deleteBuilder();
			List<Location> locations = dao.queryForAll();
			if (!CollectionUtils.isEmpty(locations)) {
				for (Location o : locations) {
					deleteBuilder.where().eq("id", o.getId());
					deleteBuilder.delete();
				}
			} else
				return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			dbHelper.releaseDb();
		}
		return true;
	}

}
