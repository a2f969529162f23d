/*
 * Tests the app-usage screens against one installed package labelled "Notes" with two foreground
 * sessions two days back, of one and three minutes. The list activity must show nothing before a
 * range is picked, list Notes with its 4m 0s total once the seven-day range is chosen, and open
 * the detail activity with the package and day. The detail activity must show the label, the two
 * sessions, the total with the number of opens, and a zero Wi-Fi figure.
 */
package com.fennolor.cleanerboosterapp.appusage;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fennolor.cleanerboosterapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowUsageStatsManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUsageTest {
    private static final String PKG = "com.example.notes";
    /**
     * One hour in milliseconds, 3,600,000; 48 * HOUR puts the first session 172,800,000 ms before
     * now.
     */
    private static final long HOUR = 3600_000L;

    @Before
    public void twoSessionsOfNotes() {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo notes = new PackageInfo();
        notes.packageName = PKG;
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = PKG;
        notes.applicationInfo.nonLocalizedLabel = "Notes";
        // nonLocalizedLabel gives the package its "Notes" label without a string resource, which
        // both screens then show.
        shadowOf(app.getPackageManager()).installPackage(notes);
        // Two days ago: 1 minute, then 3 minutes in the foreground.
        long start = System.currentTimeMillis() - 48 * HOUR;
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
        // The events come in pairs: foreground at start, background 60,000 ms later (1 minute),
        // foreground one hour on, background 180,000 ms after that (3 minutes); together 4
        // minutes.
        usage.addEvent(PKG, start, UsageEvents.Event.MOVE_TO_FOREGROUND);
        usage.addEvent(PKG, start + 60_000, UsageEvents.Event.MOVE_TO_BACKGROUND);
        usage.addEvent(PKG, start + HOUR, UsageEvents.Event.MOVE_TO_FOREGROUND);
        usage.addEvent(PKG, start + HOUR + 180_000, UsageEvents.Event.MOVE_TO_BACKGROUND);
        // Async tasks then run on the calling thread, so their results reach the views on the next
        // idle of the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Glide keeps a singleton, so it is torn down after each test to keep its state out of the
        // next Robolectric environment.
        Glide.tearDown();
    }

    @Test
    public void listsTheAppsOfTheChosenRangeAndOpensTheDetail() {
        AppsUsageActivity activity = Robolectric.buildActivity(AppsUsageActivity.class).setup().get();
        ListView apps = activity.findViewById(R.id.apps);
        shadowOf(Looper.getMainLooper()).idle();
        // Before a range is chosen the list is empty.
        assertEquals(0, apps.getCount());

        ((Spinner) activity.findViewById(R.id.range)).setSelection(UsageTimeRange.LAST_SEVEN_DAYS.value);
        shadowOf(Looper.getMainLooper()).idle();
        // Each row is the label, three spaces and the summed foreground time, here 1 minute plus 3
        // minutes.
        assertEquals("Notes   4m 0s", apps.getItemAtPosition(0));

        shadowOf(apps).performItemClick(0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppUsageDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(PKG, detail.getStringExtra("package_name"));
        // The day extra is 2, matching events placed 48 hours back.
        assertEquals(2, detail.getIntExtra("day", -1));
    }

    @Test
    public void detailShowsTheSessionsAndTheTotal() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppUsageDetailActivity.class)
                .putExtra("package_name", PKG).putExtra("day", 2);
        AppUsageDetailActivity activity = Robolectric.buildActivity(AppUsageDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Notes", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.list)).getAdapter().getItemCount());
        // "opened 2 times" counts the two moves to the foreground.
        assertEquals("4m 0s in use, opened 2 times", ((TextView) activity.findViewById(R.id.time)).getText().toString());
        // No network usage is recorded for the package, so the Wi-Fi figure reads 0 B.
        assertEquals("Wi-Fi data: 0 B", ((TextView) activity.findViewById(R.id.data)).getText().toString());
    }
}
