/*
 * Test helpers that simulate main-thread time, reset the app's process-wide state between tests
 * and reach private fields by reflection. idle advances the main looper's clock. waitFor
 * alternates short real sleeps with idle, so work posted back from background threads gets run,
 * and it fails with an AssertionError after 20 s. newProcess nulls the static instance fields of a
 * fixed list of manager classes and clears other static state; tests call it before building any
 * activity.
 */
package com.lordavia;

import android.media.SoundPool;
import android.os.Looper;

import com.lordavia.common.ad2.AdViewManager;
import com.lordavia.commonapi.UserManager;
import com.lordavia.commonapi.util.PreferenceUtil;
import com.lordavia.commonui.ClientServiceHelper;
import com.lordavia.common.ad2.BannerAdManager;
import com.lordavia.common.ad2.InterstitialAdManager;
import com.lordavia.common.ad2.PrestrainChecker;
import com.lordavia.common.ad2.SplashAdManager;
import com.lordavia.panotron.AudioActivity;
import com.lordavia.panotron.MetronomeEngine;
import com.lordavia.panotron.storage.ResourceLoader;

import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;

import appconfig.AppConfig;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests need of the host: time passing on the main thread while the app's own threads
 * run, and a look at what the sound pool played.
 */
public class Hosts {
    /**
     * Runs every main-looper task that falls due within this many milliseconds of simulated time
     * and moves the looper clock forward by that amount; no real time passes.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Lets main-thread time pass in small steps, with real pauses for background threads, until
     * the condition holds or 20 seconds of real time have passed.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, but each round sleeps 10 ms and idles 50 ms. A full
        // wait of about 2000 rounds can therefore move the looper clock on by up to about 100 s.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            idle(50);
        }
        // The condition is checked once more after the loop, so one that turns true in the last
        // round still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /**
     * The app keeps its managers in static singletons, which outlive the application of one
     * test; each test starts them anew, as a new process would.
     */
    public static void newProcess() throws ReflectiveOperationException {
        for (Class<?> type : new Class<?>[]{InterstitialAdManager.class, AdViewManager.class, BannerAdManager.class,
                SplashAdManager.class, PrestrainChecker.class, UserManager.class, AppConfig.class, PreferenceUtil.class}) {
            // Each listed class must declare a static field named instance; if one is missing,
            // getDeclaredField throws and the test fails. Passing null as the receiver works only
            // because the field is static.
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        ClientServiceHelper.dialogShowing = false;
        // These pieces of static state are reset through their own calls rather than by nulling a
        // field.
        cachedStyles().clear();
        ResourceLoader.getInstance().release();
        MetronomeEngine.stop();
    }

    /**
     * The song lists the song screen keeps per style for as long as the process lives.
     */
    public static Map<?, ?> cachedStyles() {
        try {
            Field field = AudioActivity.class.getDeclaredField("musicCache");
            field.setAccessible(true);
            // The null receiver works only because musicCache is static. The live map is returned,
            // so callers such as newProcess can clear it in place.
            return (Map<?, ?>) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static ShadowSoundPool pianoSounds() throws ReflectiveOperationException {
        // Reads the SoundPool held by the loader singleton and wraps it in its Robolectric shadow,
        // which records the sounds that were played.
        Field field = ResourceLoader.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        return shadowOf((SoundPool) field.get(ResourceLoader.getInstance()));
    }
}
