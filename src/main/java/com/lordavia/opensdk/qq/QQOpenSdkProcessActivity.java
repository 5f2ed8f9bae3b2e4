/*
 * Runs a QQ login through the Tencent SDK and reports the outcome to the QQLoginService registered
 * with LoginManager for QQ mode. onCreate reads the method and app id from the intent; only the
 * login method goes on, creating the Tencent instance, clearing any earlier session and starting
 * login with authListener. The SDK's activity result comes back through onActivityResult, which
 * hands it to the SDK so authListener is called. Every path that delivers a result to
 * loginCallback also finishes the activity. handleAuthJson instead seeds Tencent from an auth JSON
 * and fetches the user profile before reporting success.
 */
package com.lordavia.opensdk.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.lordavia.opensdk.core.login.entiy.LoginMode;
import com.lordavia.opensdk.core.login.entiy.LoginResult;
import com.lordavia.opensdk.core.ui.BaseProcessActivity;
import com.lordavia.opensdk.qq.entiy.QQUserInfo;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import loginservice.LoginService;
import loginservice.LoginManager;

/**
 * 调用QQ登录和分享的Activity
 */
public class QQOpenSdkProcessActivity extends BaseProcessActivity {
    private static final String TAG = "QQOpenSdkActivity";
    /**
     * Intent extra keys and method values read by onCreate; a launcher sets METHOD_EXTRA to
     * LOGIN_METHOD or SHARE_METHOD.
     */
    protected static final String APP_ID_EXTRA = "EXTRA_APP_ID";
    protected static final String METHOD_EXTRA = "EXTRA_METHOD";
    protected static final int LOGIN_METHOD = 1;
    protected static final int SHARE_METHOD = 2;
    /**
     * Set in onCreate only on the login path; notifyFailure and both listeners call it, so it must
     * be assigned before any SDK callback arrives.
     */
    private QQLoginService loginCallback;
    /**
     * QQ登录和分享使用
     */
    private Tencent tencent;
    private String appId;

    // 下面为QQ登录回调使用
    private final IUiListener authListener = new IUiListener() {
        @Override
        public void onCancel() {
            notifyFailure(LoginResult.CODE_LOGIN_CANCEL,
                    "登录取消");
        }

        @Override
        public void onComplete(Object o) {
            JSONObject jsonObject = (JSONObject) o;
            // An empty JSON object counts as a failed login, not as a success with missing fields.
            if (o == null || jsonObject.length() == 0) {
                Log.w(TAG, "QQ登录失败 返回结果异常：" + o);
                notifyFailure(LoginResult.CODE_QQ_RESULT_ERROR,
                        "QQ登录失败 返回结果异常：" + o);
                return;
            }
            Log.d(TAG, " login onComplete:");
            try {
                String accessToken = jsonObject.getString("access_token");
                String expires = jsonObject.getString("expires_in");
                // 缺少openid时抛出异常
                jsonObject.getString("openid");
                // Only the token and expiry are checked for emptiness on this path.
                if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(expires)) {
                    notifyFailure(LoginResult.CODE_QQ_TEO_NULL,
                            "QQ登录异常token ， expires， openId有空值");
                    return;
                }
                // 登录成功
                LoginResult result = new LoginResult(LoginResult.Result.SUCCESS, "登录成功");
                // The success result carries only the access token.
                result.setLoginInfo(new LoginResult.ThreeLoginInfo(LoginMode.Mode.QQ).setQqAccessToken(accessToken));
                loginCallback.onLoginResult(result);
                finish();
            } catch (Exception e) {
                Log.w(TAG, "QQ登录异常.", e);
                notifyFailure(LoginResult.CODE_QQ_GET_INFO_CATCH_ERROR,
                        "QQ登录-getLoginUserInfo异常：" + e.getMessage());
            }
        }

        @Override
        public void onError(UiError uiError) {
            notifyFailure(LoginResult.CODE_QQ_ONERROR,
                    uiError.errorMessage);
        }

        @Override
        public void onWarning(int code) {
            // Warnings are only logged; the activity stays open and no result is delivered.
            Log.w(TAG, " login onWarning:" + code);
        }
    };

    /**
     * 初始化Tencent
     */
    private void initTencent() {
        // Reuses an existing instance so repeated calls keep one Tencent object.
        if (tencent == null) {
            tencent = Tencent.createInstance(appId, this);
        }
    }

    private void loginQQ(Activity activity) {
        if (tencent != null) {
            // Logging out first clears any cached session, so login starts only when the session
            // is not valid afterwards.
            tencent.logout(this);
            if (!tencent.isSessionValid()) {
                tencent.login(activity, "all", authListener);
            }
        }
    }

    /**
     * Central failure path: wraps the code and message in a FAIL result, delivers it and closes
     * the activity.
     */
    private void notifyFailure(int code, String errorMsg) {
        Log.w(TAG, " onFail code:" + code + ",errorMsg:" + errorMsg);
        LoginResult result = new LoginResult(LoginResult.Result.FAIL, code, errorMsg);
        loginCallback.onLoginResult(result);
        finish();
    }

    /**
     * Returns silently when Tencent was never created, for example when onCreate stopped on an
     * empty app id.
     */
    public void handleAuthJson(JSONObject authJson){
        if(tencent == null){
            return;
        }
        final String accessToken;
        try {
            accessToken = authJson.getString("access_token");
            String expires = authJson.getString("expires_in");
            String openId = authJson.getString("openid");

            // All three values must be non-empty; any empty one fails with the null-value code
            // before Tencent is touched.
            if(TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(expires) || TextUtils.isEmpty(openId)){
                notifyFailure(LoginResult.CODE_QQ_TEO_NULL,
                        "QQ登录异常token ， expires， openId有空值");
                return;
            }
            tencent.setAccessToken(accessToken, expires);
            tencent.setOpenId(openId);
        } catch (Exception e) {
            Log.w(TAG, "QQ登录异常.", e);
            notifyFailure(LoginResult.CODE_QQ_GET_INFO_CATCH_ERROR,
                    "QQ登录-getLoginUserInfo异常：" + e.getMessage());
            return;
        }
        // When the seeded session is not valid, nothing is reported.
        if (tencent.isSessionValid()) { // 已经授权成功
            UserInfo userInfo = new UserInfo(this, tencent.getQQToken());
            userInfo.getUserInfo(new IUiListener() {
                @Override
                public void onCancel() {
                    notifyFailure(LoginResult.CODE_LOGIN_CANCEL,
                            "登录取消");
                }

                @Override
                public void onComplete(Object o) {
                    String userInfoJson = o.toString();
                    // The SDK response is turned into a string and parsed with Gson; the head URL
                    // comes from figureurl_qq_2 and the openid from Tencent rather than from the
                    // response.
                    QQUserInfo qqUserInfo = new Gson().fromJson(userInfoJson, QQUserInfo.class);
                    qqUserInfo.setHeadUrl(qqUserInfo.getFigureurl_qq_2());
                    qqUserInfo.setOpenid(tencent.getOpenId());

                    // Gender maps "男" to "0", "女" to "1", and empty or any other value to "-1";
                    // for example "女" becomes "1".
                    String gender = "-1";
                    if (!TextUtils.isEmpty(qqUserInfo.getGender())) {
                        if (qqUserInfo.getGender().equals("男")) {
                            gender = "0";
                        } else if (qqUserInfo.getGender().equals("女")) {
                            gender = "1";
                        }
                    }
                    qqUserInfo.setGender(gender);

                    // 登录成功
                    LoginResult result = new LoginResult(LoginResult.Result.SUCCESS, "登录成功");
                    // Uses the access token read from authJson before the profile request.
                    result.setLoginInfo(new LoginResult.ThreeLoginInfo(LoginMode.Mode.QQ).setQqAccessToken(accessToken));
                    loginCallback.onLoginResult(result);
                    finish();

                }

                @Override
                public void onError(UiError uiError) {
                    notifyFailure(LoginResult.CODE_QQ_GET_INFO_ONERROR,
                            "QQ登录-getLoginUserInfo onError：" + uiError.errorMessage);
                }

                @Override
                public void onWarning(int code) {
                    Log.w(TAG, " getUserInfo onWarning:" + code);
                }
            });

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these two request codes are forwarded; Tencent.onActivityResultData parses the data
        // and calls authListener.
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, authListener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing method extra defaults to 0, which falls to the final branch and throws.
        int method = getIntent().getIntExtra(METHOD_EXTRA, 0);
        appId = getIntent().getStringExtra(APP_ID_EXTRA);
        if (method == LOGIN_METHOD) {
            LoginService loginService = LoginManager.getInstance().getLoginService(LoginMode.Mode.QQ);
            // The service registered for QQ mode must be a QQLoginService, otherwise the activity
            // fails with a RuntimeException.
            if (!(loginService instanceof QQLoginService)) {
                throw new RuntimeException("QQOpenSdkProcessActivity 仅能在QQLoingService中启动");
            }
            loginCallback = (QQLoginService) loginService;
            // An empty app id is reported as failure code 101 and the activity closes before
            // Tencent is created.
            if (TextUtils.isEmpty(appId)) {
                LoginResult result = new LoginResult(LoginResult.Result.FAIL,
                        101, "未配置app id");
                loginCallback.onLoginResult(result);
                finish();
                return;
            }
            initTencent();
            loginQQ(this);
        } else if (method == SHARE_METHOD) {
            // Sharing is not handled here and throws.
            throw new RuntimeException("QQOpenSdkProcessActivity 未实现分享");
        } else {
            throw new RuntimeException("QQOpenSdkProcessActivity 不支持该处理方式");
        }
    }


}
