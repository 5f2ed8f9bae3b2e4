/*
 * Checks two custom views on their own, without any server: VpSwipeRefreshLayout's touch
 * interception and FlowLayoutManager's scroll position across relayouts. event() builds
 * MotionEvents stamped with the current uptime. layOut() measures and lays a list out at exactly
 * 230x100 before every check, so each assertion reads freshly positioned children.
 */
package com.lordavia.commonui.view;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class CommonViewsTest {
    private static MotionEvent event(int action, float x, float y) {
        // Down time and event time are both now, with no meta keys.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
    }

    @Test
    public void pullToRefreshLeavesASidewaysDragToItsChildren() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VpSwipeRefreshLayout layout = new VpSwipeRefreshLayout(activity, null);
        layout.addView(new View(activity));
        // The down event at (10, 10) is the starting point for the moves that follow.
        layout.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
        // Neither the near-sideways move (dx 190, dy 4) nor the later one (dx 190, dy 290) may be
        // intercepted; both stay with the child.
        assertFalse(layout.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 200, 14)));
        assertFalse(layout.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 200, 300)));
    }

    @Test
    public void theFlowLayoutKeepsItsScrollThroughARelayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        // A one-element array lets the anonymous adapter see the count change later.
        int[] items = {10};
        list.setLayoutManager(new FlowLayoutManager(activity, true));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = new View(parent.getContext());
                item.setLayoutParams(new RecyclerView.LayoutParams(100, 50));
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return items[0];
            }
        });
        layOut(list);
        // Ten 100x50 items overflow the 100-pixel height, so a 60-pixel scroll is possible, and
        // after a data change and relayout the first child must still sit at -60.
        list.scrollBy(0, 60);
        list.getAdapter().notifyDataSetChanged();
        layOut(list);
        assertEquals(-60, list.getChildAt(0).getTop());

        // Shrunk to fit the view, the list goes back to its top.
        items[0] = 4;
        list.getAdapter().notifyDataSetChanged();
        layOut(list);
        assertEquals(0, list.getChildAt(0).getTop());
    }

    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(230, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 230, 100);
    }
}
