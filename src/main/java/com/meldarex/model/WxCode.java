/*
 * The WeChat sign-in data: the token reply and the user info reply, filled by hand from JSON.
 */
package com.meldarex.model;

public class WxCode {

	/**
	 * Fields from the token reply, named after the JSON keys they are set from, so a field can be
	 * matched to its key at a glance.
	 */
	private String access_token;
	/**
	 * Held as an int, so the caller has to read this value from the JSON as a number, not as text.
	 */
	private int expires_in;
	private String refresh_token;
	private String openid;
	private String scope;
	private String unionid;
	/**
	 * Fields from the user info reply start here.
	 */
	private String nickname;
	private int sex;
	private String province;
	private String city;
	private String country;
	private String headimgurl;

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public void setExpires_in(int expires_in) {
		this.expires_in = expires_in;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}

	/**
	 * The openid is the only value this class hands back; every other field can only be set.
	 */
	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}
}
