/*
 * The food-expense account: balance, the amount that can be withdrawn, the payout account and
 * one page of Cost entries.
 */
package com.meldarex.model;

import java.util.List;

public class FoodCost {

	private String totalAmount;
	private String canCashAmount;
	private String realName;
	private String alipayaccount;
	private List<Cost> list;

	public String getTotalAmount() {
		return totalAmount;
	}

	public String getCanCashAmount() {
		return canCashAmount;
	}

	public String getRealName() {
		return realName;
	}

	public String getAlipayaccount() {
		return alipayaccount;
	}

	public List<Cost> getList() {
		return list;
	}
}
