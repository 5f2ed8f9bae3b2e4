/*
 * Maps the library's permission tip strings to named resource ids, so callers need not import R.
 */
package com.lordavia.core;

import com.lordavia.commonui.R;

/**
 * The strings of the maker's core library, by role.
 */
public class CoreResources {
    public static class StringRes {
        public static final int storage_permission_tip = R.string.storage_permission_tip;
    }

    public static class Strings {
        public static final int TIP_TEXT = R.string.permission_tip_text;
        public static final int DETAIL_TEXT = R.string.permission_detail_text;
    }
}
