/*
 * Describes a product both as an ORMLite row on the device and as an object received from the
 * server through Retrofit, where MainActivity gets lists of them. Annotated fields are columns;
 * the rest, such as images, urls, thumb, counters and rate, live in memory only and read back as 0
 * or null from the database. Most fields have paired getters and setters. thumb, createdDate,
 * countView, countCmd, rate, productSameType and accountId have getters only, so a reflective
 * reader must fill them.
 */
package com.vn.bridara.model;

import java.util.List;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import com.vn.bridara.model.ext.ImageOb;

/**
 * Stored with id_ as the local key; id is the server's id. Fields without a column come
 * only from or go only to the server.
 */
@DatabaseTable
public class Product {

	/**
	 * Assigned by ORMLite on insert and 0 before it; MainActivity.deleteShop deletes rows by this
	 * value.
	 */
	@DatabaseField(generatedId = true, columnName = "id_")
	private int id_;
	/**
	 * An ordinary column, not a key, so nothing here stops two rows from holding the same server
	 * id.
	 */
	@DatabaseField
	private int id;
	@DatabaseField
	private boolean approval;
	/**
	 * The explicit name keeps the column catalog_id; other columns take their field names, so
	 * renaming one of those fields changes the table.
	 */
	@DatabaseField(columnName = "catalog_id")
	private int catalogId;
	/**
	 * MainActivity.getPosTopicById turns a topic id like this one into a position in its topic
	 * list, or -1 when absent.
	 */
	@DatabaseField
	private int topicId;
	@DatabaseField
	private int count;
	@DatabaseField
	private String description;
	@DatabaseField
	private double discount;
	@DatabaseField
	private String email;
	@DatabaseField
	private double latitude;
	@DatabaseField
	private double longitude;
	@DatabaseField
	private String makeIn;
	@DatabaseField
	private String name;
	@DatabaseField
	private String phone;
	@DatabaseField
	private double price;
	@DatabaseField
	private String author;
	@DatabaseField
	private int state;
	@DatabaseField
	private String unit;
	/**
	 * The accessors drop the is prefix (isPublic(), setPublic()), but readers that match by field
	 * name, such as Retrofit's default Gson converter used by the RestAdapter, use the name
	 * isPublic; isFavourite below works the same way.
	 */
	@DatabaseField
	private boolean isPublic;
	@DatabaseField
	private boolean isFavourite;
	@DatabaseField
	private String address;
	@DatabaseField
	private String userName;
	/**
	 * Not a column: unlike latitude and longitude, locationId reads back as 0 after loading from
	 * the database.
	 */
	private int locationId;
	private List<String> urls;
	/**
	 * images has a setter but no getter here.
	 */
	private List<ImageOb> images;
	private String thumb;
	private long createdDate;
	private int countView;
	private int countCmd;
	private float rate;
	/**
	 * Other products nested in this one; like every list field here it is not stored.
	 */
	private List<Product> productSameType;
	private int accountId;

	public int getId_() {
		return id_;
	}

	public void setId_(int id_) {
		this.id_ = id_;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isApproval() {
		return approval;
	}

	public void setApproval(boolean approval) {
		this.approval = approval;
	}

	public int getCatalogId() {
		return catalogId;
	}

	public void setCatalogId(int catalogId) {
		this.catalogId = catalogId;
	}

	public int getTopicId() {
		return topicId;
	}

	public void setTopicId(int topicId) {
		this.topicId = topicId;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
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

	public String getMakeIn() {
		return makeIn;
	}

	public void setMakeIn(String makeIn) {
		this.makeIn = makeIn;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public boolean isPublic() {
		return isPublic;
	}

	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}

	public boolean isFavourite() {
		return isFavourite;
	}

	public void setFavourite(boolean isFavourite) {
		this.isFavourite = isFavourite;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getLocationId() {
		return locationId;
	}

	public void setLocationId(int locationId) {
		this.locationId = locationId;
	}

	public List<String> getUrls() {
		return urls;
	}

	public void setUrls(List<String> urls) {
		this.urls = urls;
	}

	public void setImages(List<ImageOb> images) {
		this.images = images;
	}

	public String getThumb() {
		return thumb;
	}

	public long getCreatedDate() {
		return createdDate;
	}

	public int getCountView() {
		return countView;
	}

	public int getCountCmd() {
		return countCmd;
	}

	public float getRate() {
		return rate;
	}

	public List<Product> getProductSameType() {
		return productSameType;
	}

	public int getAccountId() {
		return accountId;
	}
}
