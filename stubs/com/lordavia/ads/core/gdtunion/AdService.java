package com.lordavia.ads.core.gdtunion;

import com.lordavia.ads.core.BaseAdService;

/**
 * Stand-in for the maker's ad SDK over its outside ad network: ads are shown as soon as asked.
 */
public class AdService implements BaseAdService {
    @Override
    public boolean isPrestrain() {
        return false;
    }
}
