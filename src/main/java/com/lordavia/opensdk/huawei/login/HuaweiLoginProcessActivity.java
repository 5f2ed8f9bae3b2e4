/*
 * Runs a Huawei account sign-in as a short-lived screen. onCreate fetches the HUAWEI login service
 * from LoginManager and, on a fresh start, launches the sign-in intent. onActivityResult parses
 * the returned intent, and handleSignInResult turns it into a LoginResult delivered through that
 * service. Failures go through onLoginFailed, which logs, reports a FAIL result and closes the
 * screen. The service field is set in onCreate, before any other step reads it.
 */
package com.lordavia.opensdk.huawei.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.result.AuthAccount;
import com.lordavia.opensdk.core.login.entiy.LoginMode;
import com.lordavia.opensdk.core.login.entiy.LoginResult;
import com.lordavia.opensdk.core.ui.BaseProcessActivity;

import loginservice.LoginManager;

public class HuaweiLoginProcessActivity extends BaseProcessActivity {
    private static final String LOG_TAG ="HuaweiLogin";
    /**
     * onActivityResult handles only results that carry this code; it ignores any other code.
     */
    public static final int REQUEST_SIGN_IN = 1;
    private HuaweiLoginService loginService;

    /**
     * Without a service there is no auth service to build the intent from, so the flow fails at
     * once with the not-init code.
     */
    private void startSignIn(){
        if(loginService==null){
            onLoginFailed(LoginResult.CODE_HUAWEI_ERROR_NOT_INIT,"未配置HuaweiLoginService ");
            return;
        }
        Intent signInIntent = loginService.getAuthService().getSignInIntent();
        startActivityForResult(signInIntent, REQUEST_SIGN_IN);
    }

    /**
     * Always finishes the activity, even when no service is there to receive the FAIL result.
     */
    void onLoginFailed(int errorCode,String errorMsg){
        Log.w(LOG_TAG, " onFail code:"+errorCode+",errorMsg:"+errorMsg);
        LoginResult result = new LoginResult(LoginResult.Result.FAIL, errorCode, errorMsg);
        // 未配置登录服务时无法回调结果
        if (loginService != null) {
            loginService.onLoginResult(result);
        }
        finish();
    }

    /**
     * On success, the account's open id and id token are packed into a HUAWEI ThreeLoginInfo. On
     * failure, the exception is cast to ApiException so its status code can go into both the log
     * and the failure message.
     */
    void handleSignInResult(Task<AuthAccount> completedTask) {
        if (completedTask.isSuccessful()) {
            AuthAccount authAccount = completedTask.getResult();

            LoginResult result = new LoginResult(LoginResult.Result.SUCCESS,0,"登录成功");
            LoginResult.ThreeLoginInfo threeLoginInfo = new LoginResult.ThreeLoginInfo(LoginMode.Mode.HUAWEI).setHuaweiOpenId(authAccount.getOpenId()).setHuaweiIdToken(authAccount.getIdToken());
            result.setLoginInfo(threeLoginInfo);
            loginService.onLoginResult(result);
        } else {
            ApiException exception = (ApiException) completedTask.getException();
            Log.e(LOG_TAG,"sign in failed:"+exception.getStatusCode());
            onLoginFailed(LoginResult.CODE_HUAWEI_LOGIN_FAIL,"登录失败" +"  code："+exception.getStatusCode()+",msg:"+exception.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SIGN_IN) {
            Task<AuthAccount> authAccountTask = AccountAuthManager.parseAuthResultFromIntent(data);
            handleSignInResult(authAccountTask);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginService = (HuaweiLoginService) LoginManager.getInstance().getLoginService(LoginMode.Mode.HUAWEI);
        // A recreated screen waits for the sign-in it started before.
        if (savedInstanceState == null) {
            startSignIn();
        }
    }

}
