package com.fennolor.cleanerboosterapp.filemanager.storage_analyzer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.fennolor.cleanerboosterapp.R;
import com.fennolor.cleanerboosterapp.filemanager.util.ClipboardActions;
import com.fennolor.cleanerboosterapp.filemanager.util.FileUtils;

public class CustomFillingCircleView extends View implements ClipboardActions {

    // colors and fill value
    private int fillColor;
    private int strokeColor;
    private int    value;

    // resources
    private Bitmap currentBitmap = null;
    private Bitmap sdCardBitmap = null;
    private Bitmap phoneBitmap = null;
    private Bitmap backupBitmap = null;

    // predefined colors
    private int ringColor1 = 0xff005afd;
    private int ringColor2 = 0xff7facff;

    // view properties
    private int        circleRadius;                      // this view's radius, the circle in the view
    private Paint ringPaint = new Paint();                // Paints used to draw elements in the view
    private PointF center = new PointF();                 // circle's center position, where the bitmaps needs to be drawn
    private RectF arcBounds = new RectF();                // the bounds where the arc must be drawn
    private Path arcPath = new Path();
    private Paint circlePaint = new Paint();
    private Paint fillPaint = new Paint();
    private Paint textPaint = new Paint();
    private String loadingText = "Loading..";

    // animation properties ring alpha values
    private int ringAlpha1 =255;
    private int ringAlpha2 = 0;
    private int alphaStep = 40;
    private boolean ringFadingIn = false;
    private int frameDelay = 100; // how many ms between animation steps

    // Animation helpers
    private Handler handler = new Handler();
    private boolean valueReversing = false;// indicates if the circle is being filled or emptied
    private Runnable animationTick = new Runnable() {

        @Override
        public void run() {


           // While the backup bitmap is shown the fill level stays still and only the rings pulse.
           if(currentBitmap == null || !currentBitmap.equals(backupBitmap)){

               if(!valueReversing)
               {
                   // The level rises by 4 and falls by 8 per tick, so emptying takes half as long
                   // as filling. It can pass 100 for one tick before it is clamped on the next;
                   // emptying stops at 0.
                   if(value >= 100)
                   {
                       value = 100;
                       valueReversing = true;
                    }
                   else
                       value +=4;
               }
               else
               {
                   if(value <= 0)
                   {
                       value = 0;
                       valueReversing = false;
                   }
                   else
                       clampValue(value - 8);
               }

               setValue(value);

            }

            // The two rings cross-fade: one alpha falls by alphaStep as the other rises, so their
            // sum stays 255. With a step of 40 a full fade takes 7 ticks, as the last step is
            // clamped to 0/255.
            if(!ringFadingIn)
            {
                if(ringAlpha1 >0)
                {
                    ringAlpha1-=alphaStep;
                    ringAlpha2+=alphaStep;

                    if(ringAlpha1 <=0)
                    {
                        ringAlpha1 = 0;
                        ringAlpha2 = 255;
                        ringFadingIn = true;
                    }
                }
            }
            else
            {
                if(ringAlpha1 < 255)
                {
                    ringAlpha1+=alphaStep;
                    ringAlpha2-=alphaStep;

                    if(ringAlpha1 >=255)
                    {
                        ringAlpha1 =255;
                        ringAlpha2 = 0;
                        ringFadingIn = false;
                    }
                }
            }

            invalidate();
            // The tick posts itself again, so the loop runs until stopAnimation() removes it.
            handler.postDelayed(animationTick, frameDelay);
        }
    };

    public CustomFillingCircleView(Context context)
    {
        super(context);
        initResources();
    }

    public CustomFillingCircleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initResources();
    }

    public CustomFillingCircleView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initResources();
    }

    private void clampValue(int value)
    {
        // Limits the fill level to 0..100, the percentage range that updateArc() expects.
        this.value = Math.min(100, Math.max(0, value));
    }


    private void initResources(){

        sdCardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loading_sd_ic);
        phoneBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loading_phone_ic);
        backupBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.creating_backup);

        fillColor = 0xff015aff;
        strokeColor = Color.BLACK;
        value = 0;
        clampValue(value);

        fillPaint.setColor(fillColor);
        fillPaint.setAntiAlias(true);

        circlePaint.setColor(strokeColor);
        circlePaint.setAntiAlias(true);

        // Initialize various components
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(FileUtils.dpToPx(getContext(), 1));
        ringPaint.setAntiAlias(true);

        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(FileUtils.spToPx(getContext(), 18.0F));

    }

    private void updateArc()
    {
        float offsetValue;      // the y coordinate of the fill level inside the circle
        float x1;               // the x coordinate of the left point where the fill level
        // meets the circle

        offsetValue = center.y + circleRadius - (2 * circleRadius * value /100 - 1);
        // The left point where the fill line meets the circle, from x² + y² = r² around the
        // centre.
        x1 = center.x - (float) Math.sqrt(Math.pow(circleRadius, 2) - Math.pow(offsetValue - center.y , 2));

        // obtain angle centerX, centerY -> x1, offsetValue
        float angle = (float)Math.toDegrees(Math.atan((center.y - offsetValue) / (x1 - center.x)));

        arcPath.rewind();
        arcPath.addArc(arcBounds, 180 - angle, angle * 2 - 180);
        arcPath.close();
    }

    // Animation must be restarted every time current bitmap is changed
    private void restartAnimation()
    {
        value = 0;
        ringAlpha1 =255;
        ringAlpha2 = 0;

        valueReversing = false;
        ringFadingIn = false;

        // A tick still queued from an earlier start is removed, so only one tick chain runs.
        handler.removeCallbacks(animationTick);
        handler.postDelayed(animationTick, frameDelay);
    }

    public void stopAnimation()
    {
        handler.removeCallbacks(animationTick);
        value = 0;
        ringAlpha1 =255;
        ringAlpha2 = 0;

        valueReversing = false;
        ringFadingIn = false;
    }

    public void setImageSource(String imageSource)
    {
        if(imageSource != null){
            // Only these three keys change the bitmap; any other non-null string keeps the current
            // bitmap but still restarts the animation.
            if(imageSource.equals("sdCardAnalysis")){
                currentBitmap = sdCardBitmap;
            }
            else if(imageSource.equals("phoneAnalysis"))
            {
                currentBitmap = phoneBitmap;
            }
            else if(imageSource.equals("backupIc"))
            {
                currentBitmap = backupBitmap;
            }
        }
        else if(imageSource == null)
        {
            currentBitmap = null;
        }

        // restart the animation to reset all values
        restartAnimation();
    }

    public int getFillColor()
    {
        return fillColor;
    }

    public int getStrokeColor()
    {
        return strokeColor;
    }

    public int getValue()
    {
        return value;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Draw the view
        // view background
        canvas.drawColor(0xaaffffff);

        // view shadow circle
        canvas.drawCircle(center.x, center.y, circleRadius, circlePaint);

        // filled path
        canvas.drawPath(arcPath, fillPaint);

        // draw rings
        ringPaint.setColor(ringColor1);
        ringPaint.setAlpha(ringAlpha1);
        // The rings are drawn outside the filled circle, at 1.135 and 1.3 times its radius.
        canvas.drawCircle(center.x, center.y, circleRadius * 1.135f, ringPaint);

        ringPaint.setColor(ringColor2);
        ringPaint.setAlpha(ringAlpha2);
        canvas.drawCircle(center.x, center.y, circleRadius * 1.3f, ringPaint);

        if(currentBitmap != null) {
            float xPos = center.x - currentBitmap.getWidth() / 2;
            float yPos = center.y - currentBitmap.getHeight() / 2;

            canvas.drawBitmap(currentBitmap, xPos, yPos, null);
        }
        else
        {
            // draw text
            float xPos = center.x - textPaint.measureText(loadingText) / 2.0f;
            // Centres the text vertically by moving the baseline half of ascent+descent away from
            // the centre.
            float yPos = center.y - (textPaint.ascent() + textPaint.descent()) / 2.0f;

            canvas.drawText(loadingText, xPos, yPos, textPaint);
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // create a vertical linear gradient and use it for the circle's paint
        Shader shader = new LinearGradient(center.x, center.y - circleRadius, center.x, center.y + circleRadius, 0xff035cff, Color.WHITE, Shader.TileMode.CLAMP);

        // apply shader to the view
        circlePaint.setShader(shader);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Center of the view
        center.x = getWidth() / 2;
        center.y = getHeight() / 2;
        // The circle's radius is half the view's half-width, which leaves room for the outer ring
        // at 1.3 times the radius.
        circleRadius = (int)(getWidth() / 2 * .5);

        arcBounds.set(center.x - circleRadius, center.y - circleRadius, center.x + circleRadius, center.y + circleRadius);
        updateArc();
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        fillPaint.setColor(fillColor);
        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        circlePaint.setColor(strokeColor);
        invalidate();
    }

    /**
     * Does not clamp and does not invalidate; the animation tick redraws after calling it.
     */
    public void setValue(int value) {
        this.value = value;
        updateArc();
    }
}
