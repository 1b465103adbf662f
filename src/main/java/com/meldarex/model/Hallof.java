/*
 * A plain, non-Serializable holder for one entry: business alias, user level, photo, bid time and
 * message, all as strings.
 */
package com.meldarex.model;

import com.meldarex.util.Constant;

public class Hallof {

	private String businessAliasName;
	private String userLevel;
	private String photo;
	private String bidTime;
	private String msg;

	public String getBusinessAliasName() {
		return businessAliasName;
	}

	public void setBusinessAliasName(String businessAliasName) {
		this.businessAliasName = businessAliasName;
	}

	public String getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}

	public String getPhoto() {
		// Returns BASE_URL plus the stored path, or BASE_URL alone when the path is null or empty.
		return photo  != null && !photo.equals("") ? Constant.Interface.BASE_URL + photo : Constant.Interface.BASE_URL + "";
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getBidTime() {
		return bidTime;
	}

	public void setBidTime(String bidTime) {
		this.bidTime = bidTime;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

}
