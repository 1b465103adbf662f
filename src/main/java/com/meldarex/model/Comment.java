/*
 * A Serializable record for one comment: text, author and target, level, like marker and creation
 * time, all held as strings.
 */
package com.meldarex.model;

import com.meldarex.util.Constant;

import java.io.Serializable;

public class Comment implements Serializable {

	private static final long serialVersionUID = 1L;
	private String message;
	private String fromUser;
	private String fromUserPhoto;
	private String toUser;
	/**
	 * Ties the comment to a bidder by an id string, and the link is not checked here.
	 */
	private String bidderId;
	private String commentLevel;
	private String likeUser;
	private String createTime;
	
	
	
	public String getFromUserPhoto() {
		// Returns BASE_URL plus the stored path, or BASE_URL alone when the path is null or empty,
		// so the result is never null. The setter keeps the raw path.
		return  fromUserPhoto!=null && !fromUserPhoto.equals("") ? Constant.Interface.BASE_URL + fromUserPhoto : Constant.Interface.BASE_URL + "";
	}

	public void setFromUserPhoto(String fromUserPhoto) {
		this.fromUserPhoto = fromUserPhoto;
	}

	public String getFromUser() {
		return fromUser;
	}

	public void setFromUser(String fromUser) {
		this.fromUser = fromUser;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getToUser() {
		return toUser;
	}

	public void setToUser(String toUser) {
		this.toUser = toUser;
	}

	public String getBidderId() {
		return bidderId;
	}

	public void setBidderId(String bidderId) {
		this.bidderId = bidderId;
	}

	public String getCommentLevel() {
		return commentLevel;
	}

	public void setCommentLevel(String commentLevel) {
		this.commentLevel = commentLevel;
	}

	public String getLikeUser() {
		return likeUser;
	}

	public void setLikeUser(String likeUser) {
		this.likeUser = likeUser;
	}

}
