/*
 * Draws a circular progress gauge: a stroke-coloured disc, a fill-coloured segment that rises from
 * its bottom with the value, a centred percentage label and three concentric rings whose alphas
 * pulse. onSizeChanged fixes the centre, radius and bounds that setPaths needs to rebuild the fill
 * from the value. startAnimation begins a self-reposting Handler loop that steps each ring's alpha
 * and invalidates every frameDelay milliseconds until stopAnimation removes it.
 */
package com.fennolor.cleanerboosterapp.filemanager.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.fennolor.cleanerboosterapp.filemanager.util.ClipboardActions;
import com.fennolor.cleanerboosterapp.filemanager.util.FileUtils;

public class CustomCopyOrZipProgressView extends View implements ClipboardActions {

	/**
	 * The setters keep these in step with fillPaint and strokePaint, so the getters report the
	 * colours being drawn.
	 */
	private int fillColor,strokeColor;
	private int value;
	
	private int outerColor = 0xFF000000;
	private int middleColor = 0xFF666666;
	private int innerColor = 0xFFCCCCCC;
	private Paint ringPaint = new Paint();
	private PointF center = new PointF();
	/**
	 * Whole pixels, computed in onSizeChanged; zero until the first size change.
	 */
	private int radius;
	private RectF bounds = new RectF();
	private Path arcPath = new Path();
	private Paint strokePaint,fillPaint,textPaint;
	
	private int outerAlpha = 0xFF;
	private int middleAlpha = 0x80;
	private int innerAlpha = 0x00;
	
	private boolean outerReversing = true;
	private boolean middleReversing = false;
	private boolean innerReversing = false;
	
	/**
	 * Each frame moves an alpha by 40 toward 0 or 0xFF, so a full swing from 0 to 255 takes seven
	 * frames, about 700 ms at the 100 ms frameDelay.
	 */
	private int alphaStep = 40;
	private int frameDelay = 100;
	/**
	 * Created without a Looper argument, so it posts to the looper of the thread that constructs
	 * the view.
	 */
	private Handler handler = new Handler();
	private Runnable animator = new Runnable()
	{
		@Override
		public void run()
		{
			stepOuterAlpha();
			stepMiddleAlpha();
			stepInnerAlpha();
			
			invalidate();
			
			// Reposting itself keeps the loop running until stopAnimation removes the callback.
			handler.postDelayed(animator, frameDelay);
		}
	};
	
	public CustomCopyOrZipProgressView(Context context) {
		super(context);
		initPaints();
	}
	
	public CustomCopyOrZipProgressView(Context context,AttributeSet attrSet) {
		super(context,attrSet);
		initPaints();
	}
	
	public CustomCopyOrZipProgressView(Context context,AttributeSet attrSet,int defStyle) {
		super(context,attrSet,defStyle);
		initPaints();
	}
	
	private void setClampedValue(int val) {
		// Keeps value within 0..100: 130 becomes 100 and -5 becomes 0.
		value = Math.min(100,Math.max(0,val));
	}
	
	private void initPaints() {
		fillColor=0xFFFF9000;
		strokeColor=0xFFB3E7FF;
		value=0;
		setClampedValue(value);
		
		fillPaint=new Paint();
		fillPaint.setColor(fillColor);
		fillPaint.setAntiAlias(true);
		
		strokePaint=new Paint();
		strokePaint.setColor(strokeColor);
		strokePaint.setAntiAlias(true);
		
		ringPaint=new Paint();
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(FileUtils.dpToPx(getContext(), 1f));
		ringPaint.setAntiAlias(true);

		textPaint = new Paint();
		textPaint.setColor(0xFF000000);
		textPaint.setTextSize(FileUtils.spToPx(getContext(), 16f));
		textPaint.setAntiAlias(true);
	}

	private void resetAnimation()
	{
		// Resets the shown value and empties the fill, so a view reused for a new job does not
		// show the last job's fill under 0%.
		value = 0;
		arcPath.rewind();
		
		// These start values put the rings out of phase: outer climbs from 0, middle falls 128,
		// 88, 48, 8, then 0 and turns, and inner falls from 255.
		outerAlpha = 0x00;
		middleAlpha = 0x80;
		innerAlpha = 0xFF;
		
		outerReversing = true;
		middleReversing = false;
		innerReversing = false;
		
		handler.postDelayed(animator, frameDelay);
	}

	// radius and bounds are set by onSizeChanged()
	private void setPaths(int level)
	{
		// Integer maths maps level onto a height across the diameter. Example with radius 60 and
		// level 50: 50*120/100 - 1 = 59, so y is one pixel below the centre and x sits near the
		// left edge at centre.x - sqrt(3600 - 1).
		float y = center.y + radius - (level * (radius * 2) / 100 - 1);
		float x = center.x - (float)Math.sqrt(Math.pow(radius, 2) - Math.pow(y - center.y, 2));
		// The half-angle of the chord at height y, about 0.95 degrees in that example.
		float degrees = (float)Math.toDegrees(Math.atan((center.y - y) / (x - center.x)));
		
		arcPath.rewind();
		// Starting near 179 degrees and sweeping about -178 degrees runs from the chord's left end
		// through the bottom of the circle; closing the path adds the chord, so the lower segment
		// is what gets filled.
		arcPath.addArc(bounds, 180 - degrees, 2 * degrees - 180);
		arcPath.close();
	}
	
	public void stopAnimation()
	{
		handler.removeCallbacks(animator);
		
		outerAlpha = 0xFF;
		middleAlpha = 0x80;
		innerAlpha = 0x00;
		
		outerReversing = true;
		middleReversing = false;
		innerReversing = false;
	}
	
	public void startAnimation()
	{
		resetAnimation();
	}

	protected void stepOuterAlpha()
	{
		// At each limit the direction flag flips, so the alpha bounces between 0 and 0xFF and is
		// clamped to those ends. stepMiddleAlpha and stepInnerAlpha apply the same rule to their
		// own fields.
		if (!outerReversing)
		{
			if (outerAlpha > 0)
			{
				outerAlpha -= alphaStep;
				if (outerAlpha <= 0)
				{
					outerAlpha = 0;
					outerReversing = true;
				}
			}
		}
		else
		{
			if (outerAlpha < 0xFF)
			{
				outerAlpha += alphaStep;
				if (outerAlpha >= 0xFF)
				{
					outerAlpha = 0xFF;
					outerReversing = false;
				}
			}
		}
	}

	protected void stepMiddleAlpha()
	{
		if (!middleReversing)
		{
			if (middleAlpha > 0)
			{
				middleAlpha -= alphaStep;
				if (middleAlpha <= 0)
				{
					middleAlpha = 0;
					middleReversing = true;
				}
			}
		}
		else
		{
			if (middleAlpha < 0xFF)
			{
				middleAlpha += alphaStep;
				if (middleAlpha >= 0xFF)
				{
					middleAlpha = 0xFF;
					middleReversing = false;
				}
			}
		}
	}

	protected void stepInnerAlpha()
	{
		if (!innerReversing)
		{
			if (innerAlpha > 0)
			{
				innerAlpha -= alphaStep;
				if (innerAlpha <= 0)
				{
					innerAlpha = 0;
					innerReversing = true;
				}
			}
		}
		else
		{
			if (innerAlpha < 0xFF)
			{
				innerAlpha += alphaStep;
				if (innerAlpha >= 0xFF)
				{
					innerAlpha = 0xFF;
					innerReversing = false;
				}
			}
		}
	}

	public int getFillColor() {
		return fillColor;
	}
	
	public int getStrokeColor() {
		return strokeColor;
	}

	public int getValue() {
		return value;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		canvas.drawCircle(center.x, center.y, radius, strokePaint);
		canvas.drawPath(arcPath, fillPaint);

		String percentage = value + "%";
		// Subtracting half the text width centres it horizontally; since ascent is negative,
		// subtracting half of ascent plus descent puts the glyphs' vertical middle on the centre.
		canvas.drawText(percentage, 
				center.x - textPaint.measureText(percentage) / 2,
				center.y - (textPaint.ascent() + textPaint.descent()) / 2,
				textPaint);

		ringPaint.setColor(outerColor);
		ringPaint.setAlpha(outerAlpha);
		// Ring radii grow from 1.135 to 1.46 times the gauge radius; with radius at 60% of half
		// the shorter side, the largest ring is 87.6 px for a 200 px side and stays inside the
		// view.
		canvas.drawCircle(center.x, center.y, radius * 1.135f, ringPaint);
		
		ringPaint.setColor(middleColor);
		ringPaint.setAlpha(middleAlpha);
		canvas.drawCircle(center.x, center.y, radius * 1.3f, ringPaint);
		
		ringPaint.setColor(innerColor);
		ringPaint.setAlpha(innerAlpha);
		canvas.drawCircle(center.x, center.y, radius * 1.46f, ringPaint);
	}
	
	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
	{
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		
		int x = getWidth() / 2;
		int y = getHeight() / 2;
		center.x = x;
		center.y = y;
		// Example: a 200x300 view gives centre (100,150), radius 0.6*100 = 60 and bounds 40..160
		// by 90..210.
		radius = (int)(0.6 * (Math.min(getWidth(), getHeight()) / 2));
		bounds.set(x - radius, y - radius, x + radius, y + radius);
		
		// Rebuilds the fill at the new size so a value set before layout is drawn correctly.
		setPaths(value);
	}
	
	public void setFillColor(int color) {
		fillColor=color;
		fillPaint.setColor(color);
		invalidate();
	}
	
	public void setStrokeColor(int color) {
		strokeColor=color;
		strokePaint.setColor(color);
		invalidate();
	}

	public void setValue(int val)
	{
		// Only increases are taken, so equal or smaller values are ignored. Nothing here calls
		// invalidate.
		if (val > value)
		{
			value = val;
			setPaths(value);
		}
	}
}
