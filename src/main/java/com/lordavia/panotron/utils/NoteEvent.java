/*
 * Immutable once built: the constructor sets both the key number and the view, and they are only
 * read afterwards.
 */
package com.lordavia.panotron.utils;

import android.view.View;

/**
 * One key played at one tick: the key number and, while recording, the key's view.
 */
public class NoteEvent {
    private final int key;
    private final View view;

    public NoteEvent(int key, View view) {
        this.key = key;
        this.view = view;
    }

    public int getKey() {
        return key;
    }

    public View getView() {
        return view;
    }
}
