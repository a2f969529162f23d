/*
 * Decodes drawable resources into bitmaps once and keeps them in a static table keyed by resource
 * id, so every later request for the same id returns the same Bitmap instance.
 */
package com.fennolor.cleanerboosterapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Hashtable;

/**
 * A class for loading images from resource dir and caching inside the application to make the access faster for
 * subsequent attempts
 */
public class BitmapLoader {

    /**
     * Shared by the whole process; entries are added but never removed here.
     */
    private static Hashtable<Integer, Bitmap> cache = new Hashtable<Integer, Bitmap>();

    public static Bitmap getCachedBitmap(Context context, int imageId) {
        if (cache.containsKey(imageId))
            return cache.get(imageId);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), imageId);
        cache.put(imageId, bitmap);
        return bitmap;
    }
}
