/*
 * Stores ChatUser rows keyed by clientUserName through a single lazily created instance with its
 * own DbHelper. Saves update the first row with a matching name or add one; reads fetch one user
 * by name or list all users. Each public method releases the helper in a finally block and turns
 * exceptions into false or null.
 */
package com.vn.bridara.ormlite.adapter;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.vn.bridara.model.ChatUser;
import com.vn.bridara.ormlite.DbHelper;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class ChatUserDbAdapter {
	private static ChatUserDbAdapter instance;
	private DbHelper dbHelper;

	public static ChatUserDbAdapter getInstance(Context context) {
		if (instance == null) {
			instance = new ChatUserDbAdapter(context);
		}
		return instance;
	}

	private ChatUserDbAdapter(Context context) {
		dbHelper = new DbHelper(context);
	}

	/**
	 * Save or update chat user
	 */
	public boolean saveOrUpdate(ChatUser chatUser) {
		try {
			Dao<ChatUser, Integer> chatUserDao = dbHelper.getChatUserDao();
			List<ChatUser> ctlgs = chatUserDao.queryBuilder().where().eq("clientUserName", chatUser.getClientUserName()).query();
			ChatUser temp = null;
			if (CollectionUtils.isEmpty(ctlgs))
				temp = new ChatUser();
			else
				temp = ctlgs.get(0);
			// Every listed field is overwritten, including read, so saving with read false resets
			// a stored true.
			temp.setTime(chatUser.getTime());
			temp.setClientUserName(chatUser.getClientUserName());
			temp.setUserProfile(chatUser.getUserProfile());
			temp.setFullName(chatUser.getFullName());
			temp.setRead(chatUser.isRead());
			temp.setLastMessage(chatUser.getLastMessage());
			chatUserDao.createOrUpdate(temp);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			dbHelper.releaseDb();
		}
		return true;
	}

	public ChatUser findByClientName(String clientUserName) {
		try {
			Dao<ChatUser, Integer> chatUserDao = dbHelper.getChatUserDao();
			List<ChatUser> ctlgs = chatUserDao.queryBuilder().where().eq("clientUserName", clientUserName).query();
			// A missing name and a failed query both return null.
			if (CollectionUtils.isEmpty(ctlgs))
				return null;
			else
				return ctlgs.get(0);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.releaseDb();
		}
		return null;
	}

	public List<ChatUser> findAlls() {
		try {
			Dao<ChatUser, Integer> chatUserDao = dbHelper.getChatUserDao();
			// Newest time comes first; read orders only the users that share a time, descending.
			return	chatUserDao.queryBuilder().orderBy("time", false).orderBy("read", false).query();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.releaseDb();
		}
		return null;
	}

	public boolean deleteAllRecords() {
		try {
			Dao<ChatUser, Integer> dao = dbHelper.getChatUserDao();
			DeleteBuilder<ChatUser, Integer> deleteBuilder = dao.deleteBuilder();
			// Deletes per stored id; returns true when the table was empty or all deletes ran, and
			// false on an exception.
			List<ChatUser> chatUsers = dao.queryForAll();
			if (!CollectionUtils.isEmpty(chatUsers)) {
				for (ChatUser o : chatUsers) {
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
