/*
 * One entry of the food-expense account: what it was for, the amount and when, as strings.
 */
package com.meldarex.model;

public class Cost {

	private String title;
	private String amount;
	private String createTime;

	public String getTitle() {
		return title;
	}

	public String getAmount() {
		return amount;
	}

	public String getCreateTime() {
		return createTime;
	}
}
