package com.lordavia.ads.core.gdtunion;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lordavia.ads.core.ActivityInterstitialAd;
import com.lordavia.ads.core.AdPlaceholder;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's ad SDK over its outside ad network: a full-screen placeholder on the
 * activity that asks, reported to that activity's listener once it is on screen.
 */
public class InterstitialAdService implements ActivityInterstitialAd {
    private final Map<Activity, InterstitialAdListener> listeners = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public InterstitialAdService(Application application, String appId, String posId) {
    }

    @Override
    public void initAd(Activity activity) {
    }

    @Override
    public void showAd(final Activity activity) {
        if (activity.isFinishing()) return;
        AdPlaceholder.showDialog(activity, dialog -> {
            InterstitialAdListener listener = listeners.get(activity);
            if (listener != null) listener.onAdClosed(true);
        });
        handler.post(() -> {
            InterstitialAdListener listener = listeners.get(activity);
            if (listener != null) listener.onAdShown();
        });
    }

    @Override
    public void showLoadedAd(Activity activity) {
        showAd(activity);
    }

    @Override
    public void registerInterstitialAdListener(Activity activity, InterstitialAdListener listener) {
        listeners.put(activity, listener);
        listener.onAdLoaded();
    }

    @Override
    public void activityDestroy(Activity activity) {
        listeners.remove(activity);
    }
}
