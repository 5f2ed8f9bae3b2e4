/*
 * Sends the ACTION_HIDE_ADS intent through LocalBroadcastManager, so only receivers registered in
 * this process for that action get it. It uses the application context, so no screen has to be
 * passed in.
 */
package purchase;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lordavia.common.LocalBroadcastHelper;
import com.lordavia.common.MyApp;

/**
 * Tells the open screens that the user bought VIP, so their ads go.
 */
public class PurchaseNotifier {
    private static final PurchaseNotifier instance = new PurchaseNotifier();

    public static PurchaseNotifier getInstance() {
        return instance;
    }

    public void notifyPurchased() {
        LocalBroadcastManager.getInstance(MyApp.getContext()).sendBroadcast(new Intent(LocalBroadcastHelper.ACTION_HIDE_ADS));
    }
}
