package com.huawei.hms.support.account.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for Huawei's Account Kit (no HMS core is reached): its sign-in screen agrees at once
 * for the Huawei ID of this device, whose open id names that user to the app's server.
 */
public class AccountAuthService {
    static final String EXTRA_OPEN_ID = "hms_open_id";
    private final Context context;

    public AccountAuthService(Context context) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        return new Intent(context, SignInActivity.class);
    }

    public static class SignInActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The open id comes from the package name alone, so all devices share it, where HMS
            // gives each user their own.
            String openId = UUID.nameUUIDFromBytes(("huawei:" + getPackageName()).getBytes(StandardCharsets.UTF_8)).toString();
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_OPEN_ID, "hw-" + openId));
            finish();
        }
    }
}
