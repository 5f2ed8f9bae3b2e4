package com.lordavia.opensdk.core.ui;

import android.app.Activity;
import android.os.Bundle;

import resources.QQLoginService;

public class BaseProcessActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(QQLoginService.layout.activity_process);
    }
}
