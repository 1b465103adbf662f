/*
 * Keeps login identifiers and two code objects in static fields shared across the whole process,
 * so any caller can read or replace them. The static accessors touch only the two string fields.
 */
package com.meldarex.model;

/**
 * 腾讯数据中心
 */
public class TencentData {
	public static String qqopenid; // 用户QQ openid
	public static String wxcode; //用户微信code
	public static WxCode wxcodeData = new WxCode();
	public static TencentCode tencentCodeData = new TencentCode();
	
	
	public static String getWxcode() {
		return wxcode;
	}
	public static void setWxcode(String wxcode) {
		TencentData.wxcode = wxcode;
	}
	public static String getQqopenid() {
		return qqopenid;
	}
	public static void setQqopenid(String qqopenid) {
		TencentData.qqopenid = qqopenid;
	}
}
