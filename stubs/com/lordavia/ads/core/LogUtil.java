package com.lordavia.ads.core;

import android.util.Log;

/**
 * Stand-in for the maker's ad SDK: its log.
 */
public class LogUtil {
    private static final String TAG = "LordaviaAd";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
