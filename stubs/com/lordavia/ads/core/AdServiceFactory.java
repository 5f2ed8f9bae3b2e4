package com.lordavia.ads.core;

import android.app.Application;

/**
 * Stand-in for the maker's ad SDK: hands out the ad services of one platform.
 */
public interface AdServiceFactory {
    void init(Application application);

    BaseAdService getAdService(AdPlatform.Type type);

    AdViewService getAdViewService(AdPlatform.Type type);

    BannerAdService getBannerAdService(AdPlatform.Type type);

    InterstitialAdService getInterstitialAdService(AdPlatform.Type type);

    SplashAdService getSplashAdService(AdPlatform.Type type);

    PrestrainService getPrestrainService(AdPlatform.Type type);
}
