package com.tencent.connect.auth;

/**
 * Stand-in for the QQ open SDK: the session of a signed-in QQ user.
 */
public class QQToken {
    final String openId;

    public QQToken(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }
}
