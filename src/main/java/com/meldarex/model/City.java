/*
 * A province, city or district of the region picker: its id and short name.
 */
package com.meldarex.model;

public class City {

	private String id;
	private String shortName;

	public String getId() {
		return id;
	}

	public String getShortName() {
		return shortName;
	}
}
