/*
 * Holds the status and result strings read from Alipay's answer map. A missing key leaves its
 * field null.
 */
package com.lordavia.opensdk.ali;

import java.util.Map;

/**
 * Alipay's answer to a payment: resultStatus 9000 is paid.
 */
public class AliPayResult {
    private final String resultStatus;
    private final String result;

    public AliPayResult(Map<String, String> answer) {
        resultStatus = answer.get("resultStatus");
        result = answer.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
