/*
 * Stacks five children vertically. Children 0 and 1 sit at the top in that order. Children 2 and 3
 * start at the same offset below them, so they overlap. Child 4 fills the space below child 2.
 * Each of the first four is measured against the full height, and child 4 gets whatever height
 * children 0 to 2 leave. Child 3 does not reduce it. The group expects at least five children in
 * this order, and onMeasure must run before onLayout.
 */
package com.fennolor.cleanerboosterapp.filemanager.viewgroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class StorageDisplayScreenViewGroup extends ViewGroup {

	public StorageDisplayScreenViewGroup(Context context) {
		super(context);
	}

	public StorageDisplayScreenViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public StorageDisplayScreenViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		// Each child starts at x = 0 and keeps its measured width.
		View top1 = this.getChildAt(0);
		top1.layout(0, 0, top1.getMeasuredWidth(), top1.getMeasuredHeight());
		
		View top2 = this.getChildAt(1);
		top2.layout(0, this.getChildAt(0).getMeasuredHeight(),
				top2.getMeasuredWidth(),
				this.getChildAt(0).getMeasuredHeight() + top2.getMeasuredHeight());
	
		View top3 = this.getChildAt(2);
		top3.layout(0, this.getChildAt(0).getMeasuredHeight()+this.getChildAt(1).getMeasuredHeight(),
				top3.getMeasuredWidth(),
				this.getChildAt(0).getMeasuredHeight() + this.getChildAt(1).getMeasuredHeight()+top3.getMeasuredHeight());
		
		// Child 3 takes the same top as child 2 and ends by its own height, so it overlaps child 2
		// and does not push the middle child down.
		View top4 = this.getChildAt(3);
		top4.layout(0, this.getChildAt(0).getMeasuredHeight()+this.getChildAt(1).getMeasuredHeight(),
				top4.getMeasuredWidth(),
				this.getChildAt(0).getMeasuredHeight() + this.getChildAt(1).getMeasuredHeight()+top4.getMeasuredHeight());
		
		View middle = this.getChildAt(4);
		// The middle child starts after children 0 to 2. Example: measured heights 100, 80 and 60
		// put its top at 240.
		middle.layout(0, this.getChildAt(0).getMeasuredHeight() + this.getChildAt(1).getMeasuredHeight()+this.getChildAt(2).getMeasuredHeight(),
				middle.getMeasuredWidth(),
				this.getChildAt(0).getMeasuredHeight() + this.getChildAt(1).getMeasuredHeight()+this.getChildAt(2).getMeasuredHeight()
				+ middle.getMeasuredHeight());
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// Spec modes are ignored, and the group claims the full offered size.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	
		//Measure top 1
		int childHeight = 0;
		
		childHeight = MeasureSpec.getSize(heightMeasureSpec); //Full height
		// The full height is only the parent limit: a wrap_content child uses its own content
		// height up to it, and a match_parent child fills it.
		this.measureChild(this.getChildAt(0),
				widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY)
				);
		//Measure top 1 ends
		
		//Measure top 2
		childHeight = MeasureSpec.getSize(heightMeasureSpec); //Full height
		this.measureChild(this.getChildAt(1),
				widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY)
				);
		
		//Measure top2 ends
		
		//Measure top 3
		childHeight = MeasureSpec.getSize(heightMeasureSpec); //Full height
		this.measureChild(this.getChildAt(2),
				widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY)
				);
		//Measure top3 ends
		
		//Measure top 4
		childHeight = MeasureSpec.getSize(heightMeasureSpec); //Full height
		this.measureChild(this.getChildAt(3),
		widthMeasureSpec,
		MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY)
	);
		//Measure top4 ends		
		//Measure middle
		childHeight = this.getMeasuredHeight() - (
		this.getChildAt(0).getMeasuredHeight()+
				this.getChildAt(1).getMeasuredHeight() + this.getChildAt(2).getMeasuredHeight()
		);
		
		this.measureChild(this.getChildAt(4),
				widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY)
				);
		//Measure top middle ends
	}

}
