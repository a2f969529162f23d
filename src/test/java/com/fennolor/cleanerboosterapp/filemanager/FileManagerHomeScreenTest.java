/*
 * Drives the file manager as MainActivity opens it, screen 9, over folders made in Robolectric's
 * external storage: a Docs folder holding inner.txt and a notes.txt at the root. Tests read the
 * address field, the folder list and the tabs. A tab counts as underlined when the pixel 2.5 dp
 * above its bottom, in the middle, has the underline colour, which needs native graphics to draw.
 * Every tap and back press is followed by an idle of the main looper so that posted results reach
 * the views before the asserts.
 */
package com.fennolor.cleanerboosterapp.filemanager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolor.cleanerboosterapp.AppTestSupport;
import com.fennolor.cleanerboosterapp.R;
import com.fennolor.cleanerboosterapp.filemanager.util.FileUtils;
import com.fennolor.cleanerboosterapp.filemanager.util.IconLoader;
import com.fennolor.cleanerboosterapp.filemanager.util.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The file manager as MainActivity opens it, over real folders in Robolectric's external storage.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileManagerHomeScreenTest {

    /**
     * The external storage root, which the internal-storage tab shows as its address.
     */
    private File root;
    private FileManagerHomeScreen screen;

    @Before
    public void setUp() throws Exception {
        // Background work runs at once; its results come with the next idle of the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        root = Environment.getExternalStorageDirectory();
        new File(root, "Docs").mkdirs();
        new File(root, "Docs/inner.txt").createNewFile();
        new File(root, "notes.txt").createNewFile();

        // openScreen starts MainActivity with 4 GiB of total memory, calls its openScreen with 9
        // and builds the activity that this launches.
        screen = AppTestSupport.openScreen(9, FileManagerHomeScreen.class);
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    private ListView list() {
        return (ListView) screen.findViewById(R.id.foldersListView);
    }

    private String address() {
        return ((EditText) screen.findViewById(R.id.urlEditText)).getText().toString();
    }

    private void tapRow(ListView view, String name) {
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            // Rows are built fresh from the adapter instead of taken from the list's children, so
            // entries outside the visible area are found too; the first row with a matching name
            // is clicked.
            View row = view.getAdapter().getView(i, null, view);
            if (((TextView) row.findViewById(R.id.folderNameTextView)).getText().toString().equals(name)) {
                view.performItemClick(row, i, i);
                idle();
                return;
            }
        }
        // The test fails with the name when no row carries it.
        throw new AssertionError(name + " not listed");
    }

    private boolean underlined(int tabId) {
        View tab = screen.findViewById(tabId);
        // The tab is drawn into a bitmap of its own size, so the sampled pixel is in the tab's own
        // coordinates.
        Bitmap bitmap = Bitmap.createBitmap(tab.getWidth(), tab.getHeight(), Bitmap.Config.ARGB_8888);
        tab.draw(new Canvas(bitmap));
        // dpToPx turns 2.5 dp into pixels at the screen's density; at 2 pixels per dp the sampled
        // pixel sits 5 px above the tab's bottom edge.
        return bitmap.getPixel(tab.getWidth() / 2, tab.getHeight() - FileUtils.dpToPx(screen, 2.5f)) == 0xFFF0FF00;
    }

    @Test
    public void homeShowsEachStorageAndOpensItsTab() {
        String internal = FileUtils.getInternalPath();
        // The device panel reads used space, a slash, then total space, each formatted with its
        // unit for the internal path.
        assertEquals(FileUtils.formatSizeWithUnit(FileUtils.getUsedSpace(internal)) + "/" + FileUtils.formatSizeWithUnit(FileUtils.getTotalSpace(internal)),
                ((TextView) screen.findViewById(R.id.deviceMemorySpaceTextView)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.usbStorageLayout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.usbTab).getVisibility());

        // A USB drive is mounted: its panel and tab appear.
        screen.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///storage/usbdisk")));
        // The mount broadcast carries a file: URI for the drive; idling delivers it before the
        // visibility checks.
        idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.usbStorageLayout).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.usbTab).getVisibility());

        // The device panel opens the same file list as the internal tab: the root address, the
        // internal tab underlined and the home tab not.
        tap(R.id.deviceStorageLayout);
        assertTrue(screen.currentFragment instanceof FileListFragment);
        assertEquals(root.getAbsolutePath(), address());
        assertTrue(underlined(R.id.internalTab));
        assertFalse(underlined(R.id.homeTab));
    }

    @Test
    public void browseEntersFoldersAndGoesBack() {
        tap(R.id.internalTab);
        assertEquals(root.getAbsolutePath(), address());
        tapRow(list(), "Docs");
        assertEquals(new File(root, "Docs").getAbsolutePath(), address());
        // Docs holds only inner.txt, so its listing has one entry.
        assertEquals(1, list().getAdapter().getCount());

        // The first back returns from Docs to the root; the second leaves the file list for the
        // storage home fragment, with the home tab underlined again.
        screen.onBackPressed();
        idle();
        assertEquals(root.getAbsolutePath(), address());
        screen.onBackPressed();
        idle();
        assertTrue(screen.currentFragment instanceof StorageHomeFragment);
        assertTrue(underlined(R.id.homeTab));

        // Grid mode shows four entries a row; a right swipe goes back to the home tab.
        PrefsHelper.saveBoolean("folderTypeStoreKey", true, screen);
        // With the grid preference saved as true, the next opening of the internal tab shows the
        // grid view and hides the list.
        tap(R.id.internalTab);
        ListView grid = (ListView) screen.findViewById(R.id.foldersGridView);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, list().getVisibility());
        // The grid adapter counts rows of four entries, rounding up: 5 entries give (5 + 3) / 4 =
        // 2 rows.
        assertEquals((((FileListFragment) screen.currentFragment).getItemCount() + 3) / 4, grid.getAdapter().getCount());
        long now = SystemClock.uptimeMillis();
        // A down at x 100 and an up at x 400, 10 px lower, form a 300 px swipe to the right with
        // no time between them.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 400, 110, 0));
        idle();
        assertTrue(screen.currentFragment instanceof StorageHomeFragment);
    }

    @Test
    public void anIconMadeInXmlLoadsAsNoBitmap() {
        // button_bg is a drawable defined in XML rather than an image, and loadBitmap must return
        // null for it instead of failing.
        assertNull(IconLoader.loadBitmap(screen, R.drawable.button_bg));
    }

    @Test
    public void tappingAFileViewsItThroughTheFileProvider() {
        tap(R.id.internalTab);
        tapRow(list(), "notes.txt");
        // The view intent carries a content: URI from the app's file provider, not a file: path.
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertEquals("com.fennolor.cleanerboosterapp.com.creative.cleanerboosterapp.provider", view.getData().getAuthority());

        // With no app for it, a toast says so.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, Robolectric resolves no activity for the intent, so the second
        // tap must end in the no_handler_for_this_file toast.
        tapRow(list(), "notes.txt");
        assertEquals(screen.getString(R.string.no_handler_for_this_file), ShadowToast.getTextOfLatestToast());
    }
}
