/*
 * What the app shares: title, text, image and the download address.
 */
package com.meldarex.model;

public class Shares {

	private String title;
	private String content;
	private String image;
	private String downloadUrl;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getImage() {
		return image;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}
}
