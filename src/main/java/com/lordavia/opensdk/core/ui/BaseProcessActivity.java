/*
 * A base activity that only shows the shared activity_process layout; subclasses run their sign-in
 * or payment flow on top of it.
 */
package com.lordavia.opensdk.core.ui;

import android.app.Activity;
import android.os.Bundle;

import com.lordavia.classicpiano.cn.R;

public class BaseProcessActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_process);
    }
}
