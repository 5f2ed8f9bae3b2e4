/*
 * Robolectric tests of SplashActivity's start-up: the storage permission request, the ad
 * countdown, the skip button and the explanation shown when storage is refused. Each test resets
 * process state and builds the splash. Permission answers are given by calling
 * onRequestPermissionsResult directly with request code 2048, the code the first test shows the
 * splash asks with. Real sleeps are mixed with looper idling because sound loading runs on other
 * threads and the countdown reads the wall clock.
 */
package com.lordavia.common.act;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.lordavia.Hosts;
import com.lordavia.classicpiano.cn.R;
import com.lordavia.panotron.MainActivity;
import com.lordavia.panotron.storage.ResourceLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private SplashActivity splash;

    @Before
    public void setUp() throws Exception {
        Hosts.newProcess();
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private void grantStorage() {
        // Simulates the user granting the write-storage request; no system dialog is involved.
        splash.onRequestPermissionsResult(2048, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    private int pianoStarts() {
        int starts = 0;
        for (Intent intent; (intent = shadowOf(splash).getNextStartedActivity()) != null; ) {
            // Every queued intent is drained, but only those naming MainActivity are counted, so a
            // second start of the piano would show up as a count of 2.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(MainActivity.class.getName())) {
                starts++;
            }
        }
        return starts;
    }

    @Test
    public void loadsSoundsAsksStorageShowsTheAdAndOpensThePianoOnce() throws Exception {
        assertEquals(2048, shadowOf(splash).getLastRequestedPermission().requestCode);
        grantStorage();
        TextView count = splash.findViewById(R.id.tv_count_time);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.fl_adplaceholder).getVisibility());
        // The countdown starts at 15, formatted through skip_time with a long argument.
        assertEquals(splash.getString(R.string.skip_time, 15L), count.getText().toString());
        // The countdown reads the wall clock.
        Thread.sleep(1100);
        // Looper time alone does not change the number. The 1.1 s real sleep first moves the wall
        // clock past one second, and idling then runs the tick that shows 14.
        Hosts.idle(1000);
        assertEquals(splash.getString(R.string.skip_time, 14L), count.getText().toString());
        Hosts.waitFor(() -> splash.isFinishing());
        // Twenty more seconds of looper time give any delayed second start a chance to happen, so
        // a count of 1 shows none came in that time.
        Hosts.idle(20000);
        assertEquals(1, pianoStarts());
    }

    @Test
    public void skipOpensThePianoOnceTheSoundsAreLoaded() throws Exception {
        grantStorage();
        // Skip is pressed only after the loader reports that the sounds are loaded, followed by a
        // 50 ms real pause.
        Hosts.waitFor(() -> ResourceLoader.getInstance().isLoaded());
        Thread.sleep(50);
        splash.findViewById(R.id.tv_skip).performClick();
        assertTrue(splash.isFinishing());
        Hosts.idle(20000);
        assertEquals(1, pianoStarts());
    }

    @Test
    public void refusedStorageIsExplainedAndCancelLeaves() {
        splash.onRequestPermissionsResult(2048, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.tv_detail)).getText().toString()
                .contains(splash.getString(R.string.desc_write_external_storage).substring(0, 3)));
        dialog.findViewById(R.id.tv_cancel_permission).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void settingsFromTheExplanationGoesOnToThePiano() throws Exception {
        splash.onRequestPermissionsResult(2048, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_settings).performClick();
        // The settings button opens the system's app-details screen. The splash then finishes on
        // its own and still starts the piano exactly once.
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
        Hosts.waitFor(() -> splash.isFinishing());
        assertEquals(1, pianoStarts());
    }
}
