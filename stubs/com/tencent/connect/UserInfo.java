package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ open SDK: the signed-in QQ user's profile.
 */
public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                // The profile is built on the device from the open id, where the QQ open SDK
                // fetches it online.
                listener.onComplete(new JSONObject().put("nickname", "QQ " + token.getOpenId().substring(0, 6))
                        .put("gender", "").put("figureurl_qq_2", ""));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
