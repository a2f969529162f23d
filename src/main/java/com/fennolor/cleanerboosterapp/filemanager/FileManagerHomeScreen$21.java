package com.fennolor.cleanerboosterapp.filemanager;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fennolor.cleanerboosterapp.R;

class FileManagerHomeScreen$21 implements View.OnClickListener {
    final FileManagerHomeScreen homeScreen;
    final EditText nametext;
    final Dialog renameDialog;

    FileManagerHomeScreen$21(FileManagerHomeScreen  homeScreen, EditText nametext, Dialog renameDialog) {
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
