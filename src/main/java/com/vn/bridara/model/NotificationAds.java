/*
 * Holds the fields of an advertising notice: an action code, title, image, description and url.
 */
package com.vn.bridara.model;

public class NotificationAds {

	/**
	 * action has a setter but no getter in this class.
	 */
	private int action;
	private String title;
	private String image;
	private String desc;
	private String url;

	public void setAction(int action) {
		this.action = action;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
