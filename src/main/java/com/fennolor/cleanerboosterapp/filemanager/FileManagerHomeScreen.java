package com.fennolor.cleanerboosterapp.filemanager;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.cleanerboosterapp.R;
import com.fennolor.cleanerboosterapp.filemanager.util.ClipboardActions;
import com.fennolor.cleanerboosterapp.filemanager.util.FileUtils;
import com.fennolor.cleanerboosterapp.filemanager.util.PrefsHelper;
import com.fennolor.cleanerboosterapp.filemanager.views.CustomViewOnLongPress;
import com.fennolor.cleanerboosterapp.filemanager.views.TabTextCustomView;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

/**
 * The file manager: a tab strip over the storage home page (tab 0) and one FileListFragment per
 * storage (tabs 1 internal, 2 SD card, 3 USB storage; the number is also the fragment type). Tabs
 * of absent storages are hidden. The store page is the last tab (4).
 */
public class FileManagerHomeScreen extends FragmentActivity implements ClipboardActions {

    private static boolean usbMounted = false;

    /**
     * The fragment shown in the container; the storage fragments and their listeners reach it here.
     */
    Fragment currentFragment;
    private StorageHomeFragment storageHomeFragment;
    private TabTextCustomView[] tabs;
    private int currentTab = 0;
    private boolean selectionMode = false;
    private boolean actionsEnabled = false;
    private String searchQuery = "";
    private Vector<File> copiedFiles = new Vector<File>();
    /**
     * The filter of the documents category last opened, which openStorageByType applies again.
     */
    private String documentFilter = null;
    private Vector<ClipboardGroup> clipboard = new Vector<ClipboardGroup>();
    private ClipboardGroup movingGroup;
    private FileClipboardAdapter clipboardAdapter;
    private View title, selectionHeader, bottomBar, mainBar, selectionBar, overlay;
    private TextView selectedCountText;
    private ExpandableListView clipboardListView;
    private CustomViewOnLongPress longPressView;
    private Rect overlayRect = new Rect();

    /**
     * loadFilesOfType filters of the documents entries of the categories menu, and sortKey values of
     * the sort entries of the options menu, in menu order.
     */
    private static final String[] DOCUMENT_FILTERS = {"pdf", "text", "word"};
    private static final int[] SORT_KEYS = {1, 1047, 2, 1034, 3, 2221};

    /**
     * Mount events of a USB mount point show or hide the USB panel and tab; the USB root is
     * looked up again first, so a drive on another candidate path is found.
     */
    private BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Arrays.asList(USB_PATHS).contains(intent.getData().getPath())) {
                FileUtils.refreshStoragePaths(context);
                storageHomeFragment.updateUsbStorage(intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED));
                tabs[3].setVisibility(isUsbMounted() ? View.VISIBLE : View.GONE);
            }
        }
    };

    public static void setUsbMounted(boolean mounted) {
        usbMounted = mounted;
    }

    public static boolean isUsbMounted() {
        return usbMounted;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_m_activity_home_screen);
        // The list adapters read the backup folder path that setup stores.
        FileUtils.setup(this);
        FileUtils.refreshStoragePaths(this);
        setUsbMounted(new File(FileUtils.getSecondaryStoragePath(this)).exists());
        bindControls();

        tabs = new TabTextCustomView[]{(TabTextCustomView) findViewById(R.id.homeTab), (TabTextCustomView) findViewById(R.id.internalTab),
                (TabTextCustomView) findViewById(R.id.sdCardTab), (TabTextCustomView) findViewById(R.id.usbTab), (TabTextCustomView) findViewById(R.id.storeTab)};
        String[] names = getResources().getStringArray(R.array.file_m_tab_names);
        for (int i = 0; i < tabs.length; i++) {
            final int tab = i;
            tabs[i].setText(names[i]);
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTab(tab);
                }
            });
        }
        tabs[2].setVisibility(new File(FileUtils.getExternalPath()).exists() ? View.VISIBLE : View.GONE);
        tabs[3].setVisibility(isUsbMounted() ? View.VISIBLE : View.GONE);

        storageHomeFragment = new StorageHomeFragment();
        showHomeFragment();

        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addDataScheme("file");
        registerReceiver(usbReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(usbReceiver);
        super.onDestroy();
    }

    /**
     * In a storage tab back goes up one folder, and from the storage root to the home page; on the
     * home page it leaves the file manager.
     */
    @Override
    public void onBackPressed() {
        if (currentFragment instanceof FileListFragment) {
            if (!((FileListFragment) currentFragment).backButton())
                showHomeFragment();
            else
                // Back from a search reloads the category searched in; the next back leaves it.
                ((FileListFragment) currentFragment).setCurrentCategory("");
        } else {
            super.onBackPressed();
        }
    }

    private void showFragment(Fragment fragment, int tab) {
        currentFragment = fragment;
        bottomBar.setVisibility(fragment instanceof FileListFragment ? View.VISIBLE : View.GONE);
        hideOverlay();
        getSupportFragmentManager().beginTransaction().replace(R.id.fileManagerContainer, fragment).commit();
        underlineTab(tab);
    }

    private void underlineTab(int tab) {
        currentTab = tab;
        for (int i = 0; i < tabs.length; i++)
            tabs[i].setUnderline(i == tab);
    }

    private void openTab(int tab) {
        documentFilter = null;
        if (tab == 0)
            showHomeFragment();
        else if (tab == 4) {
            resetToMainHeader();
            showFragment(new StoreFragment(), 4);
        } else
            openStorageByType(tab);
    }

    public void showHomeFragment() {
        resetToMainHeader();
        showFragment(storageHomeFragment, 0);
    }

    /**
     * Opens a new list of the storage's root: 1 internal storage, 2 SD card, 3 USB storage.
     * The storage panels of the home page call it through onStoragePanelClick. While that storage
     * shows a documents category, the list reloads it with its filter instead.
     */
    public void openStorageByType(int type) {
        if (documentFilter != null && currentFragment instanceof FileListFragment && currentTab == type) {
            ((FileListFragment) currentFragment).loadDocuments(this, documentFilter, type);
            return;
        }
        String root = type == 1 ? FileUtils.getInternalPath() : type == 2 ? FileUtils.getExternalPath() : FileUtils.getSecondaryStoragePath(this);
        Bundle args = new Bundle();
        args.putSerializable("memoryPath", new File(root));
        FileListFragment fragment = new FileListFragment();
        fragment.setArguments(args);
        resetToMainHeader();
        showFragment(fragment, type);
    }

    /**
     * android:onClick of the home page's storage panels; each panel's tag is its storage type.
     */
    public void onStoragePanelClick(View panel) {
        openStorageByType(Integer.parseInt((String) panel.getTag()));
    }

    /**
     * android:onClick of the header's Help word.
     */
    public void openHelp(View v) {
        startActivity(new Intent(this, HelpScreenActivity.class));
    }

    /**
     * 11 (a left swipe) shows the next tab, 12 (a right swipe) the previous one; hidden tabs are
     * skipped and the ends do not wrap.
     */
    public void navigateSwipe(int direction) {
        int tab = currentTab;
        do {
            tab += direction == 11 ? 1 : -1;
        } while (tab >= 0 && tab < tabs.length && tabs[tab].getVisibility() != View.VISIBLE);
        if (tab >= 0 && tab < tabs.length)
            openTab(tab);
    }

    /**
     * Underlines the tab of the storage whose root is given (the SD card or internal storage).
     */
    public void updateTabUnderlines(String storageRootPath) {
        underlineTab(storageRootPath.equals(FileUtils.getExternalPath()) ? 2 : 1);
    }

    public int getFragmentType() {
        return currentTab;
    }

    /**
     * While the corner overlay shows, the finger (in list coordinates) moves its folder icon;
     * lifting it over a corner merges (1), compresses (2), deletes (3) or shares (4) the selection.
     */
    public void onLongPressTouch(MotionEvent event, int listTopOnScreen) {
        if (longPressView.getVisibility() != View.VISIBLE)
            return;
        longPressView.getGlobalVisibleRect(overlayRect);
        int offset = listTopOnScreen - overlayRect.top;
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            int corner = event.getAction() == MotionEvent.ACTION_UP ? longPressView.hitCorner(event, offset) : 0;
            hideOverlay();
            if (corner == 1)
                showMergeDialog();
            else if (corner == 2)
                showCompressDialog();
            else if (corner == 3)
                showDeleteDialog();
            else if (corner == 4)
                ((FileListFragment) currentFragment).shareSelected();
        } else {
            longPressView.setTouchPoint(event, offset);
            longPressView.highlightCorner(event, offset);
        }
    }

    /**
     * A long press on a selected entry shows the corner overlay over the list.
     */
    public void onSelectedItemLongClick() {
        overlay.setVisibility(View.VISIBLE);
        clipboardListView.setVisibility(View.GONE);
        longPressView.setVisibility(View.VISIBLE);
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode() {
        showSelectionControls(true);
    }

    /**
     * The header shows the count; selection mode ends when the last selected entry is deselected.
     */
    public void updateSelectedCount() {
        int count = ((FileListFragment) currentFragment).countSelected();
        selectedCountText.setText(getString(R.string.fmops_selected_count, count));
        if (count == 0)
            resetToMainHeader();
    }

    public void resetToMainHeader() {
        showSelectionControls(false);
    }

    /**
     * The selection header and bar replace the title and the main bar in selection mode.
     */
    private void showSelectionControls(boolean selection) {
        selectionMode = selection;
        title.setVisibility(selection ? View.GONE : View.VISIBLE);
        selectionHeader.setVisibility(selection ? View.VISIBLE : View.GONE);
        mainBar.setVisibility(selection ? View.GONE : View.VISIBLE);
        selectionBar.setVisibility(selection ? View.VISIBLE : View.GONE);
    }

    public void cancelSelection() {
        ((FileListFragment) currentFragment).clearSelection();
        resetToMainHeader();
    }

    /**
     * A null query repeats the last search, which is how its results are reloaded.
     */
    public void searchForThat(String query) {
        if (query != null) {
            searchQuery = query;
            // The list searches again within the category (or folder) it shows, and back returns to it.
            if (!((FileListFragment) currentFragment).getUrlText().equals("Search Results :"))
                ((FileListFragment) currentFragment).setCurrentCategory(((FileListFragment) currentFragment).getUrlText());
        }
        ((FileListFragment) currentFragment).setSearchActive(true);
        ((FileListFragment) currentFragment).searchForThat(searchQuery);
    }

    public Vector<File> getCopiedFiles() {
        return copiedFiles;
    }

    public void setActionsEnabled(boolean enabled) {
        actionsEnabled = enabled;
    }

    /**
     * True once a storage list has been built; the adapters decode thumbnails only then.
     */
    public boolean isActionsEnabled() {
        return actionsEnabled;
    }

    /**
     * True while the file manager is open, so thumbnails decoded after it closes are dropped.
     */
    public boolean isFileManagerOpen() {
        return !isFinishing();
    }

    /**
     * True while a storage list is shown, so thumbnails are not applied once the home page is back.
     */
    public boolean isStorageListShown() {
        return currentFragment instanceof FileListFragment;
    }

    private void bindControls() {
        title = findViewById(R.id.fileManagerTitle);
        selectionHeader = findViewById(R.id.selectionHeader);
        selectedCountText = (TextView) findViewById(R.id.selectedCountText);
        bottomBar = findViewById(R.id.fileManagerBottomBar);
        mainBar = findViewById(R.id.mainBar);
        selectionBar = findViewById(R.id.selectionBar);
        overlay = findViewById(R.id.fileManagerOverlay);
        longPressView = (CustomViewOnLongPress) findViewById(R.id.longPressView);
        clipboardListView = (ExpandableListView) findViewById(R.id.clipboardListView);
        clipboardAdapter = new FileClipboardAdapter(this, clipboard, getResources().getDisplayMetrics().widthPixels / 2) {
            @Override
            protected void onRemoveItem(ClipboardGroup item) {
                clipboard.remove(item);
                notifyDataSetChanged();
            }

            @Override
            protected void onPasteItem(ClipboardGroup item, int operation) {
                pasteFromClipboard(item, operation);
            }
        };
        clipboardListView.setAdapter(clipboardAdapter);
        // The adapter opens a group by its open flag, so a tap on a group's header flips it.
        clipboardListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                clipboard.get(groupPosition).setOpen(!clipboard.get(groupPosition).isOpen());
                clipboardAdapter.notifyDataSetChanged();
                return true;
            }
        });
    }

    private void hideOverlay() {
        overlay.setVisibility(View.GONE);
        clipboardListView.setVisibility(View.GONE);
        longPressView.setVisibility(View.GONE);
    }

    /**
     * android:onClick of the header's and the bottom bar's buttons.
     */
    public void onBarButtonClick(View button) {
        FileListFragment fragment = (FileListFragment) currentFragment;
        switch (button.getId()) {
            case R.id.cancelSelectionButton:
                cancelSelection();
                break;
            case R.id.selectMenuButton:
                showSelectMenu(button);
                break;
            case R.id.clipboardButton:
                boolean show = clipboardListView.getVisibility() != View.VISIBLE;
                hideOverlay();
                overlay.setVisibility(show ? View.VISIBLE : View.GONE);
                clipboardListView.setVisibility(show ? View.VISIBLE : View.GONE);
                break;
            case R.id.newFolderButton:
                showNewFolderDialog();
                break;
            case R.id.searchButton:
                showSearchDialog();
                break;
            case R.id.categoriesButton:
                showCategoriesMenu(button);
                break;
            case R.id.optionsButton:
                showOptionsMenu(button);
                break;
            case R.id.copyButton:
                addToClipboard(false);
                break;
            case R.id.cutButton:
                addToClipboard(true);
                break;
            case R.id.deleteButton:
                showDeleteDialog();
                break;
            case R.id.renameButton:
                showRenameDialog();
                break;
            case R.id.compressButton:
                showCompressDialog();
                break;
            case R.id.shareButton:
                fragment.shareSelected();
                break;
            case R.id.detailsButton:
                fragment.showDetails(null);
                break;
        }
    }

    /**
     * A popup menu of the array's entries; each item's id is its index.
     */
    private PopupMenu buildMenu(View anchor, int entries, PopupMenu.OnMenuItemClickListener listener) {
        PopupMenu menu = new PopupMenu(this, anchor);
        String[] names = getResources().getStringArray(entries);
        for (int i = 0; i < names.length; i++)
            menu.getMenu().add(0, i, i, names[i]);
        menu.setOnMenuItemClickListener(listener);
        return menu;
    }

    private void showSelectMenu(View anchor) {
        buildMenu(anchor, R.array.fmops_select_menu, new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                FileListFragment fragment = (FileListFragment) currentFragment;
                if (item.getItemId() == 0)
                    fragment.selectAll();
                else if (item.getItemId() == 1)
                    fragment.deselectAll();
                else if (item.getItemId() == 2)
                    fragment.selectFolders();
                else
                    fragment.selectFiles();
                updateSelectedCount();
                return true;
            }
        }).show();
    }

    private void showCategoriesMenu(View anchor) {
        buildMenu(anchor, R.array.fmops_categories_menu, new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                FileListFragment fragment = (FileListFragment) currentFragment;
                if (item.getItemId() == 0)
                    fragment.loadMusic(FileManagerHomeScreen.this, getFragmentType());
                else if (item.getItemId() == 1)
                    fragment.loadImages(FileManagerHomeScreen.this, getFragmentType());
                else if (item.getItemId() == 2)
                    fragment.loadVideos(FileManagerHomeScreen.this, getFragmentType());
                else {
                    documentFilter = DOCUMENT_FILTERS[item.getItemId() - 3];
                    fragment.loadDocuments(FileManagerHomeScreen.this, documentFilter, getFragmentType());
                }
                return true;
            }
        }).show();
    }

    /**
     * Sort order, grid view and hidden files are saved, then the list is loaded again with them.
     */
    private void showOptionsMenu(View anchor) {
        PopupMenu menu = buildMenu(anchor, R.array.fmops_options_menu, new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() < SORT_KEYS.length)
                    PrefsHelper.saveInt("sortKey", SORT_KEYS[item.getItemId()], FileManagerHomeScreen.this);
                else if (item.getItemId() == SORT_KEYS.length)
                    PrefsHelper.saveBoolean("folderTypeStoreKey", !item.isChecked(), FileManagerHomeScreen.this);
                else
                    PrefsHelper.saveBoolean("hiddenFilesKey", !item.isChecked(), FileManagerHomeScreen.this);
                ((FileListFragment) currentFragment).reloadCurrentView();
                return true;
            }
        });
        menu.getMenu().getItem(SORT_KEYS.length).setCheckable(true).setChecked(PrefsHelper.getBooleanDefaultFalse("folderTypeStoreKey", this));
        menu.getMenu().getItem(SORT_KEYS.length + 1).setCheckable(true).setChecked(PrefsHelper.getBooleanDefaultFalse("hiddenFilesKey", this));
        menu.show();
    }

    /**
     * A dialog of the layout given, shown with its cancle button closing it.
     */
    private Dialog showLayoutDialog(int layout) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(layout);
        dialog.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * The one-field name dialog (file_m_dialog_zip_password) with its header and hint.
     */
    private Dialog showNameDialog(int header, int hint) {
        Dialog dialog = showLayoutDialog(R.layout.file_m_dialog_zip_password);
        ((TextView) dialog.findViewById(R.id.dialogZipHeaderText)).setText(header);
        ((TextView) dialog.findViewById(R.id.dialogZipMidText)).setText(hint);
        return dialog;
    }

    private void showNewFolderDialog() {
        final Dialog dialog = showNameDialog(R.string.fmops_new_folder, R.string.fmops_enter_folder_name);
        final EditText nameText = (EditText) dialog.findViewById(R.id.zipPassword);
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileListFragment fragment = (FileListFragment) currentFragment;
                String name = ("" + nameText.getText()).trim();
                if (name.equals(""))
                    return;
                if (fragment.folderExists(name)) {
                    Toast.makeText(getApplicationContext(), R.string.already_exist, Toast.LENGTH_SHORT).show();
                } else if (fragment.createFolder(name)) {
                    dialog.dismiss();
                    fragment.reloadCurrentView();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showMergeDialog() {
        Dialog dialog = showNameDialog(R.string.fmops_merge, R.string.fmops_merge_hint);
        dialog.findViewById(R.id.ok).setOnClickListener(new MergeFolderClickListener(this, (EditText) dialog.findViewById(R.id.zipPassword), dialog));
    }

    private void showRenameDialog() {
        Dialog dialog = showLayoutDialog(R.layout.file_m_dialog_rename);
        dialog.findViewById(R.id.ok).setOnClickListener(new RenameClickListener(this, (EditText) dialog.findViewById(R.id.renameName), dialog,
                (EditText) dialog.findViewById(R.id.renameExtension)));
    }

    private void showCompressDialog() {
        final Dialog dialog = showNameDialog(R.string.fmops_compress, R.string.fmops_enter_zip_name);
        final EditText nameText = (EditText) dialog.findViewById(R.id.zipPassword);
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = ("" + nameText.getText()).trim();
                if (name.equals(""))
                    return;
                if (((FileListFragment) currentFragment).zipExists(name)) {
                    Toast.makeText(getApplicationContext(), R.string.already_exist, Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    ((FileListFragment) currentFragment).compressSelected(name);
                }
            }
        });
    }

    private void showSearchDialog() {
        final Dialog dialog = showNameDialog(R.string.fmops_search, R.string.fmops_enter_search);
        final EditText queryText = (EditText) dialog.findViewById(R.id.zipPassword);
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (("" + queryText.getText()).trim().equals(""))
                    return;
                dialog.dismiss();
                searchForThat(("" + queryText.getText()).trim());
            }
        });
    }

    private void showDeleteDialog() {
        final Dialog dialog = showLayoutDialog(R.layout.file_m_dialog_delete);
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                boolean deleted = ((FileListFragment) currentFragment).deleteSelected();
                Toast.makeText(getApplicationContext(), deleted ? R.string.fmops_files_deleted : R.string.operation_failed, Toast.LENGTH_SHORT).show();
                resetToMainHeader();
                ((FileListFragment) currentFragment).reloadCurrentView();
            }
        });
    }

    /**
     * Copy (or cut, a move group) puts the selected files into a new clipboard group, all checked
     * and shown open.
     */
    private void addToClipboard(boolean move) {
        ((FileListFragment) currentFragment).updateSelectedList();
        Vector<ClipboardEntry> entries = new Vector<ClipboardEntry>();
        for (File file : copiedFiles) {
            ClipboardEntry entry = new ClipboardEntry();
            entry.setFile(file);
            entry.setSelected(true);
            entries.add(entry);
        }
        ClipboardGroup group = new ClipboardGroup();
        group.setName(((FileListFragment) currentFragment).getUrlText());
        group.setFiles(entries);
        group.setChecked(true);
        group.setForMove(move);
        group.setOpen(true);
        clipboard.add(group);
        clipboardAdapter.notifyDataSetChanged();
        cancelSelection();
        Toast.makeText(getApplicationContext(), R.string.fmops_added_to_clipboard, Toast.LENGTH_SHORT).show();
    }

    /**
     * Pastes the group's checked entries into the shown folder; pasteItems moves the entries whose
     * selected flag is set and copies the others, so the entries passed carry the operation. A
     * move group leaves the clipboard once its move has started (onPasteStarted).
     */
    private void pasteFromClipboard(ClipboardGroup group, int operation) {
        Vector<ClipboardEntry> entries = new Vector<ClipboardEntry>();
        for (ClipboardEntry entry : group.getFiles()) {
            if (entry.isSelected()) {
                ClipboardEntry paste = new ClipboardEntry();
                paste.setFile(entry.getFile());
                paste.setSelected(operation == 765);
                entries.add(paste);
            }
        }
        hideOverlay();
        movingGroup = operation == 765 ? group : null;
        ((FileListFragment) currentFragment).pasteItems(entries, operation);
    }

    /**
     * FileListFragment calls this when a paste's copy or move starts (no clash, or Rename in its
     * clash dialog), so a move group stays after Cancel.
     */
    public void onPasteStarted() {
        if (clipboard.remove(movingGroup))
            clipboardAdapter.notifyDataSetChanged();
    }

    static class MergeFolderClickListener implements View.OnClickListener {
        final FileManagerHomeScreen homeScreen;
        final EditText nametext;
        final Dialog mergeDialog;

        MergeFolderClickListener(FileManagerHomeScreen  homeScreen, EditText nametext, Dialog mergeDialog) {
            this.homeScreen = homeScreen;
            this.nametext = nametext;
            this.mergeDialog = mergeDialog;
        }

        /**
         * Creates the folder named in the dialog, then moves the selected items into it on a
         * background task.
         */
        public void onClick(View v) {
            // A blank or whitespace-only name does nothing and leaves the dialog open.
            if(("" + nametext.getText()).trim().equals("")) {
                return;
            }

            if(((FileListFragment) homeScreen.currentFragment).folderExists(("" + nametext.getText()).trim())) {
                Toast.makeText(homeScreen.getApplicationContext(),homeScreen.getResources().getString(R.string.already_exist), Toast.LENGTH_SHORT).show();
                return;
            }

            // On any failure above the dialog stays open so another name can be tried; it closes only
            // once the folder exists.
            if(!((FileListFragment) homeScreen.currentFragment).createFolder(("" + nametext.getText()).trim())) {
                Toast.makeText(homeScreen.getApplicationContext(),homeScreen.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                return;
            }

            mergeDialog.dismiss();
            (new AsyncTask<Void, Void, Boolean>() {
                private ProgressDialog progressDialog;

                protected void onPreExecute() {
                    // The fragment is marked not ready, and a non-cancelable progress dialog blocks
                    // input while the move runs.
                    super.onPreExecute();
                    ((FileListFragment) homeScreen.currentFragment).setReady(false);

                    progressDialog = new ProgressDialog(homeScreen);
                    progressDialog.setMessage(homeScreen.getResources().getString(R.string.merging_files));
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }

                protected Boolean doInBackground(Void... params) {
                    return ((FileListFragment) homeScreen.currentFragment).moveSelectedTo(("" + nametext.getText()).trim());
                }

                protected void onPostExecute(Boolean retval) {
                    progressDialog.dismiss();

                    if(retval) {
                        Toast.makeText(homeScreen.getApplicationContext(), homeScreen.getResources().getString(R.string.files_merged), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(homeScreen.getApplicationContext(), homeScreen.getResources().getString(R.string.operation_not_completed), Toast.LENGTH_SHORT).show();
                    }

                    // refreshCurrentFolder runs before getItems() is evaluated, so the list receives
                    // the reloaded contents.
                    homeScreen.resetToMainHeader();
                    ((FileListFragment) homeScreen.currentFragment).refreshCurrentFolder();
                    ((FileListFragment) homeScreen.currentFragment).refreshList(((FileListFragment) homeScreen.currentFragment).getItems());
                }
            }).execute();
        }
    }

    static class RenameClickListener implements View.OnClickListener {
        final FileManagerHomeScreen homeScreen;
        final EditText nametext;
        final Dialog renameDialog;
        final EditText extensionText;

        RenameClickListener(FileManagerHomeScreen  homeScreen, EditText nametext, Dialog renameDialog, EditText extensionText) {
            this.homeScreen = homeScreen;
            this.nametext = nametext;
            this.renameDialog = renameDialog;
            this.extensionText = extensionText;
        }

        /**
         * Renames the selection in the background using the two trimmed fields.
         */
        public void onClick(View v) {
            // Only the first field is tested for blank; a blank one leaves the dialog open and does
            // nothing.
            if(("" + nametext.getText()).trim().equals("")) {
                return;
            }

            // The dialog closes before renaming starts, so a failure is reported only by toast.
            renameDialog.dismiss();
            (new AsyncTask<Void, Void, Boolean>() {
                private ProgressDialog progressDialog;

                protected void onPreExecute() {
                    super.onPreExecute();
                    ((FileListFragment)  homeScreen.currentFragment).setReady(false);

                    progressDialog = new ProgressDialog(homeScreen);
                    progressDialog.setMessage(homeScreen.getResources().getString(R.string.renaming_files));
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }

                protected Boolean doInBackground(Void... params) {
                    return ((FileListFragment)  homeScreen.currentFragment).renameSelected(("" + nametext.getText()).trim(), ("" + extensionText.getText()).trim());
                }

                protected void onPostExecute(Boolean retval) {
                    progressDialog.dismiss();

                    if (retval) {
                        Toast.makeText(homeScreen.getApplicationContext(), homeScreen.getResources().getString(R.string.files_renamed), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(homeScreen.getApplicationContext(), homeScreen.getResources().getString(R.string.operation_failed), Toast.LENGTH_SHORT).show();
                    }

                    // The selection is cleared and the view reloaded whether or not the rename
                    // succeeded; reloadCurrentView does nothing until the list is ready again.
                    homeScreen.cancelSelection();
                    ((FileListFragment)  homeScreen.currentFragment).setReady(true);
                    ((FileListFragment)  homeScreen.currentFragment).reloadCurrentView();
                }
            }).execute();
        }
    }
}
