package com.lordavia.ads.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the maker's ad SDK: the plain placeholder that every stand-in ad shows.
 */
public class AdPlaceholder {
    public static TextView create(Context context, int width, int height) {
        TextView view = new TextView(context);
        view.setText("AD");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(Color.rgb(255, 193, 7));
        view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        return view;
    }

    /**
     * Shows a full-screen placeholder on the activity; a tap or back closes it.
     */
    public static Dialog showDialog(Activity activity, DialogInterface.OnDismissListener onClose) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        TextView view = create(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(view);
        dialog.setOnDismissListener(onClose);
        dialog.show();
        return dialog;
    }
}
