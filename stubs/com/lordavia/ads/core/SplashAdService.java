package com.lordavia.ads.core;

import android.view.ViewGroup;

/**
 * Stand-in for the maker's ad SDK: the launch-screen ad.
 */
public interface SplashAdService {
    void showSplashAd(ViewGroup splashContainer, SplashAdCallback callback);

    interface SplashAdCallback {
        void onAdPresent();

        void onAdClick();

        void onAdDismissed();

        void onAdFailed(String msg);

        void onAdTick(long millisLeft);
    }
}
