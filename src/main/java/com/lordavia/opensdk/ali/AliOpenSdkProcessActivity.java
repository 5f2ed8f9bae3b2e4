/*
 * Runs Alipay account authorization for the ZHIFUBAO login service and reports one LoginResult to
 * it. onCreate fetches the service from LoginManager and the app id from the launching intent. The
 * first onResume calls startAuth, which checks setup and the installed client, builds the auth URL
 * and runs OpenAuthTask with authCallback. authCallback turns the SDK answer into a success
 * carrying the auth code or into a coded failure, then finishes. Any later onResume, after
 * authorization began, schedules a 200 ms check through AuthHandler that fails the login with
 * CODE_ALI_ERROR_UNKNOWN if no callback has arrived.
 */
package com.lordavia.opensdk.ali;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.OpenAuthTask;
import com.lordavia.opensdk.core.login.entiy.LoginMode;
import com.lordavia.opensdk.core.login.entiy.LoginResult;
import com.lordavia.opensdk.core.ui.BaseProcessActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import loginservice.LoginManager;
import loginservice.ZhifubaoLoginService;
import sdkcore.AppUtils;

import com.lordavia.classicpiano.cn.R;

/**
 * 支付宝授权登录页面
 *
 */
public class AliOpenSdkProcessActivity extends BaseProcessActivity {
    /**
     * Intent extra key read in onCreate; a missing or empty value makes startAuth fail with
     * CODE_ALI_ERROR_NOT_INIT.
     */
    public static final String EXTRA_APP_ID = "EXTRA_APPID";
    private static final int RESULT_WHAT = 1;
    private static final int POLL_WHAT = 1;
    private static final String TAG = "AliLoginActivity";
    private AuthHandler handler;
    private String appId;
    private ZhifubaoLoginService loginService;
    /**
     * Set as soon as authCallback fires, so the delayed check in AuthHandler does not add a
     * second, failing result.
     */
    private boolean resultReceived = false;
    /**
     * Separates the first onResume, which starts authorization, from later ones that follow a
     * return from the Alipay client.
     */
    private boolean authStarted = false;



    /**
     * Holds the activity weakly so a pending delayed message does not keep a finished activity
     * alive; messages for a collected or destroyed activity are ignored.
     */
    private static class AuthHandler extends Handler {
        private final WeakReference<AliOpenSdkProcessActivity> activityRef;
        @Override
        public void handleMessage(Message message) {
            AliOpenSdkProcessActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed()) {
                switch (message.what) {
                    case POLL_WHAT:
                        if (!activity.resultReceived) {
                            activity.finishWithError(LoginResult.CODE_ALI_ERROR_UNKNOWN, "未获取到登录结果");
                        }
                        break;
                }
            }
        }

        private AuthHandler(AliOpenSdkProcessActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
    }

    /**
     * Every outcome ends the activity; the auth code is read from the "auth_code" key of the
     * result bundle, and a null bundle or an empty code counts as failure 405.
     */
    private OpenAuthTask.Callback authCallback = new OpenAuthTask.Callback() {
        @Override
        public void onResult(int resultCode, String memo, Bundle result) {
            resultReceived = true;
            Log.d(TAG, String.format("结果码: %s\n结果信息: %s\n结果数据: %s", resultCode, memo, bundleToString(result)));
            if (resultCode == OpenAuthTask.OK) {
                String authCode = (result == null) ? null : (String) result.get("auth_code");
                if (TextUtils.isEmpty(authCode)) {
                    finishWithError(LoginResult.CODE_ALI_ONRESULT_AUTH_CODE_NULL, "auth_code 为空 memo:" + memo);
                } else {
                    LoginResult loginResult = new LoginResult(LoginResult.Result.SUCCESS, LoginResult.CODE_SUCCESS,"登录成功");
                    loginResult.setLoginInfo(new LoginResult.ThreeLoginInfo(LoginMode.Mode.ZHIFUBAO).setZfbAuthCode(authCode));
                    loginService.onLoginResult(loginResult);
                    finish();
                }
            } else {
                finishWithError(LoginResult.CODE_ALI_ONRESULT_FAIL, "登录返回错误--resultCode:" + resultCode + ",memo:" + memo);
            }
        }
    };

    /**
     * Checks run in order: a missing app id or service fails with 402, and a missing Alipay client
     * reports 401 straight to the service, shows a toast and finishes. authStarted is set only
     * after execute returns without throwing, so a launch that threw (403) is never polled on a
     * later resume.
     */
    public void startAuth() {
        if (TextUtils.isEmpty(appId) || loginService == null) {
            finishWithError(LoginResult.CODE_ALI_ERROR_NOT_INIT, "未配置AliLoinService 或者 appid  schem 为空");
            return;
        }
        if (!AppUtils.isAlipayInstalled(this)) {
            loginService.onLoginResult(new LoginResult(LoginResult.Result.FAIL, LoginResult.CODE_ALI_ERROR_NOT_INSTALL, "未安装支付宝客户端"));
            Toast.makeText(this, R.string.alipay_not_installed, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        try {
            // The query is built without encoding, so appId goes into the url value exactly as
            // given, between the auth_type and scope parameters.
            Map<String, String> intentParams = new HashMap<>();
            StringBuilder sb = new StringBuilder();
            sb.append("https://authweb.alipay.com/auth");
            sb.append("?");
            sb.append("auth_type=").append("PURE_OAUTH_SDK");
            sb.append("&");
            sb.append("app_id=").append(appId);
            sb.append("&");
            sb.append("scope=").append("auth_user");
            sb.append("&");
            sb.append("state=").append("init");
            intentParams.put("url", sb.toString());
            OpenAuthTask authTask = new OpenAuthTask(this);
            // The callback scheme comes from the alipay_auth_scheme string resource, and the auth
            // URL travels in the map under the "url" key.
            authTask.execute(getString(R.string.alipay_auth_scheme), OpenAuthTask.BizType.AccountAuth, intentParams, authCallback, false);
            authStarted = true;
        } catch (Exception e) {
            finishWithError(LoginResult.CODE_ALI_AUTHTASK_EXCEPTION, "OpenAuthTask 执行出错");
        }
    }

    /**
     * Used only for the debug log; values under "auth_code" are written as *** so this output
     * never contains the code.
     */
    private static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // 授权码不写入日志
            sb.append(key).append("=>").append("auth_code".equals(key) ? "***" : bundle.get(key)).append("\n");
        }
        return sb.toString();
    }

    /**
     * Also reached from the AuthHandler timeout; when loginService is null the failure is only
     * logged, yet the activity still finishes.
     */
    void finishWithError(int code, String errorMsg) {
        Log.w(TAG, " onFail code:" + code + ",errorMsg:" + errorMsg);
        LoginResult result = new LoginResult(LoginResult.Result.FAIL, code, errorMsg);
        if (loginService != null) {
            loginService.onLoginResult(result);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null lookup stays null through the cast and is caught later by startAuth.
        loginService = (ZhifubaoLoginService) LoginManager.getInstance().getLoginService(LoginMode.Mode.ZHIFUBAO);
        appId = getIntent().getStringExtra(EXTRA_APP_ID);
        handler = new AuthHandler(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (authStarted) {
            //从支付宝返回后，若仍未收到结果则按失败处理
            handler.sendEmptyMessageDelayed(POLL_WHAT, 200);
        } else {
            startAuth();
        }
    }

}
