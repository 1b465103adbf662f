/*
 * An article of the food-knowledge list: title, photo, creation time and its HTML detail.
 * getPhoto turns the stored relative path into a full address under BASE_URL.
 */
package com.meldarex.model;

import com.meldarex.util.Constant;

public class Materialre {

	private String id;
	private String title;
	private String photo;
	private String createTime;
	private String detail;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getPhoto() {
		// Returns BASE_URL plus the stored path, or BASE_URL alone when the path is null or empty.
		return photo != null && !photo.equals("") ? Constant.Interface.BASE_URL + photo : Constant.Interface.BASE_URL + "";
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getDetail() {
		return detail;
	}
}
