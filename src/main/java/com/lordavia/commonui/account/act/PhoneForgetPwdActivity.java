/*
 * Drives a screen where a user resets a password with a phone number and an SMS code. Tapping
 * get-code calls requestSmsCode, which on success stores the returned smsToken and starts a
 * 60-second resend countdown. The text watchers call updateSubmitButton so submit is enabled only
 * when the phone has 11 characters and the password and code are non-empty. Submitting, from the
 * button or from the confirm field's editor action, checks that both passwords match, locks the
 * form with setFormLoading(false) and calls resetPassword. resetPassword sends the phone, code,
 * smsToken and password, and on result code 0 hands the phone back to the caller.
 */
package com.lordavia.commonui.account.act;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.commonapi.UserManager;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.entiy.User2;
import com.lordavia.commonapi.util.Logger;
import com.lordavia.commonui.AppResources;
import com.lordavia.commonui.AppResources.IdRes;
import com.lordavia.commonui.AppResources.StringRes;
import com.lordavia.commonui.CommonBaseActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 描述：手机号找回密码界面
 */
public class PhoneForgetPwdActivity extends CommonBaseActivity implements View.OnClickListener {
    /**
     * Overlay shown by setFormLoading(false) while a reset request is in flight and hidden again
     * once it ends.
     */
    private LinearLayout loadingLayout;
    private EditText phoneEdit;
    private ImageButton clearPhoneButton;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private EditText codeEdit;
    private TextView getCodeView;
    private TextView submitView;

    /**
     * Null until a code request succeeds; resetPassword sends whatever value it holds at submit
     * time.
     */
    private String smsToken;
    /**
     * Cleared while a reset request is pending so that onBackPressed ignores the back key.
     */
    private boolean inputEnabled = true;
    private boolean codeSent = false;
    /**
     * Created once in bindViews and reused; each successful code request calls start() on this
     * same instance.
     */
    private ResendCountDownTimer codeCountDownTimer;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_phone_forget_pwd);
        sharedPreferences = getSharedPreferences("User", MODE_PRIVATE);
        // Must run before setupTextWatchers, because the watchers and editor listeners use the
        // fields assigned here.
        bindViews();
        setupTextWatchers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still running would go on updating this screen's views.
        codeCountDownTimer.cancel();
    }

    private void setupTextWatchers() {
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while the phone field holds text, and the same
                // watcher refreshes the submit state.
                if (!s.toString().equals("")) {
                    clearPhoneButton.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneButton.setVisibility(View.GONE);
                }
                updateSubmitButton();
            }
        });
        // Focus moves by the keyboard's Next action from phone to code, then from code to
        // password, then from password to confirm.
        phoneEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        phoneEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    codeEdit.requestFocus();
                }
                return false;
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitButton();
            }
        });
        passwordEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    confirmPasswordEdit.requestFocus();
                }
                return false;
            }
        });
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitButton();
            }
        });
        codeEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    passwordEdit.requestFocus();
                }
                return false;
            }
        });
        // The confirm field's action is handled for any action id and runs the same checks as the
        // submit button, so the keyboard alone can start a reset. It returns false so the default
        // editor handling still runs.
        confirmPasswordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isValidPhone(phoneEdit.getText().toString()) && !passwordEdit.getText().toString().equals("") && !codeEdit.getText().toString().equals("")) {
                    if (passwordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())) {
                        setFormLoading(false);
                        resetPassword();
                    } else {
                        Toast.makeText(PhoneForgetPwdActivity.this, StringRes.password_mismatch, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(PhoneForgetPwdActivity.this, StringRes.incomplete_input, Toast.LENGTH_LONG).show();
                }
                return false;
            }
        });
    }

    /**
     * 绑定视图
     */
    private void bindViews() {
        loadingLayout = findViewById(IdRes.loading_layout);
        clearPhoneButton = findViewById(IdRes.btn_clear_phone);
        getCodeView = findViewById(IdRes.tv_get_code);
        passwordEdit = findViewById(IdRes.et_password);
        confirmPasswordEdit = findViewById(IdRes.et_confirm_password);
        codeEdit = findViewById(IdRes.et_code);
        phoneEdit = findViewById(IdRes.et_phone);
        submitView = findViewById(IdRes.tv_submit);
        // Submit starts unclickable, and updateSubmitButton turns it on only once the fields are
        // valid.
        submitView.setClickable(false);
        // A 60000 ms countdown with 1000 ms ticks drives the resend label through onTick and
        // onFinish.
        codeCountDownTimer = new ResendCountDownTimer(60000, 1000);

        clearPhoneButton.setVisibility(View.GONE);
        clearPhoneButton.setOnClickListener(this);
        submitView.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        phoneEdit.setOnClickListener(this);

        codeEdit.setOnClickListener(this);
        passwordEdit.setOnClickListener(this);
        findViewById(IdRes.back_button).setOnClickListener(this);
    }

    /**
     * 设置UI是否处于等待状态
     *
     * @param finished true 请求结束，恢复表单；false 显示加载状态
     */
    private void setFormLoading(boolean finished) {
        // When a request ends, updateSubmitButton runs first, so submit comes back enabled only if
        // the fields are still valid, not unconditionally.
        if (finished) {
            updateSubmitButton();
            inputEnabled = true;
            submitView.setText(StringRes.submit);
            phoneEdit.setEnabled(true);
            passwordEdit.setEnabled(true);
            confirmPasswordEdit.setEnabled(true);
            clearPhoneButton.setEnabled(true);
            loadingLayout.setVisibility(View.GONE);
        } else {
            inputEnabled = false;
            submitView.setEnabled(false);
            submitView.setClickable(false);
            submitView.setText(StringRes.submitting);
            // The phone, password and confirm fields are disabled while loading, so the confirm
            // field's action cannot send the request again; the code field stays editable.
            phoneEdit.setEnabled(false);
            passwordEdit.setEnabled(false);
            confirmPasswordEdit.setEnabled(false);
            clearPhoneButton.setEnabled(false);
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 判断是否允许发起请求
     *
     * @return true 允许
     */
    private boolean isRequestAllowed() {
        // Always returns true, so the guards in onClick never block a request.
        return true;
    }

    /**
     * 判断点击位置是否在EditText外
     *
     * @return true 点击位置在EditText外
     */
    public boolean isTouchOutsideEditText(View v, MotionEvent event) {
        // Returns false for a null view or a view that is not an EditText, so focus on any other
        // view never hides the keyboard.
        boolean touchOutsideEditText = false;
        if (v != null && (v instanceof EditText)) {
            int[] vwCords = new int[2];
            v.getLocationInWindow(vwCords);
            int left = vwCords[0];
            int top = vwCords[1];
            int buttom = top + v.getHeight();
            int right = left + v.getWidth();
            // Strict comparisons: with an EditText at left 40, top 300, width 600 and height 120,
            // a touch at (700, 350) fails x < 640 and counts as outside. A touch exactly on an
            // edge also counts as outside.
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < buttom) {
            } else {
                touchOutsideEditText = true;
            }
        }
        return touchOutsideEditText;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the initial press can hide the keyboard; the event is still passed on to the normal
        // dispatch afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v != null && isTouchOutsideEditText(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }

        // Other actions go to the window first and fall back to onTouchEvent, matching the base
        // Activity routing for non-down events.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while setFormLoading(false) is in effect, so the screen cannot close
        // mid-request.
        if (!inputEnabled) {
            return;
        }
        super.onBackPressed();
        PhoneForgetPwdActivity.this.finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.back_button) {
            finish();
        } else if (v.getId() == IdRes.btn_clear_phone) {
            phoneEdit.setText("");
            clearPhoneButton.setVisibility(View.GONE);
        } else if (v.getId() == IdRes.tv_get_code) {
            // Once the phone passes the check, the label is dimmed, made unclickable and set to
            // the sending text. Every failure path in requestSmsCode restores it.
            if (!isRequestAllowed()) return;
            if (isValidPhone(phoneEdit.getText().toString())) {
                getCodeView.setTextColor(Color.parseColor("#676970"));
                getCodeView.setClickable(false);
                getCodeView.setText(StringRes.sending_code);
                requestSmsCode();
            } else {
                Toast.makeText(PhoneForgetPwdActivity.this, StringRes.invalid_phone_number, Toast.LENGTH_LONG).show();
            }
        } else if (v.getId() == IdRes.tv_submit) {
            if (!isRequestAllowed()) return;
            // Same checks as the confirm field's action: an 11-character phone and a non-empty
            // password and code, then an exact match with the confirmation.
            if (isValidPhone(phoneEdit.getText().toString()) && !passwordEdit.getText().toString().equals("") && !codeEdit.getText().toString().equals("")) {
                if (passwordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())) {
                    setFormLoading(false);
                    resetPassword();
                } else {
                    Toast.makeText(PhoneForgetPwdActivity.this, StringRes.password_mismatch, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(PhoneForgetPwdActivity.this, StringRes.incomplete_input, Toast.LENGTH_LONG).show();
            }
        }else if (v.getId() == IdRes.close_button) {
            finish();
        }
    }

    private void resetPassword() {
        // The phone is captured at call time, so the result extra carries the number that was
        // actually submitted.
        final String phone = phoneEdit.getText().toString();
        UserManager.getInstance().resetPassword(phone,codeEdit.getText().toString(),smsToken,passwordEdit.getText().toString()).subscribe(new Observer<ResponseResult<User2>>() {
            @Override
            public void onSubscribe(Disposable d) {
                Logger.debug("RegisterActivity loadData onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<User2> userResponseResult) {
                // The form is restored before branching, so it unlocks on every result code;
                // onError restores it too.
                setFormLoading(true);
                int code = userResponseResult.getCode();
                // Code 0 returns RESULT_OK with the phone under "phone" and closes the screen.
                // Code 1000 gets its own message, and every other code shows the generic failure
                // text.
                if (code == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("phone", phone);
                    setResult(RESULT_OK, intent);
                    Toast.makeText(PhoneForgetPwdActivity.this, StringRes.reset_password_success, Toast.LENGTH_LONG).show();
                    finish();
                } else if (code == 1000) {
                    Toast.makeText(PhoneForgetPwdActivity.this, StringRes.reset_password_error_1000, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(PhoneForgetPwdActivity.this, StringRes.reset_password_failed, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                setFormLoading(true);
                Toast.makeText(PhoneForgetPwdActivity.this, StringRes.reset_password_failed, Toast.LENGTH_LONG).show();
                Logger.error("RegisterActivity loadData onError.", e);
            }

            @Override
            public void onComplete() {
                Logger.debug("RegisterActivity loadData onSubscribe.");
            }
        });
    }

    private void updateSubmitButton() {
        // The confirm field is not checked here; a mismatch is caught only when submitting. For
        // example, a 10-character phone such as "1380013800" keeps submit disabled.
        if (!isValidPhone(phoneEdit.getText().toString()) || passwordEdit.getText().toString().equals("") || codeEdit.getText().toString().equals("")) {
            submitView.setEnabled(false);
            submitView.setClickable(false);
        } else {
            submitView.setEnabled(true);
            submitView.setClickable(true);
        }
    }

    /**
     * 判断手机号是否合法
     * @return 长度为11位时返回true
     */
    public static boolean isValidPhone(String phone) {
        // Only the length is checked, so any 11 characters pass, for example "abcdefghijk". A null
        // argument throws NullPointerException, but every caller passes an EditText's toString().
        return phone.length() == 11;
    }

    /**
     * 重新获取验证码的倒计时
     */
    class ResendCountDownTimer extends CountDownTimer {
        public ResendCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the label returns to its highlight color and becomes
            // clickable again for a new request.
            getCodeView.setTextColor(Color.parseColor("#FFBE32"));
            getCodeView.setText("重新获取");
            getCodeView.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The label shows whole seconds left by integer division, so 59400 ms remaining
            // displays "(59) ". Clicks stay blocked while it runs.
            getCodeView.setTextColor(Color.parseColor("#676970"));
            getCodeView.setClickable(false);
            getCodeView.setText("(" + millisUntilFinished / 1000 + ") ");
        }
    }

    public void requestSmsCode() {
        // The phone and the literal 3 are sent to UserManager.sendSmsCode. The get-code label was
        // already locked in onClick, and each failure branch below unlocks it.
        UserManager.getInstance().sendSmsCode(phoneEdit.getText().toString(),3).subscribe(new Observer<ResponseResult<String>>() {
            @Override
            public void onSubscribe(Disposable d) {
                Logger.debug("RegisterActivity loadData onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<String> smsResult) {
                // Result codes 1010 and 1101 each restore the button and show their own message,
                // with no token stored and no countdown started.
                if (smsResult.getCode() == 1010) {
                    getCodeView.setTextColor(Color.parseColor("#FFBE32"));
                    getCodeView.setClickable(true);
                    getCodeView.setText(StringRes.get_code);
                    Toast.makeText(PhoneForgetPwdActivity.this, StringRes.sms_code_error_1010, Toast.LENGTH_LONG).show();
                } else if (smsResult.getCode() == 1101) {
                    getCodeView.setTextColor(Color.parseColor("#FFBE32"));
                    getCodeView.setClickable(true);
                    getCodeView.setText(StringRes.get_code);
                    Toast.makeText(PhoneForgetPwdActivity.this, StringRes.sms_code_error_1101, Toast.LENGTH_LONG).show();
                } else {
                    // Set for every result other than 1010 and 1101, including the branch below
                    // that shows a failure toast.
                    codeSent = true;
                    // A non-zero code with a non-empty message counts as a failure and shows the
                    // invalid-number toast. A code of 0, or a non-zero code with an empty message,
                    // is treated as sent.
                    if (smsResult.getCode() != 0 && !TextUtils.isEmpty(smsResult.getMsg())) {
                        getCodeView.setTextColor(Color.parseColor("#FFBE32"));
                        getCodeView.setClickable(true);
                        getCodeView.setText(StringRes.get_code);
                        Toast.makeText(PhoneForgetPwdActivity.this, StringRes.invalid_phone_number, Toast.LENGTH_LONG).show();
                    } else {
                        if (!TextUtils.isEmpty(smsResult.getMsg())) {
                            smsResult.getMsg().equals("success");
                        }
                        // On success, any old code is cleared, the token from the response data is
                        // kept for resetPassword, and the countdown starts.
                        codeEdit.setText("");
                        smsToken = smsResult.getData();
                        codeCountDownTimer.start();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // A transport error restores the get-code label exactly as the result-code
                // failures do, without starting the countdown.
                getCodeView.setTextColor(Color.parseColor("#FFBE32"));
                getCodeView.setClickable(true);
                getCodeView.setText(StringRes.get_code);
                Toast.makeText(PhoneForgetPwdActivity.this, StringRes.sms_request_failed, Toast.LENGTH_LONG).show();
                Logger.error("RegisterActivity loadData onError.", e);
            }

            @Override
            public void onComplete() {
                Logger.debug("RegisterActivity loadData onSubscribe.");
            }
        });
    }
}
