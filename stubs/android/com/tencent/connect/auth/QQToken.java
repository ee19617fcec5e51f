// Stand-in for the QQ open SDK com.tencent.connect.auth.QQToken: the open id and access token of a sign-in.
package com.tencent.connect.auth;

public class QQToken {
    public String openId, accessToken;
}
