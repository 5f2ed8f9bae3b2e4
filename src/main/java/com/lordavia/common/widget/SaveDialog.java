/*
 * Fills in a name made from the app name and the current time. Save refuses an empty or blank
 * name: it puts an error on the field and the dialog stays open. Otherwise it dismisses the dialog
 * and reports the trimmed name and the checkbox state. Cancel also dismisses and reports. Both
 * reports are skipped when no listener is set. Strings come from the resources passed in, kept
 * separately from the context.
 */
package com.lordavia.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lordavia.classicpiano.cn.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Asks the name of the audio file for a take, and whether to keep the silence before its first
 * note.
 */
public class SaveDialog extends Dialog {
    private final Resources resources;
    private final EditText nameEdit;
    private final CheckBox exportAllBox;
    private Listener listener;

    public SaveDialog(Context context, Resources resources) {
        super(context, R.style.default_dialog);
        this.resources = resources;
        setContentView(R.layout.dialog_save);
        nameEdit = findViewById(R.id.et_filename);
        exportAllBox = findViewById(R.id.cb_export_all);
        // The stamp uses the pattern yyyyMMdd_HHmmss with US digits, so names sort by time and
        // stay ASCII whatever the device's locale.
        nameEdit.setText(resources.getString(R.string.app_name_common) + "_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()));
        findViewById(R.id.btn_save).setOnClickListener(v -> {
            // Trimmed first, so a name made only of spaces counts as empty.
            String name = nameEdit.getText().toString().trim();
            if (name.isEmpty()) {
                nameEdit.setError(resources.getString(R.string.filename_empty));
                return;
            }
            // Dismissed before the callback, so the listener already sees the dialog closed.
            dismiss();
            if (listener != null) {
                listener.onSave(name, exportAllBox.isChecked());
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onSave(String filename, boolean exportAll);

        void onCancel();
    }
}
