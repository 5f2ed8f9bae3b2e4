/*
 * Carries the outcome of one login attempt: a SUCCESS or FAIL flag, an int code and a message. For
 * third-party logins it also holds a ThreeLoginInfo with the channel-specific credential. Codes
 * are grouped by channel: 0 for success, general 1–2, QQ 101–106, WeChat 200–204, Huawei 300–302
 * and Alipay 400–405. Every field can be changed through setters. The Alipay flow builds a SUCCESS
 * result with the three-argument constructor and then attaches a ThreeLoginInfo holding the auth
 * code.
 */
package com.lordavia.opensdk.core.login.entiy;

import androidx.annotation.NonNull;

/**
 * 登录结果
 */
public class LoginResult {
    public static final int CODE_SUCCESS = 0;

    /**
     * 带有登录信息的3方登录
     */
    public static class ThreeLoginInfo {
        private LoginMode.Mode loginMode;
        private String zfbAuthCode; //仅支付宝登录填写
        private String qqAccessToken;//仅qq登录填写
        private String weixinCode;//仅微信登录填写
        private String huaweiOpenId;//仅华为登录填写
        private String huaweiIdToken;//仅华为登录填写
        private String huaweiAuthorizationCode;//仅华为登录填写

        public ThreeLoginInfo(LoginMode.Mode loginMode) {
            this.loginMode = loginMode;
        }

        public String getHuaweiAuthorizationCode() {
            return huaweiAuthorizationCode;
        }

        public String getHuaweiIdToken() {
            return huaweiIdToken;
        }

        public String getHuaweiOpenId() {
            return huaweiOpenId;
        }

        public LoginMode.Mode getLoginMode() {
            return loginMode;
        }

        public String getQqAccessToken() {
            return qqAccessToken;
        }

        public String getWeixinCode() {
            return weixinCode;
        }

        public String getZfbAuthCode() {
            return zfbAuthCode;
        }

        public ThreeLoginInfo setHuaweiAuthorizationCode(String huaweiAuthorizationCode) {
            this.huaweiAuthorizationCode = huaweiAuthorizationCode;
            return this;
        }

        public ThreeLoginInfo setHuaweiIdToken(String huaweiIdToken) {
            this.huaweiIdToken = huaweiIdToken;
            return this;
        }

        public ThreeLoginInfo setHuaweiOpenId(String huaweiOpenId) {
            this.huaweiOpenId = huaweiOpenId;
            return this;
        }

        public ThreeLoginInfo setQqAccessToken(String qqAccessToken) {
            this.qqAccessToken = qqAccessToken;
            return this;
        }

        public ThreeLoginInfo setWeixinCode(String weixinCode) {
            this.weixinCode = weixinCode;
            return this;
        }

        public ThreeLoginInfo setZfbAuthCode(String zfbAuthCode) {
            this.zfbAuthCode = zfbAuthCode;
            return this;
        }
    }

    public enum Result{
        SUCCESS,FAIL
    }
    /**
     * 通用错误原因
     */
    public static final int CODE_LOGIN_CANCEL = 1;
    public static final int CODE_NOT_INIT = 2;

    /**
     * QQ登录结果使用码
     */
    public static final int CODE_QQ_ERROR_NO_APPID = 101;
    public static final int CODE_QQ_RESULT_ERROR=102;
    public static final int CODE_QQ_ONERROR = 103;
    public static final int CODE_QQ_TEO_NULL= 104;
    public static final int CODE_QQ_GET_INFO_CATCH_ERROR= 105;
    public static final int CODE_QQ_GET_INFO_ONERROR= 106;

    /**
     * 微信登录结果使用码
     */
    public static final int CODE_WX_ERROR_UNKNOWN=200;
    public static final int CODE_WX_ERROR_NOT_INSTALL= 201;
    public static final int CODE_WX_ERROR_AUTH_DENIED = 202;
    public static final int CODE_WX_GETACCESSTOKEN_ERROR = 203;
    public static final int CODE_WX_GET_INFO_OBJ_NULL = 204;

    /**
     * 支付宝登录结果使用码
     */
    public static final int CODE_ALI_ERROR_UNKNOWN=400;
    public static final int CODE_ALI_ERROR_NOT_INSTALL= 401;
    public static final int CODE_ALI_ERROR_NOT_INIT= 402;
    public static final int CODE_ALI_AUTHTASK_EXCEPTION=403;
    public static final int CODE_ALI_ONRESULT_FAIL= 404;
    public static final int CODE_ALI_ONRESULT_AUTH_CODE_NULL= 405;
    /**
     * 华为登录结果使用码
     */
    public static final int CODE_HW_ERROR_UNKNOWN=300;
    public static final int CODE_HUAWEI_ERROR_NOT_INIT= 301;
    public static final int CODE_HUAWEI_LOGIN_FAIL= 302;


    private String msg;
    private int code;
    private Result result;
    private ThreeLoginInfo loginInfo;

    public LoginResult(Result result,int code,String msg) {
        this.result = result;
        this.code = code;
        this.msg = msg;
    }
    /**
     * code stays at its default of 0, the CODE_SUCCESS value, whatever result is passed; use the
     * three-argument constructor or setCode when the code matters.
     */
    public  LoginResult(Result result,String  msg){
        this.result = result;
        this.msg = msg;
    }


    /**
     * 获取结果码,SUCCESS =0 为成功，非0为失败情况。 详情定义如上
     */
    public int getCode() {
        return code;
    }

    /**
     * 获取登录信息
     */
    public ThreeLoginInfo getLoginInfo() {
        return loginInfo;
    }

    /**
     * 获取错误原因
     */
    @NonNull
    public String getMsg() {
        return msg;
    }

    /**
     * 获取登录结果
     */
    @NonNull
    public Result getResult() {
        return result;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setLoginInfo(ThreeLoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }

    public void setMsg(@NonNull String msg) {
        this.msg = msg;
    }

    public void setResult(@NonNull Result result) {
        this.result = result;
    }
}
