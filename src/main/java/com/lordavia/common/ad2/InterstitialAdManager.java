/*
 * Controls when full-screen interstitial ads from the default platform service are shown. The
 * delegate is either an ActivityInterstitialAd, which needs an Activity for setup, showing,
 * listener registration and teardown, or a plain InterstitialAd used without one, and each method
 * branches on that. The purchase flag or an active no-ad window in "PRE_DEFAULT" blocks showing.
 * showPageSwitchAd adds a saved counter so that only every Nth page switch reaches the show path,
 * where N comes from pageSwitchThreshold.
 */
package com.lordavia.common.ad2;

import android.app.Activity;
import android.content.SharedPreferences;

import com.lordavia.ads.core.ActivityInterstitialAd;
import com.lordavia.ads.core.AdPlatform;
import com.lordavia.ads.core.InterstitialAd;
import com.lordavia.ads.core.InterstitialAdService;
import com.lordavia.ads.core.service.AdShowCallback;
import com.lordavia.common.MyApp;
import com.lordavia.common.ad.AdManager;
import com.lordavia.common.act.BaseActivity;

public class InterstitialAdManager implements InterstitialAdService {

    /**
     * Public and mutable. A negative value turns page-switch ads off, and 0 or 1 makes every
     * switch show an ad.
     */
    public static int pageSwitchThreshold = 2;
    private InterstitialAdService adDelegate;
    private SharedPreferences prefs;
    private static InterstitialAdManager instance;

    private InterstitialAdManager(){
        prefs = MyApp.getContext().getSharedPreferences("PRE_DEFAULT", Activity.MODE_PRIVATE);
        adDelegate = AdManager.getInstance().getInterstitialAdService(AdPlatform.Type.Default);
    }

    public static  final synchronized InterstitialAdManager getInstance(){
        if (instance == null){
            instance = new InterstitialAdManager();
        }
        return instance;
    }

    /**
     * Only Activity-bound delegates need per-activity setup; a plain InterstitialAd is left
     * untouched here.
     */
    public void initAds(Activity activity) {
        if (adDelegate instanceof ActivityInterstitialAd){
            ((ActivityInterstitialAd)adDelegate).initAd(activity);
        }
    }

    public void showAd(Activity activity) {
        if (prefs.getBoolean("KEY_IS_BUY_REMOVE_AD", false)){
            return;
        }
        long expire = prefs.getLong("KEY_NO_AD_EXPIRE", -1);
        if (expire != -1 && System.currentTimeMillis() < expire){
            return;
        }
        if (adDelegate != null) {
            if (adDelegate instanceof ActivityInterstitialAd) {
                ((ActivityInterstitialAd) adDelegate).showAd(activity);
            } else {
                ((InterstitialAd)adDelegate).show();
            }
        }
    }

    /**
     * Callback variant used by the page-switch path: every early exit reports false so the caller
     * can go on. In the Activity-bound branch the callback gets false right after showLoadedAd,
     * whatever that did. Only a plain InterstitialAd receives the callback and reports the outcome
     * itself.
     */
    private void showAd(Activity activity, AdShowCallback callback){
        if (prefs.getBoolean("KEY_IS_BUY_REMOVE_AD", false)){
            if(callback != null){
                callback.onAdShown(false);
            }
            return;
        }
        long expire = prefs.getLong("KEY_NO_AD_EXPIRE", -1);
        if (expire != -1 && System.currentTimeMillis() < expire){
            if(callback != null){
                callback.onAdShown(false);
            }
            return;
        }
        if (adDelegate != null) {
            if (adDelegate instanceof ActivityInterstitialAd) {
                if (activity != null) {
                    ((ActivityInterstitialAd) adDelegate).showLoadedAd(activity);
                }
                if(callback != null) {
                    callback.onAdShown(false);
                }
            } else {
                ((InterstitialAd)adDelegate).show(callback);
            }
        }else{
            if(callback != null){
                callback.onAdShown(false);
            }
        }
    }

    public void registerInterstitialListener(Activity activity, InterstitialAdService.InterstitialAdListener interstitialAdListener) {
        if (adDelegate != null) {
            if (adDelegate instanceof ActivityInterstitialAd) {
                ((ActivityInterstitialAd) adDelegate).registerInterstitialAdListener(activity, interstitialAdListener);
            } else {
                ((InterstitialAd)adDelegate).registerListener(interstitialAdListener);
            }
        }
    }

    /**
     * Activity-bound delegates release their per-activity state; plain ones only drop the given
     * listener.
     */
    public void destroyAd(Activity activity, InterstitialAdService.InterstitialAdListener interstitialAdListener) {
        if (adDelegate != null) {
            if (adDelegate instanceof ActivityInterstitialAd) {
                ((ActivityInterstitialAd) adDelegate).activityDestroy(activity);
            } else {
                ((InterstitialAd)adDelegate).unregisterListener(interstitialAdListener);
            }
        }
    }

    public void showPageSwitchAd(BaseActivity activity, AdShowCallback callback) {
        if (MyApp.isAdDisabled()){
            if(callback != null){
                callback.onAdShown(false);
            }
            return;
        }
        if (pageSwitchThreshold < 0){
            if(callback != null){
                callback.onAdShown(false);
            }
            return;
        }
        // The counter starts at 1. With the default threshold of 2, the first switch reads 1,
        // stores 2 and shows no ad. The second switch reads 2, shows an ad and resets the counter
        // to 1, so every second switch shows an ad.
        int count = prefs.getInt("KEY_SHOW_PAGE_SWITCH_AD", 1);
        SharedPreferences.Editor editor = prefs.edit();
        if (count >= pageSwitchThreshold){
            // When the platform reports a preloaded ad, the callback is passed along. Otherwise
            // the ad is shown without feedback and the caller is released at once with false.
            boolean isPrestrain = PrestrainChecker.getInstance().isPrestrain();
            if (isPrestrain){
                showAd(activity, callback);
            }else{
                showAd(activity);
                if(callback != null){
                    callback.onAdShown(false);
                }
            }
            editor.putInt("KEY_SHOW_PAGE_SWITCH_AD", 1);
        }else{
            editor.putInt("KEY_SHOW_PAGE_SWITCH_AD", ++count);
            if(callback != null){
                callback.onAdShown(false);
            }
        }
        // apply writes to disk in the background but updates the in-memory value at once, so a
        // quick next call still sees the new count.
        editor.apply();
    }
}
