package com.fennolor.cleanerboosterapp.filemanager;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fennolor.cleanerboosterapp.R;

class FileManagerHomeScreen$25 implements View.OnClickListener {
    final FileManagerHomeScreen homeScreen;
    final EditText nametext;
    final Dialog renameDialog;
    final EditText newnametext;

    FileManagerHomeScreen$25(FileManagerHomeScreen  homeScreen, EditText nametext, Dialog renameDialog, EditText newnametext) {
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
