/*
 * Drives AudioActivity against the MakerServer. The screen loads a list of styles and the songs of
 * the chosen style, pages in more songs as the list scrolls, searches with a remembered history,
 * and returns the chosen song's URL as its result. Tests poll adapter counts because the data
 * arrives from the server after setup has returned.
 */
package com.lordavia.panotron;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.Hosts;
import com.lordavia.classicpiano.cn.R;
import com.lordavia.standin.MakerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioActivityTest {
    private MakerServer server;
    private AudioActivity screen;
    private RecyclerView songs;

    @Before
    public void setUp() throws Exception {
        Hosts.newProcess();
        server = MakerServer.start(18080);
        screen = Robolectric.buildActivity(AudioActivity.class).setup().get();
        songs = screen.findViewById(R.id.recycler_view);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * getChildAt takes a laid-out child index, not an adapter position, so row 0 is the first
     * visible card.
     */
    private String title(int row) {
        return ((TextView) songs.getChildAt(row).findViewById(R.id.tv_audio_title)).getText().toString();
    }

    @Test
    public void theDefaultStyleShowsAtOnceAndPagesInAsTheListScrolls() throws Exception {
        RecyclerView styles = screen.findViewById(R.id.rv_audioList);
        Hosts.waitFor(() -> styles.getAdapter().getItemCount() == 3 && songs.getAdapter().getItemCount() == 15);
        assertEquals("Moonlight Walk", title(0));
        // Scrolling to the last of the first 15 songs and then 50 pixels further asks for the next
        // page, which brings the count to 20.
        songs.scrollToPosition(14);
        Hosts.idle(10);
        songs.scrollBy(0, 50);
        Hosts.waitFor(() -> songs.getAdapter().getItemCount() == 20);

        // The style list is measured and laid out by hand, 480 pixels wide and at most 800 high,
        // so that its children exist and can be clicked.
        styles.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        styles.layout(0, 0, 480, styles.getMeasuredHeight());
        styles.getChildAt(1).performClick();
        Hosts.waitFor(() -> songs.getAdapter().getItemCount() == 5);
        Hosts.idle(10);
        assertEquals("Fur Elise", title(0));

        // A style left before its songs came does not replace the list shown.
        styles.getChildAt(2).performClick();
        styles.getChildAt(1).performClick();
        // Waits until all three styles' answers are cached, including the one for the style that
        // was left; the sleep and idle then let any late update run before the list is checked.
        Hosts.waitFor(() -> Hosts.cachedStyles().size() == 3);
        Thread.sleep(100);
        Hosts.idle(10);
        assertEquals("Fur Elise", title(0));
    }

    @Test
    public void searchKeepsItsHistoryAndBackReturnsToTheStyles() throws Exception {
        screen.findViewById(R.id.ib_search).performClick();
        EditText edit = screen.findViewById(R.id.search_edit);
        edit.setText("moon");
        screen.findViewById(R.id.search_icon).performClick();
        // inSearchMode is read straight from the screen, and "moon" matches two songs.
        Hosts.waitFor(() -> screen.inSearchMode && songs.getAdapter().getItemCount() == 2);
        edit.setText("nothing like this");
        screen.findViewById(R.id.search_icon).performClick();
        Hosts.waitFor(() -> screen.getString(R.string.search_null).equals(ShadowToast.getTextOfLatestToast()));

        screen.findViewById(R.id.search_clear).performClick();
        ViewGroup history = screen.findViewById(R.id.history_fl);
        // Both searches are kept, the newest first and in upper case.
        assertEquals(2, history.getChildCount());
        TextView newest = history.getChildAt(0).findViewById(R.id.item_text);
        assertEquals("NOTHING LIKE THIS", newest.getText().toString());
        // A second screen sees the same two entries, so the history outlives the screen instance.
        AudioActivity again = Robolectric.buildActivity(AudioActivity.class).setup().get();
        again.findViewById(R.id.ib_search).performClick();
        assertEquals(2, ((ViewGroup) again.findViewById(R.id.history_fl)).getChildCount());
        screen.findViewById(R.id.delete_history).performClick();
        assertEquals(View.GONE, history.getVisibility());

        // The first back leaves search and shows the list again without finishing; only the second
        // back finishes the screen.
        screen.findViewById(R.id.iv_back).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_list).getVisibility());
        assertTrue(!screen.isFinishing());
        screen.findViewById(R.id.iv_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void usingASongReturnsIt() throws Exception {
        Hosts.waitFor(() -> songs.getAdapter().getItemCount() == 15);
        Hosts.idle(10);
        // The use button on the second card sets RESULT_OK with that song's file URL under
        // EXTRA_AUDIO_PATH and finishes the screen.
        songs.getChildAt(1).findViewById(R.id.btn_use).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(server.getBaseUrl() + "files/m002.mp3", result.getStringExtra(AudioActivity.EXTRA_AUDIO_PATH));
        assertTrue(screen.isFinishing());
    }
}
