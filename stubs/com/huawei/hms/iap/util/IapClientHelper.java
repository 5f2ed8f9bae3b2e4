package com.huawei.hms.iap.util;

/**
 * Stand-in for Huawei's in-app purchase kit: reads a store page's answer; no page answers here.
 */
public class IapClientHelper {
    public static int parseRespCodeFromIntent(android.content.Intent data) {
        // Always -1 (ORDER_STATE_FAILED) in this stub, unlike HMS, which reads the store page's
        // result code from the intent.
        return -1;
    }
}
