/*
 * Read-only holder of a comment's author, text, rating and creation time, filled by a reflective
 * reader since it has no setters.
 */
package com.vn.bridara.model;

public class Comment {

	private String author;
	private String content;
	private float rate;
	private long createdDate;

	public String getAuthor() {
		return author;
	}

	public String getContent() {
		return content;
	}

	public float getRate() {
		return rate;
	}

	public long getCreatedDate() {
		return createdDate;
	}
}
