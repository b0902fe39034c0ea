/*
 * ORMLite table of topics with an id supplied by the code, a title, a second title in title_en,
 * and the catalogId of the catalog it belongs to.
 */
package com.vn.bridara.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Topic {

	@DatabaseField(id = true)
	private int id;
	/**
	 * MainActivity.getListTopicByCategoryId groups topics by comparing this value with a catalog
	 * id.
	 */
	@DatabaseField
	private int catalogId;
	@DatabaseField
	private String title;
	@DatabaseField
	private String title_en;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCatalogId() {
		return catalogId;
	}

	public void setCatalogId(int catalogId) {
		this.catalogId = catalogId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle_en() {
		return title_en;
	}

	public void setTitle_en(String title_en) {
		this.title_en = title_en;
	}
}
