/*
 * A Serializable record for a recipe: name, brief, photos, counters, flags and timestamps, every
 * one stored as a String. Only the two photo getters change their values, turning stored relative
 * paths into full addresses under BASE_URL. Everything else round-trips unchanged.
 */
package com.meldarex.model;

import com.meldarex.util.Constant;

import java.io.Serializable;

public class CookBook implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String brief;
	private String detailPhoto;
	private String menuName;
	private String photo;
	/**
	 * love, view and comment are kept as strings with no numeric checking.
	 */
	private String love;
	private String specperson;
	private String view;
	private String menuTime;
	private String comment;
	private String property;
	private String likemenu;
	private String buy;
	/**
	 * isToday and isTodayTime are independent strings, and setting one never updates the other.
	 */
	private String isToday;
	private String isTodayTime;
	private String createTime;
	
	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getIsTodayTime() {
		return isTodayTime;
	}

	public void setIsTodayTime(String isTodayTime) {
		this.isTodayTime = isTodayTime;
	}

	public String getBuy() {
		return buy;
	}

	public void setBuy(String buy) {
		this.buy = buy;
	}

	public String getLikemenu() {
		return likemenu;
	}

	public void setLikemenu(String likemenu) {
		this.likemenu = likemenu;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getIsToday() {
		return isToday;
	}

	public void setIsToday(String isToday) {
		this.isToday = isToday;
	}

	public String getPhoto() {
		// A stored path such as p.png becomes BASE_URL followed by p.png. Null or empty gives
		// BASE_URL alone, and the result is never null.
		return  photo!=null && !photo.equals("") ? Constant.Interface.BASE_URL + photo : Constant.Interface.BASE_URL + "";
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getLove() {
		return love;
	}

	public void setLove(String love) {
		this.love = love;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSpecperson() {
		return specperson;
	}

	public void setSpecperson(String specperson) {
		this.specperson = specperson;
	}

	public String getView() {
		return view;
	}

	public void setView(String view) {
		this.view = view;
	}

	public String getMenuTime() {
		return menuTime;
	}

	public void setMenuTime(String menuTime) {
		this.menuTime = menuTime;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public String getDetailPhoto() {
		// Uses the same prefixing as getPhoto, but each photo falls back on its own.
		// setDetailPhoto keeps the raw path, so feeding a getter result back in would prefix
		// twice.
		return detailPhoto!=null && !detailPhoto.equals("") ? Constant.Interface.BASE_URL + detailPhoto : Constant.Interface.BASE_URL + "";
	}

	public void setDetailPhoto(String detailPhoto) {
		this.detailPhoto = detailPhoto;
	}

}
