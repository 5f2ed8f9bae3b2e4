/*
 * Drives a login screen where the user either types a phone number and password or picks a
 * third-party provider, then sends the credentials through UserManager.login and reacts to the
 * server's result code. Text watchers keep the login button enabled only while the phone text has
 * exactly 11 characters and the password is non-empty. Both the button and the password field's
 * editor action also require the agreement checkbox before submitting. setLoadingState switches
 * between idle and busy, every failure path returns to idle, and isIdle makes back presses do
 * nothing while busy. Third-party logins first get provider info from LoginManager, then
 * loginWithThirdParty sends it to the server and the shared loginObserver handles the reply.
 * Register and forgot-password screens are started for results that onActivityResult handles.
 */
package com.lordavia.commonui.account.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.lordavia.commonapi.entiy.LoginingInfo;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.entiy.UserAndVipTime;
import com.lordavia.commonapi.UserManager;
import com.lordavia.commonapi.util.Logger;
import com.lordavia.commonui.AppResources;
import com.lordavia.commonui.CommonBaseActivity;
import com.lordavia.opensdk.core.login.entiy.LoginMode;
import com.lordavia.opensdk.core.login.entiy.LoginResult;
import com.lordavia.commonui.LordaviaWebViewActivity;
import com.lordavia.userdatacollection.core.impl.AgreementUrlProviderImpl;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import appconfig.AppConfig;

import opensdkres.OpenSdkResources;

import policy.AgreementUrlProvider;

import loginservice.LoginManager;
import loginservice.LoginService;

/**
 * 登陆页面
 *
 */
public class LoginActivity extends CommonBaseActivity implements View.OnClickListener {
    /**
     * 是否显示QQ、微信、支付宝等三方登陆的Key
     */
    public static final String SHOW_THREE_LOGIN_EXTRA = "EXTRA_SHOW_THREE_LOGIN";

    /**
     * Request code for RegisterActivity; when registration returns RESULT_OK, onActivityResult
     * passes RESULT_OK on to this screen's caller and finishes.
     */
    private static final int REQUEST_REGISTER = 1;
    /**
     * Request code for PhoneForgetPwdActivity; a RESULT_OK reply with a non-empty "phone" extra
     * fills the phone field and moves focus to the password field.
     */
    private static final int REQUEST_FORGET_PWD = 2;

    private EditText phoneInput;
    private EditText passwordInput;
    private TextView loginButton;
    private LinearLayout loadingLayout;

    /**
     * setLoadingState(false) clears it and setLoadingState(true) sets it again; onBackPressed
     * returns early while it is false, so a running login can't be left with the back key.
     */
    private boolean isIdle = true;
    /**
     * Read in onCreate before initViews, which uses it to wire up or hide the provider buttons;
     * when false, leaving through back opens ThreeLoginActivity.
     */
    private boolean showThreeLogin;
    /**
     * Reused through setClass for the register and forgot-password screens, while both back paths
     * replace it with a new ThreeLoginActivity intent.
     */
    private Intent resultIntent = new Intent();
    /**
     * Tracks which input type the password field currently has; onClick flips it together with the
     * eye icon.
     */
    private boolean passwordVisible = false;
    private ImageButton clearPhoneButton;
    private ImageButton togglePasswordButton;

    /**
     * Visibility of the clear button as inflated from the layout, captured in initViews before the
     * button is forced to GONE; the phone watcher restores this value rather than VISIBLE, so a
     * layout that hides the button keeps it hidden.
     */
    private int clearButtonVisibility;
    /**
     * Same captured layout visibility for the password toggle, restored by the password watcher
     * once the field has text.
     */
    private int toggleButtonVisibility;

    //同意相关
    private TextView agreementText;
    private TextView privacyText;
    private CheckBox agreeCheckBox;

    /**
     * Supplies the user agreement and privacy policy URLs opened in LordaviaWebViewActivity when
     * their texts are tapped.
     */
    private final AgreementUrlProvider urlProvider = new AgreementUrlProviderImpl();

    /**
     * Receives server replies for third-party logins started in loginWithThirdParty. Unlike
     * submitLogin's observer, success does not call setResult; it may open a bind screen and then
     * finishes.
     */
    private Observer<ResponseResult<UserAndVipTime>> loginObserver = new Observer<ResponseResult<UserAndVipTime>>() {
        @Override
        public void onSubscribe(Disposable d) {
            Logger.debug("ThreeActivity onSubscribe.");
        }

        @Override
        public void onNext(ResponseResult<UserAndVipTime> login) {
            // Code 0 is success; 1111 shows the fixed account_invalid string; 4444 shows the
            // server message as given; any other code shows the message, or login_failed when the
            // message is null or empty. Every non-success branch restores the idle state so the
            // user can retry.
            switch (login.getCode()) {
                case 0://成功了
                    // A successful user with a null or empty mobile gets the bind screen (email or
                    // phone per AppConfig), started just before this screen finishes.
                    if (TextUtils.isEmpty(login.getData().getUser().getMobile())) {
                        openBindActivity();
                    }
                    // Runs whether or not the bind screen was opened, so this screen always closes
                    // on success.
                    finish();
                    break;
                case 1111:
                    setLoadingState(true);
                    Toast.makeText(LoginActivity.this, AppResources.StringRes.account_invalid, Toast.LENGTH_LONG).show();
                    break;
                case 4444:
                    setLoadingState(true);
                    Toast.makeText(LoginActivity.this, login.getMsg(), Toast.LENGTH_LONG).show();
                    break;
                default://错误了，显示错误信息
                    setLoadingState(true);
                    if (!TextUtils.isEmpty(login.getMsg())) {
                        Toast.makeText(LoginActivity.this, login.getMsg(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(LoginActivity.this, AppResources.StringRes.login_failed, Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }

        @Override
        public void onError(Throwable e) {
            // Stream or network errors end the busy state and show the generic request_failed
            // toast; the throwable is only logged.
            setLoadingState(true);
            Toast.makeText(LoginActivity.this, AppResources.StringRes.request_failed, Toast.LENGTH_LONG).show();
            Logger.v("ThreeActivity onErroronError.", e);
        }

        @Override
        public void onComplete() {
            Logger.debug("ThreeActivityt onSubscribe.");
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The layout must be set before initViews runs its findViewById lookups.
        setContentView(AppResources.LayoutRes.activity_login);
        // Defaults to true, so provider buttons are offered unless the caller passes false.
        showThreeLogin = intent.getBooleanExtra(SHOW_THREE_LOGIN_EXTRA, true);

        // initViews must run first because the listeners use the views it looks up and the
        // visibilities it captures.
        initViews();
        setupListeners();
    }

    /**
     * 设置输入框的监听
     */
    private void setupListeners() {
        // 设置输入框的文本监听
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do Nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Do Nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 只要输入了手机号，就显示叉叉
                if (!s.toString().equals("")) {
                    // Uses the visibility captured from the layout, not a fixed VISIBLE.
                    clearPhoneButton.setVisibility(clearButtonVisibility);
                } else {
                    clearPhoneButton.setVisibility(View.GONE);
                }
                // Every edit recomputes whether the login button is enabled.
                updateLoginButtonState();
            }
        });

        // 输入手机号后，点击回车，将焦点移动到密码框
        phoneInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // On the keyboard's Next action, focus moves to the password field; returning false lets
        // the default editor handling run as well.
        phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    passwordInput.requestFocus();
                }
                return false;
            }
        });

        // 设置输入框的文本监听
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do Nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Do Nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 只要输入了密码，就显示眼睛
                if (!s.toString().equals("")) {
                    // The password toggle appears only while the field has text, using the
                    // visibility captured in initViews.
                    togglePasswordButton.setVisibility(toggleButtonVisibility);
                } else {
                    togglePasswordButton.setVisibility(View.GONE);
                }
                updateLoginButtonState();
            }
        });
        //输入密码后，点击回车，就提交登录信息
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Repeats the login button's checks for the keyboard action and returns true on every
            // path, consuming the action.
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // 提交登录信息前，调用检查是否符合规范
                if (isValidPhone(phoneInput.getText().toString())
                        && !passwordInput.getText().toString().equals("")) {
                    // The checkbox is checked only after the phone and password pass, so bad input
                    // gets the invalid toast even when the box is unchecked.
                    if (!agreeCheckBox.isChecked()) {
                        Toast.makeText(LoginActivity.this, AppResources.StringRes.please_agree_terms, Toast.LENGTH_LONG).show();
                        return true;
                    }
                    submitLogin();
                } else {
                    Toast.makeText(LoginActivity.this, AppResources.StringRes.invalid_phone_or_password, Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });
    }

    /**
     * 初始化View,findViewById操作，都放在此处
     */
    private void initViews() {
        // Both agreement texts send their clicks to onClick, which opens the matching URL.
        agreementText = findViewById(AppResources.IdRes.agreement_text);
        privacyText = findViewById(AppResources.IdRes.privacy_text);
        agreementText.setOnClickListener(this);
        privacyText.setOnClickListener(this);
        agreeCheckBox = findViewById(AppResources.IdRes.agree_checkbox);
        loadingLayout = findViewById(AppResources.IdRes.loading_layout);
        clearPhoneButton = findViewById(AppResources.IdRes.clear_phone_button);
        togglePasswordButton = findViewById(AppResources.IdRes.toggle_password_button);
        passwordInput = findViewById(AppResources.IdRes.password_input);
        phoneInput = findViewById(AppResources.IdRes.phone_input);
        loginButton = findViewById(AppResources.IdRes.login_button);

        // 获取原本的可视状态
        clearButtonVisibility = clearPhoneButton.getVisibility();
        // Both visibilities are read before the buttons are hidden below; reading them afterwards
        // would capture GONE, and the watchers could then never show the buttons.
        toggleButtonVisibility = togglePasswordButton.getVisibility();
        //清空按钮默认隐藏
        clearPhoneButton.setVisibility(View.GONE);

        clearPhoneButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        phoneInput.setOnClickListener(this);
        passwordInput.setOnClickListener(this);

        findViewById(AppResources.IdRes.back_button).setOnClickListener(this);
        findViewById(AppResources.IdRes.register_button).setOnClickListener(this);
        findViewById(AppResources.IdRes.forget_password_button).setOnClickListener(this);

        // 以下为第三方登录
        if (showThreeLogin) {
            // Each provider button gets a click listener but is made visible only when
            // LoginManager has a service registered for its mode; otherwise it keeps its layout
            // visibility.
            View thirdLoginLayout = findViewById(AppResources.IdRes.third_login_layout);
            View wxLoginBtn = findViewById(AppResources.IdRes.wechat_login_button);
            wxLoginBtn.setOnClickListener(this);
            View qqLoginBtn = findViewById(AppResources.IdRes.qq_login_button);
            qqLoginBtn.setOnClickListener(this);
            View zhifubaoLoginBtn = findViewById(AppResources.IdRes.zhifubao_login_button);
            zhifubaoLoginBtn.setOnClickListener(this);
            View huaweiLoginBtn = findViewById(AppResources.IdRes.huawei_login_button);
            huaweiLoginBtn.setOnClickListener(this);
            thirdLoginLayout.setVisibility(View.VISIBLE);
            if (LoginManager.getInstance().getLoginService(LoginMode.Mode.WECHAT) != null) {
                wxLoginBtn.setVisibility(View.VISIBLE);
            }
            if (LoginManager.getInstance().getLoginService(LoginMode.Mode.QQ) != null) {
                qqLoginBtn.setVisibility(View.VISIBLE);
            }
            if (LoginManager.getInstance().getLoginService(LoginMode.Mode.ZHIFUBAO) != null) {
                zhifubaoLoginBtn.setVisibility(View.VISIBLE);
            }
            if (LoginManager.getInstance().getLoginService(LoginMode.Mode.HUAWEI) != null) {
                huaweiLoginBtn.setVisibility(View.VISIBLE);
            }
        } else {
            // With third-party login off, the whole section is hidden and the provider buttons get
            // no listeners.
            findViewById(AppResources.IdRes.third_login_section).setVisibility(View.GONE);
        }

        // The toggle is hidden until the password watcher sees text.
        togglePasswordButton.setOnClickListener(this);
        // 默认隐藏按钮
        togglePasswordButton.setVisibility(View.GONE);
    }

    /**
     * 处理点击外部逻辑
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 获取手指点击屏幕事件
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 获取焦点控件 如果不存在 则为null
            View view = getCurrentFocus();
            // 检测焦点控件是不是EditText,并判断是不是还点击EditText
            if (view != null && isTouchOutsideEditText(view, ev)) {
                // 获取输入法管理器
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // On each ACTION_DOWN, if the focused view is an EditText and the touch falls
                // outside its bounds, the soft keyboard is hidden; the event still goes through
                // normal dispatch.
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }

        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            // Other actions go straight to the window, and only if no view consumes them does the
            // activity's onTouchEvent get them.
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * 处理注册、修改密码返回的结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replies are handled; a cancelled register or password screen leaves this
        // screen unchanged.
        if (resultCode == RESULT_OK) {
            // A successful registration counts as a login for this screen's caller.
            if (requestCode == REQUEST_REGISTER) {
                setResult(Activity.RESULT_OK);
                finish();
            }
            if (requestCode == REQUEST_FORGET_PWD) {
                // The returned phone, when present, is put into the phone field, which also
                // triggers its watcher and updates the button.
                String phone = data.getStringExtra("phone");
                if (!TextUtils.isEmpty(phone)) {
                    phoneInput.setText(phone);
                    passwordInput.requestFocus();
                }
            }
        }
    }

    /**
     * 处理返回按钮
     */
    @Override
    public void onBackPressed() {
        // While a login is in progress, the back key does nothing.
        if (!isIdle) return;
        super.onBackPressed();
        // When the third-party section is hidden, back opens ThreeLoginActivity with the enter and
        // exit animation before this screen finishes.
        if (!showThreeLogin) {
            resultIntent = new Intent(LoginActivity.this, ThreeLoginActivity.class);
            startActivity(resultIntent);
            overridePendingTransition(AppResources.AnimRes.enter_anim, AppResources.AnimRes.exit_anim);
        }
        finish();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View view) {
        // Unlike onBackPressed, the on-screen back button does not check isIdle, and it applies
        // the transition animation even when no activity is started.
        if (view.getId() == AppResources.IdRes.back_button) {
            if (!showThreeLogin) {
                resultIntent = new Intent(LoginActivity.this, ThreeLoginActivity.class);
                startActivity(resultIntent);
            }
            overridePendingTransition(AppResources.AnimRes.enter_anim, AppResources.AnimRes.exit_anim);
            finish();


        } else if (view.getId() == AppResources.IdRes.clear_phone_button) {//清空电话输入框按钮
            // Clearing the text also fires the phone watcher, which disables the login button.
            phoneInput.setText("");
            clearPhoneButton.setVisibility(View.GONE);


        } else if (view.getId() == AppResources.IdRes.toggle_password_button) {//密码显示隐藏按钮
            // Changing the input type shows or masks the characters, and the icon shows the new
            // state.
            if (!passwordVisible) {
                togglePasswordButton.setImageResource(AppResources.DrawableRes.ic_password_visible); // 切换至睁眼图标
                passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                passwordVisible = true;
            } else {
                togglePasswordButton.setImageResource(AppResources.DrawableRes.ic_password_hidden); // 切换至闭眼图标
                passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                passwordVisible = false;
            }
            // Keeps the cursor at the end of the password after the input type changes.
            passwordInput.setSelection(passwordInput.getText().length());


        } else if (view.getId() == AppResources.IdRes.login_button) {//点击登录按钮，提交登录
            // The phone must have exactly 11 characters and the password must be non-empty, then
            // the agreement checkbox must be checked; otherwise the matching toast is shown and
            // nothing is sent.
            if (isValidPhone(phoneInput.getText().toString())
                    && !passwordInput.getText().toString().equals("")) {
                if (!agreeCheckBox.isChecked()) {
                    Toast.makeText(this, AppResources.StringRes.please_agree_terms, Toast.LENGTH_LONG).show();
                    return;
                }

                submitLogin();
            } else {
                Toast.makeText(LoginActivity.this, AppResources.StringRes.invalid_phone_or_password, Toast.LENGTH_LONG).show();
            }


        } else if (view.getId() == AppResources.IdRes.register_button) {//注册按钮
            // The reply comes back in onActivityResult under REQUEST_REGISTER.
            resultIntent.setClass(this, RegisterActivity.class);
            startActivityForResult(resultIntent, REQUEST_REGISTER);


        } else if (view.getId() == AppResources.IdRes.forget_password_button) {
            // The reply comes back in onActivityResult under REQUEST_FORGET_PWD.
            resultIntent.setClass(this, PhoneForgetPwdActivity.class);
            startActivityForResult(resultIntent, REQUEST_FORGET_PWD);


        } else if (view.getId() == AppResources.IdRes.wechat_login_button) {
            // Every provider button requires the agreement checkbox before startThirdPartyLogin
            // puts the screen into the busy state.
            if (!agreeCheckBox.isChecked()) {
                Toast.makeText(this, AppResources.StringRes.please_agree_terms, Toast.LENGTH_LONG).show();
                return;
            }
            startThirdPartyLogin(LoginMode.Mode.WECHAT);


        } else if (view.getId() == AppResources.IdRes.qq_login_button) {
            if (!agreeCheckBox.isChecked()) {
                Toast.makeText(this, AppResources.StringRes.please_agree_terms, Toast.LENGTH_LONG).show();
                return;
            }

            startThirdPartyLogin(LoginMode.Mode.QQ);


        } else if (view.getId() == AppResources.IdRes.zhifubao_login_button) {
            if (!agreeCheckBox.isChecked()) {
                Toast.makeText(this, AppResources.StringRes.please_agree_terms, Toast.LENGTH_LONG).show();
                return;
            }

            startThirdPartyLogin(LoginMode.Mode.ZHIFUBAO);


        } else if (view.getId() == AppResources.IdRes.huawei_login_button) {
            if (!agreeCheckBox.isChecked()) {
                Toast.makeText(this, AppResources.StringRes.please_agree_terms, Toast.LENGTH_LONG).show();
                return;
            }

            startThirdPartyLogin(LoginMode.Mode.HUAWEI);
        } else if (view.getId() == AppResources.IdRes.agreement_text) {
            // The agreement and privacy links open a web page without needing the checkbox.
            LordaviaWebViewActivity.startWithUrl(this, urlProvider.getUserAgreementUrl(this));
        } else if (view.getId() == AppResources.IdRes.privacy_text) {
            LordaviaWebViewActivity.startWithUrl(this, urlProvider.getPrivacyPolicyUrl(this));
        }
    }

    /**
     * 从服务器验证用户的登录信息
     */
    private void submitLogin() {
        // 显示加载进度
        setLoadingState(false);

        // Built from the current text of both fields with TYPE_PHONE; setLoadingState(false) has
        // already disabled the fields, so they can't change during the request.
        LoginingInfo loginingInfo = new LoginingInfo(phoneInput.getText().toString(), passwordInput.getText().toString(), LoginingInfo.TYPE_PHONE);

        // 调用登录
        UserManager.getInstance().login(this, loginingInfo).subscribe(new Observer<ResponseResult<UserAndVipTime>>() {
            @Override
            public void onSubscribe(Disposable d) {
                Logger.debug("LoginActivity onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<UserAndVipTime> login) {
                // Handles codes the same way as loginObserver, except that success sets RESULT_OK
                // for the caller and does no bind-screen check before finishing.
                switch (login.getCode()) {
                    case 0://成功了
                        setResult(Activity.RESULT_OK);
                        finish();
                        break;
                    case 1111:
                        setLoadingState(true);
                        Toast.makeText(LoginActivity.this, AppResources.StringRes.account_invalid, Toast.LENGTH_LONG).show();
                        break;
                    case 4444:
                        setLoadingState(true);
                        Toast.makeText(LoginActivity.this, login.getMsg(), Toast.LENGTH_LONG).show();
                        break;
                    default://错误了，显示错误信息
                        setLoadingState(true);
                        if (!TextUtils.isEmpty(login.getMsg())) {
                            Toast.makeText(LoginActivity.this, login.getMsg(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(LoginActivity.this, AppResources.StringRes.login_failed, Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                // Restores the idle state so the fields and button work again after a failed
                // request.
                setLoadingState(true);
                Toast.makeText(LoginActivity.this, AppResources.StringRes.request_failed, Toast.LENGTH_LONG).show();
                Logger.v("LoginActivity onError.", e);
            }

            @Override
            public void onComplete() {
                Logger.debug("LoginActivity onSubscribe.");
            }
        });
    }

    /**
     * 根据登录结果拼接好登录信息，提交给服务器比对
     *
     * @param threeLoginInfo 第三方登录获取到的用户信息
     */
    private void loginWithThirdParty(LoginResult.ThreeLoginInfo threeLoginInfo) {
        // QQ and any mode not listed below keep TYPE_QQ.
        int loginType = LoginingInfo.TYPE_QQ;

        // 显示加载进度
        setLoadingState(false);

        // Maps the provider mode to a LoginingInfo type; for example, a HUAWEI result gives
        // TYPE_HUAWEI. startThirdPartyLogin already set the busy state, so setting it again above
        // changes nothing.
        switch (threeLoginInfo.getLoginMode()) {
            case WECHAT:
                //微信
                loginType = LoginingInfo.TYPE_WECHAT;
                break;
            case HUAWEI:
                //华为
                loginType = LoginingInfo.TYPE_HUAWEI;
                break;
            case ZHIFUBAO:
                //支付宝
                loginType = LoginingInfo.TYPE_ZHIFUBAO;
                break;
            default:
                break;
        }

        // Also carries the AppConfig email-mode flag and the provider info that LoginManager
        // returned.
        LoginingInfo loginingInfo = new LoginingInfo(
                loginType,
                AppConfig.getInstance().isEmailMode(),
                threeLoginInfo
        );

        // The reply goes to the shared loginObserver, which may open a bind screen after success.
        UserManager.getInstance().login(this, loginingInfo).subscribe(loginObserver);
    }

    /**
     * 是否可以提交登录信息，就是检测手机号和密码是否合规范。可以提交信息了，就改变按钮的状态
     */
    private void updateLoginButtonState() {
        // Example: a 10-character phone text keeps the button disabled whatever the password is,
        // while 11 characters with a non-empty password enable it.
        boolean canLogin = isValidPhone(phoneInput.getText().toString())
                && !passwordInput.getText().toString().equals("");
        loginButton.setEnabled(canLogin);
        // Clickable is kept in step with enabled, so a disabled button ignores taps.
        loginButton.setClickable(canLogin);
    }

    /**
     * 切换登录提交状态
     *
     * @param idleState true 恢复可输入状态；false 进入提交状态，输入框不可输入，按钮不可点击并显示提交中的文字，loadingLayout可见。
     */
    public void setLoadingState(boolean idleState) {
        // Going idle recomputes the button from the current text instead of simply enabling it, so
        // it stays disabled if the input is not valid.
        if (idleState) {
            // 检查账号密码是否满足登录要求
            updateLoginButtonState();

            // 恢复原来的样子
            loginButton.setText(AppResources.StringRes.login);
            phoneInput.setEnabled(true);
            passwordInput.setEnabled(true);
            clearPhoneButton.setEnabled(true);
            loadingLayout.setVisibility(View.GONE);
            isIdle = true;
        } else {
            // 设置不可以往下一步走
            loginButton.setEnabled(false);
            loginButton.setClickable(false);

            // 修改点击按钮文字
            loginButton.setText(AppResources.StringRes.logging_in);

            // 设置输入框不可编辑
            phoneInput.setEnabled(false);
            passwordInput.setEnabled(false);
            clearPhoneButton.setEnabled(false);

            // 显示加载布局
            loadingLayout.setVisibility(View.VISIBLE);
            isIdle = false;
        }
    }

    /**
     * 启动第三方登录
     *
     * @param mode QQ、微信、支付宝、华为等第三方登录模式
     */
    private void startThirdPartyLogin(LoginMode.Mode mode) {
        // 显示加载进度
        setLoadingState(false);

        // A SUCCESS result carries provider info to loginWithThirdParty, which keeps the busy
        // state. Any other result restores idle and picks a toast by code: 201 and 401 use
        // OpenSdkResources strings, 1 is the cancel case, and any other code shows request_failed.
        LoginManager.getInstance().login(mode, new LoginService.LoginCallback() {
            @Override
            public void onResult(@NonNull LoginResult loginResult) {
                if (loginResult.getResult() == LoginResult.Result.SUCCESS) {
                    //成功获取到了登录信息，就提交给服务器验证，获取用户的登录信息
                    loginWithThirdParty(loginResult.getLoginInfo());
                } else {
                    setLoadingState(true);
                    if (loginResult.getCode() == 201) {
                        Toast.makeText(LoginActivity.this, OpenSdkResources.StringRes.login_error_201, Toast.LENGTH_LONG).show();
                    } else if (loginResult.getCode() == 401) {
                        Toast.makeText(LoginActivity.this, OpenSdkResources.StringRes.login_error_401, Toast.LENGTH_LONG).show();
                    } else if (loginResult.getCode() == 1) {//三方登录取消
                        Toast.makeText(LoginActivity.this, AppResources.StringRes.login_cancelled, Toast.LENGTH_LONG).show();
                        Logger.info("登录取消");
                    } else {
                        Toast.makeText(LoginActivity.this, AppResources.StringRes.request_failed, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(int code, String login) {
                // onFailure restores the idle state and only logs the code and message, with no
                // toast.
                setLoadingState(true);
                Logger.e("qqlogin---getCode:" + code + ",getMsg：" + login);
            }
        });
    }


    /**
     * 检测点击位置是否在EditText之外
     */
    public boolean isTouchOutsideEditText(View v, MotionEvent event) {
        // Stays false when v is null or not an EditText, so the keyboard is left as it is.
        boolean isOutsideEditText = false;
        if (v != null && v instanceof EditText) {
            int[] rect = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(rect);
            int left = rect[0];
            int top = rect[1];
            int right = left + v.getWidth();
            int bottom = top + v.getHeight();
            // The comparisons are strict, so a touch exactly on an edge counts as outside.
            // Example: a field at left 100 with width 200 gives right 300; x of 150 is inside and
            // x of 300 is outside, if y is also within the bounds.
            isOutsideEditText = !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return isOutsideEditText;
    }

    /**
     * 打开绑定手机或者邮箱的页面。
     */
    private void openBindActivity() {
        // Email mode opens EmailActivity, otherwise PhoneBindActivity; it is started without a
        // result, and the caller finishes this screen right after.
        if (AppConfig.getInstance().isEmailMode()) {
            Intent intent = new Intent(LoginActivity.this, EmailActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(LoginActivity.this, PhoneBindActivity.class);
            startActivity(intent);
        }
    }

    public static boolean isValidPhone(String phone) {
        // Only the length is checked, so any 11-character string passes, letters included; callers
        // pass EditText text converted to a string.
        return phone.length() == 11;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
