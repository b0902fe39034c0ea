/*
 * Plain holder of a geographic lookup result: city, country and region codes and names, IP, time
 * zone, zip code and coordinates, all as strings with getters and setters.
 */
package com.vn.bridara.model;

public class CountryInfor {

	private String city;
	/**
	 * MainActivity.updateRegId sends country_code to the server, or an empty string when no
	 * CountryInfor is stored.
	 */
	private String country_code;
	private String country_name;
	private String ip;
	private String region_code;
	private String region_name;
	private String time_zone;
	private String zip_code;
	/**
	 * Latitude and longitude are strings here, unlike the doubles of Location and Product, so they
	 * need parsing before any arithmetic.
	 */
	private String latitude;
	private String longitude;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry_code() {
		return country_code;
	}

	public void setCountry_code(String country_code) {
		this.country_code = country_code;
	}

	public String getCountry_name() {
		return country_name;
	}

	public void setCountry_name(String country_name) {
		this.country_name = country_name;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getRegion_code() {
		return region_code;
	}

	public void setRegion_code(String region_code) {
		this.region_code = region_code;
	}

	public String getRegion_name() {
		return region_name;
	}

	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}

	public String getTime_zone() {
		return time_zone;
	}

	public void setTime_zone(String time_zone) {
		this.time_zone = time_zone;
	}

	public String getZip_code() {
		return zip_code;
	}

	public void setZip_code(String zip_code) {
		this.zip_code = zip_code;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
