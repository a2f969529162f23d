/*
 * Fills its bounds with one colour, then draws a horizontal stroke along the top edge, the bottom
 * edge or both, chosen by the mode passed to the constructor. All drawing happens in draw, which
 * reads the current bounds on each call, so the drawable follows whatever size its host gives it.
 */
package com.fennolor.cleanerboosterapp.filemanager.views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class BorderDrawable extends Drawable {

    private Paint strokePaint=null, fillPaint=null;
    private Rect bounds = null;
    /**
     * Only 1001, 1002 and 1003 draw a border; any other value leaves just the fill.
     */
    private int borderMode;

    // mode 1001: top border, 1002: bottom border, 1003: top and bottom borders
    public BorderDrawable(int fillColor, int strokeColor, int mode) {
        this.borderMode = mode;
        fillPaint = new Paint();
        strokePaint = new Paint();
        fillPaint.setColor(fillColor);
        strokePaint.setColor(strokeColor);
        strokePaint.setAntiAlias(true);
        // The 3 px stroke width also sets where draw places the lines, so changing it moves them.
        strokePaint.setStrokeWidth(3f);

    }

    @Override
    public void draw(Canvas canvas) {
        // Bounds are read on every draw rather than stored at construction, because the host may
        // resize the drawable at any time.
        bounds = getBounds();

        canvas.drawRect(
                bounds.left,
                bounds.top,
                bounds.right,
                bounds.bottom,
                fillPaint);

        if (borderMode==1003) {
            // The top line's centre is set at y equal to the stroke width, 3. It spans the canvas
            // width, not the bounds width.
            canvas.drawLine(
                    0,
                    strokePaint.getStrokeWidth(),
                    canvas.getWidth(),
                    strokePaint.getStrokeWidth(),
                    strokePaint);

            // As in mode 1002, both ends sit half a stroke above the bottom, so the line is level.
            canvas.drawLine(
                    0,
                    bounds.bottom - strokePaint.getStrokeWidth()/2,
                    canvas.getWidth(),
                    bounds.bottom - strokePaint.getStrokeWidth()/2,
                    strokePaint);
        } else if (borderMode==1001) {
            canvas.drawLine(
                    0,
                    strokePaint.getStrokeWidth(),
                    canvas.getWidth(),
                    strokePaint.getStrokeWidth(),
                    strokePaint);
        } else if (borderMode==1002) {
            // Centring the stroke half a width above bounds.bottom keeps the whole 3 px line
            // inside the bounds, from bottom-3 to bottom.
            canvas.drawLine(
                    0,
                    bounds.bottom - strokePaint.getStrokeWidth()/2,
                    canvas.getWidth(),
                    bounds.bottom - strokePaint.getStrokeWidth()/2,
                    strokePaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
