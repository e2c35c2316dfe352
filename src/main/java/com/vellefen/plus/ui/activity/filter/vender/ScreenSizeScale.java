package com.vellefen.plus.ui.activity.filter.vender;

import com.vellefen.plus.R;
import com.vellefen.plus.WApplication;

/**
 * 通过屏幕大小和图片的大小 ，获取在屏幕中正确显示的大小
 */
public class ScreenSizeScale {
	private int resultWidth;
	private int resultHeight;

	private int[] size;

	/**
	 * Exactly two values, image width then height. Any other count throws.
	 */
	public ScreenSizeScale(int... size) {
		if (size.length != 2) {
			throw new IllegalArgumentException(WApplication.getContext().getString(R.string.error_params));
		}
		this.size = size;
	}

	public int getResultWidth() {
		return resultWidth;
	}

	public int getResultHeight() {
		return resultHeight;
	}

	/**
	 *
	 * @param clipSize 如果有其他控件，裁剪掉的空间
	 */
	public ScreenSizeScale invoke(int clipSize) {
		int width, height;
		width = WApplication.requestScreenWidth();
		height = WApplication.requestScreenHeight() - clipSize;


		int realWidth = size[0];
		int realHeight = size[1];

		resultWidth = width;
		resultHeight = height;

		// Fits the longer image side, or the height when the width-fitted height would not fit.
		// Screen 1080 wide with a 4000×3000 image gives 1080×810.
		// Height 1600 with 3000×4000 gives 1200×1600. Integer division truncates.
		if (realWidth >= realHeight) {
			//优先设置宽度
			resultWidth = width;
			resultHeight = resultWidth * realHeight / realWidth;
			if (resultHeight > height) {
				resultHeight = height;
				resultWidth = resultHeight * realWidth / realHeight;
			}
		} else {
			//优先设置高度
			resultHeight = height;
			resultWidth = resultHeight * realWidth / realHeight;
		}
		return this;
	}
}
