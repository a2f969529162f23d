/*
 * Lists package archive files as rows, each with a name, an icon and a checkbox. Each getView call
 * starts a background AsyncTask that parses the archive and replaces the placeholder with the
 * archive's own icon, first cancelling any task still running for the recycled row. The checkbox
 * writes straight into the selected flag of the matching FileEntry, so callers read the user's
 * choices back from the vector they passed in.
 */
package com.fennolor.cleanerboosterapp.filemanager.applications;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolor.cleanerboosterapp.R;
import com.fennolor.cleanerboosterapp.filemanager.FileEntry;
import com.fennolor.cleanerboosterapp.filemanager.util.FileUtils;
import com.fennolor.cleanerboosterapp.filemanager.util.IconLoader;

import java.util.Vector;

/**
 * A custom view adapter for displaying apps and their info
 */
public class FileAppAdapter extends ArrayAdapter<View> {
    private Vector<FileEntry> items = null;
    private PackageManager packageManager = null;
    private int sdkVersion = 0;

    /**
     * The superclass gets no items, so getCount below reads the vector directly; getView inflates
     * its own layout rather than using textViewResourceId.
     */
    public FileAppAdapter(Context context, int textViewResourceId, Vector<FileEntry> items) {
        super(context, textViewResourceId);
        this.items = items;
        packageManager = getContext().getPackageManager();
        sdkVersion = Build.VERSION.SDK_INT;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(final int position, View v, final ViewGroup parent) {
        final View currentView;
        if (v == null) {
            LayoutInflater li = LayoutInflater.from(getContext());
            currentView = li.inflate(R.layout.file_m_single_app_info_view, null);
        } else {
            currentView = v;
        }
        // The tag holds the task started when this row view was last bound; cancelling it keeps a
        // slow load for an earlier position from overwriting this row's icon.
        if (currentView.getTag() != null) {
            ((AsyncTask) currentView.getTag()).cancel(true);
        }
        final ImageView icon = (ImageView) currentView.findViewById(R.id.appIcon);
        final TextView nameTextView = (TextView) currentView.findViewById(R.id.appName);
        final CheckBox checkBox = (CheckBox) currentView.findViewById(R.id.checkBoxApps);
        nameTextView.setText(items.get(position).getFile().getName());
        AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return loadIcon(params);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                showIcon(bitmap);
            }

            @Override
            protected void onPreExecute() {
                // The placeholder is set on the main thread before the background load begins, so
                // a reused row never shows the previous archive's icon.
                icon.setImageBitmap(IconLoader.loadBitmap(getContext(), R.drawable.icon_apk));

            }

            protected void showIcon(Bitmap bitmap) {
                if (bitmap != null) {
                    icon.setImageBitmap(bitmap);
                }
            }

            // Returns null when the file cannot be parsed as a package archive, and showIcon then
            // keeps the placeholder. Setting sourceDir and publicSourceDir to the file path lets
            // loadIcon find the icon in the archive itself.
            protected Bitmap loadIcon(Void... params) {
                Drawable archiveIcon = null;
                Bitmap myBitmap = null;
                PackageInfo packageInfo = packageManager.getPackageArchiveInfo(items.get(position).getFile()
                        .getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                if (packageInfo != null) {
                    final ApplicationInfo applicationInfo = packageInfo.applicationInfo;

                    if (sdkVersion >= Build.VERSION_CODES.FROYO) {
                        applicationInfo.sourceDir = items.get(position).getFile().getAbsolutePath();
                        applicationInfo.publicSourceDir = items.get(position).getFile().getAbsolutePath();
                    }
                    archiveIcon = applicationInfo.loadIcon(packageManager);
                    if (archiveIcon != null) {
                        myBitmap = FileUtils.drawableToBitmap(archiveIcon);
                    }
                }
                return myBitmap;
            }

        };

        // execute returns the task itself, and that is what the next bind of this view cancels.
        currentView.setTag(task.execute(new Void[0]));

        // The old listener is removed first; otherwise setChecked on a recycled row would fire it
        // and write this row's state into the item the row showed before.
        checkBox.setOnCheckedChangeListener(null);
        if (items.get(position).isSelected()) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // position is captured on each bind, so the flag goes to the item this row shows
                // now.
                items.get(position).setSelected(isChecked);
            }
        });
        return currentView;
    }

}
