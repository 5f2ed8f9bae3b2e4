/*
 * Plays the app's metronome. start loads the two click sounds into a SoundPool once, stops any
 * running Metronome, and runs a new one on a fresh thread at the current tempo. stop marks the
 * running one as stopped and forgets it, so each start replaces the one before.
 */
package com.lordavia.panotron;

import android.media.SoundPool;

import com.lordavia.classicpiano.cn.R;
import com.lordavia.common.MyApp;

/**
 * The app's one metronome: runs the Metronome beat loop on its own thread with an accented and a
 * normal click.
 */
public class MetronomeEngine {
    private static SoundPool soundPool;
    private static int accentId;
    private static int normalId;
    private static Metronome metronome;
    /**
     * Read only when start runs, so setBpm changes a running metronome only after the next start.
     */
    private static int bpm = 120;

    public static boolean isPlaying() {
        return metronome != null && metronome.isRunning();
    }

    public static void setBpm(int beatsPerMinute) {
        bpm = beatsPerMinute;
    }

    public static synchronized void start() {
        if (soundPool == null) {
            // Two streams let the accented and normal clicks overlap.
            soundPool = new SoundPool.Builder().setMaxStreams(2).build();
            accentId = soundPool.load(MyApp.getContext(), R.raw.metronome_accent, 1);
            normalId = soundPool.load(MyApp.getContext(), R.raw.metronome_normal, 1);
        }
        // The old loop is told to stop before the new one starts, so two loops never keep playing
        // together.
        stop();
        metronome = new Metronome(soundPool, accentId, normalId).setBpm(bpm);
        // Marked running here, so isPlaying is true as soon as start returns.
        metronome.setRunning(true);
        new Thread(metronome).start();
    }

    public static synchronized void stop() {
        if (metronome != null) {
            metronome.setRunning(false);
            metronome = null;
        }
    }

    /**
     * Milliseconds per beat.
     */
    public static long getInterval() {
        // Example: 120 bpm gives 500 ms. bpm must not be 0.
        return 60000 / bpm;
    }
}
