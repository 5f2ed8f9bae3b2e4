package com.lordavia.ads.core.gdtunion;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.lordavia.ads.core.AdPlaceholder;

/**
 * Stand-in for the maker's ad SDK over its outside ad network: a placeholder splash that counts
 * down for three seconds, then closes.
 */
public class SplashAdService implements com.lordavia.ads.core.SplashAdService {
    static final long SHOW_MILLIS = 3000;

    public SplashAdService(String appId, String posId) {
    }

    @Override
    public void showSplashAd(final ViewGroup container, final SplashAdCallback callback) {
        final View ad = AdPlaceholder.create(container.getContext(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ad.setOnClickListener(v -> callback.onAdClick());
        container.addView(ad);
        callback.onAdPresent();
        final Handler handler = new Handler(Looper.getMainLooper());
        final long end = System.currentTimeMillis() + SHOW_MILLIS;
        handler.post(new Runnable() {
            @Override
            public void run() {
                long left = end - System.currentTimeMillis();
                if (left > 0) {
                    callback.onAdTick(left);
                    handler.postDelayed(this, Math.min(1000, left));
                } else {
                    container.removeView(ad);
                    callback.onAdDismissed();
                }
            }
        });
    }
}
