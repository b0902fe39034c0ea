/*
 * Holds an approval notice: an action code, two texts in fields en and vn, a products string and a
 * user name.
 */
package com.vn.bridara.model;

public class NotificationApproval {

	private int action;
	private String en;
	private String vn;
	/**
	 * action and products have setters but no getters in this class.
	 */
	private String products;
	private String userName;

	public void setAction(int action) {
		this.action = action;
	}

	public String getEn() {
		return en;
	}

	public void setEn(String en) {
		this.en = en;
	}

	public String getVn() {
		return vn;
	}

	public void setVn(String vn) {
		this.vn = vn;
	}

	public void setProducts(String products) {
		this.products = products;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
