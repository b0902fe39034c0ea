/*
 * ORMLite table of places with an id supplied by the code, a name, a country, coordinates as
 * doubles and a priority.
 */
package com.vn.bridara.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Location {

	/**
	 * MainActivity.getLocationById looks places up by this id.
	 */
	@DatabaseField(id = true)
	private int id;
	@DatabaseField
	private String name;
	@DatabaseField
	private String country;
	@DatabaseField
	private double latitude;
	@DatabaseField
	private double longitude;
	/**
	 * priority is a stored column with no accessor here, so only ORMLite or another reflective
	 * reader sets it.
	 */
	@DatabaseField
	private int priority;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
