/*
 * Starts QQ sign-in by launching QQOpenSdkProcessActivity with the login method and the app id.
 * The new-task flag allows the start from a context that is not an activity.
 */
package com.lordavia.opensdk.qq;

import android.content.Context;
import android.content.Intent;

import loginservice.LoginService;

/**
 * Sign-in with QQ, through QQOpenSdkProcessActivity.
 */
public class QQLoginService extends LoginService {
    private final String appId;

    public QQLoginService(Context context, String appId) {
        super(context);
        this.appId = appId;
    }

    @Override
    protected void startLogin() {
        context.startActivity(new Intent(context, QQOpenSdkProcessActivity.class)
                .putExtra(QQOpenSdkProcessActivity.METHOD_EXTRA, QQOpenSdkProcessActivity.LOGIN_METHOD)
                .putExtra(QQOpenSdkProcessActivity.APP_ID_EXTRA, appId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
