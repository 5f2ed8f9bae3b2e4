/*
 * Entry activity that adds nothing of its own; onCreate only defers to WXBaseEntryActivity.
 */
package com.lordavia.classicpiano.cn.wxapi;

import android.os.Bundle;

import com.lordavia.opensdk.wechat.WXBaseEntryActivity;

public class WXEntryActivity extends WXBaseEntryActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
