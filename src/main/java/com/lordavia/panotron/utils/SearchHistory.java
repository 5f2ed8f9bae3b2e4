/*
 * Stores the keyword list as one newline-joined string in the search_history preferences.
 * getHistory splits it back, and add rewrites it whole.
 */
package com.lordavia.panotron.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lordavia.common.MyApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Search keywords kept across starts, oldest first, each once; the oldest go past MAX.
 */
public class SearchHistory {
    private static final int MAX = 10;
    private static final String SEPARATOR = "\n";
    private static SearchHistory instance;
    private final SharedPreferences prefs;

    private SearchHistory(Context context) {
        prefs = context.getSharedPreferences("search_history", Context.MODE_PRIVATE);
    }

    public static synchronized SearchHistory getInstance() {
        if (instance == null) {
            instance = new SearchHistory(MyApp.getContext());
        }
        return instance;
    }

    /**
     * With no history this is one empty entry.
     */
    public String[] getHistory() {
        // Splitting the empty default yields {""}, which is the single empty entry.
        return prefs.getString("history", "").split(SEPARATOR);
    }

    public void add(String keyword) {
        List<String> history = new ArrayList<>(Arrays.asList(getHistory()));
        // Drops that empty placeholder and any earlier copy of the keyword, so searching a keyword
        // again moves it to the newest end.
        history.remove("");
        history.remove(keyword);
        history.add(keyword);
        // With ten kept, adding an eleventh removes index 0, the oldest.
        while (history.size() > MAX) {
            history.remove(0);
        }
        // apply writes to disk asynchronously, but the preferences in memory change at once.
        prefs.edit().putString("history", String.join(SEPARATOR, history)).apply();
    }

    public void clear() {
        prefs.edit().remove("history").apply();
    }
}
