/*
 * Presents third-party sign-in choices and runs a two-stage login: a provider SDK call through
 * LoginManager, then a server login through UserManager whose result arrives at the shared
 * loginObserver. Provider buttons are made visible only when LoginManager has a service for that
 * mode, and each one is blocked until the agreement checkbox is ticked. The loginIdle flag,
 * switched by setLoadingVisible, ties the loading overlay to back-key handling, so the back key
 * does nothing while a login is running. Phone and email login hand off to other screens through
 * startActivityForResult, and an OK result with REQUEST_CODE closes this screen.
 */
package com.lordavia.commonui.account.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.lordavia.commonapi.entiy.LoginingInfo;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.entiy.UserAndVipTime;
import com.lordavia.commonapi.UserManager;
import com.lordavia.commonapi.util.Logger;
import com.lordavia.commonui.CommonBaseActivity;
import com.lordavia.commonui.R;
import com.lordavia.opensdk.core.login.entiy.LoginMode;
import com.lordavia.opensdk.core.login.entiy.LoginResult;
import com.lordavia.userdatacollection.core.impl.AgreementUrlProviderImpl;
import com.lordavia.commonui.LordaviaWebViewActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import appconfig.AppConfig;
import loginservice.LoginManager;
import loginservice.LoginService;
import opensdkres.OpenSdkResources;
import policy.AgreementUrlProvider;

/**
 * 第三方登录
 */
public class ThreeLoginActivity extends CommonBaseActivity implements View.OnClickListener {

    /**
     * Overlay shown from the start of a provider login until a result, error or failure comes
     * back.
     */
    private LinearLayout loadingView;
    private CheckBox agreeCheckBox;

    /**
     * False from the moment a login starts until a result, error or failure resets it;
     * onBackPressed ignores the back key while it is false.
     */
    private boolean loginIdle = true;
    private boolean pendingFlag = true;
    /**
     * Shared by the phone and email login screens, so a successful return from either one closes
     * this screen.
     */
    private final static int REQUEST_CODE = 1;
    /**
     * Supplies the user agreement and privacy policy URLs opened from the two protocol links.
     */
    private final AgreementUrlProvider agreementProvider = new AgreementUrlProviderImpl();

    /**
     * A single instance receives the server login result for every provider, because
     * requestServerLogin always subscribes this same observer. Each non-success path resets the
     * loading state so the user can try again.
     */
    private Observer<ResponseResult<UserAndVipTime>> loginObserver = new Observer<ResponseResult<UserAndVipTime>>() {

        @Override
        public void onSubscribe(Disposable d) {
            Logger.debug("ThreeActivity onSubscribe.");
        }

        @Override
        public void onNext(ResponseResult<UserAndVipTime> userAndVipTimeResponseResult) {
            // Code 0 is success. Codes 1111 and 4444 get their own messages, with 4444 showing the
            // server's message text. Any other code shows the generic server error.
            switch (userAndVipTimeResponseResult.getCode()) {
                case 0: // 登陆成功，判断是否需要绑定手机号或邮箱
                    // A successful user with an empty mobile number is sent to a binding screen
                    // first; this screen finishes in both cases.
                    if (TextUtils.isEmpty(userAndVipTimeResponseResult.getData().getUser().getMobile())) {
                        openBindActivity();
                    }
                    // 登陆界面可安静的退出了
                    finish();
                    break;
                case 1111: // 原始账号不是邮箱
                    // Passing true hides the overlay and sets loginIdle again, so back and the
                    // provider buttons work once more.
                    setLoadingVisible(true);
                    Toast.makeText(ThreeLoginActivity.this, R.string.aui_login_failed_original_account_not_email, Toast.LENGTH_LONG).show();
                    break;
                case 4444:
                    setLoadingVisible(true);
                    Toast.makeText(ThreeLoginActivity.this, userAndVipTimeResponseResult.getMsg(), Toast.LENGTH_LONG).show();
                    break;
                default:
                    setLoadingVisible(true);
                    Toast.makeText(ThreeLoginActivity.this, R.string.aui_server_error, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onError(Throwable e) {
            // A stream error is handled like an unknown result code: the overlay is cleared and
            // the generic server error is shown.
            setLoadingVisible(true);
            Toast.makeText(ThreeLoginActivity.this, R.string.aui_server_error, Toast.LENGTH_LONG).show();
            Logger.error("ThreeActivity onErroronError.", e);
        }

        @Override
        public void onComplete() {
            Logger.debug("ThreeActivityt onSubscribe.");
        }
    };

    private Intent loginIntent = new Intent();

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The binding target follows the same email-mode switch that initViews uses to choose between
     * the phone and email login buttons.
     */
    private void openBindActivity() {
        if (AppConfig.getInstance().isEmailMode()) {
            startActivity(new Intent(this, EmailActivity.class));
        } else {
            startActivity(new Intent(this, PhoneBindActivity.class));
        }
    }

    /**
     * 初始化UI
     */
    private void initViews() {
        // Must run after setContentView, which is why onCreate calls it only after the layout is
        // set.
        loadingView = findViewById(R.id.aui_activity_loading_view);

        findViewById(R.id.aui_user_protocol).setOnClickListener(this);
        findViewById(R.id.aui_email_protocol).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        View telLogin = findViewById(R.id.tel_login);
        agreeCheckBox = findViewById(R.id.agree_item);
        telLogin.setOnClickListener(this);
        View emailLogin = findViewById(R.id.email_login);
        emailLogin.setOnClickListener(this);
        View wechatLoginView = findViewById(R.id.wechat_login);
        wechatLoginView.setOnClickListener(this);
        View qqLoginView = findViewById(R.id.qq_login);
        qqLoginView.setOnClickListener(this);
        View alipayLoginView = findViewById(R.id.alipay_login);
        alipayLoginView.setOnClickListener(this);
        View huaweiLoginView = findViewById(R.id.huawei_login);
        huaweiLoginView.setOnClickListener(this);
        // Only one of the phone and email entries is shown, chosen by the app-wide email mode.
        if (AppConfig.getInstance().isEmailMode()) {
            telLogin.setVisibility(View.GONE);
            emailLogin.setVisibility(View.VISIBLE);
        } else {
            telLogin.setVisibility(View.VISIBLE);
            emailLogin.setVisibility(View.GONE);
        }

        // Provider buttons are only ever made visible here, never hidden, so a mode with no
        // registered service keeps the visibility the layout gives it.
        if (LoginManager.getInstance().getLoginService(LoginMode.Mode.WECHAT) != null) {
            wechatLoginView.setVisibility(View.VISIBLE);
        }
        if (LoginManager.getInstance().getLoginService(LoginMode.Mode.QQ) != null) {
            qqLoginView.setVisibility(View.VISIBLE);
        }
        if (LoginManager.getInstance().getLoginService(LoginMode.Mode.ZHIFUBAO) != null) {
            alipayLoginView.setVisibility(View.VISIBLE);
        }
        if (LoginManager.getInstance().getLoginService(LoginMode.Mode.HUAWEI) != null) {
            huaweiLoginView.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
    }

    /**
     * The argument controls idleness, not the overlay itself. True hides loadingView and sets
     * loginIdle; false shows loadingView and clears loginIdle. For example, loginWith passes
     * false, so the overlay appears and back is blocked, and a failed SDK result passes true to
     * undo both.
     */
    private void setLoadingVisible(boolean visible) {
        if (visible) {
            loginIdle = true;
            loadingView.setVisibility(View.GONE);
        } else {
            loginIdle = false;
            loadingView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The overlay goes up before the SDK call, so the back key is blocked while the provider's
     * login is pending.
     */
    private void loginWith(LoginMode.Mode mode) {
        setLoadingVisible(false);
        LoginManager.getInstance().login(mode, new LoginService.LoginCallback() {
            @Override
            public void onResult(@NonNull LoginResult result) {
                // Only SDK success continues to the server step, which sets the loading state
                // again, so the overlay stays up across both stages.
                if (result.getResult() == LoginResult.Result.SUCCESS) {
                    requestServerLogin(result.getLoginInfo());
                } else {
                    setLoadingVisible(true);
                    // Codes 201 and 401 map to SDK string resources. Code 1 is logged as a
                    // cancellation with no toast. Anything else shows the generic server error.
                    if (result.getCode() == 201) {
                        Toast.makeText(ThreeLoginActivity.this, OpenSdkResources.StringRes.login_error_201, Toast.LENGTH_LONG).show();
                    } else if (result.getCode() == 401) {
                        Toast.makeText(ThreeLoginActivity.this, OpenSdkResources.StringRes.login_error_401, Toast.LENGTH_LONG).show();
                    } else if (result.getCode() == 1) {
                        Logger.info("登录取消");
                    }else {
                        Toast.makeText(ThreeLoginActivity.this, R.string.aui_server_error, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure the idle state is restored and the code and message are only logged;
                // no toast is shown.
                setLoadingVisible(true);
                Logger.warn("qqlogin---getCode:" + code + ",getMsg：" + msg);
            }
        });
    }

    private void requestServerLogin(LoginResult.ThreeLoginInfo threeLoginInfo) {
        setLoadingVisible(false);
        // Each provider maps to a type value: WECHAT, ZHIFUBAO and HUAWEI have their own. QQ,
        // and any mode not listed, keeps TYPE_QQ.
        int type = LoginingInfo.TYPE_QQ;
        switch (threeLoginInfo.getLoginMode()) {
            case WECHAT:
                type = LoginingInfo.TYPE_WECHAT;
                break;
            case QQ:
                break;
            case HUAWEI:
                type = LoginingInfo.TYPE_HUAWEI;
                break;
            case ZHIFUBAO:
                type = LoginingInfo.TYPE_ZHIFUBAO;
                break;
        }
        // Bundles the mapped type, the current email-mode flag and the provider's login info. The
        // server response is delivered to loginObserver.
        LoginingInfo loginingInfo = new LoginingInfo(type, AppConfig.getInstance().isEmailMode(), threeLoginInfo);
        UserManager.getInstance().login(this, loginingInfo).subscribe(loginObserver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, and cancelled results, leave this screen open.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            // 登录成功关闭登录界面
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aui_login_activity_login);
        initViews();
        initData();
    }

    @Override
    public void onBackPressed() {
        // Only the hardware back key is gated here. The back view in onClick finishes the screen
        // regardless of loginIdle.
        if (!loginIdle) {
            return;
        }
        super.onBackPressed();
        finish();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) { // 返回事件
            finish();
        } else if (v.getId() == R.id.tel_login) { // 手机登录
            finish(); // 可以立刻退出了
            // loginIntent is a reused field, so setClass and putExtra overwrite the previous
            // values on each tap.
            loginIntent.setClass(this, LoginActivity.class).putExtra("EXTRA_SHOW_THREE_LOGIN", false);
            startActivityForResult(loginIntent, REQUEST_CODE);
        } else if (v.getId() == R.id.email_login) { // 邮箱登录
            startActivityForResult(new Intent(this, EmailLoginActivity.class), REQUEST_CODE);
        } else if (v.getId() == R.id.wechat_login) { // 微信登录
            // Every provider button repeats this agreement check. With the box unticked, a toast
            // is shown and no login starts.
            if (!agreeCheckBox.isChecked()) {
                Toast.makeText(this, R.string.aui_please_agree_terms, Toast.LENGTH_LONG).show();
                return;
            }
            loginWith(LoginMode.Mode.WECHAT);
        } else if (v.getId() == R.id.qq_login) { // qq登录
            if (!agreeCheckBox.isChecked()) {
                Toast.makeText(this, R.string.aui_please_agree_terms, Toast.LENGTH_LONG).show();
                return;
            }
            loginWith(LoginMode.Mode.QQ);
        } else if (v.getId() == R.id.alipay_login) { // 支付宝登录
            if (!agreeCheckBox.isChecked()) {
                Toast.makeText(this, R.string.aui_please_agree_terms, Toast.LENGTH_LONG).show();
                return;
            }
            loginWith(LoginMode.Mode.ZHIFUBAO);
        } else if (v.getId() == R.id.huawei_login) { // 华为登录
            if (!agreeCheckBox.isChecked()) {
                Toast.makeText(this, R.string.aui_please_agree_terms, Toast.LENGTH_LONG).show();
                return;
            }
            loginWith(LoginMode.Mode.HUAWEI);
        } else if (v.getId() == R.id.aui_user_protocol) { // 用户协议
            // 显示用户协议
            LordaviaWebViewActivity.startWithUrl(this, agreementProvider.getUserAgreementUrl(this));
        } else if (v.getId() == R.id.aui_email_protocol) { // 用户隐私政策
            // 显示用户隐私政策
            LordaviaWebViewActivity.startWithUrl(this, agreementProvider.getPrivacyPolicyUrl(this));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
