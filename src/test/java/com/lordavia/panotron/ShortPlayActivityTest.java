package com.lordavia.panotron;

import com.lordavia.classicpiano.cn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShortPlayActivityTest {
    @Test
    public void showsTheServiceFragmentAndBackCloses() {
        ShortPlayActivity screen = Robolectric.buildActivity(ShortPlayActivity.class).setup().get();
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.main_frame).isAdded());
        screen.findViewById(R.id.iv_back).performClick();
        assertTrue(screen.isFinishing());
    }
}
