/*
 * Robolectric tests of what MainActivity does in an 800x400 dp landscape configuration: the rating
 * prompt on returning to the app, the dialogs that follow launching other screens,
 * permission-result forwarding and the overflow menu. Each test starts from Hosts.newProcess and
 * then builds and sets up one MainActivity through a controller that is kept for lifecycle steps.
 * Dialogs are found through ShadowDialog. Started screens are read from the activity's queue of
 * started intents, and each read empties that queue.
 */
package com.lordavia.common.act;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.lordavia.Hosts;
import com.lordavia.classicpiano.cn.R;
import com.lordavia.panotron.MainActivity;
import com.lordavia.panotron.MetronomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land")
public class BaseActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // This must run before the activity is built, so the activity sees managers rebuilt for
        // this test rather than those left by an earlier one.
        Hosts.newProcess();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    /**
     * Reads the tv_title view of the newest dialog; if no dialog has been shown, or its layout has
     * no such view, this throws and the test fails.
     */
    private String latestDialogTitle() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString();
    }

    private List<String> startedScreens() {
        List<String> started = new ArrayList<>();
        // Draining the queue means a later read sees only intents started after this call.
        for (Intent intent; (intent = shadowOf(main).getNextStartedActivity()) != null; ) {
            started.add(intent.getComponent().getClassName());
        }
        return started;
    }

    /**
     * The importance the system gives the app's process: lower than foreground once the user has
     * left the app.
     */
    private void appInForeground(boolean foreground) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(main.getPackageName(), android.os.Process.myPid(), null);
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // Replaces the list of running processes that the shadow ActivityManager reports with this
        // single entry.
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void theRatingPromptComesOnTheSecondReturnToTheApp() {
        // Two seconds of looper time let delayed start-up work run before the test checks that no
        // dialog has appeared.
        Hosts.idle(2000);
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        // Another screen of the app over the piano is no return to the app.
        controller.pause().stop();
        controller.restart().resume();
        Hosts.idle(1000);
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        // The process is marked cached before the stop, so this stop reads as leaving the app. It
        // is made foreground again before the restart.
        appInForeground(false);
        controller.pause().stop();
        appInForeground(true);
        controller.restart().resume();
        Hosts.idle(1000);
        assertEquals(main.getString(R.string.dlg_rate_notification), latestDialogTitle());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // Two effects of confirming are checked: a stored flag in the PRE_DEFAULT preferences, and
        // an intent whose data string contains the app's package name.
        assertTrue(main.getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE).getBoolean("KEY_IS_COMMENTED", false));
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().contains(main.getPackageName()));
    }

    @Test
    public void everySecondLaunchShowsAnInterstitialAndThePianoThenOffersPro() {
        // After two clicks, two screens have been started and exactly one dialog has been shown in
        // total, and the second started screen is SettingActivity.
        main.findViewById(R.id.setting).performClick();
        main.findViewById(R.id.setting).performClick();
        List<String> started = startedScreens();
        assertEquals(2, started.size());
        assertEquals(SettingActivity.class.getName(), started.get(1));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // The title is read only after 10 ms of looper time, which gives delayed work the chance
        // to put the pro offer on top.
        Hosts.idle(10);
        assertEquals(main.getString(R.string.go_buy_pro_tip), latestDialogTitle());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().contains("com.lordavia.classicpiano.pro"));
    }

    @Test
    public void aPlainLaunchShowsOneInterstitialAtMost() {
        // Long clicks on the metronome button launch MetronomeActivity twice. As in the settings
        // case, only one dialog results, but no pro offer is looked for.
        main.findViewById(R.id.metronome).performLongClick();
        main.findViewById(R.id.metronome).performLongClick();
        List<String> started = startedScreens();
        assertEquals(2, started.size());
        assertEquals(MetronomeActivity.class.getName(), started.get(1));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void permissionResultsReachTheRegisteredCallback() {
        int[] seen = new int[1];
        // The request code is stored in a one-element array because a lambda can capture only
        // effectively final locals. True is the value the callback hands back.
        main.setPermissionCallback((requestCode, permissions, grantResults) -> {
            seen[0] = requestCode;
            return true;
        });
        // The result method is called directly, with empty arrays and no prior request, so only
        // the forwarding of request code 7 is exercised.
        main.onRequestPermissionsResult(7, new String[0], new int[0]);
        assertEquals(7, seen[0]);
    }

    @Test
    public void theMoreMenuOpensSettings() {
        // clickMenuItem calls the activity's item-selected handling for action_more without any
        // menu being opened.
        shadowOf(main).clickMenuItem(R.id.action_more);
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
