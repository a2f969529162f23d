/*
 * Robolectric tests of the home screen's RAM ring. On start the ring counts up to the share of
 * memory in use. The boost button kills background packages, then shows a success dialog after a
 * delay and refills the ring from a new reading. The tests advance the main looper's clock by
 * fixed seconds so the count-up animation and the delayed dialog run to completion.
 */
package com.fennolor.cleanerboosterapp.fragments;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.fennolor.cleanerboosterapp.AppTestSupport;
import com.fennolor.cleanerboosterapp.MainActivity;
import com.fennolor.cleanerboosterapp.R;
import com.fennolor.cleanerboosterapp.views.HomeScreenRamCircleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenFragmentTest {

    /**
     * Reads the ring's private currentPercent by reflection, which is the value the count-up has
     * reached so far.
     */
    private static int shownPercent(MainActivity activity) {
        HomeScreenRamCircleView circle = activity.findViewById(R.id.homeScreenRamCircleView1);
        return ReflectionHelpers.getField(circle, "currentPercent");
    }

    @Test
    public void homeCountsUpToTheMemoryInUse() {
        // 1000 MB total with 250 MB free gives 750 / 1000 = 75 % in use. Four seconds of looper
        // time let the count-up reach it.
        MainActivity activity = AppTestSupport.startMainActivity(1000L << 20, 250L << 20);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(75, shownPercent(activity));
    }

    @Test
    public void boostKillsBackgroundAppsThenShowsTheSuccessDialog() {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);
        MainActivity activity = AppTestSupport.startMainActivity(1000L << 20, 500L << 20);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);

        // The kill happens on the click itself, while the success dialog waits on the looper.
        activity.findViewById(R.id.boostBtnHome).performClick();
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        assertEquals("com.example.other", shadowOf(manager).getBackgroundPackage());
        assertNull(ShadowDialog.getLatestDialog());

        // Three more seconds of looper time bring up the dialog.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The ring is refilled from a new reading, one below the usage.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // 500 of 1000 MB in use is 50 %, so the refilled ring ends at 49.
        assertEquals(49, shownPercent(activity));

        dialog.findViewById(R.id.closeDialogBtn).performClick();
        assertFalse(dialog.isShowing());
    }
}
