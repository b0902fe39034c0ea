/*
 * Carries a product summary (name, price, discount, unit, state and thumbnail) with getters only,
 * so each field keeps its default null or 0 unless a reflective reader fills it.
 */
package com.vn.bridara.model;

public class BriefProduct {

	private String name;
	private double price;
	private double discount;
	private String unit;
	private int state;
	private String thumb;

	public String getName() {
		return name;
	}

	public double getPrice() {
		return price;
	}

	public double getDiscount() {
		return discount;
	}

	public String getUnit() {
		return unit;
	}

	public int getState() {
		return state;
	}

	public String getThumb() {
		return thumb;
	}
}
