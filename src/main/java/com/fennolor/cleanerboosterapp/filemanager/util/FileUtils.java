package com.fennolor.cleanerboosterapp.filemanager.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.TypedValue;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.fennolor.cleanerboosterapp.R;
import com.fennolor.cleanerboosterapp.filemanager.FileEntry;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Vector;

/**
 * Implements ClipboardActions only to inherit its path constants: the SD card and USB roots are
 * the first of those candidates that exist, found when the class loads and again on each
 * refreshStoragePaths. An absent card keeps the first candidate, a path that does not exist.
 */
public class FileUtils implements ClipboardActions {
    private static String externalPath = firstExisting(SD_CARD_PATHS);
    private static String usbPath = firstExisting(USB_PATHS);

    /**
     * Candidates that are only another name of internal storage (such as /mnt/sdcard) are skipped.
     */
    private static String firstExisting(String[] paths) {
        for (String path : paths) {
            try {
                if (new File(path).exists() && !new File(path).getCanonicalPath().equals(new File(getInternalPath()).getCanonicalPath()))
                    return path;
            } catch (IOException e) {
            }
        }
        return paths[0];
    }

    public static String getInternalPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getExternalPath() {
        return externalPath;
    }

    public static String getSecondaryStoragePath(Context context) {
        return usbPath;
    }

    /**
     * The second volume reported by getExternalFilesDirs is the removable card; its root is the
     * part before "/Android/data".
     */
    public static void refreshStoragePaths(Context context) {
        externalPath = firstExisting(SD_CARD_PATHS);
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs.length > 1 && dirs[1] != null)
            externalPath = dirs[1].getAbsolutePath().substring(0, dirs[1].getAbsolutePath().indexOf("/Android/data"));
        usbPath = firstExisting(USB_PATHS);
    }

    /**
     * Creates the app folder on internal storage with its backup folder inside and stores the
     * backup folder's path under "appsBackupFolder".
     */
    public static void setup(Context context) {
        File backupFolder = new File(getInternalPath() + "/" + context.getString(R.string.app_name) + "/Apps Backup");
        backupFolder.mkdirs();
        PrefsHelper.saveString("appsBackupFolder", backupFolder.getAbsolutePath(), context);
    }

    // A path that does not exist gives 0 for every space value.
    public static long getTotalSpace(String path) {
        return new File(path).getTotalSpace();
    }

    public static long getAvailableBytes(String path) {
        return new File(path).getUsableSpace();
    }

    public static long getUsedSpace(String path) {
        return getTotalSpace(path) - getAvailableBytes(path);
    }

    public static int getUsageAngle(String path) {
        if (getTotalSpace(path) == 0)
            return 0;
        return (int) (getUsedSpace(path) * 360 / getTotalSpace(path));
    }

    public static float getFreeRatio(String path) {
        if (getTotalSpace(path) == 0)
            return 0;
        return (float) getAvailableBytes(path) / getTotalSpace(path);
    }

    /**
     * One decimal and a binary unit, e.g. 1536 gives "1.5 KB"; under 1024 bytes the count is
     * exact ("512 B").
     */
    public static String formatSizeWithUnit(long bytes) {
        if (bytes < 1024)
            return bytes + " B";
        int unit = (int) (Math.log(bytes) / Math.log(1024));
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(1024, unit), "KMGTPE".charAt(unit - 1));
    }

    public static long getDirectorySize(File dir) {
        if (!dir.isDirectory())
            return dir.length();
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null)
            for (File file : files)
                size += getDirectorySize(file);
        return size;
    }

    public static int getMemoryUsagePercent(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        return (int) ((memoryInfo.totalMem - memoryInfo.availMem) * 100 / memoryInfo.totalMem);
    }

    public static void killBackgroundApps(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(0)) {
            if (!app.packageName.equals(context.getPackageName()))
                activityManager.killBackgroundProcesses(app.packageName);
        }
    }

    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float spToPx(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static void shrinkTextSize(TextView textView, float maxPx) {
        if (textView.getTextSize() > maxPx)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxPx);
    }

    public static boolean isWithinRadius(int centerX, int centerY, int radius, int x, int y) {
        return (x - centerX) * (x - centerX) + (y - centerY) * (y - centerY) <= radius * radius;
    }

    /**
     * The extension with its dot and in its own case (".zip"), or "" when the name has none.
     */
    public static String getFileExtension(String path) {
        int dot = path.lastIndexOf('.');
        return dot > path.lastIndexOf('/') ? path.substring(dot) : "";
    }

    /**
     * The MIME type of the extension, e.g. "image/jpeg" or "application/vnd.android.package-archive";
     * null when the extension is unknown or missing.
     */
    public static String getMimeCategory(String path) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtension(path).replace(".", "").toLowerCase(Locale.US));
    }

    public static int getIconForItem(FileEntry item) {
        String mime = "" + getMimeCategory(item.getFile().getAbsolutePath());
        if (mime.contains("image"))
            return R.drawable.image_file_icon;
        if (mime.contains("audio"))
            return R.drawable.music_file_icon;
        if (mime.contains("video"))
            return R.drawable.video_file_icon;
        if (mime.contains("text"))
            return R.drawable.text_file_icon;
        if (mime.contains("zip"))
            return R.drawable.zip_file_icon;
        if (mime.contains("package-archive"))
            return R.drawable.icon_apk;
        return R.drawable.unknown_file_icon;
    }

    /**
     * The EXIF orientation as clockwise degrees: 0, 90, 180 or 270.
     */
    public static int getImageRotation(File file, Context context) {
        try {
            int orientation = new ExifInterface(file.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                return 90;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                return 180;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                return 270;
        } catch (IOException e) {
        }
        return 0;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable)
            return ((BitmapDrawable) drawable).getBitmap();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Halves the image while both sides stay larger than asked for.
     */
    public static Bitmap decodeSampledBitmap(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) > reqWidth && options.outHeight / (sampleSize * 2) > reqHeight)
            sampleSize *= 2;
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * The store entry's icon is the app drawable of that name.
     */
    public static Bitmap loadStoreAdBitmap(String iconName, Resources res) {
        return BitmapFactory.decodeResource(res, res.getIdentifier(iconName, "drawable", "com.fennolor.cleanerboosterapp"));
    }

    /**
     * Adds every file under dir, at any depth, whose MIME type contains type.
     */
    private static Vector<FileEntry> findFiles(File dir, String type, Vector<FileEntry> found) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory())
                    findFiles(file, type, found);
                else if (("" + getMimeCategory(file.getAbsolutePath())).contains(type))
                    found.add(new FileEntry(file));
            }
        }
        return found;
    }

    private static Vector<FileEntry> findEverywhere(String type) {
        Vector<FileEntry> found = findFiles(new File(getInternalPath()), type, new Vector<FileEntry>());
        findFiles(new File(externalPath), type, found);
        return findFiles(new File(usbPath), type, found);
    }

    // The source keys are "loadFomInternal" (spelled so by the callers), "loadFromExternal" and
    // "loadFromUsbStorage".
    private static File rootOf(String source) {
        if (source.equals("loadFromExternal"))
            return new File(externalPath);
        if (source.equals("loadFromUsbStorage"))
            return new File(usbPath);
        return new File(getInternalPath());
    }

    // Each loader returns a new Vector, which the caller may keep or clear.
    public static Vector<FileEntry> loadImageFiles(Context context, String source) {
        return findFiles(rootOf(source), "image", new Vector<FileEntry>());
    }

    public static Vector<FileEntry> loadMusicFiles(Context context, String source) {
        return findFiles(rootOf(source), "audio", new Vector<FileEntry>());
    }

    public static Vector<FileEntry> loadVideoFiles(Context context, String source) {
        return findFiles(rootOf(source), "video", new Vector<FileEntry>());
    }

    public static Vector<FileEntry> loadTextFiles(Context context, String rootPath) {
        return findFiles(new File(rootPath), "text", new Vector<FileEntry>());
    }

    public static Vector<FileEntry> loadApkFiles(Context context, String rootPath) {
        return findFiles(new File(rootPath), "package-archive", new Vector<FileEntry>());
    }

    /**
     * The only mode callers pass is "loadFromEveryWhere": internal storage, SD card and USB.
     */
    public static Vector<FileEntry> listApkFiles(Context context, String mode) {
        return findEverywhere("package-archive");
    }

    /**
     * fileType is part of a MIME type, e.g. "pdf" or "text"; all storages are searched.
     */
    public static Vector<FileEntry> loadFilesOfType(Context context, String fileType) {
        return findEverywhere(fileType);
    }
}
