package com.huawei.hms.iap.entity;

import android.content.Context;

/**
 * Stand-in for Huawei's in-app purchase kit: a store page that can be opened.
 */
public class StartIapActivityResult {
    /**
     * Opens nothing in this stub, where HMS starts the store page.
     */
    public void startActivity(Context context) {
    }
}
