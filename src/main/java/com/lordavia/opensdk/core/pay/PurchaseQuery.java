/*
 * Receives the store's owned purchases from PayManager, or the first failure message.
 */
package com.lordavia.opensdk.core.pay;

import com.lordavia.opensdk.core.pay.dto.PurchaseData;

import java.util.List;

public class PurchaseQuery {
    /**
     * The purchases the store says the user owns.
     */
    public interface PayCallback {
        void onSuccess(List<PurchaseData> purchases);

        void onFailure(String message);
    }
}
