package com.lordavia.commonapi.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "Lordavia";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void logTag(String tag, String msg) {
        Log.d(tag, msg);
    }
}
