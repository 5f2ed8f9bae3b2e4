/*
 * Drives the piano screen in an 800 by 400 dp landscape configuration. It covers touches on keys,
 * keyboard scrolling, the key-count dialog, the stored label style, and recording to a WAV file
 * and a score. It also covers score playback at normal and doubled speed, the metronome, settings
 * results, the exit dialog and the hide-ads broadcast. Touches go to the root view at coordinates
 * worked out from key positions, and played samples are read back from Hosts.pianoSounds. Scores
 * are JSON arrays of timed entries in which tune index n plays sample s(n+1).
 */
package com.lordavia.panotron;

import android.Manifest;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lordavia.Hosts;
import com.lordavia.classicpiano.cn.R;
import com.lordavia.common.LocalBroadcastHelper;
import com.lordavia.common.act.SettingActivity;
import com.lordavia.panotron.storage.ResourceLoader;
import com.lordavia.panotron.storage.StoragePaths;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land")
public class MainActivityTest {
    /**
     * Kept so tests can drive lifecycle steps such as pause and resume on the same instance.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Hosts.newProcess();
        Context app = RuntimeEnvironment.getApplication();
        // The storage permission is granted and ResourceLoader loaded before the screen is built,
        // so both are in place when it is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResourceLoader.getInstance().load(app);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        Hosts.idle(10);
    }

    private View key(int number) {
        // Looks the view up by resource name, so key(4) finds s4_btn; for a name with no such id,
        // getIdentifier yields 0.
        return main.findViewById(main.getResources().getIdentifier("s" + number + "_btn", "id", main.getPackageName()));
    }

    /**
     * A finger on the lower part of a white key, given in the root's coordinates.
     */
    private void touch(int action, int number) {
        View key = key(number);
        View keys = main.findViewById(R.id.Keys);
        // x is the key's centre less the keyboard's scroll; for a key at left 200 and width 60
        // with no scroll, it is 230.
        float x = key.getLeft() + key.getWidth() / 2f - keys.getScrollX();
        // With a key height of 200, y falls 170 below the keyboard's top.
        float y = keys.getTop() + key.getHeight() * 0.85f;
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        // Dispatched from the root so the event travels through the whole hierarchy as a real
        // touch would.
        main.findViewById(R.id.parent).dispatchTouchEvent(event);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    private void playScore(String score) {
        click(R.id.setting);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        // Answers the settings request with result code 4 and the score JSON under "player", which
        // the screen then plays as a score, as the playback tests show.
        shadowOf(main).receiveResult(settings, 4, new Intent().putExtra("player", score));
    }

    @Test
    public void touchingAKeyPlaysItsSampleAndShowsItPressed() throws Exception {
        Hosts.pianoSounds().clearPlayed();
        touch(MotionEvent.ACTION_DOWN, 4);
        assertTrue(Hosts.pianoSounds().wasResourcePlayed(R.raw.s04));
        assertEquals(R.drawable.white_left_press, shadowOf(key(4).getBackground()).getCreatedFromResId());
        // Moving onto key 6 without lifting plays s06 and puts key 4 back to its plain background.
        touch(MotionEvent.ACTION_MOVE, 6);
        assertTrue(Hosts.pianoSounds().wasResourcePlayed(R.raw.s06));
        assertEquals(R.drawable.whiteleft, shadowOf(key(4).getBackground()).getCreatedFromResId());
        touch(MotionEvent.ACTION_UP, 6);
        assertEquals(R.drawable.whitecenter, shadowOf(key(6).getBackground()).getCreatedFromResId());
    }

    @Test
    public void arrowsAndSeekBarScrollTheKeyboard() {
        SeekBar seekBar = main.findViewById(R.id.seekbar);
        View keys = main.findViewById(R.id.Keys);
        click(R.id.btn_right);
        // One arrow press moves one step, while the view arrows move 12, so progress goes from 1
        // to 13 and back.
        assertEquals(1, seekBar.getProgress());
        assertTrue(keys.getScrollX() > 0);
        click(R.id.btn_right_view);
        assertEquals(13, seekBar.getProgress());
        click(R.id.btn_left_view);
        assertEquals(1, seekBar.getProgress());
        click(R.id.btn_left);
        assertEquals(0, keys.getScrollX());
    }

    @Test
    public void keyCountIsChosenInItsDialogAndKeptAcrossStarts() {
        click(R.id.changedKeys);
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar bar = dialog.findViewById(R.id.seekbar);
        bar.setProgress(13);
        // setProgress alone does not report the end of a drag, so onStopTrackingTouch is called by
        // hand.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // Progress 13 in the dialog sets the main bar's maximum to 52 - 20, which is 32; a new
        // screen reads the same maximum, so the choice is stored.
        assertEquals(52 - 20, ((SeekBar) main.findViewById(R.id.seekbar)).getMax());
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(52 - 20, ((SeekBar) again.findViewById(R.id.seekbar)).getMax());
    }

    @Test
    public void keyLabelsFollowTheStoredStyle() {
        TextView c1 = main.findViewById(R.id.color_3);
        String[] expected = {"1", "C1", "do", null, "3"};
        for (int foot = 0; foot < 5; foot++) {
            // The "foot" value in the "date" preferences picks the label style, and pause then
            // resume makes the screen reapply it, so values 0 to 4 give "1", "C1", "do", hidden
            // and "3" on that key.
            main.getSharedPreferences("date", Context.MODE_PRIVATE).edit().putInt("foot", foot).commit();
            controller.pause().resume();
            if (foot == 3) {
                assertEquals(View.GONE, c1.getVisibility());
            } else {
                assertEquals(expected[foot], c1.getText().toString());
            }
        }
    }

    @Test
    public void recordingIsCountedInSavedAsAudioAndScoreAndReplayed() throws Exception {
        click(R.id.record);
        Thread.sleep(100);
        Hosts.idle(10);
        // Recording opens with a countdown dialog showing 3; after 3000 ms of idle time it has
        // closed and the key presses below are recorded.
        assertEquals("3", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_countdown)).getText().toString());
        Hosts.idle(3000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        touch(MotionEvent.ACTION_DOWN, 1);
        touch(MotionEvent.ACTION_UP, 1);
        touch(MotionEvent.ACTION_DOWN, 4);
        touch(MotionEvent.ACTION_UP, 4);
        Thread.sleep(30);
        click(R.id.record);
        Hosts.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.et_filename) != null);
        Dialog save = ShadowDialog.getLatestDialog();
        ((TextView) save.findViewById(R.id.et_filename)).setText("take1");
        save.findViewById(R.id.btn_save).performClick();
        Hosts.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_path) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        File audio = new File(((TextView) done.findViewById(R.id.tv_path)).getText().toString());
        // The WAV goes to the audios directory under the typed name plus .wav.
        assertEquals(new File(StoragePaths.getAudiosDir(main), "take1.wav"), audio);
        byte[] wav = Files.readAllBytes(audio.toPath());
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        // A WAV starts with "RIFF" and a 44-byte header, so this asks for more than 1000 bytes of
        // sound after it.
        assertTrue(wav.length > 44 + 1000);
        File[] scores = StoragePaths.getPlayerDir(main).listFiles();
        assertEquals(1, scores.length);
        JSONArray score = new JSONArray(new String(Files.readAllBytes(scores[0].toPath()), "UTF-8"));
        // Key 1 was recorded as tune 0, and the last entry has an empty tune list, marking where
        // the score ends.
        assertEquals(0, score.getJSONObject(0).getJSONArray("tunes").getInt(0));
        assertEquals(0, score.getJSONObject(score.length() - 1).getJSONArray("tunes").length());
        Hosts.pianoSounds().clearPlayed();
        done.findViewById(R.id.btn_replay).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.countText).getVisibility());
        Hosts.waitFor(() -> main.getString(R.string.playover).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Hosts.pianoSounds().wasResourcePlayed(R.raw.s01));
        assertTrue(Hosts.pianoSounds().wasResourcePlayed(R.raw.s04));
        // Replay plays s01 and s04, the two recorded keys, and not the key between them.
        assertFalse(Hosts.pianoSounds().wasResourcePlayed(R.raw.s03));
        assertEquals(View.VISIBLE, main.findViewById(R.id.record).getVisibility());
    }

    @Test
    public void aSavedScorePlaysFromTickZeroAndEnds() throws Exception {
        Hosts.pianoSounds().clearPlayed();
        // Tune 3 at tick 0 plays sample s04, and the empty entry at tick 5 ends playback.
        playScore("[{\"time\":0,\"tunes\":[3]},{\"time\":5,\"tunes\":[]}]");
        // The double-speed button is shown while the score plays and hidden once it ends.
        assertEquals(View.VISIBLE, main.findViewById(R.id.time2x).getVisibility());
        Hosts.waitFor(() -> main.getString(R.string.playover).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Hosts.pianoSounds().wasResourcePlayed(R.raw.s04));
        assertEquals(View.GONE, main.findViewById(R.id.time2x).getVisibility());
    }

    @Test
    public void atTwiceTheSpeedNotesOnOneTickAllPlayAndTheEndStillComes() throws Exception {
        Hosts.pianoSounds().clearPlayed();
        // Ticks 40 to 42 each hold one note; halved in whole ticks, 40 and 41 both become 20, so
        // two notes share a tick and all must still play.
        playScore("[{\"time\":40,\"tunes\":[3]},{\"time\":41,\"tunes\":[5]},{\"time\":42,\"tunes\":[7]},{\"time\":43,\"tunes\":[]}]");
        click(R.id.time2x);
        Hosts.waitFor(() -> main.getString(R.string.playover).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Hosts.pianoSounds().wasResourcePlayed(R.raw.s04));
        assertTrue(Hosts.pianoSounds().wasResourcePlayed(R.raw.s06));
        assertTrue(Hosts.pianoSounds().wasResourcePlayed(R.raw.s08));

        // Switched past half of a score, playback goes on from where it was and ends.
        Hosts.pianoSounds().clearPlayed();
        playScore("[{\"time\":100,\"tunes\":[3]},{\"time\":150,\"tunes\":[5]},{\"time\":200,\"tunes\":[]}]");
        // At 10 ms per tick, 1250 ms is about 125 ticks, past the note at 100 and past half of the
        // 200-tick score, when the speed doubles.
        Thread.sleep(1250);
        click(R.id.time2x);
        Hosts.waitFor(() -> main.findViewById(R.id.time2x).getVisibility() == View.GONE);
        assertTrue(Hosts.pianoSounds().wasResourcePlayed(R.raw.s04));
        assertTrue(Hosts.pianoSounds().wasResourcePlayed(R.raw.s06));

        // Switched on the odd tick of the end, which halving moves one tick earlier, it still ends.
        MainActivity.tickMillis = 200;
        // tickMillis is a static field shared by every MainActivity; at 200 ms per tick, 500 ms
        // lands between ticks 2 and 3, before the end at tick 3, and finally restores 10 for the
        // other tests.
        try {
            playScore("[{\"time\":1,\"tunes\":[3]},{\"time\":3,\"tunes\":[]}]");
            Thread.sleep(500);
            click(R.id.time2x);
            Hosts.waitFor(() -> main.findViewById(R.id.time2x).getVisibility() == View.GONE);
        } finally {
            MainActivity.tickMillis = 10;
        }
    }

    @Test
    public void metronomeStartsAndStopsAndItsScreenOpensOnALongPress() {
        ImageButton metronome = main.findViewById(R.id.metronome);
        metronome.performClick();
        // MetronomeEngine's playing state is read statically, without the screen, and the button's
        // drawable becomes an animation while it plays.
        assertTrue(MetronomeEngine.isPlaying());
        assertTrue(metronome.getDrawable() instanceof AnimationDrawable);
        metronome.performClick();
        assertFalse(MetronomeEngine.isPlaying());
        metronome.performLongClick();
        assertEquals(MetronomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSongChosenInSettingsShowsItsTitle() {
        click(R.id.setting);
        Intent settings = shadowOf(main).getNextStartedActivity();
        // Result code 2 with "jianpu" 2 picks a song: its title replaces the main title, and the
        // mypiano view hides.
        shadowOf(main).receiveResult(settings, 2, new Intent().putExtra("jianpu", 2));
        TextView title = main.findViewById(R.id.main_title);
        assertEquals(main.getString(R.string.twotigers), title.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.mypiano).getVisibility());
    }

    @Test
    public void backAsksToRateOrExit() {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Hosts.idle(10);
        DialogFragment exit = (DialogFragment) main.getFragmentManager().findFragmentByTag("BottomExitDialogFragment");
        exit.getView().findViewById(R.id.btn_sure).performClick();
        // The first back offers rating; pressing sure stores KEY_IS_COMMENTED in PRE_DEFAULT and
        // keeps the screen open.
        assertTrue(main.getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE).getBoolean("KEY_IS_COMMENTED", false));
        assertFalse(main.isFinishing());

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Hosts.idle(10);
        exit = (DialogFragment) main.getFragmentManager().findFragmentByTag("BottomExitDialogFragment");
        // Once rated, the dialog hides the rate button, and cancel exits the screen.
        assertEquals(View.GONE, exit.getView().findViewById(R.id.btn_sure).getVisibility());
        exit.getView().findViewById(R.id.btn_cancel).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theHideAdsBroadcastHidesTheAdRow() {
        View ads = main.findViewById(R.id.lvAds);
        // Made visible first so that GONE can only come from the broadcast; sendBroadcastSync
        // delivers before it returns, so no idle is needed.
        ads.setVisibility(View.VISIBLE);
        LocalBroadcastManager.getInstance(main).sendBroadcastSync(new Intent(LocalBroadcastHelper.ACTION_HIDE_ADS));
        assertEquals(View.GONE, ads.getVisibility());
    }
}
