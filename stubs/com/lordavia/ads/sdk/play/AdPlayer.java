package com.lordavia.ads.sdk.play;

import android.app.Activity;

import com.lordavia.ads.core.AdPlaceholder;

/**
 * Stand-in for the maker's ad SDK: plays a promotion, here a placeholder until tapped.
 */
public class AdPlayer {
    public static void play(Activity activity, String id) {
        AdPlaceholder.showDialog(activity, null);
    }
}
