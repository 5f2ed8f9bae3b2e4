/*
 * Builds a two-button AlertDialog around the dialog_tip layout. The Builder setters only store the
 * message, the button texts and the listeners. create inflates the layout, applies whatever text
 * was set, and wires both buttons so that each runs its listener and then dismisses the dialog.
 * Setters must be called before create or show, because later changes do not reach a dialog that
 * is already built.
 */
package com.lordavia.userdatacollection.core.widget;

import userdata.R;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class TipDialog {

    public static class Builder {
        /**
         * Holds the cancelable flag until create; the view and the dialog itself are made in
         * create.
         */
        private AlertDialog.Builder alertBuilder;
        private Context context;
        private String positiveText, message;
        private String negativeText;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
            alertBuilder = new AlertDialog.Builder(context);
        }

        public AlertDialog create() {
            @SuppressLint("InflateParams")
            final View layout = View.inflate(context, R.layout.dialog_tip, null);
            TextView messageView = layout.findViewById(R.id.tv_tip_message);
            // If no message was set, setText receives null and the view shows no text; the view is
            // still made visible.
            if (messageView != null) {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(message);
            }
            // The dialog is built before the buttons are wired so that the click handlers can
            // capture it, pass it to the listeners and dismiss it.
            final AlertDialog dialog = alertBuilder.setView(layout).create();
            Button okBtn = layout.findViewById(R.id.btn_ok);
            if (positiveText != null) {
                okBtn.setText(positiveText);
            }
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (positiveListener != null) {
                        // The view id R.id.btn_ok is passed as the which argument instead of
                        // DialogInterface.BUTTON_POSITIVE, so a listener comparing which against
                        // the standard constants will not match.
                        positiveListener.onClick(dialog, R.id.btn_ok);
                    }
                    // Dismissal follows the listener on every click, including when no listener
                    // was set.
                    dialog.dismiss();
                }
            });
            Button cancelBtn = layout.findViewById(R.id.btn_cancel);
            if (negativeText != null) {
                cancelBtn.setText(negativeText);
            }
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (negativeListener != null) {
                        negativeListener.onClick(dialog, R.id.btn_cancel);
                    }
                    dialog.dismiss();
                }
            });
            return dialog;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            // A zero resource id keeps earlier text, or the layout default if none was set. The
            // listener is replaced in every case, so passing null clears a listener set before.
            if (textId != 0) {
                negativeText = context.getString(textId);
            }
            negativeListener = listener;
            return this;
        }

        /**
         * Passing null text brings back the layout's default label, because create only overrides
         * the text when it is non-null.
         */
        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            if (textId != 0) {
                positiveText = context.getString(textId);
            }
            positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        private DialogInterface.OnClickListener positiveListener;

        /**
         * Each call builds a new dialog from the current builder state. Calling show twice
         * therefore gives two separate dialogs, each with its own handlers.
         */
        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }

        /**
         * Forwarded straight to the platform builder, which applies it when create builds the
         * dialog.
         */
        public Builder setCancelable(boolean flag) {
            alertBuilder.setCancelable(flag);
            return this;
        }

        public Builder setMessage(int messageId) {
            if (messageId != 0) {
                message = context.getString(messageId);
            }
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }
    }
}
