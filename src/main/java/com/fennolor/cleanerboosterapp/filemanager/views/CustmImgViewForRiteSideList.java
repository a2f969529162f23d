/*
 * Draws one bitmap fitted to the view, centred and rotated about the view's middle, with a checked
 * or unchecked clipboard icon over its bottom-right corner. setImage and setSelectedToDraw only
 * store state and request a redraw, and onDraw reads that state each time it runs.
 */
package com.fennolor.cleanerboosterapp.filemanager.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.fennolor.cleanerboosterapp.R;
import com.fennolor.cleanerboosterapp.filemanager.util.ClipboardActions;
import com.fennolor.cleanerboosterapp.filemanager.util.IconLoader;

public class CustmImgViewForRiteSideList extends View implements ClipboardActions {

	private Bitmap bitmap=null;
	private Rect bounds=new Rect();

	private Bitmap checkedBitmap=null;
	private Bitmap uncheckedBitmap=null;
	
	private Matrix matrix=new Matrix();
	private boolean portrait=false;
	private boolean selected=false;
	
	private int rotation=0;
	
	public CustmImgViewForRiteSideList(Context context) {
		super(context);
		loadIcons();
	}

	public CustmImgViewForRiteSideList(Context context,AttributeSet attrSet) {
		super(context,attrSet);
		loadIcons();
	}
	
	public CustmImgViewForRiteSideList(Context context,AttributeSet attrSet,int defstyle) {
		super(context,attrSet,defstyle);
		loadIcons();
	}
	
	private void loadIcons() {
		checkedBitmap=IconLoader.loadBitmap(getContext(),R.drawable.clipboard_check_folder);
		uncheckedBitmap=IconLoader.loadBitmap(getContext(),R.drawable.clipboard_uncheck_folder);
	}
	
	public void setImage(Bitmap image,int rotation,boolean isPortrait) {
		this.rotation=rotation;
		bitmap=image;
		portrait=isPortrait;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) { 
		super.onDraw(canvas);
		
		if(bitmap!=null) {

			// A bitmap smaller than the view on both sides keeps scale 1; otherwise one side is
			// fitted, picked by the portrait flag and the bitmap's shape. Example: 400x300 in a
			// 200x200 view with portrait false is wider than tall, so scale = 200/400 = 0.5.
			float scale=bitmap.getWidth()<getWidth() && bitmap.getHeight()<getHeight() ? 1f : (portrait ? (bitmap.getHeight()>bitmap.getWidth() ? getWidth()/(float)bitmap.getWidth() : getHeight()/(float)bitmap.getHeight()) : (bitmap.getHeight()>bitmap.getWidth() ? getHeight()/(float)bitmap.getHeight() : getWidth()/(float)bitmap.getWidth()));
						
			matrix.reset();
			// Centres the scaled size: for that example offsetX = (200-200)/2 = 0 and offsetY =
			// (200-150)/2 = 25.
			int offsetX=(int)((getWidth()-(bitmap.getWidth()*scale))/2f);
			int offsetY=(int)((getHeight()-(bitmap.getHeight()*scale))/2f);
			matrix.preTranslate(offsetX,offsetY);
			// Scaling about the offset point keeps the image's top-left corner there, so it spans
			// 0..200 by 25..175; rotating last turns the placed image about the view centre.
			matrix.postScale(scale,scale,offsetX,offsetY);
			matrix.postRotate(rotation,getWidth()>>1, getHeight()>>1);
			canvas.drawBitmap(bitmap,matrix,null);
						
			// The icon fills the bottom-right 40% of each side, for example (120,120,200,200) in a
			// 200x200 view, and is drawn only while a bitmap is set.
			bounds.set((int)(0.6f*getWidth()),(int)(0.6f*getHeight()),getWidth(),getHeight());
			canvas.drawBitmap((selected?checkedBitmap:uncheckedBitmap),null,bounds,null);
		}
		else {
			canvas.drawColor(Color.TRANSPARENT);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Both sides come from the measured width, giving a square 60% as wide: 300 measured gives
		// 180x180.
		int width=(int)(getMeasuredWidth()*0.6f);
		int height=(int)(getMeasuredWidth()*0.6f);
		setMeasuredDimension(width,height);
	}
	
	public void setSelectedToDraw(boolean flag) {
		selected=flag;
		invalidate();
	}
}
