/*
 * Shows a two-button confirm/cancel dialog. Every constructor funnels into the (Context, String,
 * ButtonListener) one, which inflates the layout, stores the title and listener, and then calls
 * initViews to look up views and wire both buttons. A click on either button dismisses first when
 * dismissOnClick is true, then forwards to the listener if one is set. The setters must be called
 * after construction, since they write straight into views found in initViews.
 */
package com.lordavia.commonui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.lordavia.commonui.AppResources;

public class DefaultDialog extends Dialog {
    private TextView titleView;
    private TextView messageView;
    private TextView confirmButton;
    private TextView cancelButton;
    private View divider;
    private ImageView iconView;
    /**
     * Defaults to true; when false, button clicks leave the dialog open and only the listener
     * reacts.
     */
    private boolean dismissOnClick = true;
    private ButtonListener listener;
    /**
     * Read only in initViews; later title changes go through setTitle instead.
     */
    private String title;

    public DefaultDialog(Context context) {
        this(context, null, null);
    }

    /**
     * Must run after setContentView, otherwise findViewById finds none of these views. The title
     * view is made visible only when a non-empty title was passed in; a null or empty title leaves
     * it as the layout defines it.
     */
    private void initViews() {
        titleView = findViewById(AppResources.Ids.TITLE);
        messageView = findViewById(AppResources.Ids.MESSAGE);
        confirmButton = findViewById(AppResources.Ids.CONFIRM);
        cancelButton = findViewById(AppResources.Ids.CANCEL);
        divider = findViewById(AppResources.Ids.DIVIDER);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        iconView = findViewById(AppResources.Ids.ICON);
        // Dismiss is requested before the listener is called, and the listener field is read at
        // click time, so a listener set after construction still receives the click.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissOnClick) {
                    dismiss();
                }
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissOnClick) {
                    dismiss();
                }
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    /**
     * Hides the divider together with the confirm button so it does not remain once that button is
     * gone.
     */
    public void hideConfirmButton() {
        confirmButton.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
    }

    public void setMessageRes(@StringRes int messageRes) {
        messageView.setText(messageRes);
        messageView.setVisibility(View.VISIBLE);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    /**
     * Besides revealing the icon, this switches the title to start gravity instead of the gravity
     * the layout gives it.
     */
    public void showIcon() {
        iconView.setVisibility(View.VISIBLE);
        titleView.setGravity(Gravity.START);
    }

    @Override
    public void setTitle(@StringRes int titleRes) {
        titleView.setText(titleRes);
        titleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public DefaultDialog(Context context, ButtonListener listener) {
        this(context,null,listener);
    }

    public DefaultDialog(Context context, int titleRes, ButtonListener listener) {
        // Resolves the resource to a String first so the shared constructor handles both title
        // forms; an unknown id throws from getString before the dialog is built.
        this(context, context.getResources().getString(titleRes), listener);
    }

    public DefaultDialog(Context context, String title, ButtonListener listener) {
        super(context, AppResources.Styles.DIALOG_THEME);

        setContentView(AppResources.Layouts.DEFAULT_DIALOG);
        this.title = title;
        this.listener = listener;
        initViews();
    }

    public void setDismissOnClick(boolean dismissOnClick) {
        this.dismissOnClick = dismissOnClick;
    }


    public void setConfirmTextRes(@StringRes int textRes) {
        confirmButton.setText(textRes);
    }

    public void setConfirmText(CharSequence text) {
        confirmButton.setText(text);
    }

    public void setCancelTextRes(@StringRes int textRes) {
        cancelButton.setText(textRes);
    }

    public void setCancelText(CharSequence text) {
        cancelButton.setText(text);
    }

    /**
     * Replaces any listener given to a constructor; passing null makes clicks only dismiss, or do
     * nothing when dismissOnClick is false.
     */
    public void setListener(ButtonListener listener) {
        this.listener = listener;
    }

    public interface ButtonListener {
        void onConfirm();
        void onCancel();
    }
}
