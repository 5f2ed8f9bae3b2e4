/*
 * Starts Huawei ID sign-in by launching HuaweiLoginProcessActivity. getAuthService gives that flow
 * Huawei's account service for the inherited context.
 */
package com.lordavia.opensdk.huawei.login;

import android.content.Context;
import android.content.Intent;

import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.service.AccountAuthService;

import loginservice.LoginService;

/**
 * Sign-in with a Huawei ID, through HuaweiLoginProcessActivity.
 */
public class HuaweiLoginService extends LoginService {
    public HuaweiLoginService(Context context) {
        super(context);
    }

    public AccountAuthService getAuthService() {
        return AccountAuthManager.getService(context);
    }

    @Override
    protected void startLogin() {
        // The new-task flag lets the activity start from a context that is not an activity.
        context.startActivity(new Intent(context, HuaweiLoginProcessActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
