/*
 * The unfinished part of a plan by type: comma-separated type names with their parallel
 * totals.
 */
package com.meldarex.model;

public class TypenFinishTypes {

	private String typeNames;
	private String totalAmounts;

	public String getTypeNames() {
		return typeNames;
	}

	public String getTotalAmounts() {
		return totalAmounts;
	}
}
