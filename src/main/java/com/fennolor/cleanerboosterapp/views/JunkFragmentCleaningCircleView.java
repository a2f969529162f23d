/*
 * A view that shows expanding, fading circles behind a centred rocket or success image, and can
 * then show a home button with a congratulations caption. startCleaning starts a Timer that spawns
 * a new circle at intervals and requests redraws from the timer thread. onDraw grows, fades,
 * paints and prunes the circles that thread adds. showSuccess and showCongratulations switch what
 * is drawn, and touches on the button report a click to the listener.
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
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fennolor.cleanerboosterapp.R;
import com.fennolor.cleanerboosterapp.utils.BitmapLoader;
import com.fennolor.cleanerboosterapp.utils.Ripple;
import com.fennolor.cleanerboosterapp.utils.CleanerUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class JunkFragmentCleaningCircleView extends View {

    /**
     * The current image matrix.
     */
    private Matrix matrix;

    private Paint paint;

    private List<Ripple> bubbles;

    private Bitmap rocketBitmap, successBitmap,
            pressedButtonBitmap, unpressedButtonBitmap;

    /**
     * Scale factor for the centre image. The same factor sets each circle's starting radius, so
     * circles start at the image's edge.
     */
    private float scale = 0.6f;

    private boolean buttonPressed, touchStartedInside, showSuccess, strokeMode;

    private boolean showCongratulations;

    private RectF buttonRect;
    private float touchX, touchY;

    private HomeButtonClickListener homeButtonClickListener;

    /* Effect showing related values */
    private Timer timer;
    /**
     * Written only on the timer thread. A circle is spawned on the first tick at which it reaches
     * spawnInterval. From 0 this happens on the ninth tick, at 640, and then every eighth tick
     * after the reset, about every 640 ms.
     */
    private long elapsedTime;
    private final int tickInterval = 80;
    private final int spawnInterval = 600;
    private TimerTask tickTask = new TimerTask() {
        @Override
        public void run() {
            if (elapsedTime >= spawnInterval) {
                elapsedTime = 0;
                Ripple bubble = new Ripple(new PointF(getWidth() / 2, getHeight() / 2));
                // In stroke mode, new circles start at the success image's edge instead of the
                // rocket's.
                bubble.setProgress((strokeMode ? successBitmap : rocketBitmap).getHeight() * scale / 2);
                bubbles.add(bubble);
            }



            elapsedTime += tickInterval;

            // This runs on the Timer's thread, so it uses postInvalidate to schedule the redraw on
            // the UI thread.
            postInvalidate();

        }
    };

    public JunkFragmentCleaningCircleView(Context context) {
        super(context);
        initViews();
    }

    public JunkFragmentCleaningCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public JunkFragmentCleaningCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        rocketBitmap = BitmapLoader.getCachedBitmap(getContext(), R.drawable.junk_cleaning_rocket_bg);
        successBitmap = BitmapLoader.getCachedBitmap(getContext(), R.drawable.junk_cleaning_success_image);
        pressedButtonBitmap = BitmapLoader.getCachedBitmap(getContext(), R.drawable.junk_loading_finish_home_pressed_button);
        unpressedButtonBitmap = BitmapLoader.getCachedBitmap(getContext(), R.drawable.junk_loading_finish_home_unpressed_button);
        // The timer thread adds bubbles while onDraw removes them, so each list call is locked.
        bubbles = Collections.synchronizedList(new ArrayList<Ripple>());
        paint = new Paint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        buttonRect = new RectF();
        matrix = new Matrix();
    }

    public void enableStrokeMode() {
        strokeMode = true;
    }

    /**
     * Seeds one bubble immediately, so a circle is visible before the first timed spawn. A running
     * tick is stopped first, and as a TimerTask can be scheduled only once, each start schedules a
     * new one that runs tickTask.
     */
    public void startCleaning() {
        stopCleaning();
        if (timer == null) {
            timer = new Timer();
        }
        bubbles.clear();
        Ripple bubble = new Ripple(new PointF(getWidth() / 2, getHeight() / 2));
        bubble.setProgress(rocketBitmap.getHeight() * scale / 2);
        bubbles.add(bubble);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                tickTask.run();
            }
        }, 0, tickInterval);
    }

    /**
     * A cancelled Timer cannot schedule tasks again, so it is dropped and startCleaning builds a
     * new one.
     */
    public void stopCleaning() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void showSuccess() {
        showSuccess = true;
    }

    public void showCongratulations() {
        showCongratulations = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Each circle grows by 1% of the view width and loses 8 from its limit every frame. The
        // limit is also used as the paint alpha, so the circle fades as it grows.
        for (int i = 0; i < bubbles.size(); i++) {
            Ripple bubble = bubbles.get(i);
            bubble.addProgress(getWidth() * 0.01f);
            bubble.addLimit(-8);
            if (strokeMode) {
                // Only stroke mode sets the style. In fill mode the circles use whatever style the
                // shared paint already has, which is FILL until stroke mode or the caption code
                // sets it.
                paint.setAlpha(bubble.getLimit());
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(CleanerUtils.dpToPx(getContext(), 2f));
            } else {
                paint.setAlpha(bubble.getLimit());
            }
            canvas.drawCircle(bubble.getPosition().x, bubble.getPosition().y, bubble.getProgress(), paint);
            // Circles whose limit has dropped to 0 or below are removed after their last draw.
            // Stepping i back keeps the next circle from being skipped after the list shifts.
            if (bubble.getLimit() <= 0) {
                bubbles.remove(i);
                i--;
            }

        }

        matrix.reset();

        // Scales first and then translates, so the offset is in screen pixels. For example, a 500
        // px wide image at 0.6 is 300 px wide, and in a 1080 px view it is placed at x = 540 − 150
        // = 390.
        matrix.preScale(scale, scale);

        Bitmap selectedImage = null;

        if (showSuccess) {
            matrix.postTranslate(getWidth() / 2 - successBitmap.getWidth() * scale / 2,
                    getHeight() / 2 - successBitmap.getHeight() * scale / 2);
            selectedImage = successBitmap;
        } else {
            matrix.postTranslate(getWidth() / 2 - rocketBitmap.getWidth() * scale / 2,
                    getHeight() / 2 - rocketBitmap.getHeight() * scale / 2);
            selectedImage = rocketBitmap;
        }

        canvas.drawBitmap(selectedImage, matrix, null);

        if (showCongratulations) {
            // The button bitmap is stretched to fill buttonRect, and it is drawn only once
            // congratulations are shown, matching the touch test.
            canvas.drawBitmap((buttonPressed ? pressedButtonBitmap :
                    unpressedButtonBitmap), null, buttonRect, null);

            // The paint is shared with the circles, so alpha and style are reset here for solid
            // text. The next frame's circles set their own alpha again.
            paint.setTextSize(CleanerUtils.dpToPx(getContext(), 25f));
            paint.setAlpha(255);
            paint.setStyle(Paint.Style.FILL);
            paint.setTypeface(CleanerUtils.getBoldFont(getContext()));
            // The caption is centred horizontally, with its baseline one text height above the
            // button.
            canvas.drawText("Congratulations",
                    getWidth() / 2 - paint.measureText("Congratulations")/2
                    , buttonRect.top - paint.getTextSize(), paint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Places the button by proportions of a 1080×1920 reference layout. In a 720 px wide view,
        // for example, left is 44 and right is about 674.7.
        buttonRect.left = getWidth() / 1080f * 66;
        buttonRect.right = getWidth() * 1012f / 1080f;
        buttonRect.top = getHeight() * 1674f / 1920f;
        buttonRect.bottom = getHeight() * 1836f / 1920f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();

        // A press counts only if it starts inside the button, which is drawn only with the
        // congratulations. Moving outside cancels it, and lifting fires the listener only if the
        // press was never cancelled. Returning true consumes every event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (showCongratulations && touchX > buttonRect.left && touchX < buttonRect.right &&
                    touchY > buttonRect.top && touchY < buttonRect.bottom) {
                touchStartedInside = true;
                buttonPressed = true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // the touch has left the button
            if (touchX < buttonRect.left || touchX > buttonRect.right ||
                    touchY < buttonRect.top || touchY > buttonRect.bottom) {
                touchStartedInside = false;
                buttonPressed = false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (touchStartedInside) {
                touchStartedInside = false;
                buttonPressed = false;
                // perform action
                homeButtonClickListener.onHomeButtonClick();
            }
        }

        invalidate();

        return true;
    }

    public interface HomeButtonClickListener {
        void onHomeButtonClick();
    }

    public void setHomeButtonClickListener(HomeButtonClickListener homeButtonClickListener) {
        this.homeButtonClickListener = homeButtonClickListener;
    }

}
