package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the QQ open SDK (no QQ app is reached): the QQ user of this device authorises at
 * once, and its access token names that user to the app's server.
 */
public class Tencent {
    private final String appId;
    private final Context context;
    private String accessToken;
    private String openId;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context.getApplicationContext();
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public void logout(Context context) {
        accessToken = null;
        openId = null;
    }

    public boolean isSessionValid() {
        return accessToken != null;
    }

    /**
     * Answers on the main thread without opening QQ, with a token made from the app id and package
     * name; the QQ open SDK answers through onActivityResultData, which here always returns false.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        String user = UUID.nameUUIDFromBytes(("qq:" + appId + ":" + context.getPackageName()).getBytes(StandardCharsets.UTF_8)).toString();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                listener.onComplete(new JSONObject().put("access_token", "qq-" + user)
                        .put("expires_in", "7776000").put("openid", user));
            } catch (JSONException e) {
                listener.onError(new UiError(-1, e.getMessage(), null));
            }
        });
        return 0;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void setAccessToken(String token, String expiresIn) {
        accessToken = token;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public QQToken getQQToken() {
        return new QQToken(openId);
    }

    public String getOpenId() {
        return openId;
    }
}
