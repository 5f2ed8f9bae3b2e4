package com.lordavia.ads.core.gdtunion;

import android.app.Application;
import android.view.View;

import com.lordavia.ads.core.AdPlaceholder;
import com.lordavia.ads.core.AdViewService;
import com.lordavia.ads.core.info.AdInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the maker's ad SDK over its outside ad network: a placeholder view for each
 * registered unit, at its size; an unregistered unit fails.
 */
public class NativeAdService implements AdViewService {
    private final Application application;
    private final Set<AdInfo> units = new HashSet<>();

    public NativeAdService(boolean debug, Application application, String appId) {
        this.application = application;
    }

    @Override
    public void addInitAd(AdInfo adInfo) {
        units.add(adInfo);
    }

    @Override
    public View getAdView(AdInfo info, AdViewCallback callback) {
        if (!units.contains(info)) {
            if (callback != null) callback.onAdFailed();
            return null;
        }
        return AdPlaceholder.create(application, info.getWidth(), info.getHeight());
    }
}
