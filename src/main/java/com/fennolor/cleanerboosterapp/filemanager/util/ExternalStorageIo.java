/*
 * Maps java.io File paths onto Storage Access Framework DocumentFile nodes under a granted tree
 * URI, so deletes, renames and directory creation can fall back to the tree when the plain File
 * call fails. A path is split into a volume root and a relative path. The root comes from the tree
 * URI's volume id, resolved through hidden StorageVolume methods, or else from the app's external
 * files dirs. The relative parts are then walked down from the tree root. Two probes test
 * writability: one uses plain File calls, the other creates and deletes a dummy document through a
 * given tree.
 */
package com.fennolor.cleanerboosterapp.filemanager.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ExternalStorageIo {
    /**
     * Resolves path inside the tree URI saved under keyUriExtSdCard; the walk follows the same
     * rules as getDocumentFileForUri. Returns null when the canonical path cannot be computed, the
     * URI parses to null, or no volume root contains the path.
     */
    public static android.support.v4.provider.DocumentFile getDocumentFile(Context context, File path, boolean isDirectory, boolean createDirectories) {
        String baseFolder;
        try {
            baseFolder = path.getCanonicalPath();
        } catch (IOException e) {
            return null;
        }
        String treeUriInSingleCard = PrefsHelper.getString("keyUriExtSdCard", context);
        Uri treeUri = treeUriInSingleCard != null ? Uri.parse(treeUriInSingleCard) : null;
        if (treeUri == null) {
            return null;
        }
        String volumePath = getVolumePathFromUri(context, treeUri);
        // The tree's own path counts only if the file lies under it; otherwise the card root found
        // from the external files dirs is used instead.
        if (volumePath == null || !baseFolder.startsWith(volumePath)) {
            volumePath = null;
        }
        if (volumePath == null) {
            volumePath = getExternalRootFor(context, path);
        }
        if (volumePath == null) {
            return null;
        }
        // Drops the root and the separator after it. With root /storage/1234-ABCD and path
        // /storage/1234-ABCD/DCIM/a.jpg this gives DCIM/a.jpg, which is walked as DCIM, then
        // a.jpg.
        String relativePath = baseFolder.substring(volumePath.length() + 1);
        android.support.v4.provider.DocumentFile document = android.support.v4.provider.DocumentFile.fromTreeUri(context, treeUri);
        // Walk down from the tree root, creating missing parts as needed
        String[] parts = relativePath.split("\\/");
        for (int i = 0; i < parts.length; i++) {
            android.support.v4.provider.DocumentFile nextDocument = document.findFile(parts[i]);
            if (nextDocument == null) {
                // A missing intermediate part is created as a directory only when
                // createDirectories is set; otherwise the lookup fails with null.
                if (i < parts.length - 1) {
                    if (createDirectories) {
                        document = document.createDirectory(parts[i]);
                    } else {
                        return null;
                    }
                } else if (isDirectory) {
                    document = document.createDirectory(parts[i]);
                } else {
                    // A missing last part that is not a directory is created as a new file with
                    // MIME type "image".
                    document = document.createFile("image", parts[i]);
                }
            } else {
                document = nextDocument;
            }
        }
        return document;
    }

    /**
     * Performs the same lookup as getDocumentFile, but takes the tree URI as an argument, so a URI
     * can be tried without being stored. findFile matches one name per level and existing parts
     * are reused, so a fully existing path creates nothing.
     */
    public static android.support.v4.provider.DocumentFile getDocumentFileForUri(Context context, File path, boolean isDirectory, boolean createDirectories, String treeUriInSingleCard) {
        String baseFolder;
        try {
            baseFolder = path.getCanonicalPath();
        } catch (IOException e) {
            return null;
        }
        Uri treeUri = treeUriInSingleCard != null ? Uri.parse(treeUriInSingleCard) : null;
        if (treeUri == null) {
            return null;
        }
        String volumePath = getVolumePathFromUri(context, treeUri);
        if (volumePath == null || !baseFolder.startsWith(volumePath)) {
            volumePath = null;
        }
        if (volumePath == null) {
            volumePath = getExternalRootFor(context, path);
        }
        if (volumePath == null) {
            return null;
        }
        String relativePath = baseFolder.substring(volumePath.length() + 1);
        android.support.v4.provider.DocumentFile document = android.support.v4.provider.DocumentFile.fromTreeUri(context, treeUri);
        String[] parts = relativePath.split("\\/");
        for (int i = 0; i < parts.length; i++) {
            android.support.v4.provider.DocumentFile nextDocument = document.findFile(parts[i]);
            if (nextDocument == null) {
                if (i < parts.length - 1) {
                    if (createDirectories) {
                        document = document.createDirectory(parts[i]);
                    } else {
                        return null;
                    }
                } else if (isDirectory) {
                    document = document.createDirectory(parts[i]);
                } else {
                    document = document.createFile("image", parts[i]);
                }
            } else {
                document = nextDocument;
            }
        }
        return document;
    }

    /**
     * Builds the absolute path the tree URI points at: the volume's mount path plus the document
     * id's text after the colon. For id 1234-ABCD:Music on a volume at /storage/1234-ABCD this
     * gives /storage/1234-ABCD/Music. For primary: the relative part is just a separator, which is
     * trimmed to empty, so the volume path alone is returned.
     */
    private static String getVolumePathFromUri(Context context, Uri treeUri) {
        if (treeUri == null) {
            return null;
        }
        String volumePath = getVolumePathForId(context, getVolumeIdFromUri(treeUri));
        if (volumePath != null) {
            // Trailing separators are trimmed from both pieces so that a single separator joins
            // them.
            if (volumePath.endsWith(File.separator)) {
                volumePath = volumePath.substring(0, volumePath.length() - 1);
            }
            String relativePath = getRelativePathFromUri(treeUri);
            if (relativePath.endsWith(File.separator)) {
                relativePath = relativePath.substring(0, relativePath.length() - 1);
            }
            if (relativePath.length() > 0) {
                return (relativePath.startsWith(File.separator) ? volumePath : volumePath + File.separator) + relativePath;
            }
            return volumePath;
        }
        // An unresolved volume gives null, so the callers fall back to the card's root found from
        // the app's external file dirs.
        return null;
    }

    /**
     * Returns null below Lollipop, when no volume matches, or when any reflective call throws.
     */
    private static String getVolumePathForId(Context context, String volumeId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }
        try {
            // StorageVolume accessors are hidden API, so reflection is used
            StorageManager mSM = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            Class<?> metaStorageVolumeClass = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = mSM.getClass().getMethod("getVolumeList", new Class[0]);
            Method getUuid = metaStorageVolumeClass.getMethod("getUuid", new Class[0]);
            Method getPath = metaStorageVolumeClass.getMethod("getPath", new Class[0]);
            Method isPrimary = metaStorageVolumeClass.getMethod("isPrimary", new Class[0]);
            Object result = getVolumeList.invoke(mSM, new Object[0]);
            int length = Array.getLength(result);
            // Volumes are checked in list order. The id primary matches the primary volume; any
            // other id must equal a volume's UUID.
            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);
                String uuid = (String) getUuid.invoke(storageVolumeElement, new Object[0]);
                Boolean primary = (Boolean) isPrimary.invoke(storageVolumeElement, new Object[0]);
                if (primary.booleanValue() && "primary".equals(volumeId)) {
                    return (String) getPath.invoke(storageVolumeElement, new Object[0]);
                }
                if (uuid != null && uuid.equals(volumeId)) {
                    return (String) getPath.invoke(storageVolumeElement, new Object[0]);
                }
            }
            return null;
        } catch (Exception ex) {
            return null;
        }
    }

    @SuppressLint({"NewApi"})
    private static String getVolumeIdFromUri(Uri treeUri) {
        // The volume id is the tree document id's text before the first colon. The result is null
        // only when the split yields no parts, as for an id made only of colons.
        String[] split = DocumentsContract.getTreeDocumentId(treeUri).split(":");
        if (split.length > 0) {
            return split[0];
        }
        return null;
    }

    /**
     * Tries a plain delete first and uses the document tree only if that fails.
     */
    public static boolean deleteFile(Context context, File targetFile) {
        if (!targetFile.delete()) {
            if (PermissionHelper.isLollipopOrAbove()) {
                // createDirectories is true, so any node missing along the path is created by the
                // walk and then deleted.
                android.support.v4.provider.DocumentFile file = getDocumentFile(context, targetFile, targetFile.isDirectory(), true);
                return file != null && file.delete();
            }
            // Below Lollipop a failed delete still counts as success if the file is gone.
            return !targetFile.exists();
        }
        return true;
    }

    public static boolean renameFile(Context context, File source, File renamed) {
        // A failed plain rename falls back to the tree only when the target name is free.
        if (!source.renameTo(renamed)) {
            if (!renamed.exists()) {
                if (PermissionHelper.isLollipopOrAbove()) {
                    android.support.v4.provider.DocumentFile file = getDocumentFile(context, source, source.isDirectory(), true);
                    // DocumentFile renames by name only, so the node keeps its current parent; the
                    // parent directory of renamed is not used here.
                    return file != null && file.renameTo(renamed.getName());
                }
                return false;
            }
            return false;
        }
        return true;
    }

    /**
     * Probes whether the given tree URI can write into targetDir by creating a dummy document
     * through it. The first unused name among FileManagerDummyFile1, FileManagerDummyFile2 and so
     * on is chosen, so no existing file is touched.
     */
    public static boolean checkWritableDir(Context context, File targetDir, String treeUriInSingleCard) {
        if (targetDir == null || !targetDir.exists()) {
            return false;
        }
        int count = 0;
        while (true) {
            int nextCount = count + 1;
            String dummyName = "FileManagerDummyFile" + nextCount;
            File targetFile = new File(targetDir, dummyName);
            if (!targetFile.exists()) {
                // createDirectories is false, so this returns null when a parent is missing in the
                // tree or targetDir lies outside every known root; the missing last part is
                // created as a file.
                android.support.v4.provider.DocumentFile file = getDocumentFileForUri(context, targetFile, false, false, treeUriInSingleCard);
                if (file == null) {
                    return false;
                }
                // Both file.canWrite() and the file appearing at the plain File path are required.
                // file.delete() runs whatever the result.
                boolean canWrite = file.canWrite() && targetFile.exists();
                file.delete();
                return canWrite;
            }
            count = nextCount;
        }
    }

    /**
     * Plain java.io probe that creates and deletes the first unused FileManagerTempFile<n> in dir.
     * The result comes from exists() afterwards, not from the return value of createNewFile; an
     * IOException gives false.
     */
    public static boolean isDirectoryWritable(File dir) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        int count = 0;
        while (true) {
            int nextCount = count + 1;
            String dummyName = "FileManagerTempFile" + nextCount;
            File targetFile = new File(dir, dummyName);
            if (!targetFile.exists()) {
                try {
                    targetFile.createNewFile();
                } catch (IOException e) {
                    return false;
                }
                boolean canWrite = targetFile.exists();
                targetFile.delete();
                return canWrite;
            }
            count = nextCount;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String[] getExternalStorageRoots(Context context) {
        List<String> rootDirs = new ArrayList<>();
        for (File file : context.getExternalFilesDirs("external")) {
            if (file != null && !file.equals(context.getExternalFilesDir("external"))) {
                int index = file.getAbsolutePath().lastIndexOf("/Android/data");
                if (index < 0) {
                    Log.w("Unexpected external file dir: ", "Unexpected external file dir: " + file.getAbsolutePath());
                } else {
                    // Keeps the text before /Android/data, so
                    // /storage/1234-ABCD/Android/data/<package>/files/external gives
                    // /storage/1234-ABCD.
                    String rootDir = file.getAbsolutePath().substring(0, index);
                    try {
                        // If canonicalising fails, the raw path is kept.
                        rootDir = new File(rootDir).getCanonicalPath();
                    } catch (IOException e) {
                    }
                    rootDirs.add(rootDir);
                }
            }
        }
        return rootDirs.toArray(new String[rootDirs.size()]);
    }

    @SuppressLint({"NewApi"})
    private static String getRelativePathFromUri(Uri treeUri) {
        String[] split = DocumentsContract.getTreeDocumentId(treeUri).split(":");
        // Returns the second colon-separated field of the tree document id, or a single separator
        // when there is none.
        return (split.length < 2 || split[1] == null) ? File.separator : split[1];
    }

    /**
     * Returns true if the folder already exists as a directory or can be made with a single-level
     * mkdir. Otherwise, on Lollipop and above, the tree walk creates it along with any missing
     * parents.
     */
    public static boolean createDirectory(Context context, File folder) {
        if (folder.exists()) {
            return folder.isDirectory();
        }
        if (folder.mkdir()) {
            return true;
        }
        if (PermissionHelper.isLollipopOrAbove()) {
            android.support.v4.provider.DocumentFile file = getDocumentFile(context, folder, true, true);
            return file != null && file.exists();
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getExternalRootFor(Context context, File folder) {
        String[] externalRoots = getExternalStorageRoots(context);
        try {
            for (String canonPath : externalRoots) {
                if (folder.getCanonicalPath().startsWith(canonPath)) {
                    return canonPath;
                }
            }
            return null;
        } catch (IOException ex) {
            return null;
        }
    }
}
