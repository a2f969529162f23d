package com.fennolor.cleanerboosterapp.filemanager;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fennolor.cleanerboosterapp.R;
import com.fennolor.cleanerboosterapp.filemanager.util.ClipboardActions;
import com.fennolor.cleanerboosterapp.filemanager.util.FileUtils;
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
        } else {
            super.onBackPressed();
        }
    }

    private void showFragment(Fragment fragment, int tab) {
        currentFragment = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.fileManagerContainer, fragment).commit();
        underlineTab(tab);
    }

    private void underlineTab(int tab) {
        currentTab = tab;
        for (int i = 0; i < tabs.length; i++)
            tabs[i].setUnderline(i == tab);
    }

    private void openTab(int tab) {
        if (tab == 0)
            showHomeFragment();
        else if (tab == 4) {
            resetToMainHeader();
            showFragment(new StoreFragment(), 4);
        }
        else
            openStorageByType(tab);
    }

    public void showHomeFragment() {
        resetToMainHeader();
        showFragment(storageHomeFragment, 0);
    }

    /**
     * Opens a new list of the storage's root: 1 internal storage, 2 SD card, 3 USB storage.
     * The storage panels of the home page call it through onStoragePanelClick.
     */
    public void openStorageByType(int type) {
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
     * The drag-to-corner overlay is not there yet, so touches on the lists pass through.
     */
    public void onLongPressTouch(MotionEvent event, int listTopOnScreen) {
    }

    /**
     * The drag-to-corner overlay is not there yet, so a long press on a selected entry does
     * nothing.
     */
    public void onSelectedItemLongClick() {
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode() {
        selectionMode = true;
    }

    /**
     * Selection mode ends when the last selected entry is deselected.
     */
    public void updateSelectedCount() {
        if (((FileListFragment) currentFragment).countSelected() == 0)
            resetToMainHeader();
    }

    public void resetToMainHeader() {
        selectionMode = false;
    }

    public void cancelSelection() {
        ((FileListFragment) currentFragment).clearSelection();
        resetToMainHeader();
    }

    /**
     * A null query repeats the last search, which is how its results are reloaded.
     */
    public void searchForThat(String query) {
        if (query != null)
            searchQuery = query;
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
    public boolean canPopFolder() {
        return !isFinishing();
    }

    /**
     * True while a storage list is shown, so thumbnails are not applied once the home page is back.
     */
    public boolean isAtStorageRoot() {
        return currentFragment instanceof FileListFragment;
    }

    static class MergeFolderClickListener implements View.OnClickListener {
        final FileManagerHomeScreen homeScreen;
        final EditText nametext;
        final Dialog renameDialog;

        MergeFolderClickListener(FileManagerHomeScreen  homeScreen, EditText nametext, Dialog renameDialog) {
            this.homeScreen = homeScreen;
            this.nametext = nametext;
            this.renameDialog = renameDialog;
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
                // Toast duration 0 is Toast.LENGTH_SHORT.
                Toast.makeText(homeScreen.getApplicationContext(),homeScreen.getResources().getString(R.string.already_exist), 0).show();
                return;
            }

            // On any failure above the dialog stays open so another name can be tried; it closes only
            // once the folder exists.
            if(!((FileListFragment) homeScreen.currentFragment).createFolder(("" + nametext.getText()).trim())) {
                Toast.makeText(homeScreen.getApplicationContext(),homeScreen.getResources().getString(R.string.error), 0).show();
                return;
            }

            renameDialog.dismiss();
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

                protected Boolean doInBackground(Void... Params) {
                    return ((FileListFragment) homeScreen.currentFragment).moveSelectedTo(("" + nametext.getText()).trim());
                }

                protected void onPostExecute(Boolean retval) {
                    progressDialog.dismiss();

                    if(retval) {
                        Toast.makeText(homeScreen.getApplicationContext(), homeScreen.getResources().getString(R.string.files_merged), 0).show();
                    } else {
                        Toast.makeText(homeScreen.getApplicationContext(), homeScreen.getResources().getString(R.string.operation_not_completed), 0).show();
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
        final EditText newnametext;

        RenameClickListener(FileManagerHomeScreen  homeScreen, EditText nametext, Dialog renameDialog, EditText newnametext) {
            this.homeScreen = homeScreen;
            this.nametext = nametext;
            this.renameDialog = renameDialog;
            this.newnametext = newnametext;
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
                    return ((FileListFragment)  homeScreen.currentFragment).renameSelected(("" + nametext.getText()).trim(), ("" + newnametext.getText()).trim());
                }

                protected void onPostExecute(Boolean retval) {
                    progressDialog.dismiss();

                    if (retval) {
                        Toast.makeText(homeScreen.getApplicationContext(), homeScreen.getResources().getString(R.string.files_renamed), 0).show();
                    } else {
                        Toast.makeText(homeScreen.getApplicationContext(), homeScreen.getResources().getString(R.string.operation_failed), 0).show();
                    }

                    // The selection is cleared and the view reloaded whether or not the rename
                    // succeeded.
                    homeScreen.cancelSelection();
                    ((FileListFragment)  homeScreen.currentFragment).reloadCurrentView();
                }
            }).execute();
        }
    }
}
