/*
 * Singleton AdServiceFactory that builds one instance of each ad service for the Default platform
 * in init, and every getter then returns that same instance. init must run before any getter,
 * because all service fields stay null until then. init also creates three native ad slots,
 * registers them with the native service and publishes them through static fields of
 * AdViewManager.
 */
package com.lordavia.common.ad;

import android.app.Application;

import com.lordavia.ads.core.AdPlatform;
import com.lordavia.ads.core.AdServiceFactory;
import com.lordavia.ads.core.AdViewService;
import com.lordavia.ads.core.BannerAdService;
import com.lordavia.ads.core.BaseAdService;
import com.lordavia.ads.core.InterstitialAdService;
import com.lordavia.ads.core.LogUtil;
import com.lordavia.ads.core.PrestrainService;
import com.lordavia.ads.core.SplashAdService;
import com.lordavia.ads.core.gdtunion.AdService;
import com.lordavia.ads.core.info.AdInfo;
import com.lordavia.common.ad2.AdViewManager;

/**
 * This factory serves only the Default platform, which is the GDT network. Every other platform gets null plus a
 * warning, so callers must check for null.
 */
public class AdManager implements AdServiceFactory {
    /**
     * Typed as the interface and created lazily in getInstance.
     */
    private static AdServiceFactory instance;
    private Application application;
    private InterstitialAdService interstitialService;
    private SplashAdService splashService;
    private BaseAdService adService;
    private BannerAdService bannerService;
    private AdViewService nativeService;

    private AdManager() {

    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized AdServiceFactory getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }

        return instance;
    }

    @Override
    public void init(Application application) {
        // Calling init again replaces every service with fresh instances and registers the native
        // slots with the new native service.
        this.application = application;
        interstitialService = new com.lordavia.ads.core.gdtunion.InterstitialAdService(this.application, "YOUR_GDT_APP_ID", "");
        adService = new AdService();
        bannerService = new com.lordavia.ads.core.gdtunion.BannerAdService(false, this.application, "YOUR_GDT_APP_ID");
        nativeService = new com.lordavia.ads.core.gdtunion.NativeAdService(false, this.application, "YOUR_GDT_APP_ID");
        splashService = new com.lordavia.ads.core.gdtunion.SplashAdService("YOUR_GDT_APP_ID", "YOUR_GDT_SPLASH_POS_ID");
        // Runs last because it reads application and adds slots to nativeService, which are both
        // set above.
        initAdUnits();
    }

    @Override
    public BaseAdService getAdService(AdPlatform.Type type) {
        if (type == AdPlatform.Type.Default) {
            return adService;
        } else {
            LogUtil.w(type + " unsupported in this AdServiceFactory");
            return null;
        }
    }

    @Override
    public InterstitialAdService getInterstitialAdService(AdPlatform.Type type) {
        if (type == AdPlatform.Type.Default) {
            return interstitialService;
        } else {
            LogUtil.w(type + " unsupported in this AdServiceFactory");
            return null;
        }
    }

    @Override
    public SplashAdService getSplashAdService(AdPlatform.Type type) {
        if (type == AdPlatform.Type.Default) {
            return splashService;
        } else {
            LogUtil.w(type + " unsupported in this AdServiceFactory");
            return null;
        }
    }

    @Override
    public BannerAdService getBannerAdService(AdPlatform.Type type) {
        if (type == AdPlatform.Type.Default) {
            return bannerService;
        } else {
            LogUtil.w(type + " unsupported in this AdServiceFactory");
            return null;
        }
    }

    @Override
    public AdViewService getAdViewService(AdPlatform.Type type) {
        if (type == AdPlatform.Type.Default) {
            return nativeService;
        } else {
            LogUtil.w(type + " unsupported in this AdServiceFactory");
            return null;
        }
    }

    /**
     * Prestrain requests are answered by the base ad service, so one object serves both roles and
     * the same platform check applies.
     */
    @Override
    public PrestrainService getPrestrainService(AdPlatform.Type type) {
        return getAdService(type);
    }

    private void initAdUnits() {
        // Clamping example: a 1440-pixel-wide screen gives 1200, a 240-pixel screen gives 280, and
        // 1080 stays 1080.
        int width = application.getResources().getDisplayMetrics().widthPixels;                 //获取屏幕宽度px
        if (width < 280) {
            width = 280;
        } else if (width > 1200) {
            width = 1200;
        }

        // This slot and the fallback slot use fixed sizes; only the slot created below depends on
        // the clamped screen width.
        AdViewManager.thirdAd = new AdInfo("YOUR_GDT_NATIVE_POS_ID", AdInfo.AdType.TYPE_GDTUnion, 285, 305);
        nativeService.addInitAd(AdViewManager.thirdAd);
        AdViewManager.fallbackAd = new AdInfo("YOUR_GDT_NATIVE_POS_ID", AdInfo.AdType.TYPE_GDTUnion, 280, 250);
        nativeService.addInitAd(AdViewManager.fallbackAd);
        // exitAd and secondAd refer to this same AdInfo object. It is registered with
        // nativeService once, and a change to it shows in all three fields.
        AdViewManager.exemptAd = new AdInfo("YOUR_GDT_NATIVE_POS_ID", AdInfo.AdType.TYPE_GDTUnion, width, 100);
        AdViewManager.exitAd = AdViewManager.exemptAd;
        AdViewManager.secondAd = AdViewManager.exemptAd;
        nativeService.addInitAd(AdViewManager.exemptAd);

    }
}
