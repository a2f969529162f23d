/*
 * Exercises selection and the file operations of the file manager's internal-storage list over
 * real files written into Robolectric's external storage: Docs/inner.txt, notes.txt, song.mp3,
 * report.pdf and .hidden. Each test opens screen 9 through AppTestSupport and taps the internal
 * tab; background tasks run inline, so each idle of the main looper delivers their results. The
 * helpers find entries by name in the fragment's item list, drive rows, popup menus and dialogs,
 * and read the selection header, which is "main" while it is hidden. CardDocuments records folders
 * created on a memory card's document tree.
 */
package com.fennolor.cleanerboosterapp.filemanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolor.cleanerboosterapp.AppTestSupport;
import com.fennolor.cleanerboosterapp.R;
import com.fennolor.cleanerboosterapp.filemanager.util.ExternalStorageIo;
import com.fennolor.cleanerboosterapp.filemanager.util.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Selection and file operations of the file manager's internal storage tab, over real files.
 */
@RunWith(RobolectricTestRunner.class)
public class FileOperationsTest {

    private File root;
    private FileManagerHomeScreen screen;

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        root = Environment.getExternalStorageDirectory();
        new File(root, "Docs").mkdirs();
        write("Docs/inner.txt", "inner");
        write("notes.txt", "some notes");
        write("song.mp3", "la");
        write("report.pdf", "%PDF");
        write(".hidden", "");

        // The internal tab is tapped after the first idle, so every test starts on the root's
        // listing.
        screen = AppTestSupport.openScreen(9, FileManagerHomeScreen.class);
        idle();
        tap(R.id.internalTab);
    }

    private void write(String name, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(root, name))) {
            // getBytes uses the platform charset; these texts are ASCII, so each byte count equals
            // the text's length, as "old" gives the 3 bytes the rename test checks.
            out.write(text.getBytes());
        }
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

    private List<String> names() {
        List<String> names = new ArrayList<String>();
        // Names come from the fragment's items in list order, not from row views, so positions
        // match the adapter.
        for (FileEntry entry : fragment().getItems())
            names.add(entry.getFile().getName());
        return names;
    }

    private View row(String name) {
        // The name must be listed: its index in names() is taken as the adapter position.
        return list().getAdapter().getView(names().indexOf(name), null, list());
    }

    private void tapRow(String name) {
        // The click passes the row, its position and id 0.
        list().performItemClick(row(name), names().indexOf(name), 0);
        idle();
    }

    private void longPress(String name) {
        // The long-click listener is called directly, as a long press would call it, with the row,
        // its position and id 0.
        list().getOnItemLongClickListener().onItemLongClick(list(), row(name), names().indexOf(name), 0);
        idle();
    }

    private void menu(int item) {
        // The item is run by its identifier on the latest popup menu, whatever its place on
        // screen.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /** Fills the field of the latest dialog and presses its ok. */
    private Dialog answer(int field, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(field)).setText(text);
        // The ok button is clicked directly, then the looper idles so the dialog's work is done
        // before the caller checks.
        dialog.findViewById(R.id.ok).performClick();
        idle();
        return dialog;
    }

    private String header() {
        // The selected count is read only while the selection header is visible.
        return screen.findViewById(R.id.selectionHeader).getVisibility() == View.VISIBLE
                ? ((TextView) screen.findViewById(R.id.selectedCountText)).getText().toString() : "main";
    }

    private FileListFragment fragment() {
        return (FileListFragment) screen.currentFragment;
    }

    @Test
    public void longPressSelectsAndTheHeaderCountsAndSelects() {
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mainBar).getVisibility());
        // A long press enters selection mode with one entry; plain taps on rows then add or remove
        // entries.
        longPress("notes.txt");
        assertEquals("1 selected", header());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.selectionBar).getVisibility());
        tapRow("Docs");
        assertEquals("2 selected", header());
        tap(R.id.selectMenuButton);
        // The select menu's items by identifier: 2 leaves the two chosen entries as they are, 3
        // raises the count to three and 0 raises it to five.
        menu(2);
        assertEquals("2 selected", header());
        tap(R.id.selectMenuButton);
        menu(3);
        assertEquals("3 selected", header());
        tap(R.id.selectMenuButton);
        menu(0);
        assertEquals("5 selected", header());
        // Cancel leaves selection mode and clears every selection, as countSelected confirms.
        tap(R.id.cancelSelectionButton);
        assertEquals("main", header());
        assertEquals(0, fragment().countSelected());
        // Deselecting the last one also leaves selection mode.
        longPress("song.mp3");
        tapRow("song.mp3");
        assertEquals("main", header());
    }

    private void clipboardButton(int group, int id) {
        ExpandableListView panel = (ExpandableListView) screen.findViewById(R.id.clipboardListView);
        ExpandableListAdapter adapter = panel.getExpandableListAdapter();
        // The group's last child row carries the paste and clear buttons; a new child view is
        // built for that row and the button inside it is clicked.
        adapter.getChildView(group, adapter.getChildrenCount(group) - 1, true, null, panel).findViewById(id).performClick();
        idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void copyAndCutPasteFromTheClipboardPanel() throws Exception {
        // Copy leaves selection mode at once; the file is pasted later from the clipboard panel.
        longPress("notes.txt");
        tap(R.id.copyButton);
        assertEquals("main", header());
        // A real 64 by 48 JPEG is written with ImageIO so the clipboard panel has an image to
        // decode once it is cut.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(root, "Docs/photo.jpg"));
        tapRow("Docs");
        tap(R.id.clipboardButton);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.clipboardListView).getVisibility());
        // Group 0 is the copy of notes.txt; pasting it into Docs copies, so the root still has its
        // file.
        clipboardButton(0, R.id.clipPasteButton);
        assertEquals(screen.getString(R.string.copied_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(root, "notes.txt").exists());
        // Docs now lists its own files and the pasted copy, in name order.
        assertEquals(Arrays.asList("inner.txt", "notes.txt", "photo.jpg"), names());

        // Pasting again asks before it pastes under a new name.
        tap(R.id.clipboardButton);
        clipboardButton(0, R.id.clipPasteButton);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button of the clash dialog renames, so the second copy arrives as
        // notes(1).txt.
        idle();
        assertTrue(new File(root, "Docs/notes(1).txt").exists());

        // A cut group, with an image whose thumbnail the panel decodes, stays in the clipboard when
        // its paste into a folder that has its files is cancelled.
        longPress("inner.txt");
        // inner.txt and photo.jpg, both in Docs, become the cut group, the clipboard's second
        // group at index 1.
        tapRow("photo.jpg");
        tap(R.id.cutButton);
        tap(R.id.clipboardButton);
        clipboardButton(1, R.id.clipPasteButton);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button cancels the paste into Docs, where both files already are, so the
        // panel keeps both groups.
        idle();
        ExpandableListAdapter panel = ((ExpandableListView) screen.findViewById(R.id.clipboardListView)).getExpandableListAdapter();
        assertEquals(2, panel.getGroupCount());
        // Where nothing clashes it moves and leaves the clipboard; clear removes the copy group.
        screen.onBackPressed();
        idle();
        tap(R.id.clipboardButton);
        // Clearing group 0 removes the copy group, so the cut group becomes index 0 for the paste.
        clipboardButton(0, R.id.clipClearButton);
        clipboardButton(0, R.id.clipPasteButton);
        assertEquals(screen.getString(R.string.moved_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(root, "photo.jpg").exists());
        // The move takes inner.txt out of Docs and puts photo.jpg at the root; the same adapter
        // then reports no groups.
        assertFalse(new File(root, "Docs/inner.txt").exists());
        assertEquals(0, panel.getGroupCount());
    }

    private Bitmap drawSlot(View row) {
        // The first image slot of a clipboard row is drawn into a bitmap of its own size so that
        // two slots can be compared pixel by pixel.
        View slot = row.findViewById(R.id.custmImgViewForRiteSideList1);
        Bitmap bitmap = Bitmap.createBitmap(slot.getWidth(), slot.getHeight(), Bitmap.Config.ARGB_8888);
        slot.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aClipboardSlotReboundForAnotherFileAfterASelectionShowsThatFile() throws Exception {
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(root, "photo.jpg"));
        // The listing was made before the photo existed, so it is reloaded to show it.
        fragment().reloadCurrentView();
        idle();
        // photo.jpg, report.pdf and song.mp3 are selected and copied together as one group.
        longPress("photo.jpg");
        tapRow("report.pdf");
        tapRow("song.mp3");
        tap(R.id.copyButton);
        tap(R.id.clipboardButton);
        // The shown first row has the photo's thumbnail; a tap on it unselects the photo.
        ExpandableListView panel = (ExpandableListView) screen.findViewById(R.id.clipboardListView);
        View row = panel.getChildAt(1);
        // The photo's drawing is kept so the test can later prove the slot changed.
        Bitmap photo = drawSlot(row);
        row.findViewById(R.id.custmImgViewForRiteSideList1).performClick();
        idle();
        // Scrolled, the row's view is bound to the second row, whose song has no picture of its own.
        ExpandableListAdapter adapter = panel.getExpandableListAdapter();
        // Passing row as the view to reuse rebinds that same view to child 1; a second, newly
        // built view for child 1 is what it must match.
        adapter.getChildView(0, 1, false, row, panel);
        View fresh = adapter.getChildView(0, 1, false, null, panel);
        idle();
        // The new view is measured and laid out at the row's size, since drawSlot needs a laid-out
        // view with a non-zero size.
        fresh.measure(View.MeasureSpec.makeMeasureSpec(row.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(row.getHeight(), View.MeasureSpec.EXACTLY));
        fresh.layout(0, 0, row.getWidth(), row.getHeight());
        // The rebound slot must no longer show the photo and must draw exactly as a newly bound
        // view for the same child does.
        assertFalse(photo.sameAs(drawSlot(row)));
        assertTrue(drawSlot(fresh).sameAs(drawSlot(row)));
    }

    /** The card's documents provider: it records each document created and lists none. */
    public static class CardDocuments extends ContentProvider {
        /**
         * Display names in the order created; the list's size also numbers the document ids handed
         * back.
         */
        final List<String> created = new ArrayList<String>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Every call is taken as a document creation: DocumentsContract.createDocument sends
            // the parent URI under EXTRA_URI and the name under COLUMN_DISPLAY_NAME, and the first
            // call answers with document CARD-1:1 in the same tree.
            created.add(extras.getString(DocumentsContract.Document.COLUMN_DISPLAY_NAME));
            Bundle out = new Bundle();
            out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(
                    (Uri) extras.getParcelable(DocumentsContract.EXTRA_URI), "CARD-1:" + created.size()));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        /**
         * The other provider methods do nothing; query returns null, so the tree lists no
         * documents.
         */
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aFolderOnACardWhoseVolumeIsNotListedIsMadeUnderTheCardsTree() {
        // The card's app dir shows its root; no storage volume has the tree's id CARD-1.
        final File card = new File(screen.getFilesDir(), "card");
        // Only getExternalFilesDirs is overridden: it adds an app dir under card after the usual
        // one.
        Context phoneWithCard = new ContextWrapper(screen) {
            @Override
            public File[] getExternalFilesDirs(String type) {
                return new File[]{getExternalFilesDir(type), new File(card, "Android/data/" + getPackageName() + "/files/" + type)};
            }
        };
        // The provider is registered under the authority that the tree URI saved next names.
        CardDocuments documents = Robolectric.setupContentProvider(CardDocuments.class, "com.android.externalstorage.documents");
        // The saved tree URI's id is CARD-1 followed by an encoded colon (%3A).
        PrefsHelper.saveString("keyUriExtSdCard", "content://com.android.externalstorage.documents/tree/CARD-1%3A", screen);
        // getDocumentFile must return a document for card/Box, and the provider must have been
        // asked to create exactly one document, named Box.
        assertTrue(ExternalStorageIo.getDocumentFile(phoneWithCard, new File(card, "Box"), true, true) != null);
        assertEquals(Arrays.asList("Box"), documents.created);
    }

    /** Searches for the two files named memo.txt, in the root and in Docs, and selects both. */
    private void selectTwoMemos() throws Exception {
        // The two memos have different texts, so later checks can tell which one ended up where.
        write("memo.txt", "first");
        write("Docs/memo.txt", "second");
        tap(R.id.searchButton);
        // The search dialog's text field has the id zipPassword; "memo" finds both files, in the
        // root and in Docs.
        answer(R.id.zipPassword, "memo");
        assertEquals(Arrays.asList("memo.txt", "memo.txt"), names());
        // A long press on result 0 starts selection and a click on result 1 adds the other memo.
        list().getOnItemLongClickListener().onItemLongClick(list(), list().getAdapter().getView(0, null, list()), 0, 0);
        list().performItemClick(list().getAdapter().getView(1, null, list()), 1, 0);
    }

    /** Opens Box, pastes the clipboard's first group there and answers the clash with Rename. */
    private void pasteIntoBoxWithRename() {
        tapRow("Box");
        tap(R.id.clipboardButton);
        clipboardButton(0, R.id.clipPasteButton);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The idle lets the rename paste finish before the caller reads the files.
        idle();
    }

    @Test
    public void twoCutFilesOfOneNamePastedOverThatNameBothGetNewNames() throws Exception {
        new File(root, "Box").mkdir();
        selectTwoMemos();
        tap(R.id.cutButton);
        // Back leaves the search results for the root, where Box is listed.
        screen.onBackPressed();
        idle();
        // A third memo.txt already in Box makes both incoming files take new names.
        write("Box/memo.txt", "third");
        pasteIntoBoxWithRename();
        // Which memo gets (1) and which gets (2) is not fixed, so the texts are compared as sets;
        // Box's own memo.txt keeps "third".
        assertEquals(new HashSet<String>(Arrays.asList("first", "second")), new HashSet<String>(Arrays.asList(
                read("Box/memo(1).txt"), read("Box/memo(2).txt"))));
        assertEquals("third", read("Box/memo.txt"));
    }

    @Test
    public void twoCutFilesOfOneNamePastedWhereThatNameIsFreeBothArrive() throws Exception {
        new File(root, "Box").mkdir();
        selectTwoMemos();
        tap(R.id.cutButton);
        screen.onBackPressed();
        idle();
        // With Box empty, one memo keeps the free name and the other becomes memo(1).txt.
        pasteIntoBoxWithRename();
        assertEquals(new HashSet<String>(Arrays.asList("first", "second")), new HashSet<String>(Arrays.asList(
                read("Box/memo.txt"), read("Box/memo(1).txt"))));
    }

    @Test
    public void mergingTwoFilesOfOneNameKeepsBoth() throws Exception {
        selectTwoMemos();
        // The reads below look for Merged directly under the root.
        assertTrue(fragment().createFolder("Merged"));
        boolean merged = fragment().moveSelectedTo("Merged");
        // Wherever each memo ends up, both texts must survive at one of the three paths; read
        // gives null for a missing path, which is removed before the compare, and the move reports
        // false.
        HashSet<String> kept = new HashSet<String>(Arrays.asList(read("Merged/memo.txt"), read("memo.txt"), read("Docs/memo.txt")));
        kept.remove(null);
        assertEquals(new HashSet<String>(Arrays.asList("first", "second")), kept);
        assertFalse(merged);
    }

    private String read(String name) throws Exception {
        File file = new File(root, name);
        // A missing file reads as null rather than throwing.
        return file.exists() ? new String(Files.readAllBytes(file.toPath())) : null;
    }

    @Test
    public void deleteAsksFirst() {
        longPress("notes.txt");
        tap(R.id.deleteButton);
        // The cancel button, whose id is cancle, closes the dialog and leaves the file in place.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancle).performClick();
        assertTrue(new File(root, "notes.txt").exists());
        tap(R.id.deleteButton);
        // Ok deletes; after the idle the entry is gone from the list and selection mode has ended.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        idle();
        assertFalse(new File(root, "notes.txt").exists());
        assertFalse(names().contains("notes.txt"));
        assertEquals("main", header());
    }

    @Test
    public void renameGivesTheSelectionTheNewNameAndKeepsTheExtension() throws Exception {
        rename("notes.txt", "memo");
        assertEquals(screen.getString(R.string.files_renamed), ShadowToast.getTextOfLatestToast());
        assertTrue(names().contains("memo.txt"));
        assertFalse(names().contains("notes.txt"));

        // A name that another file already has leaves both files as they were.
        write("memo.pdf", "old");
        rename("report.pdf", "memo");
        assertEquals(screen.getString(R.string.operation_failed), ShadowToast.getTextOfLatestToast());
        // memo.pdf still holds its 3 bytes, "old", so the refused rename overwrote nothing.
        assertEquals(3, new File(root, "memo.pdf").length());
        assertTrue(new File(root, "report.pdf").exists());
    }

    private void rename(String name, String newName) {
        longPress(name);
        tap(R.id.renameButton);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.renameExtension)).setText("");
        // The extension field is emptied first, yet the result is memo.txt, so the old extension
        // is kept.
        answer(R.id.renameName, newName);
    }

    @Test
    public void newFolderAndDraggingTheSelectionToTheMergeCorner() {
        tap(R.id.newFolderButton);
        // The new-folder dialog's field also has the id zipPassword.
        answer(R.id.zipPassword, "Box");
        assertTrue(new File(root, "Box").isDirectory());
        assertTrue(names().contains("Box"));

        // A long press on a selected entry shows the corners; lifting the finger on the top-left
        // one asks for the folder to merge into.
        longPress("notes.txt");
        tapRow("song.mp3");
        // A second long press on notes.txt, which is already selected, shows the corner overlay.
        longPress("notes.txt");
        View corners = screen.findViewById(R.id.longPressView);
        assertEquals(View.VISIBLE, corners.getVisibility());
        Rect listRect = new Rect(), cornersRect = new Rect();
        list().getGlobalVisibleRect(listRect);
        corners.getGlobalVisibleRect(cornersRect);
        // y lies 5 px below the overlay's top in the list's coordinates and x is 5, so the finger
        // lifts on the top-left corner.
        int y = cornersRect.top - listRect.top + 5;
        long now = SystemClock.uptimeMillis();
        // The move and the up go to the list, which follows the drag and reacts to where it ends.
        list().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 5, y, 0));
        list().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
        idle();
        assertEquals(View.GONE, corners.getVisibility());
        answer(R.id.zipPassword, "Box");
        // Box already exists, so the merge is refused with already_exist; the second answer then
        // goes to the latest dialog.
        assertEquals(screen.getString(R.string.already_exist), ShadowToast.getTextOfLatestToast());
        answer(R.id.zipPassword, "Merged");
        // Merged is created and both selected files are moved into it.
        assertEquals(screen.getString(R.string.files_merged), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(root, "Merged/notes.txt").exists());
        assertTrue(new File(root, "Merged/song.mp3").exists());
    }

    @Test
    public void compressIntoAZipAndExtractItFromItsDetails() {
        longPress("Docs");
        tap(R.id.compressButton);
        // The name typed, pack, becomes the archive pack.zip.
        answer(R.id.zipPassword, "pack");
        assertTrue(names().contains("pack.zip"));
        tapRow("pack.zip");
        // Tapping the archive opens its details; the detailDeleteUnzip button there opens the
        // extract dialog, whose name is filled with the archive's name plus " Extracted".
        ShadowDialog.getLatestDialog().findViewById(R.id.detailDeleteUnzip).performClick();
        Dialog extract = ShadowDialog.getLatestDialog();
        assertEquals("pack Extracted", ((EditText) extract.findViewById(R.id.zipPassword)).getText().toString());
        extract.findViewById(R.id.ok).performClick();
        idle();
        // The archive keeps Docs as a folder inside it, so extraction recreates Docs/inner.txt.
        assertTrue(new File(root, "pack Extracted/Docs/inner.txt").exists());

        // An archive that cannot be opened for writing, here in a folder that is not there, fails.
        longPress("notes.txt");
        tap(R.id.compressButton);
        // "June/July" places the archive in a June folder that does not exist, so it cannot be
        // opened for writing.
        answer(R.id.zipPassword, "June/July");
        assertEquals(screen.getString(R.string.operation_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsEverySelectedFile() {
        longPress("notes.txt");
        tapRow("song.mp3");
        tap(R.id.shareButton);
        // The send intent is wrapped in a chooser and read back from the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // One stream for each selected file, two here.
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void detailsOfTheFirstSelected() {
        longPress("notes.txt");
        tap(R.id.detailsButton);
        Dialog details = ShadowDialog.getLatestDialog();
        // Only the first selected file's name and the type "File" are checked.
        assertEquals("notes.txt", ((TextView) details.findViewById(R.id.fileName)).getText().toString());
        assertEquals("File", ((TextView) details.findViewById(R.id.type)).getText().toString());
    }

    @Test
    public void searchListsMatchesAndReloadRepeatsTheLastQuery() throws Exception {
        tap(R.id.searchButton);
        // Search ignores case and looks into subfolders: "INNER" finds Docs/inner.txt.
        answer(R.id.zipPassword, "INNER");
        assertEquals(Arrays.asList("inner.txt"), names());
        assertEquals("Search Results :", fragment().getUrlText());
        // A file added after the search is listed on reload, because reload runs the last query
        // again.
        write("Docs/inner2.txt", "");
        fragment().reloadCurrentView();
        idle();
        assertEquals(Arrays.asList("inner.txt", "inner2.txt"), names());
        screen.onBackPressed();
        idle();
        // Back leaves the results for the folder the search started from.
        assertEquals(root.getAbsolutePath(), fragment().getUrlText());
    }

    /**
     * Runs the queued background work one task at a time and checks that none of it changed the
     * list on screen, which changes only when a result comes to the main thread.
     */
    private void finishBackgroundWork(List<Runnable> background) {
        while (!background.isEmpty()) {
            List<String> shown = names();
            Iterator<FileEntry> untouched = fragment().getItems().iterator();
            // Each task runs outside the looper, and the shown names must be unchanged right after
            // it.
            background.remove(0).run();
            assertEquals(shown, names());
            if (untouched.hasNext())
                untouched.next(); // throws ConcurrentModificationException after any change
            // Idling then delivers that task's result, which may queue more tasks to run.
            idle();
        }
    }

    @Test
    public void searchesAndCategoriesLeaveTheShownListAloneWhileTheyRun() {
        List<Runnable> background = new ArrayList<Runnable>();
        // Tasks are queued instead of run, so each one can be run alone.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        tap(R.id.searchButton);
        answer(R.id.zipPassword, "INNER");
        finishBackgroundWork(background);
        assertEquals(Arrays.asList("inner.txt"), names());
        tap(R.id.categoriesButton);
        // Categories item 0 lists the music files of the storage: song.mp3 only.
        menu(0);
        finishBackgroundWork(background);
        assertEquals(Arrays.asList("song.mp3"), names());
    }

    @Test
    public void categoriesListTheStorageFilesOfTheirKind() throws Exception {
        tap(R.id.categoriesButton);
        menu(0);
        assertEquals("All Music (Internal Storage) :", fragment().getUrlText());
        assertEquals(Arrays.asList("song.mp3"), names());
        tap(R.id.categoriesButton);
        // Categories item 3 lists the documents: report.pdf only.
        menu(3);
        assertEquals("All Documents (Internal Storage) :", fragment().getUrlText());
        assertEquals(Arrays.asList("report.pdf"), names());
        // A reload of the documents goes through the screen, which keeps their filter.
        write("Docs/more.pdf", "");
        fragment().reloadCurrentView();
        idle();
        // The reload keeps the documents filter and finds more.pdf inside Docs; names are in
        // alphabetical order.
        assertEquals(Arrays.asList("more.pdf", "report.pdf"), names());
        // A search there searches the documents; back returns to them, and back again to the folder.
        tap(R.id.searchButton);
        answer(R.id.zipPassword, "more");
        assertEquals(Arrays.asList("more.pdf"), names());
        screen.onBackPressed();
        idle();
        // Back from the search returns to the documents category; the next back returns to the
        // root folder.
        assertEquals("All Documents (Internal Storage) :", fragment().getUrlText());
        screen.onBackPressed();
        idle();
        assertEquals(root.getAbsolutePath(), fragment().getUrlText());
    }

    @Test
    public void optionsAreSavedAndAppliedOnReload() {
        tap(R.id.optionsButton);
        // Options item 1 stores the sort value under "sortKey" and lists folders first, each group
        // in reverse name order; a Master Cleaner folder the test never made also appears.
        menu(1);
        assertEquals(1047, PrefsHelper.getIntDefaultOne("sortKey", screen));
        assertEquals(Arrays.asList("Master Cleaner", "Docs", "song.mp3", "report.pdf", "notes.txt"), names());
        tap(R.id.optionsButton);
        // Options item 7 makes hidden files such as .hidden appear.
        menu(7);
        assertTrue(names().contains(".hidden"));
        tap(R.id.optionsButton);
        // Options item 6 saves grid mode and switches the view to the grid at once.
        menu(6);
        assertTrue(PrefsHelper.getBooleanDefaultFalse("folderTypeStoreKey", screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.foldersGridView).getVisibility());
    }
}
