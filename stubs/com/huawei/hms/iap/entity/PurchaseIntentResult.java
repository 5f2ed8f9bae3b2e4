package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

/**
 * Stand-in for Huawei's in-app purchase kit: the cashier to open for a purchase.
 */
public class PurchaseIntentResult {
    private final Status status;

    public PurchaseIntentResult(Status status) {
        this.status = status;
    }

    /**
     * Its status never has a resolution here, so no cashier opens, unlike HMS.
     */
    public Status getStatus() {
        return status;
    }
}
