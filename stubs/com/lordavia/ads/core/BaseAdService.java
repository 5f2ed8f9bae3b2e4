package com.lordavia.ads.core;

/**
 * Stand-in for the maker's ad SDK: the platform's base service, which also says whether only
 * preloaded ads are shown.
 */
public interface BaseAdService extends PrestrainService {
}
