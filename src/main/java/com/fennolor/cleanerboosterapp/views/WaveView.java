/*
 * A view that draws two layers of wave bitmaps scrolling right at different speeds, each layer
 * tiled by two copies that leapfrog to give an endless strip. onLayout puts the copies side by
 * side and fixes a vertical scale. onDraw draws all four copies bottom-aligned and then calls
 * moveWaves. While animateWave is true, moveWaves advances the positions and invalidates, so the
 * view redraws every frame.
 */
package com.fennolor.cleanerboosterapp.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.fennolor.cleanerboosterapp.R;
import com.fennolor.cleanerboosterapp.utils.BitmapLoader;

public class WaveView extends View {

    private PointF wave1Position, wave1NextPosition,
            wave2Position, wave2NextPosition;

    private Bitmap wave1Bitmap, wave2Bitmap;

    /**
     * The per-frame step as a fraction of the view width. The first layer subtracts
     * speedCorrection, so in a 1000 px view it moves 3 px per frame while the second moves 5.
     */
    private final float speedRate = 0.005f;

    private final float speedCorrection = 0.002f;

    private Matrix matrix = new Matrix();

    private float scaleY;

    /**
     * The waves will move when the field is set to true.
     */
    private boolean animateWave = true;

    public WaveView(Context context) {
        super(context);
        initBitmaps();
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBitmaps();
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBitmaps();
    }

    private void initBitmaps() {
        wave1Bitmap = BitmapLoader.getCachedBitmap(getContext(), R.drawable.wave1);
        wave2Bitmap = BitmapLoader.getCachedBitmap(getContext(), R.drawable.wave2);
        wave1Position = new PointF();
        wave1NextPosition = new PointF();
        wave2Position = new PointF();
        wave2NextPosition = new PointF();
    }

    public void moveWaves() {
        float speed = getWidth() * speedRate;

        wave1Position.x = wave1Position.x + (speed - getWidth() * speedCorrection);
        wave1NextPosition.x = wave1NextPosition.x + (speed - getWidth() * speedCorrection);

        // Once a copy has moved fully past the right edge, it jumps to one bitmap width left of
        // its partner. The two copies then stay adjacent and the strip has no gap.
        if (wave1Position.x >= getWidth()) {
            wave1Position.x = wave1NextPosition.x - wave1Bitmap.getWidth();
        }

        if (wave1NextPosition.x >= getWidth()) {
            wave1NextPosition.x = wave1Position.x - wave1Bitmap.getWidth();
        }

        wave2Position.x = wave2Position.x + speed;
        wave2NextPosition.x = wave2NextPosition.x + speed;

        if (wave2Position.x >= getWidth()) {
            wave2Position.x = wave2NextPosition.x - wave2Bitmap.getWidth();
        }

        if (wave2NextPosition.x >= getWidth()) {
            wave2NextPosition.x = wave2Position.x - wave2Bitmap.getWidth();
        }

        // Only redraws while animating, so calling this with animation off updates the positions
        // without repainting.
        if (animateWave)
            invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        matrix.reset();
        // The scale comes from the first wave's height and is used for both layers, so the second
        // layer keeps its height ratio to the first.
        matrix.setScale(1, scaleY);
        // Subtracting the scaled height puts the bitmap's bottom on the stored y, which is the
        // view's bottom edge.
        matrix.postTranslate(wave1Position.x, wave1Position.y - wave1Bitmap.getHeight() * scaleY);

        canvas.drawBitmap(wave1Bitmap, matrix, null);

        matrix.reset();
        matrix.setScale(1, scaleY);
        matrix.postTranslate(wave1NextPosition.x, wave1NextPosition.y - wave1Bitmap.getHeight() * scaleY);

        canvas.drawBitmap(wave1Bitmap, matrix, null);

        matrix.reset();
        matrix.setScale(1, scaleY);
        matrix.postTranslate(wave2Position.x, wave2Position.y - wave2Bitmap.getHeight() * scaleY);

        canvas.drawBitmap(wave2Bitmap, matrix, null);

        matrix.reset();
        matrix.setScale(1, scaleY);
        matrix.postTranslate(wave2NextPosition.x, wave2NextPosition.y - wave2Bitmap.getHeight() * scaleY);

        canvas.drawBitmap(wave2Bitmap, matrix, null);

        if (animateWave) {
            moveWaves();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Each layout resets the strips: one copy sits just off the left edge and its partner
        // starts at x = 0.
        wave1Position.x = -wave1Bitmap.getWidth();
        wave1Position.y = getHeight();

        wave1NextPosition.x = wave1Position.x + wave1Bitmap.getWidth();
        wave1NextPosition.y = getHeight();

        wave2Position.x = -wave2Bitmap.getWidth();
        wave2Position.y = getHeight();

        wave2NextPosition.x = wave2Position.x + wave2Bitmap.getWidth();
        wave2NextPosition.y = getHeight();

        // Makes the first wave bitmap exactly as tall as the view.
        scaleY = getHeight() / (float) wave1Bitmap.getHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Turning animation back on needs an invalidate, because the frame loop stops once moveWaves
     * no longer calls it.
     */
    public void setAnimateWave(boolean animateWave) {
        this.animateWave = animateWave;
        if (this.animateWave) {
            invalidate();
        }
    }
}
