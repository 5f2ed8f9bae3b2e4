package com.lordavia.ads.core.service;

import android.app.Activity;

import com.lordavia.ads.core.SplashAdService;
import com.lordavia.ads.core.info.SplashAdInfo;

/**
 * Stand-in for the maker's ad SDK: a splash ad that takes over the activity.
 */
public interface ActivitySplashAdService extends SplashAdService {
    void showSplashAd(Activity activity, SplashAdCallback callback, SplashAdInfo info);
}
