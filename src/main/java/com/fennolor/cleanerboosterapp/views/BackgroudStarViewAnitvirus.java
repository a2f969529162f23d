/*
 * Paints a full-screen background in one resource colour with a star field drifting over it. Once
 * setChangeColor(true) is called, it also draws a coloured disc with a white rim that grows from
 * the centre. drawStars invalidates after each frame, so the disc keeps growing without any
 * outside calls until it reaches the view's height.
 */
package com.fennolor.cleanerboosterapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.fennolor.cleanerboosterapp.R;
import com.fennolor.cleanerboosterapp.utils.CleanerUtils;
import com.fennolor.cleanerboosterapp.utils.Star;

import java.util.ArrayList;
import java.util.Random;

public class BackgroudStarViewAnitvirus extends View {

    private DisplayMetrics metrics;
    private ArrayList<Star> stars;
    private RectF bounds;
    private boolean paused;

    private Random random;
    private int starCount;

    private Paint fillPaint, ringPaint;
    private boolean rippling;
    private int rippleRadius;
    private int alpha = 255;

    public BackgroudStarViewAnitvirus(Context context) {
        super(context);
        init();
    }

    public BackgroudStarViewAnitvirus(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BackgroudStarViewAnitvirus(Context context, AttributeSet attrs,
                                      int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        metrics = new DisplayMetrics();
        CleanerUtils.loadDisplayMetrics(getContext(), metrics);

        stars = new ArrayList<Star>();

        random = new Random();
        // Gives 30 to 59 stars, placed across the screen's pixel size.
        starCount = random.nextInt(30) + 30;

        for (int i=0; i<starCount; i++) {
            Star s = new Star(getContext(), random.nextInt(metrics.widthPixels), random.nextInt(metrics.heightPixels));
            stars.add(s);
        }


        fillPaint = new Paint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
        ringPaint = new Paint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    private void drawStars(Canvas canvas) {

        for (int i=0; i<stars.size(); i++) {
            Star s = stars.get(i);
            if (!paused) {
                s.move(metrics);
            }

            s.draw(canvas);
            s.respawnIfOffscreen(metrics);
        }
        if (!paused)
            invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        fillPaint.setColor(getContext().getResources().getColor(R.color.antivirus_screen_bg_color));

        canvas.drawRect(bounds, fillPaint);

        if (rippling) {

            ringPaint.setColor(Color.WHITE);
            // The white circle is 5 dp larger than the coloured one drawn over it, which leaves a
            // white rim 5 dp wide.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, rippleRadius + CleanerUtils.dpToPx(getContext(), 5f), ringPaint);

            ringPaint.setColor(0xFF5300FE);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, rippleRadius, ringPaint);
            // The radius grows by 2% of the width per frame and stops once it reaches the height.
            // With a width of 1000 and a height of 1800 that takes 90 frames.
            if (rippleRadius < getHeight())
                rippleRadius += (int) (getWidth() * 0.02f);
        }

        drawStars(canvas);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Bounds are fixed at the first layout and use the edges passed in, which are relative to
        // the parent.
        if (bounds==null) {
            bounds = new RectF(left, top, right, bottom);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setChangeColor(boolean change) {
        this.rippling = change;
        // Every call restarts the disc at radius 0, whether it turns the ripple on or off.
        rippleRadius = 0;
    }
}
