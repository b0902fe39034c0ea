/*
 * Keeps a local copy of products and their image URLs, using ORMLite DAOs taken from one shared
 * DbHelper. Rows are found by one of two keys. Column "id_" is used by saveOrUpdate and
 * findProductById, and column "id" by the favourite save and findProductByProductId. Image rows
 * link to a product through product_id, which is filled from getId. A write looks the row up,
 * reuses it or starts a new Product, copies every field onto it and calls createOrUpdate. Most
 * public methods swallow exceptions into a false or null result and call releaseDb in a finally
 * block.
 */
package com.vn.bridara.ormlite.adapter;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.vn.bridara.model.Account;
import com.vn.bridara.model.Image;
import com.vn.bridara.model.Product;
import com.vn.bridara.ormlite.DbHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class ProductDbAdapter {

	private static ProductDbAdapter mInstance;
	/**
	 * Single helper used by every method. Each call takes fresh DAOs from it, and most public
	 * methods release it when they finish.
	 */
	private DbHelper dbHelper;

	private ProductDbAdapter(Context context) {
		this.dbHelper = new DbHelper(context);
	}

	/**
	 * Only the Context from the first call builds the shared DbHelper; the context passed on later
	 * calls is ignored.
	 */
	public static ProductDbAdapter getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ProductDbAdapter(context);
		}
		return mInstance;
	}

	/**
	 * Matches on column "id_", not "id"; returns false only if the lookup, DAO access or write
	 * throws.
	 */
	public boolean saveOrUpdate(Product product) {
		boolean success = false;
		try {
			Dao<Product, Integer> dao = dbHelper.getProductDao();
			// CollectionUtils.isEmpty treats a null result like an empty one, so either case leads
			// to a new Product, which createOrUpdate then inserts.
			List<Product> products = dao.queryBuilder().where()
					.eq("id_", product.getId_()).query();
			Product pro;
			if (CollectionUtils.isEmpty(products)) {
				pro = new Product();
			} else {
				// If several rows share this id_, only the first one returned is overwritten.
				pro = products.get(0);
			}
			saveOrUpdate(dao, pro, product);
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.dbHelper.releaseDb();
		}
		return success;
	}

	/**
	 * Items are written one by one with no transaction: a failing lookup or write stops the loop
	 * and returns false, but earlier items stay saved.
	 */
	public boolean saveOrUpdate(List<Product> productList) {
		boolean success = false;
		try {
			Dao<Product, Integer> dao = dbHelper.getProductDao();
			for (int i = 0; i < productList.size(); i++) {
				Product product = productList.get(i);
				// The lookup runs again for each item. If a list holds two products with the same
				// id_, the second finds the row the first has just written and overwrites it.
				List<Product> products = dao.queryBuilder().where()
						.eq("id_", product.getId_()).query();
				Product pro;
				if (CollectionUtils.isEmpty(products)) {
					pro = new Product();
				} else {
					pro = products.get(0);
				}
				saveOrUpdate(dao, pro, product);
			}
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.dbHelper.releaseDb();
		}
		return success;
	}

	/**
	 * Copies every field, both id and id_, onto the stored or fresh row, then lets createOrUpdate
	 * decide between insert and update. A failed write is thrown to the caller.
	 */
	private void saveOrUpdate(Dao<Product, Integer> dao, Product pro,
			Product product) throws SQLException {
		try {
			pro.setApproval(product.isApproval());
			pro.setCatalogId(product.getCatalogId());
			pro.setTopicId(product.getTopicId());
			pro.setCount(product.getCount());
			pro.setDescription(product.getDescription());
			pro.setDiscount(product.getDiscount());
			pro.setEmail(product.getEmail());
			pro.setLatitude(product.getLatitude());
			pro.setLongitude(product.getLongitude());
			pro.setMakeIn(product.getMakeIn());
			pro.setName(product.getName());
			pro.setPhone(product.getPhone());
			pro.setPrice(product.getPrice());
			pro.setAuthor(product.getAuthor());
			pro.setState(product.getState());
			pro.setUnit(product.getUnit());
			pro.setPublic(product.isPublic());
			pro.setFavourite(product.isFavourite());
			pro.setAddress(product.getAddress());
			// Both keys are copied, so a fresh Product is written with the caller's id and id_
			// rather than default values.
			pro.setId(product.getId());
			pro.setId_(product.getId_());
			pro.setUserName(product.getUserName());
			dao.createOrUpdate(pro);
		} catch (Exception e) {
			throw e;
		}
	}

	// Same as saveOrUpdate, but keeps the local id_ of pro
	private void saveOrUpdateFavourite(Dao<Product, Integer> dao, Product pro,
			Product product) throws SQLException {
		try {
			pro.setApproval(product.isApproval());
			pro.setCatalogId(product.getCatalogId());
			pro.setTopicId(product.getTopicId());
			pro.setCount(product.getCount());
			pro.setDescription(product.getDescription());
			pro.setDiscount(product.getDiscount());
			pro.setEmail(product.getEmail());
			pro.setLatitude(product.getLatitude());
			pro.setLongitude(product.getLongitude());
			pro.setMakeIn(product.getMakeIn());
			pro.setName(product.getName());
			pro.setPhone(product.getPhone());
			pro.setPrice(product.getPrice());
			pro.setAuthor(product.getAuthor());
			pro.setState(product.getState());
			pro.setUnit(product.getUnit());
			pro.setPublic(product.isPublic());
			pro.setFavourite(product.isFavourite());
			pro.setAddress(product.getAddress());
			// id is taken from the incoming product, but id_ keeps the stored row's value, or the
			// default of a fresh Product when no row matched.
			pro.setId(product.getId());
			pro.setUserName(product.getUserName());
			dao.createOrUpdate(pro);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Matches on column "id" and writes the product fields first, then stores each URL as an Image
	 * row. success is set even when saveImageUrls returns false, because that helper catches its
	 * own errors.
	 */
	public boolean saveOrUpdateFavouriteProduct(Product product) {
		boolean success = false;
		try {
			Dao<Product, Integer> dao = dbHelper.getProductDao();
			Dao<Image, Integer> daoImage = dbHelper.getImageDao();
			List<Product> products = dao.queryBuilder().where()
					.eq("id", product.getId()).query();
			Product pro;
			if (CollectionUtils.isEmpty(products)) {
				pro = new Product();
			} else {
				pro = products.get(0);
			}
			saveOrUpdateFavourite(dao, pro, product);
			saveImageUrls(product, daoImage);
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.releaseDb();
		}
		return success;
	}

	/**
	 * For each URL, reuses the Image row with the same product_id and url, or creates one. A
	 * repeated URL therefore adds no second row: urls [a, a] give a single row. A null or empty
	 * URL list writes nothing, and the caller ignores the returned boolean.
	 */
	private boolean saveImageUrls(Product product,
			Dao<Image, Integer> imageUrlDao) {
		try {
			List<String> urls = product.getUrls();
			if (!CollectionUtils.isEmpty(product.getUrls())) {
				for (String url : urls) {
					List<Image> images = imageUrlDao.queryBuilder().where()
							.eq("product_id", product.getId()).and()
							.eq("url", url).query();
					Image temp;
					if (!CollectionUtils.isEmpty(images)) {
						temp = images.get(0);
					} else {
						temp = new Image();
					}
					temp.setProductId(product.getId());
					temp.setUrl(url);
					imageUrlDao.createOrUpdate(temp);
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			dbHelper.releaseDb();
		}
		return false;
	}

	/**
	 * Returns the first row whose id equals productId and whose isFavourite matches. The result is
	 * null when nothing matches or the query throws.
	 */
	public Product findProductByProductIdandFavourite(int productId,
			boolean isFavourite) {
		Product onlineProduct = null;
		Product product = null;
		try {
			Dao<Product, Integer> productDao = dbHelper.getProductDao();
			List<Product> products = productDao.queryBuilder().where()
					.eq("id", productId).and().eq("isFavourite", isFavourite)
					.query();
			if (CollectionUtils.isEmpty(products)) {
				return product;
			}
			onlineProduct = products.get(0);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.dbHelper.releaseDb();
		}
		return onlineProduct;
	}

	/**
	 * Returns the query result, which may be an empty list, or null if getting the DAO or running
	 * the query throws.
	 */
	public List<Product> findProductByCatalog(int catalogId) {
		List<Product> lstProduct = null;
		try {
			Dao<Product, Integer> dao = dbHelper.getProductDao();
			lstProduct = dao.queryBuilder().where().eq("catalog_id", catalogId)
					.query();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.dbHelper.releaseDb();
		}
		return lstProduct;
	}

	/**
	 * Looks the product up by column "id_". Returns the first match, or null when nothing matches
	 * or the query fails.
	 */
	public Product findProductById(int id) {
		Product product = null;
		try {
			Dao<Product, Integer> productDao = dbHelper.getProductDao();
			List<Product> products = productDao.queryBuilder().where()
					.eq("id_", id).query();
			if (CollectionUtils.isEmpty(products)) {
				return product;
			}
			product = products.get(0);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.dbHelper.releaseDb();
		}
		return product;
	}

	/**
	 * Same as findProductById, but matches column "id".
	 */
	public Product findProductByProductId(int id) {
		Product product = null;
		try {
			Dao<Product, Integer> productDao = dbHelper.getProductDao();
			List<Product> products = productDao.queryBuilder().where()
					.eq("id", id).query();
			if (CollectionUtils.isEmpty(products)) {
				return product;
			}
			product = products.get(0);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.dbHelper.releaseDb();
		}
		return product;
	}

	/**
	 * Returns null rather than an empty list when there are no images or the query fails. It uses
	 * the DAO passed in and does not call releaseDb.
	 */
	protected List<String> findUrlsImageByProduct(int productId,
			Dao<Image, Integer> imageDao) {
		try {
			List<Image> imageList = imageDao.queryBuilder().where()
					.eq("product_id", productId).query();
			if (!CollectionUtils.isEmpty(imageList)) {
				List<String> urls = new ArrayList<String>();
				for (Image i : imageList) {
					urls.add(i.getUrl());
				}
				return urls;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The caller supplies a DAO it already holds, and releaseDb is not called here. A failed query
	 * is printed and gives null.
	 */
	protected List<Image> findImagesByProduct(int productId,
			Dao<Image, Integer> imageDao) {
		List<Image> imageList = null;
		try {
			imageList = imageDao.queryBuilder().where()
					.eq("product_id", productId).query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imageList;
	}

	/**
	 * Images are removed only after a product row was actually deleted, using the row's server id
	 * as product_id, as saveImageUrls stores them. Returns false when no row matched.
	 */
	public boolean deleteProductById(int id) {
		boolean success = false;
		try {
			Dao<Product, Integer> productDao = dbHelper.getProductDao();
			Dao<Image, Integer> imageDao = dbHelper.getImageDao();
			boolean result = false;
			// The row is read before it is deleted because its getId value is needed afterwards to
			// find the images, and it can no longer be read once deleteById has removed it.
			Product product = productDao.queryForId(id);
			if (productDao.deleteById(id) > 0) {
				result = true;
			} else {
				result = false;
			}
			if (result) {
				List<Image> images = this.findImagesByProduct(product.getId(), imageDao);
				if (!CollectionUtils.isEmpty(images)) {
					imageDao.delete(images);
				}
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.dbHelper.releaseDb();
		}
		return success;
	}

	/**
	 * Runs the same steps as deleteProductById, using queryForId and deleteById on the value
	 * passed in.
	 */
	public boolean deleteProductByProductId(int id) {
		boolean success = false;
		try {
			Dao<Product, Integer> productDao = dbHelper.getProductDao();
			Dao<Image, Integer> imageDao = dbHelper.getImageDao();
			boolean result = false;
			Product product = productDao.queryForId(id);
			if (productDao.deleteById(id) > 0) {
				result = true;
			} else {
				result = false;
			}
			if (result) {
				List<Image> images = this.findImagesByProduct(product.getId(), imageDao);
				if (!CollectionUtils.isEmpty(images)) {
					imageDao.delete(images);
				}
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.dbHelper.releaseDb();
		}
		return success;
	}

	/**
	 * Returns every product row, favourites and drafts alike, or null if the query fails.
	 */
	public List<Product> findProducts() {
		List<Product> lstProduct = null;
		try {
			Dao<Product, Integer> dao = dbHelper.getProductDao();
			lstProduct = dao.queryForAll();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.dbHelper.releaseDb();
		}
		return lstProduct;
	}

	/**
	 * Drafts are rows that are neither public nor favourite and belong to acc's username, sorted
	 * by descending id_ (orderBy false). Any failure, including a null acc, returns null and
	 * prints nothing.
	 */
	public List<Product> findDraftProductByAccount(Account acc) {
		List<Product> lstProduct = null;
		try {
			Dao<Product, Integer> dao = dbHelper.getProductDao();
			QueryBuilder<Product, Integer> queryBuilder = dao.queryBuilder();
			queryBuilder.where().eq("isPublic", false).and()
					.eq("isFavourite", false).and()
					.eq("userName", acc.getUsername());
			queryBuilder.orderBy("id_", false);
			lstProduct = queryBuilder.query();
		} catch (Exception e) {
		}
		return lstProduct;
	}

	/**
	 * Loads favourites in ascending id_ order, then fills each one's urls from its Image rows,
	 * matched by getId. Products with no images get no setUrls call.
	 */
	public List<Product> findFavouritetProduct() {
		List<Product> lstProduct = null;
		try {
			Dao<Product, Integer> dao = dbHelper.getProductDao();
			Dao<Image, Integer> daoImage = dbHelper.getImageDao();
			QueryBuilder<Product, Integer> queryBuilder = dao.queryBuilder();
			queryBuilder.where().eq("isFavourite", true);
			queryBuilder.orderBy("id_", true);
			lstProduct = queryBuilder.query();

			if (!CollectionUtils.isEmpty(lstProduct)) {
				for (int i = 0; i < lstProduct.size(); i++) {
					List<Image> images = findImagesByProduct(lstProduct.get(i)
							.getId(), daoImage);
					if (!CollectionUtils.isEmpty(images)) {
						List<String> lstImage = new ArrayList<String>();
						for (Image image : images) {
							lstImage.add(image.getUrl());
						}
						lstProduct.get(i).setUrls(lstImage);
					}
				}

			}
		} catch (Exception e) {
			// One failure anywhere, including during the image lookups, discards the whole list.
			lstProduct = null;
		}

		return lstProduct;
	}
}
