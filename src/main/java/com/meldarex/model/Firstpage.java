/*
 * One banner of the buyer home page: its image, and where a tap leads (property "1" a web url,
 * otherwise a day or week recipe page chosen by source, with sourceId). getPhoto turns the stored
 * relative path into a full address under BASE_URL.
 */
package com.meldarex.model;

import com.meldarex.util.Constant;

public class Firstpage {

	private String photo;
	private String property;
	private String source;
	private String sourceId;
	private String url;

	public String getPhoto() {
		// Returns BASE_URL plus the stored path, or BASE_URL alone when the path is null or empty.
		return photo != null && !photo.equals("") ? Constant.Interface.BASE_URL + photo : Constant.Interface.BASE_URL + "";
	}

	public String getProperty() {
		return property;
	}

	public String getSource() {
		return source;
	}

	public String getSourceId() {
		return sourceId;
	}

	public String getUrl() {
		return url;
	}
}
