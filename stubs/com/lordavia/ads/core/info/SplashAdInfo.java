package com.lordavia.ads.core.info;

/**
 * Stand-in for the maker's ad SDK: what a splash ad shows of the app.
 */
public class SplashAdInfo {
    private final String appName;
    private final String appDesc;

    public SplashAdInfo(String appName, String appDesc) {
        this.appName = appName;
        this.appDesc = appDesc;
    }
}
