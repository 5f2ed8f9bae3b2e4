/*
 * Exposes the common UI library's network error string ID under a fixed name.
 */
package resources;

import com.lordavia.commonui.R;

/**
 * The common library's strings, by role.
 */
public class LibResources {
    public static class Strings {
        public static final int NETWORK_ERROR = R.string.network_error;
    }
}
