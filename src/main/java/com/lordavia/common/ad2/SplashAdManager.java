/*
 * Starts the splash ad through the default platform's splash service. Activity-bound services get
 * the Activity behind the container's context, plus a SplashAdInfo built from the app name and
 * description strings; other services just receive the container. When there is no service at all,
 * the callback is told about the failure at once so the splash screen can move on.
 */
package com.lordavia.common.ad2;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.ViewGroup;

import com.lordavia.ads.core.AdPlatform;
import com.lordavia.ads.core.SplashAdService;
import com.lordavia.ads.core.info.SplashAdInfo;
import com.lordavia.ads.core.service.ActivitySplashAdService;
import com.lordavia.classicpiano.cn.R;
import com.lordavia.common.ad.AdManager;

public class SplashAdManager implements SplashAdService {

    private SplashAdService delegate;
    private static SplashAdManager instance;

    private SplashAdManager(){
        delegate = AdManager.getInstance().getSplashAdService(AdPlatform.Type.Default);
    }

    public static  final synchronized SplashAdManager getInstance(){
        if (instance == null){
            instance = new SplashAdManager();
        }
        return instance;
    }

    @Override
    public void showSplashAd(ViewGroup splashContainer, SplashAdService.SplashAdCallback callback) {
        if (delegate == null) {
            if (callback != null) {
                callback.onAdFailed("no splash ad service");
            }
        } else {
            if (delegate instanceof ActivitySplashAdService) {
                SplashAdInfo adInfo = new SplashAdInfo(splashContainer.getContext().getString(R.string.app_name), splashContainer.getContext().getString(R.string.app_desc));
                ((ActivitySplashAdService)delegate).showSplashAd(getActivity(splashContainer.getContext()), callback, adInfo);
            } else {
                delegate.showSplashAd(splashContainer, callback);
            }
        }
    }

    /**
     * Walks down the ContextWrapper chain, since a view's context can be a wrapper around the
     * Activity. An Activity is itself a ContextWrapper, so the first check catches it. Returns
     * null when the chain ends without one.
     */
    private Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
