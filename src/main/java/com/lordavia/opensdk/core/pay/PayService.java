/*
 * A payment channel that PayManager drives. Each start method must end by calling its callback
 * with the channel's result. A SUCCESS result should carry the purchase data and signature that
 * the server confirms.
 */
package com.lordavia.opensdk.core.pay;

import com.lordavia.opensdk.core.pay.dto.PayOrder;

/**
 * A payment channel: pays an order, or signs a subscription agreement.
 */
public interface PayService {
    void startSignInfoPay(PayOrder payOrder, PayManager.PayCallback callback);

    void startOrderInfoPay(PayOrder payOrder, PayManager.PayCallback callback);

    /**
     * The Boolean may be null; PayManager treats null as unsupported.
     */
    Boolean isSupported(PayType.PayScene scene);

    void onMessage(String message);
}
