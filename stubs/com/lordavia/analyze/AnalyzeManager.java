package com.lordavia.analyze;

import android.util.Log;

/**
 * Stand-in for the maker's analytics service: events are only logged.
 */
public class AnalyzeManager {
    private static final AnalyzeManager instance = new AnalyzeManager();

    public static AnalyzeManager getInstance() {
        return instance;
    }

    public void logEvent(String event, String key, float value) {
        Log.d("AnalyzeManager", event + " " + key + "=" + value);
    }
}
