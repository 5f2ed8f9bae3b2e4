/*
 * Inflated from layout XML through the two-argument constructor, and has only the behaviour of the
 * View base class.
 */
package com.lordavia.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The A-Z index bar beside a long list.
 */
public class SideBar extends View {
    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
