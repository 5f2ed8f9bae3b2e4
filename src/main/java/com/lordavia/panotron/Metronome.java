/*
 * Plays an accent sound on the first beat of each bar and a normal sound on the other beats. The
 * loop runs on whatever thread calls run and continues until running is cleared. After each tick
 * it sleeps for one beat length minus the time the play call took. The setters clamp their input
 * and return this, so calls can be chained.
 */
package com.lordavia.panotron;

import android.media.SoundPool;

/**
 * 节拍
 */
public class Metronome implements Runnable {
    private SoundPool soundPool;
    private int accentSoundId;
    private int normalSoundId;
    private int bpm = 120;
    private int beatsPerBar = 4;
    private float volume = 1.0f;
    private volatile boolean running = false;
    long lastTickDuration = 0;

    public Metronome(SoundPool soundPool, int accentSoundId, int normalSoundId) {
        this.soundPool = soundPool;
        this.accentSoundId = accentSoundId;
        this.normalSoundId = normalSoundId;
    }

    public Metronome setBpm(int bpm) {
        // Clamps bpm to 30 to 500, so one beat lasts between 120 and 2000 ms.
        this.bpm = bpm < 30 ? 30 : bpm;
        this.bpm = this.bpm > 500 ? 500 : this.bpm;
        return this;
    }

    public Metronome setBeatsPerBar(int beatsPerBar) {
        // Values below 1 fall back to 4, not to 1.
        this.beatsPerBar = beatsPerBar < 1 ? 4 : beatsPerBar;
        return this;
    }

    /**
     * 音乐大小
     */
    public Metronome setVolume(int volume) {
        // A negative volume becomes full volume (100), not silence; 50 maps to 0.5f.
        volume = volume < 0 ? 100 : volume;
        volume = volume > 100 ? 100 : volume;
        this.volume = volume / 100.0f;
        return this;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    //节拍时长
    public long getTickInterval() {
        // For example, at 120 bpm with a last tick of 3 ms this gives 500 - 3 = 497 ms.
        long interval = 60000 / bpm - lastTickDuration;
        return interval;
    }

    @Override
    public void run() {
        // run sets the flag itself, so clearing it before the thread starts does not stop the
        // loop.
        running=true;
        long tickCount = 0;
        while (running) {
            long start = System.currentTimeMillis();

            // With 4 beats per bar, ticks 0, 4, 8 and so on get the accent.
            if ((tickCount % beatsPerBar) == 0) {
                soundPool.play(accentSoundId, volume, volume, 0, 0, 1);
            } else {
                soundPool.play(normalSoundId, volume, volume, 0, 0, 1);
            }
            lastTickDuration = System.currentTimeMillis() - start;

            try {
                Thread.sleep(60000 / bpm - lastTickDuration);
            } catch (InterruptedException e) {
            }
            tickCount++;
        }
    }
}
