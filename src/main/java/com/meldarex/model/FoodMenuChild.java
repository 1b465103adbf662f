/*
 * A sub-category under a FoodMenu entry: its id and name.
 */
package com.meldarex.model;

public class FoodMenuChild {

	private String id;
	private String typeName;

	public String getId() {
		return id;
	}

	public String getTypeName() {
		return typeName;
	}
}
