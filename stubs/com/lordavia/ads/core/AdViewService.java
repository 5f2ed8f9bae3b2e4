package com.lordavia.ads.core;

import android.view.View;

import com.lordavia.ads.core.info.AdInfo;

/**
 * Stand-in for the maker's ad SDK: native ad views for registered ad units.
 */
public interface AdViewService {
    void addInitAd(AdInfo adInfo);

    /**
     * Returns the view at once, or null and later hands it to the callback.
     */
    View getAdView(AdInfo info, AdViewCallback callback);

    interface AdViewCallback {
        boolean onAdLoaded(View adView);

        void onAdFailed();
    }
}
