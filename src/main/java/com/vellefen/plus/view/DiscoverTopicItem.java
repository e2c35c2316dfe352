package com.vellefen.plus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.util.CommonUtil;

public class DiscoverTopicItem extends RelativeLayout {

	/**
	 * All of these are computed once, when the class loads, from the screen width at that moment.
	 */
	private static final int SP_WIDTH = VellefenPlusApplication.screenWidth - CommonUtil.dpToPixels(20);

	private static final int ACTIVITY_WIDTH = (VellefenPlusApplication.screenWidth - CommonUtil.dpToPixels(28)) / 2;
	/**
	 * Four columns after 44dp of spacing. For example, 720px at density 2 gives (720 - 88) / 4 =
	 * 158px.
	 */
	private static final int TOPIC_WIDTH = (VellefenPlusApplication.screenWidth - CommonUtil.dpToPixels(44)) / 4;
	private static final int CONTAINER_HEIGHT = CommonUtil.dpToPixels(48);

	public DiscoverTopicItem(Context context) {
		super(context);
	}

	public DiscoverTopicItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DiscoverTopicItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
