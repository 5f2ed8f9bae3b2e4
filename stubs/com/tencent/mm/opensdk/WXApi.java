package com.tencent.mm.opensdk;

import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the WeChat open SDK and the WeChat app (neither is reached): asked to authorise,
 * the WeChat user of this device agrees at once and the answer comes to the app's
 * .wxapi.WXEntryActivity with a sign-in code that names that user to the app's server.
 */
public class WXApi {
    private static final String EXTRA_CODE = "_wxapi_sendauth_resp_code";

    public static class AuthResponse {
        public String code;
        public boolean cancelled;
    }

    private final Context context;
    private final String appId;

    private WXApi(Context context, String appId) {
        this.context = context.getApplicationContext();
        this.appId = appId;
    }

    public static WXApi create(Context context, String appId) {
        return new WXApi(context, appId);
    }

    public boolean isWXAppInstalled() {
        // Always true here, whereas the WeChat SDK reports whether WeChat is actually installed.
        return true;
    }

    public void sendAuthRequest() {
        String user = UUID.nameUUIDFromBytes(("wx:" + appId + ":" + context.getPackageName()).getBytes(StandardCharsets.UTF_8)).toString();
        context.startActivity(new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
                .putExtra(EXTRA_CODE, "wx-" + user).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * The answer the WeChat app sent, or null for another intent.
     */
    public AuthResponse parseAuthResponse(Intent intent) {
        if (!intent.hasExtra(EXTRA_CODE)) {
            return null;
        }
        AuthResponse response = new AuthResponse();
        response.code = intent.getStringExtra(EXTRA_CODE);
        response.cancelled = response.code == null;
        return response;
    }
}
