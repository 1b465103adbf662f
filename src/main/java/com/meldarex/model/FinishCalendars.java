/*
 * One day of finished purchases in a plan: its date, day total, status, comma-separated type
 * names with their parallel totals, and the Food items bought.
 */
package com.meldarex.model;

import java.util.ArrayList;

public class FinishCalendars {

	private String createTime;
	private float calendarAmount;
	private String status;
	private String typeNames;
	private String totalAmounts;
	private ArrayList<Food> items;

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public float getCalendarAmount() {
		return calendarAmount;
	}

	public void setCalendarAmount(float calendarAmount) {
		this.calendarAmount = calendarAmount;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTypeNames() {
		return typeNames;
	}

	public void setTypeNames(String typeNames) {
		this.typeNames = typeNames;
	}

	public String getTotalAmounts() {
		return totalAmounts;
	}

	public void setTotalAmounts(String totalAmounts) {
		this.totalAmounts = totalAmounts;
	}

	public ArrayList<Food> getItems() {
		return items;
	}

	public void setItems(ArrayList<Food> items) {
		this.items = items;
	}
}
