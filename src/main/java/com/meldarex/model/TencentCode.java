/*
 * The QQ user info used at sign-in, filled by hand from JSON.
 */
package com.meldarex.model;

public class TencentCode {

	private String nickname;
	private String city;
	private String province;
	private String figureurl_2;

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setFigureurl_2(String figureurl_2) {
		this.figureurl_2 = figureurl_2;
	}
}
