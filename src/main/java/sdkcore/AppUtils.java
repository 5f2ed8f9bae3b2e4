/*
 * Checks whether the Alipay app is installed by asking the package manager for its package info. A
 * NameNotFoundException means the app is absent.
 */
package sdkcore;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {
    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    public static boolean isAlipayInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
