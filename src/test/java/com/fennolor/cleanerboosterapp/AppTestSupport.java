package com.fennolor.cleanerboosterapp;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts MainActivity as the launcher does, on a device that reports its memory.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static MainActivity startMainActivity(long totalMem, long availMem) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = totalMem;
        memory.availMem = availMem;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Opens screen number n from MainActivity, as its home buttons do, and starts the activity
     * that it launches.
     */
    public static <T extends Activity> T openScreen(int number, Class<T> type) {
        MainActivity main = startMainActivity(4L << 30, 0);
        main.openScreen(number);
        return Robolectric.buildActivity(type, shadowOf(main).getNextStartedActivity()).setup().get();
    }
}
