/*
 * Robolectric tests for the app manager opened through openScreen(3), covering its installed,
 * backup and APK tabs, the grid adapter's selection callback, and the More popup. The helpers
 * install fake packages whose APKs are sized files in a temporary folder. They switch tabs by
 * touching the tab bar, press buttons by their label text, and confirm alerts and delete dialogs.
 * Loads run synchronously in setup, and each helper idles the main looper so that the loads'
 * results reach the views before any assertion.
 */
package com.fennolor.cleanerboosterapp.filemanager.applications;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolor.cleanerboosterapp.AppTestSupport;
import com.fennolor.cleanerboosterapp.R;
import com.fennolor.cleanerboosterapp.filemanager.FileEntry;
import com.fennolor.cleanerboosterapp.filemanager.util.FileUtils;
import com.fennolor.cleanerboosterapp.filemanager.util.PrefsHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app manager as the home screen's button opens it: its three tabs and the more popup.
 */
@RunWith(RobolectricTestRunner.class)
public class NewAppManagementScreenActivityTest {

    /**
     * Every view intent checked by assertStartedView must carry a content URI with this authority.
     */
    private static final String AUTHORITY = "com.fennolor.cleanerboosterapp.com.creative.cleanerboosterapp.provider";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The package manager shadow used by install() and setPackageArchiveInfo belongs to this
     * application context.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private NewAppManagementScreenActivity activity;

    @Before
    public void setUp() {
        // The loads run on the calling thread; their results come through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void open() {
        // Idling after opening delivers the first tab's load results, so the lists and headers are
        // filled before any test reads them.
        activity = AppTestSupport.openScreen(3, NewAppManagementScreenActivity.class);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Writes size zero bytes, creating any missing parent folders first, so File.length() equals
     * size exactly.
     */
    private static File file(File dir, String name, int size) throws IOException {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    private void install(String pkg, int size) throws IOException {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // Both source paths point at the fake APK, so its byte count is what the screen reports as
        // the app's size, for example 2048 bytes shown as "2.0 KB".
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = file(tmp.getRoot(), pkg + ".apk", size).getPath();
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private void tab(int index) {
        // The tab bar is taken to be the container's second child.
        View bar = ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(1);
        // x = width × (2·index+1)/6 is the centre of the index-th of three equal segments: index 0
        // gives width/6, 1 gives width/2 and 2 gives 5·width/6. Only an ACTION_UP event is sent.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getWidth() * (2 * index + 1) / 6f, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Taps the button with this label on the page that holds the view with this id. */
    private void press(int pageViewId, String label) {
        // The search runs from the page view's parent, so buttons beside the header or list are
        // found; found.get(0) throws if no view has the label.
        ArrayList<View> found = new ArrayList<>();
        ((View) activity.findViewById(pageViewId).getParent()).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private CheckBox rowCheckBox(int listId, int row) {
        // getChildAt counts only laid-out child rows, so row means a visible position.
        return (CheckBox) ((ListView) activity.findViewById(listId)).getChildAt(row).findViewById(R.id.checkBoxApps);
    }

    private void popup(int item) {
        // Opens the More popup first; the item is then looked up in the latest popup window's
        // content.
        press(R.id.viewPager, "More");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    private void confirmAlert() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void confirmDelete() {
        // The delete confirmation is a dialog with an R.id.ok view rather than an AlertDialog
        // button.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void assertStartedView(String path) {
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(AUTHORITY, view.getData().getAuthority());
        // Only the end of the path is compared, because the prefix depends on the provider's path
        // mapping.
        assertTrue(view.getData().getPath().endsWith(path));
    }

    @Test
    public void installedTabListsUserAppsBacksUpAndUninstalls() throws IOException {
        install("com.example.alpha", 2048);
        install("com.example.beta", 1024);
        open();

        // The app's own APK is listed too, so the total is three apps and own + 3072 (2048 + 1024)
        // bytes.
        long own = new File(context.getApplicationInfo().publicSourceDir).length();
        assertEquals("Total Installed Apps : 3,  Size : " + FileUtils.formatSizeWithUnit(own + 3072), text(R.id.headerInstalledApps));
        ListView list = activity.findViewById(R.id.listViewInstalledApps);
        assertEquals("2.0 KB", ((TextView) list.getChildAt(0).findViewById(R.id.appInfoSize)).getText().toString());

        rowCheckBox(R.id.listViewInstalledApps, 0).performClick();
        press(R.id.headerInstalledApps, "Backup");
        // The backup is the source APK copied under the package name into the folder held in the
        // "appsBackupFolder" preference.
        File backup = new File(PrefsHelper.getString("appsBackupFolder", context), "com.example.alpha.apk");
        assertEquals(2048, backup.length());
        assertEquals("Backup created to " + backup.getParent() + ".", ShadowToast.getTextOfLatestToast());

        press(R.id.headerInstalledApps, "Uninstall");
        // Uninstall asks first; only after the positive button is the delete intent started.
        confirmAlert();
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals(Uri.parse("package:com.example.alpha"), delete.getData());
    }

    @Test
    public void backupTabListsBackupsInstallsAndDeletes() throws IOException {
        open();
        // The preference is read only after open().
        File folder = new File(PrefsHelper.getString("appsBackupFolder", context));
        File alpha = file(folder, "alpha.apk", 1024);
        file(folder, "beta.apk", 2048);
        // notes.txt is not an APK and is left out of the count: two apps totalling 1024 + 2048
        // bytes, shown as "3.0 KB".
        file(folder, "notes.txt", 4096);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.alpha";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.example.alpha";
        // Gives alpha.apk archive info for com.example.alpha.
        shadowOf(context.getPackageManager()).setPackageArchiveInfo(alpha.getPath(), info);

        tab(1);
        // Tab 1 is the backup tab, and the tab change itself triggers the load of the folder.
        assertEquals("Total Backup Apps : 2,  Size : 3.0 KB", text(R.id.headerBackupApps));

        // The folder is listed in the file system's order.
        View first = ((ListView) activity.findViewById(R.id.listViewBackupApps)).getChildAt(0);
        // alpha.apk's row is found whether the folder listed it first or second.
        boolean alphaFirst = ((TextView) first.findViewById(R.id.appName)).getText().toString().equals("alpha.apk");
        rowCheckBox(R.id.listViewBackupApps, alphaFirst ? 0 : 1).performClick();
        press(R.id.headerBackupApps, "Install");
        confirmAlert();
        // Install opens alpha.apk through the provider with a view intent.
        assertStartedView("/alpha.apk");

        press(R.id.headerBackupApps, "Delete");
        confirmDelete();
        assertFalse(alpha.exists());
        // Once alpha.apk is deleted the header is recounted: one app of 2048 bytes, "2.0 KB".
        assertEquals("Total Backup Apps : 1,  Size : 2.0 KB", text(R.id.headerBackupApps));
    }

    @Test
    public void apkTabListsApkFilesOpensSelectsAndDeletes() throws IOException {
        // Robolectric's external storage root is the folder the APK tab scans.
        File storage = Environment.getExternalStorageDirectory();
        File game = file(storage, "Download/game.apk", 1024);
        File tool = file(storage, "tool.apk", 1024);
        // The hidden APK and the MP3 are left out, so the tab counts two APKs of 1024 bytes each,
        // shown as "2.0 KB".
        file(storage, ".hidden.apk", 1024);
        file(storage, "song.mp3", 1024);
        open();

        tab(2);
        assertEquals("Total Apps : 2,  Size : 2.0 KB", text(R.id.headerAllApps));
        // A grid row holds two cells, bgColorLayout1 and bgColorLayout2; game.apk fills the first
        // cell of row 0.
        View row = ((ListView) activity.findViewById(R.id.listViewAllApps)).getChildAt(0);
        assertEquals("game.apk", ((TextView) row.findViewById(R.id.folderNameTextView1)).getText().toString());

        // Outside selection mode, a tap opens the APK instead of selecting it.
        row.findViewById(R.id.bgColorLayout1).performClick();
        assertStartedView("/Download/game.apk");

        // A long press on the second cell, tool.apk, starts selection with that file selected and
        // shows the bottom bar.
        row.findViewById(R.id.bgColorLayout2).performLongClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomLayoutAllApps).getVisibility());
        press(R.id.headerAllApps, "Delete");
        confirmDelete();
        assertFalse(tool.exists());
        assertTrue(game.exists());
        // Only game.apk is left: one app of 1024 bytes.
        assertEquals("Total Apps : 1,  Size : 1.0 KB", text(R.id.headerAllApps));
    }

    @Test
    public void apkTabMenuWorksWhileTheGridReloads() throws IOException {
        file(Environment.getExternalStorageDirectory(), "game.apk", 1024);
        open();
        tab(2);

        // A reload (page change or delete) leaves the grid without an adapter until it ends.
        press(R.id.viewPager, "More");
        // The menu is captured first and loadAllApps() is called next, so each menu click lands
        // while the reload is still running.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        activity.loadAllApps();
        menu.findViewById(R.id.popSelectAll).performClick();
        press(R.id.viewPager, "More");
        menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        activity.loadAllApps();
        menu.findViewById(R.id.unMarkAll).performClick();
        // Delivers the reload results; the header shows the single APK again and Unmark All has
        // hidden the bottom bar.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, activity.findViewById(R.id.bottomLayoutAllApps).getVisibility());
        assertEquals("Total Apps : 1,  Size : 1.0 KB", text(R.id.headerAllApps));
    }

    @Test
    public void gridTapsInSelectionModeReportTheChange() throws IOException {
        // Two entries fill one grid row, so the adapter reports a count of 1.
        Vector<FileEntry> items = new Vector<>();
        items.add(new FileEntry(file(tmp.getRoot(), "a.apk", 1)));
        items.add(new FileEntry(file(tmp.getRoot(), "b.apk", 1)));
        int[] changes = {0};
        // The override counts each call to onSelectionChanged in changes[0].
        FolderGridAdapter adapter = new FolderGridAdapter(context, R.layout.file_m_folder_grid_view, items) {
            @Override
            protected void onSelectionChanged() {
                changes[0]++;
            }
        };
        assertEquals(1, adapter.getCount());
        View row = adapter.getView(0, null, new ListView(context));
        // The long press on a.apk starts selection and reports once; the tap on b.apk selects it
        // and reports again, for a total of 2.
        row.findViewById(R.id.bgColorLayout1).performLongClick();
        row.findViewById(R.id.bgColorLayout2).performClick();
        assertTrue(items.get(1).isSelected());
        assertEquals(2, changes[0]);
    }

    @Test
    public void morePopupSelectsAllUnmarksAndShares() throws IOException {
        // The list then has two rows: alpha and the app's own APK.
        install("com.example.alpha", 2048);
        open();

        popup(R.id.popSelectAll);
        assertTrue(rowCheckBox(R.id.listViewInstalledApps, 0).isChecked());
        assertTrue(rowCheckBox(R.id.listViewInstalledApps, 1).isChecked());

        popup(R.id.shareButtonPop);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the SEND_MULTIPLE intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Both selected apps are shared, one stream per APK, with alpha first.
        assertEquals(2, streams.size());
        assertTrue(streams.get(0).getPath().endsWith("/com.example.alpha.apk"));

        popup(R.id.unMarkAll);
        assertFalse(rowCheckBox(R.id.listViewInstalledApps, 0).isChecked());
        assertFalse(rowCheckBox(R.id.listViewInstalledApps, 1).isChecked());
    }
}
