/*
 * Gathers the common library's customer-service hooks behind one shared instance and a few static
 * calls: a cache path for a promotion, an entry check that always allows, a block flag that is
 * always off, and a jump to the feedback screen. No call depends on another, so they may be used
 * in any order.
 */
package com.lordavia.commonui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lordavia.commonapi.util.FileUtils;
import com.lordavia.commonui.feedback.FeedbackActivity;

import java.io.File;

/**
 * The common library's customer-service and reminder helpers.
 */
public class ClientServiceHelper {
    /**
     * One reminder dialog at a time: set while one shows.
     */
    public static boolean dialogShowing = false;
    private static final ClientServiceHelper instance = new ClientServiceHelper();

    public interface EntryListener {
        void onAllow();

        void onDeny();
    }

    public static ClientServiceHelper getInstance() {
        return instance;
    }

    /**
     * Where the promotion offered to this user is kept.
     */
    public static String getDiscountCachePath() {
        // Builds only the path string, discount.obj inside the directory FileUtils gives for
        // "discount"; no file is read or written here.
        return new File(FileUtils.getDir("discount"), "discount.obj").getPath();
    }

    /**
     * Whether the user may pass this entry now; no entry holds a retention offer in this build.
     */
    public void checkEntry(Activity activity, String entryKey, EntryListener listener) {
        // The listener is called on the caller's thread before this method returns, and onDeny is
        // never called.
        listener.onAllow();
    }

    /**
     * Whether the screens behind help entries are closed to the user; none are.
     */
    public static boolean isEntryBlocked(Context context) {
        return false;
    }

    /**
     * Customer service is the feedback home.
     */
    public static void openClientService(Context context) {
        // No new-task flag is added, so the context should be an Activity, because the platform
        // requires that flag when starting from other contexts.
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }
}
