/*
 * Robolectric tests of the battery screen that MainActivity opens with openScreen(2). The screen
 * shows level, temperature and charging state from battery broadcasts and keeps following new
 * ones. Its optimize button kills another package and animates to a success view, and its home
 * button returns home and unregisters the receiver. Its app usage button asks for usage access
 * before opening app usage. Setup sends a sticky battery broadcast before the activity starts, so
 * the screen's receiver gets a reading as soon as it registers, then idles the main looper so that
 * delivery completes.
 */
package com.fennolor.cleanerboosterapp.fragments;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.fennolor.cleanerboosterapp.AppTestSupport;
import com.fennolor.cleanerboosterapp.MainActivity;
import com.fennolor.cleanerboosterapp.R;
import com.fennolor.cleanerboosterapp.appusage.AppsUsageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BatteryFragmentTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    /**
     * Builds a battery-changed intent like the system's. The percentage shown is level over scale,
     * and the temperature extra is in tenths of a degree, so 315 reads as 31.5 °C.
     */
    private static Intent battery(int level, int scale, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_TEMPERATURE, 315);
    }

    @Before
    public void openBatteryScreen() {
        app.sendStickyBroadcast(battery(45, 50, BatteryManager.BATTERY_STATUS_CHARGING));
        // 4L << 30 is 4 GiB. The sticky broadcast above is already waiting for the screen's
        // receiver when the activity starts.
        activity = AppTestSupport.startMainActivity(4L << 30, 0);
        // Screen index 2 is the battery screen. Idling runs the fragment transaction, so the
        // receiver registers and the sticky reading is applied before any assertion.
        activity.openScreen(2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextView text(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void showsTheBatteryBroadcastAndFollowsTheNextOne() {
        // From the sticky broadcast, 45 of a scale of 50 is 90 %, and the charging status shows
        // the charging layout and text.
        assertEquals("90%", text(R.id.battery_saver_battery_percentage_text).getText().toString());
        assertEquals("31.5 \u00b0C", text(R.id.battery_saver_battery_temprature_text).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chargingLayout).getVisibility());
        assertEquals("Charging...", text(R.id.battery_saver_battery_remainig_time_text).getText().toString());

        // A plain, non-sticky broadcast reaches the still-registered receiver once the looper
        // runs. 20 of 100 shows 20 %, and discharging hides the charging layout.
        app.sendBroadcast(battery(20, 100, BatteryManager.BATTERY_STATUS_DISCHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("20%", text(R.id.battery_saver_battery_percentage_text).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.chargingLayout).getVisibility());

        // The menu icon shows the side menu at once, with no idle needed.
        activity.findViewById(R.id.battery_saver_menu_icon).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.side_menu).getVisibility());
    }

    /**
     * xxhdpi checks that the text size asserted below scales with the view's height and not with
     * screen density.
     */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void optimizeKillsBackgroundAppsAndEndsOptimized() {
        // Installs a second package so optimize has something to kill. The activity manager shadow
        // records the last package passed to killBackgroundProcesses.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        activity.findViewById(R.id.battery_saver_optimize_button).performClick();
        assertEquals("com.example.other", shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.battery_saver_optimize_text_layout).getVisibility());

        // The optimizing view counts 0.3 % a frame: about 334 frames to 100 %. Robolectric draws no
        // frames itself, so the test draws them.
        shadowOf(Looper.getMainLooper()).idle();
        View optimizing = activity.findViewById(R.id.batterySaverOpmizingView);
        // The percentage text is 4 % of the view's height in pixels, whatever the density.
        assertEquals(optimizing.getHeight() * 0.04f, ReflectionHelpers.<Paint>getField(optimizing, "paint").getTextSize(), 0.01f);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // 340 frames pass the roughly 334 needed, so the view reaches 100 % and swaps the layouts.
        for (int frame = 0; frame < 340; frame++) {
            optimizing.draw(canvas);
        }
        // At 100 % the progress layout is hidden, and the success layout and its text are shown.
        assertEquals(View.GONE, activity.findViewById(R.id.battery_saver_optimize_text_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.battery_saver_optimize_success_layout).getVisibility());
        assertEquals("Optimized!!", text(R.id.battery_manager_extended_time_text_view).getText().toString());

        // The home button swaps back to the home fragment. The battery views leave the hierarchy
        // and the home boost button appears.
        activity.findViewById(R.id.battery_saver_home_button_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.battery_saver_home_button_image));
        assertNotNull(activity.findViewById(R.id.boostBtnHome));
        // Leaving the screen unregisters its battery receiver.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)));
    }

    /**
     * Usage access is read from the GET_USAGE_STATS app op. While it is ignored, a click shows the
     * permission dialog and starts nothing; once allowed, the same button starts
     * AppsUsageActivity.
     */
    @Test
    public void appUsageButtonAsksForUsageAccessUntilGranted() {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        // Clears activities started during setup, so the null check below sees only what the click
        // started.
        shadowOf(activity).clearNextStartedActivities();
        View usageButton = activity.findViewById(R.id.batteryAppUsageBtn);
        usageButton.performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        usageButton.performClick();
        assertEquals(AppsUsageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
