/*
 * Draws a square storage-usage gauge with three layers: a background bitmap stretched over the
 * whole view, a pie wedge painted with a second bitmap through a BitmapShader, and a percentage
 * label in the centre. The bitmaps, the shader and the arc bounds are created lazily in onLayout
 * through loadBitmaps, once the view has a real size. onDraw relies on that having happened first.
 * setSweepAngle is the only input. It stores the drawn sweep and the label text, then requests a
 * redraw.
 */
package com.fennolor.cleanerboosterapp.filemanager.storage_analyzer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.fennolor.cleanerboosterapp.R;
import com.fennolor.cleanerboosterapp.filemanager.util.FileUtils;

/**
 * The custom view used to display the background circle,
 * the pie arc for the given sweep angle and the percentage text in its centre
 */
public class CustomAnalyzerCircleIndicator extends View{

    /**
     * Stays null until the first layout. Its null check also guards the one-time setup of
     * arcBounds.
     */
    private Bitmap backBitmap = null;
    private Bitmap segmentBitmap = null;
    private Paint arcPaint;
    private Paint textPaint;
    /**
     * Drawn sweep in degrees, shown until setSweepAngle is first called.
     */
    private int sweepAngle = 220;
    /**
     * Empty until setSweepAngle builds the label, so nothing is drawn as text before then.
     */
    private String percentText = "";

    /**
     * Set once, together with the first backBitmap decode, from the view size at that layout.
     */
    private RectF arcBounds;

    // defines the destination to draw the backBitmap,
    // kept as a field so onDraw() does not allocate a new instance on every call
    private RectF viewBounds;

    public CustomAnalyzerCircleIndicator(Context context) {
        super(context);
        init();
    }

    public CustomAnalyzerCircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomAnalyzerCircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        viewBounds = new RectF();
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(FileUtils.spToPx(getContext(), 18.0F));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    // could do this in init(), but the view dimensions could be 0,
    // can be done so in onLayout with view dimensions > 0
    private void loadBitmaps()
    {
        if(backBitmap == null) {
            backBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.analyzer_circle_back);
            arcBounds = new RectF(0, 0, getWidth(), getHeight());
        }

        if(segmentBitmap == null) {

            // The local matrix pre-scales the bitmap by view size over bitmap size, so the clamped
            // texture covers the full view. The wedge then reveals the matching slice of the
            // image.
            segmentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.analyzer_circle_for_segment);
            Shader shader = new BitmapShader(segmentBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

            final Matrix matrix = new Matrix();

            matrix.preScale((float) getWidth() / (float) segmentBitmap.getWidth(), (float) getHeight() / (float) segmentBitmap.getHeight());
            matrix.postTranslate(0, 0);

            shader.setLocalMatrix(matrix);
            arcPaint.setShader(shader);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        viewBounds.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(backBitmap, null, viewBounds, null);

        // The wedge starts at 12 o'clock (-90) and runs clockwise for sweepAngle degrees.
        // useCenter=true closes it through the centre, making a pie slice rather than a thin arc.
        canvas.drawArc(arcBounds, -90, sweepAngle, true, arcPaint);

        // draw text
        int xPos = (getWidth() / 2);
        // ascent() is negative, so the baseline sits below centre by half the ascent. For example,
        // height 400 and ascent -40 give a yPos of 220, which roughly centres the digits
        // vertically.
        float yPos = (getHeight() - textPaint.ascent()) / 2.0F;

        canvas.drawText(percentText, xPos, yPos, textPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        loadBitmaps();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // force the view to be square
        int dimension = 0;

        // Uses the spec size of whichever measured side is smaller. For example, a measured
        // 300x500 becomes 300x300.
        if(getMeasuredWidth() < getMeasuredHeight())
        {
            dimension = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(dimension, dimension);
        }
        else
        {
            dimension = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(dimension, dimension);
        }

    }

    /**
     * The argument is the used angle. The wedge draws its complement, and the label shows the
     * argument as a truncated percent. For example, 90 draws a 270° wedge labelled "25%", while 0
     * draws a full circle labelled "0%".
     */
    public void setSweepAngle(int sweepAngle)
    {
        this.sweepAngle = 360 - sweepAngle;
        percentText = (int)(((sweepAngle * 1.0f) / 360) * 100) + "%";
        invalidate();
    }
}
