/*
 * Reads once, on the first request, whether the manifest's ACCOUNT_EMAIL_MODE meta-data is true,
 * and gives every later caller that same answer for the rest of the process. The lookup goes
 * through MyApp's context, so the first getInstance call must come after MyApp.onCreate has set
 * it.
 */
package appconfig;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lordavia.common.MyApp;

/**
 * How accounts work in this build, read from the manifest: ACCOUNT_EMAIL_MODE true signs in by
 * e-mail (the international build), false by phone.
 */
public class AppConfig {
    private static AppConfig instance;
    private final boolean emailMode;

    private AppConfig(boolean emailMode) {
        this.emailMode = emailMode;
    }

    /**
     * Synchronized so that two threads asking at once still build only one instance; a package
     * that cannot be found and a manifest without meta-data both fall back to phone sign-in.
     */
    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            boolean emailMode = false;
            try {
                ApplicationInfo info = MyApp.getContext().getPackageManager()
                        .getApplicationInfo(MyApp.getContext().getPackageName(), PackageManager.GET_META_DATA);
                emailMode = info.metaData != null && info.metaData.getBoolean("ACCOUNT_EMAIL_MODE", false);
            } catch (PackageManager.NameNotFoundException e) {
                emailMode = false;
            }
            instance = new AppConfig(emailMode);
        }
        return instance;
    }

    public boolean isEmailMode() {
        return emailMode;
    }
}
