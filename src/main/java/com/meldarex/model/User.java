/*
 * The signed-in user's account and profile as the server returns it: identity, type ("0" buyer,
 * "1" seller), pay and profile flags, receiving address, business details and licence photos, all as
 * strings except initCount. UserInfoHelper keeps a few of these fields in shared preferences; the
 * others live only in memory. getPhoto turns the stored relative path into a full address under
 * BASE_URL.
 */
package com.meldarex.model;

import com.meldarex.util.Constant;

public class User {

	private String id;
	private String phone;
	/**
	 * Set from the typed password after login, so a later re-login can send it again.
	 */
	private String passwd;
	private String userType;
	private String nikeName;
	private String photo;
	/**
	 * "1" makes the home screens ask for payment before use.
	 */
	private String isAuth;
	/**
	 * "1" marks a profile that still lacks required fields.
	 */
	private String isFull;
	/**
	 * End of the paid period as "yyyy-MM-dd", compared as text with today's date.
	 */
	private String authDate;
	/**
	 * Stored as an Integer so UserInfoHelper saves it with putInt; null until set.
	 */
	private Integer initCount;
	private String commentScore;
	private String province;
	private String provinceName;
	private String city;
	private String cityName;
	private String district;
	private String districtName;
	private String uptown;
	private String address;
	private String latitude;
	private String longitude;
	private String acceptor;
	private String acceptorPhone;
	private String businessFullName;
	private String businessAliasName;
	private String market;
	private String salerDesc;
	private String approveResult;
	/**
	 * Licence and identity photo paths are returned as stored, without BASE_URL.
	 */
	private String idcardPhoto;
	private String idcardPhoto2;
	private String licencePhoto;
	private String foodLicencePhoto;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getNikeName() {
		return nikeName;
	}

	public String getPhoto() {
		// Returns BASE_URL plus the stored path, or BASE_URL alone when the path is null or empty.
		return photo != null && !photo.equals("") ? Constant.Interface.BASE_URL + photo : Constant.Interface.BASE_URL + "";
	}

	public String getIsAuth() {
		return isAuth;
	}

	public void setIsAuth(String isAuth) {
		this.isAuth = isAuth;
	}

	public String getIsFull() {
		return isFull;
	}

	public String getAuthDate() {
		return authDate;
	}

	public void setAuthDate(String authDate) {
		this.authDate = authDate;
	}

	public Integer getInitCount() {
		return initCount;
	}

	public void setInitCount(Integer initCount) {
		this.initCount = initCount;
	}

	public String getCommentScore() {
		return commentScore;
	}

	public String getProvince() {
		return province;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityName() {
		return cityName;
	}

	public String getDistrict() {
		return district;
	}

	public String getDistrictName() {
		return districtName;
	}

	public String getUptown() {
		return uptown;
	}

	public String getAddress() {
		return address;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getAcceptor() {
		return acceptor;
	}

	public String getAcceptorPhone() {
		return acceptorPhone;
	}

	public String getBusinessFullName() {
		return businessFullName;
	}

	public String getBusinessAliasName() {
		return businessAliasName;
	}

	public String getMarket() {
		return market;
	}

	public String getSalerDesc() {
		return salerDesc;
	}

	public String getApproveResult() {
		return approveResult;
	}

	public String getIdcardPhoto() {
		return idcardPhoto;
	}

	public String getIdcardPhoto2() {
		return idcardPhoto2;
	}

	public String getLicencePhoto() {
		return licencePhoto;
	}

	public String getFoodLicencePhoto() {
		return foodLicencePhoto;
	}
}
