/*
 * Binds a phone number to the logged-in user through an SMS code flow. initViews reads the intent
 * extras and wires the clickable views to onClick. The text watchers keep the submit button
 * enabled only while the phone field has 11 characters and the code field is not empty. Tapping
 * send-code calls requestVerifyCode; on success it stores the server token and starts the
 * 60-second ResendTimer, which relabels the send-code view each second. Tapping submit checks that
 * the two password fields match, then calls submitBinding with the phone, code and token. On a
 * zero result code the cached user gets the new mobile number and is saved before the screen
 * closes.
 */
package com.lordavia.commonui.account.act;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.commonapi.UserManager;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.entiy.User2;
import com.lordavia.commonapi.util.Logger;
import com.lordavia.commonui.CommonBaseActivity;
import com.lordavia.commonui.AppResources;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class PhoneBindActivity extends CommonBaseActivity implements View.OnClickListener {

    /**
     * Values for EXTRA_TYPE. initViews falls back to TYPE_FORCED when the extra is absent, and
     * only TYPE_FORCED is compared anywhere below.
     */
    public static final short TYPE_FORCED = -1;
    public static final short TYPE_OPTIONAL = 0;
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_PHONE = "phone";

    private SharedPreferences preferences;
    private LinearLayout progressLayout;
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private TextView sendCodeView;
    private TextView submitView;
    private ImageView iconView;
    private ImageButton clearButton;
    private Activity activity;
    private ResendTimer countDownTimer;
    private short bindType;

    /**
     * Stays null until a code request succeeds; submit passes it to bindPhone without checking it.
     */
    private String token;    //验证码请求后服务器返回的令牌
    private boolean codeSent = false; //验证码是否发送

    private boolean loading = true;  //正在载入
    private boolean ready = true;

    /**
     * setLoading(false) disables the inputs and shows progress before the request. Every response
     * and error path calls setLoading(true) first, so the form is enabled again even when the
     * screen stays open after a failure.
     */
    private void submitBinding() {
        setLoading(false);
        UserManager.getInstance().bindPhone(phoneEdit.getText().toString(), codeEdit.getText().toString(), token).subscribe(new Observer<ResponseResult<User2>>() {

            @Override
            public void onSubscribe(Disposable d) {
                Logger.debug("PhoneBindActivity loadData onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<User2> t) {
                setLoading(true);
                // Result code 0 is the only success branch. 1000 and 1010 have their own messages,
                // and 1111 falls through with every other code to the generic bindFailed toast.
                switch (t.getCode()) {
                    case 1000:
                        Toast.makeText(PhoneBindActivity.this, AppResources.StringRes.code1000Error, Toast.LENGTH_LONG).show();
                        break;
                    case 1010:
                        Toast.makeText(PhoneBindActivity.this, AppResources.StringRes.code1010Error, Toast.LENGTH_LONG).show();
                        break;
                    case 1111: //验证码错误
                    default:
                        Toast.makeText(PhoneBindActivity.this,AppResources.StringRes.bindFailed , Toast.LENGTH_LONG).show();
                        break;
                    case 0:
                        //更新获取的数据
                        User2 user=UserManager.getInstance().getUser();
                        // Only the mobile field of the cached user changes, read back from the
                        // phone field. It is saved with saveUser before finish closes the screen.
                        user.setMobile(phoneEdit.getText().toString());
                        UserManager.getInstance().saveUser(user);
                        finish();
                        break;

                }
            }

            @Override
            public void onError(Throwable e) {
                // Unlike a failing result code, a transport error also closes the screen, so a
                // retry means opening it again.
                setLoading(true);
                Toast.makeText(PhoneBindActivity.this,AppResources.StringRes.bindFailed , Toast.LENGTH_LONG).show();
                finish();
                Logger.error("PhoneBindActivity loadData onError.", e);
            }

            @Override
            public void onComplete() {
                Logger.debug("PhoneBindActivity loadData onSubscribe.");
            }

        });
    }

    /**
     * Must run after initViews, because it uses the edit fields and clearButton that initViews
     * looks up. Each watcher acts only in afterTextChanged.
     */
    private void addTextWatchers() {
        //输入框内容变化监听
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while the phone field holds text. The clear button's
                // own setText("") also lands here, so it is hidden again.
                if (!s.toString().equals("")) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
                updateSubmitState();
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
                // The password field is watched too, although updateSubmitState reads only the
                // phone and code fields.
                updateSubmitState();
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
                updateSubmitState();
            }
        });

    }

    /**
     * 初始化视图和数据
     */
    private void initViews() {
        // A missing type extra yields -1, which equals TYPE_FORCED, so a launch without the extra
        // shows the close view.
        bindType = getIntent().getShortExtra(EXTRA_TYPE, (short) -1);
        String phone = getIntent().getStringExtra(EXTRA_PHONE);
        View closeView = findViewById(AppResources.IdRes.closeView);
        if (bindType == TYPE_FORCED) {
            closeView.setVisibility(View.VISIBLE);
        } else {
            closeView.setVisibility(View.GONE);
        }
        activity = this;


        progressLayout = findViewById(AppResources.IdRes.progressLayout);
        clearButton = findViewById(AppResources.IdRes.clearButton);
        sendCodeView = findViewById(AppResources.IdRes.sendCodeView);
        passwordEdit = findViewById(AppResources.IdRes.passwordEdit);
        confirmPasswordEdit = findViewById(AppResources.IdRes.confirmPasswordEdit);
        codeEdit = findViewById(AppResources.IdRes.codeEdit);
        phoneEdit = findViewById(AppResources.IdRes.phoneEdit);
        iconView = findViewById(AppResources.IdRes.iconView);
        submitView = findViewById(AppResources.IdRes.submitView);

        submitView.setClickable(false);
        // 60 000 ms in total with a tick every 1000 ms. The timer is created here and started only
        // by a successful code request.
        countDownTimer = new ResendTimer(60 * 1000, 1000);
        clearButton.setVisibility(View.GONE);

        findViewById(AppResources.IdRes.container).setOnClickListener(this);
        clearButton.setOnClickListener(this);
        submitView.setOnClickListener(this);
        sendCodeView.setOnClickListener(this);
        phoneEdit.setOnClickListener(this);
        codeEdit.setOnClickListener(this);
        passwordEdit.setOnClickListener(this);
        findViewById(AppResources.IdRes.backView).setOnClickListener(this);
        findViewById(AppResources.IdRes.iconView).setOnClickListener(this);
        closeView.setOnClickListener(this);

        // This runs before addTextWatchers attaches the watchers. A prefilled number therefore
        // shows no clear button and does not update the submit state until the user edits the
        // field.
        phoneEdit.setText(phone);
    }

    /**
     * 点击编辑框外的区域隐藏键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a down touch can hide the keyboard: if the focused view is an EditText and the
        // point lies outside it, the soft input is hidden, then the event dispatches normally.
        // Other actions go to the window first and fall back to onTouchEvent when nothing consumed
        // them.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v != null && this.isOutsideEditText(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        } else {
            if (getWindow().superDispatchTouchEvent(ev)) {
                return true;
            }
            return onTouchEvent(ev);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Backing out of a forced binding clears the stored user through UserManager.
        if (bindType == TYPE_FORCED) {
            UserManager.getInstance().clearUser();
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == AppResources.IdRes.backView) {
            onBackPressed();
        } else if (vid == AppResources.IdRes.clearButton) {
            phoneEdit.setText("");
            clearButton.setVisibility(View.GONE);
        } else if (vid == AppResources.IdRes.sendCodeView) {
            // canProceed returns true, so this guard and the one on submit always pass.
            if (!canProceed()) return;
            if (!isValidPhone(phoneEdit.getText().toString())) {
                Toast.makeText(this,AppResources.StringRes.invalidPhone , Toast.LENGTH_SHORT).show();
            } else {
                // The view is dimmed and made unclickable before the request, so it takes no taps
                // while waiting. requestVerifyCode restores it on a failure, and ResendTimer
                // restores it after a success.
                sendCodeView.setTextColor(Color.parseColor("#676970"));
                sendCodeView.setClickable(false);
                sendCodeView.setText(AppResources.StringRes.sendingCode);
                requestVerifyCode();
            }
        } else if (vid == AppResources.IdRes.submitView) {
            if (!canProceed()) return;
            // Submit needs an 11-character phone and a non-empty code, the same rule as
            // updateSubmitState, and then equal password and confirmation text. Two empty password
            // fields count as equal.
            if (!isValidPhone(phoneEdit.getText().toString()) || codeEdit.getText().toString().equals("")) {
                Toast.makeText(this,AppResources.StringRes.invalidPhoneOrCode , Toast.LENGTH_LONG).show();
            } else {
                if (passwordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())) {
                    submitBinding();
                } else {
                    Toast.makeText(PhoneBindActivity.this,AppResources.StringRes.passwordMismatch , Toast.LENGTH_LONG).show();
                }

            }
        } else if (vid == AppResources.IdRes.container) {
            // 点击空白区域不做处理
        } else if (vid == AppResources.IdRes.closeView) {
            // Clears the stored user whatever bindType is, although initViews makes the close view
            // visible only for TYPE_FORCED.
            UserManager.getInstance().clearUser();
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.LayoutRes.activityPhoneBind);
        initViews();
        addTextWatchers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still running would go on updating this screen's views.
        countDownTimer.cancel();
    }

    /**
     * 获取验证码
     */
    public void requestVerifyCode() {
        // The response decides how the send-code view is restored, and the observer updates the
        // views directly.
        UserManager.getInstance().sendSmsCode(phoneEdit.getText().toString(), 2).subscribe(new Observer<ResponseResult<String>>() {
            @Override
            public void onSubscribe(Disposable d) {
                Logger.debug("PhoneBindActivity loadData onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<String> t) {
                // Code 1010 shows its own message and enables the view again at once. Code 0 keeps
                // the view disabled and hands it to ResendTimer. Any other code enables it again
                // with the invalid-phone message.
                if (t.getCode() == 1010) {
                    sendCodeView.setTextColor(Color.parseColor("#FFBE32"));
                    sendCodeView.setClickable(true);
                    sendCodeView.setText(AppResources.StringRes.resendCode);
                    Toast.makeText(PhoneBindActivity.this,AppResources.StringRes.code1010Error , Toast.LENGTH_LONG).show();
                } else {
                    if (t.getCode() == 0) {
                        codeSent = true;
                        // The data of a successful response becomes the token later sent to
                        // bindPhone, and each later successful request replaces it.
                        token = t.getData();
                        countDownTimer.start();
                    } else {
                        codeSent = true;
                        sendCodeView.setTextColor(Color.parseColor("#FFBE32"));
                        sendCodeView.setClickable(true);
                        sendCodeView.setText(AppResources.StringRes.resendCode);
                        Toast.makeText(PhoneBindActivity.this,AppResources.StringRes.invalidPhone,Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                sendCodeView.setTextColor(Color.parseColor("#FFBE32"));
                sendCodeView.setClickable(true);
                sendCodeView.setText(AppResources.StringRes.resendCode);
                Toast.makeText(PhoneBindActivity.this,AppResources.StringRes.requestCodeFailed,Toast.LENGTH_LONG).show();
                Logger.error("PhoneBindActivity loadData onError.", e);
            }

            @Override
            public void onComplete() {
                Logger.debug("PhoneBindActivity loadData onSubscribe.");
            }
        });
    }

    /**
     * 更新提交按钮状态,是否可点击
     */
    private void updateSubmitState() {
        // Enabled and clickable are always set together, from the same phone-and-code condition
        // that onClick checks on submit.
        if (isValidPhone(phoneEdit.getText().toString()) && !codeEdit.getText().toString().equals("")) {
            submitView.setEnabled(true);
            submitView.setClickable(true);
        } else {
            submitView.setEnabled(false);
            submitView.setClickable(false);
        }
    }

    /**
     * Returns false for null or non-EditText views, so the keyboard is hidden only when an edit
     * field has focus. Bounds from getLocationInWindow are compared with the event's x and y using
     * strict inequalities. For a field at left 40, top 200, size 300 by 50, a touch at (100, 220)
     * is inside, while (40, 220) on the edge counts as outside.
     */
    public boolean isOutsideEditText(View view, MotionEvent event) {
        boolean ret = false;
        if (view != null && view instanceof EditText) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int top = location[1];
            int left = location[0];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();

            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                ret = false;
            } else {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 设置提交按钮及输入框状态（可点击或不可点击）
     *
     * @param v true为可点击
     */
    private void setLoading(boolean v) {
        // Runs updateSubmitState but then enables submit outright, so after a request the button
        // stays tappable until the next text change checks it again. The code and confirm-password
        // fields are not toggled here.
        if (v) {
            updateSubmitState();

            loading = false;
            submitView.setEnabled(true);
            submitView.setClickable(true);

            phoneEdit.setEnabled(true);
            passwordEdit.setEnabled(true);
            clearButton.setEnabled(true);
            progressLayout.setVisibility(View.GONE);
        } else {
            loading = true;
            submitView.setEnabled(false);
            submitView.setClickable(false);

            phoneEdit.setEnabled(false);
            passwordEdit.setEnabled(false);
            clearButton.setEnabled(false);
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    private boolean canProceed() {
        return true;
    }

    public static boolean isValidPhone(String phone) {
        // Checks length only, so any 11 characters pass, digits or not: "12345abcdef" is accepted
        // and a 10-digit number is rejected. A null argument would throw on length().
        return phone.length() == 11;

    }

    /**
     * An inner class, so it can write to sendCodeView; onDestroy cancels it.
     */
    class ResendTimer extends CountDownTimer {


        public ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            sendCodeView.setTextColor(Color.parseColor("#FFBE32"));
            // Uses a literal label, where the other restore paths use
            // AppResources.StringRes.resendCode.
            sendCodeView.setText("重新获取");
            sendCodeView.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeView.setTextColor(Color.parseColor("#676970"));
            sendCodeView.setClickable(false);
            // Integer division truncates, so 59400 ms left shows "(59) ". The view stays
            // unclickable until onFinish.
            sendCodeView.setText("(" + (millisUntilFinished / 1000) + ") ");
        }


    }
}
