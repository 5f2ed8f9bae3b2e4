package com.lordavia.ads.core.service;

/**
 * Stand-in for the maker's ad SDK: told whether an ad was shown.
 */
public interface AdShowCallback {
    void onAdShown(boolean shown);
}
