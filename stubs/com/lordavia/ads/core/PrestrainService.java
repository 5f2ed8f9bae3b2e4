package com.lordavia.ads.core;

/**
 * Stand-in for the maker's ad SDK: true means only an already loaded ad is shown.
 */
public interface PrestrainService {
    boolean isPrestrain();
}
