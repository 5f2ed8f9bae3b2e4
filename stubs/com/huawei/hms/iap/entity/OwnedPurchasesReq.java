package com.huawei.hms.iap.entity;

/**
 * Stand-in for Huawei's in-app purchase kit: which kind of owned purchases to list.
 */
public class OwnedPurchasesReq {
    private int priceType;

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }
}
