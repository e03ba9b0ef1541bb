/*
 * Starts a local API server, points ApiRequest at it, and launches whichever activity the
 * package's launch intent names. It checks that this activity is IntroActivity and draws it to a
 * PNG. Four Next presses then start home, which is built from the recorded intent and drawn to a
 * second PNG. settle follows each step so server replies and main-thread posts land before views
 * are read or drawn. The finally block stops the server even when an assertion fails.
 */
package com.obrivio.math.soroban;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.obrivio.math.soroban.activity.IntroActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import apiserver.ApiServer;
import app.backend.ApiRequest;

/**
 * README's start command: the app starts as on a phone, in portrait (MyApplication, then the launcher
 * activity from the manifest) with the API stand-in running, and the screens that show are written
 * to target/start.png (tutorial) and target/home.png (home, after Next ... Start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port")
public class AppStartTest {
    @Test
    public void startsAtTheLauncherAndReachesHome() throws Exception {
        // Port 0 lets the system pick a free port, and baseUrl reports the port it picked.
        ApiServer api = ApiServer.start(0);
        // Set before any activity exists, so the very first requests already reach this server.
        ApiRequest.baseUrl = api.baseUrl();
        try {
            Context app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The class comes from the manifest's launcher entry at run time, so a change of
            // launcher is followed here.
            Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class), launch).setup().get();
            settle();
            assertEquals(IntroActivity.class, screen.getClass());
            shot(screen, "target/start.png");

            for (int page = 0; page < 4; page++) {
                screen.findViewById(R.id.button_next).performClick();
                settle();
            }
            // Robolectric records a started activity without building it, so home is built by hand
            // from the recorded intent.
            Intent home = shadowOf(screen).getNextStartedActivity();
            shot(Robolectric.buildActivity(Class.forName(home.getComponent().getClassName())
                    .asSubclass(Activity.class), home).setup().get(), "target/home.png");
        } finally {
            api.server.stop(0);
        }
    }

    /** Lets the API stand-in answer and the main thread run what is due. */
    private static void settle() throws InterruptedException {
        // Ten rounds of a real 50 ms sleep followed by an idle, about half a second in all. This
        // gives the server's threads time to answer and runs the results they post to the main
        // looper.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void shot(Activity activity, String file) throws Exception {
        settle();
        View root = activity.getWindow().getDecorView();
        // Sized to the laid-out decor view. A zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality of 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
