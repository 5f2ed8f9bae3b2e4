package com.huawei.hms.iap.entity;

/**
 * Stand-in for Huawei's in-app purchase kit: which store page to open (2: subscriptions).
 */
public class StartIapActivityReq {
    private int type;

    public void setType(int type) {
        this.type = type;
    }
}
