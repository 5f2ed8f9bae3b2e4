/*
 * Holds one owned purchase with its store signature. The type is SUBSCRIBE only for subscription
 * queries; consumables and non-consumables are both PURCHASE.
 */
package com.lordavia.opensdk.core.pay.dto;

import com.lordavia.opensdk.core.pay.PayType;

/**
 * A purchase the store says the user owns, with the store's signature.
 */
public class PurchaseData {
    private final PayType.PayScene type;
    private final String purchaseData;
    private final String signature;

    public PurchaseData(PayType.PayScene type, String purchaseData, String signature) {
        this.type = type;
        this.purchaseData = purchaseData;
        this.signature = signature;
    }

    public PayType.PayScene getType() {
        return type;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getSignature() {
        return signature;
    }
}
