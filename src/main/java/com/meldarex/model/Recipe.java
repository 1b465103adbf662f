/*
 * An entry of the recipe home: a banner image (type "0") or a recipe category tile with its tag
 * name, English name, border colour and background image. The two image getters turn the stored
 * relative path into a full address under BASE_URL.
 */
package com.meldarex.model;

import com.meldarex.util.Constant;

public class Recipe {

	private String type;
	private String imageUrl;
	private String tagName;
	private String english;
	/**
	 * A colour string that Color.parseColor reads, such as "#FF8800".
	 */
	private String borderColor;
	private String backgroundImg;

	public String getType() {
		return type;
	}

	public String getImageUrl() {
		// Returns BASE_URL plus the stored path, or BASE_URL alone when the path is null or empty.
		return imageUrl != null && !imageUrl.equals("") ? Constant.Interface.BASE_URL + imageUrl : Constant.Interface.BASE_URL + "";
	}

	public String getTagName() {
		return tagName;
	}

	public String getEnglish() {
		return english;
	}

	public String getBorderColor() {
		return borderColor;
	}

	public String getBackgroundImg() {
		// Returns BASE_URL plus the stored path, or BASE_URL alone when the path is null or empty.
		return backgroundImg != null && !backgroundImg.equals("") ? Constant.Interface.BASE_URL + backgroundImg : Constant.Interface.BASE_URL + "";
	}
}
