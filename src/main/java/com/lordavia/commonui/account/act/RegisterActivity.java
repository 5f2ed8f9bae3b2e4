/*
 * Runs a phone-number registration screen: the user enters an 11-character phone number, requests
 * an SMS code, types the code and a password twice, ticks the agreement box and submits. Text
 * watchers on the phone, code and password fields keep the register button enabled only while
 * those three are filled. The full checks, matching passwords and a ticked agreement, run only
 * when the register button is clicked or the confirm field's editor action fires. A successful
 * code request stores the server's token in verifyToken and starts a 60-second ResendTimer that
 * locks the code button, and register() later sends that token with the form values. setLoading
 * locks the form and the system back key while registration runs, and each server reply unlocks
 * it.
 */
package com.lordavia.commonui.account.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.commonapi.entiy.LoginingInfo;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.entiy.User2;
import com.lordavia.commonapi.UserManager;
import com.lordavia.commonapi.util.Logger;
import com.lordavia.commonui.CommonBaseActivity;
import com.lordavia.commonui.R;
import com.lordavia.commonui.LordaviaWebViewActivity;
import com.lordavia.userdatacollection.core.impl.AgreementUrlProviderImpl;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import policy.AgreementUrlProvider;

/**
 * Acts as the click listener for its own views: onClick picks a branch by view id, and a wired id
 * with no branch there does nothing when tapped.
 */
public class RegisterActivity extends CommonBaseActivity implements View.OnClickListener {

    private ImageButton clearButton;
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private ImageView passwordToggle;
    /**
     * Whether both password fields mask their text; starts true and is flipped only by the
     * passwordToggle branch of onClick.
     */
    private boolean passwordHidden = true;
    private TextView getCodeView;
    /**
     * Created in initViews and started only after a successful code request; onDestroy cancels it.
     */
    private ResendTimer resendTimer;
    private LinearLayout tipLayout;
    private TextView registerButton;
    private Activity activity;
    private boolean codeRequested = false;
    private SharedPreferences prefs;
    private static final int CODE_TYPE_REGISTER = 0;
    /**
     * Sent as the SMS code type in requestVerifyCode; nothing here assigns it another value, so
     * every request uses CODE_TYPE_REGISTER (0).
     */
    private int codeType = CODE_TYPE_REGISTER;
    /**
     * Holds the data string from the last successful code reply and stays null until one arrives;
     * register() passes whatever it holds at that moment.
     */
    private String verifyToken;
    /**
     * Cleared by setLoading(false) and set again by setLoading(true); while it is false,
     * onBackPressed ignores the system back key.
     */
    private boolean canLeave = true;

    private TextView userAgreementView;   //用户协议
    private TextView privacyPolicyView;  //隐私协议
    private CheckBox agreeCheckBox;  //用户协议和隐私协议勾选按钮
    private final AgreementUrlProvider agreementLinks = new AgreementUrlProviderImpl();

    /**
     * Must run before setupListeners, which attaches watchers to the fields assigned here and
     * would fail on null views otherwise.
     */
    private void initViews() {

        userAgreementView = findViewById(R.id.action_user_agreement);
        privacyPolicyView = findViewById(R.id.action_privacy_policy);
        userAgreementView.setOnClickListener(this);
        privacyPolicyView.setOnClickListener(this);

        agreeCheckBox = findViewById(R.id.check_user_agreement);

        activity = this;
        tipLayout = findViewById(R.id.layout_progress_bar);
        clearButton = findViewById(R.id.button_clear_phone);
        getCodeView = findViewById(R.id.action_get_verification);
        passwordEdit = findViewById(R.id.password);
        confirmPasswordEdit = findViewById(R.id.confirm_password);
        codeEdit = findViewById(R.id.verification_code);
        phoneEdit = findViewById(R.id.phone_number);
        passwordToggle = findViewById(R.id.passwordToggle);
        registerButton = findViewById(R.id.action_complete_register);
        // Stays unclickable until updateRegisterButton sees a valid phone, a code and a password.
        registerButton.setClickable(false);
        //60秒倒计时，用于获取验证码
        resendTimer = new ResendTimer(60 * 1000, 1000);
        // The phone field's text watcher shows this again once the field holds any text.
        clearButton.setVisibility(View.GONE);


        // The QQ button shares the activity listener, but onClick has no branch for its id.
        findViewById(R.id.action_login_qq).setOnClickListener(this);
        clearButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        getCodeView.setOnClickListener(this);

        phoneEdit.setOnClickListener(this);
        codeEdit.setOnClickListener(this);
        passwordEdit.setOnClickListener(this);


        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_return).setOnClickListener(this);
        findViewById(R.id.passwordToggle).setOnClickListener(this);
    }

    /**
     * true puts the form back into its editable state and re-evaluates the register button; false
     * disables the phone, password, confirm and clear inputs, blocks the register button and shows
     * the progress layout while a request runs.
     */
    private void setLoading(boolean state) {
        if (state) {
            // Re-evaluated from the current inputs instead of being enabled outright, so the
            // button comes back disabled if a required field was left empty.
            updateRegisterButton();
            canLeave = true;
            registerButton.setText(R.string.action_register);
            phoneEdit.setEnabled(true);
            passwordEdit.setEnabled(true);
            confirmPasswordEdit.setEnabled(true);
            clearButton.setEnabled(true);
            tipLayout.setVisibility(View.GONE);
        } else {
            // Set before the request starts, so a back press during registration is ignored until
            // a reply or error calls setLoading(true).
            canLeave = false;
            registerButton.setEnabled(false);
            registerButton.setClickable(false);
            registerButton.setText(R.string.registering);
            phoneEdit.setEnabled(false);
            passwordEdit.setEnabled(false);
            confirmPasswordEdit.setEnabled(false);
            clearButton.setEnabled(false);
            tipLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Sends phone, password, code and verifyToken as a phone-type registration; the caller must
     * have called setLoading(false) first, since each outcome below undoes it.
     */
    private void register() {
        UserManager.getInstance().register(this, phoneEdit.getText().toString(), passwordEdit.getText().toString(), codeEdit.getText().toString(), verifyToken, LoginingInfo.TYPE_PHONE)
                .subscribe(new Observer<ResponseResult<User2>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Logger.debug("RegisterActivity loadData onSubscribe.");
                    }

                    @Override
                    public void onNext(ResponseResult<User2> result) {
                        // Unlocks the form before the switch, so every reply, including codes not
                        // listed below, returns the screen to its editable state.
                        setLoading(true);
                        switch (result.getCode()) {
                            case 0:
                                // Code 0 means success: the caller gets RESULT_OK and this screen
                                // closes; other listed codes only show a toast and leave the form
                                // open for another try.
                                setResult(RESULT_OK);
                                finish();
                                break;
                            case 1000:
                                Toast.makeText(RegisterActivity.this, R.string.register_error, Toast.LENGTH_LONG).show();
                                break;
                            case 1010:
                                Toast.makeText(RegisterActivity.this, R.string.account_already_exists, Toast.LENGTH_LONG).show();
                                break;
                            case 1111:
                                Toast.makeText(RegisterActivity.this, R.string.register_failed, Toast.LENGTH_LONG).show();
                                break;
                        }
                    }


                    @Override
                    public void onError(Throwable e) {
                        // A failed request also unlocks the form, then shows the same message as
                        // code 1111.
                        setLoading(true);
                        Toast.makeText(RegisterActivity.this, R.string.register_failed, Toast.LENGTH_LONG).show();
                        Logger.error("RegisterActivity loadData onError.", e);
                    }

                    @Override
                    public void onComplete() {
                        Logger.debug("RegisterActivity loadData onSubscribe.");
                    }
                });
    }

    /**
     * Checks only the phone length and that password and code are non-empty; the confirm field and
     * agreement box are checked when a submit is attempted, so an enabled button can still be
     * refused.
     */
    private void updateRegisterButton() {
        if (!isValidPhone(phoneEdit.getText().toString())
                || passwordEdit.getText().toString().equals("")
                || codeEdit.getText().toString().equals("")) { // 如果没填手机号、验证码或密码，注册按钮不可用
            registerButton.setEnabled(false);
            registerButton.setClickable(false);
        } else {
            registerButton.setEnabled(true);
            registerButton.setClickable(true);
        }
    }

    private void setupListeners() {
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty phone field hides the clear button; any text shows it.
                if (!s.toString().equals("")) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
                updateRegisterButton();
            }
        });
        // Together with the listeners below, the Next key moves focus phone to code to password to
        // confirm.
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
                updateRegisterButton();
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
                updateRegisterButton();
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

        // No actionId check here, so any editor action from the confirm field, such as Done,
        // attempts a submit.
        confirmPasswordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Same order of checks as the register button: filled fields first, then matching
                // passwords, then the agreement box; only when all pass does the request go out.
                if (!isValidPhone(phoneEdit.getText().toString())
                        || passwordEdit.getText().toString().equals("")
                        || codeEdit.getText().toString().equals("")) { // 如果没填手机号或验证码或密码，则不向服务器发送请求

                    Toast.makeText(RegisterActivity.this, R.string.fill_in_all_fields, Toast.LENGTH_LONG).show();
                } else if (!passwordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())) {
                    Toast.makeText(RegisterActivity.this, R.string.passwords_not_match, Toast.LENGTH_LONG).show();
                } else {

                    if (!agreeCheckBox.isChecked()){
                        Toast.makeText(RegisterActivity.this, R.string.agree_to_terms_first, Toast.LENGTH_LONG).show();
                        return false;
                    }
                    setLoading(false);
                    register();

                }
                // Returning false leaves the keyboard's default handling of the action in place.
                return false;
            }
        });
    }


    /**
     * Compares the event point with the view's window rectangle using strict bounds; for a field
     * at left 100, top 200, 300 wide and 50 high, a touch counts as inside only for 100<x<400 and
     * 200<y<250, so a touch exactly on the edge counts as outside.
     */
    public boolean isTouchOutsideEditText(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {

                return false;
            }
            return true;
        }
        // A focused view that is not an EditText reports false, so dispatchTouchEvent leaves the
        // keyboard alone.
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the first finger-down of a gesture can hide the keyboard; the event is still passed
        // on to super so the tapped view receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v != null && isTouchOutsideEditText(v, ev)) {
                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (im != null)
                    im.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        // Events the window's views do not consume fall through to the activity's own
        // onTouchEvent.
        return onTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        if (!canLeave)
            return;
        super.onBackPressed();

        finish();
    }

    @Override
    public void onClick(View v) {
        // Both back buttons finish directly, so canLeave gates only the system back key.
        if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v.getId() == R.id.button_clear_phone) {
            phoneEdit.setText("");
            clearButton.setVisibility(View.GONE);
        } else if (v.getId() == R.id.action_get_verification) {
            if (!canSubmit())
                return;
            // isValidPhone checks only the length, so any 11-character entry passes here and the
            // server decides whether it is usable.
            if (isValidPhone(phoneEdit.getText().toString())) {

                if (!agreeCheckBox.isChecked()){
                    Toast.makeText(RegisterActivity.this, R.string.agree_to_terms_first, Toast.LENGTH_LONG).show();
                    return;
                }

                // 当输入合法的手机号的时候，立即发送验证码
                getCodeView.setTextColor(Color.parseColor("#676970"));
                // Disabled before the request so repeated taps cannot send several codes; every
                // failure path in requestVerifyCode re-enables it.
                getCodeView.setClickable(false);
                getCodeView.setText(R.string.sending_verification_code);
                requestVerifyCode();
            } else {
                Toast.makeText(this, R.string.invalid_phone_number, Toast.LENGTH_LONG).show();
            }
        } else if (v.getId() == R.id.action_complete_register) {
            if (!canSubmit())
                return;
            if (!isValidPhone(phoneEdit.getText().toString())
                    || passwordEdit.getText().toString().equals("")
                    || codeEdit.getText().toString().equals("")) { // 如果没填手机号或验证码或密码，注册按钮不可用

                Toast.makeText(this, R.string.fill_in_all_fields, Toast.LENGTH_LONG).show();
            } else if (!passwordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())) {

                Toast.makeText(this, R.string.passwords_not_match, Toast.LENGTH_LONG).show();
            } else {

                if (!agreeCheckBox.isChecked()){
                    Toast.makeText(RegisterActivity.this, R.string.agree_to_terms_first, Toast.LENGTH_LONG).show();
                    return;
                }
                setLoading(false);
                register();
            }
        } else if (v.getId() == R.id.btn_return) {
            finish();
        } else if (v.getId() == R.id.passwordToggle) {
            // Flips the flag and the eye icon together so the icon always matches the masking
            // state.
            if (passwordHidden) {
                passwordHidden = false;
                passwordToggle.setImageResource(R.drawable.ic_open_eye_black_24dp);
            } else {
                passwordToggle.setImageResource(R.drawable.ic_close_eye_black_24dp);
                passwordHidden = true;
            }
            // Both password fields get the same input type, so showing or hiding applies to
            // password and confirmation at once.
            int type = InputType.TYPE_CLASS_TEXT | (passwordHidden ? InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            passwordEdit.setInputType(type);
            confirmPasswordEdit.setInputType(type);
        } else if (v.getId() == R.id.action_user_agreement) {
            // The agreement links open inside the app's web view; the URLs come from the provider
            // with this context.
            LordaviaWebViewActivity.startWithUrl(this, agreementLinks.getUserAgreementUrl(this));
        } else if (v.getId() == R.id.action_privacy_policy) {
            LordaviaWebViewActivity.startWithUrl(this, agreementLinks.getPrivacyPolicyUrl(this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_phone_number_update);
        prefs = getSharedPreferences("User", MODE_PRIVATE);
        // Views are bound and listeners attached only after setContentView, since findViewById
        // needs the inflated layout.
        initViews();
        setupListeners();


        // Opens EmailActivity on top of this screen without finishing it, so returning lands back
        // here.
        findViewById(R.id.action_login_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, EmailActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still running would go on updating this screen's views.
        resendTimer.cancel();
    }


    /**
     * Sends the phone field's current text and codeType; the reply restores the code button on
     * failure or hands control to resendTimer on success.
     */
    public void requestVerifyCode() {
        UserManager.getInstance().sendSmsCode(phoneEdit.getText().toString(), codeType)
                .subscribe(new Observer<ResponseResult<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Logger.debug("RegisterActivity loadData onSubscribe.");
                    }

                    @Override
                    public void onNext(ResponseResult<String> result) {

                        // Code 1010 means the phone is already registered: the button is restored
                        // and, unlike other failures, codeRequested is left unchanged.
                        if (result.getCode() == 1010) {
                            getCodeView.setTextColor(Color.parseColor("#FFBE32"));
                            getCodeView.setClickable(true);
                            getCodeView.setText(R.string.get_verification_code);
                            Toast.makeText(RegisterActivity.this, R.string.account_already_exists, Toast.LENGTH_LONG).show();
                            return;
                        }

                        // Set for every reply other than 1010, whether or not the code was sent.
                        codeRequested = true;
                        // Any non-zero code is a failure, with or without a message.
                        if (result.getCode() != 0) {

                            // Restores the code button so the user can correct the number and ask
                            // again.
                            getCodeView.setTextColor(Color.parseColor("#FFBE32"));
                            getCodeView.setClickable(true);
                            getCodeView.setText(R.string.get_verification_code);
                            Toast.makeText(RegisterActivity.this, R.string.invalid_phone_number, Toast.LENGTH_LONG).show();

                        } else {
                            if (!TextUtils.isEmpty(result.getMsg())) {
                                if (result.getMsg().equals("success")) {
                                }
                            }
                            // Clears any code typed for an earlier request, since the new token
                            // matches only the code just sent.
                            codeEdit.setText("");
                            verifyToken = result.getData();
                            // Starting the countdown keeps the button locked; onTick reasserts the
                            // disabled look every second until onFinish re-enables it.
                            resendTimer.start();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network or other error restores the button exactly as a failed reply
                        // does, with a generic failure message.
                        getCodeView.setTextColor(Color.parseColor("#FFBE32"));
                        getCodeView.setClickable(true);
                        getCodeView.setText(R.string.get_verification_code);
                        Toast.makeText(RegisterActivity.this, R.string.request_failed, Toast.LENGTH_LONG).show();
                        Logger.error("RegisterActivity loadData onError.", e);
                    }

                    @Override
                    public void onComplete() {
                        Logger.debug("RegisterActivity loadData onSubscribe.");
                    }
                });


    }

    /**
     * Checks only the length: "12345678901" passes, "1234567" fails; a null argument would throw,
     * but every caller here passes an EditText's text.
     */
    public static boolean isValidPhone(String phone) {
        return phone.length() == 11;
    }

    private boolean canSubmit() {
        return true;
    }

    /**
     * Inner class so its callbacks can update getCodeView directly; the 60,000 ms total and 1,000
     * ms interval come from initViews.
     */
    class ResendTimer extends CountDownTimer {

        public ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // After the countdown, the button returns to its active colour, shows a fixed label
            // different from the initial get_verification_code text, and accepts taps again.
            getCodeView.setTextColor(Color.parseColor("#FFBE32"));
            getCodeView.setText("\u91cd\u65b0\u83b7\u53d6");
            getCodeView.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeView.setTextColor(Color.parseColor("#676970"));
            getCodeView.setClickable(false);
            // Shows whole seconds left by integer division: 59,400 ms remaining displays as "(59)
            // ".
            getCodeView.setText("(" + millisUntilFinished / 1000 + ") ");
        }
    }


}
