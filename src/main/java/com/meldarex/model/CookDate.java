/*
 * One purchase of a calendar day: purchaser, nickname, planned and paid amounts, menu flag and
 * creation time, all as strings.
 */
package com.meldarex.model;

public class CookDate {

	private String id;
	private String purchaser;
	private String nikename;
	private String planamount;
	private String infactamount;
	private String isMenu;
	private String createTime;

	public String getId() {
		return id;
	}

	public String getPurchaser() {
		return purchaser;
	}

	public String getNikename() {
		return nikename;
	}

	public String getPlanamount() {
		return planamount;
	}

	public String getInfactamount() {
		return infactamount;
	}

	public String getIsMenu() {
		return isMenu;
	}

	public String getCreateTime() {
		return createTime;
	}
}
