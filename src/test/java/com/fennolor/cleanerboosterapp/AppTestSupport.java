package com.fennolor.cleanerboosterapp;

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
}
