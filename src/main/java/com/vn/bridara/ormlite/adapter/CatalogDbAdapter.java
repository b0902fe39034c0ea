/*
 * Reads and writes Catalog rows through a single lazily created instance that owns its own
 * DbHelper. Every public method fetches the catalog DAO, does its work and calls releaseDb in a
 * finally block. Exceptions are printed and swallowed; methods with a result return false or null
 * instead. Saves look up an existing row by title and update the first match.
 */
package com.vn.bridara.ormlite.adapter;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.vn.bridara.model.Catalog;
import com.vn.bridara.ormlite.DbHelper;

import java.sql.SQLException;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class CatalogDbAdapter {

	private static CatalogDbAdapter instance;
	private DbHelper dbHelper;

	public static CatalogDbAdapter getInstance(Context context) {
		if (instance == null) {
			instance = new CatalogDbAdapter(context);
		}
		return instance;
	}

	private CatalogDbAdapter(Context context) {
		dbHelper = new DbHelper(context);
	}

	public boolean saveOrUpdateCatalog(Catalog catalog) {
		try {
			Dao<Catalog, Integer> catalogDao = dbHelper.getCatalogDao();
			List<Catalog> ctlgs = catalogDao.queryBuilder().where().eq("title", catalog.getTitle()).query();
			Catalog ctg = null;
			// With no title match a new object is written; otherwise the first match is updated
			// and keeps its own id.
			if (CollectionUtils.isEmpty(ctlgs))
				ctg = new Catalog();
			else
				ctg = ctlgs.get(0);
			ctg.setIcon(catalog.getIcon());
			ctg.setTitle(catalog.getTitle());
			catalogDao.createOrUpdate(ctg);

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			dbHelper.releaseDb();
		}
		return true;
	}

	public void saveOrUpdateCatalogs(List<Catalog> catalogs) {
		try {
			Catalog ctg;
			Dao<Catalog, Integer> catalogDao = dbHelper.getCatalogDao();
			// An exception on any item ends the loop, and earlier items stay saved; a null list
			// also lands in the catch.
			for (Catalog item : catalogs) {
				List<Catalog> ctlgs = catalogDao.queryBuilder().where().eq("title", item.getTitle()).query();
				if (CollectionUtils.isEmpty(ctlgs))
					ctg = new Catalog();
				else
					ctg = ctlgs.get(0);

				ctg.setIcon(item.getIcon());
				// The incoming id replaces the matched row's id, so createOrUpdate works by that
				// id: the row holding it is updated, otherwise a row is created.
				ctg.setId(item.getId());
				ctg.setIcon(item.getIcon());
				ctg.setTitle(item.getTitle());
				saveOrUpdate(catalogDao, ctg);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.releaseDb();
		}
	}

	private void saveOrUpdate(Dao<Catalog, Integer> dao, Catalog catalog) throws SQLException {
		dao.createOrUpdate(catalog);
	}

	public List<Catalog> findCatalogs() {
		try {
			Dao<Catalog, Integer> dao = dbHelper.getCatalogDao();
			return dao.queryForAll();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.releaseDb();
		}
		return null;
	}

	public Catalog findCatalogById(int id) {
		try {
			Dao<Catalog, Integer> dao = dbHelper.getCatalogDao();
			// An id with no row makes get(0) throw, which the catch turns into a null result.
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
			Dao<Catalog, Integer> dao = dbHelper.getCatalogDao();
			DeleteBuilder<Catalog, Integer> deleteBuilder = dao.deleteBuilder();
			// Deletes one row per stored id; returns true when the table was empty or every delete
			// ran, and false on an exception, with earlier deletions kept.
			List<Catalog> catalogs = dao.queryForAll();
			if (!CollectionUtils.isEmpty(catalogs)) {
				for (Catalog o : catalogs) {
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
