package com.huawei.hms.iap.entity;

/**
 * Stand-in for Huawei's in-app purchase kit: how the cashier ended.
 */
public class PurchaseResultInfo {
    private final int returnCode;
    private final String errMsg;

    public PurchaseResultInfo(int returnCode, String errMsg) {
        this.returnCode = returnCode;
        this.errMsg = errMsg;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    /**
     * Always null here, as is the signature below, where HMS gives both after a purchase.
     */
    public String getInAppPurchaseData() {
        return null;
    }

    public String getInAppDataSignature() {
        return null;
    }
}
