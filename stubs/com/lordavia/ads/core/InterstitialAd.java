package com.lordavia.ads.core;

import com.lordavia.ads.core.service.AdShowCallback;

/**
 * Stand-in for the maker's ad SDK: an interstitial not bound to an activity.
 */
public interface InterstitialAd extends InterstitialAdService {
    void show();

    void show(AdShowCallback callback);

    void registerListener(InterstitialAdListener listener);

    void unregisterListener(InterstitialAdListener listener);
}
