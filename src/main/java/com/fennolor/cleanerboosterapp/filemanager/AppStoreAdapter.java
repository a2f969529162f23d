/*
 * Supplies the store list's rows from a list of AppEntry that the constructor shuffles in place.
 * Each row is inflated fresh or reused, then filled with the entry's name, rating, description,
 * store icon and download button image. Position 5 instead always returns one shared, empty
 * RelativeLayout.
 */
package com.fennolor.cleanerboosterapp.filemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennolor.cleanerboosterapp.R;
import com.fennolor.cleanerboosterapp.filemanager.AppStoreLoader.AppEntry;
import com.fennolor.cleanerboosterapp.filemanager.util.FileUtils;
import com.fennolor.cleanerboosterapp.filemanager.util.IconLoader;

import java.util.ArrayList;
import java.util.Collections;

public class AppStoreAdapter extends ArrayAdapter {
    private ArrayList<AppEntry> items = null;
    private RelativeLayout emptyLayout = null;
    private Context context = null;

    public AppStoreAdapter(Context context, int resource, ArrayList<AppEntry> appEntries) {
        super(context, resource);
        this.context = context;
        // Built once and returned for position 5 every time, so the ListView may later pass it
        // back as convertView for another row.
        emptyLayout = new RelativeLayout(context);
        items = appEntries;
        // items is the caller's list itself, so this reorders the list StoreFragment keeps in
        // apps, and its clicks index the same order the rows show.
        Collections.shuffle(items);
    }

    /**
     * super was given no items, so the count comes from items alone; with six or more entries, the
     * one at index 5 is not drawn.
     */
    public int getCount() {
        return items.size();
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // A recycled empty RelativeLayout has none of the row's child views, so a real row is
        // inflated in its place.
        if(v == null || v instanceof RelativeLayout)
            v = LayoutInflater.from(getContext()).inflate(R.layout.file_m_single_app_store_layout, null);

        if(position == 5)
            return emptyLayout;

        TextView appName = (TextView) v.findViewById(R.id.storeAppName);
        TextView appRating = (TextView) v.findViewById(R.id.storeAppRating);
        TextView appDescription = (TextView) v.findViewById(R.id.storeAppDescription);
        ImageView appIc = (ImageView) v.findViewById(R.id.storeAppIc);
        ImageView downloadIc = (ImageView) v.findViewById(R.id.storeAppDownloadIc);
        AppEntry appEntry = items.get(position);
        String aName = appEntry.getName();
        String aRating = appEntry.getRating();
        String aDescription = appEntry.getDescription();
        Bitmap aIc = FileUtils.loadStoreAdBitmap(appEntry.getIconName(), getContext().getResources());
        Bitmap aDIc = IconLoader.loadBitmap(getContext(), R.drawable.store_download_btn);

        appName.setText(aName);
        appRating.setText(aRating);
        appDescription.setText(aDescription);
        appIc.setImageBitmap(aIc);
        downloadIc.setImageBitmap(aDIc);
        return v;
    }
}
