/* Stand-in for the WeChat SDK's IWXAPI (outside sign-in service, not served). */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean isWXAppInstalled();

	boolean registerApp(String appId);

	boolean sendReq(SendAuth.Req req);
}
