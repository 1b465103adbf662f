/*
 * A Serializable record for one material found by a goods search: name, type, units, count,
 * prices and the "likematerial" collection flag, all as strings. getPhoto turns the stored relative
 * path into a full address under BASE_URL.
 */
package com.meldarex.model;

import com.meldarex.util.Constant;

import java.io.Serializable;

public class Foodsearch implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String materialName;
	private String photo;
	private String typeId;
	private String unit;
	private String unitName;
	private String nunitName;
	private String count;
	private String avgprice;
	private String suggestPrice;
	/**
	 * "0" when the material is not in the user's collection.
	 */
	private String likematerial;

	public String getId() {
		return id;
	}

	public String getMaterialName() {
		return materialName;
	}

	public String getPhoto() {
		// Returns BASE_URL plus the stored path, or BASE_URL alone when the path is null or empty.
		return photo != null && !photo.equals("") ? Constant.Interface.BASE_URL + photo : Constant.Interface.BASE_URL + "";
	}

	public String getTypeId() {
		return typeId;
	}

	public String getUnit() {
		return unit;
	}

	public String getUnitName() {
		return unitName;
	}

	public String getNunitName() {
		return nunitName;
	}

	public String getCount() {
		return count;
	}

	public String getAvgprice() {
		return avgprice;
	}

	public String getSuggestPrice() {
		return suggestPrice;
	}

	public String getLikematerial() {
		return likematerial;
	}
}
