/*
 * A payment progress dialog that inflates a fixed layout under a theme, using the
 * pay_progress_dialog style when none is given, and looks up its message view.
 */
package com.lordavia.opensdk.core.pay.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordavia.classicpiano.cn.R;

public class PayProgressDialog extends Dialog {
    private TextView messageView;
    private LinearLayout progressContainer;
    private boolean cancelable = true;

    public PayProgressDialog(Context context) {
        this(context, R.style.pay_progress_dialog);
    }

    public PayProgressDialog(Context context, int theme) {
        super(context, theme);
        // The content view must be set before findViewById, or tv_message would not be found.
        setContentView(R.layout.dialog_pay_progress);
        messageView = this.findViewById(R.id.tv_message);
    }
}
