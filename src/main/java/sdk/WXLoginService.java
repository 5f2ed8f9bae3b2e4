/*
 * Wraps the WeChat SDK: startLogin sends an auth request, and handleIntent turns the reply into a
 * LoginResult that it passes to onLoginResult.
 */
package sdk;

import android.content.Context;
import android.content.Intent;

import com.lordavia.opensdk.core.login.entiy.LoginMode;
import com.lordavia.opensdk.core.login.entiy.LoginResult;
import com.tencent.mm.opensdk.WXApi;

import loginservice.LoginService;

/**
 * Sign-in with WeChat: the WeChat app is asked to authorise, and answers through the app's
 * WXEntryActivity, which hands its intent here.
 */
public class WXLoginService extends LoginService {
    private final WXApi api;

    public WXLoginService(Context context, String appId) {
        super(context);
        api = WXApi.create(context, appId);
    }

    @Override
    protected void startLogin() {
        // Without the WeChat app the request is never sent, and the failure is answered at once
        // through the same onLoginResult path.
        if (!api.isWXAppInstalled()) {
            onLoginResult(new LoginResult(LoginResult.Result.FAIL, LoginResult.CODE_WX_ERROR_NOT_INSTALL, "WeChat is not installed"));
            return;
        }
        api.sendAuthRequest();
    }

    public void handleIntent(Intent intent) {
        WXApi.AuthResponse response = api.parseAuthResponse(intent);
        // An intent that yields no auth response is ignored, and the pending callback keeps
        // waiting.
        if (response == null) {
            return;
        }
        // A returned code means success and is checked before the cancel flag. Any other reply
        // without a code counts as denied.
        if (response.code != null) {
            LoginResult result = new LoginResult(LoginResult.Result.SUCCESS, LoginResult.CODE_SUCCESS, "signed in");
            result.setLoginInfo(new LoginResult.ThreeLoginInfo(LoginMode.Mode.WECHAT).setWeixinCode(response.code));
            onLoginResult(result);
        } else if (response.cancelled) {
            onLoginResult(new LoginResult(LoginResult.Result.FAIL, LoginResult.CODE_LOGIN_CANCEL, "cancelled"));
        } else {
            onLoginResult(new LoginResult(LoginResult.Result.FAIL, LoginResult.CODE_WX_ERROR_AUTH_DENIED, "denied"));
        }
    }
}
