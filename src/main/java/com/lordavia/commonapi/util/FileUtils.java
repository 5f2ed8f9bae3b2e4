package com.lordavia.commonapi.util;

import android.content.Context;

import com.lordavia.common.MyApp;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtils {
    /**
     * The app's own folder of that name in its external files, or in its internal files when no
     * external storage is mounted; created when missing.
     */
    public static File getDir(String name) {
        Context context = MyApp.getContext();
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, name);
        dir.mkdirs();
        return dir;
    }

    public static boolean delete(File file) {
        return file.delete();
    }

    public static boolean copy(String src, String dst) {
        try {
            Files.copy(new File(src).toPath(), new File(dst).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
