/*
 * Models one falling star sprite. draw paints its bitmap at the current point, and move pushes it
 * down by a fraction of the screen height. respawnIfOffscreen sends it back above the top with a
 * new picture and speed once it has passed the bottom edge.
 */
package com.fennolor.cleanerboosterapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import com.fennolor.cleanerboosterapp.R;

import java.util.Random;

/**
 * A class representing a falling 'Star' drawn on a canvas
 */
public class Star {

    private PointF position;
    private Bitmap image;
    private float  speed;
    private Context context;
    private Random random;

    public Star(Context context, float x, float y) {
        position = new PointF(x, y);
        this.context = context;
        random = new Random();
        pickImage();
        pickSpeed();
    }

    private void pickImage() {
        // nextInt(5) yields 0 to 4, so each of the five star drawables is equally likely; the
        // bitmaps come from BitmapLoader, so many stars share the same decoded images.
        switch (random.nextInt(5)) {
            case 0:
                image = BitmapLoader.getCachedBitmap(context, R.drawable.star_icon_1);
                break;
            case 1:
                image = BitmapLoader.getCachedBitmap(context, R.drawable.star_icon_2);
                break;
            case 2:
                image = BitmapLoader.getCachedBitmap(context, R.drawable.star_icon_3);
                break;
            case 3:
                image = BitmapLoader.getCachedBitmap(context, R.drawable.star_icon_4);
                break;
            case 4:
                image = BitmapLoader.getCachedBitmap(context, R.drawable.star_icon_5);
                break;

        }
    }

    private void pickSpeed() {
        // nextInt(2) is 0 or 1, giving 0.0005 or 0.0015 of the screen height per move; on a
        // 2000-pixel screen that is 1 or 3 pixels.
        speed = (random.nextInt(2) + (float) 0.5) / 1000;
    }

    private void resetPosition(DisplayMetrics dMetrics) {
        position.x = random.nextInt(dMetrics.widthPixels);
        // Setting the top to minus the bitmap height starts the star fully hidden just above the
        // screen; this reads image, so pickImage must run first.
        position.y = -image.getHeight();
    }

    public void draw(Canvas canvas) {
        canvas.drawBitmap(image, position.x, position.y, null);
    }

    public void move(DisplayMetrics dMetrics) {
        position.y += speed * dMetrics.heightPixels;
    }

    public void respawnIfOffscreen(DisplayMetrics dMetrics) {
        if (position.y > dMetrics.heightPixels) {
            pickImage();
            resetPosition(dMetrics);
            pickSpeed();
        }
    }

}
