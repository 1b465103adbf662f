/* Stand-in for xUtils 2 (not served): HttpException, the failure HttpUtils reports (IO error or HTTP status >= 300). */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message);
	}

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
