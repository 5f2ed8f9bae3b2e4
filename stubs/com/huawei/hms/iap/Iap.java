package com.huawei.hms.iap;

import android.app.Activity;

/**
 * Stand-in for Huawei's in-app purchase kit: the store client.
 */
public class Iap {
    public static IapClient getIapClient(Activity activity) {
        return new IapClient();
    }
}
