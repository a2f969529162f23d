/*
 * Stacks five children in a fixed order and sizes each against a share of the group's own height.
 * Child 0 gets 8.5% and child 1 gets 6.8% at the top. Child 2 gets 76% below them. Child 3 gets
 * the full height and starts at the same top as child 2, so the two overlap. Child 4 gets 9.3% and
 * is pinned to the bottom edge. onLayout relies on the measured sizes from onMeasure, so the group
 * expects at least five children.
 */
package com.fennolor.cleanerboosterapp.filemanager.viewgroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class HomeScreenViewGroup extends ViewGroup {

	public HomeScreenViewGroup(Context context) {
		super(context);
	}

	public HomeScreenViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HomeScreenViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		// Each child is placed at x = 0 and keeps its measured width, so only the vertical
		// positions differ.
		View top1 = this.getChildAt(0);
		top1.layout(0, 0, top1.getMeasuredWidth(), top1.getMeasuredHeight());
		
		View top2 = this.getChildAt(1);
		top2.layout(0, this.getChildAt(0).getMeasuredHeight(),
				top2.getMeasuredWidth(),
				this.getChildAt(0).getMeasuredHeight() + top2.getMeasuredHeight());
		
		View middle = this.getChildAt(2);
		middle.layout(0, this.getChildAt(0).getMeasuredHeight() + this.getChildAt(1).getMeasuredHeight(),
				middle.getMeasuredWidth(),
				this.getChildAt(0).getMeasuredHeight() + this.getChildAt(1).getMeasuredHeight()
				+ middle.getMeasuredHeight());
		
		// Placed at the same top as the middle child, so the two share that area, and drawing
		// order follows the child order.
		View bg = this.getChildAt(3);
		bg.layout(0, this.getChildAt(0).getMeasuredHeight() + this.getChildAt(1).getMeasuredHeight(),
				bg.getMeasuredWidth(),
				this.getChildAt(0).getMeasuredHeight() + this.getChildAt(1).getMeasuredHeight()
				+ bg.getMeasuredHeight());
		
		View bottom = this.getChildAt(4);
		// The bottom edge simplifies to the group's own height, so this child ends exactly at the
		// bottom. Example: with height 1000 and a child measured at 93, it spans 907 to 1000.
		bottom.layout(0, this.getMeasuredHeight() - bottom.getMeasuredHeight(),
				bottom.getMeasuredWidth(),
				this.getMeasuredHeight() - bottom.getMeasuredHeight() + bottom.getMeasuredHeight());
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// Takes the spec sizes and ignores their modes, so the group always claims the full size
		// it is offered.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	
		//Measure top 1
		int childHeight = 0;
		
		//For TopLayout land 8.5%
		childHeight = (int) (this.getMeasuredHeight() * 0.085f); //Measure 8.5%
		// The EXACTLY spec goes to measureChild as the parent limit: a match_parent child gets
		// exactly this height, and a wrap_content child takes it as its maximum. Example: a group
		// height of 1000 gives 85.
		this.measureChild(this.getChildAt(0),
				widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY)
				);
		//Measure top 1 ends
		
		//Measure top 2
		childHeight = (int) (this.getMeasuredHeight() * 0.068f); //Measure 6.8%
		this.measureChild(this.getChildAt(1),
				widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY)
				);
		
		//Measure top2 ends
		
		//Measure middle
		childHeight = (int) (this.getMeasuredHeight() * 0.76f); //Measure 76%
		this.measureChild(this.getChildAt(2),
				widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY)
				);
		//Measure top middle ends
		
		//Measure background
		childHeight = MeasureSpec.getSize(heightMeasureSpec); //Full height
		// The background is measured against the whole height, not a share of it.
		this.measureChild(this.getChildAt(3),
				widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY)
				);
		//Measure background ends
		
		//Measure bottom
		childHeight = (int) (this.getMeasuredHeight() * 0.093f); //Measure 9.3%
		this.measureChild(this.getChildAt(4),
				widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY)
				);
		//Measure bottom ends
	}

}
