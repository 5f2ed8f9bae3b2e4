/*
 * Turns a map from tick to the keys played at that tick into a JSON score string.
 */
package com.lordavia.panotron.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Writes a take as the score text that MainActivity.loadTunes reads back: a JSON array of
 * {"time": tick, "tunes": [key, ...]} in time order, keys as stored, the end marker included as an
 * entry with no keys.
 */
public class RecordingSerializer {
    public static String serialize(Map<Long, List<NoteEvent>> notes) {
        JSONArray array = new JSONArray();
        try {
            // Copying into a TreeMap sorts the entries by tick whatever map was passed, so
            // {100:[40], 0:[39,43]} becomes
            // [{"time":0,"tunes":[39,43]},{"time":100,"tunes":[40]}].
            for (Map.Entry<Long, List<NoteEvent>> entry : new TreeMap<>(notes).entrySet()) {
                JSONArray tunes = new JSONArray();
                for (NoteEvent event : entry.getValue()) {
                    tunes.put(event.getKey());
                }
                JSONObject object = new JSONObject();
                object.put("time", entry.getKey());
                object.put("tunes", tunes);
                array.put(object);
            }
        } catch (JSONException e) {
            // A JSONException is rethrown unchecked, so callers handle no checked exception.
            throw new IllegalStateException(e);
        }
        return array.toString();
    }
}
