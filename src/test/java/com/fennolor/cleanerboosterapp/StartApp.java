/*
 * Renders one app screen to a PNG. A sticky battery broadcast is sent first, then MainActivity
 * starts with 4 GiB total and 1.5 GiB (3L << 29) free memory; when the "screen" property is set,
 * the activity that openScreen launches is built from its intent and drawn instead of
 * MainActivity.
 */
package com.fennolor.cleanerboosterapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: launches MainActivity in Robolectric, opens the screen numbered by the system
 * property "screen" (MainActivity.openScreen), and writes what the screen shows to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Robolectric keeps no battery broadcast, which a phone always has.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 45).putExtra("scale", 50).putExtra("temperature", 315).putExtra("present", true));
        // The broadcast above reports level 45 of scale 50, which is 90 percent, and a temperature
        // of 315 tenths of a degree, which is 31.5 °C.
        Activity activity = AppTestSupport.startMainActivity(4L << 30, 3L << 29);
        String screen = System.getProperty("screen", "");
        if (!screen.isEmpty()) {
            ((MainActivity) activity).openScreen(Integer.parseInt(screen));
            Intent started = shadowOf(activity).getNextStartedActivity();
            // A screen that starts no activity, or starts one through an intent without a
            // component, leaves MainActivity as the activity drawn.
            if (started != null && started.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, started).setup().get();
            }
        }
        // Four seconds of main-looper time let posted and delayed work run before the view is
        // drawn.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which the xhdpi qualifier sets at 2
        // pixels per dp.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality of 100 does not change the output; the assert fails
            // the run if encoding fails.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }
}
