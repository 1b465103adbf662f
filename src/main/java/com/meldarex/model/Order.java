/*
 * One order in a seller's order lists: the buyer's name and photo, status and its label, item
 * amounts, total and bidder count, all as strings. getPhoto turns the stored relative path into a full
 * address under BASE_URL.
 */
package com.meldarex.model;

import com.meldarex.util.Constant;

public class Order {

	private String id;
	private String nikeName;
	private String photo;
	private String status;
	private String statusName;
	/**
	 * Comma-separated type names, parallel to itemamount.
	 */
	private String typeName;
	private String itemamount;
	private String sumamount;
	private String bidderCount;

	public String getId() {
		return id;
	}

	public String getNikeName() {
		return nikeName;
	}

	public String getPhoto() {
		// Returns BASE_URL plus the stored path, or BASE_URL alone when the path is null or empty.
		return photo != null && !photo.equals("") ? Constant.Interface.BASE_URL + photo : Constant.Interface.BASE_URL + "";
	}

	public String getStatus() {
		return status;
	}

	public String getStatusName() {
		return statusName;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getItemamount() {
		return itemamount;
	}

	public String getSumamount() {
		return sumamount;
	}

	public String getBidderCount() {
		return bidderCount;
	}
}
