/*
 * Holds how a payment ended: the status that PayManager branches on, a numeric code, and text. A
 * channel adds the store's purchase data and signature for the server's confirmation.
 */
package com.lordavia.opensdk.core.pay.dto;

/**
 * How a payment ended. Codes: 1000 paid, 1001 unknown, 1002 cancelled, 1005 failed, 1009 bad order.
 */
public class PayResult {
    public enum PayResultStatus { SUCCESS, FAILED }

    private final PayResultStatus status;
    /**
     * Stays 0 when the status-only constructor is used.
     */
    private int code;
    private String data;
    private String message;
    private String purchaseData;
    private String signature;

    public PayResult(PayResultStatus status) {
        this.status = status;
    }

    public PayResult(PayResultStatus status, int code, String data) {
        this.status = status;
        this.code = code;
        this.data = data;
    }

    public PayResultStatus getStatus() {
        return status;
    }

    public int getCode() {
        return code;
    }

    /**
     * The channel's answer, or the reason it failed.
     */
    public String getData() {
        // data wins when set. Example: data null and message "x" gives "x".
        return data != null ? data : message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
