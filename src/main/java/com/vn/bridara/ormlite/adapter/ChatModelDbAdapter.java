/*
 * Stores and queries ChatModel rows through a single lazily created instance with its own
 * DbHelper. Writes look up an existing row by the pair of clientUserName and time and copy the
 * incoming fields onto it, so that pair acts as the message key. Reads filter by client name, and
 * optionally by the read column. Each public method releases the helper in a finally block and
 * prints any exception, returning false or null where it has a result.
 */
package com.vn.bridara.ormlite.adapter;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.vn.bridara.model.ChatModel;
import com.vn.bridara.model.ChatUser;
import com.vn.bridara.ormlite.DbHelper;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class ChatModelDbAdapter {
	private static ChatModelDbAdapter instance;
	private DbHelper dbHelper;

	public static ChatModelDbAdapter getInstance(Context context) {
		if (instance == null) {
			instance = new ChatModelDbAdapter(context);
		}
		return instance;
	}

	private ChatModelDbAdapter(Context context) {
		dbHelper = new DbHelper(context);
	}

	/**
	 * Save or update chat object
	 */
	public boolean saveOrUpdate(ChatModel chatModel) {
		try {
			Dao<ChatModel, Integer> chatModelDao = dbHelper.getChatModelDao();
			// Example: two messages from the same client with the same time end up as one row
			// holding the later message.
			List<ChatModel> ctlgs = chatModelDao.queryBuilder().where().eq("clientUserName", chatModel.getClientUserName()).and()
					.eq("time", chatModel.getTime()).query();
			ChatModel temp = null;
			if (CollectionUtils.isEmpty(ctlgs))
				temp = new ChatModel();
			else
				temp = ctlgs.get(0);
			// Only the fields below are copied; a matched row keeps its own id, so createOrUpdate
			// updates that row.
			temp.setMessage(chatModel.getMessage());
			temp.setOwnMessage(chatModel.isOwnMessage());
			temp.setTime(chatModel.getTime());
			temp.setClientUserName(chatModel.getClientUserName());
			temp.setProductId(chatModel.getProductId());
			temp.setProductName(chatModel.getProductName());
			temp.setProductImageUrl(chatModel.getProductImageUrl());
			chatModelDao.createOrUpdate(temp);

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			dbHelper.releaseDb();
		}
		return true;
	}

	/**
	 * Save or update chat objects
	 */
	public void saveOrUpdate(List<ChatModel> chatModels) {
		ChatModel temp;
		try {
			Dao<ChatModel, Integer> chatModelDao = dbHelper.getChatModelDao();
			// Uses the same matching as the single-object save; an exception on one item stops the
			// rest, and the caller gets no result to check.
			for (ChatModel item : chatModels) {
				List<ChatModel> ctlgs = chatModelDao.queryBuilder().where().eq("clientUserName", item.getClientUserName()).and()
						.eq("time", item.getTime()).query();
				if (CollectionUtils.isEmpty(ctlgs))
					temp = new ChatModel();
				else
					temp = ctlgs.get(0);
				temp.setMessage(item.getMessage());
				temp.setOwnMessage(item.isOwnMessage());
				temp.setTime(item.getTime());
				temp.setClientUserName(item.getClientUserName());
				temp.setProductId(item.getProductId());
				temp.setProductName(item.getProductName());
				temp.setProductImageUrl(item.getProductImageUrl());
				chatModelDao.createOrUpdate(temp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.releaseDb();
		}
	}

	public List<ChatModel> findByClient(ChatUser chatUser) {
		try {
			Dao<ChatModel, Integer> chatModelDao = dbHelper.getChatModelDao();
			// A null chatUser throws inside the try and yields null, like any other failure.
			return chatModelDao.queryBuilder().where().eq("clientUserName", chatUser.getClientUserName()).query();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.releaseDb();
		}
		return null;
	}

	public List<ChatModel> findByClientandRead(ChatUser chatUser, boolean isRead) {
		try {
			Dao<ChatModel, Integer> chatModelDao = dbHelper.getChatModelDao();
			// Adds a match on the read column to the client filter, so only that client's rows
			// with the given flag come back.
			return chatModelDao.queryBuilder().where().eq("clientUserName", chatUser.getClientUserName()).and().eq("read", isRead).query();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.releaseDb();
		}
		return null;
	}

	public List<ChatModel> findAlls() {
		try {
			Dao<ChatModel, Integer> chatModelDao = dbHelper.getChatModelDao();
			// No ordering is applied; an empty table gives an empty list, while null means the
			// query failed.
			return chatModelDao.queryForAll();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.releaseDb();
		}
		return null;
	}

	public boolean deleteAllRecords() {
		try {
			Dao<ChatModel, Integer> dao = dbHelper.getChatModelDao();
			DeleteBuilder<ChatModel, Integer> deleteBuilder = dao.deleteBuilder();
			// Deletes one row per stored id; returns true when the table was empty or all deletes
			// ran, and false on an exception, with rows deleted before it staying deleted.
			List<ChatModel> chatModels = dao.queryForAll();
			if (!CollectionUtils.isEmpty(chatModels)) {
				for (ChatModel o : chatModels) {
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
