package com.huawei.hms.iap.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Huawei's in-app purchase kit: the owned purchases and their signatures.
 */
public class OwnedPurchasesResult {
    /**
     * Never filled in this stub, so no owned purchases are listed, unlike HMS.
     */
    private final List<String> data = new ArrayList<>();
    private final List<String> signatures = new ArrayList<>();

    public List<String> getInAppPurchaseDataList() {
        return data;
    }

    public List<String> getInAppSignature() {
        return signatures;
    }
}
