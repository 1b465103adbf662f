/* Stand-in for the QQ SDK's QQToken (outside sign-in service, not served): the token of a Tencent instance, with nothing in it. */
package com.tencent.connect.auth;

public class QQToken {
}
