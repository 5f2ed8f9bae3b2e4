/*
 * Sends one rating event to the analytics tracker, with fixed category and action strings and an
 * empty label.
 */
package com.lordavia.common;

import com.lordavia.ads.core.analytics.EventTracker;

/**
 * Analytics events of the rating flow.
 */
public class RateEvents {
    public static void onGoToRate() {
        EventTracker.getInstance().trackEvent("评论", "去评论", "");
    }
}
