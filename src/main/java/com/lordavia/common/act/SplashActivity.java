/*
 * Keeps the launch screen up until app resources are loaded and an ad has been shown or given up
 * on, then opens MainActivity. Channel flags from MyApp pick one of two paths. One asks for phone,
 * storage and location permissions and then shows a full-screen splash ad. The other asks only for
 * storage and then shows a native ad with a 15-second countdown. A background task, the ad
 * callbacks and the permission results all set shared volatile flags and call goToMainWhenReady.
 * WeakHandler turns timed messages into main-thread steps: 1 marks the ad done, 2 opens main, 3
 * ticks the countdown.
 */
package com.lordavia.common.act;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.lordavia.ads.core.AdViewService;
import com.lordavia.ads.core.LogUtil;
import com.lordavia.ads.core.LordaviaMediaView;
import com.lordavia.ads.core.SplashAdService;
import com.lordavia.classicpiano.cn.R;
import com.lordavia.common.MyApp;
import com.lordavia.common.ad2.AdViewManager;
import com.lordavia.common.ad2.SplashAdManager;
import com.lordavia.commonui.dialog.PermissionTipDialog;
import com.lordavia.panotron.MainActivity;
import com.lordavia.panotron.storage.ResourceLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Launch screen that opens MainActivity only once resources are loaded (splashReady), the ad is
 * done (adReady) and the gates the channel needs are passed. goToMainWhenReady checks these
 * conditions. skipToMain acts once.
 */
public class SplashActivity extends BaseActivity {

    /**
     * Created only after a denial. onResume checks whether it is still showing to decide whether
     * to recheck permissions when the user returns from system settings.
     */
    private PermissionTipDialog permissionDialog;
    private WeakHandler uiHandler;

    private ShimmerFrameLayout shimmerLayout;

    private ViewGroup adContainer;
    /**
     * Set in onDestroy; the handler, ad callbacks and the dialog check it so that nothing touches
     * the UI of a finished activity.
     */
    private boolean destroyed = false;    // 当前Activity是否已被销毁

    /**
     * Guards skipToMain so that message 2, the skip button and repeated ready checks open
     * MainActivity only once.
     */
    private boolean skipped = false;    // 是否已经跳过启动页到主界面

    /**
     * Set when the native ad is shown; message 3 measures the countdown from it.
     */
    private long startTime = 0;
    private TextView countTimeText;
    private View skipView;

    /**
     * Volatile because these are written from the loader thread, ad callbacks and the main thread,
     * and read on whichever thread calls goToMainWhenReady.
     */
    private volatile boolean adReady = false;    // 启动页广告是否已经加载完成
    private volatile boolean splashReady = false; // App资源是否加载完成
    private volatile boolean permissionsGranted = false;// 关键权限是否已取得，如没有，将要求取得，并显示解释。
    private volatile boolean storageGranted = false;// 储存关键权限是否已取得，如没有，将要求取得，并显示解释。

    /**
     * Holds the activity weakly so that pending delayed messages do not keep it alive; a message
     * that arrives after destruction is dropped.
     */
    private static class WeakHandler extends Handler {
        private WeakReference<SplashActivity> activityRef;

        public WeakHandler(SplashActivity actRef) {
            activityRef = new WeakReference<SplashActivity>(actRef);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashActivity activity = activityRef.get();
            if (activity != null && !activity.destroyed) {
                if (msg.what == 1) {
                    activity.adReady = true;
                    activity.goToMainWhenReady();
                } else if (msg.what == 2) {
                    activity.skipToMain();
                } else if (msg.what == 3) {
                    // Seconds left come from integer division: after 4,500 ms it shows 15 - 4 =
                    // 11; after 14,900 ms it still shows 1; at 15,000 ms it reaches 0, so it hides
                    // the count and shows the skip button.
                    long time = 15 - (System.currentTimeMillis() - activity.startTime) / 1000;
                    if (time >= 1) {
                        activity.countTimeText.setText(activity.getString(R.string.skip_time, time));
                    } else {
                        activity.countTimeText.setVisibility(View.GONE);
                        activity.skipView.setVisibility(View.VISIBLE);
                    }
                    // Re-posts itself each second for as long as the activity lives, even after
                    // the countdown has been hidden.
                    activity.uiHandler.sendEmptyMessageDelayed(3, 1000);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The pro build sets this flag on its first launch; once set, the check skips the write.
        if (!getPrefs().getBoolean("KEY_IS_COMMENTED", false) && MyApp.isProVersion()) {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putBoolean("KEY_IS_COMMENTED", true);
            editor.apply();
        }

        ImageView launchImageView = findViewById(R.id.icon);
        if (MyApp.isQuickStart()) {
            launchImageView.setImageResource(R.mipmap.ic_launcher);
        } else {
            launchImageView.setImageResource(R.mipmap.ic_launcher);
        }

        // Must exist before the loader task below starts, because goToMainWhenReady posts to it
        // from that thread.
        uiHandler = new WeakHandler(this);
        skipView = findViewById(R.id.tv_skip);
        countTimeText = findViewById(R.id.tv_count_time);

        // The skip button needs only splashReady, so it bypasses both the ad wait and the
        // permission gates.
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (splashReady) {
                    skipToMain();
                } else {
                    Toast.makeText(SplashActivity.this, "正在加载", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 初始化工作
        startByChannel();

        // App资源加载
        MyApp.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ResourceLoader.getInstance().load(SplashActivity.this);
                while (!ResourceLoader.getInstance().isLoaded()) ;
                splashReady = true;
                goToMainWhenReady();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the user comes back, for example from system settings, while the denial dialog is
        // up, the same permission set the channel asked for is checked again.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            if (MyApp.isPermissionChannel() || MyApp.isNoTimeoutChannel() || MyApp.isSplashChannel()) recheckSplashPermissions();
            else recheckStoragePermission();
        }
        if (shimmerLayout != null) shimmerLayout.startShimmerAnimation();
    }
    
    @TargetApi(Build.VERSION_CODES.M)
    private void recheckStoragePermission() {
        List<String> permissions = new ArrayList<>();
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (permissions.size() == 0) {
            storageGranted = true;
            if (permissionDialog != null && permissionDialog.isShowing()) permissionDialog.dismiss();
            showNativeAd();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void recheckSplashPermissions() {
        List<String> permissions = new ArrayList<>();
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (permissions.size() == 0) {
            permissionsGranted = true;
            storageGranted = true;
            if (permissionDialog != null && permissionDialog.isShowing()) permissionDialog.dismiss();
            showSplashAd();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (shimmerLayout != null) shimmerLayout.stopShimmerAnimation();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press is consumed, so the splash cannot be left with back; only finishing
        // or reaching main ends it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    /**
     * The direct-splash channel skips permissions. The permission channels ask for three
     * permissions, and every other channel asks for storage only. Below API 23 there are no
     * runtime permissions, so the flags are set at once.
     */
    private void startByChannel() {
        if (MyApp.isDirectSplashChannel()) {
            permissionsGranted = true;
            storageGranted = true;
            showSplashAd();
        } else if (MyApp.isPermissionChannel() || MyApp.isNoTimeoutChannel() || MyApp.isSplashChannel()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPhonePermissions();
            } else {
                permissionsGranted = true;
                storageGranted = true;
                showSplashAd();
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) requestStoragePermission();
            else {
                storageGranted = true;
                showNativeAd();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestStoragePermission() {
        // Request code 2048 marks the storage-only request; onRequestPermissionsResult treats any
        // code other than 1024 as this path.
        List<String> permissions = new ArrayList<>();
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (permissions.size() == 0) {
            storageGranted = true;
            showNativeAd();
        } else {
            String[] per = new String[permissions.size()];
            permissions.toArray(per);
            requestPermissions(per, 2048);
        }
    }

    private void goToMainWhenReady() {
        // && binds tighter than ||. The first gate passes when the channel is none of the four
        // permission channels, or permissionsGranted is true. The second passes for a pro build
        // outside the quick-start channel, or when storageGranted is true. For example, a plain
        // non-pro channel needs only storageGranted.
        if ((!MyApp.isNoTimeoutChannel() && !MyApp.isSplashChannel() && !MyApp.isPermissionChannel() && !MyApp.isSplashSdkChannel() || permissionsGranted)
                && (MyApp.isProVersion() && !MyApp.isQuickStartChannel() || storageGranted)) {
            if (adReady && splashReady) {
                // Both flags can be seen by several callers; the skipped flag in skipToMain
                // absorbs the extra message 2 that each of them may post.
                uiHandler.sendEmptyMessageDelayed(2, 500);
            }
            // 资源已加载但广告未就绪时，延时后视为广告已完成
            if (splashReady && !adReady) {
                LogUtil.d("app已加载好，广告还没加载完成");

                // hasMessages(1) keeps repeated calls from stacking more fallback timers.
                if (!MyApp.isNoTimeoutChannel() && !uiHandler.hasMessages(1)) {
                    // Fallback that marks the ad done after 3000 ms, or 500 ms for quick start,
                    // unless a shown ad already counts its own 15 s. The no-timeout channel waits
                    // for an ad callback instead.
                    uiHandler.sendEmptyMessageDelayed(1, (!MyApp.isQuickStart() && !MyApp.isQuickStartChannel()) ? 3000 : 500);
                }
            }
        }
    }


    /**
     * Finishes the splash and then starts MainActivity with no extras.
     */
    private void skipToMain() {
        if (!skipped && !destroyed) {
            skipped = true;
            finish();
            Intent intent = new Intent(this, MainActivity.class);
            LogUtil.d("skip start MainActivity");
            startActivity(intent);
        }
    }

    /**
     * The ad arrives either at once as a returned view or later in onAdLoaded. A failure counts as
     * the ad being done, so main can still open.
     */
    private void showNativeAd() {
        // 显示原生广告
        View adView = AdViewManager.getInstance().getAdView(AdViewManager.thirdAd, new AdViewService.AdViewCallback() {
            @Override
            public boolean onAdLoaded(View view) {
                LogUtil.d("showNativeAd onLoadAdView");
                if (destroyed) {
                    return false;
                } else {
                    showAdView(view);
                    attachMediaView(view);
                    return true;
                }
            }

            @Override
            public void onAdFailed() {
                LogUtil.d("showNativeAd onLoadFaildAdView");
                if (!destroyed) {
                    adReady = true;
                    goToMainWhenReady();
                }
            }
        });
        if (adView != null) {
            showAdView(adView);
            attachMediaView(adView);
        }
    }

    private void attachMediaView(View adView) {
        if (adView instanceof LordaviaMediaView) {
            LordaviaMediaView adMediaView = (LordaviaMediaView) adView;
            adMediaView.setLordaviaMediaViewListener(new LordaviaMediaView.MediaViewListener() {
            });
        }
    }

    /**
     * Replaces any earlier ad in the placeholder. Removing message 1 cancels a shorter fallback,
     * so a shown ad always gets its full 15 seconds before it counts as done. The countdown ticks
     * start one second later.
     */
    private void showAdView(View adView) {
        findViewById(R.id.ll_ad).setVisibility(View.VISIBLE);
        RelativeLayout providerView = findViewById(R.id.fl_adplaceholder);
        providerView.setVisibility(View.VISIBLE);
        providerView.removeAllViews();
        providerView.addView(adView);
        // 广告出现15秒后视为广告已完成
        uiHandler.removeMessages(1);
        uiHandler.sendEmptyMessageDelayed(1, 15000);

        startTime = System.currentTimeMillis();
        uiHandler.sendEmptyMessageDelayed(3, 1000);

        skipView.setVisibility(View.VISIBLE);
        countTimeText.setVisibility(View.VISIBLE);
        countTimeText.setText(getString(R.string.skip_time, 15L));
    }

    /**
     * onAdPresent only sets adReady without rechecking, so main opens on click, dismissal,
     * failure, or the loader's own recheck. onAdTick only logs.
     */
    private void showSplashAd() {
        adContainer = findViewById(R.id.ll_ad);
        adContainer.setVisibility(View.VISIBLE);
        SplashAdManager.getInstance().showSplashAd(adContainer, new SplashAdService.SplashAdCallback() {
            @Override
            public void onAdPresent() {
                LogUtil.d("onAdPresent");
                // 开屏广告已展示，标记广告已就绪
                adReady = true;
            }

            @Override
            public void onAdClick() {
                LogUtil.d("onAdClick");
                goToMainWhenReady();
            }

            @Override
            public void onAdDismissed() {
                LogUtil.d("onAdDismissed");
                goToMainWhenReady();
            }

            @Override
            public void onAdFailed(String msg) {
                LogUtil.e("onAdFailed :" + msg);
                adReady = true;
                goToMainWhenReady();
            }

            @Override
            public void onAdTick(long l) {
                LogUtil.d("onADTick");
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestPhonePermissions() {
        List<String> permissions = new ArrayList<>();
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (permissions.size() == 0) {
            permissionsGranted = true;
            storageGranted = true;
            if (permissionDialog != null && permissionDialog.isShowing()) permissionDialog.dismiss();
            showSplashAd();
        } else {
            String[] per = new String[permissions.size()];
            permissions.toArray(per);
            requestPermissions(per, 1024);
        }
    }

    /**
     * An empty result array counts as all granted, because the loop finds no denial.
     */
    private boolean allGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A 1024 request with every permission granted goes to the splash ad. Any other fully
        // granted result goes to the native ad. A denial on either path opens the tip dialog,
        // unless one is already showing.
        if (requestCode == 1024 && allGranted(grantResults)) {
            permissionsGranted = true;
            storageGranted = true;
            showSplashAd();
        } else {
            if (allGranted(grantResults)) {
                storageGranted = true;
                showNativeAd();
            } else if (permissionDialog == null || !permissionDialog.isShowing()) {
                StringBuilder sb = new StringBuilder();
                // Joins the descriptions of the denied permissions with " <br> ". For [phone,
                // storage, location] with phone and location denied, the text is phone, " <br> ",
                // location. With only phone denied, a trailing " <br> " is left.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE))
                            sb.append(getString(R.string.desc_read_phone_state));
                        if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                            sb.append(getString(R.string.desc_write_external_storage));
                        if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION))
                            sb.append(getString(R.string.desc_access_fine_location));
                        if (i < permissions.length - 1) sb.append(" <br> ");
                    }
                }
                permissionDialog = new PermissionTipDialog(this);
                permissionDialog.setDetail(Html.fromHtml(sb.toString()));
                permissionDialog.setListener(new PermissionTipDialog.ActionListener() {
                    @Override
                    public void onCancel() {
                        // Back is swallowed here, so leaving is the only way out of a refusal.
                        finish();
                    }

                    @Override
                    public void onSettings() {
                        // Both gates are marked passed and the splash ad is shown, whichever path
                        // asked, so the flow goes on without rechecking the permissions.
                        storageGranted = true;
                        permissionsGranted = true;
                        showSplashAd();
                    }
                });
                // The permission result can arrive after destruction; the dialog is built but only
                // shown while the activity is alive.
                if (!destroyed) {
                    permissionDialog.show();
                }
            }
        }
    }
}
