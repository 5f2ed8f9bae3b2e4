/*
 * Shows a file's path with three buttons. Each button first dismisses the dialog and then calls
 * its listener method, so the listener can open another dialog without this one still showing.
 * Delete passes the shown path back, while replay and close pass nothing. listener must not be
 * null, because every button calls it.
 */
package com.lordavia.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.lordavia.classicpiano.cn.R;

/**
 * What to do with a file just written: replay it, delete it, or close.
 */
public class FileActionDialog extends Dialog {
    private final int type;

    /**
     * type 1 is a recording.
     */
    public FileActionDialog(Context context, int type, final String path, final Listener listener) {
        super(context, R.style.default_dialog);
        this.type = type;
        setContentView(R.layout.dialog_file_action);
        ((TextView) findViewById(R.id.tv_path)).setText(path);
        findViewById(R.id.btn_replay).setOnClickListener(v -> {
            dismiss();
            listener.onReplay();
        });
        findViewById(R.id.btn_delete).setOnClickListener(v -> {
            dismiss();
            listener.onDelete(path);
        });
        findViewById(R.id.btn_close).setOnClickListener(v -> {
            dismiss();
            listener.onDismiss();
        });
    }

    public interface Listener {
        void onReplay();

        void onDelete(String path);

        void onDismiss();
    }
}
