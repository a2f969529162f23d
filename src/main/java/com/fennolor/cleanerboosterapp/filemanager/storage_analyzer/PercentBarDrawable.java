package com.fennolor.cleanerboosterapp.filemanager.storage_analyzer;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Fills the left part of its bounds, up to the given fraction of the width, with a fixed color;
 * the rest is left undrawn.
 */
public class PercentBarDrawable extends Drawable {

	private int barColor = -3420172; //Bar color
	private float fraction = 0; //Filled fraction of the width
	private Paint paint = null;
	private Rect bounds = null;
	
	@Override
	public void draw(Canvas canvas) {
		
		//Define new bounds for percent bar
		this.bounds.set(0, 0, (int) (getBounds().width() * this.fraction), getBounds().height());
		
		//Draw rectangle with those bounds
		canvas.drawRect(this.bounds, this.paint);
	}

	@Override
	public int getOpacity() {
		
		// Only part of the bounds is painted, so what lies behind shows through the rest.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {


	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}
	
	public PercentBarDrawable(float frac)
	{
		this.fraction = frac;
		this.paint = new Paint(); //New paint instance
		this.bounds = new Rect(); //Instantiate bounds
		
		this.paint.setAntiAlias(true);
		this.paint.setColor(this.barColor);
	}

}
