/*
 * One purchase plan in the buyer's plan list: status and its label, order and menu flags,
 * comma-separated type names with their amounts, total and creation time, all as strings.
 */
package com.meldarex.model;

public class Purchaseplan {

	private String id;
	private String createTime;
	private String status;
	private String statusName;
	/**
	 * "1" once the plan has an order, "0" before.
	 */
	private String isOrder;
	private String isMenu;
	/**
	 * Comma-separated type names, parallel to itemamount.
	 */
	private String typeName;
	private String itemamount;
	private String sumamount;

	public String getId() {
		return id;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getStatus() {
		return status;
	}

	public String getStatusName() {
		return statusName;
	}

	public String getIsOrder() {
		return isOrder;
	}

	public String getIsMenu() {
		return isMenu;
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
}
