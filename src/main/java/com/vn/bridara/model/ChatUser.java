/*
 * ORMLite table summarizing one chat contact: user name, full name, last message, its time,
 * profile and a read flag.
 */
package com.vn.bridara.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class ChatUser {

	/**
	 * The id is generated and clientUserName is not marked unique, so nothing here stops two rows
	 * with the same user name.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String clientUserName;
	@DatabaseField
	private String fullName;
	@DatabaseField
	private String lastMessage;
	@DatabaseField
	private long time;
	@DatabaseField
	private String userProfile;
	@DatabaseField
	private boolean read;

	public int getId() {
		return id;
	}

	public String getClientUserName() {
		return clientUserName;
	}

	public void setClientUserName(String clientUserName) {
		this.clientUserName = clientUserName;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getUserProfile() {
		return userProfile;
	}

	public void setUserProfile(String userProfile) {
		this.userProfile = userProfile;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
