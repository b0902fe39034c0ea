/*
 * Plain holder of a user's login and profile fields, with getters and setters and no logic.
 */
package com.vn.bridara.model;

/**
 * Kept in SharedPreferences, not in the database. error is only sent by the server
 * (-1 = wrong password).
 */
public class Account {

	/**
	 * MainActivity sends this username to the server when it fetches the inbox.
	 */
	private String username;
	private String password;
	private String email;
	private String firstname;
	private String lastname;
	private String phone;
	private String address;
	private String birth_date;
	/**
	 * Held apart from birth_date; setting one leaves the other unchanged.
	 */
	private long brithDay;
	private boolean active;
	private boolean social;
	private int locationId;
	/**
	 * With no setter, error keeps its default 0 unless a reflective reader such as a JSON parser
	 * fills the field, so 0 means no error was set.
	 */
	private int error;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBirth_date() {
		return birth_date;
	}

	public void setBirth_date(String birth_date) {
		this.birth_date = birth_date;
	}

	public long getBrithDay() {
		return brithDay;
	}

	public void setBrithDay(long brithDay) {
		this.brithDay = brithDay;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isSocial() {
		return social;
	}

	public void setSocial(boolean social) {
		this.social = social;
	}

	public int getLocationId() {
		return locationId;
	}

	public void setLocationId(int locationId) {
		this.locationId = locationId;
	}

	public int getError() {
		return error;
	}
}
