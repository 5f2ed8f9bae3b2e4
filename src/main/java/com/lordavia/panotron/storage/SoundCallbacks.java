/*
 * Listener types for ResourceLoader: SaveCallback hears onSaved or onError after a save, and
 * ExportCallback gets the path after an export.
 */
package com.lordavia.panotron.storage;

/**
 * Answers of ResourceLoader's save steps, always on the main thread.
 */
public class SoundCallbacks {
    public interface SaveCallback {
        void onSaved();

        void onError();
    }

    public interface ExportCallback {
        /**
         * path is the written audio file, or null when writing failed.
         */
        void onExported(String path);
    }
}
