package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/**
 * Stand-in for the date picker library the profile screen was built with: told the date picked.
 */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
