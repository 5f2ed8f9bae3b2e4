package com.lordavia.common.core.util;

import android.content.Context;

import java.io.File;

public class FileUtil {
    /**
     * The app's own folder of that name in its external files, or in its internal files when no
     * external storage is mounted; created when missing.
     */
    public static File getDir(Context context, String name) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, name);
        dir.mkdirs();
        return dir;
    }
}
