/*
 * Routes inline ad-view requests to one of two ad services, both fetched once from AdManager when
 * the singleton is built. Facebook-typed AdInfo goes to the Facebook service and every other type
 * goes to the default one. Before fetching a view, getAdView checks the shared "PRE_DEFAULT"
 * preferences, so a purchased ad removal or an unexpired no-ad window gives null instead of a
 * view. The static AdInfo fields at the bottom are shared placement descriptors that other screens
 * pass in, such as the exit dialog passing exitAd.
 */
package com.lordavia.common.ad2;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.lordavia.ads.core.AdPlatform;
import com.lordavia.ads.core.AdViewService;
import com.lordavia.ads.core.info.AdInfo;
import com.lordavia.common.MyApp;
import com.lordavia.common.ad.AdManager;

public class AdViewManager implements AdViewService {

    private AdViewService defaultAdService;
    private AdViewService facebookAdService;
    private static AdViewManager instance;

    /**
     * Either service may come back null; every forwarding method checks for that first, so a
     * missing platform just yields no ad.
     */
    private AdViewManager(){
        defaultAdService = AdManager.getInstance().getAdViewService(AdPlatform.Type.Default);
        facebookAdService = AdManager.getInstance().getAdViewService(AdPlatform.Type.Facebook);
    }

    /**
     * Synchronized lazy creation stops concurrent first callers from building two instances.
     */
    public static  final synchronized AdViewManager getInstance(){
        if (instance == null){
            instance = new AdViewManager();
        }
        return instance;
    }

    @Override
    public void addInitAd(AdInfo adInfo) {
        if (adInfo.getType() == AdInfo.AdType.TYPE_FACEBOOK_ALL
                || adInfo.getType() == AdInfo.AdType.TYPE_FACEBOOK_SMALL){
            if(facebookAdService != null) {
                facebookAdService.addInitAd(adInfo);
            }
        }else{
            if (defaultAdService != null){
                defaultAdService.addInitAd(adInfo);
            }
        }
    }

    @Override
    public View getAdView(AdInfo info, AdViewService.AdViewCallback callback) {
        View view = null;
        if (info != null) {
            SharedPreferences prefs = MyApp.getContext().getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE);
            if (!prefs.getBoolean("KEY_IS_BUY_REMOVE_AD", false)) {
                long expire = prefs.getLong("KEY_NO_AD_EXPIRE", -1);
                // exemptAd skips only the time-limited no-ad window, not the purchase flag checked
                // above. With expire = -1 no window was ever set; otherwise ads come back once the
                // current time reaches the stored millisecond value.
                if (exemptAd == info || expire == -1 || System.currentTimeMillis() >= expire) {
                    if (info.getType() == AdInfo.AdType.TYPE_FACEBOOK_ALL
                            || info.getType() == AdInfo.AdType.TYPE_FACEBOOK_SMALL){
                        if(facebookAdService != null) {
                            view = facebookAdService.getAdView(info, callback);
                        }
                    }else{
                        if (defaultAdService != null){
                            view = defaultAdService.getAdView(info, callback);
                        }
                    }
                }
            }
        }
        return view;
    }

    public static AdInfo mainAd;
    public static AdInfo secondAd;
    public static AdInfo thirdAd;
    public static AdInfo exemptAd;
    public static AdInfo exitAd;
    public static AdInfo fallbackAd;
}
