/*
 * Lets the logged-in user edit one text value and saves it as the user's name. onCreate first
 * binds the views and takes the cached user, then fills the field from the "value" extra and
 * remembers that text as the original. Every edit recomputes whether saving is allowed. Save sends
 * the name with the user's current sex through UserManager and reacts to the result code. On
 * success it updates and stores the cached user and closes the screen. Touching outside the
 * focused input hides the keyboard.
 */
package com.lordavia.commonui.account.act;

import android.app.Activity;
import android.content.Intent;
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

import com.lordavia.commonapi.UserManager;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.entiy.User2;
import com.lordavia.commonapi.util.Logger;
import com.lordavia.commonui.AppResources;
import com.lordavia.commonui.CommonBaseActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;

public class EditUserActivity extends CommonBaseActivity implements View.OnClickListener {
    private EditText        editText;
    private LinearLayout    progressView;
    private TextView        countView;
    private ImageButton     clearButton;
    private TextView        saveButton;
    /**
     * The cached user from UserManager. When it is null, the save button does nothing.
     */
    private User2           user;
    /**
     * The text the screen opened with. Save stays disabled while the field matches it, and a
     * missing extra leaves it null, which never matches.
     */
    private String          originalValue;
    private Activity        activity;

    private void initEditText() {
        Intent intent = getIntent();
        intent.getIntExtra("type", -1);
        // When the extra is absent, value is null and the field starts empty.
        String value  = originalValue = intent.getStringExtra("value");
        if (!TextUtils.isEmpty(value)) {
            editText.setText(value);
            // Places the cursor after the preset text.
            editText.setSelection(value.length());
        }

        // Shows the current length against 25, for example "Alice" gives "5/25". The 25 is only
        // counter text; onClick separately refuses more than 128 characters.
        countView.setText(String.valueOf(editText.getText()).length() + "/25");
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                countView.setText(String.valueOf(editText.getText()).length() + "/25");
                updateSaveState();
            }
        });
        // Run once here because the watcher only fires on later edits.
        updateSaveState();
    }

    /**
     * Must run before initEditText, which uses the views and listeners set up here.
     */
    private void initViews() {
        activity = this;
        user = UserManager.getInstance().getUser();
        countView = findViewById(AppResources.IdRes.tvCount);
        editText = findViewById(AppResources.IdRes.etInput);
        progressView = findViewById(AppResources.IdRes.llLoading);
        saveButton = findViewById(AppResources.IdRes.tvSave);
        clearButton = findViewById(AppResources.IdRes.btnClear);
        clearButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        editText.setOnClickListener(this);
        findViewById(AppResources.IdRes.btnBack).setOnClickListener(this);
    }


    /**
     * Empty text disables save and hides the clear button. Otherwise save is enabled, unless the
     * text equals the original. For example, with original "Ann", typing "Anna" enables save and
     * deleting back to "Ann" disables it again.
     */
    private void updateSaveState() {
        String newName = String.valueOf(editText.getText());
        if (TextUtils.isEmpty(newName)) {
            saveButton.setEnabled(false);
            clearButton.setVisibility(View.GONE);
        } else {
            saveButton.setEnabled(true);
            clearButton.setVisibility(View.VISIBLE);
        }
        if (newName.equals(originalValue)) {
            saveButton.setEnabled(false);
        }
    }
    private void updateUser(String e_img, String e_name, String e_email, int e_sex, String note) {
        // The loading view is shown before the request and hidden by the result branches, onError
        // or onComplete.
        progressView.setVisibility(View.VISIBLE);
        UserManager.getInstance().updateUserInfo(e_img, null, e_name, e_email, e_sex, note)
                .subscribe(new Observer<ResponseResult<User2>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Logger.debug("EditUserActivity onSubscribe.");
                    }

                    @Override
                    public void onNext(ResponseResult<User2> user2ResponseResult) {
                        // Code 0 means success and 1010 means the change was rejected. Both 1111
                        // and 4444 show the failure toast, but 4444 does not hide the loading view
                        // here, leaving that to onComplete. Any other code only reaches
                        // onComplete.
                        switch (user2ResponseResult.getCode()) {
                            case 0:
                                progressView.setVisibility(View.GONE);
                                Toast.makeText(activity, AppResources.StringRes.updateSuccess, Toast.LENGTH_SHORT).show();
                                // Only the name is copied into the cached user, which is then
                                // stored so the local copy matches what was sent.
                                user.setE_name(e_name);
                                UserManager.getInstance().saveUser(user);
                                finish();
                                break;
                            case 1010:
                                progressView.setVisibility(View.GONE);
                                Toast.makeText(activity, AppResources.StringRes.updateRejected, Toast.LENGTH_SHORT).show();
                                break;
                            case 4444:
                                Toast.makeText(activity, AppResources.StringRes.updateFailed, Toast.LENGTH_SHORT).show();
                                break;
                            case 1111:
                                progressView.setVisibility(View.GONE);
                                Toast.makeText(activity, AppResources.StringRes.updateFailed, Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                break;
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        progressView.setVisibility(View.GONE);
                        Logger.error("EditUserActivity onError.", e);
                        // Only an IOException gets the network-error toast; other errors are just
                        // logged.
                        if (e instanceof IOException) {
                            Toast.makeText(EditUserActivity.this, AppResources.StringRes.networkError, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onComplete() {
                        Logger.debug("EditUserActivity onSubscribe.");
                        progressView.setVisibility(View.GONE);
                    }
                });

    }


    /**
     * On ACTION_DOWN, a touch outside the focused input hides the keyboard, and the event is then
     * dispatched normally. Other actions go to the window first and fall back to onTouchEvent if
     * the window does not consume them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v != null && isTouchOutside(v, ev)) {
                InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);

    }

    /**
     * @return 传入的View是EditText且touch不在EditText范围里则返回true，需要隐藏键盘；否则返回false.
     */

    public boolean isTouchOutside(View v, MotionEvent event) {
        if (null != v && v instanceof EditText) {
            int[] leftTop = {0, 0};
            //获取在窗口中的位置
            v.getLocationInWindow(leftTop);
            int left   = leftTop[0];
            int top    = leftTop[1];
            int bottom = top + v.getHeight();
            int right  = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        } else {
            return false;
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.IdRes.btnBack) {
            finish();
        } else if (v.getId() == AppResources.IdRes.btnClear) {
            // Clearing disables save directly, since an empty field can never be saved.
            clearButton.setVisibility(View.GONE);
            editText.setText("");
            saveButton.setEnabled(false);
        } else if (v.getId() == AppResources.IdRes.tvSave) {
            // Text longer than 128 characters is refused with a toast and nothing is sent.
            if (String.valueOf(editText.getText()).length() > 128) {
                Toast.makeText(this, AppResources.StringRes.textTooLong, Toast.LENGTH_LONG).show();
                return;
            }
            if (user != null) {
                // Sends only the new name, re-sends the user's current sex, and passes null for
                // image, email and note.
                updateUser(null, String.valueOf(editText.getText()), null, user.getE_sex(), null);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews looks up its views.
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activityEditUser);
        initViews();
        initEditText();
    }

}
