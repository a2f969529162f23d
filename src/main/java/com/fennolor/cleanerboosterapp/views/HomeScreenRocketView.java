/*
 * Draws a two-frame rocket that can be shown, hidden and launched upward, scaled by
 * HomeScreenRamCircleView.scale so it matches the RAM gauge. The climb is driven by onDraw itself:
 * each draw while launching swaps the frame, moves the rocket up 2 percent of the view height and
 * invalidates. This repeats until the rocket passes above the top. toggleLaunch then hides it and
 * moves it back to its start point. The RAM gauge calls toggleVisibility to show it and
 * toggleLaunch to start the climb.
 */
package com.fennolor.cleanerboosterapp.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.fennolor.cleanerboosterapp.R;
import com.fennolor.cleanerboosterapp.utils.BitmapLoader;

public class HomeScreenRocketView extends View {
    private Bitmap rocketFrame1, rocketFrame2;
    private Matrix drawMatrix;
    private PointF position;
    private Paint paint;
    private boolean useFrame1;
    private boolean isVisible;
    private boolean isLaunching;

    public HomeScreenRocketView(Context context) {
        super(context);
        initResources();
    }

    public HomeScreenRocketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    public HomeScreenRocketView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initResources();
    }

    private void initResources() {
        rocketFrame1 = BitmapLoader.getCachedBitmap(getContext(), R.drawable.rocket_image1);
        rocketFrame2 = BitmapLoader.getCachedBitmap(getContext(), R.drawable.rocket_image2);
        drawMatrix = new Matrix();
        position = new PointF();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    }

    private void updateRocketPosition() {
        // Climbs until its top is more than one unscaled bitmap height above the view; e.g. a 1000
        // px tall view moves it 20 px per frame.
        if (position.y >= -rocketFrame1.getHeight()) {
            toggleFrame();
            position.y -= (getHeight() * 0.02f);
            invalidate();
        } else {
            toggleLaunch();
        }
    }

    public void toggleFrame() {
        useFrame1 = !useFrame1;
    }

    public void toggleVisibility() {
        // Only showing requests a redraw.
        if (!isVisible) {
            isVisible = true;
            invalidate();
        } else
            isVisible = false;
    }

    public void toggleLaunch() {
        // A second call ends the launch by hiding the rocket and resetting it centered
        // horizontally, 2 percent of height above the layout-based start.
        if (isLaunching) {
            toggleVisibility();
            position.x = getWidth() / 2 - (rocketFrame1.getWidth() * HomeScreenRamCircleView.scale / 2f);
            position.y = getHeight() / 2 - (((rocketFrame1.getWidth() * HomeScreenRamCircleView.scale) / 2f) + (getHeight() * 0.02f));
            isLaunching = false;
        } else {
            // A first call starts the climb on frame one; the redraw it requests begins the onDraw
            // loop.
            invalidate();
            isLaunching = true;
            useFrame1 = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isVisible) {
            drawMatrix.reset();
            drawMatrix.setScale(HomeScreenRamCircleView.scale, HomeScreenRamCircleView.scale);
            drawMatrix.postTranslate(position.x, position.y);
            canvas.drawBitmap(useFrame1 ? rocketFrame1 : rocketFrame2, drawMatrix, paint);
            if (isLaunching) updateRocketPosition();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        position.x = getWidth() / 2 - (rocketFrame1.getWidth() * HomeScreenRamCircleView.scale / 2f);
        // The initial spot is 3 percent of height higher than the point toggleLaunch resets to.
        position.y = getHeight() / 2 - (((rocketFrame1.getWidth() * HomeScreenRamCircleView.scale) / 2f) + (getHeight() * 0.05f));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }
}
