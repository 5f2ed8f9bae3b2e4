/*
 * Receives WeChat callback intents, hands each to the WXLoginService registered with LoginManager
 * for WeChat mode, then closes itself; onCreate and onNewIntent both go through handleIntent.
 */
package com.lordavia.opensdk.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lordavia.opensdk.core.login.entiy.LoginMode;

import res.R;
import loginservice.LoginManager;
import loginservice.LoginService;
import sdk.WXLoginService;

/**
 * 处理微信登录回调的Activity
 */
public class WXBaseEntryActivity extends Activity {
    private void handleIntent() {
        LoginService loginService = LoginManager.getInstance().getLoginService(LoginMode.Mode.WECHAT);
        // When the registered service is not a WXLoginService, the intent is dropped.
        if(loginService instanceof WXLoginService) {
            ((WXLoginService) loginService).handleIntent(getIntent());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_entry);
        handleIntent();
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets handleIntent's getIntent() return the new callback
        // rather than the launching one.
        setIntent(intent);
        handleIntent();
        finish();
    }
}
