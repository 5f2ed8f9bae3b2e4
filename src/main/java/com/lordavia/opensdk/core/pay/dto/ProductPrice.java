/*
 * Holds one product's price as Huawei's store reports it. PayManager fills it from the store's
 * product info.
 */
package com.lordavia.opensdk.core.pay.dto;

/**
 * A product's price as the store shows it.
 */
public class ProductPrice {
    private final String productId;
    private final String price;
    /**
     * The store's original local price, next to the current price.
     */
    private final String originalPrice;
    /**
     * Holds the currency the store reports.
     */
    private final String unit;

    public ProductPrice(String productId, String price, String originalPrice, String unit) {
        this.productId = productId;
        this.price = price;
        this.originalPrice = originalPrice;
        this.unit = unit;
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public String getUnit() {
        return unit;
    }
}
