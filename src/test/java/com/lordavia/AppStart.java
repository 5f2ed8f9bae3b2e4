/*
 * Drives the app from its launcher entry to the piano screen under Robolectric and saves a PNG of
 * what that screen draws. One test starts a MakerServer, grants every permission the manifest
 * requests, builds the launcher activity, then repeatedly advances the main looper and follows
 * each started activity until one named MainActivity is reached. The decor view is drawn into a
 * bitmap of its laid-out size and written to target/screen.png. The server is stopped last.
 */
package com.lordavia;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.lordavia.standin.MakerServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays the host's part. It starts the stand-in server, resolves the launcher intent, starts that activity, grants
 * the permissions it asks for as a user would, starts each screen the app opens until the piano
 * screen, and saves a picture of it as target/screen.png.
 * Run with: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h400dp-land")
public class AppStart {
    @Test
    public void start() throws Exception {
        MakerServer server = MakerServer.start(18080);
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        // Granting every requested permission up front makes the shadow report each of them as
        // held, so permission checks made by the screens pass without any request being answered.
        shadowOf(app).grantPermissions(info.requestedPermissions);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // The loop runs at most 200 rounds, each with a 20 ms real pause and 100 ms of looper
        // time. That is at least 4 s of wall clock and 20 s of app time before it gives up, and it
        // then pictures whatever screen it reached without failing.
        for (int i = 0; i < 200 && !activity.getClass().getSimpleName().equals("MainActivity"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        }
        View screen = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws when the width or height is zero, so this relies on setup
        // having laid out the decor view.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File out = new File("target/screen.png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Reached " + activity.getClass().getName() + "; picture: " + out.getAbsolutePath());
        server.stop();
    }
}
