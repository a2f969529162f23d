/*
 * Robolectric tests for the storage analyzer and its all-files screen. The analyzer tests cover
 * the category sizes, the switch to an SD card, refresh and back. The all-files tests cover
 * sorting, folder navigation, where the sort runs, the details dialog, selection and deletion.
 * Files are created at exact sizes in Robolectric's external storage. Setup grants the permissions
 * the screens need, runs AsyncTask work directly on the calling thread, and adds a MIME type for
 * each extension the test files use.
 */
package com.fennolor.cleanerboosterapp.filemanager.storage_analyzer;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fennolor.cleanerboosterapp.AppTestSupport;
import com.fennolor.cleanerboosterapp.MainActivity;
import com.fennolor.cleanerboosterapp.R;
import com.fennolor.cleanerboosterapp.filemanager.FileEntry;
import com.fennolor.cleanerboosterapp.filemanager.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The storage analyzer and its all-files screen, on files laid out in Robolectric's external
 * storage. Background tasks run at once (direct executor); idle() delivers their results.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageAnalyzerTest {

    private final File root = Environment.getExternalStorageDirectory();

    @Before
    public void setUp() {
        // Grants write-storage and phone-state permissions before any screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The device's MIME table (Robolectric's starts empty).
        String[][] types = {{"txt", "text/plain"}, {"apk", "application/vnd.android.package-archive"},
                {"mp3", "audio/mpeg"}, {"mp4", "video/mp4"}, {"jpg", "image/jpeg"}};
        for (String[] type : types) {
            // Each extension is mapped to a MIME type, because Robolectric's table starts empty.
            shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping(type[0], type[1]);
        }
    }

    private static File file(File dir, String path, int size) throws Exception {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength gives the file its exact size without writing any bytes.
            out.setLength(size);
        }
        return file;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void analyzerShowsStorageAndCategorySizes() throws Exception {
        file(root, "notes.txt", 100);
        file(root, "app.apk", 2048);
        file(root, "Music/song.mp3", 3072);
        file(root, "Movies/clip.mp4", 5120);
        file(root, "DCIM/photo.jpg", 1536);
        file(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "data.bin", 700);
        // 4L << 30 is 4,294,967,296.
        MainActivity main = AppTestSupport.startMainActivity(4L << 30, 0);
        main.openScreen(1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // openScreen(1) starts the analyzer with the action "phoneAnalysis".
        assertEquals("phoneAnalysis", intent.getAction());
        StorageAnalyzerScreenActivity analyzer = Robolectric.buildActivity(StorageAnalyzerScreenActivity.class, intent).setup().get();
        idle();

        assertEquals(View.VISIBLE, analyzer.findViewById(R.id.customAnalyzerCircleIndicator1).getVisibility());
        assertEquals(View.GONE, analyzer.findViewById(R.id.customFillingPercntageView).getVisibility());
        assertEquals("Internal Storage", text(analyzer, R.id.sdPhoneText));
        assertTrue(text(analyzer, R.id.sdPhoneSpaceCount).startsWith("Total Space "
                + FileUtils.formatSizeWithUnit(root.getTotalSpace()) + "\nFree "));
        // Each category shows its bytes in parentheses: 100 → "100 B", 2048 → "2.0 KB", 3072 →
        // "3.0 KB", 5120 → "5.0 KB", 1536 → "1.5 KB", and 700 bytes in Downloads → "700 B".
        assertEquals("(100 B)", text(analyzer, R.id.textFilesSize));
        assertEquals("(2.0 KB)", text(analyzer, R.id.apkFilesSize));
        assertEquals("(3.0 KB)", text(analyzer, R.id.musicFilesSize));
        assertEquals("(5.0 KB)", text(analyzer, R.id.videoFilesSize));
        assertEquals("(1.5 KB)", text(analyzer, R.id.imageFilesSize));
        assertEquals("(700 B)", text(analyzer, R.id.downloadFilesSize));

        // No SD card here: the switch stays on this screen with a toast.
        analyzer.findViewById(R.id.sdPhoneAnalysImageButton).performClick();
        assertEquals(analyzer.getString(R.string.sd_not_available), ShadowToast.getTextOfLatestToast());
        // The toast is the only effect; no activity is started.
        assertNull(shadowOf(analyzer).getNextStartedActivity());

        // With a card, the switch opens its analysis, which counts the card's own Download folder.
        File card = RuntimeEnvironment.getTempDirectory().create("card").toFile();
        file(card, Environment.DIRECTORY_DOWNLOADS + "/film.bin", 900);
        // Setting FileUtils' static externalPath to the card folder makes a card appear available.
        ReflectionHelpers.setStaticField(FileUtils.class, "externalPath", card.getPath());
        analyzer.findViewById(R.id.sdPhoneAnalysImageButton).performClick();
        StorageAnalyzerScreenActivity sd = Robolectric.buildActivity(StorageAnalyzerScreenActivity.class,
                shadowOf(analyzer).getNextStartedActivity()).setup().get();
        idle();
        assertEquals("External Storage", text(sd, R.id.sdPhoneText));
        // Only the card's own Download folder is counted, so its 900-byte file shows as "900 B".
        assertEquals("(900 B)", text(sd, R.id.downloadFilesSize));

        file(root, "more.txt", 200);
        // A refresh rescans storage: 100 + 200 text bytes show as "300 B".
        analyzer.refreshScreen(null);
        idle();
        assertEquals("(300 B)", text(analyzer, R.id.textFilesSize));

        analyzer.onBackPressed();
        assertTrue(analyzer.isFinishing());
    }

    private static List<String> names(StorageDisplayScreenActivity screen) {
        List<String> names = new ArrayList<>();
        for (FileEntry entry : screen.getFileItems()) {
            names.add(entry.getFile().getName());
        }
        return names;
    }

    private static View row(ListView list, int position) {
        // Measuring and laying out at 720×1280 makes the ListView create its child rows; without
        // this, getChildAt can return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.getChildAt(position);
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void confirmDelete() {
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        idle();
    }

    @Test
    public void allFilesListsBySizeOpensDeletesAndSelects() throws Exception {
        file(root, "big/a.bin", 5000);
        file(root, "small/b.bin", 1000);
        file(root, "large.jpg", 4000);
        File tiny = file(root, "tiny.txt", 10);
        Intent intent = new Intent().setAction("phoneAnalysis");
        StorageAnalyzerScreenActivity analyzer = Robolectric.buildActivity(StorageAnalyzerScreenActivity.class, intent).setup().get();
        // The next arrow starts the all-files screen for the storage being analyzed.
        analyzer.sdPhoneNextArrowButton(null);
        StorageDisplayScreenActivity screen = Robolectric.buildActivity(StorageDisplayScreenActivity.class,
                shadowOf(analyzer).getNextStartedActivity()).setup().get();
        idle();
        ListView list = screen.findViewById(R.id.listViewStorageDisplay);
        assertEquals("All Files (Internal Storage)", text(screen, R.id.headerTv));
        // Folders first, then files, each by size; empty folders (Android, the app's) in between.
        List<String> expected = names(screen);
        // big (5000 bytes) comes before small (1000 bytes), and the last two entries are large.jpg
        // (4000) and then tiny.txt (10).
        assertEquals(Arrays.asList("big", "small"), expected.subList(0, 2));
        assertEquals(Arrays.asList("large.jpg", "tiny.txt"), expected.subList(expected.size() - 2, expected.size()));

        // Tapping a folder replaces the list with its contents.
        list.performItemClick(row(list, 0), 0, 0);
        idle();
        assertEquals(Arrays.asList("a.bin"), names(screen));
        // Back lists the parent at once; its sort runs on a worker, and only the main thread
        // reorders the list that the adapter shows.
        List<List<String>> seen = new ArrayList<>();
        // The executor records the names before and after running the task on its own thread and
        // joining it, so equal snapshots show that the worker did not reorder the displayed list.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            seen.add(names(screen));
            Thread worker = new Thread(task);
            worker.start();
            try {
                worker.join();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            seen.add(names(screen));
        });
        screen.onBackPressed();
        // Restores the direct executor for the rest of the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        assertEquals(seen.get(0), seen.get(1));
        idle();
        // Idling delivers the sorted result on the main thread, bringing back the original order.
        assertEquals(expected, names(screen));

        // Details of a file: open hands it to a viewer, delete removes it after confirmation.
        int last = expected.size() - 1;
        list.performItemClick(row(list, last), last, 0);
        Dialog details = ShadowDialog.getLatestDialog();
        details.findViewById(R.id.detailOpen).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The viewer gets a content URI rather than a file URI.
        assertEquals("content", view.getData().getScheme());
        details.findViewById(R.id.detailDeleteUnzip).performClick();
        confirmDelete();
        assertFalse(tiny.exists());
        assertEquals(screen.getString(R.string.files_deleted), ShadowToast.getTextOfLatestToast());
        expected.remove("tiny.txt");
        // The list drops tiny.txt in place, and the order of the other entries is unchanged.
        assertEquals(expected, names(screen));

        // A long press starts selection; the more popup selects all and unmarks all.
        View first = row(list, 0);
        // Calls the long-click listener directly so that row 0 enters selection mode.
        list.getOnItemLongClickListener().onItemLongClick(list, first, 0, 0);
        assertTrue(((CheckBox) first.findViewById(R.id.checkBoxStorageDsplay)).isChecked());
        assertEquals(View.VISIBLE, screen.deleteFilesButton.getVisibility());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.checkBoxStorageDsplay).getVisibility());
        // The More popup is opened with the delete button as its view.
        screen.moreButton(screen.deleteFilesButton);
        popup().getContentView().findViewById(R.id.popSelectAll).performClick();
        for (FileEntry entry : screen.getFileItems()) {
            assertTrue(entry.isSelected());
        }
        screen.moreButton(screen.deleteFilesButton);
        popup().getContentView().findViewById(R.id.unMarkAll).performClick();
        for (FileEntry entry : screen.getFileItems()) {
            assertFalse(entry.isSelected());
        }

        // Tapping in selection mode toggles; Delete asks, then removes the selection.
        list.performItemClick(row(list, 0), 0, 0);
        // After tiny.txt is removed, last - 1 is large.jpg, so big (5000) and large.jpg (4000) are
        // selected: 9000 / 1024 ≈ 8.79, shown as "8.8 KB".
        list.performItemClick(row(list, last - 1), last - 1, 0);
        idle();
        assertEquals("Delete (8.8 KB)", screen.deleteFilesButton.getText().toString());
        screen.deleteFilesButton.performClick();
        confirmDelete();
        assertFalse(new File(root, "big").exists());
        assertFalse(new File(root, "large.jpg").exists());
        // Only the selected folder and file are removed; the unselected small folder keeps b.bin.
        assertTrue(new File(root, "small/b.bin").exists());
        // Once the selection is deleted, the delete button is hidden again.
        assertEquals(View.GONE, screen.deleteFilesButton.getVisibility());

        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
