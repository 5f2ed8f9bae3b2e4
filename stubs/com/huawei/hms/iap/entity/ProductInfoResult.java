package com.huawei.hms.iap.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Huawei's in-app purchase kit: the products the store knows, with their prices.
 */
public class ProductInfoResult {
    /**
     * Always empty here, where HMS lists the products it found.
     */
    private final List<ProductInfo> products = new ArrayList<>();

    public List<ProductInfo> getProductInfoList() {
        return products;
    }
}
