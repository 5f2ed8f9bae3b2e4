/*
 * Shows the avatar rules in a themed dialog whose confirm button only closes it; the constructor
 * sets the layout and wires the button, so showDialog merely shows it.
 */
package com.lordavia.commonui.dialog;

import android.app.Activity;
import android.app.Dialog;

import com.lordavia.commonui.AppResources;

/**
 * The rules an avatar must keep to pass review.
 */
public class AvatarTipDialog extends Dialog {
    public AvatarTipDialog(Activity activity) {
        super(activity, AppResources.Styles.DIALOG_THEME);
        setContentView(AppResources.Layouts.AVATAR_TIP_DIALOG);
        findViewById(AppResources.Ids.CONFIRM).setOnClickListener(v -> dismiss());
    }

    public void showDialog() {
        show();
    }
}
