/*
 * Names the two payment scenes, which PayManager sends to the server and uses to choose the
 * channel's path.
 */
package com.lordavia.opensdk.core.pay;

public class PayType {
    /**
     * A one-time purchase, or a subscription that renews.
     */
    public enum PayScene { PURCHASE, SUBSCRIBE }
}
