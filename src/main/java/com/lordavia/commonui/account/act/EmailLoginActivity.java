/*
 * Email and password login screen. The login button is enabled only while the email contains '@'
 * and the password is non-empty, and this is rechecked after each edit of either field. A tap
 * repeats that check, locks the form with setLoading(false) and calls UserManager.login with a
 * TYPE_EMAIL LoginingInfo. Code 0 finishes with RESULT_OK, and any other outcome unlocks the form
 * and shows a toast. Register and forgot-password links start their screens for a result through
 * one shared Intent. A successful registration finishes this screen with RESULT_OK, and a
 * successful forgot-password result copies the returned email into the field.
 */
package com.lordavia.commonui.account.act;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.commonapi.entiy.LoginingInfo;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.entiy.UserAndVipTime;
import com.lordavia.commonapi.UserManager;
import com.lordavia.commonui.CommonBaseActivity;
import com.lordavia.commonui.AppResources;
import com.lordavia.commonui.view.AutoComplete;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import com.lordavia.commonapi.util.Logger;

/**
 * 邮箱登录
 */
public class EmailLoginActivity extends CommonBaseActivity implements View.OnClickListener {
    /**
     * The request codes tell onActivityResult which screen has answered.
     */
    private static final int REQUEST_REGISTER=1;
    private static final int REQUEST_FORGET=2;
    private AutoComplete autoEmail;
    private EditText etPassword;
    private TextView btnLogin;
    private ImageButton btnClear;
    private LinearLayout layoutProgress;
    /**
     * Mirrors setLoading: true while the form is unlocked, false while a login is in flight.
     */
    private boolean isIdle = true;
    /**
     * Reused for both child screens; setClass replaces the target before each launch.
     */
    private Intent intent=new Intent();
    /**
     * 添加输入变化监听
     */
    private void addTextWatchers(){
        autoEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while the email field has text. Example: deleting
                // the last character hides it.
                if(!s.toString().equals("")){
                    btnClear.setVisibility(View.VISIBLE);
                }else{
                    btnClear.setVisibility(View.GONE);
                }
                updateLoginButton();
            }
        });
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButton();
            }
        });
    }

    private void initViews() {
        layoutProgress=findViewById(AppResources.IdRes.layout_progress);
        btnClear= findViewById(AppResources.IdRes.btn_clear);
        etPassword=findViewById( AppResources.IdRes.et_password);
        autoEmail=findViewById(AppResources.IdRes.auto_email);
        // Same theme lookup as the email screen: 0 leaves the default dropdown background.
        int[] array=new int[]{AppResources.AttrRes.dropDownBackground};
        TypedArray typedArray=obtainStyledAttributes(array);
        int bg=typedArray.getResourceId(0, 0);
        typedArray.recycle();
        if (bg != 0) autoEmail.setDropDownBackgroundResource(bg);
        btnLogin=findViewById( AppResources.IdRes.btn_login);
        // Not clickable until updateLoginButton finds valid input.
        btnLogin.setClickable(false);
        btnClear.setVisibility(View.GONE);
        btnClear.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        autoEmail.setOnClickListener(this);
        etPassword.setOnClickListener(this);
        findViewById(AppResources.IdRes.btn_close).setOnClickListener(this);
        findViewById(AppResources.IdRes.tv_register).setOnClickListener(this);
        findViewById(AppResources.IdRes.tv_forget).setOnClickListener(this);
    }

    /**
     * 执行登录
     */
    private void login() {
        // Built from the fields' current text, with the email type constant marking this as an
        // email login.
        LoginingInfo loginingInfo=new LoginingInfo(autoEmail.getText().toString(),etPassword.getText().toString(), LoginingInfo.TYPE_EMAIL);
        UserManager.getInstance().login(this,loginingInfo)
                .subscribe(new Observer<ResponseResult<UserAndVipTime>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Logger.debug("LoginActivity onSubscribe.");
                    }

                    @Override
                    public void onNext(ResponseResult<UserAndVipTime> responseResult) {
                        // On code 0 the form is not unlocked, because the activity finishes with
                        // RESULT_OK. Code 1111 shows the account-error toast, and any other code
                        // shows the login-failed toast.
                        switch (responseResult.getCode()) {
                            case 0:
                                setResult(RESULT_OK);
                                finish();
                                break;
                            case 1111:
                                setLoading(true);
                                Toast.makeText(EmailLoginActivity.this, AppResources.StringRes.login_account_error, Toast.LENGTH_LONG).show();
                                break;
                            default:
                                setLoading(true);
                                Toast.makeText(EmailLoginActivity.this, AppResources.StringRes.login_failed, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Every error, whatever its type, unlocks the form and shows the same
                        // login-failed toast.
                        setLoading(true);
                        Toast.makeText(EmailLoginActivity.this, AppResources.StringRes.login_failed, Toast.LENGTH_LONG).show();
                        Logger.error("LoginActivity onError.",t);
                    }

                    @Override
                    public void onComplete() {
                        Logger.debug("LoginActivity onSubscribe.");
                    }
                });


    }

    /**
     * Example: "user@x" with an empty password is disabled, and "user" with a password is disabled
     * too.
     */
    private void updateLoginButton() {
        boolean isValid= String.valueOf(autoEmail.getText()).contains("@")
                && !etPassword.getText().toString().equals("");
        btnLogin.setEnabled(isValid);
        btnLogin.setClickable(isValid);
    }
    /**
     * touch background,close keyboard 触摸空白处,收起键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isOutsideEditText(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            return super.dispatchTouchEvent(ev);
        }

       // For actions other than a press, goes to the window first and falls back to onTouchEvent
       // when nothing consumed the event.
       if(getWindow().superDispatchTouchEvent(ev)){
            return  true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Same lock and unlock as the email screen, but it also covers the password field and the
     * clear button and keeps isIdle in step.
     */
    public void setLoading(boolean isFalse){
        if(isFalse){
            updateLoginButton();
            btnLogin.setText(AppResources.StringRes.login);
            autoEmail.setEnabled(true);
            etPassword.setEnabled(true);
            btnClear.setEnabled(true);
            layoutProgress.setVisibility(View.GONE);
            isIdle=true;
        }else{
            btnLogin.setEnabled(false);
            btnLogin.setClickable(false);
            btnLogin.setText(AppResources.StringRes.logging_in);
            autoEmail.setEnabled(false);
            etPassword.setEnabled(false);
            btnClear.setEnabled(false);
            layoutProgress.setVisibility(View.VISIBLE);
            isIdle=false;
        }
    }

    /**
     * 根据触摸点是否在输入框内判断键盘是否关闭
     */
    public boolean isOutsideEditText(View v, MotionEvent event) {
        boolean isOutside = false;
        if (v != null && v instanceof EditText) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int x_start = location[0];
            int y_start = location[1];
            int y_end = y_start + v.getHeight();
            int x_end = x_start + v.getWidth();
            isOutside = !(event.getX() > x_start && event.getX() < x_end && event.getY() > y_start && event.getY() < y_end);
        }
        return isOutside;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for both request codes.
        if(resultCode==RESULT_OK){
            if(requestCode==REQUEST_REGISTER) {
                setResult(RESULT_OK);
                finish();
            }else if(requestCode==REQUEST_FORGET){
                // Setting the text runs the email watcher, which shows the clear button and
                // recomputes the login button.
                String email=data.getStringExtra(EmailActivity.EXTRA_EMAIL);
                if(!TextUtils.isEmpty(email)){
                    autoEmail.setText(email);
                }
            }
        }
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.IdRes.btn_close) {
            finish();
        }else if (v.getId() == AppResources.IdRes.btn_clear) {
            // Emptying the field also runs the watcher, which disables login.
            autoEmail.setText("");
            btnClear.setVisibility(View.GONE);
        }else if (v.getId() == AppResources.IdRes.btn_login) {
            // Same rule as updateLoginButton, applied again at tap time.
            if (String.valueOf(autoEmail.getText()).contains("@")
                    && !etPassword.getText().toString().equals("")) {
                setLoading(false);
                login();
            } else {
                Toast.makeText(EmailLoginActivity.this, AppResources.StringRes.login_input_invalid, Toast.LENGTH_LONG).show();
            }
        }else if (v.getId() == AppResources.IdRes.tv_register) {
            intent.setClass(this, EmailRegisterActivity.class);
            startActivityForResult(intent,REQUEST_REGISTER);
        }else if (v.getId() == AppResources.IdRes.tv_forget) {
            intent.setClass(this, ForgetActivity.class);
            startActivityForResult(intent,REQUEST_FORGET);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_email_login);
        // initViews must run first, because the watchers use the fields it looks up.
        initViews();
        addTextWatchers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
}
