/*
 * Serializable holder of three public strings, imageName, baseImage64 and type, all set at once by
 * the constructor.
 */
package com.vn.bridara.model.ext;

import java.io.Serializable;

public class ImageOb implements Serializable {

	private static final long serialVersionUID = 1L;

	public String imageName;
	public String baseImage64;
	public String type;

	public ImageOb(String imageName, String baseImage64, String type) {
		this.imageName = imageName;
		this.baseImage64 = baseImage64;
		this.type = type;
	}
}
