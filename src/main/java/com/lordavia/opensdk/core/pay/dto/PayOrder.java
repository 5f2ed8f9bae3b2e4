/*
 * Carries a server order to a channel. The order id identifies it for confirmation, and the
 * product id is the store's product on a Huawei build.
 */
package com.lordavia.opensdk.core.pay.dto;

/**
 * An order the server created for a payment.
 */
public class PayOrder {
    private final String orderId;
    /**
     * This is whatever the caller passed to PayManager.pay, and may be unused by channels other
     * than Huawei's.
     */
    private final String productId;

    public PayOrder(String orderId, String productId) {
        this.orderId = orderId;
        this.productId = productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * An order the channel pays with the server's signed payment string.
     */
    public static class SignedPayOrder extends PayOrder {
        /**
         * The server's pay_info string, which channels that pay by signed string hand to their
         * payment library.
         */
        private final String payInfo;

        public SignedPayOrder(String orderId, String productId, String payInfo) {
            super(orderId, productId);
            this.payInfo = payInfo;
        }

        public String getPayInfo() {
            return payInfo;
        }
    }
}
