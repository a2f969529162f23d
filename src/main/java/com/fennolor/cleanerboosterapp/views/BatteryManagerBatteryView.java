/*
 * Draws a battery gauge: a cap bitmap stretched over the top tenth of the view, a base bitmap over
 * the bottom tenth, and a black well between them that a cyan, wave-topped fill rises through in
 * proportion to the percentage. onLayout builds the rects that onDraw reads, so layout must run
 * before the first draw, which the framework ensures. Until setBatteryPercentage is called, the
 * level stays -1 and only the empty well is drawn.
 */
package com.fennolor.cleanerboosterapp.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fennolor.cleanerboosterapp.R;
import com.fennolor.cleanerboosterapp.utils.BitmapLoader;
import com.fennolor.cleanerboosterapp.utils.CleanerUtils;

public class BatteryManagerBatteryView extends View {

    private Bitmap upperBitmap;
    private Bitmap lowerBitmap;
    private Paint paint;
    private Path liquidPath;
    /**
     * Wave amplitude, set from CleanerUtils.dpToPx for 10. It is final, so each constructor must
     * assign it.
     */
    private final float separation;
    /**
     * 0-100
     */
    private int percentage = -1;


    public BatteryManagerBatteryView(Context context) {
        super(context);
        separation = CleanerUtils.dpToPx(getContext(), 10f);
        init(context);
    }

    public BatteryManagerBatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        separation = CleanerUtils.dpToPx(getContext(), 10f);
        init(context);
    }

    public BatteryManagerBatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        separation = CleanerUtils.dpToPx(getContext(), 10f);
        init(context);
    }

    private void init(Context context) {
        upperBitmap = BitmapLoader.getCachedBitmap(getContext(), R.drawable.battery_saver_battery_upper_part);
        lowerBitmap = BitmapLoader.getCachedBitmap(getContext(), R.drawable.battery_saver_battery_lower_part);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        liquidPath = new Path();
    }

    private RectF upperRect;
    private RectF lowerRect;
    private RectF liquidRect;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The rects are built on the first layout and again whenever the bounds change.
        if (upperRect == null || changed) {
            upperRect = new RectF(0, 0, getWidth(), getHeight() * 0.1f);
        }
        if (lowerRect == null || changed) {
            lowerRect = new RectF(0, getHeight() - getHeight() * 0.1f, getWidth(), getHeight());
        }
        if (liquidRect == null || changed) {
            // For a 1000px-high view, the cap covers 0-100, the base covers 900-1000 and the well
            // covers 100-900.
            liquidRect = new RectF(0, upperRect.bottom, getWidth(), lowerRect.top);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(upperBitmap, null, upperRect, null);
        paint.setColor(Color.BLACK);
        canvas.drawRect(liquidRect, paint);
        if (percentage != -1) {
            float height = liquidRect.height();
            float amount = height * (percentage / 100f);
            float top = liquidRect.bottom - amount;
            // Moving the level down by the amplitude keeps the crest inside the well. At 100% the
            // level starts at the well's top, and the upward bulge only climbs back half a
            // separation.
            top += separation;
            liquidPath.reset();
            liquidPath.moveTo(liquidRect.left, liquidRect.bottom);
            liquidPath.lineTo(liquidRect.right, liquidRect.bottom);
            liquidPath.lineTo(liquidRect.right, top);
            // Two quadratic curves form one wave. The right half bows down toward top +
            // separation, and the left half bows up toward top - separation.
            liquidPath.quadTo(liquidRect.right - liquidRect.width() / 4f, top + separation, getWidth() / 2, top);
            liquidPath.quadTo(liquidRect.left + liquidRect.width() / 4f, top - separation, liquidRect.left, top);
            liquidPath.close();
            paint.setColor(Color.CYAN);
            canvas.drawPath(liquidPath, paint);
        }

        // The base is drawn last so it covers the fill's bottom edge. At 0% the whole wave lies
        // below the well, inside the base's rect.
        canvas.drawBitmap(lowerBitmap, null, lowerRect, null);

    }

    public void setBatteryPercentage(int batteryPercentage) {
        this.percentage = batteryPercentage;
        invalidate();
    }
}
