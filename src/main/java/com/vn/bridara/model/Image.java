/*
 * ORMLite table linking an image url to a product through a product_id column, with a generated
 * row id.
 */
package com.vn.bridara.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Image {

	@DatabaseField(generatedId = true)
	private int id;
	/**
	 * The explicit column name keeps product_id stable even if the field is renamed.
	 */
	@DatabaseField(columnName = "product_id")
	private int productId;
	@DatabaseField
	private String url;

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
