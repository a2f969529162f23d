package com.fennolor.cleanerboosterapp.filemanager.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Enumeration;
import java.util.Hashtable;

public class IconLoader {
    /**
     * Keyed by the resource id as a string. Each bitmap is decoded once and shared by every caller
     * until clearCache runs.
     */
    private static final Hashtable<String, Bitmap> bitmapCache = new Hashtable<>();

    public static Bitmap loadBitmap(Context context, int drawable) {
        if (bitmapCache.containsKey(drawable + "")) {
            return bitmapCache.get(drawable + "");
        }
        Bitmap decoded = BitmapFactory.decodeResource(context.getResources(), drawable);
        // A drawable that is no bitmap, such as one made in XML, decodes to null, which the table
        // cannot hold; it is returned as null and not cached.
        if (decoded != null)
            bitmapCache.put(drawable + "", decoded);
        return decoded;
    }

    /**
     * Every cached bitmap is recycled, so a caller still holding one from loadBitmap must not draw
     * it afterwards.
     */
    public static void clearCache() {
        Enumeration<Bitmap> e = bitmapCache.elements();
        while (e.hasMoreElements()) {
            Bitmap bitmap = e.nextElement();
            bitmap.recycle();
        }
        bitmapCache.clear();
        System.gc();
    }
}
