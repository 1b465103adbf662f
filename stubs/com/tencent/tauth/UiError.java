/* Stand-in for the QQ SDK's UiError (outside sign-in service, not served): the error IUiListener.onError takes. */
package com.tencent.tauth;

public class UiError {
}
