/*
 * Wraps a PopupWindow around a given content view and size. It applies an animation style and a
 * background drawable, makes the popup focusable, and logs the screen height.
 */
package com.vellefen.plus.view;

import android.view.View;
import android.widget.PopupWindow;

import com.vellefen.plus.R;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.util.LogUtil;

@SuppressWarnings("deprecation")
public class VellefenPlusPopWindow {
	private PopupWindow popup;
	public VellefenPlusPopWindow(View view,int width,int height) {
		popup = new PopupWindow(view,width,height);
		popup.setAnimationStyle(R.style.timeline_more_show);
		// The drawable comes from the application-wide context.
		popup.setBackgroundDrawable(VellefenPlusApplication.context.getResources().getDrawable(R.drawable.navbar_bg));
		popup.setFocusable(true);
		popup.update();
		LogUtil.debugLog(this, "showMorePop", "VellefenPlusApplication.screenHeight=="+VellefenPlusApplication.screenHeight);
	}
	public void showAtLoaction(final View parent){
	}
}
