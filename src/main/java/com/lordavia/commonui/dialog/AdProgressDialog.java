/*
 * Shows a themed progress dialog whose layout is inflated and whose message view is looked up once
 * in the constructor. Both message methods later write into that view. The one-argument
 * constructor falls back to the shared dialog theme.
 */
package com.lordavia.commonui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;

import com.lordavia.commonui.AppResources;

/**
 * 广告加载进度
 *
 */
public class AdProgressDialog extends Dialog {
    private boolean loading;
    private TextView messageView;
    private LinearLayout contentLayout;

    public AdProgressDialog(Context context) {
        this(context, AppResources.Styles.DIALOG_THEME);
    }

    public AdProgressDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        setContentView(AppResources.Layouts.AD_PROGRESS_DIALOG);
        messageView = findViewById(AppResources.Ids.MESSAGE);
        contentLayout = findViewById(AppResources.Ids.CONTENT);
        contentLayout = findViewById(AppResources.Ids.CONTENT);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Takes a string resource id, and the view is made visible in the same call, so callers never
     * toggle visibility themselves.
     */
    public void showMessageRes(@StringRes int messageRes) {
        messageView.setText(messageRes);
        messageView.setVisibility(View.VISIBLE);
    }

    public void showMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }
}
