/*
 * Base activity that adds a login gate, a destroyed flag and a shared container for request
 * subscriptions. The container is disposed on destroy. The title helpers assume the subclass
 * layout has a view with the tvTitle id.
 */
package com.lordavia.commonui;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.lordavia.commonapi.UserManager;
import com.lordavia.commonui.account.act.ThreeLoginActivity;
import com.lordavia.core.component.AdBaseActivity;

import io.reactivex.disposables.CompositeDisposable;

public abstract class CommonBaseActivity extends AdBaseActivity {
    /**
     * Becomes true in onDestroy, before the superclass teardown runs.
     */
    protected boolean destroyed = false;
    /**
     * Requests whose answers only update this screen; they are disposed when it is destroyed.
     */
    protected final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * When no user is logged in, this opens the login screen and returns false so the caller can
     * stop its action. Otherwise it returns true and starts nothing.
     */
    public static boolean checkLogin(Context context) {
        if (!UserManager.getInstance().isLogin()) {
            context.startActivity(new Intent(context, ThreeLoginActivity.class));
            return false;
        }
        return true;
    }


    @Override
    protected void onDestroy() {
        // The flag is set and subscriptions disposed before super.onDestroy, so no disposed
        // request can deliver into a screen that is being torn down.
        destroyed = true;
        disposables.dispose();
        super.onDestroy();
    }

    /**
     * The layout must contain tvTitle, or findViewById returns null and setText throws.
     */
    protected void setTitleResource(@StringRes int strResId) {
        TextView   tv_title = findViewById(AppResources.IdRes.tvTitle);
        tv_title.setText(strResId);
    }

    protected void setTitleText(String text) {
        TextView   tv_title = findViewById(AppResources.IdRes.tvTitle);
        tv_title.setText(text);
    }

}
