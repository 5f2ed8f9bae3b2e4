/*
 * Base activity that requests runtime permissions and explains the refused ones.
 * requestPermissionsWithTips splits the requested permissions into held and missing, and answers
 * at once when none are missing. Otherwise it stores the callback and the tips under the request
 * code, then asks the system. onRequestPermissionsResult takes both back out, re-checks every
 * permission, and shows the tips of refused permissions that the system will no longer ask for.
 */
package com.lordavia.core.component;

import android.content.pm.PackageManager;
import android.text.Html;

import androidx.appcompat.app.AppCompatActivity;

import com.lordavia.commonui.dialog.PermissionTipDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the common library's screens: asks for permissions with a reason for each, and
 * explains the refused ones with a way to the app's settings.
 */
public abstract class AdBaseActivity extends AppCompatActivity {
    public interface PermissionCallback {
        /**
         * granted includes the permissions held before asking; showRationale tells whether the
         * system would still ask again for a refused one.
         */
        void onResult(int requestCode, List<String> granted, List<String> denied, boolean showRationale);
    }

    /**
     * Both maps are keyed by request code and hold entries only between a request and its result.
     * A second request with the same code replaces the first one's entries.
     */
    private final Map<Integer, PermissionCallback> callbacks = new HashMap<>();
    private final Map<Integer, Map<String, String>> tips = new HashMap<>();

    public String getTipString(int strRes) {
        return getString(strRes);
    }

    /**
     * Asks for the permissions in permToTip that are not held yet, each key's value being the
     * reason shown if it is refused. tipsFirst shows the reasons before asking.
     */
    public void requestPermissionsWithTips(int requestCode, Map<String, String> permToTip, PermissionCallback callback, boolean tipsFirst) {
        List<String> granted = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        for (String permission : permToTip.keySet()) {
            (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED ? granted : missing).add(permission);
        }
        // When everything is already held, no system dialog appears, denied is empty and
        // showRationale is false.
        if (missing.isEmpty()) {
            callback.onResult(requestCode, granted, missing, false);
            return;
        }
        callbacks.put(requestCode, callback);
        tips.put(requestCode, permToTip);
        // The tip dialog is shown alongside the system request, not before it: the request does
        // not wait for the dialog.
        if (tipsFirst) {
            PermissionTipDialog dialog = new PermissionTipDialog(this);
            dialog.setDetail(Html.fromHtml(joinTips(permToTip, missing)));
            dialog.show();
        }
        requestPermissions(missing.toArray(new String[0]), requestCode);
    }

    /**
     * Example: tips "A" and "B" give "A <br> B", which Html.fromHtml shows on two lines.
     */
    private static String joinTips(Map<String, String> permToTip, List<String> permissions) {
        StringBuilder sb = new StringBuilder();
        for (String permission : permissions) {
            if (sb.length() > 0) {
                sb.append(" <br> ");
            }
            sb.append(permToTip.get(permission));
        }
        return sb.toString();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Removing the entries makes each request answered once. A code that this activity did not
        // store is ignored after super has run.
        PermissionCallback callback = callbacks.remove(requestCode);
        Map<String, String> permToTip = tips.remove(requestCode);
        if (callback == null) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // grantResults is not read. Every permission in the map is checked again, so granted also
        // holds permissions that were held before asking.
        for (String permission : permToTip.keySet()) {
            (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permission);
        }
        boolean showRationale = false;
        // showRationale is true if any refused permission can still be asked for.
        for (String permission : denied) {
            showRationale |= shouldShowRequestPermissionRationale(permission);
        }
        // The dialog appears only when some permission was refused and the system will not ask for
        // any of them again.
        if (!denied.isEmpty() && !showRationale) {
            PermissionTipDialog dialog = new PermissionTipDialog(this);
            dialog.setDetail(Html.fromHtml(joinTips(permToTip, denied)));
            dialog.show();
        }
        callback.onResult(requestCode, granted, denied, showRationale);
    }
}
