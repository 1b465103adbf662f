/* Stand-in for xUtils 2 (not served): HttpRequest, here only the holder of the HttpMethod enum. */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	private HttpRequest() {
	}

	/** Request methods HttpUtils.send takes. */
	public enum HttpMethod {
		POST
	}
}
