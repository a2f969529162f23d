/*
 * Lays out the entries of a folder in a grid of four cells per adapter row, so the adapter counts
 * rows rather than files. getCount works out the row count, and getView fills each row's four
 * cells through setUpNormalViews, blanking any cells past the last entry. Folders get a fixed icon
 * at once. A file first shows a type icon, then an AsyncTask loads a real thumbnail off the UI
 * thread and swaps it in. The task is stored in the image view's tag, so rebinding a recycled row
 * cancels the previous load before starting a new one.
 */
package com.fennolor.cleanerboosterapp.filemanager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennolor.cleanerboosterapp.R;
import com.fennolor.cleanerboosterapp.filemanager.util.ClipboardActions;
import com.fennolor.cleanerboosterapp.filemanager.util.FileUtils;
import com.fennolor.cleanerboosterapp.filemanager.util.IconLoader;
import com.fennolor.cleanerboosterapp.filemanager.util.PrefsHelper;
import com.fennolor.cleanerboosterapp.filemanager.views.CustomImageViewForGridList;

import java.util.Vector;

/**
 * Custom Grid List Adapter to load and show grid items at file manager.
 */
public class FileGridAdapter extends ArrayAdapter implements ClipboardActions {

    private Context context = null;

    /**
     * The caller's vector, read by index both while binding and later inside background tasks.
     */
    private Vector<FileEntry> items = null;

    /**
     * Captured once in the constructor, so row counts and blank cells follow the size the vector
     * had at that moment.
     */
    private int itemCount;
    /**
     * Expected thumbnail size; the image decode divides the image's longer side by a quarter of
     * this value.
     */
    private int thumbSize = 0;
    /**
     * Written only by getCount and read by getView to recognise the last row.
     */
    private int rowCount;

    private PackageManager packageManager = null;

    /**
     * Path from preferences; the folder itself and its parent directory each get their own icon.
     */
    private String backupFolder = "";
    /**
     * A single retriever, created once and reused for every audio file's embedded art.
     */
    private MediaMetadataRetriever metadataRetriever = null;
    private int sdkVersion = 0;

    public FileGridAdapter(Context context, int resourceId,
                           Vector<FileEntry> items, int thumbSize) {
        // No list is handed to ArrayAdapter, so its own storage stays empty; getCount and getView
        // are overridden to work from items instead.
        super(context, resourceId);
        this.items = items;
        this.context = context;
        itemCount = items.size();
        this.thumbSize = thumbSize;
        this.packageManager = context.getPackageManager();
        backupFolder = PrefsHelper.getString("appsBackupFolder", context);
        sdkVersion = Build.VERSION.SDK_INT;
        metadataRetriever = new MediaMetadataRetriever();
    }

    /**
     * Number of rows for current folder to show in grid view
     */
    @Override
    public int getCount() {
        // Ceiling of itemCount / 4. For example, 10 items give 10 % 4 = 2, so 10 / 4 + 1 = 3 rows,
        // and 8 items give exactly 2.
        rowCount = itemCount % 4 == 0 ? itemCount / 4 : (itemCount / 4) + 1;
        return rowCount;
    }

    /**
     * Custom view to show grid item bitmap if available
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already holds four bound cells; setUpNormalViews resets every one of
        // them.
        View row = convertView;

        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(R.layout.file_m_folder_grid_view, null);
        }

        // Cells map to item indices position * 4 to position * 4 + 3; row 2 starts at item 8. The
        // first cell is never blank, because every row holds at least one item.
        int itemIndex = position * 4;
        setUpNormalViews(itemIndex, (LinearLayout) row.findViewById(R.id.bgColorLayout1),
                (CustomImageViewForGridList) row.findViewById(R.id.folderImageView1),
                (TextView) row.findViewById(R.id.folderNameTextView1), false);

        itemIndex++; //2nd item
        boolean emptySlot = false;
        // With 10 items the remainder is 2, so on row 2 (the last) only the third and fourth cells
        // are blanked; a remainder of 1 also blanks this second cell.
        if (position == rowCount - 1 && itemCount % 4 == 1) {
            emptySlot = true;
        }
        setUpNormalViews(itemIndex, (LinearLayout) row.findViewById(R.id.bgColorLayout2),
                (CustomImageViewForGridList) row.findViewById(R.id.folderImageView2),
                (TextView) row.findViewById(R.id.folderNameTextView2), emptySlot);

        itemIndex++; //3rd item
        emptySlot = false;
        if (position == rowCount - 1 && (itemCount % 4 == 1 || itemCount % 4 == 2)) {
            emptySlot = true;
        }
        setUpNormalViews(itemIndex, (LinearLayout) row.findViewById(R.id.bgColorLayout3),
                (CustomImageViewForGridList) row.findViewById(R.id.folderImageView3),
                (TextView) row.findViewById(R.id.folderNameTextView3), emptySlot);

        itemIndex++; //4th item
        emptySlot = false;
        // The fourth cell is blank on the last row whenever the count is not a multiple of four.
        if (position == rowCount - 1 && (itemCount % 4 == 1 || itemCount % 4 == 2 || itemCount % 4 == 3)) {
            emptySlot = true;
        }
        setUpNormalViews(itemIndex, (LinearLayout) row.findViewById(R.id.bgColorLayout4),
                (CustomImageViewForGridList) row.findViewById(R.id.folderImageView4),
                (TextView) row.findViewById(R.id.folderNameTextView4), emptySlot);

        return row;
    }

    /**
     * Binds one grid cell to items[position], or clears it when emptySlot is set. Recycled
     * rows reuse the same views, so every branch has to reset the image, background and selection
     * state.
     */
    private void setUpNormalViews(final int position, final LinearLayout bgColorLayout,
                                  final CustomImageViewForGridList folderImage, TextView folderName,
                                  boolean emptySlot) {

        // Cancelling the load left on a recycled view keeps its bitmap from landing on the wrong
        // item; a cancelled AsyncTask skips onPostExecute.
        if (folderImage.getTag() != null) {
            AsyncTask<Void, Void, Object[]> oldTask = (AsyncTask<Void, Void, Object[]>) folderImage.getTag();
            oldTask.cancel(true);
        }

        final boolean isHidden;

        // The item index is kept on the background layout, including for blank cells, where it
        // points past the end of items.
        bgColorLayout.setTag(position);

        // Blank cells clear the picture, name and highlight so nothing from the row's earlier use
        // stays visible.
        if (emptySlot) {
            // empty cell in the last row
            bgColorLayout.setBackgroundColor(Color.TRANSPARENT);
            folderImage.setImage(null, 0, false, false, false, false);
            folderName.setText("");

        } else {

            // A name beginning with a dot, after trimming, is passed to setImage as hidden.
            isHidden = items.get(position).getFile().getName().trim().startsWith(".");

            folderName.setText(items.get(position).getFile().getName());

            if (items.get(position).getFile().isDirectory()) {

                // The parent is everything before the last '/' of the backup path, e.g.
                // "/storage/x/backup" gives "/storage/x". A backup path with no '/' makes
                // substring(0, -1) throw.
                if (items.get(position).getFile().getAbsolutePath().
                        equals(backupFolder.substring(0, backupFolder.lastIndexOf("/")))) {

                    folderImage.setImage(IconLoader.loadBitmap(context, R.drawable.ic_my_app_main_folder), 0,
                            isHidden, false, false, false);

                } else if (items.get(position).getFile().getAbsolutePath().
                        equals(backupFolder)) {

                    folderImage.setImage(IconLoader.loadBitmap(context, R.drawable.ic_backup_folder), 0,
                            isHidden, false, false, false);

                } else {
                    folderImage.setImage(IconLoader.loadBitmap(context, R.drawable.folder_icon), 0,
                            isHidden, false, false, false);
                }

                // Selected entries get a fixed highlight colour, and the image view draws its
                // selected state.
                if (items.get(position).isSelected()) {
                    bgColorLayout.setBackgroundColor(0xFF00FEFC);
                    folderImage.setSelectedToDraw(true);
                } else {
                    bgColorLayout.setBackgroundColor(Color.TRANSPARENT);
                    folderImage.setSelectedToDraw(false);
                }
            } else {

                // Non-folder entries start as a type icon, and a thumbnail replaces it if one can
                // be built in the background.
                AsyncTask<Void, Void, Object[]> task =
                        new AsyncTask<Void, Void, Object[]>() {

                            @Override
                            protected Object[] doInBackground(Void... params) {

                                return loadThumbnail(params);
                            }

                            @Override
                            protected void onPostExecute(Object[] result) {
                                applyBitmap(result);
                            }

                            @Override
                            protected void onPreExecute() {

                                // Runs on the UI thread before the background work, so the cell
                                // shows the right icon and selection state immediately.
                                folderImage.setImage(IconLoader.loadBitmap(context, FileUtils.getIconForItem(items.get(position))),
                                        0, isHidden, false, false, false);
                                if (items.get(position).isSelected()) {
                                    bgColorLayout.setBackgroundColor(0xFF00FEFC);
                                    folderImage.setSelectedToDraw(true);
                                } else {
                                    bgColorLayout.setBackgroundColor(Color.TRANSPARENT);
                                    folderImage.setSelectedToDraw(false);
                                }
                            }

                            protected void applyBitmap(Object[] result) {
                                try {
                                    // The result is dropped unless the host screen still reports
                                    // itself open, actions enabled and the storage list shown. A
                                    // context that is not a FileManagerHomeScreen throws here, and
                                    // the catch absorbs it.
                                    if (!((FileManagerHomeScreen) getContext()).isFileManagerOpen() || !((FileManagerHomeScreen) getContext()).isActionsEnabled()
                                            || !((FileManagerHomeScreen) getContext()).isStorageListShown()) return;

                                    // No thumbnail could be built, so the placeholder icon from
                                    // onPreExecute stays.
                                    if (result[0] == null) return;

                                    // Prefixing "" turns a null category into the text "null"
                                    // instead of throwing, so it falls to the last branch.
                                    String mimeType = "" + FileUtils.getMimeCategory(items.get(position).getFile().getAbsolutePath());
                                    mimeType = mimeType.toLowerCase();

                                    // Each category passes its own flag combination to setImage;
                                    // app icons get all flags false and keep rotation 0.
                                    if (mimeType.contains("video")) {
                                        folderImage.setImage((Bitmap) result[0], (Integer) result[1], isHidden, false, true, true);
                                    } else if (mimeType.contains("audio")) {
                                        folderImage.setImage((Bitmap) result[0], (Integer) result[1], isHidden, true, false, true);
                                    } else if (mimeType.contains("application")) {
                                        folderImage.setImage((Bitmap) result[0], (Integer) result[1], isHidden, false, false, false);
                                    } else {
                                        folderImage.setImage((Bitmap) result[0], (Integer) result[1], isHidden, false, false, true);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            protected Object[] loadThumbnail(Void... params) {

                                Bitmap thumbnail = null;
                                int orientationFromExif = 0;

                                try {

                                    // Skips all file work when the host screen is no longer in the
                                    // state that would show the result.
                                    if (!((FileManagerHomeScreen) getContext()).isFileManagerOpen() ||
                                            !((FileManagerHomeScreen) getContext()).isActionsEnabled()
                                            || !((FileManagerHomeScreen) getContext()).isStorageListShown()) {
                                        return new Object[]{thumbnail, orientationFromExif};
                                    }

                                    String mimeType = "" + FileUtils.getMimeCategory(items.get(position).getFile().getAbsolutePath());
                                    mimeType = mimeType.toLowerCase();

                                    if (mimeType.contains("image") || mimeType.contains("img_vector_psd")) {

                                        BitmapFactory.Options options = new BitmapFactory.Options();

                                        // The first decode reads only the dimensions, without
                                        // allocating pixels.
                                        options.inJustDecodeBounds = true;

                                        BitmapFactory.decodeFile(items.get(position).getFile().getAbsolutePath(), options);

                                        // Longer side divided by a quarter of thumbSize. A
                                        // 4000x3000 image with thumbSize 400 gives 4000 / 100 =
                                        // 40, which BitmapFactory rounds down to a power of two,
                                        // 32. A thumbSize below 4 makes the divisor 0, and the
                                        // resulting ArithmeticException leaves the thumbnail null.
                                        options.inSampleSize = (options.outHeight > options.outWidth ? options.outHeight : options.outWidth) / ((int) ((0.25f) * thumbSize));

                                        options.inJustDecodeBounds = false;
                                        thumbnail = BitmapFactory.decodeFile(items.get(position).getFile().getAbsolutePath(), options);

                                        // Rotation is returned beside the bitmap so applyBitmap
                                        // can pass it to setImage.
                                        orientationFromExif = FileUtils.getImageRotation(items.get(position).getFile(), context);

                                    } else if (mimeType.contains("audio")) {

                                        // Every audio task uses the same retriever from the
                                        // constructor.
                                        metadataRetriever.setDataSource(items.get(position).getFile().getAbsolutePath());
                                        try {
                                            // getEmbeddedPicture returns null when there is no
                                            // art; the failure on art.length is swallowed, and the
                                            // thumbnail stays null.
                                            byte[] art = metadataRetriever.getEmbeddedPicture();
                                            thumbnail = BitmapFactory.decodeByteArray(art, 0, art.length);
                                        } catch (Exception e) {
                                        }

                                    } else if (mimeType.contains("video")) {
                                        // The platform builds a mini-sized frame from the video,
                                        // or returns null if it cannot.
                                        thumbnail = ThumbnailUtils.createVideoThumbnail(items.get(position).getFile().getAbsolutePath(),
                                                MediaStore.Images.Thumbnails.MINI_KIND);
                                    } else if (mimeType.contains("application")) {

                                        // Reads package metadata from an archive file that is not
                                        // installed.
                                        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(items.get(position).getFile()
                                                .getAbsolutePath(), PackageManager.GET_ACTIVITIES);

                                        if (packageInfo != null) {

                                            ApplicationInfo appInfo = packageInfo.applicationInfo;

                                            if (sdkVersion >= Build.VERSION_CODES.FROYO) {
                                                // Pointing both source paths at the archive lets
                                                // loadIcon read the icon resources from that file.
                                                appInfo.sourceDir = items.get(position).getFile().getAbsolutePath();
                                                appInfo.publicSourceDir = items.get(position).getFile().getAbsolutePath();
                                            }

                                            Drawable icon = appInfo.loadIcon(packageManager);
                                            if (icon != null) {
                                                thumbnail = FileUtils.drawableToBitmap(icon);
                                            }

                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Always a two-element array: the bitmap or null, and the rotation
                                // in degrees.
                                return new Object[]{thumbnail, orientationFromExif};
                            }
                        };

                // Started after the view is bound; the tag lets the next bind of this image view
                // cancel it.
                task.execute();

                folderImage.setTag(task);
            }
        }
    }

}
