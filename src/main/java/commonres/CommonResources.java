/*
 * Exposes the common UI library's loading string ID under a fixed name.
 */
package commonres;

import com.lordavia.commonui.R;

/**
 * The common resources' strings, by role.
 */
public class CommonResources {
    public static class StringRes {
        public static final int loading = R.string.loading;
    }
}
