/* Stand-in for xUtils 2 (not served): ResponseInfo, a successful response; callers read the body from result. */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	/** Response body. */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
