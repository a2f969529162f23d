/*
 * Draws a square storage gauge made of a full ring as a track, a clockwise arc over it whose
 * length is set by setSweepAngle, and an optional icon in the centre chosen by a storage id.
 * onMeasure makes the view square. onLayout then derives the stroke width, the circle diameter and
 * the arc rectangle from that size, and onDraw reuses those values. The setters only store state
 * and request a redraw.
 */
package com.fennolor.cleanerboosterapp.filemanager.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fennolor.cleanerboosterapp.R;
import com.fennolor.cleanerboosterapp.filemanager.util.ClipboardActions;

public class HomeStorageCircleView extends View implements ClipboardActions {

    private Paint paint = new Paint();
    private float diameter;
    private int sweepAngle;
    /**
     * Set in onLayout and inset by half a stroke on every side, so the arc's outer edge meets the
     * view edge.
     */
    private RectF arcBounds = null;
    private Bitmap icon;

    public HomeStorageCircleView(Context context) {
        super(context);
        init();
    }

    public HomeStorageCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HomeStorageCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        arcBounds = new RectF();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(0xFFE8B6B7);
        canvas.drawCircle(getWidth() >> 1, getHeight() >> 1, diameter / 2, paint);
        paint.setColor(0xFF4F5FD9);
        // A start angle of -90 degrees puts the arc's origin at twelve o'clock. From there a sweep
        // of 180 covers the right half and 360 closes the ring.
        canvas.drawArc(arcBounds, -90, sweepAngle, false, paint);

        if (icon != null) {
            canvas.drawBitmap(icon, ((float) getWidth())/2 - ((float)icon.getWidth())/2,  ((float)getHeight())/2 - ((float) icon.getHeight())/2, null);
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        paint.setStrokeWidth(getWidth() * 0.035f);
        // The diameter is the shorter side minus one stroke width, so the stroked ring stays
        // inside the view. For example, a width of 300 gives a stroke of 10.5 and a diameter of
        // 289.5.
        diameter = ((getHeight() < getWidth()) ? getHeight() : getWidth()) - paint.getStrokeWidth();
        arcBounds.set(paint.getStrokeWidth() / 2, paint.getStrokeWidth() / 2, getWidth() - paint.getStrokeWidth() / 2, getHeight() - paint.getStrokeWidth() / 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both dimensions come from the measured width, so the offered height is ignored. The view
        // ends up square at 60% of the offered width: 500 becomes 300 by 300.
        setMeasuredDimension((int)(getMeasuredWidth()*0.6f), (int) (getMeasuredWidth()*0.6f));
    }

    // 5656: internal storage, 8787: SD card, 303: USB storage
    public void setImageBit(int storageId) {

        // An id other than these three keeps the previous icon. Each matching call decodes the
        // resource again.
        if (storageId==5656) {
            icon = BitmapFactory.decodeResource(getResources(),R.drawable.home_phone_cir);
        } else if (storageId==8787) {
            icon = BitmapFactory.decodeResource(getResources(), R.drawable.home_sd_cir);
        } else if (storageId==303) {
            icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_usb);
        }

        invalidate();

    }

    public void setSweepAngle(int sweepAngle) {
        this.sweepAngle = sweepAngle;
        invalidate();

    }
}
