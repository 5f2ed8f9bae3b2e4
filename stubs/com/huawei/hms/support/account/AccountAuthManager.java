package com.huawei.hms.support.account;

import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.api.client.Status;

/**
 * Stand-in for Huawei's Account Kit: the sign-in service and the reading of its answer.
 */
public class AccountAuthManager {
    /**
     * The code of a sign-in the user left.
     */
    public static final int SIGN_IN_CANCELLED = 2012;

    public static AccountAuthService getService(Context context) {
        return new AccountAuthService(context);
    }

    public static Task<AuthAccount> parseAuthResultFromIntent(Intent data) {
        String openId = data == null ? null : data.getStringExtra("hms_open_id");
        if (openId == null) {
            return Task.failed(new ApiException(new Status(SIGN_IN_CANCELLED, "sign-in cancelled")));
        }
        // The id token here is built from the open id, not signed by Huawei as in HMS.
        return Task.succeeded(new AuthAccount(openId, "id-token-" + openId));
    }
}
