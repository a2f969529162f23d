/*
 * Draws an animated scanning badge with three layers: an optional scaled bitmap, a set of circles
 * that grow and fade, and a scaled icon in the centre. onLayout rebuilds the circles and works out
 * both scale factors from the shorter side. Each onDraw advances every circle one step, drops the
 * ones that have faded out and repaints. onDraw does not request the next frame itself, so the
 * circles only advance when something else invalidates the view.
 */
package com.fennolor.cleanerboosterapp.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.fennolor.cleanerboosterapp.R;
import com.fennolor.cleanerboosterapp.utils.BitmapLoader;
import com.fennolor.cleanerboosterapp.utils.CleanerUtils;
import com.fennolor.cleanerboosterapp.utils.Ripple;

import java.util.ArrayList;
import java.util.List;

public class AntiVirusCircleView extends View {

    public static interface ScanProgressListener {

    }

    private Bitmap backgroundBitmap, rotateBitmap, centerBitmap;
    /**
     * Rebuilt on every layout pass. While drawing, each circle's limit also serves as its paint
     * alpha.
     */
    private List<Ripple> particles;
    private Paint paint;
    private Matrix matrix;

    private DisplayMetrics metrics;
    private ScanProgressListener listener;

    private int rotation = 0;
    private float rotateScale;
    private float scanAngle = 0;
    private boolean rotateEnabled = false;
    private boolean stroked = true;

    private float centerScale = 0;

    private boolean useCenterBitmap = true;

    private final int minRadius = 50;
    private final int maxRadius = 450;



    public AntiVirusCircleView(Context context) {
        super(context);
        init();
    }

    public AntiVirusCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AntiVirusCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        backgroundBitmap = BitmapLoader.getCachedBitmap(getContext(), R.drawable.junk_cleaning_rocket_bg);
        rotateBitmap = BitmapLoader.getCachedBitmap(getContext(), R.drawable.antivirus_scan_rotate);
        centerBitmap = BitmapLoader.getCachedBitmap(getContext(), R.drawable.antivirus_center_icon);
        particles = new ArrayList<Ripple>();
        paint = new Paint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStrokeCap(Paint.Cap.ROUND);

        metrics = new DisplayMetrics();
        CleanerUtils.loadDisplayMetrics(getContext(), metrics);

        matrix = new Matrix();
    }

    private void createParticles() {
        particles.clear();
        // All three circles share the view centre. They differ only in starting radius, which is
        // 15, 25 or 35% of the screen width, and in lifetime. The first circle keeps whatever
        // limit Ripple starts with.
        Ripple ripple = new Ripple(new PointF(getWidth()/2, getHeight()/2));
        ripple.setProgress(metrics.widthPixels*0.15f);
        particles.add(ripple);

        ripple = new Ripple(new PointF(getWidth()/2, getHeight()/2));
        ripple.setProgress(metrics.widthPixels*0.25f);
        ripple.setLimit(150);
        particles.add(ripple);

        ripple = new Ripple(new PointF(getWidth()/2, getHeight()/2));
        ripple.setProgress(metrics.widthPixels*0.35f);
        ripple.setLimit(100);
        particles.add(ripple);
    }


    @Override
    protected void onDraw(Canvas canvas) {

        if (rotateEnabled) {
            matrix.reset();
            matrix.preRotate(rotation, rotateBitmap.getWidth(), rotateBitmap.getHeight());
            matrix.preScale(rotateScale, rotateScale);
            // Scaling applies first, then rotation about the pivot, then this translation. With
            // rotation at 0 the scaled bitmap's bottom-right corner, at (width*scale,
            // height*scale), lands on the view centre.
            matrix.postTranslate( (getWidth()/2) - (rotateBitmap.getWidth()*rotateScale),  (getHeight()/2) - (rotateBitmap.getHeight()*rotateScale));
            canvas.drawBitmap(rotateBitmap, matrix, null);
        }


        for (int i=0; i<particles.size(); i++) {
            Ripple p = particles.get(i);
            // Each frame the radius grows by 1% of the view width and the limit falls by 6. A
            // circle with limit 150 therefore reaches 0 and is removed after 25 frames, and one
            // with 100 is removed on its 17th frame.
            p.addProgress(getWidth() * 0.01f);
            p.addLimit(-6);

            if (p.getLimit()<=0) {
                particles.remove(i);
                // Stepping the index back after a removal keeps the element that shifted into slot
                // i from being skipped.
                i--;
                continue;
            }

            if (stroked) {
                // Using the shrinking limit as the alpha makes each circle fade as it widens.
                paint.setAlpha(p.getLimit());
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(CleanerUtils.spToPx(getContext(), 2f));
            } else {
                paint.setAlpha(p.getLimit());
            }

            canvas.drawCircle(p.getPosition().x, p.getPosition().y, p.getProgress(), paint);
        }

        matrix.reset();
        matrix.preScale(centerScale, centerScale);
        if (useCenterBitmap){
            // Centring subtracts half the scaled size. The background branch also scales by
            // centerScale, which comes from the centre icon's height.
            matrix.postTranslate( (getWidth() / 2) - ((centerBitmap.getWidth()*centerScale)/2),  (getHeight() / 2) - ((centerBitmap.getHeight()*centerScale)/2));
            canvas.drawBitmap(centerBitmap, matrix, null);
        } else {
            matrix.postTranslate( (getWidth() / 2) - ((backgroundBitmap.getWidth()*centerScale)/2),  (getHeight() / 2) - ((backgroundBitmap.getHeight()*centerScale)/2));
            canvas.drawBitmap(backgroundBitmap, matrix, null);
        }


    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        createParticles();

        float minOrientation = Math.min(getWidth(), getHeight());

        // The rotating bitmap is scaled to half the shorter side and the centre icon to 1/3.5 of
        // it. For a 700 px side, the icon is drawn 200 px tall.
        rotateScale = (minOrientation / 2f) / rotateBitmap.getHeight();
        centerScale = (minOrientation / 3.5f) / centerBitmap.getHeight();
    }


    public void setIsToDrawScanRotate(boolean isScanning) {
        rotateEnabled = isScanning;

        invalidate();
    }



    public void setScanProgressListener(ScanProgressListener scanProgressListener) {
        listener = scanProgressListener;
    }
}
