/*
 * A view that draws a bold title with a number and unit above it, and animates the number toward a
 * target or down to zero one frame at a time. Each onDraw lays out and paints the three texts,
 * then calls countUp or countDown. Both of those change numberCounter and call invalidate, so the
 * view keeps redrawing itself. The animating flag picks the direction, and the finish listener is
 * told when each end is reached. Callers set maxCount, the starting counter and stopAnimation
 * through the setters.
 */
package com.fennolor.cleanerboosterapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.fennolor.cleanerboosterapp.utils.CleanerUtils;

public class JunkFileFragmentLoadingUpperView extends View {

    /**
     * Number counter, the current value of the
     * counter that will be drawn.
     */
    private long numberCounter;

    /**
     * This value will be used as a counter maximum count.
     */
    private long maxCount;

    /**
     * The paint used to draw unit name.
     */
    private Paint unitPaint;

    /**
     * The paint used to draw title and number text.
     */
    private Paint textPaint;

    /**
     * Different text positions.
     */
    private PointF unitPosition, numberPosition, titlePosition;

    /**
     * Used to show different phases of the
     * counter animation.
     */
    private boolean animating, stopAnimation, finished;

    /**
     * The speed of the animation.
     */
    private int countStep = 5;

    /**
     * The text that will be showed up top of the counter number.
     */
    private String title = "Freeable";

    /**
     * The unit text that will be showed after number.
     */
    private String unit = "MB";

    /**
     * The counter number text that will be drawn.
     */
    private String numberText;

    /**
     * Different text sizes.
     */
    private final float titleTextSize = 28, numberTextSize = 42,
            unitTextSize = 20;

    /**
     * Countdown/Count-up finish listeners.
     */
    private NumberAnimationFinishListener finishListener;

    public JunkFileFragmentLoadingUpperView(Context context) {
        super(context);
        initPaints();
    }

    public JunkFileFragmentLoadingUpperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public JunkFileFragmentLoadingUpperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        unitPosition = new PointF();
        numberPosition = new PointF();
        titlePosition = new PointF();

        textPaint = new Paint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setStrokeCap(Paint.Cap.ROUND);

        unitPaint = new Paint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
        unitPaint.setColor(Color.WHITE);
        unitPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Runs every frame while animating is false, which is the starting state. It subtracts
     * countStep and clamps at 0, so a counter of 12 shows 7, 2 and then 0. On the next frame at 0
     * it fires onCountDownFinished once, switches the title and sets finished.
     */
    private void countDown() {
        if (numberCounter == 0) {
            stopAnimation = true;
            // The listener field is cleared after firing, so this block runs only once per
            // listener set. After onCountUpFinished has fired, it runs again only if a listener is
            // set again.
            if (stopAnimation && finishListener != null) {
                finishListener.onCountDownFinished();
                title = "Boosted";
                finished = true;
                finishListener = null;
            }
        } else {
            numberCounter = numberCounter - countStep;
            if (numberCounter < 0) {
                numberCounter = 0;
            }
        }
        invalidate();
    }

    /**
     * Steps the counter up by countStep and clamps it to maxCount. With maxCount 12 from 0 the
     * frames show 5, 10 and 12. Once the target is reached, onCountUpFinished fires only if
     * stopAnimation has also been set and a listener is present.
     */
    private void countUp() {
        if (maxCount <= numberCounter) {
            if (stopAnimation && finishListener != null) {
                finishListener.onCountUpFinished();
                finishListener = null;
            }
        } else {
            if(numberCounter < maxCount) {
                numberCounter = numberCounter + countStep;
                if (numberCounter >= maxCount) {
                    numberCounter = maxCount;
                }
            }
        }
        invalidate();
    }

    public void pauseAnimation() {
        animating = false;
    }

    public void startAnimation() {
        animating = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Every paint setting is reapplied each frame because textPaint is shared between the
        // title and number styles.
        textPaint.setTextSize(CleanerUtils.dpToPx(getContext(), titleTextSize));
        textPaint.setTypeface(CleanerUtils.getBoldFont(getContext()));
        textPaint.setShadowLayer(CleanerUtils.dpToPx(getContext(), 3f), CleanerUtils.dpToPx(getContext(), 3f),
                CleanerUtils.dpToPx(getContext(), 3f), Color.DKGRAY);

        // Centres the title horizontally and puts its baseline one text height above the bottom
        // edge.
        titlePosition.x = getWidth() / 2 - textPaint.measureText(title) / 2;
        titlePosition.y = getHeight() - textPaint.getTextSize();

        canvas.drawText(title, titlePosition.x, titlePosition.y, textPaint);

        // Only the typeface changes here. textPaint still has the title size until the number size
        // is set below, so the number's vertical offset is based on 1.5 title heights.
        textPaint.setTypeface(CleanerUtils.getRegularFont(getContext()));
        unitPaint.setShadowLayer(CleanerUtils.dpToPx(getContext(), 3f), CleanerUtils.dpToPx(getContext(), 3f),
                CleanerUtils.dpToPx(getContext(), 3f), Color.DKGRAY);

        unitPaint.setTextSize(CleanerUtils.dpToPx(getContext(), unitTextSize));

        // After the count-down finishes, the target value stays on screen instead of the 0 the
        // counter has reached.
        numberText = "" + (!finished ? numberCounter : maxCount);
        numberPosition.y = titlePosition.y - textPaint.getTextSize() * 1.5f;

        textPaint.setTextSize(CleanerUtils.dpToPx(getContext(), numberTextSize));
        // Centres the number and unit together, using the combined widths measured with their own
        // paints.
        numberPosition.x = getWidth() / 2 -
                (textPaint.measureText(numberText) + unitPaint.measureText(unit)) / 2;

        canvas.drawText(numberText, numberPosition.x, numberPosition.y, textPaint);

        unitPosition.x = numberPosition.x + textPaint.measureText(numberText);
        // Lifts the unit's baseline by half its text size, so it sits raised beside the number.
        unitPosition.y = numberPosition.y - unitPaint.getTextSize() / 2;

        canvas.drawText(unit, unitPosition.x, unitPosition.y, unitPaint);

        // Choosing the step after drawing means the value painted this frame is the one from
        // before the step.
        if (animating) {
            countUp();
        } else {
            countDown();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Redraws, so the new target takes effect on the next frame, both for the count-up clamp and
     * for the value shown once finished.
     */
    public void setMaxCount(long maxCount) {
        this.maxCount = maxCount;
        invalidate();
    }

    /**
     * One listener serves both finish events, and each event clears it after firing.
     */
    public void setNumberAnimationFinishListener(NumberAnimationFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    public interface NumberAnimationFinishListener {
        void onCountUpFinished();
        void onCountDownFinished();
    }

    public void setNumberCounter(long numberCounter) {
        this.numberCounter = numberCounter;
    }

    public void setStopAnimation(boolean stopAnimation) {
        this.stopAnimation = stopAnimation;
    }

}
