/*
 * Sets the metronome's tempo and stores it as default_bpm. The seek bar's progress is the tempo
 * minus MIN_BPM, so every change, by drag or by tap, goes through onProgressChanged to setBpm.
 * setBpm shows the value and saves it. onTap collects tap times in TapTempo and moves the bar to
 * the tapped tempo, clamped to the range.
 */
package com.lordavia.panotron;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lordavia.classicpiano.cn.R;
import com.lordavia.common.act.BaseActivity;

/**
 * Metronome screen: sets the tempo the piano screen's metronome plays, by the seek bar or by
 * tapping the beat, and keeps it as default_bpm.
 */
public class MetronomeActivity extends BaseActivity {
    static final int MIN_BPM = 30;
    static final int MAX_BPM = 500;
    /**
     * A pause longer than this between taps starts a new tap series.
     */
    private static final long TAP_TIMEOUT_MS = 2000;

    private final TapTempo tapTempo = new TapTempo();
    private TextView bpmText;
    private SeekBar bpmBar;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metronome);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        bpmText = findViewById(R.id.tv_bpm);
        bpmBar = findViewById(R.id.sb_bpm);
        // The progress runs from 0 to 470, which gives 30 to 500 bpm.
        bpmBar.setMax(MAX_BPM - MIN_BPM);
        bpmBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setBpm(progress + MIN_BPM);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The listener is set first, so this setProgress already saves through setBpm. The
        // explicit call shows the text even when the progress does not change. Example: 120 bpm
        // gives progress 90.
        int bpm = prefs.getInt("default_bpm", 120);
        bpmBar.setProgress(bpm - MIN_BPM);
        setBpm(bpm);
        findViewById(R.id.btn_tap).setOnClickListener(v -> onTap());
    }

    private void onTap() {
        int taps = tapTempo.taps.size();
        // A tap more than 2000 ms after the previous one starts a new series.
        if (taps > 0 && System.currentTimeMillis() - tapTempo.taps.get(taps - 1) > TAP_TIMEOUT_MS) {
            tapTempo.reset();
        }
        tapTempo.tap();
        // One tap has no gap, so no tempo is computed until the second tap.
        if (tapTempo.taps.size() >= 2) {
            long first = tapTempo.taps.get(0);
            long last = tapTempo.taps.get(tapTempo.taps.size() - 1);
            // getBpm divides by the mean gap, which must not round down to zero.
            if (last - first >= tapTempo.taps.size() - 1) {
                // The tempo is clamped to the bar's range before it moves the bar.
                int bpm = Math.max(MIN_BPM, Math.min(MAX_BPM, tapTempo.getBpm()));
                bpmBar.setProgress(bpm - MIN_BPM);
            }
        }
    }

    private void setBpm(int bpm) {
        bpmText.setText(getString(R.string.metronome_bpm, bpm));
        prefs.edit().putInt("default_bpm", bpm).apply();
    }
}
