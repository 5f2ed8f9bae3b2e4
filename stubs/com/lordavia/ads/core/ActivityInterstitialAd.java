package com.lordavia.ads.core;

import android.app.Activity;

/**
 * Stand-in for the maker's ad SDK: an interstitial bound to the activity that shows it.
 */
public interface ActivityInterstitialAd extends InterstitialAdService {
    void initAd(Activity activity);

    void showAd(Activity activity);

    void showLoadedAd(Activity activity);

    void registerInterstitialAdListener(Activity activity, InterstitialAdListener listener);

    void activityDestroy(Activity activity);
}
