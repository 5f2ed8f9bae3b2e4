package com.huawei.hms.iap.entity;

import java.util.List;

/**
 * Stand-in for Huawei's in-app purchase kit: the products whose prices to ask for.
 */
public class ProductInfoReq {
    private int priceType;
    private List<String> productIds;

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public void setProductIds(List<String> productIds) {
        this.productIds = productIds;
    }
}
