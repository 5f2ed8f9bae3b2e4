/*
 * Puts the user's avatar into an ImageView, and also gives the avatar directory and a Base64
 * encoding of a bitmap. loadHeadImage tries, in order, a local file at head_portrait, then a
 * download from the config's base URL plus e_image, then the default drawable.
 */
package com.lordavia.commonui.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

import com.lordavia.commonapi.UserManager;
import com.lordavia.commonapi.entiy.User2;
import com.lordavia.commonapi.util.FileUtils;
import com.lordavia.commonui.AppResources;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * The user's avatar: the copy kept on this device, else the one in the cloud store, else the
 * default picture.
 */
public class HeadImageUtils {
    public static void loadHeadImage(User2 user, Activity activity, ImageView view) {
        // The local path must be non-empty and must exist as a file; a stale path falls through to
        // the cloud copy. This decode runs on the calling thread.
        if (!TextUtils.isEmpty(user.getHead_portrait()) && new File(user.getHead_portrait()).exists()) {
            view.setImageBitmap(BitmapFactory.decodeFile(user.getHead_portrait()));
        } else if (!TextUtils.isEmpty(user.getE_image())) {
            String url = UserManager.getInstance().getConfig().getHuaweiHeadBaseBosUrl() + user.getE_image();
            // The download runs on a new thread because network access isn't allowed on the UI
            // thread, and the result is posted back through the activity, since only the UI thread
            // may touch the view.
            new Thread(() -> {
                try (InputStream in = new URL(url).openStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    activity.runOnUiThread(() -> view.setImageBitmap(bitmap));
                } catch (IOException e) {
                    activity.runOnUiThread(() -> view.setImageResource(AppResources.DrawableRes.default_avatar));
                }
            }).start();
        } else {
            view.setImageResource(AppResources.DrawableRes.default_avatar);
        }
    }

    public static File getHeadImageDir() {
        return FileUtils.getDir("head");
    }

    /**
     * The picture as Base64 JPEG, as the moderation service takes it.
     */
    public static String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 90; NO_WRAP keeps the Base64 text free of line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
