/*
 * A Serializable record for one purchase-plan item: the material and its type, units, count,
 * standard and prices, all held as strings (numbers included). getPhoto turns the stored relative
 * path into a full address under BASE_URL.
 */
package com.meldarex.model;

import com.meldarex.util.Constant;

import java.io.Serializable;

public class Food implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String material;
	private String materialName;
	private String photo;
	private String typeId;
	private String typeName;
	private String unit;
	private String unitName;
	private String nunitId;
	private String nunitName;
	private String standard;
	private String count;
	private String price;
	private String avgprice;
	private String suggestPrice;
	private String amount;

	public String getId() {
		return id;
	}

	public String getMaterial() {
		return material;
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

	public String getTypeName() {
		return typeName;
	}

	public String getUnit() {
		return unit;
	}

	public String getUnitName() {
		return unitName;
	}

	public String getNunitId() {
		return nunitId;
	}

	public String getNunitName() {
		return nunitName;
	}

	public String getStandard() {
		return standard;
	}

	public String getCount() {
		return count;
	}

	public String getPrice() {
		return price;
	}

	public String getAvgprice() {
		return avgprice;
	}

	public String getSuggestPrice() {
		return suggestPrice;
	}

	public String getAmount() {
		return amount;
	}
}
