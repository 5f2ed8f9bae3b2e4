/*
 * A pull-to-refresh container that stops claiming a touch gesture once the gesture proves mostly
 * horizontal, so a horizontally scrolling child keeps it. The down event records the start point,
 * later moves compare travel on each axis with the system touch slop, and up or cancel clears the
 * flag for the next gesture.
 */
package com.lordavia.commonui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * SwipeRefreshLayout在横向滚动列表时处理下冲突
 */

public class VpSwipeRefreshLayout extends SwipeRefreshLayout {
    private float startY;
    private float startX;
    //判断是否拦截
    private boolean intercepted;
    //(是否移动了) 系统移动的最小距离
    private final int touchSlop;

    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                startX = ev.getX();
                intercepted = false;

                break;
            case MotionEvent.ACTION_MOVE:
                // Once a gesture is judged horizontal, every later move skips super entirely, so a
                // pull to refresh cannot start partway through it.
                if (intercepted) {
                    return false;
                } else {
                    float curY = ev.getY();
                    float dX = Math.abs(ev.getX() - startX);
                    float dY = Math.abs(curY - startY);
                    //X轴的滑动距离大于系统的最小距离 并且X轴的滑动距离大于Y轴的滑动距离时我们便禁止拦截事件。
                    if (dX > touchSlop && dX > dY) {
                        // With a 24 px slop, for example, a move of dX 30 and dY 10 lands here and
                        // goes to the child, while dX 30 and dY 40 falls through to super.
                        intercepted = true;
                        return false;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                intercepted = false;
                break;
            case MotionEvent.ACTION_UP:
                intercepted = false;
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
