/*
 * A unit a material can be bought in: unit id, name and unit type ("0" measured, "1" not), as
 * strings.
 */
package com.meldarex.model;

public class CUnit {

	private String unit;
	private String unitName;
	private String unitType;

	public String getUnit() {
		return unit;
	}

	public String getUnitName() {
		return unitName;
	}

	public String getUnitType() {
		return unitType;
	}
}
