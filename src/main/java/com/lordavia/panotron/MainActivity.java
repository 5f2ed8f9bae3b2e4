/*
 * Runs an on-screen 88-key piano whose 52 white keys sit in one horizontally scrolled strip, with
 * keyCount of them filling the screen and a seek bar plus arrow buttons choosing which part shows.
 * A touch listener on the root view hit-tests each pointer against the key views, tracks the key
 * each finger holds in pointerKeys, redraws keys and sounds them through recordKey; while
 * recording, recordKey also stores each press in recordedNotes by tick. Recording starts after a
 * countdown carried by MainHandler messages 4 and 5 and ends on the second record tap, which adds
 * an empty end-marker list and leads through the save, export and file-action dialogs. Playback
 * fills the same map from a JSON string with loadTunes, then a Timer walks the ticks, sounding
 * keys and posting messages that flash them, and message 2 restores the normal controls at the
 * end. The activity also drives banner ads, a wake lock, the metronome, label styles, settings
 * results and the storage permission request.
 */
package com.lordavia.panotron;

import android.Manifest.permission;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import androidx.core.app.ActivityCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.ads.core.BannerAdService;
import com.lordavia.ads.core.BannerAdView;
import com.lordavia.classicpiano.cn.R;
import com.lordavia.common.LocalBroadcastHelper;
import com.lordavia.common.MyApp;
import com.lordavia.common.act.BaseActivity;
import com.lordavia.common.act.SettingActivity;
import com.lordavia.common.ad2.BannerAdManager;
import com.lordavia.common.dialog.ExitDialogFragment;
import com.lordavia.common.widget.CountdownDialog;
import com.lordavia.common.widget.FileActionDialog;
import com.lordavia.common.widget.LoadingDialog;
import com.lordavia.common.widget.SaveDialog;
import com.lordavia.commonui.dialog.PermissionTipDialog;
import com.lordavia.panotron.storage.ResourceLoader;
import com.lordavia.panotron.storage.SoundCallbacks;
import com.lordavia.panotron.storage.StoragePaths;
import com.lordavia.panotron.utils.BlackLayout;
import com.lordavia.panotron.utils.NoteEvent;
import com.lordavia.panotron.utils.RecordingSerializer;
import com.lordavia.panotron.utils.ScreenUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for every control button registered in initViews and as the
 * KeyOffsetDialog listener, whose onProgress callback changes how many white keys fit the screen.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, KeyOffsetDialog.OnProgressListener {
    private View rootLayout;
    private ImageButton settingButton;
    private LinearLayout adsContainer;
    /**
     * Stays null unless onCreate builds a banner for the current market; onResume, onPause and
     * onDestroy check it before each use.
     */
    private BannerAdView adView;

    /**
     * Shown only during playback, where a tap stops the timer; the three speed buttons are
     * likewise shown only during playback and only set speedMode.
     */
    private ImageButton recordPauseButton;
    private ImageButton slowSpeedButton, normalSpeedButton, fastSpeedButton;

    private ImageButton recordButton;
    /**
     * btnLeft and btnRight move the keyboard by one white key and the two view buttons by a
     * screenful of keyCount keys; all four work through seekBar.setProgress, so the seek listener
     * does the actual scrolling.
     */
    private ImageButton btnLeft, btnRight, btnLeftView, btnRightView;
    private ImageButton changeKeysButton;
    private ImageButton adButton;
    private ImageButton metronomeButton;
    /**
     * Set to the playing text while a piece plays and hidden again by message 2.
     */
    private TextView countText;
    private TextView titleText;
    private TextView myPianoText;
    private SeekBar seekBar;
    /**
     * Holds all key views and label views; it is sized to 52 white-key widths and scrolled
     * sideways by the seek listener.
     */
    private View keysContainer;
    /**
     * Created by message 4 when none is showing and dismissed by message 5 when the countdown
     * ends.
     */
    CountdownDialog countdownDialog;
    /**
     * Pixel sizes derived from screenWidth divided by the visible key count: the label square is
     * 0.6 of a white key and its left margin 0.2. A 1080 px screen with 12 keys gives 90, 54 and
     * 18 px.
     */
    double whiteWidth, blackWidth, keyMargin;
    /**
     * Receives the rounded white key width so it can place the black keys against the white ones.
     */
    private BlackLayout blackGroup;
    /**
     * Built once by showSavingDialog and reused by the export step of showSaveOptions.
     */
    private LoadingDialog savingDialog;

    // 播放和录制的时间刻度(毫秒)
    public static int tickMillis = 10;
    /**
     * True from the end of the countdown until the record button is pressed again; recordKey
     * stores presses only while it is set.
     */
    private boolean recording = false;
    /**
     * Set by togglePlayback and cleared by message 2 or a second togglePlayback; while it is true
     * the touch listener ignores every touch.
     */
    private boolean playing = false;
    /**
     * Wall-clock time in milliseconds that recorded ticks are measured from; set when recording
     * starts.
     */
    private long recordStartTime = 0L;
    /**
     * One Timer per playback; it is cancelled by the pause button, by onPause, by togglePlayback
     * and by its own task on reaching the end marker.
     */
    private Timer playTimer = null;
    /**
     * JSON source of the piece being played, kept so a speed change can rebuild recordedNotes from
     * it with the new scaling.
     */
    private String playbackData;
    // key: ticks since recording started; value: keys pressed in that tick
    private Map<Long, List<NoteEvent>> recordedNotes = new HashMap<>();
    /**
     * lastSpeedMode is the mode the current map was built with; the timer task compares the two on
     * every tick and reloads the map when they differ.
     */
    private int speedMode = 2, lastSpeedMode = 2; //1:0.5x, 2:1x, 3:2x

    /**
     * Resource ids and views of the 52 note labels, one over each white key in keyboard order.
     */
    private int[] colorViewIds;
    private TextView[] colorTexts;
    // white key indices
    int[] whiteKeyIndices = {0, 2, 3, 5, 7, 8, 10, 12, 14, 15, 17, 19, 20, 22, 24, 26, 27, 29, 31, 32, 34, 36, 38, 39, 41, 43, 44,
            46, 48, 50, 51, 53, 55, 56, 58, 60, 62, 63, 65, 67, 68, 70, 72, 74, 75, 77, 79, 80, 82, 84, 86, 87};
    /**
     * The three tables split the white keys other than 87 by which pressed and normal drawable
     * pair they use; with key 87 added they hold the same 52 indices as whiteKeyIndices, so each
     * white key takes exactly one drawable branch.
     */
    int[] whiteLeftIndices = {0, 3, 8, 15, 20, 27, 32, 39, 44, 51, 56, 63, 68, 75, 80};
    int[] whiteCenterIndices = {5, 10, 12, 17, 22, 24, 29, 34, 36, 41, 46, 48, 53, 58, 60, 65, 70, 72, 77, 82, 84};
    int[] whiteRightIndices = {2, 7, 14, 19, 26, 31, 38, 43, 50, 55, 62, 67, 74, 79, 86};
    /**
     * One slot per touch pointer, ten in all, each holding the key that pointer holds or -1; when
     * a pointer lifts, the later slots shift down one place so slot numbers stay in step with
     * pointer indices.
     */
    private int[] pointerKeys;
    private int[] keyViewIds;   //这里放的是代表钢琴键的88个ID号
    /**
     * Key views indexed 0 to 87 in the same order as keyViewIds.
     */
    private ImageView[] keyViews;
    /**
     * Marks keys currently drawn as pressed; a key already marked is not redrawn or sounded again
     * when another finger lands on it.
     */
    private boolean[] keyPressed;
    // 当前屏幕显示的白键数量
    private int keyCount = 12;

    //屏幕宽度
    private double screenWidth;

    Context context;

    // 声明一个电源管理对象
    PowerManager powerManager = null;
    // 声明一个唤醒锁对象
    PowerManager.WakeLock wakeLock = null;

    /**
     * scrollOffset is how many pixels the key strip is scrolled; the hit tests subtract it from
     * view bounds to compare them with screen touch positions. scrollPosition is the seek progress
     * in white keys, which the arrow buttons step from.
     */
    private float scrollOffset = 0.0F;
    private int scrollPosition = 0;
    /**
     * Counts down 3, 2, 1 during startCountdown after onClick sets it to 4.
     */
    int countdown = 4;

    private String[] songTitles;
    /**
     * These three name tables are cycled by updateKeyLabels with index (i - 2) % 7, so index 0
     * falls on label 2, the first C.
     */
    private String[] solfegeNames = {"do","re","mi","fa","so","la","xi"};
    private String[] noteNames = {"C","D","E","F","G","A","B"};
    private String[] numberNames = {"1","2","3","4","5","6","7"};

    /**
     * Shown after a storage permission denial; onResume closes it once read storage permission is
     * granted.
     */
    private PermissionTipDialog permissionDialog;
    private boolean permissionDialogSuppressed = false;
    /**
     * Created during field initialization on the main thread, so its messages run on the UI
     * thread; the playback timer and the countdown thread post to it instead of touching views
     * themselves.
     */
    private final MainHandler handler = new MainHandler(this);
    Handler uiHandler = new Handler();
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            countdown = 4;
            countdown--;
            if (countdown <= 0) {
                recordButton.setVisibility(View.VISIBLE);
                recordButton.setImageResource(R.drawable.recording_icon);
                AnimationDrawable recordAnim = (AnimationDrawable) recordButton.getDrawable();
                recordAnim.start();
                recording = true;
                recordStartTime = System.currentTimeMillis();
                recordedNotes.clear();
                ResourceLoader.getInstance().startRecording();
                uiHandler.removeCallbacks(countdownRunnable);
            }
        }
    };
    /**
     * Hides the ad banner when the local ACTION_HIDE_ADS broadcast arrives; onCreate registers it
     * and onDestroy unregisters it.
     */
    private BroadcastReceiver hideAdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(LocalBroadcastHelper.ACTION_HIDE_ADS)) {
                adsContainer.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: initViews finds the views and fills keyViews, colorTexts and
        // the width fields, which initKeyboard and updateKeyLabels then read.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        adsContainer = findViewById(R.id.lvAds);
        // In the custom-banner market the width and height from resources are set on the BANNER
        // style before the view is created from it.
        BannerAdService.BannerStyle adSize = BannerAdService.BannerStyle.BANNER;
        if (MyApp.isCustomBannerMarket()) {
            adSize.setWidth(getResources().getDimensionPixelSize(R.dimen.ad_view_width));
            adSize.setHeight(getResources().getDimensionPixelSize(R.dimen.ad_view_height));
        }
        // Only banner markets get an ad view; elsewhere adView stays null, the container is left
        // as the layout defines it, and every later ad call is skipped.
        if (MyApp.isBannerMarket() || MyApp.isAltBannerMarket() || MyApp.isCustomBannerMarket()) {
            adView = BannerAdManager.getInstance().createBannerAdView(this, adSize, "YOUR_BANNER_AD_ID");
        }

        if (adView != null) {
            adsContainer.setVisibility(View.VISIBLE);
            adsContainer.addView(adView);
            adView.loadAd();
        }
        LocalBroadcastHelper.register(hideAdReceiver);

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            // A full wake lock keeps the screen on; it is acquired in onResume and released in
            // onPause.
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        }
        SharedPreferences sp = getSharedPreferences("date", MODE_PRIVATE);
        // The "date" preferences hold two settings: "key", the visible key count minus 7 (the
        // default 5 gives 12 keys), and "foot", the label style passed to updateKeyLabels.
        keyCount = sp.getInt("key", 5) + 7;

        initViews();
        initKeyboard();

        // onResume reads this again, so a style changed in the settings screen takes effect on
        // return.
        int foot = sp.getInt("foot", 0);

        updateKeyLabels(foot);
    }

    //seekbar、广告按钮和琴键触摸
    private void initKeyboard() {
        // One seek step per white key of scroll: with 12 visible keys the maximum is 40, so
        // progress 0 to 40 covers all 52 white keys.
        seekBar.setMax((52 - keyCount));
        // 计算 thumb 的宽度和高度
        int thumbWidth = ScreenUtils.dpToPx(context, 2 + (5 * keyCount)); // 设置宽度
        int thumbHeight = ScreenUtils.dpToPx(context, 50); // 设置高度
        int transparentColor = Color.parseColor("#66000000");
        GradientDrawable drawable = new GradientDrawable();
        drawable.setSize(thumbWidth, thumbHeight);
        // At 52 keys the whole keyboard fits, so the thumb is left without a fill colour.
        if (keyCount != 52) {
            drawable.setColor(transparentColor);
        }
        seekBar.setThumb(drawable);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // The 52 case is handled apart because the seek maximum would be 0 and the ratio
                // would divide by zero.
                if (keyCount != 52) {
                    // Maps progress linearly onto the scrollable width. With a 1080 px screen, 12
                    // keys and a 4680 px strip, progress 20 of 40 scrolls to 0.5 times 3600, which
                    // is 1800 px.
                    keysContainer.scrollTo((int) ((progress / ((52 - keyCount) * 1.0f)) * (keysContainer.getMeasuredWidth() - screenWidth)), 0);
                    // The same offset is kept for findKeyAt and isTouchOnKey, which turn view
                    // bounds into screen coordinates with it.
                    scrollOffset = (float) ((progress / ((52 - keyCount) * 1.0f)) * (keysContainer.getMeasuredWidth() - screenWidth));
                    scrollPosition = progress;
                } else {
                    keysContainer.scrollTo(0, 0);
                    scrollOffset = 0.0F;
                    scrollPosition = 0;
                }


            }
        });

        //判断是否显示广告
        if (MyApp.isAdFree() || MyApp.isPromoDisabled()) {
            adButton.setVisibility(View.GONE);
        } else {
            adButton.setVisibility(View.VISIBLE);
            // The ad button exists only when ads are allowed, and message 2 shows it again after
            // playback under the same condition.
            adButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    com.lordavia.ads.sdk.play.AdPlayer.play(MainActivity.this, "omu4AilX1HU");
                }
            });
        }

        // Each event visits every pointer, since Android packs all pointers into one MotionEvent.
        // Returning false lets the root view's own touch handling run, and because initViews makes
        // the root clickable, the later events of the gesture keep arriving here.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int pointerCount = event.getPointerCount();
                for (int i = 0; i < pointerCount; i++) {
                    //记录当前手指是否仍停留在它所按的琴键附近
                    boolean rememberX = false;
                    // Touches are ignored during playback so the user cannot press keys while a
                    // piece plays.
                    if (!playing) {
                        float x = event.getX(i);
                        float y = event.getY(i);
                        //查找当前手指触摸点对应的琴键编号
                        int pointKey = findKeyAt(x, y, keyViews);
                        if (pointKey != -1) {
                            // The action belongs to the whole event, so on ACTION_POINTER_DOWN
                            // every pointer's key is checked again; the keyPressed guard stops
                            // keys already held from sounding a second time.
                            switch (event.getActionMasked()) {
                                //第一只及以后的手指按下
                                case MotionEvent.ACTION_DOWN:
                                case MotionEvent.ACTION_POINTER_DOWN: {
                                    //如果不是第一次按住，这里的i可能是1，2，3...
                                    if (i != 0) {
                                        //前一个手指编号对应的位置是否为无效的键（-1）
                                        if (pointerKeys[i - 1] == -1) {
                                            pointerKeys[i - 1] = pointKey;
                                        } else {
                                            pointerKeys[i] = pointKey;
                                        }
                                    } else {
                                        pointerKeys[i] = pointKey;
                                    }


                                    //if key is not pressing, change the drawable
                                    if (!keyPressed[pointKey]) {
                                        // Each key is in exactly one table, so one loop sets its
                                        // pressed drawable; key 87 has a drawable of its own.
                                        for (int j = 0; j < blackKeyIndices.length; j++) {
                                            if (pointKey == blackKeyIndices[j]) {
                                                keyViews[pointKey].setBackgroundResource(R.drawable.black_press);
                                            }
                                        }
                                        for (int j = 0; j < whiteLeftIndices.length; j++) {
                                            if (pointKey == whiteLeftIndices[j]) {
                                                keyViews[pointKey].setBackgroundResource(R.drawable.white_left_press);
                                            }
                                        }
                                        for (int j = 0; j < whiteCenterIndices.length; j++) {
                                            if (pointKey == whiteCenterIndices[j]) {
                                                keyViews[pointKey].setBackgroundResource(R.drawable.white_center_press);
                                            }
                                        }
                                        for (int j = 0; j < whiteRightIndices.length; j++) {
                                            if (pointKey == whiteRightIndices[j]) {
                                                keyViews[pointKey].setBackgroundResource(R.drawable.white_right_press);
                                            }
                                        }
                                        if (pointKey == 87) {
                                            keyViews[87].setBackgroundResource(R.drawable.whitecp_press);
                                        }
                                        // Sounds the key and, while recording, stores it at the
                                        // current tick before the key is marked pressed.
                                        recordKey(pointKey);
                                        keyPressed[pointKey] = true;
                                    }

                                    break;
                                }
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_POINTER_UP: {
                                    //只处理抬起的那只手指
                                    if (event.getActionIndex() == i) {
                                        //把后面手指的键编号往前移一位
                                        for (int j = i; j < 10; j++) {
                                            if (j != 9) {
                                                if (pointerKeys[j + 1] >= 0) {
                                                    pointerKeys[j] = pointerKeys[j + 1];
                                                } else {
                                                    pointerKeys[j] = -1;
                                                }
                                            } else {
                                                pointerKeys[j] = -1;
                                            }
                                        }
                                        //判断当前按键的值是否有手指还在触摸
                                        boolean exist = false;
                                        // Two fingers can hold the same key, so it is released
                                        // only when no slot still holds it.
                                        for (int k = 0; k < pointerKeys.length; k++) {
                                            if (pointerKeys[k] == pointKey) {
                                                exist = true;
                                                break;
                                            }
                                        }
                                        if (!exist) {
                                            for (int j = 0; j < blackKeyIndices.length; j++) {
                                                if (pointKey == blackKeyIndices[j]) {
                                                    keyViews[pointKey].setBackgroundResource(R.drawable.black_normal);
                                                }
                                            }
                                            for (int j = 0; j < whiteLeftIndices.length; j++) {
                                                if (pointKey == whiteLeftIndices[j]) {
                                                    keyViews[pointKey].setBackgroundResource(R.drawable.whiteleft);
                                                }
                                            }
                                            for (int j = 0; j < whiteCenterIndices.length; j++) {
                                                if (pointKey == whiteCenterIndices[j]) {
                                                    keyViews[pointKey].setBackgroundResource(R.drawable.whitecenter);
                                                }
                                            }
                                            for (int j = 0; j < whiteRightIndices.length; j++) {
                                                if (pointKey == whiteRightIndices[j]) {
                                                    keyViews[pointKey].setBackgroundResource(R.drawable.whiteright);
                                                }
                                            }
                                            if (pointKey == 87) {
                                                keyViews[87].setBackgroundResource(R.drawable.whitecp);
                                            }
                                            // Clearing the flag lets the next touch on this key
                                            // sound it again.
                                            keyPressed[pointKey] = false;
                                        }
                                        //break掉，因为是松开动作事件
                                        break;
                                    } else {
                                        break;
                                    }
                                }
                                case MotionEvent.ACTION_MOVE: {
                                    //在原按键左右各两个键的范围内查找手指滑到的键
                                    int oldkey = pointerKeys[i];
                                    rememberX = false;
                                    for (int newKey = oldkey + 2; newKey >= oldkey - 2; newKey--) {
                                        // The bounds check keeps the search inside 0 to 87 near
                                        // either end of the keyboard and when the slot holds -1.
                                        if (newKey >= 0 && newKey < keyViews.length
                                                && isTouchOnKey(x, y, keyViews[newKey], newKey)) {
                                            // Marks that the finger is still over a key near its
                                            // old one, so the slide-off release after the switch
                                            // is skipped.
                                            rememberX = true;
                                            if (newKey != oldkey) {
                                                //滑到的新键是否已被其它手指按住
                                                boolean existNew = false;
                                                // The finger's own slot is cleared first so the scan
                                                // that follows counts only the other fingers.
                                                pointerKeys[i] = -1;
                                                //原来的键是否还被其它手指按住
                                                boolean existOld = false;
                                                for (int k = 0; k < pointerCount; k++) {
                                                    if (pointerKeys[k] == oldkey) {
                                                        existOld = true;
                                                    }
                                                    if (pointerKeys[k] == newKey) {
                                                        existNew = true;
                                                    }
                                                }

                                                // A key another finger already holds is neither
                                                // redrawn nor sounded again.
                                                if (!existNew) {
                                                    for (int j = 0; j < blackKeyIndices.length; j++) {
                                                        if (newKey == blackKeyIndices[j]) {
                                                            keyViews[newKey].setBackgroundResource(R.drawable.black_press);
                                                        }
                                                        for (int j1 = 0; j1 < whiteLeftIndices.length; j1++) {
                                                            if (newKey == whiteLeftIndices[j1]) {
                                                                keyViews[newKey].setBackgroundResource(R.drawable.white_left_press);
                                                            }
                                                        }
                                                        for (int j1 = 0; j1 < whiteCenterIndices.length; j1++) {
                                                            if (newKey == whiteCenterIndices[j1]) {
                                                                keyViews[newKey].setBackgroundResource(R.drawable.white_center_press);
                                                            }
                                                        }
                                                        for (int j1 = 0; j1 < whiteRightIndices.length; j1++) {
                                                            if (newKey == whiteRightIndices[j1]) {
                                                                keyViews[newKey].setBackgroundResource(R.drawable.white_right_press);
                                                            }
                                                        }
                                                        if (newKey == 87) {
                                                            keyViews[87].setBackgroundResource(R.drawable.whitecp_press);
                                                        }
                                                    }
                                                    recordKey(newKey);
                                                    keyPressed[newKey] = true;
                                                }
                                                // The slot takes the new key even when another
                                                // finger also holds it.
                                                pointerKeys[i] = newKey;
                                                // The old key goes back to its normal drawable only
                                                // when no other finger still holds it.
                                                if (!existOld) {
                                                    for (int j = 0; j < blackKeyIndices.length; j++) {
                                                        if (oldkey == blackKeyIndices[j]) {
                                                            keyViews[oldkey].setBackgroundResource(R.drawable.black_normal);
                                                        }
                                                    }
                                                    for (int j = 0; j < whiteLeftIndices.length; j++) {
                                                        if (oldkey == whiteLeftIndices[j]) {
                                                            keyViews[oldkey].setBackgroundResource(R.drawable.whiteleft);
                                                        }
                                                    }
                                                    for (int j = 0; j < whiteCenterIndices.length; j++) {
                                                        if (oldkey == whiteCenterIndices[j]) {
                                                            keyViews[oldkey].setBackgroundResource(R.drawable.whitecenter);
                                                        }
                                                    }
                                                    for (int j = 0; j < whiteRightIndices.length; j++) {
                                                        if (oldkey == whiteRightIndices[j]) {
                                                            keyViews[oldkey].setBackgroundResource(R.drawable.whiteright);
                                                        }
                                                    }
                                                    if (oldkey == 87) {
                                                        keyViews[87].setBackgroundResource(R.drawable.whitecp);
                                                    }
                                                    keyPressed[oldkey] = false;
                                                }
                                                // Stops at the first key found, so a touch that two
                                                // keys both accept goes to the higher index.
                                                break;
                                            }
                                        }
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                        }

                        //手指滑出原来的琴键时松开该键
                        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                            if (!rememberX && pointerKeys[i] != -1) {
                                for (int j = 0; j < blackKeyIndices.length; j++) {
                                    if (pointerKeys[i] == blackKeyIndices[j]) {
                                        keyViews[pointerKeys[i]].setBackgroundResource(R.drawable.black_normal);
                                    }
                                }
                                for (int j = 0; j < whiteLeftIndices.length; j++) {
                                    if (pointerKeys[i] == whiteLeftIndices[j]) {
                                        keyViews[pointerKeys[i]].setBackgroundResource(R.drawable.whiteleft);
                                    }
                                }
                                for (int j = 0; j < whiteCenterIndices.length; j++) {
                                    if (pointerKeys[i] == whiteCenterIndices[j]) {
                                        keyViews[pointerKeys[i]].setBackgroundResource(R.drawable.whitecenter);
                                    }
                                }
                                for (int j = 0; j < whiteRightIndices.length; j++) {
                                    if (pointerKeys[i] == whiteRightIndices[j]) {
                                        keyViews[pointerKeys[i]].setBackgroundResource(R.drawable.whiteright);
                                    }
                                }
                                if (pointerKeys[i] == 87) {
                                    keyViews[87].setBackgroundResource(R.drawable.whitecp);
                                }
                                keyPressed[pointerKeys[i]] = false;
                                for (int j = i; j < 10; j++) {
                                    if (j != 9) {
                                        if (pointerKeys[j + 1] >= 0) {
                                            pointerKeys[j] = pointerKeys[j + 1];
                                        } else {
                                            pointerKeys[j] = -1;
                                        }
                                    } else {
                                        pointerKeys[j] = -1;
                                    }
                                }
                            }
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Runs on the main thread. Message 1 flashes one key for 100 ms, 2 ends playback and restores
     * the normal controls, 3 has no action, 4 shows the current countdown number and 5 ends the
     * countdown and starts recording.
     */
    private class MainHandler extends Handler {
        private final WeakReference<MainActivity> activityRef;

        private MainHandler(MainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                // arg1 is a 1-based key number, as loadTunes stores keys.
                int keyCode = msg.arg1;
                final View v;
                // Notes recorded live carry their view, but notes loaded from JSON have none, so
                // the view is found by its resource name "s" plus the number plus "_btn".
                if (msg.obj != null) {
                    v = (View) msg.obj;
                } else {
                    int noteBtn = getResources().getIdentifier("s" + keyCode + "_btn", "id", getPackageName());
                    v = findViewById(noteBtn);
                }
                // Converts to the 0-based index used by the key tables; arg1 1 becomes 0, the
                // lowest white key.
                keyCode = keyCode - 1;
                // Shows all 52 white keys so any key flashed during playback is on screen; message
                // 2 puts keyCount back.
                relayoutKeys(52);
                // The three lists repeat whiteLeftIndices, whiteCenterIndices and
                // whiteRightIndices; any index matching none of them, and not 87, takes the black
                // drawables.
                if (keyCode == 0 || keyCode == 3 || keyCode == 8 || keyCode == 15 ||
                        keyCode == 20 || keyCode == 27 || keyCode == 32 || keyCode == 39 ||
                        keyCode == 44 || keyCode == 51 || keyCode == 56 || keyCode == 63 ||
                        keyCode == 68 || keyCode == 75 || keyCode == 80) {
                    v.setBackground(getResources().getDrawable(R.drawable.white_left_press));
                    // A new Handler on the main looper restores the normal drawable 100 ms later,
                    // which gives a short flash per note.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            v.setBackground(getResources().getDrawable(R.drawable.whiteleft));
                        }
                    }, 100);

                } else if (keyCode == 5 || keyCode == 10 || keyCode == 12 || keyCode == 17 ||
                        keyCode == 22 || keyCode == 24 || keyCode == 29 || keyCode == 34 ||
                        keyCode == 36 || keyCode == 41 || keyCode == 46 || keyCode == 48 ||
                        keyCode == 53 || keyCode == 58 || keyCode == 60 || keyCode == 65 ||
                        keyCode == 70 || keyCode == 72 || keyCode == 77 || keyCode == 82 ||
                        keyCode == 84) {
                    v.setBackground(getResources().getDrawable(R.drawable.white_center_press));
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            v.setBackground(getResources().getDrawable(R.drawable.whitecenter));
                        }
                    }, 100);
                } else if (keyCode == 2 || keyCode == 7 || keyCode == 14 || keyCode == 19 ||
                        keyCode == 26 || keyCode == 31 || keyCode == 38 || keyCode == 43 ||
                        keyCode == 50 || keyCode == 55 || keyCode == 62 || keyCode == 67 ||
                        keyCode == 74 || keyCode == 79 || keyCode == 86) {
                    v.setBackground(getResources().getDrawable(R.drawable.white_right_press));
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            v.setBackground(getResources().getDrawable(R.drawable.whiteright));
                        }
                    }, 100);
                } else if (keyCode == 87) {
                    v.setBackground(getResources().getDrawable(R.drawable.whitecp_press));
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            v.setBackground(getResources().getDrawable(R.drawable.whitecp));
                        }
                    }, 100);
                } else {
                    v.setBackgroundResource(R.drawable.black_press);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            v.setBackground(getResources().getDrawable(R.drawable.black_normal));
                        }
                    }, 100);
                }
            } else if (msg.what == 2) {
                // Undoes what togglePlayback hid or showed and returns the keyboard to the user's
                // keyCount.
                playing = false;
                settingButton.setVisibility(View.VISIBLE);
                metronomeButton.setVisibility(View.VISIBLE);
                changeKeysButton.setVisibility(View.VISIBLE);
                // The ad button comes back only when ads are allowed, matching initKeyboard.
                if (!MyApp.isAdFree() && !MyApp.isPromoDisabled()) {
                    adButton.setVisibility(View.VISIBLE);
                }
                slowSpeedButton.setVisibility(View.GONE);
                normalSpeedButton.setVisibility(View.GONE);
                fastSpeedButton.setVisibility(View.GONE);
                recordPauseButton.setVisibility(View.GONE);
                countText.setVisibility(View.GONE);
                recordButton.setVisibility(View.VISIBLE);
                btnLeft.setVisibility(View.VISIBLE);
                btnRight.setVisibility(View.VISIBLE);
                btnLeftView.setVisibility(View.VISIBLE);
                btnRightView.setVisibility(View.VISIBLE);
                recordButton.setImageResource(R.drawable.record);
                recordButton.setClickable(true);
                relayoutKeys(keyCount);
                Toast.makeText(MainActivity.this, getString(R.string.playover), Toast.LENGTH_SHORT).show();
            } else if (msg.what == 3) {
            } else if (msg.what == 4) {
                // A dialog still showing is reused and only its number changes; otherwise a new
                // one is built. It cannot be cancelled, so the countdown always reaches message 5.
                if (countdownDialog != null) {
                    if (countdownDialog.isShowing()) {
                        countdownDialog.setText(String.valueOf(countdown));
                    } else {
                        countdownDialog = new CountdownDialog(context);
                        countdownDialog.setCancelable(false);
                        countdownDialog.setText(String.valueOf(countdown));
                        countdownDialog.show();

                    }
                } else {
                    countdownDialog = new CountdownDialog(context);
                    countdownDialog.setCancelable(false);
                    countdownDialog.setText(String.valueOf(countdown));
                    countdownDialog.show();
                }
            } else if (msg.what == 5) {
                // On the record path message 4 is always sent before message 5, so the dialog
                // exists here.
                countdownDialog.dismiss();
                // The recording icon set by onClick is an animation; starting it shows that
                // recording is live.
                AnimationDrawable recordAnim = (AnimationDrawable) recordButton.getDrawable();
                recordAnim.start();
                recording = true;
                // recordStartTime becomes the zero for recorded ticks, and clearing the map drops
                // any notes left from an earlier playback or recording.
                recordStartTime = System.currentTimeMillis();
                recordedNotes.clear();
                ResourceLoader.getInstance().startRecording();
            }
        }
    }

    //int ID号初始化
    private void initViews() {
        recordPauseButton = findViewById(R.id.recordpause);
        seekBar = findViewById(R.id.seekbar);
        //广告按钮
        adButton = findViewById(R.id.playad);

        btnLeft = findViewById(R.id.btn_left);
        btnRight = findViewById(R.id.btn_right);
        btnLeftView = findViewById(R.id.btn_left_view);
        btnRightView = findViewById(R.id.btn_right_view);

        countText = findViewById(R.id.countText);

        recordButton = findViewById(R.id.record);
        settingButton = findViewById(R.id.setting);
        slowSpeedButton = findViewById(R.id.time0_5x);
        normalSpeedButton = findViewById(R.id.time1x);
        fastSpeedButton = findViewById(R.id.time2x);
        myPianoText = findViewById(R.id.mypiano);
        titleText = findViewById(R.id.main_title);
        keysContainer = findViewById(R.id.Keys);
        rootLayout = findViewById(R.id.parent);
        rootLayout.setClickable(true);
        changeKeysButton = findViewById(R.id.changedKeys);
        metronomeButton = findViewById(R.id.metronome);
        recordPauseButton.setOnClickListener(this);
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        slowSpeedButton.setOnClickListener(this);
        normalSpeedButton.setOnClickListener(this);
        fastSpeedButton.setOnClickListener(this);
        changeKeysButton.setOnClickListener(this);
        btnLeftView.setOnClickListener(this);
        btnRightView.setOnClickListener(this);
        metronomeButton.setOnClickListener(this);
        // A long press opens MetronomeActivity; returning false means the release still counts as
        // a click, which toggles the metronome as well.
        metronomeButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(MainActivity.this, MetronomeActivity.class);
                startActivity(intent);
                return false;
            }
        });

        // The header texts show only outside the banner markets; with a banner both are hidden.
        if (!MyApp.isBannerMarket() && !MyApp.isAltBannerMarket() && !MyApp.isCustomBannerMarket()) {
            myPianoText.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.GONE);
            myPianoText.setVisibility(View.GONE);
        }

        songTitles = new String[7];
        songTitles[0] = "克罗地亚狂想曲";
        songTitles[1] = "千本樱";
        songTitles[2] = "告白气球";
        songTitles[3] = "铃儿响叮当";
        songTitles[4] = "七里香";
        songTitles[5] = "哈巴涅拉";
        songTitles[6] = "当爱已成往事";

        //获得当前设备的屏幕宽度
        Display d = getWindowManager().getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        try {
            Class.forName("android.view.Display")
                    .getMethod("getRealMetrics", DisplayMetrics.class)
                    .invoke(d, realDisplayMetrics);
        } catch (Exception e) {
            e.printStackTrace();
        }
        screenWidth = realDisplayMetrics.widthPixels;
        // Example: a 1080 px screen with 12 keys gives white 90, black 54 and margin 18 px.
        whiteWidth = screenWidth / keyCount;
        blackWidth = whiteWidth * 0.6;
        keyMargin = whiteWidth * 0.2;
        blackGroup = findViewById(R.id.blackGroup);
        blackGroup.setWhiteWidth((int) Math.round(whiteWidth));
        ViewGroup.LayoutParams keysContainerParams = keysContainer.getLayoutParams();
        // The strip is 52 white keys wide, for example 1080 / 12 times 52 = 4680 px, so exactly
        // keyCount white keys fill the screen.
        keysContainerParams.width = (int) Math.round(screenWidth / (keyCount) * (52));
        keysContainer.setLayoutParams(keysContainerParams);

        colorViewIds = new int[52];
        colorTexts = new TextView[52];

        // Label ids are found by the names color_1 to color_52 and stored 0-based.
        for (int i = 1; i < 53; i++) {
            int colorViewId = getResources().getIdentifier("color_" + i, "id", getPackageName());
            colorViewIds[i - 1] = colorViewId;
        }

        for (int i = 0; i < colorViewIds.length; i++) {
            colorTexts[i] = findViewById(colorViewIds[i]);
            // The font shrinks as more keys share the screen: size 10 under 24 keys, 7 from 24 to
            // 39 and 5 from 40 up.
            if (keyCount < 24) {
                colorTexts[i].setTextSize(10);
            } else if (keyCount >= 24 && keyCount < 40) {
                colorTexts[i].setTextSize(7);
            } else {
                colorTexts[i].setTextSize(5);
            }
            LinearLayout.LayoutParams colorTextParams = new LinearLayout.LayoutParams((int) Math.round(blackWidth),
                    (int) Math.round(blackWidth));
            // Left margin, label and right margin add up to one rounded white key width, 18 + 54 +
            // 18 = 90 px in the example, so each label sits over its own white key.
            colorTextParams.setMargins((int) Math.round(keyMargin), 0, (int) (Math.round(whiteWidth) - Math.round(blackWidth) - Math.round(keyMargin)), 0);
            colorTexts[i].setLayoutParams(colorTextParams);
            // The two labels below the first C get pic1 and each later group of seven labels gets
            // the next drawable; the branches are tried in order, so the first matching range
            // wins.
            if (i < 2) {
                colorTexts[i].setBackgroundResource(R.drawable.pic1);
            } else if (i >= 2 && i < 9) {
                colorTexts[i].setBackgroundResource(R.drawable.pic2);
            } else if (i >= 9 && i < 16) {
                colorTexts[i].setBackgroundResource(R.drawable.pic3);
            } else if (i >= 16 && i < 23) {
                colorTexts[i].setBackgroundResource(R.drawable.pic4);
            } else if (i >= 23 && i < 30) {
                colorTexts[i].setBackgroundResource(R.drawable.pic5);
            } else if (i >= 30 && i < 37) {
                colorTexts[i].setBackgroundResource(R.drawable.pic6);
            } else if (i >= 37 && i < 44) {
                colorTexts[i].setBackgroundResource(R.drawable.pic7);
            } else if (i >= 42 && i < 51) {
                colorTexts[i].setBackgroundResource(R.drawable.pic8);
            } else {
                colorTexts[i].setBackgroundResource(R.drawable.pic9);
            }
        }

        keyViewIds = new int[88];
        // Key ids come from the names s1_btn to s88_btn and are stored 0-based; message 1 builds
        // the same names from 1-based numbers.
        for (int i = 1; i < 89; i++) {
            int keyViewId = getResources().getIdentifier("s" + i + "_btn", "id", getPackageName());
            keyViewIds[i - 1] = keyViewId;
        }
        keyViews = new ImageView[88];
        keyPressed = new boolean[88];
        for (int i = 0; i < keyViews.length; i++) {
            // 根据id初始化ImageView数组
            keyViews[i] = findViewById(keyViewIds[i]);
            // Key views take no clicks themselves; the root touch listener does all hit testing.
            keyViews[i].setClickable(false);        // 设置按键不可点击
            keyPressed[i] = false;          // 初始化bool数组
            // Only white keys get an explicit width and full height; black keys keep their layout
            // and blackGroup places them from the white key width.
            for (int j = 0; j < whiteKeyIndices.length; j++) {
                if (i == whiteKeyIndices[j]) {
                    keyViews[i].setLayoutParams(new LinearLayout.LayoutParams((int) Math.round(whiteWidth), LinearLayout.LayoutParams.MATCH_PARENT));     // 特定序号的琴键调整宽度
                }
            }
        }

        // Every slot starts at -1, meaning no finger.
        pointerKeys = new int[10];
        for (int i = 0; i < pointerKeys.length; i++) {
            pointerKeys[i] = -1;
        }

    }

    //点击监听
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //按下录制键触发事件
            case R.id.record:
                // Android 6.0 以上需要动态申请写存储权限
                if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Request code 0x0b is answered in onRequestPermissionsResult; this tap does
                    // not start recording, so the user taps again once the permission is granted.
                    ActivityCompat.requestPermissions(this, new String[]{permission.WRITE_EXTERNAL_STORAGE}, 0x0b);
                    break;
                }

                // Recording toggles only when no piece is playing.
                if (!playing) {

                    if (!recording) {
                        // Set to 4 because startCountdown decrements before the first display.
                        countdown = 4;
                        // Shows the recording icon while the countdown runs; message 5 starts its
                        // animation.
                        recordButton.setImageResource(R.drawable.recording_icon);
                        startCountdown();
                    } else {
                        recordButton.setImageResource(R.drawable.record);
                        recording = false;
                        // A recording with no notes ends without saving. Otherwise an empty list
                        // marks the end at the stop tick, e.g. stopping 5230 ms after the start
                        // gives tick 523, so a replay ends at that moment.
                        if (!recordedNotes.isEmpty()) {
                            long key = System.currentTimeMillis() - recordStartTime;
                            key = key / tickMillis;
                            recordedNotes.put(key, Arrays.<NoteEvent>asList());
                            showSavingDialog();
                        }
                    }

                }
                break;
            case R.id.recordpause:
                // Cancels the timer and lets message 2 restore the controls; with no timer the tap
                // does nothing.
                if (playTimer != null) {
                    playTimer.cancel();
                    Message msg = new Message();
                    msg.what = 2;
                    handler.sendMessage(msg);
                }
                break;
            case R.id.changedKeys:
                // The dialog reports the chosen key count through onProgress.
                KeyOffsetDialog keyOffsetDialog = new KeyOffsetDialog(MainActivity.this, this, v);
                keyOffsetDialog.show();
                break;
            case R.id.metronome:
                SharedPreferences pd = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                // The tempo comes from the default shared preferences, 120 when unset.
                int defaultBpm = pd.getInt("default_bpm", 120);
                if (!MetronomeEngine.isPlaying()) {
                    MetronomeEngine.setBpm(defaultBpm);
                    MetronomeEngine.start();
                    AnimationDrawable animationDrawable = new AnimationDrawable();
                    Drawable drawable1 = getResources().getDrawable(R.drawable.metronome1);
                    Drawable drawable2 = getResources().getDrawable(R.drawable.metronome2);
                    // Each frame lasts getInterval() milliseconds, so the two images alternate at
                    // the metronome's interval.
                    animationDrawable.addFrame(drawable1, (int) MetronomeEngine.getInterval());
                    animationDrawable.addFrame(drawable2, (int) MetronomeEngine.getInterval());
                    animationDrawable.setOneShot(false);
                    metronomeButton.setImageDrawable(animationDrawable);
                    animationDrawable.start();
                } else {
                    MetronomeEngine.stop();
                    metronomeButton.setImageResource(R.drawable.metronome);
                }
                break;
            case R.id.time0_5x:
                // The speed buttons only set the mode; the running timer task sees the change on
                // its next tick and rebuilds the map.
                speedMode = 1;
                break;
            case R.id.time1x:
                speedMode = 2;
                break;
            case R.id.time2x:
                speedMode = 3;
                break;
            case R.id.setting:
                Intent sp = new Intent(MainActivity.this, SettingActivity.class);
                // Request code 1; the settings screen answers with result 2 or 4 in
                // onActivityResult.
                startActivityForResult(sp, 1);
                break;
            case R.id.btn_left_view:
                // Pages back by one screenful, down to 0. With 12 keys, position 30 goes to 18 and
                // position 10 goes to 0.
                if (scrollPosition > keyCount) {
                    seekBar.setProgress(scrollPosition - keyCount);
                } else {
                    seekBar.setProgress(0);
                }
                break;
            case R.id.btn_left:
                // Moves one white key left unless already at the left end.
                if (scrollPosition > 0) {
                    seekBar.setProgress(scrollPosition - 1);
                }
                break;
            case R.id.btn_right:
                // At the right end, 52 minus keyCount, the position is set unchanged; otherwise it
                // moves one key right.
                if (scrollPosition >= 52 - keyCount) {
                    seekBar.setProgress(scrollPosition);
                } else {
                    seekBar.setProgress(scrollPosition + 1);
                }
                break;
            case R.id.btn_right_view:
                // Pages right by keyCount; SeekBar clamps a value over its maximum, so with 12
                // keys position 35 asks for 47 and stops at 40.
                if (scrollPosition >= 52 - keyCount) {
                    seekBar.setProgress(scrollPosition);
                } else {
                    seekBar.setProgress(scrollPosition + keyCount);
                }
                break;
        }
    }

    @Override
    public void onProgress(int progress) {
        // The dialog value is the visible key count minus 7; the thumb, widths and label sizes are
        // then redone as in initKeyboard and initViews, and progress returns to 0 so the view goes
        // back to the left end.
        keyCount = progress + 7;
        int thumbWidth = ScreenUtils.dpToPx(context, 2 + (5 * keyCount)); // 设置宽度
        int thumbHeight = ScreenUtils.dpToPx(context, 50); // 设置高度
        int transparentColor = Color.parseColor("#66000000");
        GradientDrawable drawable = new GradientDrawable();
        drawable.setSize(thumbWidth, thumbHeight);
        if (keyCount != 52) {
            drawable.setColor(transparentColor);
        }
        seekBar.setThumb(drawable);
        seekBar.setMax((52 - keyCount));
        seekBar.setProgress(0);

        // Same derivation as initViews; a 1080 px screen with 20 keys gives 54, 32.4 and 10.8 px
        // before rounding, so the label margins round to 11 px on each side of a 32 px square.
        whiteWidth = screenWidth / keyCount;
        blackWidth = screenWidth / keyCount * 0.6;
        keyMargin = screenWidth / keyCount * 0.2;
        blackGroup.setWhiteWidth((int) Math.round(whiteWidth));
        ViewGroup.LayoutParams keysContainerParams = keysContainer.getLayoutParams();
        keysContainerParams.width = (int) Math.round(screenWidth / (keyCount) * (52));
        keysContainer.setLayoutParams(keysContainerParams);

        for (int i = 0; i < colorViewIds.length; i++) {
            if (keyCount < 24) {
                colorTexts[i].setTextSize(10);
            } else if (keyCount >= 24 && keyCount < 40) {
                colorTexts[i].setTextSize(7);
            } else {
                colorTexts[i].setTextSize(5);
            }
            LinearLayout.LayoutParams colorTextParams = new LinearLayout.LayoutParams((int) Math.round(blackWidth),
                    (int) Math.round(blackWidth));
            colorTextParams.setMargins((int) Math.round(keyMargin), 0, (int) (Math.round(whiteWidth) - Math.round(blackWidth) - Math.round(keyMargin)), 0);
            colorTexts[i].setLayoutParams(colorTextParams);
            if (i < 2) {
                colorTexts[i].setBackgroundResource(R.drawable.pic1);
            } else if (i >= 2 && i < 9) {
                colorTexts[i].setBackgroundResource(R.drawable.pic2);
            } else if (i >= 9 && i < 16) {
                colorTexts[i].setBackgroundResource(R.drawable.pic3);
            } else if (i >= 16 && i < 23) {
                colorTexts[i].setBackgroundResource(R.drawable.pic4);
            } else if (i >= 23 && i < 30) {
                colorTexts[i].setBackgroundResource(R.drawable.pic5);
            } else if (i >= 30 && i < 37) {
                colorTexts[i].setBackgroundResource(R.drawable.pic6);
            } else if (i >= 37 && i < 44) {
                colorTexts[i].setBackgroundResource(R.drawable.pic7);
            } else if (i >= 42 && i < 51) {
                colorTexts[i].setBackgroundResource(R.drawable.pic8);
            } else {
                colorTexts[i].setBackgroundResource(R.drawable.pic9);
            }

        }
        for (int i = 0; i < keyViews.length; i++) {
            for (int j = 0; j < whiteKeyIndices.length; j++) {
                if (i == whiteKeyIndices[j]) {
                    keyViews[i].setLayoutParams(new LinearLayout.LayoutParams((int) Math.round(whiteWidth), LinearLayout.LayoutParams.MATCH_PARENT));     // 白色琴键调整宽度
                }
            }
        }


    }


    /**
     * Resizes the keyboard for visibleKeys keys without changing keyCount, so message 2 can
     * restore the user's setting. It resets progress to 0 and leaves label backgrounds as they
     * are.
     */
    private void relayoutKeys(int visibleKeys) {
        // 计算 thumb 的宽度和高度
        int thumbWidth = ScreenUtils.dpToPx(context, 2 + (5 * visibleKeys)); // 设置宽度
        int thumbHeight = ScreenUtils.dpToPx(context, 50); // 设置高度
        int transparentColor = Color.parseColor("#66000000");
        GradientDrawable drawable = new GradientDrawable();
        drawable.setSize(thumbWidth, thumbHeight);
        if (visibleKeys != 52) {
            drawable.setColor(transparentColor);
        }
        seekBar.setThumb(drawable);
        seekBar.setMax((52 - visibleKeys));
        seekBar.setProgress(0);
        // With 52 visible keys on a 1080 px screen each white key is about 20.8 px and the strip
        // is exactly the screen width.
        whiteWidth = screenWidth / visibleKeys;
        blackWidth = (screenWidth / visibleKeys) * 0.6;
        keyMargin = (screenWidth / visibleKeys) * 0.2;
        blackGroup.setWhiteWidth((int) Math.round(whiteWidth));
        ViewGroup.LayoutParams keysContainerParams = keysContainer.getLayoutParams();
        keysContainerParams.width = (int) Math.round(screenWidth / (visibleKeys) * (52));
        keysContainer.setLayoutParams(keysContainerParams);
        for (int i = 0; i < colorViewIds.length; i++) {
            if (visibleKeys < 24) {
                colorTexts[i].setTextSize(10);
            } else if (visibleKeys >= 24 && visibleKeys < 40) {
                colorTexts[i].setTextSize(7);
            } else {
                colorTexts[i].setTextSize(5);
            }
            LinearLayout.LayoutParams colorTextParams = new LinearLayout.LayoutParams((int) Math.round(blackWidth),
                    (int) Math.round(blackWidth));
            colorTextParams.setMargins((int) Math.round(keyMargin), 0, (int) (Math.round(whiteWidth) - Math.round(blackWidth) - Math.round(keyMargin)), 0);
            colorTexts[i].setLayoutParams(colorTextParams);
        }

        for (int i = 0; i < keyViews.length; i++) {
            for (int j = 0; j < whiteKeyIndices.length; j++) {
                if (i == whiteKeyIndices[j]) {
                    keyViews[i].setLayoutParams(new LinearLayout.LayoutParams((int) Math.round(whiteWidth), LinearLayout.LayoutParams.MATCH_PARENT));     // 白色琴键调整宽度
                }
            }
        }
    }

    //倒计时
    public void startCountdown() {
        // The first run happens on a new thread; each later run is posted through handler and so
        // runs on the main thread one second after the last. Starting from 4 it sends message 4
        // showing 3, 2 and 1, then message 5, so recording starts about three seconds after the
        // tap.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                countdown--;
                if (countdown > 0) {
                    handler.sendEmptyMessage(4);
                    handler.postDelayed(this, 1000);
                } else {
                    handler.sendEmptyMessage(5);
                }
            }
        };
        new Thread(runnable).start();
    }

    private void updateKeyLabels(int foot) {
        // Style 0 shows numbered notation, 1 letter names with octave, 2 solfege syllables, 3
        // hides every label and 4 shows each white key's index; any other value changes nothing.
        switch (foot) {
            case 0:
                for (int i = 0; i < colorTexts.length; i++) {
                    colorTexts[i].setVisibility(View.VISIBLE);
                    if (i < 2) {
                        // The two labels below the first C are shown as 6 and 7; from label 2 the
                        // digits cycle 1 to 7, e.g. label 9 gives (9 - 2) % 7 = 0, which is "1".
                        colorTexts[0].setText("6");
                        colorTexts[1].setText("7");
                    } else {
                        int colorIndex = i - 2;
                        if (i - 2 >= 7) {
                            colorIndex %= 7;
                        }
                        colorTexts[i].setText(numberNames[colorIndex]);
                    }
                }
                break;
            case 1:
                for (int i = 0; i < colorTexts.length; i++) {
                    colorTexts[i].setVisibility(View.VISIBLE);
                    if (i < 2) {
                        colorTexts[0].setText("A0");
                        colorTexts[1].setText("B0");
                    } else {
                        // Example: label 2 is C1 and label 51 has octave 49 / 7 + 1 = 8 and name
                        // index 0, giving C8.
                        int octave = (i - 2) / 7 + 1;   // 计算当前在哪个八度
                        int colorIndex = i - 2;
                        if (i - 2 >= 7) {
                            colorIndex %= 7;
                        }
                        colorTexts[i].setText(noteNames[colorIndex] + octave);
                    }
                }
                break;
            case 2:
                for (int i = 0; i < colorTexts.length; i++) {
                    colorTexts[i].setVisibility(View.VISIBLE);
                    // The first nine labels are written out in full; from label 9 the syllables
                    // cycle, so label 9 is do.
                    if (i < 9) {
                        colorTexts[0].setText("la");
                        colorTexts[1].setText("xi");
                        colorTexts[2].setText("do");
                        colorTexts[3].setText("re");
                        colorTexts[4].setText("mi");
                        colorTexts[5].setText("fa");
                        colorTexts[6].setText("so");
                        colorTexts[7].setText("la");
                        colorTexts[8].setText("xi");
                    } else {
                        int colorIndex = i - 2;
                        if (i - 2 >= 7) {
                            colorIndex %= 7;
                        }
                        colorTexts[i].setText(solfegeNames[colorIndex]);
                    }
                }
                break;
            case 3:
                for (int i = 0; i < colorTexts.length; i++) {
                    colorTexts[i].setVisibility(View.GONE);
                }
                break;
            case 4:
                // This style sets no visibility, so labels hidden by style 3 stay hidden; label i
                // shows whiteKeyIndices[i], e.g. label 2 shows 3.
                for (int i = 0; i < whiteKeyIndices.length; i++) {
                    colorTexts[i].setText((whiteKeyIndices[i])+"");
                }
                break;
            default:
                break;
        }
    }

    public void togglePlayback() {
        // A second call only clears the flag and cancels the timer. A first call hides the editing
        // controls, shows the speed and pause buttons and starts a Timer that runs at once and
        // then every tickMillis ms; the caller must fill recordedNotes and playbackData
        // beforehand.
        if (playing) {
            playing = false;
            if (playTimer != null) {
                playTimer.cancel();
                playTimer = null;
            }
        } else {
            countText.setVisibility(View.VISIBLE);
            countText.setText(R.string.playing);
            settingButton.setVisibility(View.GONE);
            metronomeButton.setVisibility(View.GONE);
            changeKeysButton.setVisibility(View.GONE);
            adButton.setVisibility(View.GONE);
            slowSpeedButton.setVisibility(View.VISIBLE);
            normalSpeedButton.setVisibility(View.VISIBLE);
            fastSpeedButton.setVisibility(View.VISIBLE);
            recordButton.setVisibility(View.GONE);
            btnRight.setVisibility(View.GONE);
            btnLeft.setVisibility(View.GONE);
            btnRightView.setVisibility(View.GONE);
            btnLeftView.setVisibility(View.GONE);
            recordPauseButton.setVisibility(View.VISIBLE);
            recordPauseButton.setImageResource(R.drawable.playing_icon);
            final AnimationDrawable recordAnim = (AnimationDrawable) recordPauseButton.getDrawable();
            recordAnim.start();
            playing = true;
            // Callers load the notes at 1x, so a new playback starts at 1x whatever the last one
            // used.
            speedMode = lastSpeedMode = 2;
            // A final holder lets the anonymous task advance the count; the task runs on the
            // Timer's own thread.
            final AtomicLong tickCounter = new AtomicLong(0);
            playTimer = new Timer();
            playTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // i is the tick played on this run, starting at 0.
                    long i = tickCounter.getAndIncrement();
                    // Changing speed during playback rebuilds the whole map from playbackData with
                    // the new scaling. The tick goes on from the first time not yet played
                    // (twice the ticks per time unit are 4, 2 and 1 for modes 1, 2 and 3), scaled
                    // as loadTunes scales it, so no note due, nor the end, is passed over.
                    if (speedMode != lastSpeedMode) {
                        long from = 4 >> (lastSpeedMode - 1), to = 4 >> (speedMode - 1);
                        // Example: at tick 101 going from 1x to 2x, from is 2 and to is 1, so i =
                        // (202 + 1) / 2 times 1 / 2 = 50 and the next run checks 51; going from 1x
                        // to 0.5x the same tick becomes 202.
                        i = (i * 2 + from - 1) / from * to / 2;
                        tickCounter.set(i + 1);
                        lastSpeedMode = speedMode;
                        // Cleared first because loadTunes only adds entries.
                        recordedNotes.clear();
                        loadTunes(playbackData, speedMode);
                    }
                    // Map keys are Long, so the long tick is boxed to Long and matches; an int
                    // lookup would never hit. The first tick checked is 0.
                    if (recordedNotes.containsKey(i)) {
                        List<NoteEvent> keyList = recordedNotes.get(i);
                        // An empty list is the end marker: the timer is cancelled and message 2
                        // restores the controls, and the loop that follows has nothing to play.
                        if (keyList.isEmpty()) {
                            playTimer.cancel();
                            Message msg = new Message();
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                        for (NoteEvent event : keyList) {
                            int k = event.getKey();
                            // Numbers below 1000 are keys; larger ones are sent as message 3 with
                            // 1000 subtracted.
                            if (k < 1000) {
                                // The map holds 1-based numbers, so recordKey gets the number
                                // minus one to sound the key while message 1 gets the 1-based
                                // number for the flash.
                                recordKey(event.getKey() - 1);
                                Message msg = new Message();
                                msg.what = 1;
                                msg.arg1 = event.getKey();
                                msg.obj = event.getView();
                                handler.sendMessage(msg);
                            } else {
                                Message msg = new Message();
                                msg.what = 3;
                                k = k - 1000;
                                msg.arg1 = k;
                                handler.sendMessage(msg);
                            }
                        }
                    }
                }
            }, 0, tickMillis);
        }
    }

    /**
     * Parses a JSON array of objects {"time": tick, "tunes": [key, ...]} into recordedNotes,
     * adding 1 to each key. It does not clear the map first, so callers clear it where needed;
     * entries that land on the same tick are merged by putNotes. A parse error stops loading and
     * leaves the entries added so far.
     */
    private void loadTunes(String soundByteString, int mode) {
        try {
            JSONArray jsonArray = new JSONArray(soundByteString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // The time is read as an int and widened to long to match the Long map keys.
                long timeStamp = jsonObject.getInt("time");
                JSONArray keys = jsonObject.getJSONArray("tunes");
                List<NoteEvent> keyList = new ArrayList<>();
                for (int j = 0; j < keys.length(); j++) {
                    // Stored keys are 0-based as recordKey records them; adding 1 gives the
                    // 1-based numbers message 1 expects, e.g. 39 becomes 40.
                    int k = keys.getInt(j) + 1;
                    // No view is attached, so message 1 finds the key view by resource name.
                    NoteEvent noteEvent = new NoteEvent(k, null);
                    keyList.add(noteEvent);
                }
                // Mode 1 (0.5x) doubles each tick and mode 3 (2x) halves it. For example, time 300
                // becomes tick 600, 300 or 150, which at 10 ms per tick is 6 s, 3 s or 1.5 s.
                // Halving uses integer division, so two events can land on the same tick.
                if (mode == 1) {
                    putNotes(timeStamp * 2, keyList);
                } else if (mode == 2) {
                    putNotes(timeStamp, keyList);
                } else {
                    putNotes(timeStamp / 2, keyList);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Keys that share a tick are played together. The end marker (an empty list) stays the last
     * entry: a note on its tick keeps the tick and the marker moves one tick later.
     */
    private void putNotes(long tick, List<NoteEvent> keyList) {
        // Example: at 2x, events at times 300 and 301 both land on tick 150, and the second note
        // list is appended to the first; if one of them is the end marker, the notes keep tick 150
        // and the marker moves to 151.
        List<NoteEvent> earlier = recordedNotes.get(tick);
        if (earlier == null) {
            recordedNotes.put(tick, keyList);
        } else if (earlier.isEmpty() || keyList.isEmpty()) {
            recordedNotes.put(tick, earlier.isEmpty() ? keyList : earlier);
            recordedNotes.put(tick + 1, new ArrayList<NoteEvent>());
        } else {
            earlier.addAll(keyList);
        }
    }

    private void showSavingDialog() {
        // Built once and reused; it cannot be cancelled, so the user waits for the save callback.
        if (savingDialog == null) {
            savingDialog = new LoadingDialog(this);
            savingDialog.setProgressVisible(false);
            savingDialog.setMessage(getString(R.string.saveing));
            savingDialog.setCanceledOnTouchOutside(false);
            savingDialog.setCancelable(false);
            savingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }
        savingDialog.setMessage(getString(R.string.in_processing));
        savingDialog.show();
        // On success the save options dialog follows; on error only a toast shows and the notes
        // stay in recordedNotes.
        ResourceLoader.getInstance().saveRecording(new SoundCallbacks.SaveCallback() {
            @Override
            public void onSaved() {
                savingDialog.dismiss();
                showSaveOptions();
            }

            @Override
            public void onError() {
                savingDialog.dismiss();
                Toast.makeText(MainActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showSaveOptions() {
        // Cannot be cancelled, so the user must choose save or cancel; cancel tells ResourceLoader
        // to drop the pending save.
        SaveDialog dialog = new SaveDialog(this, getResources());
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setListener(new SaveDialog.Listener() {

            @Override
            public void onSave(String filename, boolean exportAll) {
                // Reuses the saving dialog that showSavingDialog built, since that method always
                // runs first.
                savingDialog.setMessage(getString(R.string.saveing));
                savingDialog.show();
                ResourceLoader.getInstance().exportRecording(new SoundCallbacks.ExportCallback() {
                    @Override
                    public void onExported(String path) {
                        savingDialog.dismiss();
                        // An empty or null path counts as failure; otherwise the file actions
                        // dialog offers replay and delete.
                        if (TextUtils.isEmpty(path)) {
                            Toast.makeText(MainActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
                        } else {
                            showRecordingDialog(path);
                        }

                        // Whatever the export result, the note map is also written as text to the
                        // player directory, named from the app name and a timestamp; Locale.US
                        // keeps the timestamp digits ASCII whatever the device locale.
                        try {
                            SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
                            String filename = MyApp.getInstance().getString(R.string.app_name_common) + "_" + timeFormat.format(new Date()) + ".txt";
                            String filePath = StoragePaths.getPlayerDir(MyApp.getInstance()) + File.separator + filename;
                            String data = RecordingSerializer.serialize(recordedNotes);
                            // try-with-resources closes the stream; write errors are only printed.
                            try (FileOutputStream fos = new FileOutputStream(filePath)) {
                                fos.write(data.getBytes());
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, filename, exportAll);
            }

            @Override
            public void onCancel() {
                ResourceLoader.getInstance().cancelSave();
            }
        });
        dialog.show();
    }

    private void showRecordingDialog(String path) {
        // The value 1 and the exported path are passed to FileActionDialog with the replay and
        // delete callbacks.
        FileActionDialog dialog = new FileActionDialog(this, 1, path, new FileActionDialog.Listener() {
            @Override
            public void onReplay() {
                // Replays the notes just recorded at normal speed; the loaded notes replace the
                // ones they were serialized from.
                String data = RecordingSerializer.serialize(recordedNotes);
                // Kept so a speed change during the replay can reload the piece.
                playbackData = null;
                playbackData = data;
                recordedNotes.clear();
                loadTunes(data, 2);
                togglePlayback();
            }

            @Override
            public void onDelete(String path) {
                File file = new File(path);
                // A toast shows only when the file was deleted; a failed delete is silent.
                if (file.delete()) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.delete_succeed, file.getName()), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onDismiss() {
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        dialog.show();
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The menu opens settings without a result, unlike the settings button, so no title or
		// playback change can come back from it.
		boolean ret = true;
		switch (item.getItemId()) {

		case R.id.action_more:
		   	Intent intent = new Intent();
	    	intent.setClass(this, SettingActivity.class);
	    	startActivity(intent);
            return ret;

		default:
			break;
		}
		return false;
	}

    @Override
	/**
	 * 接收Intent数据
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Two results come from the settings screen started with request 1: result 2 picks a
		// header title by the "jianpu" index, and result 4 passes a piece to play as JSON in
		// "player".
		if (data != null) {
			if (resultCode == 2 && requestCode == 1) {
				int selectedItem = data.getIntExtra("jianpu", 0);
				switch (selectedItem) {
					case 0:
						// Index 0 restores the default header: the ad container in banner markets
						// and the title texts elsewhere.
						if (MyApp.isBannerMarket() || MyApp.isAltBannerMarket() || MyApp.isCustomBannerMarket()) {
							myPianoText.setVisibility(View.GONE);
							titleText.setVisibility(View.GONE);
							adsContainer.setVisibility(View.VISIBLE);
						} else {
							myPianoText.setVisibility(View.VISIBLE);
							titleText.setVisibility(View.VISIBLE);
							adsContainer.setVisibility(View.GONE);
						}
						break;
					case 1:
						// Indices 1 to 13 each show a song title in place of the ad; any other
						// index changes nothing.
						myPianoText.setVisibility(View.GONE);
						titleText.setText(getString(R.string.happybirthday));
						titleText.setVisibility(View.VISIBLE);
						adsContainer.setVisibility(View.GONE);
						break;
					case 2:
						myPianoText.setVisibility(View.GONE);
						titleText.setText(getString(R.string.twotigers));
						titleText.setVisibility(View.VISIBLE);
						adsContainer.setVisibility(View.GONE);
						break;
					case 3:
						myPianoText.setVisibility(View.GONE);
						titleText.setText(getString(R.string.stars));
						titleText.setVisibility(View.VISIBLE);
						adsContainer.setVisibility(View.GONE);
						break;
					case 4:
						myPianoText.setVisibility(View.GONE);
						titleText.setText(getString(R.string.ding));
						titleText.setVisibility(View.VISIBLE);
						adsContainer.setVisibility(View.GONE);
						break;
					case 5:
						myPianoText.setVisibility(View.GONE);
						titleText.setText(getString(R.string.mom));
						titleText.setVisibility(View.VISIBLE);
						adsContainer.setVisibility(View.GONE);
						break;
					case 6:
						myPianoText.setVisibility(View.GONE);
						titleText.setText(getString(R.string.brush));
						titleText.setVisibility(View.VISIBLE);
						adsContainer.setVisibility(View.GONE);
						break;
					case 7:
						myPianoText.setVisibility(View.GONE);
						titleText.setText(getString(R.string.schooling));
						titleText.setVisibility(View.VISIBLE);
						adsContainer.setVisibility(View.GONE);
						break;
					case 8:
						myPianoText.setVisibility(View.GONE);
						titleText.setText(getString(R.string.rose));
						titleText.setVisibility(View.VISIBLE);
						adsContainer.setVisibility(View.GONE);
						break;
					case 9:
						myPianoText.setVisibility(View.GONE);
						titleText.setText(getString(R.string.wind));
						titleText.setVisibility(View.VISIBLE);
						adsContainer.setVisibility(View.GONE);
						break;
					case 10:
						myPianoText.setVisibility(View.GONE);
						titleText.setText(getString(R.string.friend));
						titleText.setVisibility(View.VISIBLE);
						adsContainer.setVisibility(View.GONE);
						break;
					case 11:
						myPianoText.setVisibility(View.GONE);
						titleText.setText(getString(R.string.dance));
						titleText.setVisibility(View.VISIBLE);
						adsContainer.setVisibility(View.GONE);
						break;
					case 12:
						myPianoText.setVisibility(View.GONE);
						titleText.setText(getString(R.string.boat));
						titleText.setVisibility(View.VISIBLE);
						adsContainer.setVisibility(View.GONE);
						break;
					case 13:
						myPianoText.setVisibility(View.GONE);
						titleText.setText(getString(R.string.hat));
						titleText.setVisibility(View.VISIBLE);
						adsContainer.setVisibility(View.GONE);
						break;
					default:
				}
			}
			//说明是选择播放音乐
			if (resultCode == 4 && requestCode == 1) {
				String processedPlayList = data.getStringExtra("player");
				// Without the extra nothing plays; otherwise the piece is loaded at 1x into a
				// cleared map and played at once, with playbackData kept for speed changes.
				if (processedPlayList != null) {
					playbackData = null;
					playbackData = processedPlayList;
					recordedNotes.clear();
					loadTunes(processedPlayList, 2);
					togglePlayback();
				}
			}
		}
	}

    private boolean recordKey(int keyIndex) {
        // Sounds the key through ResourceLoader by its view id and, while recording, adds a
        // NoteEvent with the 0-based index to the list for the current tick; a press 1234 ms after
        // the start lands on tick 123. It always returns false.
        int resId = keyViewIds[keyIndex];
        ImageView keyView = findViewById(resId);
        ResourceLoader.getInstance().playKey(keyView.getId());
        if (recording) {
            long key = System.currentTimeMillis() - recordStartTime;
            key = key / tickMillis;
            NoteEvent noteEvent = new NoteEvent(keyIndex, keyView);
            // Presses within the same tick share one list and play back together.
            if (recordedNotes.containsKey(key)) {
                recordedNotes.get(key).add(noteEvent);
            } else {
                List<NoteEvent> keyList = new ArrayList<>();
                keyList.add(noteEvent);
                recordedNotes.put(key, keyList);
            }
        }
        return false;
    }

	@Override
	protected void onStart() {
		super.onStart();

		// Reports a page view to the analytics tracker each time the activity starts.
		com.lordavia.ads.core.analytics.EventTracker.getInstance().trackPage("主界面");
	}

    /**
     * 生命周期--》当重新启动该activity的时候，该方法会被调用
     */
	@Override
	protected void onResume() {
		// Labels are reapplied because the settings screen may have changed the stored style.
		super.onResume();
		SharedPreferences preferences = getSharedPreferences("PRE_DEFAULT", MODE_PRIVATE);
		long expireDate = preferences.getLong("KEY_NO_AD_EXPIRE", -1);

		if (adView != null) {
			adView.resume();
		}

		SharedPreferences sp = getSharedPreferences("date", MODE_PRIVATE);
		int foot = sp.getInt("foot", 0);
        updateKeyLabels(foot);

		// 唤醒
		if (wakeLock != null) {
			// A non-counted lock is freed by a single release, so acquiring on every resume stays
			// balanced with the one release in onPause.
			wakeLock.setReferenceCounted(false);
			wakeLock.acquire();
		}
		if (permissionDialog != null && permissionDialog.isShowing()) {
            // The permission tip closes on resume once read storage is granted.
            if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                permissionDialog.dismiss();
            }
        }
	}

    /**
     * 生命周期--》当暂停该activity的时候，该方法会被调用
     */
	@Override
	protected void onPause() {
		// Pausing stops any playback through message 2, so the controls are restored, and stops
		// the metronome with its icon reset.
		super.onPause();
		if (adView != null) {
			adView.pause();
		}
		if (wakeLock != null) {
			wakeLock.release();
		}
        if (playing && playTimer != null) {
            playTimer.cancel();
            Message msg = new Message();
            msg.what = 2;
            handler.sendMessage(msg);
		}
		if (MetronomeEngine.isPlaying()) {
			metronomeButton.setImageResource(R.drawable.metronome);
            MetronomeEngine.stop();
		}
	}

    /**
     * 生命周期--》当摧毁该activity的时候，该方法会被调用
     */
	@Override
	protected void onDestroy() {
		// Frees the banner and unregisters the receiver registered in onCreate.
		super.onDestroy();
		if (adView != null) {
			adView.destroy();
		}
		LocalBroadcastHelper.unregister(hideAdReceiver);

	}

    /**
     * 捕获返回键事件, 按下返回键时弹出退出框
     */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		// Only the first back event opens the exit dialog and is consumed; repeats from holding
		// the key, and every other key, go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			showExitDialog();
			res = true;

		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

    /**
     * 点击返回之后出现弹出框
     */
    private void showExitDialog() {
        // Shows the exit dialog through the framework fragment manager under a fixed tag.
        ExitDialogFragment exitDialogFragment = new ExitDialogFragment();
        exitDialogFragment.show(getFragmentManager(), "BottomExitDialogFragment");

    }

    //定义一个数组用来存储黑键在我的xml文件中编号
    int[] blackKeyIndices = {1, 4, 6, 9, 11, 13, 16, 18, 21, 23, 25,28,30,
        33,35,37,40,42,45,47,49,52,54,57,59,61,64,66,69,71,73,76,78,81,83,85};

    // 查找触摸点所在的琴键, 先查黑键再查白键
    private int findKeyAt(float touchX, float touchY, ImageView[] keyViews) {
        // Black keys are tested first because they lie over the white keys. View bounds become
        // screen coordinates by subtracting scrollOffset from x and adding the strip's top to y; a
        // key at left 1850 with offset 1800 starts at screen x 50. Edges are exclusive.
        for (int i = blackKeyIndices.length - 1; i >= 0; i--) {
            if (touchX > keyViews[blackKeyIndices[i]].getLeft() - scrollOffset
                    && touchX < keyViews[blackKeyIndices[i]].getRight() - scrollOffset
                    && touchY > keyViews[blackKeyIndices[i]].getTop() + keysContainer.getTop()
                    && touchY < keyViews[blackKeyIndices[i]].getBottom() + keysContainer.getTop()) {
                return blackKeyIndices[i];
            }
        }
        // White keys are tested only when no black key matched.
        for (int i = whiteKeyIndices.length - 1; i >= 0; i--) {
            if (touchX > keyViews[whiteKeyIndices[i]].getLeft() - scrollOffset
                    && touchX < keyViews[whiteKeyIndices[i]].getRight() - scrollOffset
                    && touchY > keyViews[whiteKeyIndices[i]].getTop() + keysContainer.getTop()
                    && touchY < keyViews[whiteKeyIndices[i]].getBottom() + keysContainer.getTop()) {
                return whiteKeyIndices[i];
            }
        }
        return -1;
    }

    /**
     * For a white key beside a black key, a touch inside that neighbour's bounds does not count,
     * so the black key wins where they overlap. The modifier is +1 when the next index is black
     * and -1 when the previous is; with black keys on both sides the later table entry decides, so
     * key 5 ends with +1, onNeighbor checks key 6 and onOtherNeighbor key 4.
     */
    private boolean isTouchOnKey(float x, float y, ImageView keyView, int keyIndex) {
        boolean onKey = false;
        int blackKeyModifier = 0;
        boolean onBlackKey = false;

        for (int i = 0; i < blackKeyIndices.length; i++) {
            if (keyIndex + 1 == blackKeyIndices[i]) {
                blackKeyModifier = 1;
                onBlackKey = true;
            } else if (keyIndex - 1 == blackKeyIndices[i]) {
                blackKeyModifier = -1;
                onBlackKey = true;
            }
        }
        if (onBlackKey) {
            // 触摸点落在相邻的键上时, 不算当前键
            boolean onNeighbor = x > keyViews[keyIndex + blackKeyModifier].getLeft() - scrollOffset
                    && x < keyViews[keyIndex + blackKeyModifier].getRight() - scrollOffset
                    && y > keyViews[keyIndex + blackKeyModifier].getTop() + keysContainer.getTop()
                    && y < keyViews[keyIndex + blackKeyModifier].getBottom() + keysContainer.getTop();
            // keyIndex >= 1 keeps key 0, whose modifier is +1, from reading index -1; the y range
            // here comes from the key at keyIndex plus the modifier.
            boolean onOtherNeighbor = keyIndex >= 1
                    && x > keyViews[keyIndex - blackKeyModifier].getLeft() - scrollOffset
                    && x < keyViews[keyIndex - blackKeyModifier].getRight() - scrollOffset
                    && y > keyViews[keyIndex + blackKeyModifier].getTop() + keysContainer.getTop()
                    && y < keyViews[keyIndex + blackKeyModifier].getBottom() + keysContainer.getTop();
            if (!onNeighbor && !onOtherNeighbor
                    && x > keyView.getLeft() - scrollOffset
                    && x < keyView.getRight() - scrollOffset
                    && y > keyView.getTop() + keysContainer.getTop()
                    && y < keyView.getBottom() + keysContainer.getTop()) {
                onKey = true;
            }
        } else {
            // Black keys, and white keys with no black neighbour, use a plain bounds test.
            if (x  > keyView.getLeft() - scrollOffset
                    && x  < keyView.getRight() - scrollOffset
                    && y  > keyView.getTop() + keysContainer.getTop()
                    && y  < keyView.getBottom() + keysContainer.getTop()) {
                onKey = true;
            }
        }
        return onKey;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles the 0x0b request sent by the record button.
        switch (requestCode) {
            case 0x0b:
                // An interrupted request comes back with empty arrays.
                if (permissions.length == 0 || grantResults.length == 0) {
                    break;
                }
                // A denial is any answer whose first entry is not a granted write permission; a
                // new tip dialog is built only when none is showing.
                if (!permissions[0].equals(permission.WRITE_EXTERNAL_STORAGE)
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (permissionDialog == null || !permissionDialog.isShowing()) {
                        StringBuilder permissionDescription = new StringBuilder();
                        // Adds a description for each denied permission, separated by HTML line
                        // breaks that Html.fromHtml renders.
                        for (int i = 0; i < permissions.length; i++) {
                            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                                if (permissions[i].equals(permission.WRITE_EXTERNAL_STORAGE)) {
                                    permissionDescription.append(getString(R.string.desc_write_external_storage));
                                }
                                if (i < permissions.length - 1) {
                                    permissionDescription.append(" <br> ");
                                }
                            }
                        }
                        permissionDialog = new PermissionTipDialog(this);
                        permissionDialog.setDetail(Html.fromHtml(permissionDescription.toString()));
                        permissionDialog.setListener(new PermissionTipDialog.ActionListener() {
                            @Override
                            public void onSettings() {
                            }

                            @Override
                            public void onCancel() {
                                permissionDialog.dismiss();
                            }
                        });
                        // The dialog is built in any case but shown only while the suppress flag
                        // is unset.
                        if (!permissionDialogSuppressed) {
                            permissionDialog.show();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
