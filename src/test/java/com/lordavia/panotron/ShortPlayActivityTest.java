/*
 * Checks three things about the short-play screen: it puts a fragment into main_frame, it still
 * holds exactly one fragment after recreation, and it finishes when its back button is tapped.
 */
package com.lordavia.panotron;

import com.lordavia.classicpiano.cn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShortPlayActivityTest {
    @Test
    public void showsTheServiceFragmentAndBackCloses() {
        ActivityController<ShortPlayActivity> controller = Robolectric.buildActivity(ShortPlayActivity.class).setup();
        ShortPlayActivity screen = controller.get();
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.main_frame).isAdded());
        // Turned, the screen keeps the one fragment it had.
        screen = controller.recreate().get();
        // A count of two would mean the recreated activity added a new fragment on top of the
        // restored one.
        assertEquals(1, screen.getSupportFragmentManager().getFragments().size());
        screen.findViewById(R.id.iv_back).performClick();
        assertTrue(screen.isFinishing());
    }
}
