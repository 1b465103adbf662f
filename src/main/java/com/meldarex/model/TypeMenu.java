/*
 * Carries one type entry's fields as plain strings that are set and read through accessors, with
 * no validation or conversion.
 */
package com.meldarex.model;

public class TypeMenu {
	/**
	 * isFinish, itemTotal and sumamount are stored as text, so callers must parse them before
	 * using them as numbers or flags.
	 */
	private String isFinish;
	private String itemTotal;
	private String purchasePlan;
	private String sumamount;
	private String typeId;
	private String typeName;
	
	public String getIsFinish() {
		return isFinish;
	}
	public void setIsFinish(String isFinish) {
		this.isFinish = isFinish;
	}
	public String getPurchasePlan() {
		return purchasePlan;
	}
	public void setPurchasePlan(String purchasePlan) {
		this.purchasePlan = purchasePlan;
	}
	public String getSumamount() {
		return sumamount;
	}
	public void setSumamount(String sumamount) {
		this.sumamount = sumamount;
	}
	
	public String getTypeId() {
		return typeId;
	}
	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	public String getItemTotal() {
		return itemTotal;
	}
	public void setItemTotal(String itemTotal) {
		this.itemTotal = itemTotal;
	}
	
	

}
