/*
 * A dialog in the app's default style that shows one large text; the caller sets the text for each
 * step of the count, for example "3", then "2", then "1".
 */
package com.lordavia.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.lordavia.classicpiano.cn.R;

/**
 * The big 3-2-1 before a recording starts.
 */
public class CountdownDialog extends Dialog {
    private final TextView countView;

    public CountdownDialog(Context context) {
        super(context, R.style.default_dialog);
        setContentView(R.layout.dialog_countdown);
        countView = findViewById(R.id.tv_countdown);
    }

    public void setText(String text) {
        countView.setText(text);
    }
}
