/*
 * Offers gallery or camera in a themed dialog and passes the choice to a listener given at
 * construction; showDialog only shows it.
 */
package com.lordavia.commonui.dialog;

import android.app.Activity;
import android.app.Dialog;

import com.lordavia.commonui.AppResources;

/**
 * Where a new picture comes from: the gallery or the camera.
 */
public class PhotoSourceDialog extends Dialog {
    public interface Listener {
        void onPickPhoto();

        void onTakePhoto();
    }

    public PhotoSourceDialog(Activity activity, Listener listener) {
        super(activity, AppResources.Styles.DIALOG_THEME);
        setContentView(AppResources.Layouts.PHOTO_SOURCE_DIALOG);
        // Each choice dismisses first and calls the listener second, so whatever the listener
        // opens starts with this dialog already gone; cancel dismisses and calls neither callback.
        findViewById(AppResources.Ids.PICK_PHOTO).setOnClickListener(v -> {
            dismiss();
            listener.onPickPhoto();
        });
        findViewById(AppResources.Ids.TAKE_PHOTO).setOnClickListener(v -> {
            dismiss();
            listener.onTakePhoto();
        });
        findViewById(AppResources.Ids.CANCEL).setOnClickListener(v -> dismiss());
    }

    public void showDialog() {
        show();
    }
}
