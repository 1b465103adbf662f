/*
 * A Serializable record for the buyer side of an order or a liked shop: contact, receiving
 * address, amounts, ratings, distance and the like flag. Everything is a string except isDistance.
 * getPhoto turns the stored relative path into a full address under BASE_URL.
 */
package com.meldarex.model;

import com.meldarex.util.Constant;

import java.io.Serializable;

public class Receiver implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String nikeName;
	private String phone;
	private String photo;
	private String acceptor;
	private String acceptorPhone;
	private String province;
	private String city;
	private String district;
	private String uptown;
	private String address;
	private String receiveTime;
	private String message;
	private String planamount;
	private String infactamount;
	private String amount;
	private String balance;
	private String commentScore;
	private String commentScore1;
	private String commentScore2;
	private String commentScore3;
	/**
	 * Distance in kilometres as text.
	 */
	private String distance;
	/**
	 * Positive when the address lies within the delivery area.
	 */
	private int isDistance;
	/**
	 * "1" when the current user has liked this one.
	 */
	private String likeUser;

	public String getId() {
		return id;
	}

	public String getNikeName() {
		return nikeName;
	}

	public String getPhone() {
		return phone;
	}

	public String getPhoto() {
		// Returns BASE_URL plus the stored path, or BASE_URL alone when the path is null or empty.
		return photo != null && !photo.equals("") ? Constant.Interface.BASE_URL + photo : Constant.Interface.BASE_URL + "";
	}

	public String getAcceptor() {
		return acceptor;
	}

	public String getAcceptorPhone() {
		return acceptorPhone;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getUptown() {
		return uptown;
	}

	public String getAddress() {
		return address;
	}

	public String getReceiveTime() {
		return receiveTime;
	}

	public String getMessage() {
		return message;
	}

	public String getPlanamount() {
		return planamount;
	}

	public String getInfactamount() {
		return infactamount;
	}

	public String getAmount() {
		return amount;
	}

	public String getBalance() {
		return balance;
	}

	public String getCommentScore() {
		return commentScore;
	}

	public String getCommentScore1() {
		return commentScore1;
	}

	public String getCommentScore2() {
		return commentScore2;
	}

	public String getCommentScore3() {
		return commentScore3;
	}

	public String getDistance() {
		return distance;
	}

	public int getIsDistance() {
		return isDistance;
	}

	public String getLikeUser() {
		return likeUser;
	}

	public void setLikeUser(String likeUser) {
		this.likeUser = likeUser;
	}
}
