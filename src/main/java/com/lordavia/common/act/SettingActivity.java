/*
 * Builds the settings screen and turns the user's taps into either local changes or results for
 * the activity that started it. onCreate fills the two option lists, inflates the layout, and lets
 * initViews find views, show a banner ad and route every row to onClick. A key choice goes back to
 * the caller with result code 2. An instrument choice made in PlayerListActivity is passed on with
 * code 4. The footer style is saved to the "date" preferences and the screen is recreated to
 * redraw it. A local broadcast can hide the ad area at any time until onDestroy unregisters the
 * receiver.
 */
package com.lordavia.common.act;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.ads.core.AdViewService;
import com.lordavia.ads.core.BannerAdView;
import com.lordavia.ads.core.analytics.EventTracker;
import com.lordavia.classicpiano.cn.R;
import com.lordavia.common.LocalBroadcastHelper;
import com.lordavia.common.MyApp;
import com.lordavia.common.ad2.AdViewManager;
import com.lordavia.common.rate.MarketHelper;
import com.lordavia.panotron.AudioActivity;
import com.lordavia.panotron.MainActivity;
import com.lordavia.panotron.MetronomeActivity;
import com.lordavia.panotron.PlayerListActivity;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout buyLayout;
    private LinearLayout moreAppsLayout;
    private LinearLayout commentLayout;
    private View protipsLine;
    private SharedPreferences defaultPrefs;
    private TextView footerText;
    private LinearLayout adContainer;
    private View adLine;
    private BannerAdView bannerView;
    private LinearLayout audiosLayout;
    private LinearLayout playerLayout;
    private LinearLayout jianpuLayout;
    private LinearLayout footerLayout;
    /**
     * Labels for the key dialog; the index the user taps, 0 to 13, is what selectJianpu returns to
     * the caller.
     */
    String[] jianpuItems;
    String[] footItems;
    private LinearLayout metronomeLayout;
    private Toolbar toolbar;

    /**
     * Registered at the end of onCreate and unregistered in onDestroy, so it only runs while
     * adContainer and adLine are set; it hides both the ad and its divider together.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(LocalBroadcastHelper.ACTION_HIDE_ADS)) {
                adContainer.setVisibility(View.GONE);
                adLine.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fourteen entries, matching the fourteen string resources, so the dialog positions run 0
        // to 13.
        jianpuItems = new String[14];//选择调号
        jianpuItems[0] = getString(R.string.items1);
        jianpuItems[1] = getString(R.string.items2);
        jianpuItems[2] = getString(R.string.items3);
        jianpuItems[3] = getString(R.string.items4);
        jianpuItems[4] = getString(R.string.items5);
        jianpuItems[5] = getString(R.string.items6);
        jianpuItems[6] = getString(R.string.items7);
        jianpuItems[7] = getString(R.string.items8);
        jianpuItems[8] = getString(R.string.items9);
        jianpuItems[9] = getString(R.string.items10);
        jianpuItems[10] = getString(R.string.items11);
        jianpuItems[11] = getString(R.string.items12);
        jianpuItems[12] = getString(R.string.items13);
        jianpuItems[13] = getString(R.string.items14);

        // The chosen index is stored as "foot" in the "date" prefs. initViews labels all five.
        footItems = new String[5];//选择调式
        footItems[0] = getString(R.string.footitems1);
        footItems[1] = getString(R.string.footitems2);
        footItems[2] = getString(R.string.footitems3);
        footItems[3] = getString(R.string.footitems4);
        // The last label is a literal rather than a resource, and initViews shows that same
        // literal when style 4 is stored.
        footItems[4] = "num";

        // Must run before initViews, which looks up every view by id.
        setContentView(R.layout.activity_setting);

        defaultPrefs = getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE);

        initViews();

        // Registered after initViews so that a hide-ads broadcast never finds adContainer or
        // adLine unset.
        LocalBroadcastHelper.register(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check lets the screen run with no banner; pause and resume follow the activity
        // lifecycle.
        if (bannerView != null) bannerView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bannerView != null) bannerView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bannerView != null) bannerView.destroy();
        // Unregistering here pairs with the register in onCreate; without it the helper would keep
        // a receiver that touches views of a destroyed activity.
        LocalBroadcastHelper.unregister(receiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including each return from the audio, instrument or metronome
        // screens, so the page is counted again each time.
        EventTracker.getInstance().trackPage("设置界面");
    }

    private void initViews() {
        onExtraPause();

        adContainer = findViewById(R.id.lvAds);
        adLine = findViewById(R.id.lvadsline);
        // The ad can come two ways: a ready view is returned at once, or null is returned and the
        // view comes later through onAdLoaded. Both paths add it to adContainer and show the
        // divider.
        View adView = AdViewManager.getInstance().getAdView(AdViewManager.secondAd, new AdViewService.AdViewCallback() {
            @Override
            public boolean onAdLoaded(View adView) {
                boolean result = false;
                // Once the activity is destroyed the view is not attached, and returning false
                // tells the manager it was not used.
                if (!isDestroyed) {
                    adContainer.addView(adView);
                    adContainer.setVisibility(View.VISIBLE);
                    adLine.setVisibility(View.VISIBLE);
                    result = true;
                }
                return result;
            }

            @Override
            public void onAdFailed() {
            }
        });
        if (adView != null) {
            adContainer.setVisibility(View.VISIBLE);
            adContainer.addView(adView);
            adLine.setVisibility(View.VISIBLE);
        }

        buyLayout = findViewById(R.id.ll_buy);//购买PRO版

        moreAppsLayout = findViewById(R.id.moreapps);//更多应用

        commentLayout = findViewById(R.id.tv_comment);//去评论
        protipsLine = findViewById(R.id.line_protips);

        audiosLayout = findViewById(R.id.tv_audios);//文件选择

        playerLayout = findViewById(R.id.tv_player);//音色选择

        jianpuLayout = findViewById(R.id.tv_jianpu);//调号选择

        footerLayout = findViewById(R.id.footer);//调式选择
        metronomeLayout = findViewById(R.id.tv_metronome);
        footerText = findViewById(R.id.tv_footer);
        SharedPreferences datePrefs = getSharedPreferences("date", MODE_PRIVATE);
        // 0 is the default when no style was saved yet. The mapping is 0 to show2, 1 to show1,
        // 2 to show0, 3 to footitems4 and 4 to "num".
        int footStyle = datePrefs.getInt("foot", 0);
        // A stored value outside 0 to 4 matches no case and leaves the footer text as the layout
        // sets it.
        switch (footStyle) {
            case 0:
                footerText.setText(getString(R.string.xiabiao) + getString(R.string.show2));
                break;
            case 1:
                footerText.setText(getString(R.string.xiabiao) + getString(R.string.show1));
                break;
            case 2:
                footerText.setText(getString(R.string.xiabiao) + getString(R.string.show0));
                break;
            case 3:
                footerText.setText(getString(R.string.xiabiao) + footItems[3]);
                break;
            case 4:
                footerText.setText(getString(R.string.xiabiao) + footItems[4]);
                break;
        }

        toolbar = findViewById(R.id.toolbar_more);
        // Set to empty before setSupportActionBar so that the toolbar shows no app title; the
        // navigation icon simply closes the screen.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // All rows share this activity's onClick, which tells them apart by view id.
        buyLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        moreAppsLayout.setOnClickListener(this);
        audiosLayout.setOnClickListener(this);
        playerLayout.setOnClickListener(this);
        jianpuLayout.setOnClickListener(this);
        footerLayout.setOnClickListener(this);
        metronomeLayout.setOnClickListener(this);

        findViewById(R.id.tv_advice_problem).setOnClickListener(this);

        // The pro build hides both the upgrade row and the more-apps row.
        if (MyApp.isProVersion()) {//隐藏购买和更多应用
            buyLayout.setVisibility(View.GONE);
            moreAppsLayout.setVisibility(View.GONE);
        }

        if ("com.lordavia.classicpiano.cn".equals("com.lordavia.classicpiano.pro")) {
            buyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Rows that change playback settings either open another screen or end this one with a
        // result. Rows that lead outside the app go through MarketHelper or an email intent.
        if (v.getId() == R.id.tv_comment) {//去评论
            MarketHelper.rateApp(this);
            EventTracker.getInstance().trackEvent("点击", "去评论-设置","");
        } else if (v.getId() == R.id.tv_advice_problem) {//提 建议或问题
            sendAdvice();
        } else if (v.getId() == R.id.ll_buy) {//下载pro
            EventTracker.getInstance().trackEvent("点击", "设置-Pro下载","");
            String appPackageName = "com.lordavia.classicpiano.pro";
            MarketHelper.openAppPage(this, appPackageName);
        } else if (v.getId() == R.id.moreapps) {//其他及产品
            EventTracker.getInstance().trackEvent("点击", "设置-其他APP","");
            MarketHelper.openDeveloperPage(this);
        } else if (v.getId() == R.id.tv_audios) {
            startActivity(new Intent(this, AudioActivity.class));
        } else if (v.getId() == R.id.tv_player) {
            // The request code is not checked on return; onActivityResult reacts only to result
            // code 4.
            startActivityForResult(new Intent(this, PlayerListActivity.class),0x01);
        } else if (v.getId() == R.id.tv_jianpu) {
            // Tapping an item closes the dialog and calls selectJianpu, which ends this screen.
            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad.setItems(jianpuItems, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    selectJianpu(item);
                }
            });
            ad.show();
        } else if (v.getId() == R.id.footer) {
            // The tapped position, 0 to 4, is saved directly as the style, so the order of
            // footItems fixes which number each label stores.
            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad.setItems(footItems, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    saveFootStyle(item);
                }
            });
            ad.show();
        } else if (v.getId() == R.id.tv_metronome) {
            startActivity(new Intent(this, MetronomeActivity.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 4 from the instrument list is passed up unchanged with its "player" extra,
        // so one pick closes both the list and this screen and lands back in the caller.
        if(resultCode == 4) {//回MainActivity
            String player = data.getStringExtra("player");
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("player", player);
            setResult(4, intent);
            finish();
        }
    }

    /**
     * commit() writes synchronously, so the recreated activity reads the new value in
     * initViews. Recreating keeps the caller waiting for this screen's result.
     */
    public void saveFootStyle(int position) {//选择调式
        PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences sharedPreferences=this.getSharedPreferences("date", MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putInt("foot",position);
        editor.commit();
        recreate();//刷新
    }

    /**
     * Ends the screen with result code 2 and the picked key index in the "jianpu" extra, for the
     * caller to apply.
     */
    public void selectJianpu(int position) {//选择调号
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("jianpu", position);
        setResult(2, intent);
        finish();
    }

    /**
     * Opens a mail composer with a fixed subject and a body that starts with the device details
     * from getDeviceInfo. If no app handles the intent, a toast is shown instead of crashing.
     */
    private void sendAdvice() {//提问或建议
        Uri uri = Uri.parse("mailto:feedback@app.example");
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.advice_problem));
        it.putExtra(Intent.EXTRA_TEXT, getDeviceInfo() + getString(R.string.prease_describe_adviceandproblem));
        try {
            startActivity(it);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.no_app_to_open, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds newline-separated KEY=value lines, for example "ANDROID_VERSION=13",
     * "APP_VERSION_NAME=2.1", "APP_NAME=...", "BRAND=...", "PHONE_MODEL=...". If the package
     * lookup fails, APP_VERSION_NAME is left empty and the APP_NAME line is omitted.
     */
    private String getDeviceInfo() {//获取安卓和手机信息
        StringBuilder sb = new StringBuilder();
        sb.append("ANDROID_VERSION=").append(Build.VERSION.RELEASE).append("\n");
        sb.append("APP_VERSION_NAME=");
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            sb.append(packageInfo.versionName).append("\nAPP_NAME=").append(getString(packageInfo.applicationInfo.labelRes));
        } catch (PackageManager.NameNotFoundException e) {
        }
        sb.append("\n").append("BRAND=").append(Build.BRAND).append("\n").append("PHONE_MODEL=").append(Build.MODEL).append("\n");
        return sb.toString();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow finishes the screen but still falls through to super, so the return value
        // comes from the base class.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press finishes without setting a result, so the caller gets the default
        // cancelled result unless a choice already set one. Repeated key events go to the base
        // class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
