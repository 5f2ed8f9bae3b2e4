/*
 * Describes one login attempt with no setters. The first constructor takes a phone-or-email string
 * and password; the second takes a third-party login result and the isHuaweiInti flag. type
 * records which way was used, through the TYPE_ constants. Fields belonging to the constructor
 * that was not used stay null or false.
 */
package com.lordavia.commonapi.entiy;

import com.lordavia.opensdk.core.login.entiy.LoginResult;

/**
 * 登录信息
 */
public class LoginingInfo {
    private static final long serialVersionUID = 1L;

    /**
     * These values match User2's LOGIN_WAY_ constants one to one, from -1 for phone to 4.
     */
    public static final int TYPE_PHONE = -1;
    public static final int TYPE_QQ = 0;
    public static final int TYPE_WECHAT = 1;
    public static final int TYPE_ZHIFUBAO = 2;
    public static final int TYPE_EMAIL = 3;
    public static final int TYPE_HUAWEI = 4;

    private String phoneOrEmail;
    private String pwd;

    private boolean isHuaweiInti;
    private LoginResult.ThreeLoginInfo threeLoginInfo;

    private int type;

    /**
     * type is stored as given, with no check that it fits a phone-or-email credential.
     */
    public LoginingInfo(String phoneOrEmail, String pwd, int type) {
        this.type = type;
        this.phoneOrEmail = phoneOrEmail;
        this.pwd = pwd;
    }

    /**
     * phoneOrEmail and pwd stay null on this path, so their getters return null.
     */
    public LoginingInfo(int type, boolean isHuaweiInti, LoginResult.ThreeLoginInfo loginInfo) {
        this.type = type;
        this.isHuaweiInti = isHuaweiInti;
        this.threeLoginInfo = loginInfo;
    }

    public String getPhoneOrEmail() {
        return phoneOrEmail;
    }

    public String getPwd() {
        return pwd;
    }

    public LoginResult.ThreeLoginInfo getThreeLoginInfo() {
        return threeLoginInfo;
    }

    public int getType() {
        return type;
    }

    public boolean isHuaweiInti() {
        return isHuaweiInti;
    }
}
