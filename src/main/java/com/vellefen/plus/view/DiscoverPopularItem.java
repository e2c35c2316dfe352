package com.vellefen.plus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.vellefen.plus.BaseFragment;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.util.CommonUtil;

public class DiscoverPopularItem extends RelativeLayout {

	/**
	 * Two columns with three 10dp gaps. For example, a 720px screen at density 2 gives (720 - 60)
	 * / 2 = 330px. The value is computed once, when the class loads.
	 */
	private static final int IMAGE_WIDTH = (VellefenPlusApplication.screenWidth - CommonUtil.dpToPixels(10) * 3) / 2;
	
	private DiscoverPopularHotImageView mHotView;
	
	private BaseFragment mFragment;
	
	public DiscoverPopularItem(Context context) {
		super(context);
	}

	public DiscoverPopularItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DiscoverPopularItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
