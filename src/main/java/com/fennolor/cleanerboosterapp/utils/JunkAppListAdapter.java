/*
 * Feeds a list view with one row per JunkAppInfo, showing its label, icon, formatted size and a
 * check mark. The caller supplies the list through setApps. Each row is inflated once and then
 * reused through a ViewHolder kept in the view's tag. Two flags fixed at construction choose the
 * row layout and what a tap does: in deepClean mode a tap opens the system details page for that
 * package, otherwise it flips the item's checked flag and redraws the list.
 */
package com.fennolor.cleanerboosterapp.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.cleanerboosterapp.R;
import com.fennolor.cleanerboosterapp.RequestManagers;
import com.fennolor.cleanerboosterapp.filemanager.util.FileUtils;

import java.util.ArrayList;

/**
 * An adapter class for listing the apps that are installed on the device and their properties
 */
@SuppressLint({"InflateParams", "DefaultLocale"})
public class JunkAppListAdapter extends ArrayAdapter {

    // Held by reference, not copied, so toggling checked in getView changes the caller's own
    // JunkAppInfo objects; null until setApps is called.
    private ArrayList<JunkAppInfo> apps;

    // Both stay false when the one-argument constructor is used, which gives the plain checkable
    // row.
    private boolean highlighted, deepClean;

    public JunkAppListAdapter(Context context) {
        super(context, 0);
    }

    public JunkAppListAdapter(Context context, boolean highlight, boolean deepClean) {
        super(context, 0);
        highlighted = highlight;
        this.deepClean = deepClean;
    }

    public void onItemToggled(long itemSize) {

    }

    // Refreshes the list at once, because getCount and getView read this field on every pass.
    public void setApps(ArrayList<JunkAppInfo> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Returning 0 for a null list keeps getView from being called before setApps.
        return apps != null ? apps.size() : 0;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View itemView, ViewGroup parent) {

        ViewHolder holder;

        // A row is inflated only when no recycled view is passed in; the holder caches the child
        // lookups so reused rows skip findViewById.
        if (itemView == null) {
            if (deepClean) {
                itemView = LayoutInflater.from(getContext()).inflate(
                        R.layout.deep_junk_fragment_single_item_of_application_list_view,
                        null);
            } else {
                itemView = LayoutInflater.from(getContext()).inflate(
                        R.layout.junk_fragment_single_item_of_application_list_view,
                        null);
            }

            holder = new ViewHolder(itemView);
            itemView.setTag(holder);
        } else
            holder = (ViewHolder) itemView.getTag();

        CleanerUtils.applyBoldFont(getContext(), holder.name);
        CleanerUtils.applyBoldFont(getContext(), holder.cleanButton);
        CleanerUtils.applyLightFont(getContext(), holder.size);

        holder.name.setText(apps.get(position).getLabel());
        RequestManagers.getRequestManager(getContext())
                .load(CleanerUtils.getAppIcon(getContext(), apps.get(position).getPackageName()))
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade()).into(holder.icon);
        holder.size.setText(FileUtils.formatSizeWithUnit(apps.get(position).getSize()));
        // highlighted takes precedence over deepClean; both branches hide the check icon, and only
        // deepClean shows the clean button.
        if (highlighted) {
            holder.name.setTextColor(Color.WHITE);
            holder.checkIcon.setVisibility(View.GONE);
        } else if (deepClean) {
            holder.cleanButton.setVisibility(View.VISIBLE);
            holder.checkIcon.setVisibility(View.GONE);
        }

        if (apps.get(position).isChecked())
            holder.checkIcon.setImageBitmap(BitmapLoader.getCachedBitmap(getContext(), R.drawable.application_check_icon));
        else
            holder.checkIcon.setImageBitmap(BitmapLoader.getCachedBitmap(getContext(),
                    R.drawable.application_uncheck_icon));

        // The listener is replaced each time the row is rebound, so the captured position always
        // matches the item this reused view currently shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deepClean) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri
                            .parse("package:" + apps.get(position).getPackageName()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                    Toast.makeText(getContext(), getContext().getString(R.string.deep_clean_clear_cache_msg),
                            Toast.LENGTH_LONG).show();
                } else {
                    // Flips the flag on the shared item, then notifyDataSetChanged rebinds the
                    // rows so the check icon shows the new state.
                    apps.get(position).setChecked(!apps.get(position).isChecked());
                    onItemToggled(apps.get(position).getSize());
                    notifyDataSetChanged();
                }
            }
        });

        return itemView;
    }

    class ViewHolder {

        public ImageView icon;
        public ImageView checkIcon;
        public TextView name;
        public TextView size;
        public TextView cleanButton;

        public ViewHolder(View view) {

            this.icon = (ImageView) view.findViewById(R.id.app_list_app_icon);
            this.checkIcon = (ImageView) view.findViewById(R.id.app_list_app_check_icon);
            this.name = (TextView) view.findViewById(R.id.app_list_app_name);
            this.size = (TextView) view.findViewById(R.id.app_list_app_size);
            this.cleanButton = (TextView) view.findViewById(R.id.cleanNowTextView);
        }
    }
}
