/*
 * Holds app identifier constants. Only APP_ID is not final, so it can be reassigned.
 */
package com.meldarex.model;

public class TencentId {
	//微信AppID
	public final static String WXAPPSECRET_ID = "YOUR_WX_APP_SECRET";
	public final static String WX_APP_ID = "YOUR_WX_APP_ID";
	
	// qq appID
	
	public static  String APP_ID = "YOUR_QQ_APP_ID";//qq登录
}
