package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Alipay auth SDK and the Alipay app (neither is reached): the Alipay user of
 * this device authorises at once, and the auth code names that user to the app's server.
 */
public class OpenAuthTask {
    public static final int OK = 9000;

    public enum BizType { AccountAuth }

    public interface Callback {
        void onResult(int resultCode, String memo, Bundle result);
    }

    private final Activity activity;

    public OpenAuthTask(Activity activity) {
        this.activity = activity;
    }

    public void execute(String scheme, BizType type, Map<String, String> params, Callback callback, boolean showLoading) {
        String user = UUID.nameUUIDFromBytes(("alipay:" + params.get("url") + ":" + activity.getPackageName()).getBytes(StandardCharsets.UTF_8)).toString();
        Bundle result = new Bundle();
        result.putString("auth_code", "ali-" + user);
        // Answers success on the main looper without opening Alipay. The SDK instead hands the
        // user to Alipay for approval.
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(OK, "ok", result));
    }
}
