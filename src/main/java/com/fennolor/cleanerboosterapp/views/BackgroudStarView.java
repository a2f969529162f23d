/*
 * Paints a full-screen background with a drifting star field under a colour overlay that fades in
 * or out. init scatters 30 to 59 stars at random screen positions. setColorTheme picks a mode by
 * matching a colour against two resource colours. Each onDraw fills the base colour, steps the
 * overlay alpha by 10, draws the overlay and then the stars. drawStars invalidates while not
 * paused, so the view keeps redrawing itself frame after frame.
 */
package com.fennolor.cleanerboosterapp.views;

import android.content.Context;
import android.graphics.Canvas;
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

public class BackgroudStarView extends View {

    private DisplayMetrics metrics;
    private ArrayList<Star> stars;
    private RectF bounds;
    private boolean paused;

    private Random random;
    private int starCount;


    private boolean fadingOut;
    private boolean whiteMode;
    private Paint paint;
    private boolean mainColorMode = true;
    private int alpha = 255;

    public BackgroudStarView(Context context) {
        super(context);
        init();
    }

    public BackgroudStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BackgroudStarView(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        metrics = new DisplayMetrics();
        CleanerUtils.loadDisplayMetrics(getContext(), metrics);

        stars = new ArrayList<Star>();

        random = new Random();
        // nextInt(30) returns 0 to 29, so the count is 30 to 59.
        starCount = random.nextInt(30) + 30;

        for (int i=0; i<starCount; i++) {
            // Positions come from the screen's pixel size, because the view has not been laid out
            // yet at this point.
            Star s = new Star(getContext(), random.nextInt(metrics.widthPixels), random.nextInt(metrics.heightPixels));
            stars.add(s);
        }

        paint = new Paint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    private void drawStars(Canvas canvas) {

        for (int i=0; i<stars.size(); i++) {
            Star s = stars.get(i);
            if (!paused) {
                // While paused, moving is skipped but stars are still drawn and checked for
                // respawn.
                s.move(metrics);
            }

            s.draw(canvas);
            s.respawnIfOffscreen(metrics);
        }
        // Requesting the next frame from inside drawing keeps the animation running. Once paused,
        // the self-driven redraws stop.
        if (!paused)
            invalidate();
    }

    public void setColorTheme(int color) {

        // Colours are compared by exact value. Any colour other than the two resources starts a
        // fade-out of the overlay.
        if (color==getContext().getResources().getColor(R.color.main_screen_bg_color)) {
            mainColorMode = true;
            fadingOut = false;
            whiteMode = false;
        } else if (color==getContext().getResources().getColor(R.color.white_color)) {
            fadingOut = false;
            mainColorMode = false;
            whiteMode = true;
        } else  {
            fadingOut = true;
            mainColorMode = false;
            whiteMode = false;
        }
        invalidate();

    }

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.drawColor(getContext().getResources().getColor(R.color.side_menu_bg_color));
        paint.setColor(whiteMode ? getContext().getResources().getColor(R.color.white_color) : getContext().getResources().getColor(R.color.main_screen_bg_color));
        if (fadingOut) {
            // Alpha moves 10 per frame and is clamped. From 255 the overlay reaches 0 after 26
            // frames. On the way up, 240 goes to 250 and then jumps to 255.
            alpha = alpha > 10 ? alpha - 10 : 0;
            paint.setAlpha(alpha);
        } else if (mainColorMode || whiteMode) {
            alpha = alpha < 245 ? alpha + 10 : 255;
            paint.setAlpha(alpha);
        }

        // bounds are set in layout, so drawing before layout passes a null rectangle.
        canvas.drawRect(bounds, paint);
        drawStars(canvas);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Rebuilt only on the first layout or when the layout changed, in the view's own
        // coordinates starting at 0,0.
        if (bounds==null || changed)
            bounds = new RectF(0, 0, getWidth(), getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
