package com.huawei.hms.iap.entity;

/**
 * Stand-in for Huawei's in-app purchase kit: one product's prices as the store shows them.
 */
public class ProductInfo {
    /**
     * Never set here, so every getter gives null, unlike HMS.
     */
    private String productId;
    private String price;
    private String originalLocalPrice;
    private String currency;

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    public String getOriginalLocalPrice() {
        return originalLocalPrice;
    }

    public String getCurrency() {
        return currency;
    }
}
