/*
 * Draws a circular RAM gauge from layered bitmaps: a base ring, a gradient arc whose sweep tracks
 * a percentage, a middle disc that swaps image while pressed, two small rings that can turn, and a
 * centered percent label. One Handler runnable drives every animation and chooses its branch from
 * isSpinning. While spinning it turns the two small rings for about 2.5 s. Otherwise it counts up,
 * growing the arc 3.6 degrees and the label one percent per 30 ms tick. The ticker calls the
 * rocket view, wave view and listener without null checks, so startRamAnimation and
 * setHomeScreenRamViewAnimationListener must run before it. The static scale set during measure
 * and layout is also read by HomeScreenRocketView to size its rocket.
 */
package com.fennolor.cleanerboosterapp.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fennolor.cleanerboosterapp.R;
import com.fennolor.cleanerboosterapp.utils.BitmapLoader;
import com.fennolor.cleanerboosterapp.utils.CleanerUtils;
import com.fennolor.cleanerboosterapp.filemanager.util.FileUtils;

public class HomeScreenRamCircleView extends View {
    /**
     * Set from the view height divided by the base bitmap's height. It is static so
     * HomeScreenRocketView draws at the same scale, which means the most recently measured or
     * laid-out instance sets it for all.
     */
    public static float scale;
    private final float textScale = 0.13f;
    private final int frameDelayMs = 30;
    private final int ringSpeed = 10;
    private Paint bitmapPaint;
    private Bitmap baseCircleBitmap, middleFocusBitmap, middleNoFocusBitmap, smallCircle1Bitmap, smallCircle2Bitmap;
    private PointF bitmapOrigin;
    private Matrix drawMatrix;
    /**
     * Picks the focus middle bitmap in onDraw.
     */
    private boolean isPressed;
    private boolean isSpinning;
    private Paint textPaint, arcPaint, outlinePaint;
    private Matrix gradientMatrix;
    private SweepGradient sweepGradient;
    private RectF arcBounds;
    private int rotation1, rotation2;
    private Handler handler = new Handler();
    /**
     * Each run does one count-up step or one spin step and re-posts itself after frameDelayMs. It
     * stops by removing its own callbacks once the target percent or the spin time is reached.
     */
    private Runnable animationTicker = new Runnable() {
        @Override
        public void run() {
            if (!isSpinning) {
                if (currentPercent < targetPercent) {
                    sweepAngle += sweepStep;
                    currentPercent++;
                    // The first count-up tick after startRamAnimation starts the rocket's climb
                    // and clears the flag, which re-enables press feedback and beginFinishing.
                    if (pendingRocketLaunch) {
                        rocketView.toggleLaunch();
                        pendingRocketLaunch = false;
                    }
                    postInvalidate();
                    handler.postDelayed(animationTicker, frameDelayMs);
                } else
                    handler.removeCallbacks(animationTicker);
            } else {
                // elapsedMillis grows by 30 per tick, so ticks at 0 through 2490 spin (84 frames
                // of +15 and -10 degrees) and the tick at 2520 finishes.
                if (elapsedMillis <= 2500) {
                    rotation1 += 15;
                    rotation2 -= 10;
                    if (rotation1 >= 360)
                        rotation1 = 0;
                    if (rotation2 <= -360)
                        rotation2 = 0;
                    postInvalidate();
                    handler.postDelayed(animationTicker, frameDelayMs);
                    elapsedMillis += frameDelayMs;
                } else {
                    handler.removeCallbacks(animationTicker);
                    isSpinning = false;
                    waveView.setAnimateWave(true);
                    animationListener.onAnimationEnd();
                    // Restarts the count-up from zero toward one below the percent from
                    // FileUtils.getMemoryUsagePercent, now that isSpinning is false.
                    setAndAnimatePercentageTextOfRam(FileUtils.getMemoryUsagePercent(getContext()) - 1);
                }
            }
        }
    };
    private float sweepAngle;
    private float sweepStep;
    private int targetPercent;
    private int currentPercent;
    private AnimationListener animationListener;
    /**
     * Marks that the current press set isPressed, so only such a press is cleared on up or cancel.
     */
    private boolean touchDown;
    private String percentText;
    private boolean pendingRocketLaunch;
    private HomeScreenRocketView rocketView;
    /**
     * Spin time in ms, reset by startSpin and advanced once per spin tick.
     */
    private int elapsedMillis;
    private WaveView waveView;


    public HomeScreenRamCircleView(Context context) {
        super(context);
        initResources();
    }

    public HomeScreenRamCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }


    public HomeScreenRamCircleView(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
        initResources();
    }

    private void initResources() {
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        baseCircleBitmap = BitmapLoader.getCachedBitmap(getContext(), R.drawable.ram_circle_view_base_circle);
        middleFocusBitmap = BitmapLoader.getCachedBitmap(getContext(), R.drawable.ram_circle_view_middle_circle_focus);
        middleNoFocusBitmap = BitmapLoader.getCachedBitmap(getContext(), R.drawable.ram_circle_view_middle_circle_no_focus);
        smallCircle1Bitmap = BitmapLoader.getCachedBitmap(getContext(), R.drawable.ram_circle_view_small_circle_1);
        smallCircle2Bitmap = BitmapLoader.getCachedBitmap(getContext(), R.drawable.ram_circle_view_small_circle_2);
        drawMatrix = new Matrix();
        gradientMatrix = new Matrix();
        arcBounds = new RectF();
        bitmapOrigin = new PointF();

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        textPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setColor(getResources().getColor(R.color.main_screen_bg_color));
        textPaint.setShadowLayer(3, 2, 2, Color.LTGRAY);

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeJoin(Paint.Join.ROUND);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(CleanerUtils.dpToPx(getContext(), 6));

        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        outlinePaint.setStrokeCap(Paint.Cap.ROUND);
        outlinePaint.setStrokeJoin(Paint.Join.ROUND);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(0x99FFFFFF);

    }

    /**
     * toggleVisibility flips the rocket's flag, so the rocket shows only if it was hidden.
     * isSpinning is not set here, so the posted ticker runs the count-up branch until
     * beginFinishing sets it.
     */
    private void startSpin() {
        elapsedMillis = 0;
        waveView.setAnimateWave(false);
        rocketView.toggleVisibility();
        handler.postDelayed(animationTicker, frameDelayMs);
    }

    /**
     * Takes effect only when no launch is pending. It does not post the ticker, so the spin runs
     * on ticks already scheduled, while onDraw hides the arc and label on its next pass.
     */
    public void beginFinishing() {
        if (!pendingRocketLaunch) {
            touchDown = false;
            isSpinning = true;
            isPressed = false;
            animationListener.onAnimationStart();
        }
    }

    /**
     * Stores the views that the ticker's launch step and spin end call, so it must precede the
     * first tick.
     */
    public void startRamAnimation(WaveView wave, HomeScreenRocketView rocket) {
        pendingRocketLaunch = true;
        rocketView = rocket;
        waveView = wave;
        startSpin();
    }

    public void resetPressState() {
        touchDown = false;
        isPressed = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawMatrix.reset();
        drawMatrix.setScale(scale, scale);
        // Scale first, then translate to bitmapOrigin from onLayout, which places the scaled base
        // ring in the center.
        drawMatrix.postTranslate(bitmapOrigin.x, bitmapOrigin.y);

        //Draw the base circle bitmap.
        canvas.drawBitmap(baseCircleBitmap, drawMatrix, bitmapPaint);

        if (!isSpinning) { //If and only if not spinning then draw the arc.
            // The gradient holds the background color up to 0.5 of a turn and blends to red by
            // 0.9. The 87 degree rotation moves its start near the arc's 90 degree start, so the
            // arc reddens from about 49 percent to about 89 percent.
            sweepGradient = new SweepGradient(getWidth() / 2, getHeight() / 2, new int[]{
                    getResources().getColor(R.color.main_screen_bg_color), Color.RED}, new float[]{
                    .5f, .9f});
            gradientMatrix.setRotate(87, getWidth() / 2f, getHeight() / 2f);
            sweepGradient.setLocalMatrix(gradientMatrix);
            arcPaint.setShader(sweepGradient);
            //Draw the arc.
            canvas.drawArc(arcBounds, 90f, sweepAngle, false, arcPaint);
        }
        drawMatrix.reset();
        drawMatrix.setScale(scale, scale);
        // Subtracts half the scaled size from the view center; e.g. a 200 px bitmap at scale 2 has
        // its top-left 200 px up and left of center.
        drawMatrix.postTranslate(getMeasuredWidth() / 2f - middleFocusBitmap.getWidth() * scale / 2, getMeasuredHeight() / 2f - middleFocusBitmap.getHeight() * scale / 2);
        canvas.drawBitmap(isPressed ? middleFocusBitmap : middleNoFocusBitmap, drawMatrix, bitmapPaint);

        //Draw first small circle
        drawMatrix.reset();
        drawMatrix.setScale(scale, scale);
        drawMatrix.postTranslate(getMeasuredWidth() / 2f - smallCircle1Bitmap.getWidth() * scale / 2, getMeasuredHeight() / 2f - smallCircle1Bitmap.getHeight() * scale / 2);
        // Rotation is applied last and about the view center, so the centered ring turns in place.
        drawMatrix.postRotate(rotation1, getMeasuredWidth() / 2f, getMeasuredHeight() / 2f);
        canvas.drawBitmap(smallCircle1Bitmap, drawMatrix, bitmapPaint);

        //Draw the second small circle
        drawMatrix.reset();
        drawMatrix.setScale(scale, scale);
        drawMatrix.postTranslate(getMeasuredWidth() / 2f - smallCircle2Bitmap.getWidth() * scale / 2, getMeasuredHeight() / 2f - smallCircle2Bitmap.getHeight() * scale / 2);
        // Same placement as the first ring, turned by rotation2, which decreases while rotation1
        // increases.
        drawMatrix.postRotate(rotation2, getMeasuredWidth() / 2f, getMeasuredHeight() / 2f);
        canvas.drawBitmap(smallCircle2Bitmap, drawMatrix, bitmapPaint);

        if (!isSpinning) {//If not spinning draw the text
            percentText = currentPercent + "%";
            // Text size is 13 percent of the small ring's scaled height; e.g. 300 px at scale 2
            // gives 78 px.
            textPaint.setTextSize(smallCircle2Bitmap.getHeight() * scale * textScale);
            // Half the width centers it horizontally. Subtracting half of ascent plus descent
            // (ascent is negative) lowers the baseline; e.g. ascent -60 and descent 16 put it 22
            // px below center.
            canvas.drawText(percentText, getWidth() / 2 - textPaint.measureText(percentText) / 2, getHeight() / 2 - ((textPaint.ascent() + textPaint.descent()) / 2), textPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Recomputed from the laid-out height, which matches onMeasure when the height spec was
        // honored.
        scale = (float) getHeight() / baseCircleBitmap.getHeight();
        // The arc box is 68 percent of the scaled base ring's half size around the center; e.g. a
        // 400 px bitmap at scale 2 gives a 272 px radius.
        arcBounds.left = getWidth() / 2 - baseCircleBitmap.getWidth() * scale / 2 * .68f;
        arcBounds.right = getWidth() / 2 + baseCircleBitmap.getWidth() * scale / 2 * .68f;

        arcBounds.top = getHeight() / 2 - baseCircleBitmap.getHeight() * scale / 2 * .68f;
        arcBounds.bottom = getHeight() / 2 + baseCircleBitmap.getHeight() * scale / 2 * .68f;
        bitmapOrigin.x = getMeasuredWidth() / 2f - baseCircleBitmap.getWidth() * scale / 2;
        bitmapOrigin.y = getMeasuredHeight() / 2f - baseCircleBitmap.getHeight() * scale / 2;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the spec size in every mode, and width keeps the base bitmap's aspect ratio;
        // e.g. a 300x400 bitmap and height 800 give scale 2 and width 600.
        scale = (float) MeasureSpec.getSize(heightMeasureSpec)
                / baseCircleBitmap.getHeight();
        setMeasuredDimension((int) (baseCircleBitmap.getWidth() * scale),
                MeasureSpec.getSize(heightMeasureSpec));

    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // Presses are ignored while a rocket launch is pending.
            if (!pendingRocketLaunch) {
                isPressed = true;
                touchDown = true;
            }
        } else if ((motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent
                .getAction() == MotionEvent.ACTION_CANCEL)) {
            if (touchDown) {
                touchDown = false;
                isPressed = false;
            }
        }
        invalidate();
        // Defers to View for click handling, which decides the return value.
        return super.onTouchEvent(motionEvent);
    }

    public void setAndAnimatePercentageTextOfRam(int newPercentage) {
        // Restarts from an empty arc. If the ticker is not spinning, a target at or below zero
        // stops on the first tick, leaving the label at 0%.
        sweepAngle = 0;
        currentPercent = 0;
        // The step of 3.6 degrees equals 360 / 100, so each percent adds one hundredth of a circle.
        sweepStep = 3.6f;
        targetPercent = newPercentage;
        handler.postDelayed(animationTicker, frameDelayMs);
    }


    public void setHomeScreenRamViewAnimationListener(AnimationListener listener) {
        this.animationListener = listener;
    }


    /**
     * Told when beginFinishing requests the spin and when the spin ends, just before the count-up
     * restarts.
     */
    public interface AnimationListener {
        void onAnimationStart();

        void onAnimationEnd();
    }

}
