/*
 * File helpers on the app context: a folder for the app, copy and delete, the display name of a
 * picked Uri, and Java-serialized objects read and written by path. Failures never throw to the
 * caller: copy and writeObject answer false, and readObject answers null. writeObject and
 * readObject form a pair, and the stored class must keep its serialVersionUID for the object to
 * read back.
 */
package com.lordavia.commonapi.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.lordavia.common.MyApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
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
        // mkdirs answers false when the folder already exists, so its result is ignored and the
        // File is returned either way.
        dir.mkdirs();
        return dir;
    }

    public static boolean delete(File file) {
        return file.delete();
    }

    public static boolean copy(String src, String dst) {
        try {
            // REPLACE_EXISTING overwrites dst, but the folder holding dst must already exist.
            // java.nio.file needs API level 26 on Android.
            Files.copy(new File(src).toPath(), new File(dst).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * What a picked file is called.
     */
    public static class FileInfo {
        private final String name;

        FileInfo(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public static FileInfo getFileInfo(Uri uri, Context context) {
        if ("file".equals(uri.getScheme())) {
            return new FileInfo(new File(uri.getPath()).getName());
        }
        // A null cursor is allowed in try-with-resources; close is then skipped and the code falls
        // through to the fallback.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return new FileInfo(cursor.getString(0));
            }
        }
        return new FileInfo(uri.getLastPathSegment());
    }

    /**
     * The object kept at the path, or null when there is none or it cannot be read.
     */
    public static Object readObject(String path) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
            // Any Serializable comes back as Object, so the caller casts it, and a wrong type
            // throws ClassCastException at the caller.
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // Covers a missing file (FileNotFoundException) and a changed serialVersionUID
            // (InvalidClassException), both of which are IOExceptions.
            return null;
        }
    }

    public static boolean writeObject(Serializable object, String path) {
        // Opening the stream empties an existing file at once, so a write that fails partway
        // leaves a file that readObject answers with null.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
            out.writeObject(object);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
