/*
 * Plain holder of a picture being added: a local flag, a bitmap, a url and the ImageView showing
 * it; it is not a database table.
 */
package com.vn.bridara.model;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class Image2Add {

	private boolean local;
	private Bitmap bitmap;
	private String url;
	/**
	 * Holding the ImageView keeps that view, and through it its Context, reachable as long as this
	 * object is.
	 */
	private ImageView imageView;

	public boolean isLocal() {
		return local;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}
}
