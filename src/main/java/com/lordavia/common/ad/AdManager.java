package com.lordavia.common.ad;

import android.app.Application;

import com.lordavia.ad.service.AdLog;
import com.lordavia.ad.service.AdServiceFactory;
import com.lordavia.ad.service.BannerService;
import com.lordavia.ad.service.BaseAdService;
import com.lordavia.ad.service.InterstitialService;
import com.lordavia.ad.service.NativeService;
import com.lordavia.ad.service.SplashService;
import com.lordavia.ad.service.gdtunion.AdService;
import com.lordavia.ad.service.gdtunion.BannerAdService;
import com.lordavia.ad.service.gdtunion.InterstitialAdService;
import com.lordavia.ad.service.gdtunion.NativeAdService;
import com.lordavia.ad.service.gdtunion.SplashAdService;
import com.lordavia.ad.service.model.AdUnit;
import com.lordavia.common.ad2.AdViewManager;

/**
 * This factory serves only the Default and GDT platforms. Every other platform gets null plus a
 * warning, so callers must check for null.
 */
public class AdManager implements AdServiceFactory {
    private static AdServiceFactory instance;
    private Application application;
    private InterstitialService interstitialService;
    private SplashService splashService;
    private BaseAdService adService;
    private BannerService bannerService;
    private NativeService nativeService;

    private AdManager() {

    }

    /**
     * Synchronized so concurrent first calls share one instance.
     */
    public static synchronized AdServiceFactory getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }

        return instance;
    }

    /**
     * init must run before any getter, or the getters return null. initAdUnits comes last because
     * it uses nativeService.
     */
    @Override
    public void init(Application application) {
        this.application = application;
        interstitialService = new InterstitialAdService(this.application, "YOUR_GDT_APP_ID", "");
        adService = new AdService();
        bannerService = new BannerAdService(false, this.application, "YOUR_GDT_APP_ID");
        nativeService = new NativeAdService(false, this.application, "YOUR_GDT_APP_ID");
        splashService = new SplashAdService("YOUR_GDT_APP_ID", "YOUR_GDT_SPLASH_POS_ID");
        initAdUnits();
    }

    @Override
    public BaseAdService getAdService(AdPlatform type) {
        if (type == AdPlatform.Default || type == AdPlatform.GDT) {
            return adService;
        } else {
            AdLog.w(type + " unsupported in this AdServiceFactory");
            return null;
        }
    }

    @Override
    public InterstitialService getInterstitialAdService(AdPlatform type) {
        if (type == AdPlatform.Default || type == AdPlatform.GDT) {
            return interstitialService;
        } else {
            AdLog.w(type + " unsupported in this AdServiceFactory");
            return null;
        }
    }

    @Override
    public SplashService getSplashAdService(AdPlatform type) {
        if (type == AdPlatform.Default || type == AdPlatform.GDT) {
            return splashService;
        } else {
            AdLog.w(type + " unsupported in this AdServiceFactory");
            return null;
        }
    }

    @Override
    public BannerService getBannerAdService(AdPlatform type) {
        if (type == AdPlatform.Default || type == AdPlatform.GDT) {
            return bannerService;
        } else {
            AdLog.w(type + " unsupported in this AdServiceFactory");
            return null;
        }
    }

    @Override
    public NativeService getNativeAdService(AdPlatform type) {
        if (type == AdPlatform.Default || type == AdPlatform.GDT) {
            return nativeService;
        } else {
            AdLog.w(type + " unsupported in this AdServiceFactory");
            return null;
        }
    }

    private void initAdUnits() {
        // The width in pixels is clamped to 280..1200. For example, 1440 becomes 1200, 240 becomes
        // 280, and 1080 is unchanged.
        int width = application.getResources().getDisplayMetrics().widthPixels;                 //获取屏幕宽度px
        if (width < 280) {
            width = 280;
        } else if (width > 1200) {
            width = 1200;
        }

        AdViewManager.thirdAd = new AdUnit("YOUR_GDT_NATIVE_POS_ID", AdUnit.Source.TYPE_GDTUnion, 285, 305);
        nativeService.addInitAd(AdViewManager.thirdAd);
        AdViewManager.fallbackAd = new AdUnit("YOUR_GDT_NATIVE_POS_ID", AdUnit.Source.TYPE_GDTUnion, 280, 250);
        nativeService.addInitAd(AdViewManager.fallbackAd);
        // exitAd and secondAd refer to this same AdUnit object. It is registered with
        // nativeService once, and a change to it shows in all three fields.
        AdViewManager.exemptAd = new AdUnit("YOUR_GDT_NATIVE_POS_ID", AdUnit.Source.TYPE_GDTUnion, width, 100);
        AdViewManager.exitAd = AdViewManager.exemptAd;
        AdViewManager.secondAd = AdViewManager.exemptAd;
        nativeService.addInitAd(AdViewManager.exemptAd);

    }
}
