/* Stand-in for the QQ SDK's IUiListener (outside sign-in service, not served): the answer to a QQ call. */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
