/*
 * Draws a thin horizontal progress bar. A full-width track line is drawn first, then a second line
 * over it whose length is the view width times the fraction set through setLineFillPercent.
 */
package com.fennolor.cleanerboosterapp.filemanager.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class HomeStorageLineView extends View {

    private Paint paint = new Paint();
    private float fillPercent;

    public HomeStorageLineView(Context context) {
        super(context);
        init();
    }

    public HomeStorageLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HomeStorageLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(0xFFA6EDDD);
        canvas.drawLine(0, getHeight() / 2f, getWidth(), getHeight() / 2f, paint);
        paint.setColor(0xFF0D821A);
        // fillPercent is a fraction, not a percentage: 0.5 fills half the width and 1 fills all of
        // it.
        canvas.drawLine(0, getHeight() / 2f, getWidth()*fillPercent, getHeight() / 2f, paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The stroke width is 15% of the height the parent offered, and the view's height is then
        // set to that stroke, so the bar is exactly one line thick. An offered 40 px gives a 6 px
        // bar.
        paint.setStrokeWidth(getMeasuredHeight() * 0.15f);
        setMeasuredDimension(getMeasuredWidth(), (int) paint.getStrokeWidth());
    }


    public void setLineFillPercent(float fillPercent) {
        this.fillPercent = fillPercent;
        invalidate();

    }
}
