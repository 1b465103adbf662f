/*
 * A material category of the goods search menu, with its sub-categories as children. The four
 * fixed entries put in front by the menu have no children.
 */
package com.meldarex.model;

import java.util.List;

public class FoodMenu {

	private String id;
	private String typeName;
	private List<FoodMenuChild> children;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public List<FoodMenuChild> getChildren() {
		return children;
	}
}
