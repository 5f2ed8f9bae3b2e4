/*
 * Hands out banner views from the default platform's banner service. It returns null while the
 * user has bought ad removal or a stored no-ad expiry time still lies in the future.
 */
package com.lordavia.common.ad2;

import android.content.Context;
import android.content.SharedPreferences;

import com.lordavia.ads.core.AdPlatform;
import com.lordavia.ads.core.BannerAdService;
import com.lordavia.ads.core.BannerAdView;
import com.lordavia.common.ad.AdManager;

public class BannerAdManager implements BannerAdService {

    private BannerAdService delegate;

    private static BannerAdManager instance;

    private BannerAdManager(){
        // A null delegate makes every banner request return null.
        delegate = AdManager.getInstance().getBannerAdService(AdPlatform.Type.Default);
    }

    public static  final synchronized BannerAdManager getInstance(){
        if (instance == null){
            instance = new BannerAdManager();
        }
        return instance;
    }

    @Override
    public BannerAdView createBannerAdView(Context context, BannerAdService.BannerStyle position, String adType) {
        SharedPreferences prefs = context.getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE);
        boolean isMember = prefs.getBoolean("KEY_IS_BUY_REMOVE_AD", false);
        BannerAdView ad = null;
        if (!isMember) {
            long expire = prefs.getLong("KEY_NO_AD_EXPIRE", -1);
            // A value of -1 means no window is set. For example, an expiry ten minutes ahead keeps
            // returning null until that moment passes.
            if (expire == -1 || System.currentTimeMillis() >= expire) {
                if (delegate != null) {
                    ad = delegate.createBannerAdView(context, position, adType);
                }
            }
        }
        return ad;
    }
}
