/*
 * Shows a prompt to bind a phone number, at most once per day and only when no other tip dialog is
 * up. Callers construct it and call show(), which checks the user's state and a stored timestamp
 * before displaying. The shared ClientServiceHelper.dialogShowing flag is set when the dialog
 * appears and cleared by the dismiss listener, so tip dialogs of this kind do not stack.
 */
package com.lordavia.commonui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.lordavia.commonapi.UserManager;
import com.lordavia.commonapi.entiy.User2;
import com.lordavia.commonapi.util.PreferenceUtil;
import com.lordavia.commonui.AppResources;
import com.lordavia.commonui.ClientServiceHelper;
import com.lordavia.commonui.account.act.PhoneBindActivity;

/**
 * 类别：强制绑定手机号的dialog
 */
public class BindPhoneDialog extends Dialog implements View.OnClickListener {
    public BindPhoneDialog(@NonNull Context context) {
        super(context, AppResources.StyleRes.tip_dialog);
        setupViews();
        setOnDismissListener(BindPhoneDialog::resetShowingFlag);
    }

    private void setupViews() {
        setContentView(AppResources.LayoutRes.dialog_bind_phone);
        View button = findViewById(AppResources.IdRes.btn_bind_phone);
        button.setOnClickListener(this);
        button = findViewById(AppResources.IdRes.btn_close);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons dismiss the dialog, which clears the shared flag; the bind button first
        // opens the binding screen marked with the optional type.
        int id =v.getId();
        if(id == AppResources.IdRes.btn_bind_phone){
            getContext().startActivity(new Intent(getContext(), PhoneBindActivity.class)
                    .putExtra(PhoneBindActivity.EXTRA_TYPE, PhoneBindActivity.TYPE_OPTIONAL));
            dismiss();
        }else if(id == AppResources.IdRes.btn_close){
            dismiss();
        }
    }

    @Override
    public void show() {
        if (ClientServiceHelper.dialogShowing)
            return;
        User2 user = UserManager.getInstance().getUser();
        if (user == null) {
            return;
        }
        //已经号码存在不再弹出提示
        if (!TextUtils.isEmpty(user.getMobile())) {
            return;
        }
        //如果当前是会员且有效期不超过7天，不再弹出提示
        if (user.isVip() && user.getValid_days() <= 7) {
            return;
        }
        // Reached only by a signed-in user without a mobile number who is not a VIP with 7 or
        // fewer days left. The first-start flag counts as true when never stored, so nothing shows
        // until it has been set to false; after that, 86,400,000 ms (one day) must have passed
        // since the stored time.
        long lastTime = PreferenceUtil.getInstance().getLong("KEY_DIALOG_BIND_LAST_TIME");
        //首次启动不弹出提示，未绑定手机号，距离上次提醒超过1天
        if (!PreferenceUtil.getInstance().getBoolean("KEY_IS_FIRST_START_APP", true)
                && System.currentTimeMillis() - lastTime >= 1000 * 60 * 60 * 24) {
            // The time is saved before showing, so the next day's check counts from this display.
            PreferenceUtil.getInstance().putLong("KEY_DIALOG_BIND_LAST_TIME", System.currentTimeMillis());
            super.show();
            ClientServiceHelper.dialogShowing = true;
        }
    }

    private static void resetShowingFlag(DialogInterface dialogInterface) {
        ClientServiceHelper.dialogShowing = false;
    }
}
