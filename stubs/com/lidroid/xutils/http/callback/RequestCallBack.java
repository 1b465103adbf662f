/* Stand-in for xUtils 2 (not served): RequestCallBack, answered by HttpUtils.send on the main thread. */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	/** The server answered with a status below 300. */
	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	/** IO error or HTTP status >= 300; msg is the error's message. */
	public abstract void onFailure(HttpException error, String msg);
}
