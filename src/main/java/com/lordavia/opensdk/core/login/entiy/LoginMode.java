/*
 * Describes one login channel: its Mode, the LoginService behind it and an order environment flag.
 * Instances come only from the Builder. The Builder picks the Mode from the runtime type of the
 * service passed to build, so a created instance's mode matches its service class. setOrderENV may
 * change the default of 1 before create hands back the instance.
 */
package com.lordavia.opensdk.core.login.entiy;

import androidx.annotation.NonNull;

import com.lordavia.opensdk.huawei.login.HuaweiLoginService;
import com.lordavia.opensdk.qq.QQLoginService;

import loginservice.LoginService;
import loginservice.ZhifubaoLoginService;
import sdk.WXLoginService;

/**
 * 登录模式描述
 */
public class LoginMode {
    public static final int ORDER_SOURCE_CN=1;//海内
    public static final int ORDER_SOURCE_INTL=0;//海外
    public enum Mode {
        /**
         * qq，微信，支付宝 等登录列表
         */
        QQ, WECHAT,ZHIFUBAO,HUAWEI
    }
    private final LoginMode.Mode mode;
    /**
     * Defaults to 1 and changes only through the Builder's setOrderENV, where 0 and 1 are the
     * documented values.
     */
    private int orderENV =1;//0 海外  ，1 海内
    private LoginService loginService;
    private LoginMode(LoginMode.Mode mode) {
        this.mode = mode ;
    }

    public static LoginMode.Builder build(@NonNull LoginService loginService) {
        return new LoginMode.Builder<>(loginService);
    }

    public LoginService getLoginService() {
        return loginService;
    }

    public LoginMode.Mode getMode() {
        return mode;
    }

    public int getOrderENV() {
        return orderENV;
    }

    public static class Builder<T extends LoginService> {
        private LoginMode loginMode;

        /**
         * The first matching instanceof check, in the order QQ, WeChat, Zhifubao, Huawei, decides
         * the mode.
         */
        private Builder(@NonNull T loginService) {
            if (loginService instanceof QQLoginService){
                loginMode  = new LoginMode(LoginMode.Mode.QQ);
            }else if(loginService instanceof WXLoginService){
                loginMode  = new LoginMode(LoginMode.Mode.WECHAT);
            }else if(loginService instanceof ZhifubaoLoginService){
                loginMode  = new LoginMode(LoginMode.Mode.ZHIFUBAO);
            }else if(loginService instanceof HuaweiLoginService){
                loginMode  = new LoginMode(LoginMode.Mode.HUAWEI);
            }
            loginMode.loginService =loginService;
        }

        /**
         * Returns the Builder's single instance each time, so a setOrderENV call made after create
         * still changes that object.
         */
        public LoginMode  create() {
            return loginMode;
        }

        /**
         * 设置订单ENV ：0 海外  ，1 海内
         * @param orderSource 订单环境
         */
        public Builder<T> setOrderENV (int orderSource) {
            loginMode.orderENV =orderSource;
            return this;
        }
    }
}
