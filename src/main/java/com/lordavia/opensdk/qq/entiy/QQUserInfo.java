/*
 * Holds a QQ user's profile fields. headUrl and openid have only setters, and figureurl_qq_2 has
 * only a getter, so that field is filled other than through this class's methods.
 */
package com.lordavia.opensdk.qq.entiy;

/**
 * A QQ user's profile as QQ's get_user_info answers it.
 */
public class QQUserInfo {
    private String figureurl_qq_2;
    private String gender;
    private String headUrl;
    private String openid;

    public String getFigureurl_qq_2() {
        return figureurl_qq_2;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }
}
