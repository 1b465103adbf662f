/* Stand-in for the WeChat SDK's SendAuth (outside sign-in service, not served): the sign-in request. */
package com.tencent.mm.sdk.openapi;

public final class SendAuth {

	private SendAuth() {
	}

	/** A sign-in request for IWXAPI.sendReq. */
	public static class Req {
		public String scope;
		public String state;
	}
}
