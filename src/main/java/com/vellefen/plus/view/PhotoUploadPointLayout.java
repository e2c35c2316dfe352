/*
 * Draws a row of page-indicator dots: stuffContainer adds one 20×20 px dot per page, tagged with
 * its index and with the first one lit, and setCurrentPoint moves the lit image to another dot.
 */
package com.vellefen.plus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vellefen.plus.R;

public class PhotoUploadPointLayout extends LinearLayout {
	
	/**
	 * Dot count from the last stuffContainer call and the index of the lit dot; both start at 0.
	 */
	private int pageNum = 0;
	private int position = 0;
	private LinearLayout.LayoutParams mPointParams;
	
	public PhotoUploadPointLayout(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		mPointParams = new LinearLayout.LayoutParams(20, 20);
		mPointParams.setMargins(0, 0, 4, 0);
	}
	
	public PhotoUploadPointLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPointParams = new LinearLayout.LayoutParams(20, 20);
		mPointParams.setMargins(0, 0, 4, 0);
	}
	
	public PhotoUploadPointLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPointParams = new LinearLayout.LayoutParams(20, 20);
		mPointParams.setMargins(0, 0, 4, 0);
	}

	/**
	 * Existing children are not removed, so a second call appends another set of dots.
	 */
	public void stuffContainer(int pageNum) {
		this.pageNum = pageNum;
		for (int i = 0; i < this.pageNum; i++) {
			ImageView point = new ImageView(getContext());
			point.setTag(i);
			if (i == 0) {
				point.setImageResource(R.drawable.emotion_page_1);
			} else {
				point.setImageResource(R.drawable.emotion_page_2);
			}
			point.setTag(i);
			addView(point, mPointParams);
		}
		requestLayout();
		invalidate();
	}

	public void setCurrentPoint(int pos) {
		// Positions above pageNum, or equal to the lit one, are ignored; dots are found by the
		// Integer tag set in stuffContainer.
		if (pos > pageNum || pos == position)
			return;
		ImageView AfterPoint = (ImageView) findViewWithTag(position);
		if (AfterPoint != null) {
			AfterPoint.setImageResource(R.drawable.emotion_page_2);
		}
		ImageView CurrentPoint = (ImageView) findViewWithTag(pos);
		if (CurrentPoint != null) {
			CurrentPoint.setImageResource(R.drawable.emotion_page_1);
		}
		position = pos;
	}
}
