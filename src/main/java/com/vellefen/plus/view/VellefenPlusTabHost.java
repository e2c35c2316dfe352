/*
 * A TabHost that keeps an optional OnTabClickListener through a getter and setter. Its
 * setCurrentTab override only delegates to TabHost.
 */
package com.vellefen.plus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

public class VellefenPlusTabHost extends TabHost{
	/**
	 * Held only for callers to read back through the getter.
	 */
	OnTabClickListener mOnTabClickListener;
	public VellefenPlusTabHost(Context context) {
		super(context);
	}
	public VellefenPlusTabHost(Context context,AttributeSet ats) {
		super(context, ats);
	}
	@Override
	public void setCurrentTab(int index) {
		super.setCurrentTab(index);
	}
	public OnTabClickListener getOnTabClickListener() {
		return mOnTabClickListener;
	}
	public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
		mOnTabClickListener = onTabClickListener;
	}
	public static interface OnTabClickListener {
		public void onTabClick(String screen);
	}
}
