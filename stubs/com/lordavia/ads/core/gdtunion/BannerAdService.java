package com.lordavia.ads.core.gdtunion;

import android.app.Application;
import android.content.Context;

import com.lordavia.ads.core.BannerAdView;

/**
 * Stand-in for the maker's ad SDK over its outside ad network: placeholder banners.
 */
public class BannerAdService implements com.lordavia.ads.core.BannerAdService {
    public BannerAdService(boolean debug, Application application, String appId) {
    }

    @Override
    public BannerAdView createBannerAdView(Context context, BannerStyle style, String adType) {
        return new BannerAdView(context, style);
    }
}
