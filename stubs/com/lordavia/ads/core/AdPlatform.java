package com.lordavia.ads.core;

/**
 * Stand-in for the maker's ad SDK (no ad network is reached): the ad platforms a factory can serve.
 */
public class AdPlatform {
    public enum Type { Default, Facebook }
}
