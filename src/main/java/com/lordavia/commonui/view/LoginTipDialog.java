/*
 * Prompts a signed-out user to log in, at most once a day and never on the first start. It shares
 * the dialogShowing flag with the other tip dialogs so that only one is up. show() decides from
 * stored preferences and login state and saves the time before displaying, and the dismiss
 * listener clears the flag.
 */
package com.lordavia.commonui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.NonNull;

import com.lordavia.commonapi.UserManager;
import com.lordavia.commonapi.util.PreferenceUtil;
import com.lordavia.commonui.AppResources;
import com.lordavia.commonui.ClientServiceHelper;

/**
 * 类别：登录提醒
 */
public class LoginTipDialog extends Dialog implements View.OnClickListener {
    public LoginTipDialog(@NonNull Context context) {
        super(context, AppResources.StyleRes.tip_dialog);
        setContext(context);
        setupViews();
        setOnDismissListener(LoginTipDialog::resetShowingFlag);
    }

    private void setupViews() {
        setContentView(AppResources.LayoutRes.dialog_login_tip);
        View button = findViewById(AppResources.IdRes.btn_login);
        button.setOnClickListener(this);
        button = findViewById(AppResources.IdRes.btn_close);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.btn_login) {
            // Login is started with the context given to the constructor; then the dialog closes
            // and its dismiss listener clears the shared flag.
            UserManager.getInstance().login(context);
            dismiss();
        } else if (id == AppResources.IdRes.btn_close) {
            dismiss();
        }
    }

    private Context context;

    @Override
    public void show() {
        if(ClientServiceHelper.dialogShowing)
            return;
        long lastTime = PreferenceUtil.getInstance().getLong("KEY_DIALOG_LOGIN_LAST_TIME");
        // The first-start flag counts as true until stored, so nothing shows before it is set to
        // false; the gap since the last stored time must be at least 86,400,000 ms.
        if(!PreferenceUtil.getInstance().getBoolean("KEY_IS_FIRST_START_APP",true)
                && !UserManager.getInstance().isLogin()
                && System.currentTimeMillis() -lastTime >= 1000*60*60*24) {
            PreferenceUtil.getInstance().putLong("KEY_DIALOG_LOGIN_LAST_TIME",System.currentTimeMillis());
            super.show();
            ClientServiceHelper.dialogShowing = true;
        }
    }

    private void setContext(Context context){
        this.context = context;
    }

    private static void resetShowingFlag(DialogInterface dialogInterface) {
        ClientServiceHelper.dialogShowing = false;
    }
}
