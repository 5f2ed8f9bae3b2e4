package com.lordavia.ads.core.analytics;

import android.util.Log;

/**
 * Stand-in for the maker's ad SDK: its analytics, which here only log.
 */
public class EventTracker {
    private static final EventTracker instance = new EventTracker();

    public static EventTracker getInstance() {
        return instance;
    }

    public void trackPage(String page) {
        Log.d("EventTracker", "page " + page);
    }

    public void trackEvent(String category, String action, String label) {
        Log.d("EventTracker", category + " " + action + " " + label);
    }
}
