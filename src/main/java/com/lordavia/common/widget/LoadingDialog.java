/*
 * A dialog in the default style with a spinner and a message. setProgressVisible uses GONE rather
 * than INVISIBLE, so a hidden spinner also gives up its space in the layout. Both setters work
 * while the dialog is showing.
 */
package com.lordavia.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lordavia.classicpiano.cn.R;

/**
 * A message while work runs, with or without a spinner.
 */
public class LoadingDialog extends Dialog {
    private final View progressView;
    private final TextView messageView;

    public LoadingDialog(Context context) {
        super(context, R.style.default_dialog);
        setContentView(R.layout.dialog_loading);
        progressView = findViewById(R.id.progress);
        messageView = findViewById(R.id.tv_message);
    }

    public void setProgressVisible(boolean visible) {
        progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
