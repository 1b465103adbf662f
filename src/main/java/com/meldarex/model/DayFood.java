/*
 * One recipe of a day or of an associated menu: name, photos, counters and the meal property,
 * all as strings. Both photo getters turn the stored relative path into a full address under
 * BASE_URL.
 */
package com.meldarex.model;

import com.meldarex.util.Constant;

public class DayFood {

	private String id;
	private String menuName;
	private String photo;
	private String detailPhoto;
	/**
	 * Meal of the day: "0", "1" or "2".
	 */
	private String property;
	private String love;
	private String view;
	private String buy;

	public String getId() {
		return id;
	}

	public String getMenuName() {
		return menuName;
	}

	public String getPhoto() {
		// Returns BASE_URL plus the stored path, or BASE_URL alone when the path is null or empty.
		return photo != null && !photo.equals("") ? Constant.Interface.BASE_URL + photo : Constant.Interface.BASE_URL + "";
	}

	public String getDetailPhoto() {
		// Returns BASE_URL plus the stored path, or BASE_URL alone when the path is null or empty.
		return detailPhoto != null && !detailPhoto.equals("") ? Constant.Interface.BASE_URL + detailPhoto : Constant.Interface.BASE_URL + "";
	}

	public String getProperty() {
		return property;
	}

	public String getLove() {
		return love;
	}

	public String getView() {
		return view;
	}

	public String getBuy() {
		return buy;
	}
}
