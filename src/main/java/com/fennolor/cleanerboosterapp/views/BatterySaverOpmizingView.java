/*
 * Plays a self-running optimizing animation: three bitmap layers spin at different speeds about
 * one centre around a fixed battery icon, with a percentage label below. Once progress reaches
 * 100, a tick image and the label "Success" replace them. Each onDraw calls updateAnimation, which
 * advances the angles and progress and calls invalidate, so every frame schedules the next without
 * a timer. When progress hits 100, running turns false, the loop stops after one more frame, and
 * the listener is told once.
 */
package com.fennolor.cleanerboosterapp.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fennolor.cleanerboosterapp.R;
import com.fennolor.cleanerboosterapp.utils.BitmapLoader;
import com.fennolor.cleanerboosterapp.utils.CleanerUtils;

public class BatterySaverOpmizingView extends View {

    public interface FinishOptimizeListener {
        public void onOptimizeFinished();
    }

    private Bitmap smallCircleBitmap;
    private Bitmap middleCircleBitmap;
    private Bitmap smallBatteryBitmap;
    private Bitmap fanBitmap;
    private Bitmap tickBitmap;

    private float scale, fitScale;//needs calculation on layout initialization
    //image rectangle
    private RectF batteryRect;
    //text
    private RectF textRect;
    private String percentText;

    private Matrix matrix;
    private Paint paint;
    private boolean finished;
    private int rotationA, rotationB, rotationC;
    /**
     * Starts true, so the animation begins on the first draw without any start call.
     */
    private boolean running = true;
    private final int spinStep = 10;
    private float progress = 0;
    private FinishOptimizeListener finishListener;


    public BatterySaverOpmizingView(Context context) {
        super(context);
        init();
    }

    public BatterySaverOpmizingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BatterySaverOpmizingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        smallCircleBitmap = BitmapLoader.getCachedBitmap(getContext(), R.drawable.batter_saver_small_circle);
        middleCircleBitmap = BitmapLoader.getCachedBitmap(getContext(), R.drawable.batter_saver_middle_circle);
        smallBatteryBitmap = BitmapLoader.getCachedBitmap(getContext(), R.drawable.batter_saver_small_battery_icon);
        fanBitmap = BitmapLoader.getCachedBitmap(getContext(), R.drawable.batter_saver_fan_icon);
        tickBitmap = BitmapLoader.getCachedBitmap(getContext(), R.drawable.battery_saver_tick_image);
        matrix = new Matrix();
        batteryRect = new RectF();
        textRect = new RectF();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setTypeface(CleanerUtils.getBoldFont(getContext()));
        paint.setColor(Color.BLACK);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        //needs calculation on layout initialization
        scale = fitScale = (Math.min(getWidth(), getHeight()) * 0.6f) / middleCircleBitmap.getWidth();
        // The text size is 4% of the height, which is already in pixels.
        paint.setTextSize(getHeight() * 0.04f);
    }

    private void updateAnimation() {
        // The angles are ints, so compound assignment truncates the float steps. A gains 15, B
        // loses 10 and C gains 20 each frame.
        rotationA += spinStep * 1.5f;
        rotationB -= spinStep;
        rotationC += spinStep * 2f;
        if (rotationA >= 360) {
            rotationA = 0;
        }
        if (rotationB <= -360) {
            rotationB = 0;
        }
        if (rotationC <= -360) {
            rotationC = 0;
        }
        // Progress grows 0.3 per frame, so about 334 frames pass before it reaches 100.
        progress += 0.3f;
        if (progress >= 100) {
            // Once running is cleared, onDraw no longer calls updateAnimation, so the listener
            // fires only once. It fires inside onDraw, on the UI thread.
            running = false;
            finished = true;
            if (finishListener != null) {
                finishListener.onOptimizeFinished();
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The shadow applies only to the label and is cleared before the bitmaps are drawn.
        paint.setShadowLayer(CleanerUtils.dpToPx(getContext(), 2f), CleanerUtils.dpToPx(getContext(), 2f), CleanerUtils.dpToPx(getContext(), 2f), Color.DKGRAY);
        //draw textRect
        percentText = !finished ? ((int) progress + "%") : "Success";
        textRect.left = (getWidth() / 2) - (paint.measureText(percentText) / 2);
        textRect.right = textRect.left + paint.measureText(percentText);
        // The label baseline sits at 90% of the height, with textRect.top one text size above it.
        // For an 800px height and 32px text, these are 720 and 688.
        textRect.bottom = getHeight() - (getHeight() * 0.1f);
        textRect.top = textRect.bottom - paint.getTextSize();
        canvas.drawText(percentText, textRect.left, textRect.bottom, paint);

        //draw image
        batteryRect.bottom = textRect.top - getHeight() * 0.03f;
        batteryRect.top = batteryRect.bottom - middleCircleBitmap.getHeight() * scale;
        batteryRect.left = (getWidth() / 2) - (middleCircleBitmap.getWidth() / 2 * scale);
        batteryRect.right = batteryRect.left + middleCircleBitmap.getWidth() * scale;
        paint.setShadowLayer(0, 0, 0, 0);
        if (!finished) {
            //draw middle circle
            matrix.reset();
            matrix.setScale(scale, scale);
            matrix.postTranslate(batteryRect.left, batteryRect.top);
            // The matrix scales, then moves to the rect's top-left, then rotates about the rect's
            // centre, so the layer spins in place.
            matrix.postRotate(rotationA, batteryRect.left + (batteryRect.width() / 2), batteryRect.top + (batteryRect.height() / 2));
            canvas.drawBitmap(middleCircleBitmap, matrix, paint);
            //draw small circle
            matrix.reset();
            matrix.setScale(scale, scale);
            matrix.postTranslate(batteryRect.left, batteryRect.top);
            matrix.postRotate(rotationB, batteryRect.left + (batteryRect.width() / 2), batteryRect.top + (batteryRect.height() / 2));
            canvas.drawBitmap(smallCircleBitmap, matrix, paint);
            //draw fan
            matrix.reset();
            matrix.setScale(scale, scale);
            matrix.postTranslate(batteryRect.left, batteryRect.top);
            matrix.postRotate(rotationC, batteryRect.left + (batteryRect.width() / 2), batteryRect.top + (batteryRect.height() / 2));
            canvas.drawBitmap(fanBitmap, matrix, paint);
            //draw battery
            matrix.reset();
            matrix.preScale(scale, scale);
            // The battery icon is centred in the rect using its own scaled size and is not
            // rotated.
            matrix.postTranslate(batteryRect.left + (batteryRect.width() / 2) - (((smallBatteryBitmap.getWidth() * scale) / 2)), batteryRect.top + (batteryRect.height() / 2) - (((smallBatteryBitmap.getHeight() * scale) / 2)));
            canvas.drawBitmap(smallBatteryBitmap, matrix, paint);
        }
        if (finished) {
            //draw tickRect
            matrix.reset();
            matrix.preScale(scale, scale);
            matrix.postTranslate(batteryRect.left, batteryRect.top);
            canvas.drawBitmap(tickBitmap, matrix, paint);
        }

        if (running) {
            updateAnimation();
        } else if (finished) {
            //if there will be any thing post finishing
        }
    }

    /**
     * Only updateAnimation calls the listener, at the moment progress reaches 100. A listener set
     * after that is never notified.
     */
    public void setFinishOptimizeListener(FinishOptimizeListener listener) {
        this.finishListener = listener;
    }
}
