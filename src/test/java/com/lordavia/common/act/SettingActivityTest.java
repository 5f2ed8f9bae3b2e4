/*
 * Robolectric tests of SettingActivity: which screen or page each row opens, the native ad slot,
 * the tip shown when no app takes mail, and the results the screen hands back to its caller. Each
 * test resets static state with Hosts.newProcess and then builds the screen through a controller.
 * List dialogs are driven by clicking items on the AlertDialog's list view, and the screen's
 * returns are read from the shadow's result code and result intent.
 */
package com.lordavia.common.act;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lordavia.Hosts;
import com.lordavia.classicpiano.cn.R;
import com.lordavia.panotron.AudioActivity;
import com.lordavia.panotron.MetronomeActivity;
import com.lordavia.panotron.PlayerListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private ActivityController<SettingActivity> controller;
    private SettingActivity settings;

    @Before
    public void setUp() throws Exception {
        Hosts.newProcess();
        controller = Robolectric.buildActivity(SettingActivity.class).setup();
        settings = controller.get();
    }

    private String opened(int row) {
        settings.findViewById(row).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // Rows that open other screens of the app give an explicit component, while rows that open
        // pages or other apps give only data. The helper returns whichever is present, and each
        // call consumes one started intent.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    @Test
    public void rowsOpenTheirScreensAndPagesBesideTheNativeAd() {
        // Right after setup, the ad container must be visible and must hold exactly one child.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.lvAds).getVisibility());
        assertEquals(1, ((LinearLayout) settings.findViewById(R.id.lvAds)).getChildCount());
        assertEquals(PlayerListActivity.class.getName(), opened(R.id.tv_player));
        assertEquals(AudioActivity.class.getName(), opened(R.id.tv_audios));
        assertEquals(MetronomeActivity.class.getName(), opened(R.id.tv_metronome));
        assertTrue(opened(R.id.ll_buy).contains("com.lordavia.classicpiano.pro"));
        assertTrue(opened(R.id.moreapps).contains("pub:"));
        assertTrue(opened(R.id.tv_comment).contains(settings.getPackageName()));
        assertTrue(opened(R.id.tv_advice_problem).startsWith("mailto:"));
    }

    @Test
    public void withNoAppToTakeTheMailATipShows() {
        // With activity checking on, Robolectric's startActivity throws for an intent that no
        // installed activity resolves. The mail row therefore falls back to showing the
        // no_app_to_open toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        settings.findViewById(R.id.tv_advice_problem).performClick();
        assertEquals(settings.getString(R.string.no_app_to_open), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSongIsReturnedToThePiano() {
        settings.findViewById(R.id.tv_jianpu).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 5, 5);
        assertEquals(2, shadowOf(settings).getResultCode());
        assertEquals(5, shadowOf(settings).getResultIntent().getIntExtra("jianpu", 0));
    }

    @Test
    public void everyLabelStyleIsNamedAndTheScreenStaysTheCallers() {
        String[] names = {settings.getString(R.string.show2), settings.getString(R.string.show1), settings.getString(R.string.show0),
                settings.getString(R.string.footitems4), "num"};
        // Styles 0 to 4 are chosen in turn, and names holds the expected suffix for each. For
        // example, style 3 must read xiabiao followed by footitems4, and style 4 must read xiabiao
        // followed by num.
        for (int style = 0; style < 5; style++) {
            settings.findViewById(R.id.footer).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, style, style);
            Hosts.idle(10);
            // Reading the screen again from the controller picks up a new instance if the choice
            // recreated the activity. No other activity may have been started.
            settings = controller.get();
            TextView footer = settings.findViewById(R.id.tv_footer);
            assertEquals(settings.getString(R.string.xiabiao) + names[style], footer.getText().toString());
            assertNull(shadowOf(settings).getNextStartedActivity());
        }
    }

    @Test
    public void aPickedScoreIsPassedOnToThePiano() {
        settings.findViewById(R.id.tv_player).performClick();
        Intent list = shadowOf(settings).getNextStartedActivity();
        // Feeding result code 4 with a player extra back to the screen stands for the list
        // screen's return. The settings screen must pass both on unchanged as its own result and
        // then finish.
        shadowOf(settings).receiveResult(list, 4, new Intent().putExtra("player", "[]"));
        assertEquals(4, shadowOf(settings).getResultCode());
        assertEquals("[]", shadowOf(settings).getResultIntent().getStringExtra("player"));
        assertTrue(settings.isFinishing());
    }
}
