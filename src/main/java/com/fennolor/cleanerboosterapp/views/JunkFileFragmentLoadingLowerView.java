/*
 * Draws three endlessly turning gear bitmaps, with a fixed hub over the first gear, as a loading
 * animation. onLayout sizes everything from the view height and places the second and third gears
 * at set angles and distances around the first gear's center. onDraw paints each gear rotated
 * about its own center, then advances the angles and invalidates. The view therefore redraws
 * itself every frame for as long as it is drawn.
 */
package com.fennolor.cleanerboosterapp.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.fennolor.cleanerboosterapp.R;
import com.fennolor.cleanerboosterapp.utils.BitmapLoader;
import com.fennolor.cleanerboosterapp.utils.CleanerUtils;

public class JunkFileFragmentLoadingLowerView extends View {

    private Bitmap gearBitmap1, gearBitmap2, gearBitmap3, gearCenterBitmap;
    private float scale;
    private PointF gear1Position, gear2Position, gear3Position;
    private Matrix drawMatrix;

    private final int defaultStep = 1;
    /**
     * Degrees per frame: gear 1 goes +1, gear 2 goes -2 and gear 3 goes +2, so gears 2 and 3 turn
     * opposite ways at twice gear 1's rate.
     */
    private int angle1 = 0, angle2 = 0, angle3 = 0;

    public JunkFileFragmentLoadingLowerView(Context context) {
        super(context);
        initBitmaps();
    }

    public JunkFileFragmentLoadingLowerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBitmaps();
    }

    public JunkFileFragmentLoadingLowerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBitmaps();
    }

    private void initBitmaps() {
        gearBitmap1 = BitmapLoader.getCachedBitmap(getContext(), R.drawable.setting_icon1);
        gearBitmap2 = BitmapLoader.getCachedBitmap(getContext(), R.drawable.setting_icon2);
        gearBitmap3 = BitmapLoader.getCachedBitmap(getContext(), R.drawable.setting_icon3);
        gearCenterBitmap = BitmapLoader.getCachedBitmap(getContext(), R.drawable.setting_icon1_middle_part);
        gear1Position = new PointF();
        gear2Position = new PointF();
        gear3Position = new PointF();
        drawMatrix = new Matrix();
    }

    private void advanceAngles() {
        // Wraps are checked before stepping, so angle1 cycles 1 to 360, and angle2 jumps from 0 to
        // 360, then steps down by 2.
        if (angle1 >= 360) angle1 = 0;
        if (angle2 <= 0) angle2 = 360;
        if (angle3 >= 360) angle3 = 0;
        angle1 += defaultStep;
        angle2 -= defaultStep * 2;
        angle3 += defaultStep * 2;
        // onDraw calls this method, so this redraw request keeps the animation looping.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawMatrix.reset();
        drawMatrix.setScale(scale, scale);
        drawMatrix.postTranslate(gear1Position.x, gear1Position.y);
        // Rotates about the gear's scaled center so it spins in place.
        drawMatrix.postRotate(angle1, gear1Position.x + gearBitmap1.getWidth() / 2 * scale, gear1Position.y + gearBitmap1.getHeight() / 2 * scale);
        canvas.drawBitmap(gearBitmap1, drawMatrix, null);

        drawMatrix.reset();
        drawMatrix.setScale(scale, scale);
        drawMatrix.postTranslate(gear2Position.x, gear2Position.y);
        drawMatrix.postRotate(angle2, gear2Position.x + gearBitmap2.getWidth() / 2 * scale, gear2Position.y + gearBitmap2.getHeight() / 2 * scale);
        canvas.drawBitmap(gearBitmap2, drawMatrix, null);

        drawMatrix.reset();
        drawMatrix.setScale(scale, scale);
        drawMatrix.postTranslate(gear3Position.x, gear3Position.y);
        drawMatrix.postRotate(angle3, gear3Position.x + gearBitmap3.getWidth() / 2 * scale, gear3Position.y + gearBitmap3.getHeight() / 2 * scale);
        canvas.drawBitmap(gearBitmap3, drawMatrix, null);

        drawMatrix.reset();
        drawMatrix.setScale(scale, scale);
        // The hub is centered on gear 1's center and is never rotated.
        drawMatrix.postTranslate(gear1Position.x + gearBitmap1.getWidth() / 2 * scale - gearCenterBitmap.getWidth() / 2 * scale, gear1Position.y + gearBitmap1.getHeight() / 2 * scale - gearCenterBitmap.getHeight() / 2 * scale);
        canvas.drawBitmap(gearCenterBitmap, drawMatrix, null);

        advanceAngles();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Makes gear 1's scaled height the view height divided by 1.55; e.g. a 310 px view and a
        // 100 px gear give scale 2.
        scale = getHeight() / (gearBitmap1.getHeight() * 1.55f);
        Log.d("DEBUG", "Scale factor : " + scale);
        // Moves gear 1 left of center by half the combined scaled widths of gears 1 and 2, and
        // below vertical center by a third of gear 2's scaled height.
        gear1Position.x = getWidth() / 2 - ((gearBitmap1.getWidth() * scale + gearBitmap2.getWidth() * scale) / 2f);
        gear1Position.y = getHeight() / 2 - (gearBitmap1.getHeight() * scale / 2f) + (gearBitmap2.getHeight() * scale / 3);
        // CleanerUtils.polarToPoint gets gear 1's center, a distance and an angle of 310 or 288.
        // Its result is used as the top-left of gears 2 and 3, replacing the points made in
        // initBitmaps.
        gear2Position = CleanerUtils.polarToPoint(gearBitmap1.getWidth() * scale / 2 + gearBitmap2.getHeight() * scale / 1.5f, 310, new PointF(gear1Position.x + gearBitmap1.getWidth() * scale / 2f, gear1Position.y + gearBitmap1.getHeight() * scale / 2f));
        gear3Position = CleanerUtils.polarToPoint(gearBitmap1.getWidth() * scale / 2 + gearBitmap2.getHeight() * scale / 1.35f, 288, new PointF(gear1Position.x + gearBitmap1.getWidth() * scale / 2f, gear1Position.y + gearBitmap1.getHeight() * scale / 2f));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
