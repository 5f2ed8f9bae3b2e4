package com.lordavia.commonui.view;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class CommonViewsTest {
    private static MotionEvent event(int action, float x, float y) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
    }

    @Test
    public void pullToRefreshLeavesASidewaysDragToItsChildren() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VpSwipeRefreshLayout layout = new VpSwipeRefreshLayout(activity, null);
        layout.addView(new View(activity));
        layout.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
        assertFalse(layout.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 200, 14)));
        assertFalse(layout.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 200, 300)));
    }
}
