/*
 * Shows a scan circle bitmap scaled to the view's smaller side and rotated about the view centre.
 * When the success flag is set, it shows a centred success icon at 40% of that side instead.
 * onLayout computes both scale factors from the view size, and onDraw reads them along with the
 * rotation angle and the flag.
 */
package com.fennolor.cleanerboosterapp.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.fennolor.cleanerboosterapp.R;
import com.fennolor.cleanerboosterapp.utils.BitmapLoader;
import com.fennolor.cleanerboosterapp.utils.CleanerUtils;

public class CPUCoolerCircleView extends View {

    public static interface ScanProgressListener {
    }

    /**
     * When true, onDraw draws only the success icon and returns before the scan circle is drawn.
     */
    private boolean drawSuccess;
    private int rotation = 0;
    private float progress = 0;
    //draw part of circle rotate
    private boolean drawScanRotate = false;
    private boolean scanEnabled = true;
    /**
     * Stays 0 until the first layout, so the success icon has no size before then.
     */
    private float successScale = 0f;
    private float scanScale;
    private DisplayMetrics displayMetrics;

    private Bitmap successBitmap;
    private Bitmap scanBitmap;
    private Paint paint;
    private Matrix matrix;

    private final int ringSpacing = 35;
    private final int ringMaxSize = 450;
    private ScanProgressListener scanListener;

    public CPUCoolerCircleView(Context context) {
        super(context);
        init();
    }

    public CPUCoolerCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CPUCoolerCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        displayMetrics = new DisplayMetrics();
        CleanerUtils.loadDisplayMetrics(getContext(), displayMetrics);
        matrix = new Matrix();
        scanBitmap = BitmapLoader.getCachedBitmap(getContext(), R.drawable.cpu_cooler_scan_circle);
        successBitmap = BitmapLoader.getCachedBitmap(getContext(), R.drawable.cpu_cooler_success_icon);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (drawSuccess) {
            matrix.reset();
            matrix.preScale(successScale, successScale);
            matrix.postTranslate((getWidth() / 2) - (successBitmap.getWidth() * successScale / 2), (getHeight() / 2) - (successBitmap.getHeight() * successScale / 2));
            canvas.drawBitmap(successBitmap, matrix, null);
            return;
        }

        //matrix used to scale scan circle smaller
        matrix.reset();
        matrix.preScale(scanScale, scanScale);
        // Subtracting the scaled size from the view size and halving the rest centres the circle.
        matrix.postTranslate((getWidth() - scanBitmap.getWidth() * scanScale) / 2, ((getHeight() - scanBitmap.getHeight() * scanScale) / 2));
        // The rotation is applied last, about the view centre, so the scaled, centred circle spins
        // in place.
        matrix.postRotate(rotation, getWidth() / 2, getHeight() / 2);

        //draw scan circle

        canvas.drawBitmap(scanBitmap, matrix, null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        //needs calculation on layout initialization
        float scale = Math.min(getWidth(), getHeight());
        // The scan bitmap's height is scaled to the smaller side. For a 600x900 view and a
        // 300px-high bitmap, 600 / 300 = 2.
        scanScale = scale / scanBitmap.getHeight();
        // The success icon's height becomes the smaller side divided by 2.5. That is 600 / 2.5 =
        // 240px, so a 120px icon gets a scale of 2.
        successScale = (scale / 2.5f) / successBitmap.getHeight();
    }

    /**
     * Does not call invalidate, so the switch appears only on the next redraw.
     */
    public void setIsDrawSuccessBitmap(boolean state) {
        this.drawSuccess = state;
    }

    /**
     * Unlike the success flag setter, this one requests a redraw at once.
     */
    public void setIsToDrawScanRotate(boolean state) {
        this.drawScanRotate = state;
        invalidate();
    }

    public void setScanProgressListener(ScanProgressListener listener) {
        this.scanListener = listener;
    }

}
