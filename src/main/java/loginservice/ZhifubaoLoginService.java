/*
 * Starts the Alipay sign-in activity with the app ID as an extra.
 */
package loginservice;

import android.content.Context;
import android.content.Intent;

import com.lordavia.opensdk.ali.AliOpenSdkProcessActivity;

/**
 * Sign-in with Alipay, through AliOpenSdkProcessActivity.
 */
public class ZhifubaoLoginService extends LoginService {
    private final String appId;

    public ZhifubaoLoginService(Context context, String appId) {
        super(context);
        this.appId = appId;
    }

    @Override
    protected void startLogin() {
        // The stored context is the application one, and starting an activity from a context that
        // is not an activity needs FLAG_ACTIVITY_NEW_TASK.
        context.startActivity(new Intent(context, AliOpenSdkProcessActivity.class)
                .putExtra(AliOpenSdkProcessActivity.EXTRA_APP_ID, appId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
