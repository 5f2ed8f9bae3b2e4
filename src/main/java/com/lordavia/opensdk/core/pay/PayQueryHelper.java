/*
 * Receives the prices that PayManager's product query found, or the first failure message.
 */
package com.lordavia.opensdk.core.pay;

import com.lordavia.opensdk.core.pay.dto.ProductPrice;

import java.util.List;

public class PayQueryHelper {
    /**
     * The store's prices of the products asked about.
     */
    public interface QueryCallback {
        void onSuccess(List<ProductPrice> prices);

        void onFailure(String message);
    }
}
