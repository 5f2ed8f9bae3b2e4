/*
 * Keeps the activity it was made for, fixed at construction; it holds no other state.
 */
package com.lordavia.panotron.helper;

import com.lordavia.common.act.BaseActivity;

/**
 * Per-screen helper that BaseActivity creates for its subclasses.
 */
public class PageHelper {
    private final BaseActivity activity;

    public PageHelper(BaseActivity activity) {
        this.activity = activity;
    }
}
