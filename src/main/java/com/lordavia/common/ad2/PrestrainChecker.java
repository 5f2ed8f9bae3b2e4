/*
 * Reports whether the default ad platform has an ad preloaded, and answers false when that
 * platform supplies no preload service. InterstitialAdManager uses the answer to choose how
 * page-switch ads are shown.
 */
package com.lordavia.common.ad2;

import com.lordavia.ads.core.AdPlatform;
import com.lordavia.ads.core.PrestrainService;
import com.lordavia.common.ad.AdManager;

public class PrestrainChecker implements PrestrainService {

    private PrestrainService adService;
    private static PrestrainChecker instance;

    private PrestrainChecker(){
        adService = AdManager.getInstance().getPrestrainService(AdPlatform.Type.Default);
    }

    public static  final synchronized PrestrainChecker getInstance(){
        if (instance == null){
            instance = new PrestrainChecker();
        }
        return instance;
    }

    @Override
    public boolean isPrestrain() {
        return adService != null ? adService.isPrestrain() : false;
    }
}
