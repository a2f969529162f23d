/*
 * Draws a row of six page-indicator dots, with the dot at currentPage drawn large and the rest
 * small; setCurrentPage stores the page and requests a redraw.
 */
package com.fennolor.cleanerboosterapp.filemanager.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fennolor.cleanerboosterapp.filemanager.util.FileUtils;

public class CustomHelpDotsView extends View {

	private Paint dotPaint=null;
	private int currentPage=0;
	private int smallRadius=0;
	private int largeRadius=0;
	private int spacing=0;

	private int dotCount=6;
	
	public CustomHelpDotsView(Context context) {
		super(context);
		initDots();
	}
	
	public CustomHelpDotsView(Context context,AttributeSet attrSet) {
		super(context,attrSet);
		initDots();
	}

	public CustomHelpDotsView(Context context,AttributeSet attrSet,int defStyle) {
		super(context,attrSet,defStyle);
		initDots();
	}
	
	private void initDots() {
		dotPaint=new Paint();
		dotPaint.setAntiAlias(true);
		dotPaint.setColor(Color.WHITE);
		
		smallRadius=FileUtils.dpToPx(getContext(),2.5f);
		largeRadius=FileUtils.dpToPx(getContext(),5f);
		spacing=FileUtils.dpToPx(getContext(),5f);
	}
	
	public int getCurrentPage() {
		return currentPage;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Each centre advances by largeRadius plus spacing, so with 10 px for both the centres sit
		// at 10, 30, ..., 110; a currentPage outside 0..5 leaves every dot small.
		int startX=largeRadius;
		
		for(int i=0;i<dotCount;i++) {
			canvas.drawCircle(startX,getHeight()/2,i==currentPage?largeRadius:smallRadius,dotPaint);
			startX=startX+largeRadius+spacing;
		}
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Reserves a full large diameter per dot plus the gaps between them: with 10 px radius and
		// spacing that is 10*6*2 + 10*5 = 170 px wide and 20 px tall.
		int width=largeRadius*dotCount*2+spacing*(dotCount-1);
		int height=largeRadius*2;
		setMeasuredDimension(width,height);
	}
	
	public void setCurrentPage(int page) {
		currentPage=page;
		invalidate();
	}

}
