/*
 * Exposes two sign-in error string IDs from this app's R class under fixed names.
 */
package opensdkres;

import com.lordavia.classicpiano.cn.R;

/**
 * The strings of the third-party sign-in library, by role.
 */
public class OpenSdkResources {
    public static class StringRes {
        public static final int login_error_201 = R.string.login_error_201;
        public static final int login_error_401 = R.string.login_error_401;
    }
}
