/*
 * Sets up process-wide state in onCreate in a fixed order: first the instance and the channel
 * config, which the static channel checks and UserManager read, then the first-start flag, the ad
 * manager, the sign-in services and the payment services. Static getters give the rest of the app
 * the single instance, its context and one shared background executor. The is checks are either
 * constants of this free build or exact matches on the manifest channel; the channel ones work
 * only after onCreate, while ChannelConfig's instance is still null before it. sessionExpired is
 * an in-memory flag that others flip.
 */
package com.lordavia.common;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.lordavia.common.ad.AdManager;
import com.lordavia.commonapi.util.PreferenceUtil;
import com.lordavia.opensdk.ali.ALiPayService;
import com.lordavia.opensdk.core.login.entiy.LoginMode;
import com.lordavia.opensdk.core.pay.PayChannelType;
import com.lordavia.opensdk.core.pay.PayManager;
import com.lordavia.opensdk.huawei.pay.HuaweiPayService;
import com.lordavia.opensdk.huawei.login.HuaweiLoginService;
import com.lordavia.opensdk.qq.QQLoginService;
import com.lordavia.panotron.MainActivity;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import channel.ChannelConfig;
import loginservice.LoginManager;
import loginservice.ZhifubaoLoginService;
import sdk.WXLoginService;

/**
 * The application: holds the app context, starts the ad managers and answers the build and channel
 * questions the screens ask.
 */
public class MyApp extends Application {
    private static MyApp instance;
    /**
     * A single-thread executor runs the jobs given to it one at a time, in the order they were
     * given, so no two of them ever overlap.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Used by BaseActivity when the app's processes cannot be read.
     */
    public static int backgroundCheckCount = 0;
    public static int maxBackgroundCheckCount = 2;

    /**
     * A new process starts expired, so its first resume counts as a new session.
     */
    private boolean sessionExpired = true;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, so code run by the init calls below can already reach
        // getContext.
        instance = this;
        ChannelConfig.init(this);
        // Reminders wait for a later start: true only in the app's first run.
        PreferenceUtil prefs = PreferenceUtil.getInstance();
        // Works because contains is read before the write: the write itself creates the key, so
        // from the second run on contains is true and false is stored.
        prefs.putBoolean("KEY_IS_FIRST_START_APP", !prefs.contains("KEY_IS_FIRST_START_APP"));
        AdManager.getInstance().init(this);
        LoginManager.getInstance().init(this);
        // Each sign-in service gets its app id from the manifest meta-data; the id is null when
        // the package info cannot be read.
        LoginManager.getInstance()
                .addLoginMode(LoginMode.build(new QQLoginService(this, metaData("QQ_APP_ID"))).create())
                .addLoginMode(LoginMode.build(new WXLoginService(this, metaData("WX_APP_ID"))).create())
                .addLoginMode(LoginMode.build(new ZhifubaoLoginService(this, metaData("ALIPAY_APP_ID"))).create())
                .addLoginMode(LoginMode.build(new HuaweiLoginService(this)).create());
        PayManager.getInstance().addPayService(PayChannelType.PayChannel.ALI_PAY, new ALiPayService(this));
        PayManager.getInstance().addPayService(PayChannelType.PayChannel.HUAWEI_PAY, new HuaweiPayService(this));
    }

    /**
     * Reads one string entry of this package's meta-data; a key that is not present gives null, as
     * Bundle.getString does for missing keys.
     */
    private String metaData(String name) {
        try {
            return getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static MyApp getInstance() {
        return instance;
    }

    /**
     * The Application itself serves as the context, so it lives as long as the process; it is null
     * until onCreate has run.
     */
    public static Context getContext() {
        return instance;
    }

    public static Executor getExecutor() {
        return executor;
    }

    /**
     * Marks the next resume as the start of a new session; renewSession clears the mark again.
     */
    public void expireSession() {
        sessionExpired = true;
    }

    public boolean isSessionExpired() {
        return sessionExpired;
    }

    public void renewSession() {
        sessionExpired = false;
    }

    /**
     * This app is the free build; the Pro build is another package.
     */
    public static boolean isProVersion() {
        // A constant false, so each check below that returns it is false in this build too.
        return false;
    }

    public static boolean isAdFree() {
        return isProVersion();
    }

    public static boolean isAdDisabled() {
        return isProVersion();
    }

    public static boolean isPromoDisabled() {
        return isProVersion();
    }

    public static boolean isRatePromptDisabled() {
        return isProVersion();
    }

    public static boolean isQuickStart() {
        return false;
    }

    /**
     * isQuickStart is hard-wired to false, while this one depends on the manifest channel, so the
     * two answer separate questions.
     */
    public static boolean isQuickStartChannel() {
        return ChannelConfig.getInstance().is("quick_start");
    }

    public static boolean isDirectSplashChannel() {
        return ChannelConfig.getInstance().is("direct_splash");
    }

    public static boolean isPermissionChannel() {
        return ChannelConfig.getInstance().is("permission");
    }

    public static boolean isNoTimeoutChannel() {
        return ChannelConfig.getInstance().is("no_timeout");
    }

    /**
     * The splash-SDK channel takes the splash route too.
     */
    public static boolean isSplashChannel() {
        return ChannelConfig.getInstance().is("splash") || isSplashSdkChannel();
    }

    public static boolean isSplashSdkChannel() {
        return ChannelConfig.getInstance().is("splash_sdk");
    }

    public static boolean isBannerMarket() {
        return ChannelConfig.getInstance().is("banner");
    }

    public static boolean isAltBannerMarket() {
        return ChannelConfig.getInstance().is("alt_banner");
    }

    public static boolean isCustomBannerMarket() {
        return ChannelConfig.getInstance().is("custom_banner");
    }

    /**
     * An interstitial may come before opening one of the app's own screens, but not before the
     * piano screen that the splash opens, nor before another app (mail, store, browser).
     */
    public static boolean needAdBeforeStart(Intent intent) {
        // Only explicit intents carry a component; implicit ones, which open other apps, give null
        // and never get an ad. For example, an intent aimed at another screen of this package
        // gives true, and one aimed at MainActivity gives false.
        ComponentName component = intent.getComponent();
        return component != null && component.getPackageName().equals(instance.getPackageName())
                && !component.getClassName().equals(MainActivity.class.getName());
    }
}
