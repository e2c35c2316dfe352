/*
 * A ListView without dividers, fading edge or cache color hint. It stops intercepting a gesture
 * once the accumulated horizontal movement exceeds the vertical, so horizontally scrolling
 * children keep it.
 */
package com.vellefen.plus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class BaseListView extends ListView{
	private float xDistance, yDistance, xLast, yLast;
	public BaseListView(Context context) {
		super(context);
		setVerticalFadingEdgeEnabled(false);
		setDividerHeight(0);
		setCacheColorHint(0);
	}
	
	public BaseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalFadingEdgeEnabled(false);
		setDividerHeight(0);
		setCacheColorHint(0);
	}

	public BaseListView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs,defStyle);
		setVerticalFadingEdgeEnabled(false);
		setDividerHeight(0);
    	setCacheColorHint(0);
	}
	
	/**
	 * Movement is summed as absolute deltas since ACTION_DOWN. Moves of (5,2) then (4,1) give 9 >
	 * 3, so the list lets the child handle the gesture.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				xDistance = yDistance = 0f;  
				xLast = ev.getX();  
				yLast = ev.getY();  
				break;  
			case MotionEvent.ACTION_MOVE:
				final float curX = ev.getX();  
				final float curY = ev.getY();  
				xDistance += Math.abs(curX - xLast);  
				yDistance += Math.abs(curY - yLast);  
				xLast = curX;  
				yLast = curY;  				
				if (xDistance > yDistance) {  
					return false;  
				}
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
