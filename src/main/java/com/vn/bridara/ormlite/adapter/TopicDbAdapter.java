/*
 * Keeps topics locally through an ORMLite DAO taken from the DbHelper of a lazily created
 * singleton. A save looks the topic up by id, reuses the row or starts a new Topic, copies title,
 * English title, catalog id and id onto it, and calls createOrUpdate. A read returns the query
 * result, or null on failure. Every method releases the helper in a finally block.
 */
package com.vn.bridara.ormlite.adapter;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.vn.bridara.model.Topic;
import com.vn.bridara.ormlite.DbHelper;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class TopicDbAdapter {

	private DbHelper dbHelper;
	private static TopicDbAdapter mInstance;

	private TopicDbAdapter(Context context) {
		dbHelper = new DbHelper(context);
	}

	/**
	 * Only the Context from the first call builds the DbHelper; later arguments are ignored.
	 */
	public static TopicDbAdapter getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new TopicDbAdapter(context);
		}
		return mInstance;
	}

	public boolean saveOrUpdate(Topic topic) {
		boolean success = false;
		try {
			Dao<Topic, Integer> topicDao = dbHelper.getTopicDao();
			List<Topic> topicList = topicDao.queryBuilder().where()
					.eq("id", topic.getId()).query();
			Topic temp;
			if (CollectionUtils.isEmpty(topicList)) {
				temp = new Topic();
			} else {
				temp = topicList.get(0);
			}
			temp.setTitle(topic.getTitle());
			temp.setTitle_en(topic.getTitle_en());
			temp.setCatalogId(topic.getCatalogId());
			temp.setId(topic.getId());
			topicDao.createOrUpdate(temp);
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.releaseDb();
		}
		return success;
	}

	/**
	 * Returns nothing, so a failure is only printed. Topics are written one at a time with no
	 * transaction, so a failing item stops the loop while earlier topics stay saved.
	 */
	public void saveOrUpdate(List<Topic> topicList) {
		try {
			Dao<Topic, Integer> topicDao = dbHelper.getTopicDao();
			for (Topic item : topicList) {
				List<Topic> temp = topicDao.queryBuilder().where()
						.eq("Id", item.getId()).query();
				Topic tp;
				if (CollectionUtils.isEmpty(temp)) {
					tp = new Topic();
				} else {
					tp = temp.get(0);
				}
				tp.setCatalogId(item.getCatalogId());
				tp.setTitle(item.getTitle());
				tp.setTitle_en(item.getTitle_en());
				tp.setId(item.getId());
				topicDao.createOrUpdate(tp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.dbHelper.releaseDb();
		}
	}

	public List<Topic> findTopics() {
		List<Topic> lstTopic = null;
		try {
			Dao<Topic, Integer> dao = dbHelper.getTopicDao();
			lstTopic = dao.queryForAll();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.dbHelper.releaseDb();
		}
		return lstTopic;
	}

	public List<Topic> findTopicByCatalogId(int catId) {
		List<Topic> lstTopic = null;
		try {
			Dao<Topic, Integer> dao = dbHelper.getTopicDao();
			lstTopic = dao.queryBuilder().where().eq("catalogId", catId)
					.query();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.dbHelper.releaseDb();
		}
		return lstTopic;
	}

	public Topic findTopicById(int id) {
		Topic topic = null;
		try {
			Dao<Topic, Integer> dao = dbHelper.getTopicDao();
			// On an empty result get(0) throws, and the catch turns that into a null return.
			topic = dao.queryBuilder().where().eq("Id", id).query().get(0);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.dbHelper.releaseDb();
		}
		return topic;
	}

	/**
	 * Deletes topics one at a time with a single DeleteBuilder, setting its where clause to the
	 * current topic's Id before each delete. Returns true when the table is already empty, and
	 * false as soon as a query or delete throws.
	 */
	public boolean deleteAllRecords() {
		boolean success = true;
		try {
			Dao<Topic, Integer> dao = dbHelper.getTopicDao();
			DeleteBuilder<Topic, Integer> deleteBuilder = dao.deleteBuilder();
			List<Topic> topicList = dao.queryForAll();
			if (!CollectionUtils.isEmpty(topicList)) {
				for (Topic topic : topicList) {
					deleteBuilder.where().eq("Id", topic.getId());
					deleteBuilder.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		} finally {
			this.dbHelper.releaseDb();
		}
		return success;
	}
}
