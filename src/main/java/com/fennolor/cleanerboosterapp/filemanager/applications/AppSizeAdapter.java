/*
 * Lists AppItem entries with their label, icon, formatted size and a checkbox. Label and icon come
 * from the PackageManager on one background AsyncTask per row, which is cancelled if the row view
 * is bound again first. The checked flag, set by callers, stops the placeholder icon and name from
 * being drawn before the load. Checkbox changes are written into each AppItem's selected flag.
 */
package com.fennolor.cleanerboosterapp.filemanager.applications;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolor.cleanerboosterapp.R;
import com.fennolor.cleanerboosterapp.filemanager.AppItem;
import com.fennolor.cleanerboosterapp.filemanager.util.FileUtils;
import com.fennolor.cleanerboosterapp.filemanager.util.IconLoader;

import java.util.Vector;

public class AppSizeAdapter extends ArrayAdapter<View> {
    private Vector<AppItem> apps = null;
    private PackageManager packageManager = null;
    /**
     * checked only affects the placeholder step; it does not touch any item's selection.
     */
    private boolean checked;

    public AppSizeAdapter(Context context, int textViewResourceId, Vector<AppItem> apps) {
        super(context, textViewResourceId);
        checked = false;
        this.apps = apps;
        packageManager = getContext().getPackageManager();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public int getCount() {
        return apps.size();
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
        if (currentView.getTag() != null) {
            ((AsyncTask) currentView.getTag()).cancel(true);
        }
        final ImageView icon = (ImageView) currentView.findViewById(R.id.appIcon);
        final TextView name = (TextView) currentView.findViewById(R.id.appName);
        final CheckBox checkBox = (CheckBox) currentView.findViewById(R.id.checkBoxApps);
        final TextView size = (TextView) currentView.findViewById(R.id.appInfoSize);
        size.setVisibility(View.VISIBLE);
        // A size of zero shows as empty text rather than a formatted zero.
        size.setText(
                apps.get(position).getSize() != 0L ? FileUtils.formatSizeWithUnit(apps.get(position).getSize()) : "");
        AsyncTask<Void, Void, Object[]> task = new AsyncTask<Void, Void, Object[]>() {
            @Override
            protected Object[] doInBackground(Void... params) {
                return loadInfo(params);
            }

            @Override
            protected void onPostExecute(Object[] data) {
                showInfo(data);
            }

            @Override
            protected void onPreExecute() {
                // When checked is false, the row first shows a stock icon and the text "App Name"
                // until the real values arrive.
                if (!isChecked()) {
                    icon.setImageBitmap(IconLoader.loadBitmap(getContext(), R.drawable.icon_apk));
                    name.setText("App Name");
                }
            }

            // appInfo holds the label at index 0 and the icon drawable at index 1, as built by
            // loadInfo; the label becomes a String through concatenation.
            protected void showInfo(Object[] appInfo) {
                super.onPostExecute(appInfo);
                name.setText(appInfo[0] + "");
                icon.setImageDrawable((Drawable) appInfo[1]);
            }

            // Runs on the background thread; both lookups use the ApplicationInfo held by the
            // AppItem.
            protected Object[] loadInfo(Void... data) {
                return new Object[]{
                        packageManager.getApplicationLabel(apps.get(position).getAppInfo()),
                        packageManager.getApplicationIcon(apps.get(position).getAppInfo())};
            }

        };

        task.execute(new Void[0]);

        // Removing the listener before setChecked keeps a recycled row from writing into the item
        // it showed earlier.
        checkBox.setOnCheckedChangeListener(null);
        if (apps.get(position).isSelected()) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                apps.get(position).setSelected(isChecked);
            }
        });
        // Stored only after execute, so a later bind of this view finds this task and cancels it.
        currentView.setTag(task);
        return currentView;
    }

}
