/*
 * The version check reply: latest version, what is new, whether the update is forced ("true"),
 * the download url, and the account's current isAuth and user type as the server sees them.
 */
package com.meldarex.model;

public class Update {

	private String latest_version;
	private String whats_new;
	private String must_update;
	private String url;
	private String isAuth;
	/**
	 * The user object, read only for its userType.
	 */
	private User userType;

	public String getLatest_version() {
		return latest_version;
	}

	public String getWhats_new() {
		return whats_new;
	}

	public String getMust_update() {
		return must_update;
	}

	public String getUrl() {
		return url;
	}

	public String getIsAuth() {
		return isAuth;
	}

	public User getUserType() {
		return userType;
	}
}
