/*
 * Draws a long-press overlay with a quarter-circle target in each corner of the view, each with a
 * radial shadow, a dashed white border and its own icon, plus a folder icon that follows the
 * finger. A caller passes touch events to setTouchPoint to move the folder icon, to
 * highlightCorner to colour the corner under the finger, and to hitCorner to get a corner code.
 * onLayout sizes everything from the view width and parks the folder icon off-screen.
 */
package com.fennolor.cleanerboosterapp.filemanager.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fennolor.cleanerboosterapp.R;
import com.fennolor.cleanerboosterapp.filemanager.util.FileUtils;

public class CustomViewOnLongPress extends View {

	/**
	 * 40% of the view width, set in onLayout; zero before the first layout, so the corners have no
	 * size until then.
	 */
	private int circleRadius=0;
	
	/**
	 * Folder icon centre in view coordinates, with the caller's offset already added to y.
	 */
	private int touchX,touchY;
	
	/**
	 * Each corner has its own fill paint so that one can turn blue while the others stay grey.
	 */
	private Paint topLeftPaint=null;
	private Paint topRightPaint=null;
	private Paint bottomLeftPaint=null;
	private Paint bottomRightPaint=null;
	private Paint borderPaint=null;

	/**
	 * Shaders are attached in onLayout, once the corner positions are known.
	 */
	private Paint topLeftShadow=null;
	private Paint topRightShadow=null;
	private Paint bottomLeftShadow=null;
	private Paint bottomRightShadow=null;
		
	private Bitmap mergeIcon=null;
	private Bitmap compressIcon=null;
	private Bitmap deleteIcon=null;
	private Bitmap shareIcon=null;
	private Bitmap folderIcon=null;
	
	public CustomViewOnLongPress(Context context) {
		super(context);
		init();
	}

	public CustomViewOnLongPress(Context context,AttributeSet attrSet) {
		super(context,attrSet);
		init();
	}

	public CustomViewOnLongPress(Context context,AttributeSet attrSet,int defStyle) {
		super(context,attrSet,defStyle);
		init();
	}
	
	private void init() {

		topLeftPaint=new Paint();
		topLeftPaint.setAntiAlias(true);
		topLeftPaint.setStyle(Paint.Style.FILL);
		topLeftPaint.setColor(0xFF484848);
		
		topRightPaint=new Paint();
		topRightPaint.setAntiAlias(true);
		topRightPaint.setStyle(Paint.Style.FILL);
		topRightPaint.setColor(0xFF484848);
		
		bottomLeftPaint=new Paint();
		bottomLeftPaint.setAntiAlias(true);
		bottomLeftPaint.setStyle(Paint.Style.FILL);
		bottomLeftPaint.setColor(0xFF484848);
		
		bottomRightPaint=new Paint();
		bottomRightPaint.setAntiAlias(true);
		bottomRightPaint.setStyle(Paint.Style.FILL);
		bottomRightPaint.setColor(0xFF484848);
		
		borderPaint=new Paint();
		borderPaint.setAntiAlias(true);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(FileUtils.dpToPx(getContext(),2f));
		borderPaint.setColor(Color.WHITE);
		
		topLeftShadow=new Paint();
		topLeftShadow.setAntiAlias(true);
		
		topRightShadow=new Paint();
		topRightShadow.setAntiAlias(true);
		
		bottomLeftShadow=new Paint();
		bottomLeftShadow.setAntiAlias(true);
		
		bottomRightShadow=new Paint();
		bottomRightShadow.setAntiAlias(true);
		
		// Icons are decoded once here at their resource size and drawn unscaled.
		mergeIcon=BitmapFactory.decodeResource(getResources(),R.drawable.merge_icon);
		compressIcon=BitmapFactory.decodeResource(getResources(),R.drawable.compress_icon);
		deleteIcon=BitmapFactory.decodeResource(getResources(),R.drawable.delete_icon);
		shareIcon=BitmapFactory.decodeResource(getResources(),R.drawable.share_icon);
		
		folderIcon=BitmapFactory.decodeResource(getResources(),R.drawable.folder_icon);
	}

	public void setTouchPoint(MotionEvent event,int offset) {
		touchX=(int)event.getX();
		// The offset is added to y only; x is used as the event reports it.
		touchY=(int)event.getY() + offset;
		
		invalidate();
	}

	/**
	 * Returns 1 for top-left, 2 top-right, 3 bottom-left, 4 bottom-right and 0 for none, testing
	 * in that order, so where two corner circles overlap the earlier one wins. It also resets
	 * every corner to grey, which shows on the next redraw because nothing here invalidates.
	 */
	public int hitCorner(MotionEvent event,int offset) {
		topLeftPaint.setColor(0xFF484848);
		topRightPaint.setColor(0xFF484848);
		bottomLeftPaint.setColor(0xFF484848);
		bottomRightPaint.setColor(0xFF484848);
		
		if(FileUtils.isWithinRadius(0,0,circleRadius,(int)event.getX(),(int)event.getY() + offset)) {
			return 1;
		}
		else if(FileUtils.isWithinRadius(getWidth(),0,circleRadius,(int)event.getX(),(int)event.getY() + offset)) {
			return 2;
		}
		else if(FileUtils.isWithinRadius(0,getHeight(),circleRadius,(int)event.getX(),(int)event.getY() + offset)) {
			return 3;
		}
		else if(FileUtils.isWithinRadius(getWidth(),getHeight(),circleRadius,(int)event.getX(),(int)event.getY() + offset)) {
			return 4;
		}

		return 0;
	}

	/**
	 * Uses the same tests and order as hitCorner but paints the matched corner blue instead of
	 * returning it; the colour appears when something else invalidates, such as setTouchPoint.
	 */
	public void highlightCorner(MotionEvent event,int offset) {
		topLeftPaint.setColor(0xFF484848);
		topRightPaint.setColor(0xFF484848);
		bottomLeftPaint.setColor(0xFF484848);
		bottomRightPaint.setColor(0xFF484848);

		Paint colorToUse=null;
		if(FileUtils.isWithinRadius(0,0,circleRadius,(int)event.getX(),(int)event.getY() + offset)) {
			colorToUse=topLeftPaint;
		}
		else if(FileUtils.isWithinRadius(getWidth(),0,circleRadius,(int)event.getX(),(int)event.getY() + offset)) {
			colorToUse=topRightPaint;
		}
		else if(FileUtils.isWithinRadius(0,getHeight(),circleRadius,(int)event.getX(),(int)event.getY() + offset)) {
			colorToUse=bottomLeftPaint;
		}
		else if(FileUtils.isWithinRadius(getWidth(),getHeight(),circleRadius,(int)event.getX(),(int)event.getY() + offset)) {
			colorToUse=bottomRightPaint;
		}

		if(colorToUse!=null) {
			colorToUse.setColor(0xFF006BFF);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Shadows are drawn first at 1.2 times the radius, so the fills and dashed borders cover
		// their inner part and only a fading rim shows outside each circle.
		canvas.drawCircle(0,0,circleRadius*1.2f,topLeftShadow);
		canvas.drawCircle(getWidth(),0,circleRadius*1.2f,topRightShadow);
		canvas.drawCircle(0,getHeight(),circleRadius*1.2f,bottomLeftShadow);
		canvas.drawCircle(getWidth(),getHeight(),circleRadius*1.2f,bottomRightShadow);

		canvas.drawCircle(0,0,circleRadius,topLeftPaint);
		canvas.drawCircle(getWidth(),0,circleRadius,topRightPaint);
		canvas.drawCircle(0,getHeight(),circleRadius,bottomLeftPaint);
		canvas.drawCircle(getWidth(),getHeight(),circleRadius,bottomRightPaint);

		canvas.drawCircle(0,0,circleRadius,borderPaint);
		canvas.drawCircle(getWidth(),0,circleRadius,borderPaint);
		canvas.drawCircle(0,getHeight(),circleRadius,borderPaint);
		canvas.drawCircle(getWidth(),getHeight(),circleRadius,borderPaint);

		// Icons are centred at 15% or 85% of the width across and 15% of the width in from the top
		// or bottom edge: with width 500 they sit at x 75 or 425 and y 75 or height minus 75.
		canvas.drawBitmap(mergeIcon,getWidth()*0.15f-mergeIcon.getWidth()/2f,getWidth()*0.15f-mergeIcon.getHeight()/2f,null);
		canvas.drawBitmap(compressIcon,getWidth()*0.85f-compressIcon.getWidth()/2f,getWidth()*0.15f-compressIcon.getHeight()/2f,null);
		canvas.drawBitmap(deleteIcon,getWidth()*0.15f-deleteIcon.getWidth()/2f,getHeight()-getWidth()*0.15f-deleteIcon.getHeight()/2f,null);
		canvas.drawBitmap(shareIcon,getWidth()*0.85f-shareIcon.getWidth()/2f,getHeight()-getWidth()*0.15f-shareIcon.getHeight()/2f,null);

		// Drawn last so the dragged folder sits above the corners and their icons.
		canvas.drawBitmap(folderIcon,touchX-folderIcon.getWidth()/2f,touchY-folderIcon.getHeight()/2f,null);
	}

	@Override
	protected void onLayout(boolean changed,int left,int top,int right,int bottom) {
		super.onLayout(changed,left,top,right,bottom);
		
		// Example: width 500 gives a radius of 200, shadows of 240 and a dash pattern of 10 px on,
		// 5 px off.
		circleRadius=(int)(getWidth() * 0.4f);
		borderPaint.setPathEffect(new DashPathEffect(new float[]{getWidth() * 0.02f,getWidth() * 0.01f},0));

		// Each gradient fades from opaque black at the corner to nearly transparent black at the
		// shadow edge, and CLAMP holds that end colour beyond it.
		topLeftShadow.setShader(new RadialGradient(0,0,circleRadius * 1.2f,Color.BLACK,0x05000000,Shader.TileMode.CLAMP));
		topRightShadow.setShader(new RadialGradient(getWidth(),0,circleRadius * 1.2f,Color.BLACK,0x05000000,Shader.TileMode.CLAMP));
		bottomLeftShadow.setShader(new RadialGradient(0,getHeight(),circleRadius * 1.2f,Color.BLACK,0x05000000,Shader.TileMode.CLAMP));
		bottomRightShadow.setShader(new RadialGradient(getWidth(),getHeight(),circleRadius * 1.2f,Color.BLACK,0x05000000,Shader.TileMode.CLAMP));
		
		// Moves the folder icon's centre to (-100,-100), outside the view; since this runs on
		// every layout pass, a relayout hides the icon until setTouchPoint is called again.
		touchX=-100;
		touchY=-100;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true for every action, ACTION_DOWN included, keeps this view receiving the
		// rest of each gesture it is handed.
		if(event.getAction()==MotionEvent.ACTION_UP) {
			
		}
		else if(event.getAction()==MotionEvent.ACTION_DOWN) {
			
		}
		else if(event.getAction()==MotionEvent.ACTION_MOVE) {
			
		}
		return true;
	}
	
}
