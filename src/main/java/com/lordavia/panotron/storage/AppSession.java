/*
 * Holds one eager instance. On exit it frees the shared piano sound pool, so ResourceLoader.load
 * must run again before any key sounds.
 */
package com.lordavia.panotron.storage;

/**
 * What the app does when the user exits from the piano screen.
 */
public class AppSession {
    private static final AppSession instance = new AppSession();

    public static AppSession getInstance() {
        return instance;
    }

    /**
     * Frees the piano sounds; the next launch loads them again.
     */
    public void onExit() {
        ResourceLoader.getInstance().release();
    }
}
