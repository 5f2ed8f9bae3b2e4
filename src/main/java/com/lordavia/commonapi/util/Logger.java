/*
 * Thin wrappers over android.util.Log, where several names share one level and the fixed TAG. log,
 * d and debug write the same debug line, and e and error write the same error line.
 */
package com.lordavia.commonapi.util;

import android.util.Log;

/**
 * The common library's log, on android.util.Log.
 */
public class Logger {
    private static final String TAG = "Lordavia";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Identical to logTag: both log at debug level under the given tag instead of TAG.
     */
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logTag(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }

    public static void logError(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }

    /**
     * Logs at verbose level, with the throwable's stack trace appended.
     */
    public static void v(String msg, Throwable e) {
        Log.v(TAG, msg, e);
    }
}
