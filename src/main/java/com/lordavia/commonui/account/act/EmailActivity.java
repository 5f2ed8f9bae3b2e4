/*
 * Collects an email address, sends it through UserManager.sendEmail, and on server code 0 swaps
 * the input panel for a success panel whose tip names the address. The send button is enabled only
 * while the field has text, and a tap also requires an '@' before setLoading(false) locks the form
 * and sendCode starts the request. Each response and error callback calls setLoading(true) to
 * unlock the form again. Codes 1111 and 1302 show a refused toast, and other codes show a failure
 * toast. An address passed as EXTRA_EMAIL pre-fills the field, and a press outside the focused
 * EditText hides the soft keyboard.
 */
package com.lordavia.commonui.account.act;

import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.UserManager;
import com.lordavia.commonui.CommonBaseActivity;
import com.lordavia.commonui.AppResources;
import com.lordavia.commonui.view.AutoComplete;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import com.lordavia.commonapi.util.Logger;

import java.io.IOException;

/**
 * 邮箱输入
 */
public class EmailActivity extends CommonBaseActivity implements View.OnClickListener {
    /**
     * EXTRA_EMAIL is also the key EmailLoginActivity reads from the data returned by its
     * forgot-password screen.
     */
    public static final String EXTRA_TYPE="type";
    public static final String EXTRA_EMAIL="email";
    public final static  short TYPE_NONE=0;
    public static final short RESULT_CANCELED_CODE=-1;

    private AutoComplete autoEmail;
    private TextView tvSendCode;
    private LinearLayout layoutProgress;
    /**
     * Kept as the Context for toasts raised inside the anonymous Observer, where this would refer
     * to the observer.
     */
    private Activity activity;
    private TextView tvCancel,tvTip;
    /**
     * layoutInput is shown until a send succeeds; then it is hidden and layoutSuccess is shown in
     * its place.
     */
    private View layoutInput,layoutSuccess,btnBack;

    /**
     * Needs initViews to have run first, because it uses autoEmail.
     */
    private void initInput() {
        Intent intent=getIntent();
        intent.getIntExtra(EXTRA_TYPE,-1);
        String email=intent.getStringExtra(EXTRA_EMAIL);
        if(!TextUtils.isEmpty(email)){
            // The static AutoComplete flag is cleared before the pre-filled address is set.
            AutoComplete.enabled = false;
            autoEmail.setText(email);
        }
        // Puts the cursor after any pre-filled text; with no extra the length is 0.
        autoEmail.setSelection(autoEmail.getText().length());
        // Added after the pre-fill, so the setText above does not trigger it; later edits
        // re-evaluate the send button.
        autoEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendButton();
            }
        });
    }

    private void initViews() {
        activity=this;
        layoutInput=findViewById(AppResources.IdRes.layout_input);
        layoutSuccess=findViewById(AppResources.IdRes.layout_success);
        layoutProgress=findViewById(AppResources.IdRes.layout_progress);
        autoEmail=findViewById(AppResources.IdRes.auto_email);
        btnBack=findViewById(AppResources.IdRes.btn_back);
        tvCancel=findViewById(AppResources.IdRes.tv_cancel);
        // Reads dropDownBackground from the current theme. A result of 0 means the attribute
        // resolved to no resource, so the widget keeps its own dropdown background. recycle hands
        // the TypedArray back after the single read.
        int[] array=new int[]{AppResources.AttrRes.dropDownBackground};
        TypedArray typedArray=obtainStyledAttributes(array);
        int bg=typedArray.getResourceId(0, 0);
        typedArray.recycle();
        if (bg != 0) autoEmail.setDropDownBackgroundResource(bg);
        tvSendCode=findViewById(AppResources.IdRes.tv_send);
        // Send stays unclickable until updateSendButton sees text.
        tvSendCode.setClickable(false);
        tvSendCode.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvTip=findViewById(AppResources.IdRes.tv_tip);
        findViewById(AppResources.IdRes.email_back).setOnClickListener(this);
    }

    /**
     * 发送邮件
     */
    private void sendCode() {
        // Captured as final so the success tip formats the address that was actually sent.
        final String email=autoEmail.getText().toString();
        UserManager.getInstance().sendEmail(email)
                .subscribe(new Observer<ResponseResult<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Logger.debug("EmailActivity onSubscribe.");
                        // Registered in the base class's disposables collection rather than held
                        // here.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(ResponseResult<String> body) {
                        // Unlocks the form first for every code, so the branches below only add
                        // the panel switch or a toast.
                        setLoading(true);
                        // Example: code 0 hides the input panel and fills the tip with the sent
                        // address; 1302 falls through to the same refused toast as 1111; any other
                        // code, such as 500, shows the generic failure toast.
                        switch (body.getCode()) {
                            case 0:
                                layoutInput.setVisibility(View.GONE);
                                layoutSuccess.setVisibility(View.VISIBLE);
                                tvTip.setText(getString(AppResources.StringRes.email_sent_tip, email));
                                break;
                            case 1111:
                            case 1302:
                                layoutProgress.setVisibility(View.GONE);
                                Toast.makeText(activity, AppResources.StringRes.send_email_refused, Toast.LENGTH_LONG).show();
                                break;
                            default:
                                layoutProgress.setVisibility(View.GONE);
                                Toast.makeText(activity, AppResources.StringRes.send_email_failed, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        setLoading(true);
                        // IOException is reported as a network error; every other throwable is
                        // shown as an invalid email.
                        if (t instanceof IOException) {
                            Toast.makeText(EmailActivity.this, AppResources.StringRes.network_error, Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(activity, AppResources.StringRes.invalid_email, Toast.LENGTH_LONG).show();
                        }

                        Logger.error("EmailActivity onError.",t);
                    }

                    @Override
                    public void onComplete() {
                        Logger.debug("RegisterActivity loadData onSubscribe.");
                    }
                });
    }

    /**
     * Only checks for non-empty text; the '@' rule is applied when send is tapped.
     */
    private void updateSendButton() {
        boolean isValid= !TextUtils.isEmpty(autoEmail.getText().toString());
        tvSendCode.setEnabled(isValid);
        tvSendCode.setClickable(isValid);
    }

    /**
     * touch background,close keyboard 触摸空白处,收起键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a press checks the keyboard. Other actions go straight to the window and then
        // onTouchEvent, the same path Activity.dispatchTouchEvent takes apart from its ACTION_DOWN
        // user-interaction callback.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // isOutsideEditText returns true only for a non-null EditText, so v can be
            // dereferenced here.
            if (isOutsideEditText(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            return super.dispatchTouchEvent(ev);
        }
        if(getWindow().superDispatchTouchEvent(ev)){
            return  true;
        }
        return onTouchEvent(ev);
    }
    @Override
    public void onBackPressed() {
        // After the default back handling, calls UserManager.cancel() and finish().
        super.onBackPressed();
        UserManager.getInstance().cancel();
        finish();
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.IdRes.tv_cancel) {
            finish();
        }else if(v.getId() == AppResources.IdRes.email_back){
            onBackPressed();
        } else if (v.getId() == AppResources.IdRes.tv_send) {
            // Example: "a@b" locks the form and sends, while "ab" only shows the invalid-email
            // toast.
            if(String.valueOf(autoEmail.getText()).contains("@")){
                setLoading(false);
                sendCode();
            }else{
                Toast.makeText(activity, AppResources.StringRes.invalid_email, Toast.LENGTH_LONG).show();
            }
        }else if(v.getId()== AppResources.IdRes.btn_back){
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_email);
        initViews();
        initInput();
    }

    /**
     * true returns the form to idle, with the button recomputed from the text, the field editable
     * and progress hidden. false locks it, with the button disabled, its label set to sending, the
     * field read-only and progress shown.
     */
    public void setLoading(boolean isFalse){
        if(isFalse){
            updateSendButton();
            tvSendCode.setText(AppResources.StringRes.send);
            autoEmail.setEnabled(true);
            layoutProgress.setVisibility(View.GONE);
        }else{
            tvSendCode.setEnabled(false);
            tvSendCode.setClickable(false);
            tvSendCode.setText(AppResources.StringRes.sending);
            autoEmail.setEnabled(false);
            layoutProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 根据触摸点是否在输入框内判断键盘是否关闭
     */
    public boolean isOutsideEditText(View v, MotionEvent event) {
        // Stays false when nothing has focus or the focused view is not an EditText, so the
        // keyboard is left alone.
        boolean isOutside = false;
        if (v != null && v instanceof EditText) {
            int[] location = {0, 0};
            // Window coordinates are compared with the event's x and y as delivered to the
            // activity window.
            v.getLocationInWindow(location);
            int x_start = location[0];
            int y_start = location[1];
            int y_end = y_start + v.getHeight();
            int x_end = x_start + v.getWidth();
            // The comparisons are strict. Example: a view at (40,100) of size 200x50 contains only
            // x in (40,240) and y in (100,150), so a press at (40,120) on the left edge counts as
            // outside.
            isOutside = !(event.getX() > x_start && event.getX() < x_end && event.getY() > y_start && event.getY() < y_end);
        }
        return isOutside;
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
