/*
 * Reports two heights to an optional callback: how much this layout's height changed on its first
 * resize after initial sizing, as the keyboard height, and the visible frame's top, as the status
 * bar height.
 */
package com.vellefen.plus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 监听键盘弹出, 回调键盘高度和状态栏高度
 */
public class SendNoteRelativeLayout extends RelativeLayout {
	private boolean isMark = false;
	private KeyboardHeightCallBack callBack;
	private Rect outRect = new Rect();

	public interface KeyboardHeightCallBack {
		public void keyboardHeightCallBack(int height);//键盘高度
		public void statusBarHeightCallBack(int height);//状态栏高度
	}
	public void setKeyboardHeightCallBack(KeyboardHeightCallBack callBack) {
		this.callBack = callBack;
	}

	public SendNoteRelativeLayout(Context context) {
		super(context);
	}

	public SendNoteRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SendNoteRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// oldh is 0 on the first layout, so that sizing is skipped; isMark then lets only one
		// resize through, e.g. 1800 to 1100 px reports 700.
		if (oldh != 0 && !isMark) {
			isMark = !isMark;
			int deltah = Math.abs(oldh - h);
			if (callBack != null) {
				callBack.keyboardHeightCallBack(deltah);
			}
		}

	}
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// While the stored top is 0, each draw queries the visible frame again and reports its
		// top, zero included; once a nonzero top such as 72 px is stored, later draws skip this.
		if(outRect.top == 0){
			getWindowVisibleDisplayFrame(outRect);
			if(callBack!=null){
				callBack.statusBarHeightCallBack(outRect.top);
			}
		}
	}

}
