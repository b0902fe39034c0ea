/*
 * Stores chat messages as ORMLite rows with a generated id. Each row holds a client user name, a
 * time, the text, an optional product reference by id, name and image url, and own and read flags,
 * while the profile and full name live in memory only.
 */
package com.vn.bridara.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class ChatModel {

	/**
	 * Assigned by ORMLite when the row is created and 0 before that; there is no setter.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String clientUserName;
	@DatabaseField
	private long time;
	@DatabaseField
	private String message;
	/**
	 * productId is a String here while Product.id is an int, so comparing them needs a conversion.
	 */
	@DatabaseField
	private String productId;
	@DatabaseField
	private String productName;
	@DatabaseField
	private String productImageUrl;
	@DatabaseField
	private boolean ownMessage;
	@DatabaseField
	private boolean read;
	/**
	 * userProfile and fullName are not columns, so they read back as null after loading from the
	 * database.
	 */
	private String userProfile;
	private String fullName;

	public int getId() {
		return id;
	}

	public String getClientUserName() {
		return clientUserName;
	}

	public void setClientUserName(String clientUserName) {
		this.clientUserName = clientUserName;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductImageUrl() {
		return productImageUrl;
	}

	public void setProductImageUrl(String productImageUrl) {
		this.productImageUrl = productImageUrl;
	}

	public boolean isOwnMessage() {
		return ownMessage;
	}

	public void setOwnMessage(boolean ownMessage) {
		this.ownMessage = ownMessage;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public String getUserProfile() {
		return userProfile;
	}

	public void setUserProfile(String userProfile) {
		this.userProfile = userProfile;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
}
