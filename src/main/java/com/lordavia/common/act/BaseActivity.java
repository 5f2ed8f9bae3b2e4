/*
 * Base activity that can show a page-switch interstitial ad before each activity launch, paces a
 * rating prompt and a pro-upgrade prompt, and tracks an app session kept in MyApp. When
 * MyApp.needAdBeforeStart asks for an ad, startActivity and startActivityForResult park the Intent
 * in pendingIntent. The ad manager then either reports a failed show through adCloseListener or a
 * shown ad through adListener, and both paths launch the parked Intent through super. onStop
 * expires the session when the app seems to be in the background, and the next resume of a
 * non-splash activity with an expired session counts toward the rating dialog and renews the
 * session.
 */
package com.lordavia.common.act;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;

import com.lordavia.ads.core.InterstitialAdService;
import com.lordavia.ads.core.analytics.EventTracker;
import com.lordavia.ads.core.service.AdShowCallback;
import com.lordavia.classicpiano.cn.R;
import com.lordavia.common.MyApp;
import com.lordavia.common.ad2.InterstitialAdManager;
import com.lordavia.common.rate.MarketHelper;
import com.lordavia.commonui.dialog.DefaultDialog;
import com.lordavia.panotron.MainActivity;
import com.lordavia.panotron.helper.PageHelper;

import java.util.List;

/**
 * 应用中的通用Activity
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Number of qualifying resumes before the rating dialog appears; it is public and static, so
     * changing it affects every activity.
     */
    public static int noCommentThreshold = 3;
    //当前界面的帮助类
    protected PageHelper pageHelper;
    //SharedPreference的存储对象
    private SharedPreferences prefs;
    //是否正在显示评论对话框
    public boolean isRatingDialogShowing = false;
    //是否正在显示下载Pro版的对话框
    protected boolean isProDialogShowing = false;
    /**
     * Only one callback is held, so setting a new one replaces the old one; while it is null,
     * permission results go unhandled.
     */
    private PermissionCallback permissionCallback;
    /**
     * A non-null value means a launch is parked until the interstitial reports back; both launch
     * helpers reset it to null.
     */
    private Intent pendingIntent;
    private int pendingRequestCode;
    private Bundle pendingOptions;
    /**
     * Delay in milliseconds between a qualifying resume and the rating dialog.
     */
    private final int delayMs = 1000;
    /**
     * Set in onDestroy so that the delayed rating dialog and showProDialog can skip an activity
     * that is already destroyed.
     */
    public boolean isDestroyed = false;

    private boolean firstResume = true;
    /**
     * -1 means this activity instance has not yet considered the pro dialog; after that it counts
     * interstitial shows between pro dialogs, and the count is not persisted.
     */
    private int proDialogCounter = -1;
    /**
     * Tells the ad callbacks which launch helper should replay pendingIntent.
     */
    private boolean pendingForResult = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageHelper = new PageHelper(this);
        firstResume = true;
        // The ad-removal flags, the rating counter and the commented flag below are all read from
        // this private preferences file.
        prefs = getSharedPreferences("PRE_DEFAULT", MODE_PRIVATE);
        if(!(this instanceof SplashActivity)) {      //Splash界面初始化已进行
            InterstitialAdManager.getInstance().initAds(this);
        }
        InterstitialAdManager.getInstance().registerInterstitialListener(this, adListener);       //在此界面注册监听
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // 在启动页和主页隐藏虚拟按键
        if((this instanceof SplashActivity || this instanceof MainActivity) && hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Applied each time the window gains focus, so the bars are hidden again after focus
            // returns, for example from a dialog.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.default_menu, menu);
        // -1 means no expiry was stored; any other value is compared as epoch milliseconds with
        // System.currentTimeMillis.
        long expire = prefs.getLong("KEY_NO_AD_EXPIRE", -1);
        if(!"com.lordavia.classicpiano.cn".equals("com.lordavia.classicpiano.pro") && !prefs.getBoolean("KEY_IS_BUY_REMOVE_AD", false)
                && (expire == -1 || (System.currentTimeMillis() >= expire)) && MyApp.isAdFree()) {
        }
        return true;
    }

    /**
     * Empty hook that subclasses may override.
     */
    public void onExtraPause() {

    }

    protected SharedPreferences getPrefs() {
        return prefs;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Checked on every stop, so the session expires only when the whole app, not just this
        // activity, seems to leave the foreground.
        if(isAppInBackground()) {
            ((MyApp) getApplication()).expireSession();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The splash activity is excluded, so its resume neither counts toward the rating prompt
        // nor renews the session.
        if(!(this instanceof SplashActivity) && ((MyApp) getApplication()).isSessionExpired()) {
            showRateDialogIfNeeded();
            if(!firstResume && !MyApp.isAdFree()) {
            }
            firstResume = false;
            ((MyApp) getApplication()).renewSession();       //更改Session状态
        }

    }

    private void launchPending() {
        // Calls super directly so the launch is not routed back through the ad check in
        // startActivity or startActivityForResult.
        super.startActivityForResult(pendingIntent, -1, null);
        pendingIntent = null;
    }

    /**
     * Replays a parked startActivityForResult with its saved request code and options, then clears
     * all four pending fields so that a later ad callback finds nothing to launch.
     */
    private void launchPendingForResult() {
        super.startActivityForResult(pendingIntent, pendingRequestCode, pendingOptions);
        pendingIntent = null;
        pendingRequestCode = -1;
        pendingOptions = null;
        pendingForResult = false;
    }

    @Override
    public void startActivity(Intent intent) {
        // When an ad is needed the launch is deferred to an ad callback; a second call before that
        // callback replaces the parked Intent, so only the latest Intent launches.
        if(MyApp.needAdBeforeStart(intent)) {
            pendingIntent = intent;
            InterstitialAdManager.getInstance().showPageSwitchAd(this, adCloseListener);     //需要显示广告
        } else {
            super.startActivity(intent);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Also saves the request code and options so that the deferred launch keeps its result
        // routing.
        if(MyApp.needAdBeforeStart(intent)) {
            pendingIntent = intent;
            pendingRequestCode = requestCode;
            pendingOptions = options;
            pendingForResult = true;
            InterstitialAdManager.getInstance().showPageSwitchAd(this, adCloseListener);
        } else {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    /**
     * Receives the result of the show attempt. A failure runs the parked launch at once; a success
     * does nothing here and leaves the launch to adListener.onAdShown.
     */
    private AdShowCallback adCloseListener = new AdShowCallback() {      //广告未显示时直接启动待启动的页面
        @Override
        public void onAdShown(boolean success) {
            if(!success && pendingIntent != null) {
                if(pendingForResult) {
                    launchPendingForResult();
                } else {
                    launchPending();
                }
            }
        }
    };

    /**
     * Registered for this activity in onCreate and unregistered in onDestroy using this same
     * instance.
     */
    private InterstitialAdService.InterstitialAdListener adListener = new InterstitialAdService.InterstitialAdListener() {
        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdShown() {
            if(pendingIntent != null) {     //这里认为插屏广告显示，进行待启动的Activity的启动
                if(pendingForResult) {
                    launchPendingForResult();
                } else {
                    launchPending();
                }
            } else if(!isRatingShowing() && BaseActivity.this instanceof MainActivity) {
                maybeShowProDialog(BaseActivity.this);
            }
        }

        @Override
        public void onAdClosed(boolean success) {
        }
    };

    @Override
    protected void onDestroy() {
        isDestroyed = true;
        super.onDestroy();
        // Passes the same adListener instance that onCreate registered, so the manager can match
        // it and drop it.
        InterstitialAdManager.getInstance().destroyAd(this, adListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The boolean result is dropped here; callers that need to know whether the result was
        // handled can call dispatchPermissionResult directly.
        dispatchPermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * 当权限申请完成的回调
     * @return true：已处理
     */
    public boolean dispatchPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionCallback != null) {
            return permissionCallback.handlePermissionResult(requestCode, permissions, grantResults);
        }
        return false;
    }

    /**
     * Implementations return true when they handled the given request code.
     */
    public interface PermissionCallback {
        boolean handlePermissionResult(int requestCode, String[] permissions, int[] grantResults);
    }

    //是否在显示评论对话框
    public boolean isRatingShowing() {
        return isRatingDialogShowing;
    }

    /**
     * 检查应用是否在后台
     */
    private boolean isAppInBackground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcessInfos;
        try {
            // The app's own processes with their importance; the running tasks of other apps are
            // no longer visible to an app.
            runningProcessInfos = activityManager.getRunningAppProcesses();
        } catch (SecurityException e) {
            e.printStackTrace();
            //有授权问题，采用其他方案判断是否退出
            runningProcessInfos = null;
        }
        if(runningProcessInfos == null) {
            // Without process info, a stop counts as leaving the app only once per cycle. For
            // example, with a limit of 2, stops return false, false, true, and then the count
            // starts over. The count lives in MyApp, so all activities share it.
            if(MyApp.backgroundCheckCount >= MyApp.maxBackgroundCheckCount) {       //判定次数达到上限，则更新session
                MyApp.backgroundCheckCount = 0;
                return true;
            } else {
                MyApp.backgroundCheckCount++;
                return false;
            }
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcessInfos) {
            // This app's process no longer in the foreground means this app went to the background.
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        // If no entry matches this process id, the app is treated as still in the foreground.
        return false;
    }

    /**
     * 弹出评论框
     */
    private void showRateDialogIfNeeded() {
        // Skipped while a rating or pro dialog is showing, when ads are off, or once
        // KEY_IS_COMMENTED is true; none of these cases advances the counter.
        if(!isRatingDialogShowing && !MyApp.isAdFree() && !prefs.getBoolean("KEY_IS_COMMENTED", false) && !hasProDialogShown()) {
            SharedPreferences.Editor editor = prefs.edit();
            // With no stored value and a threshold of 3, the count starts at 2. The first
            // qualifying resume stores 3, and the second shows the dialog and stores 1. After that
            // the count goes 2, 3 and then shows again, so the dialog appears on every third
            // qualifying resume.
            int counter = prefs.getInt("KEY_REMAIN_NO_COMMENT_COUNT", noCommentThreshold - 1);
            if(counter >= noCommentThreshold) {
                editor.putInt("KEY_REMAIN_NO_COMMENT_COUNT", 1).apply();
                Runnable showRatingDialog = new Runnable() {
                    @Override
                    public void run() {
                        showRatingDialog(BaseActivity.this);
                    }
                };
                // Posted to the main looper after delayMs; the Runnable holds this activity, and
                // showRatingDialog checks isDestroyed again when it runs.
                new Handler(Looper.getMainLooper()).postDelayed(showRatingDialog, delayMs);
            } else {
                counter++;
                editor.putInt("KEY_REMAIN_NO_COMMENT_COUNT", counter).apply();
            }
        }
    }

    /**
     * 显示评论对话框
     */
    private void showRatingDialog(final Activity activity) {
        // Checked again because the activity or the commented flag may have changed during the
        // delay.
        if(isDestroyed || prefs.getBoolean("KEY_IS_COMMENTED", false)) {
            return;
        }
        final DefaultDialog dialog = new DefaultDialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.showIcon();
        dialog.setTitle(R.string.dlg_rate_notification);
        dialog.setConfirmTextRes(R.string.goto_now);
        dialog.setCancelTextRes(R.string.no_thanks);
        dialog.setListener(new DefaultDialog.ButtonListener() {
            @Override
            public void onConfirm() {
                MarketHelper.rateApp(activity);
                EventTracker.getInstance().trackEvent("点击", "去评论-弹窗", "");
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                isRatingDialogShowing = false;
            }
        });
        dialog.show();
        // Set after show and cleared by the dismiss listener, so the flag covers either button and
        // any other dismissal.
        isRatingDialogShowing = true;
    }

    /**
     * 依据情况，显示Pro版对话框
     */
    private void maybeShowProDialog(final BaseActivity activity) {
        if(MyApp.isAdFree() || isProDialogShowing) {
            return;
        }

        // The first call shows the dialog, sets the counter to 0, and then falls through to the
        // increment, leaving 1. Later calls raise it to 2 and 3, and the call that finds 3 shows
        // the dialog and resets it to 1. The dialog therefore appears on calls 1, 4, 7 and so on;
        // calls made while it is showing return early and do not count.
        if(proDialogCounter == -1) {
            showProDialog(activity);
            proDialogCounter = 0;
        }

        if(proDialogCounter >= 3) {
            showProDialog(activity);
            proDialogCounter = 1;
        } else {
            proDialogCounter++;
        }
    }

    private boolean hasProDialogShown() {
        return isProDialogShowing;
    }

    /**
     * 显示执行Pro版购买的对话框
     */
    protected void showProDialog(final BaseActivity activity) {
        // Checks the flag of the passed activity, which is also the activity the dialog is built
        // on.
        if(activity.isDestroyed) {
            return;
        }
        final DefaultDialog dialog = new DefaultDialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(R.string.go_buy_pro_tip);
        dialog.setConfirmTextRes(R.string.menu_goto_no_ads);
        dialog.setCancelTextRes(R.string.no_thanks);
        dialog.setListener(new DefaultDialog.ButtonListener() {
            @Override
            public void onConfirm() {
                EventTracker.getInstance().trackEvent("点击", "关闭广告-Pro下载", "");
                MarketHelper.openAppPage(activity, "com.lordavia.classicpiano.pro");
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                isProDialogShowing = false;
            }
        });
        dialog.show();
        // Cleared again by the dismiss listener above, which lets maybeShowProDialog and
        // showRateDialogIfNeeded proceed once more.
        isProDialogShowing = true;
    }

    public void setPermissionCallback(PermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }
}
