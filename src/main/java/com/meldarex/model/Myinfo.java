/*
 * Holds one user's profile as mutable string fields that are set and read through plain accessors,
 * with no validation. Values that look numeric, such as the order count, the level and the scores,
 * are kept as text, so callers must parse them before any arithmetic. Only the photo getter does
 * more than return its field: it turns the stored path into a full address by putting the
 * interface base URL in front of it.
 */
package com.meldarex.model;

import com.meldarex.util.Constant;

public class Myinfo {
	private String address;  //地址
	private String businessAliasName; // 别名
	private String commentScore; // 评分
	/**
	 * These three score fields have no rule linking them to commentScore. Each one is stored and
	 * returned unchanged.
	 */
	private String commentScore1;
	private String commentScore2;
	private String commentScore3;
	private String market; // 所属市场
	private String nikeName; // 昵称
	private String orderCount; // 累计订单
	private String phone;
	private String photo; // 个人头像
	private String salerDesc; // 介绍信息
	private String userLevel; // 等级
	
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getBusinessAliasName() {
		return businessAliasName;
	}
	public void setBusinessAliasName(String businessAliasName) {
		this.businessAliasName = businessAliasName;
	}
	public String getCommentScore() {
		return commentScore;
	}
	public void setCommentScore(String commentScore) {
		this.commentScore = commentScore;
	}
	public String getCommentScore1() {
		return commentScore1;
	}
	public void setCommentScore1(String commentScore1) {
		this.commentScore1 = commentScore1;
	}
	public String getCommentScore2() {
		return commentScore2;
	}
	public void setCommentScore2(String commentScore2) {
		this.commentScore2 = commentScore2;
	}
	public String getCommentScore3() {
		return commentScore3;
	}
	public void setCommentScore3(String commentScore3) {
		this.commentScore3 = commentScore3;
	}
	public String getMarket() {
		return market;
	}
	public void setMarket(String market) {
		this.market = market;
	}
	public String getOrderCount() {
		return orderCount;
	}
	public void setOrderCount(String orderCount) {
		this.orderCount = orderCount;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	/**
	 * If photo is "a.jpg", this returns BASE_URL + "a.jpg". If photo is null or "", it returns
	 * BASE_URL alone. Either way, the result always starts with BASE_URL rather than being the raw
	 * value passed to the setter.
	 */
	public String getPhoto() {
		if(photo!=null && !photo.equals(""))
		return Constant.Interface.BASE_URL+photo;
		return Constant.Interface.BASE_URL;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public String getSalerDesc() {
		return salerDesc;
	}
	public void setSalerDesc(String salerDesc) {
		this.salerDesc = salerDesc;
	}
	public String getUserLevel() {
		return userLevel;
	}
	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}
	public String getNikeName() {
		return nikeName;
	}
	public void setNikeName(String nikeName) {
		this.nikeName = nikeName;
	}
	
	
	

}
