/*
 * Taps the metronome screen's tap button twice about 300 ms apart. It then checks that the tempo
 * is saved under default_bpm, shown in tv_bpm, and used by MetronomeEngine after the main screen's
 * metronome button is pressed.
 */
package com.lordavia.panotron;

import android.preference.PreferenceManager;
import android.widget.TextView;

import com.lordavia.Hosts;
import com.lordavia.classicpiano.cn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MetronomeActivityTest {
    @Before
    public void setUp() throws Exception {
        Hosts.newProcess();
    }

    @Test
    public void tappingTheBeatSetsTheTempoThePianoPlays() throws Exception {
        MetronomeActivity screen = Robolectric.buildActivity(MetronomeActivity.class).setup().get();
        screen.findViewById(R.id.btn_tap).performClick();
        Thread.sleep(300);
        screen.findViewById(R.id.btn_tap).performClick();
        int bpm = PreferenceManager.getDefaultSharedPreferences(screen).getInt("default_bpm", 0);
        // A 300 ms gap gives 60000 / 300 = 200 bpm, and any longer measured gap lowers the tempo.
        // The floor of 150 allows for a gap of up to 400 ms.
        assertTrue("bpm " + bpm, bpm > 150 && bpm <= 200);
        assertEquals(screen.getString(R.string.metronome_bpm, bpm), ((TextView) screen.findViewById(R.id.tv_bpm)).getText().toString());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.metronome).performClick();
        // This is integer division: for example, 190 bpm gives 315 ms between beats.
        assertEquals(60000 / bpm, MetronomeEngine.getInterval());
    }
}
