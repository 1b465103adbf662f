/*
 * A Serializable data holder for one bidder: identity and location, amounts, bid state, ratings
 * and a list of Comment records. Every scalar is kept as a String, including amounts, counts,
 * scores and distance, so callers parse numbers themselves. Only getPhoto transforms its value.
 * Every other accessor returns exactly what was set, which may be null.
 */
package com.meldarex.model;

import com.meldarex.util.Constant;

import java.io.Serializable;
import java.util.List;

public class Bidder implements Serializable {

	/**
	 * An explicit version id; Java serialization rejects a stream whose id differs from this
	 * value.
	 */
	private static final long serialVersionUID = 1L;
	
	private String address;
	/**
	 * infactamount, planamount, bidAmount and amount are independent strings, and no field here is
	 * computed from another.
	 */
	private String infactamount;
	private String planamount;
	private String uptown;
	private String bidderId;
	private String nikeName;
	private String phone;
	private String acceptor;
	private String acceptorPhone;
	private String likeUser;
	private String likeUserId;
	private String likeSaler;
	private String photo;
	private String city;
	private String district;
	private String bidAmount;
	/**
	 * Null until set. Comment is itself Serializable, so the list's elements serialize along with
	 * the bidder.
	 */
	private List<Comment> comments;
	/**
	 * Stored as text, not as a boolean, so comparisons must match the exact string that was set.
	 */
	private String isBid;
	private String businessAliasName;
	private String province;
	/**
	 * Distance is kept as text, and no unit or format is enforced.
	 */
	private String distance;
	private String userLevel;
	private String orderCount;
	private String salerDesc;
	private String amount;
	private String market;
	/**
	 * Four separate score strings, none derived from the others or from comments.
	 */
	private String commentScore;
	private String commentScore1;
	private String commentScore2;
	private String commentScore3;
	public String getUptown() {
		return uptown;
	}

	public void setUptown(String uptown) {
		this.uptown = uptown;
	}

	public String getInfactamount() {
		return infactamount;
	}

	public void setInfactamount(String infactamount) {
		this.infactamount = infactamount;
	}

	public String getPlanamount() {
		return planamount;
	}

	public void setPlanamount(String planamount) {
		this.planamount = planamount;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller affect this bidder.
	 */
	public List<Comment> getComments() {
		return comments;
	}

	public void setComments(List<Comment> comments) {
		this.comments = comments;
	}

	public String getBidAmount() {
		return bidAmount;
	}

	public void setBidAmount(String bidAmount) {
		this.bidAmount = bidAmount;
	}

	public String getIsBid() {
		return isBid;
	}

	public void setIsBid(String isBid) {
		this.isBid = isBid;
	}

	public String getBusinessAliasName() {
		return businessAliasName;
	}

	public void setBusinessAliasName(String businessAliasName) {
		this.businessAliasName = businessAliasName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getNikeName() {
		return nikeName;
	}

	public void setNikeName(String nikeName) {
		this.nikeName = nikeName;
	}

	

	public String getCommentScore() {
		return commentScore;
	}

	public void setCommentScore(String commentScore) {
		this.commentScore = commentScore;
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

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getMarket() {
		return market;
	}

	public void setMarket(String market) {
		this.market = market;
	}

	public String getSalerDesc() {
		return salerDesc;
	}

	public void setSalerDesc(String salerDesc) {
		this.salerDesc = salerDesc;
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

	public String getPhoto() {
		// Prefixes BASE_URL to the stored relative path, so a photo of a.jpg returns BASE_URL
		// followed by a.jpg. A null or empty photo returns BASE_URL alone, and string
		// concatenation means this never returns null.
		return  photo!=null && !photo.equals("") ? Constant.Interface.BASE_URL + photo : Constant.Interface.BASE_URL + "";
	}

	public void setPhoto(String photo) {
		// Stores the raw value without the prefix, so passing a getPhoto result back in would add
		// BASE_URL twice.
		this.photo = photo;
	}

	public String getBidderId() {
		return bidderId;
	}

	public void setBidderId(String bidderId) {
		this.bidderId = bidderId;
	}
	
	public String getLikeSaler() {
		return likeSaler;
	}

	public void setLikeSaler(String likeSaler) {
		this.likeSaler = likeSaler;
	}

	public String getAcceptor() {
		return acceptor;
	}

	public void setAcceptor(String acceptor) {
		this.acceptor = acceptor;
	}

	public String getAcceptorPhone() {
		return acceptorPhone;
	}

	public void setAcceptorPhone(String acceptorPhone) {
		this.acceptorPhone = acceptorPhone;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getLikeUser() {
		return likeUser;
	}

	public void setLikeUser(String likeUser) {
		this.likeUser = likeUser;
	}

	public String getLikeUserId() {
		return likeUserId;
	}

	public void setLikeUserId(String likeUserId) {
		this.likeUserId = likeUserId;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

}
