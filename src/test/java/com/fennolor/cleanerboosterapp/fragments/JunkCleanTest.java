/*
 * Robolectric tests of the junk clean and deep clean screens, run on real files in a temporary
 * folder used as external storage. Junk clean scans Android/data/<package>/cache folders in the
 * background and lists the large ones, largest first. It tracks the selected MB, deletes the
 * selected folders on AsyncTask's serial executor, then animates to a finished state. Deep clean
 * reads per-package cache sizes from StorageStatsManager and needs usage access. Background work
 * runs on real threads while the UI waits on the paused main looper, so helpers hold the executor,
 * wait for it to drain, and draw frames by hand.
 */
package com.fennolor.cleanerboosterapp.fragments;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fennolor.cleanerboosterapp.AppTestSupport;
import com.fennolor.cleanerboosterapp.MainActivity;
import com.fennolor.cleanerboosterapp.R;
import com.fennolor.cleanerboosterapp.utils.JunkAppInfo;
import com.fennolor.cleanerboosterapp.views.JunkFragmentCleaningCircleView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Junk clean (home button, openScreen 0) and deep clean (side menu, openScreen 4). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JunkCleanTest {

    /**
     * A fresh folder per test serves as external storage, so created caches and deletions never
     * carry over between tests.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void setUp() {
        // Must come before the activity starts, so the scan roots at the temporary folder.
        ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
        install("com.example.big");
        install("com.example.small");
        activity = AppTestSupport.startMainActivity(4L << 30, 3L << 29);
    }

    @After
    public void tearDown() {
        // Glide keeps a process-wide instance, and tearing it down stops one test's instance from
        // reaching the next.
        Glide.tearDown();
    }

    /**
     * Registers a package whose application info sits on the default storage volume; the
     * deep-clean test keys its storage stats by the same UUID_DEFAULT.
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.storageUuid = StorageManager.UUID_DEFAULT;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private File cache(String pkg, long bytes) throws Exception {
        return appFolder(pkg + "/cache", bytes);
    }

    /**
     * Creates Android/data/<path> under the storage root with one file named c, sized by setLength
     * so no bytes need writing. It returns the folder, whose existence the deletion checks test.
     */
    private File appFolder(String path, long bytes) throws Exception {
        File dir = new File(storage.getRoot(), "Android/data/" + path);
        dir.mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(new File(dir, "c"), "rw")) {
            file.setLength(bytes);
        }
        return dir;
    }

    /** Draws frames (the counters advance in onDraw) until the scan's list is on screen. */
    private ListView scannedList() throws Exception {
        // Tries up to 100 times, 20 ms apart (about two seconds), because the scan runs on a
        // background thread. If the list never appears this returns null and the caller fails.
        for (int i = 0; i < 100 && activity.findViewById(R.id.junk_file_application_list_view) == null; i++) {
            Thread.sleep(20);
            frame();
        }
        // One more idle, so results posted during the last frame reach the adapter.
        ShadowLooper.idleMainLooper();
        return activity.findViewById(R.id.junk_file_application_list_view);
    }

    private void openDeepClean() {
        activity.findViewById(R.id.home_screen_left_menu_icon_layout).performClick();
        // Side menu entries are found by tag, and "4" opens deep clean.
        activity.findViewById(R.id.side_menu).findViewWithTag("4").performClick();
    }

    /** Holds AsyncTask's serial executor (the scan and the deletion) until the latch is released. */
    private static CountDownLatch holdBackground() {
        final CountDownLatch hold = new CountDownLatch(1);
        // The executor runs one task at a time, so this blocking task makes every later one wait.
        // The 10-second limit keeps a latch that is never released from hanging the test.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        return hold;
    }

    /** Waits until the background work queued so far has run; its results wait on the main looper. */
    private static void waitForBackground() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // Queued behind everything submitted earlier, so the latch opens only after that work. If
        // it takes over 10 seconds, the assert fails.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private void tapHomeButton() {
        View circle = activity.findViewById(R.id.junkFragmentCleaningCircleView);
        // The home button is drawn inside the circle view, centred across at 1750/1920 of its
        // height. On a view 1080 wide and 1920 tall the tap lands at (540, 1750).
        float x = circle.getWidth() / 2f, y = circle.getHeight() * 1750f / 1920f;
        circle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        circle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // Idle, so any navigation the tap triggers commits before the caller checks the screen.
        ShadowLooper.idleMainLooper();
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private void frame() {
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // The bitmap matches the window size, so the whole hierarchy draws once.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void junkCleanListsBigCachesDeletesTheSelectedAndGoesHome() throws Exception {
        install("com.example.tiny");
        // The 4 MB and 2 MB caches are listed, and the 99999-byte one is left out, as the count of
        // 2 below shows.
        File big = cache("com.example.big", 4 << 20);
        File small = cache("com.example.small", 2 << 20);
        File tiny = cache("com.example.tiny", 99999);
        // A package whose name holds "cache": its files folder is no cache.
        install("com.example.cachetool");
        File files = appFolder("com.example.cachetool/files", 3 << 20);
        activity.findViewById(R.id.home_screen_junk_button_image).performClick();

        ListView list = scannedList();
        assertEquals(2, list.getCount());
        TextView selected = activity.findViewById(R.id.textViewCacheSelected);
        // Both rows start selected, giving 4 + 2 = 6 of 6 MB.
        assertEquals("6 / 6 MB", selected.getText().toString());
        // Rows sort largest first, so row 1 is the 2 MB cache, and deselecting it leaves 4.
        list.getChildAt(1).performClick();
        assertEquals("4 / 6 MB", selected.getText().toString());
        // Select all, off and on again, checks both rows, and the MB to clean follows it.
        View selectAll = activity.findViewById(R.id.app_list_sellect_all_check_icon);
        selectAll.performClick();
        assertEquals("0 / 6 MB", selected.getText().toString());
        selectAll.performClick();
        assertEquals("6 / 6 MB", selected.getText().toString());

        CountDownLatch hold = holdBackground();
        // The boost icon reacts to ACTION_UP alone. With the executor held, the deletion is queued
        // but cannot run.
        activity.findViewById(R.id.junk_file_boost_bg_icon).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The cleaning has begun; the deletion waits off the main thread, and the home button,
        // not drawn yet, does not react.
        assertTrue(big.exists());
        tapHomeButton();
        assertTrue(screen() instanceof JunkFileFragment2);
        // Releasing the hold lets the deletion run, and waiting on the executor ensures it
        // finished before the file checks.
        hold.countDown();
        waitForBackground();
        assertFalse(big.exists());
        assertFalse(small.exists());
        // The tiny cache was never listed and the files folder is no cache, so both survive.
        assertTrue(tiny.exists());
        assertTrue(files.exists());
        View upper = activity.findViewById(R.id.junkFileFragmentLoadingUpperView1);
        // Frames plus a second of looper time let the upper view finish counting and change its
        // title. maxCount is the 6 MB cleaned.
        for (int i = 0; i < 3; i++) {
            frame();
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Boosted", ReflectionHelpers.getField(upper, "title"));
        assertEquals(6L, (long) ReflectionHelpers.<Long>getField(upper, "maxCount"));

        // Drawn after cleaning, the home button now returns to the home screen.
        tapHomeButton();
        assertTrue(screen() instanceof HomeScreenFragment);
    }

    @Test
    public void junkScanHandsItsListOverOnTheMainThread() throws Exception {
        cache("com.example.big", 4 << 20);
        // The hold keeps the scan queued until the click has been handled. waitForBackground then
        // returns with the scan finished but its main-thread result not yet run.
        CountDownLatch hold = holdBackground();
        activity.findViewById(R.id.home_screen_junk_button_image).performClick();
        ShadowLooper.idleMainLooper();
        hold.countDown();
        waitForBackground();
        // The scan is done, but the shown list and the adapter get its result on the main thread.
        assertEquals(0, ReflectionHelpers.<List<?>>getField(screen(), "junkItems").size());
        ListAdapter adapter = ReflectionHelpers.getField(screen(), "adapter");
        assertEquals(0, adapter.getCount());
        ShadowLooper.idleMainLooper();
        // Running the posted result fills the adapter with the one 4 MB cache.
        assertEquals(1, adapter.getCount());
    }

    @Test
    public void junkItemsSortLargestFirstPastTwoGigabytes() {
        JunkAppInfo big = new JunkAppInfo(), small = new JunkAppInfo();
        // 3L << 30 is 3 GiB, above Integer.MAX_VALUE, so the order is checked on a size that does
        // not fit in an int; 1 << 20 is 1 MiB.
        big.setSize(3L << 30);
        small.setSize(1 << 20);
        List<JunkAppInfo> items = new ArrayList<>(Arrays.asList(small, big));
        Collections.sort(items);
        assertSame(big, items.get(0));
    }

    @Test
    public void cleaningCircleStartsAgainWhileRunningAndAfterStop() {
        // Started twice, then again after a stop: each start runs one new tick.
        JunkFragmentCleaningCircleView circle = new JunkFragmentCleaningCircleView(activity);
        // There is no assertion: the test passes when none of the start and stop calls throws.
        circle.startCleaning();
        circle.startCleaning();
        circle.stopCleaning();
        circle.startCleaning();
        circle.stopCleaning();
    }

    @Test
    public void sdCardHintSelectStartsTheFolderPicker() throws Exception {
        // A scan root the app cannot write to directly (a plain file stands in for such a card).
        ShadowEnvironment.setExternalStorageDirectory(storage.newFile("card").toPath());
        // With that root, opening junk clean shows the SD card hint dialog.
        activity.findViewById(R.id.home_screen_junk_button_image).performClick();
        ShadowLooper.idleMainLooper();

        ShadowDialog.getLatestDialog().findViewById(R.id.select).performClick();
        // Select starts the folder picker for a result.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // The fragment's request 546 reaches its onActivityResult.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        // A cancelled result with no data ends in the wrong-selection toast.
        assertEquals("Wrong selection..!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deepCleanListsAppsWithOverOneMbOfCacheAndOpensTheirSettings() throws Exception {
        // Deep clean needs usage access, granted here through the app op.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        StorageStatsManager stats = (StorageStatsManager) app.getSystemService(Context.STORAGE_STATS_SERVICE);
        for (String pkg : new String[]{"com.example.big", "com.example.small"}) {
            StorageStats stat = new StorageStats();
            // big gets 3,000,000 bytes and small 1,000,000. Only big is over one MB, so the list
            // has one row.
            stat.cacheBytes = pkg.endsWith("big") ? 3000000 : 1000000;
            shadowOf(stats).addStorageStats(StorageManager.UUID_DEFAULT, pkg, Process.myUserHandle(), stat);
        }
        openDeepClean();

        ListView list = scannedList();
        assertEquals(1, list.getCount());
        // Tapping the row opens the system app details page for that package and shows the
        // clear-cache hint toast.
        list.getChildAt(0).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.example.big", settings.getDataString());
        assertEquals(app.getString(R.string.deep_clean_clear_cache_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deepCleanWithoutUsageAccessShowsTheUsageAccessDialog() {
        // With the app op ignored, opening deep clean shows the usage-access dialog with its ok
        // button.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        openDeepClean();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.ok) != null);
    }
}
