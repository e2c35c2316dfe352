/*
 * Wraps Android's three MeasureSpec modes in an enum. getMode extracts the mode bits from a packed
 * measure spec and returns the matching constant, or null when none of the three matches.
 */
package com.vellefen.plus.ui.activity.filter.vender;

import android.view.View;

public enum MeasureSpecMode {
	AT_MOST(View.MeasureSpec.AT_MOST),
	EXACTLY(View.MeasureSpec.EXACTLY),
	UNSPECIFIED(View.MeasureSpec.UNSPECIFIED);

	private final int mModeValue;

	MeasureSpecMode(int modeValue) {
		mModeValue = modeValue;
	}

	public int getModeValue() {
		return mModeValue;
	}

	public static MeasureSpecMode getMode(int measureSpec) {
		final int modeValue = View.MeasureSpec.getMode(measureSpec);

		for (MeasureSpecMode mode : values()) {
			if (mode.getModeValue() == modeValue) {
				return mode;
			}
		}

		return null;
	}
}
