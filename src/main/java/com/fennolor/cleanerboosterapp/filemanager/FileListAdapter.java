/*
 * Shows one folder entry per list row, with its icon, name and last-modified time. Folders get a
 * fixed icon right away. For files, an AsyncTask shows a type icon first, builds a thumbnail in
 * the background, and applies it only if the host file-manager screen is still in a state to
 * display it. The running task is kept in the image view's tag so a recycled row cancels its
 * previous load. Dates are formatted per bind with a new SimpleDateFormat.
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

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Vector;

/**
 * Custom List Adapter to load and show list items at file manager.
 */
public class FileListAdapter extends ArrayAdapter implements ClipboardActions {

    private Context context = null;
    /**
     * Shared with the caller and read by position both during binding and from background tasks.
     */
    private Vector<FileEntry> items = null;
    private PackageManager packageManager = null;
    /**
     * Thumbnail size; a quarter of it is the target edge when choosing the image decode sample
     * size.
     */
    private int thumbSize = 0;

    /**
     * Preference path whose folder and parent folder get their own icons.
     */
    private String backupFolder = "";
    /**
     * One retriever, created here and reused for each audio file's embedded picture.
     */
    private MediaMetadataRetriever metadataRetriever = null;

    private int sdkVersion = 0;

    public FileListAdapter(Context context, int resourceId, Vector<FileEntry> items, int thumbSize) {
        // ArrayAdapter gets no list, so getCount and getView below are what expose the entries.
        super(context, resourceId);
        this.items = items;
        this.context = context;
        this.thumbSize = thumbSize;
        this.packageManager = context.getPackageManager();
        backupFolder = PrefsHelper.getString("appsBackupFolder", context);
        sdkVersion = Build.VERSION.SDK_INT;
        metadataRetriever = new MediaMetadataRetriever();
    }

    @Override
    public int getCount() {
        // Unlike the grid adapter, the count is read live from the vector, so size changes show
        // after notifyDataSetChanged.
        return items.size();
    }

    /**
     * Custom view to show list item bitmap if available
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View row = convertView;

        if (row == null) {

            LayoutInflater inflater = LayoutInflater.from(context);

            row = inflater.inflate(R.layout.file_m_folder_list_view, null);
        }

        final CustomImageViewForGridList folderImage = (CustomImageViewForGridList) row.findViewById(R.id.folderImageView);

        final TextView folderName = (TextView) row.findViewById(R.id.folderNameTextView);

        final TextView modifyDate = (TextView) row.findViewById(R.id.modifyDateTextView);

        final LinearLayout bgColorLayout = (LinearLayout) row.findViewById(R.id.bgColorLayout);

        // A recycled row may still be loading the previous item's thumbnail; cancelling it stops
        // onPostExecute from drawing a stale image here.
        if (folderImage.getTag() != null) {

            AsyncTask<Void, Void, Object[]> oldTask = (AsyncTask<Void, Void, Object[]>) folderImage.getTag();

            oldTask.cancel(true);
        }

        final boolean isHidden;

        // The item position is kept on the background layout for code that reads it from the view.
        bgColorLayout.setTag(position);

        {
            // Names starting with a dot, after trimming, are drawn as hidden.
            isHidden = items.get(position).getFile().getName().trim().startsWith(".");

            if (items.get(position).getFile().isDirectory()) {


                // Parent of the backup folder, found by cutting at the last '/'; a path without
                // '/' throws here.
                if (items.get(position).getFile().getAbsolutePath().
                        equals(backupFolder.substring(0, backupFolder.lastIndexOf("/")))) {

                    folderImage.setImage(IconLoader.loadBitmap(context, R.drawable.ic_my_app_main_folder), 0,
                            isHidden, false, false, false);

                } else if (items.get(position).getFile().getAbsolutePath().equals(backupFolder)) {

                    folderImage.setImage(IconLoader.loadBitmap(context, R.drawable.ic_backup_folder), 0,
                            isHidden, false, false, false);

                } else {

                    folderImage.setImage(IconLoader.loadBitmap(context, R.drawable.folder_icon), 0,
                            isHidden, false, false, false);
                }

                // Highlight and selected drawing are reset in both branches, since a reused row
                // may carry the other state.
                if (items.get(position).isSelected()) {
                    bgColorLayout.setBackgroundColor(0xFF00FEFC);
                    folderImage.setSelectedToDraw(true);
                } else {
                    bgColorLayout.setBackgroundColor(Color.TRANSPARENT);
                    folderImage.setSelectedToDraw(false);
                }
            } else {

                // Files get an asynchronous load whose steps run in order: type icon, then
                // background thumbnail, then apply.
                AsyncTask<Void, Void, Object[]> task = new AsyncTask<Void, Void, Object[]>() {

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

                        // onPreExecute runs on the UI thread, so the placeholder and selection
                        // colour appear before any file is read.
                        folderImage.setImage(IconLoader.loadBitmap(context,
                                FileUtils.getIconForItem(items.get(position))), 0, isHidden, false, false, false);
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

                            // Drops the bitmap if the host screen has closed or changed view while
                            // the load ran; a context of any other type is caught below.
                            if (!((FileManagerHomeScreen) getContext()).isFileManagerOpen() || !((FileManagerHomeScreen) getContext()).isActionsEnabled()
                                    || !((FileManagerHomeScreen) getContext()).isStorageListShown()) return;

                            // A null bitmap leaves the placeholder in place.
                            if (result[0] == null) return;

                            // "" + guards against a null category, which then becomes "null" and
                            // reaches the default branch.
                            String mimeType = "" + FileUtils.getMimeCategory(items.get(position).getFile().getAbsolutePath());
                            mimeType = mimeType.toLowerCase();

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
                            // Returns an empty result without touching the file when the screen
                            // would not show it anyway.
                            if (!((FileManagerHomeScreen) getContext()).isFileManagerOpen() || !((FileManagerHomeScreen) getContext()).isActionsEnabled()
                                    || !((FileManagerHomeScreen) getContext()).isStorageListShown()) {
                                return new Object[]{thumbnail, orientationFromExif};
                            }

                            String mimeType = "" + FileUtils.getMimeCategory(items.get(position).getFile().getAbsolutePath());
                            mimeType = mimeType.toLowerCase();

                            // Image and PSD-vector categories share the two-pass decode.
                            if (mimeType.contains("image") || mimeType.contains("img_vector_psd")) {

                                BitmapFactory.Options options = new BitmapFactory.Options();

                                options.inJustDecodeBounds = true;

                                BitmapFactory.decodeFile(items.get(position).getFile().getAbsolutePath(), options);

                                // Example: a 3000x2000 image with thumbSize 200 gives 3000 / 50 =
                                // 60, decoded as 32 after BitmapFactory rounds down to a power of
                                // two. Values of 1 or less decode at full size.
                                options.inSampleSize = (options.outHeight > options.outWidth ? options.outHeight : options.outWidth) / ((int) ((0.25f) * thumbSize));

                                options.inJustDecodeBounds = false;
                                thumbnail = BitmapFactory.decodeFile(items.get(position).getFile().getAbsolutePath(), options);

                                orientationFromExif = FileUtils.getImageRotation(items.get(position).getFile(), context);

                            } else if (mimeType.contains("audio")) {

                                // The single shared retriever is pointed at this file before
                                // reading its art.
                                metadataRetriever.setDataSource(items.get(position).getFile().getAbsolutePath());
                                try {
                                    // No embedded art gives null, and the failure on art.length is
                                    // swallowed, leaving no thumbnail.
                                    byte[] art = metadataRetriever.getEmbeddedPicture();
                                    thumbnail = BitmapFactory.decodeByteArray(art, 0, art.length);
                                } catch (Exception e) {
                                }

                            } else if (mimeType.contains("video")) {
                                thumbnail = ThumbnailUtils.createVideoThumbnail(items.get(position).getFile().getAbsolutePath(),
                                        MediaStore.Images.Thumbnails.MINI_KIND);
                            } else if (mimeType.contains("application")) {

                                // A file that is not a readable package archive yields null, and
                                // no icon is tried.
                                PackageInfo packageInfo = packageManager.getPackageArchiveInfo(items.get(position).getFile()
                                        .getAbsolutePath(), PackageManager.GET_ACTIVITIES);


                                if (packageInfo != null) {

                                    ApplicationInfo appInfo = packageInfo.applicationInfo;
                                    if (sdkVersion >= Build.VERSION_CODES.FROYO) {
                                        // Both source paths are set to the archive so loadIcon can
                                        // resolve resources from it.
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
                        // Result layout is {bitmap or null, rotation degrees}, which applyBitmap
                        // relies on.
                        return new Object[]{thumbnail, orientationFromExif};
                    }
                };

                // The tag set after execute is what the next bind of this view cancels.
                task.execute();
                folderImage.setTag(task);
            }

            // Set for folders and files alike. A file that no longer exists reports lastModified
            // 0, which shows as the 1970 epoch in the device time zone.
            modifyDate.setText(formatDate(items.get(position).getFile().lastModified(), "MMM dd,yyyy hh:mm:ss"));
            folderName.setText(items.get(position).getFile().getName());
        }

        return row;
    }

    /**
     * Builds a new SimpleDateFormat per call in the default locale and time zone. With "hh" the
     * hour runs 01 to 12, and the pattern has no AM/PM marker.
     */
    private String formatDate(long dateValue, String format) {

        // java.sql.Date extends java.util.Date, so SimpleDateFormat prints both date and time from
        // the millisecond value.
        Date date = new Date(dateValue);

        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

}
