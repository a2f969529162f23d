/*
 * Draws a square grid thumbnail: the bitmap fitted, centred and rotated, then an optional shaded
 * play icon for audio or video, an optional white wash and a centred check icon when selected.
 * setImage stores the bitmap together with its flags and setSelectedToDraw the selection, each
 * requesting a redraw. onDraw layers these in a fixed order, so the check mark stays on top of any
 * wash or icon.
 */
package com.fennolor.cleanerboosterapp.filemanager.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fennolor.cleanerboosterapp.R;
import com.fennolor.cleanerboosterapp.filemanager.util.ClipboardActions;
import com.fennolor.cleanerboosterapp.filemanager.util.IconLoader;

public class CustomImageViewForGridList extends View implements ClipboardActions {

	private Bitmap bitmap=null;
	private Bitmap checkIcon=null;
	private Bitmap videoIcon=null;
	private Bitmap audioIcon=null;
	
	private Rect checkBounds=new Rect();
	private RectF mappedBounds=new RectF();
	
	private Matrix matrix=new Matrix();
	private Paint overlayPaint=new Paint();
	private int rotation=0;

	private boolean dimmed=false;
	private boolean selected=false;
	private boolean showAudio=false;
	private boolean showVideo=false;
	private boolean portrait=false;
	
	public CustomImageViewForGridList(Context context) {
		super(context);
		loadIcons();
	}
	
	public CustomImageViewForGridList(Context context,AttributeSet attrSet) {
		super(context,attrSet);
		loadIcons();
	}

	public CustomImageViewForGridList(Context context,AttributeSet attrSet,int defStyle) {
		super(context,attrSet,defStyle);
		loadIcons();
	}

	private void loadIcons() {
		checkIcon=IconLoader.loadBitmap(getContext(),R.drawable.check_icon);
		videoIcon=IconLoader.loadBitmap(getContext(),R.drawable.video_play_icon);
		audioIcon=IconLoader.loadBitmap(getContext(),R.drawable.audio_play_icon);
		// Translucent black used to darken only the image area beneath a play icon.
		overlayPaint.setColor(0x55000000);
	}
	
	public void setImage(Bitmap image,int rotation,boolean dimmedImage,boolean audioFile,boolean videoFile,boolean isPortrait) {
		bitmap=image;
		this.rotation=rotation;
		this.dimmed=dimmedImage;
		this.showAudio=audioFile;
		this.showVideo=videoFile;
		this.portrait=isPortrait;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if(bitmap!=null) {

			// A bitmap smaller than the view on both sides keeps scale 1; otherwise one side is
			// fitted by the portrait flag and the bitmap's shape. Example: 100x80 in a 200x200
			// view keeps scale 1, giving offsets 50 and 60.
			float scale=bitmap.getWidth()<getWidth() && bitmap.getHeight()<getHeight() ? 1f : (portrait ? (bitmap.getHeight()>bitmap.getWidth() ? getWidth()/(float)bitmap.getWidth() : getHeight()/(float)bitmap.getHeight()) : (bitmap.getHeight()>bitmap.getWidth() ? getHeight()/(float)bitmap.getHeight() : getWidth()/(float)bitmap.getWidth()));
				
			matrix.reset();
			int offsetX=(int)((getWidth()-(bitmap.getWidth()*scale))/2f);
			int offsetY=(int)((getHeight()-(bitmap.getHeight()*scale))/2f);

			// setTranslate replaces the reset matrix outright; scaling about the offset then keeps
			// the image's top-left corner in place before the turn about the view centre.
			matrix.setTranslate(offsetX,offsetY);
			matrix.postScale(scale,scale,offsetX,offsetY);
			matrix.postRotate(rotation,getWidth()>>1,getHeight()>>1);
			canvas.drawBitmap(bitmap,matrix,null);

			if(showAudio) {
				// Mapping the bitmap's own rectangle through the drawing matrix gives the box it
				// covers on screen, so the shade darkens the image and not the empty margins; the
				// icon itself is drawn unscaled at the view centre.
				mappedBounds.set(0,0,bitmap.getWidth(),bitmap.getHeight());
				matrix.mapRect(mappedBounds);
				canvas.drawRect(mappedBounds,overlayPaint);
				canvas.drawBitmap(audioIcon,getWidth()/2f-audioIcon.getWidth()/2f,getHeight()/2f-audioIcon.getHeight()/2f,null);
			}
			// Not exclusive with audio: when both flags are set the shade is drawn twice and both
			// icons stack at the centre.
			if(showVideo) {
				mappedBounds.set(0,0,bitmap.getWidth(),bitmap.getHeight());
				matrix.mapRect(mappedBounds);
				canvas.drawRect(mappedBounds,overlayPaint);
				canvas.drawBitmap(videoIcon,getWidth()/2f-videoIcon.getWidth()/2f,getHeight()/2f-videoIcon.getHeight()/2f,null);
			}

			// Washes the whole view, margins included, and comes after the play icons so it
			// lightens them too.
			if(dimmed) canvas.drawColor(0xAAFFFFFF);
			
			if(selected) {
				// The check icon is a square 55% of the width, centred at 50% across and 52% down:
				// in a 200x200 view size is 110 and the bounds are (45,49,155,159).
				int size=(int)(getWidth() * 0.55F);
				int x=(int)(getWidth()/2F);
				int y=(int)(getHeight() * 0.52F);
				checkBounds.set(x-(size/2),y-(size/2),x+(size/2),y+(size/2));
				canvas.drawBitmap(checkIcon,null,checkBounds,null);
			}
			
		}
		else {
			canvas.drawColor(Color.TRANSPARENT);
		}
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Height copies the measured width, so every cell is square whatever height the parent
		// offers.
		setMeasuredDimension(getMeasuredWidth(),getMeasuredWidth());
	}
	
	public void setSelectedToDraw(boolean flag) {
		selected=flag;
		invalidate();
	}

}
