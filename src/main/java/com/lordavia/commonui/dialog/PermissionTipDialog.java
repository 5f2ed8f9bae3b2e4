/*
 * Shows a non-cancellable dialog that explains a missing permission. The constructor inflates the
 * layout, fills the tip and detail texts from HTML string resources, and routes both buttons to
 * onClick. The settings button opens this app's system details screen and leaves the dialog
 * showing, while the cancel button dismisses it. Either button then notifies the optional
 * listener.
 */
package com.lordavia.commonui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StyleRes;

import com.lordavia.commonui.AppResources;
import com.lordavia.core.CoreResources;

/**
 * 权限申请提示弹窗
 *
 */
public class PermissionTipDialog extends Dialog implements View.OnClickListener {
    private TextView detailView;
    private ActionListener listener;

    public PermissionTipDialog(Context context) {
        this(context, AppResources.Styles.DIALOG_THEME);
    }

    public PermissionTipDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        setContentView(AppResources.Layouts.PERMISSION_TIP_DIALOG);
        TextView tip = findViewById(AppResources.Ids.TIP);
        tip.setText(Html.fromHtml(getContext().getString(CoreResources.Strings.TIP_TEXT)));
        detailView = findViewById(AppResources.Ids.DETAIL);
        detailView.setText(Html.fromHtml(getContext().getString(CoreResources.Strings.DETAIL_TEXT)));
        // Links in the HTML tip respond to taps only because of this movement method; the detail
        // text gets none.
        tip.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(AppResources.Ids.SETTINGS).setOnClickListener(this);
        findViewById(AppResources.Ids.CANCEL_PERMISSION).setOnClickListener(this);
        // Back presses and outside touches cannot close it, so it ends only through the cancel
        // button or a dismiss call from elsewhere.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Replaces the HTML detail text set in the constructor with plain caller-supplied text.
     */
    public void setDetail(CharSequence detail) {
        detailView.setText(detail);
    }

    private void openAppSettings() {
        Intent openAppDetailIntent = new Intent();
        // NEW_TASK is added because the dialog's context may not be an Activity, and starting an
        // activity from a non-Activity context without it throws.
        openAppDetailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        openAppDetailIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a package-scheme URI with this app's own package name, which the details-settings
        // action uses to pick the app.
        openAppDetailIntent.setData(Uri.fromParts("package", getContext().getPackageName(), null));
        getContext().startActivity(openAppDetailIntent);
    }

    @Override
    public void onClick(View v) {
        // Settings does not dismiss, so the tip is still showing when the user comes back from the
        // system screen.
        if (v.getId() == AppResources.Ids.SETTINGS) {
            openAppSettings();
            if (listener != null) {
                listener.onSettings();
            }
        } else if (v.getId() == AppResources.Ids.CANCEL_PERMISSION) {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        }
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public interface ActionListener {
        void onSettings();
        void onCancel();
    }
}
