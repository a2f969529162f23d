/*
 * Shows a flat list of FileEntry items as a grid of four cells per row, giving the list view one
 * row per adapter position. getView maps a row to four item indices and hands each cell to
 * bindCell, which fills in the name and icon, loads an icon from package archives on a background
 * AsyncTask, and wires up the click handlers. A plain tap opens the file through a FileProvider
 * URI. A long tap turns on selection mode, after which taps flip each entry's selected flag and
 * the cell highlight, and subclasses hear of the change through onSelectionChanged.
 */
package com.fennolor.cleanerboosterapp.filemanager.applications;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.cleanerboosterapp.R;
import com.fennolor.cleanerboosterapp.filemanager.FileEntry;
import com.fennolor.cleanerboosterapp.filemanager.util.ClipboardActions;
import com.fennolor.cleanerboosterapp.filemanager.util.FileUtils;
import com.fennolor.cleanerboosterapp.filemanager.util.IconLoader;
import com.fennolor.cleanerboosterapp.filemanager.views.CustomImageViewForGridList;

import java.io.File;
import java.util.Vector;

public abstract class FolderGridAdapter extends ArrayAdapter implements ClipboardActions {

    /**
     * This is the same vector the superclass was given; selection state lives on its FileEntry
     * objects.
     */
    private Vector<FileEntry> items = null;
    private PackageManager packageManager = null;
    private boolean selectionMode = false;
    private boolean selectionPending = false;
    private int sdkVersion = 0;
    /**
     * itemCount is fixed at construction. rowCount is written by getCount and read by getView to
     * find the last row.
     */
    private int itemCount, rowCount;

    public FolderGridAdapter(Context context, int textViewResourceId, Vector<FileEntry> items) {
        super(context, textViewResourceId, items);
        itemCount = items.size();
        this.items = items;
        packageManager = context.getPackageManager();
        sdkVersion = Build.VERSION.SDK_INT;
    }

    /**
     * hide marks a padding cell in the last row that has no item behind it; such a cell is blanked
     * and its clicks are ignored.
     */
    private void bindCell(final LinearLayout layout, final CustomImageViewForGridList image, TextView nameTextView, final int index,
                          boolean hide) {
        // A recycled cell may still have a load running for the item it showed before; cancelling
        // it stops a late result from painting the wrong icon here.
        if (image.getTag() != null) {
            ((AsyncTask) image.getTag()).cancel(true);
        }
        layout.setTag(index);
        boolean enableClick = false;

        if (hide) {
            layout.setBackgroundColor(Color.TRANSPARENT);
            image.setImage(null, 0, false, false, false, false);
            nameTextView.setText("");
        } else {

            // Names that begin with a dot after trimming are passed to the image view as hidden.
            boolean hidden = items.get(index).getFile().getName().trim().startsWith(".");
            nameTextView.setText(items.get(index).getFile().getName());
            // Folders get a fixed bitmap and no background task, so their selection highlight is
            // applied here straight away.
            if (items.get(index).getFile().isDirectory()) {
                image.setImage(IconLoader.loadBitmap(getContext(), R.drawable.unknown_file_icon), 0, hidden, false,
                        false, false);
                if (items.get(index).isSelected()) {
                    layout.setBackgroundColor(0xFF00FEFC);
                    image.setSelectedToDraw(true);
                } else {
                    layout.setBackgroundColor(Color.TRANSPARENT);
                    image.setSelectedToDraw(false);
                }

            } else {
                // The task object is stored in the image's tag so the next bind of this cell can
                // cancel it; execute returns that same task.
                image.setTag(new AsyncTask<Void, Void, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(Void... params) {
                        return loadIcon(params);
                    }

                    @Override
                    protected void onPostExecute(Bitmap icon) {
                        showIcon(icon);
                    }

                    @Override
                    protected void onPreExecute() {
                        // While a selection update is pending, the cell keeps its current image
                        // instead of going back to the placeholder.
                        if (!isSelectionPending()) {
                            image.setImage(IconLoader.loadBitmap(getContext(), R.drawable.icon_apk), 0, hidden, false,
                                    false, false);
                        }
                        if (items.get(index).isSelected()) {
                            layout.setBackgroundColor(0xFF00FEFC);
                            image.setSelectedToDraw(true);
                        } else {
                            layout.setBackgroundColor(Color.TRANSPARENT);
                            image.setSelectedToDraw(false);
                        }

                    }

                    protected void showIcon(Bitmap icon) {
                        if (icon != null) {
                            image.setImage(icon, 0, hidden, false, false, false);
                        }
                    }

                    // Runs off the main thread. getPackageArchiveInfo parses the file as a package
                    // archive and gives null for anything else; in that case null is returned and
                    // showIcon leaves the placeholder in place.
                    protected Bitmap loadIcon(Void... params) {
                        Drawable archiveIcon = null;
                        Bitmap myBitmap = null;
                        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(
                                items.get(index).getFile().getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                        if (packageInfo != null) {
                            final ApplicationInfo applicationInfo = packageInfo.applicationInfo;

                            // Pointing both source paths at the archive lets loadIcon read the
                            // icon from that file rather than from an installed copy; the check is
                            // on API level 8.
                            if (sdkVersion >= Build.VERSION_CODES.FROYO) {
                                applicationInfo.sourceDir = items.get(index).getFile().getAbsolutePath();
                                applicationInfo.publicSourceDir = items.get(index).getFile().getAbsolutePath();
                            }
                            archiveIcon = applicationInfo.loadIcon(packageManager);
                            if (archiveIcon != null) {
                                myBitmap = FileUtils.drawableToBitmap(archiveIcon);
                            }
                        }
                        return myBitmap;
                    }
                }.execute());
            }
            enableClick = true;
        }
        // Copied into a final local so the listeners below can read it.
        final boolean isClickable = enableClick;
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isClickable) {
                    return;
                }
                toggleItem(index, layout, image);
                if (isSelectionMode()) {
                    onSelectionChanged();
                }
            }
        });
        layout.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returns true even for a padding cell, so the long press is consumed and no plain
                // click follows it.
                if (!isClickable) {
                    return true;
                }
                // Selection mode is turned on before the toggle, so the long-pressed item becomes
                // selected instead of being opened.
                setSelectionMode(true);
                toggleItem(index, layout, image);
                onSelectionChanged();
                return true;
            }

        });
    }

    protected abstract void onSelectionChanged();

    /**
     * Opens the file by content URI and grants the receiving app read and write access to it.
     * NEW_TASK is set because the adapter's context need not be an activity. When no app handles
     * the URI, a long toast is shown instead.
     */
    private void openFile(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri fileUri = FileProvider.getUriForFile(getContext(),
                "com.fennolor.cleanerboosterapp.com.creative.cleanerboosterapp.provider", file);
        intent.setData(fileUri);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.no_handler_for_this_file),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Outside selection mode a tap opens the file. Inside it, the item's selected flag and the
     * cell highlight are flipped together so they stay in step.
     */
    protected void toggleItem(int index, LinearLayout layout, CustomImageViewForGridList image) {
        if (!isSelectionMode()) {
            openFile(items.get(index).getFile());
        } else {
            if (items.get(index).isSelected()) {
                items.get(index).setSelected(false);
                image.setSelectedToDraw(false);
                layout.setBackgroundColor(Color.TRANSPARENT);
            } else {
                items.get(index).setSelected(true);
                image.setSelectedToDraw(true);
                layout.setBackgroundColor(0xFF00FEFC);
            }
        }

    }

    public void setSelectionMode(boolean select) {
        this.selectionMode = select;
    }

    public void setSelectionPending(boolean pending) {
        this.selectionPending = pending;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public boolean isSelectionPending() {
        return selectionPending;
    }

    @Override
    public int getCount() {
        // This is the ceiling of itemCount / 4. For 9 items, 9 % 4 = 1, so the result is 9 / 4 + 1
        // = 3 rows; 8 items give exactly 2, and zero items give zero rows.
        rowCount = (itemCount) % 4 == 0 ? itemCount / 4 : itemCount / 4 + 1;
        return rowCount;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater li = LayoutInflater.from(getContext());
            v = li.inflate(R.layout.file_m_folder_grid_view, null);
        }

        final LinearLayout layout1 = (LinearLayout) v.findViewById(R.id.bgColorLayout1);
        final CustomImageViewForGridList image1 = (CustomImageViewForGridList) v.findViewById(R.id.folderImageView1);
        final TextView textview1 = (TextView) v.findViewById(R.id.folderNameTextView1);
        // Row position p covers indices 4p to 4p+3, so row 2 covers items 8 to 11.
        final int index = (position * 4) + 0;
        bindCell(layout1, image1, textview1, index, false);

        final LinearLayout layout2 = (LinearLayout) v.findViewById(R.id.bgColorLayout2);
        final CustomImageViewForGridList image2 = (CustomImageViewForGridList) v.findViewById(R.id.folderImageView2);
        final TextView textview2 = (TextView) v.findViewById(R.id.folderNameTextView2);
        final int index1 = (position * 4) + 1;
        // In the last row, cells past the final item are hidden. With 9 items the last row holds
        // only index 8, so itemCount % 4 == 1 hides cells two, three and four; a remainder of 0
        // hides none.
        bindCell(layout2, image2, textview2, index1, position == rowCount - 1 && itemCount % 4 == 1);

        final LinearLayout layout3 = (LinearLayout) v.findViewById(R.id.bgColorLayout3);
        final CustomImageViewForGridList image3 = (CustomImageViewForGridList) v.findViewById(R.id.folderImageView3);
        final TextView textview3 = (TextView) v.findViewById(R.id.folderNameTextView3);
        final int index2 = (position * 4) + 2;
        // The third cell is hidden when the last row holds one or two items.
        bindCell(layout3, image3, textview3, index2, position == rowCount - 1 && (itemCount % 4 == 1 || itemCount % 4 == 2));

        final LinearLayout layout4 = (LinearLayout) v.findViewById(R.id.bgColorLayout4);
        final CustomImageViewForGridList image4 = (CustomImageViewForGridList) v.findViewById(R.id.folderImageView4);
        final TextView textview4 = (TextView) v.findViewById(R.id.folderNameTextView4);
        final int index3 = (position * 4) + 3;
        // The fourth cell is hidden whenever the last row is not full.
        bindCell(layout4, image4, textview4, index3,
                position == rowCount - 1 && (itemCount % 4 == 1 || itemCount % 4 == 2 || itemCount % 4 == 3));

        return v;
    }

}
