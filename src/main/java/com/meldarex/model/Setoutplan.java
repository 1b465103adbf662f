/*
 * One preset plan: its name, creation time, and comma-separated type names with their parallel
 * material counts, all as strings.
 */
package com.meldarex.model;

public class Setoutplan {

	private String id;
	private String planName;
	private String createTime;
	private String typeName;
	private String materialCount;

	public String getId() {
		return id;
	}

	public String getPlanName() {
		return planName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getMaterialCount() {
		return materialCount;
	}
}
