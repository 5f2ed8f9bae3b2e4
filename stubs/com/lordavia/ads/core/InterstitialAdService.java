package com.lordavia.ads.core;

/**
 * Stand-in for the maker's ad SDK: full-screen ads shown between pages.
 */
public interface InterstitialAdService {
    interface InterstitialAdListener {
        void onAdLoaded();

        void onAdShown();

        void onAdClosed(boolean success);
    }
}
