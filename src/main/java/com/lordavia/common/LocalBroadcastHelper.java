/*
 * Wraps LocalBroadcastManager so the broadcasts never leave the app's process. register subscribes
 * a receiver to both actions at once, so its onReceive must check the action to tell them apart.
 * Each register needs a matching unregister, or the manager keeps a reference to the receiver.
 */
package com.lordavia.common;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The app's in-process broadcasts. A receiver is registered for every action here and tells them
 * apart by the intent's action.
 */
public class LocalBroadcastHelper {
    /**
     * Ads were removed (bought off or in a no-ad period): ad containers hide.
     */
    public static final String ACTION_HIDE_ADS = "com.lordavia.common.action.HIDE_ADS";
    /**
     * Saved files changed: lists of them reload.
     */
    public static final String ACTION_DATA_CHANGED = "com.lordavia.common.action.DATA_CHANGED";

    public static void register(BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_HIDE_ADS);
        filter.addAction(ACTION_DATA_CHANGED);
        LocalBroadcastManager.getInstance(MyApp.getContext()).registerReceiver(receiver, filter);
    }

    public static void unregister(BroadcastReceiver receiver) {
        // Removes the receiver from every filter it was registered with, so one call undoes
        // register.
        LocalBroadcastManager.getInstance(MyApp.getContext()).unregisterReceiver(receiver);
    }
}
