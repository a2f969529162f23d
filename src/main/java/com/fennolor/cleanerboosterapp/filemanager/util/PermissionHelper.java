/*
 * Answers API-level checks and whether a File needs Storage Access Framework access. That second
 * question is only considered on Lollipop or later, when the plain write probe in
 * ExternalStorageIo fails.
 */
package com.fennolor.cleanerboosterapp.filemanager.util;

import android.content.Context;
import android.os.Build;

import java.io.File;

public final class PermissionHelper {

    public static boolean isLollipopOrAbove() {
        return isAtLeastApi(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean isAtLeastApi(int api) {
        return Build.VERSION.SDK_INT >= api;
    }

    /**
     * A non-writable path containing FileUtils.getExternalPath() or getInternalPath() needs access
     * only if that location reports nonzero available bytes; a path outside both always needs it.
     */
    public static boolean needsSafAccess(Context context, File f) {
        if (isLollipopOrAbove() && !ExternalStorageIo.isDirectoryWritable(f)) {
            if (f.getAbsolutePath().contains(FileUtils.getExternalPath())) {
                long availExternal = FileUtils.getAvailableBytes(FileUtils.getExternalPath());
                if (availExternal != 0) {
                    return true;
                }
            } else {
                if (!f.getAbsolutePath().contains(FileUtils.getInternalPath())) {
                    return true;
                }
                long availInternal = FileUtils.getAvailableBytes(FileUtils.getInternalPath());
                if (availInternal != 0) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }
}
