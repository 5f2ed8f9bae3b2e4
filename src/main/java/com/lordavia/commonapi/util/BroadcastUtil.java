/*
 * Sends and receives broadcasts inside the app through LocalBroadcastManager on the application
 * context, so no other app sees them. register() subscribes one receiver to three actions, so its
 * onReceive must check getAction(). Each register needs a matching unregister with the same
 * receiver object, or the manager keeps holding it.
 */
package com.lordavia.commonapi.util;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lordavia.common.MyApp;
import com.lordavia.commonui.vip.act.BeComeVipActivity;

/**
 * In-process broadcasts of the common library.
 */
public class BroadcastUtil {
    /**
     * The signed-in user or the user's VIP state changed; the int extra EXTRA_USER_CHANGE_TYPE
     * says how.
     */
    public static final String ACTION_USER_CHANGED = "com.lordavia.commonapi.action.USER_CHANGED";
    /**
     * Feedback changed: lists of it reload.
     */
    public static final String ACTION_REFRESH = "com.lordavia.commonapi.action.REFRESH";

    public static void register(BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter(ACTION_USER_CHANGED);
        filter.addAction(ACTION_REFRESH);
        // An action defined in BeComeVipActivity is added to the filter, so the same receiver also
        // hears it.
        filter.addAction(BeComeVipActivity.ACTION_HIDE_COUNT_DOWN);
        LocalBroadcastManager.getInstance(MyApp.getContext()).registerReceiver(receiver, filter);
    }

    /**
     * Tells the registered screens that the user changed, and how.
     */
    public static void sendEvent(int type) {
        // The extra key is this literal string, not a constant, so receivers must call getIntExtra
        // with exactly this key; a missing key gives them their own default.
        sendBroadcast(new Intent(ACTION_USER_CHANGED).putExtra("EXTRA_USER_CHANGE_TYPE", type));
    }

    public static void sendBroadcast(Intent intent) {
        // Reaches only receivers registered with LocalBroadcastManager on the same application
        // context.
        LocalBroadcastManager.getInstance(MyApp.getContext()).sendBroadcast(intent);
    }

    public static void unregister(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(MyApp.getContext()).unregisterReceiver(receiver);
    }
}
