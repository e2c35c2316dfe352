/*
 * A single-line, centred, white TextView that carries a WPNoteTag and measures the text it is
 * given. Both measuring methods also set the text and cache the width in viewWidth; tag layouts
 * rely on this to show a chip's title while sizing it.
 */
package com.vellefen.plus.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.TextPaint;
import android.view.Gravity;
import android.widget.TextView;

import com.vellefen.core.utils.StringUtil;
import com.vellefen.plus.model.WPNoteTag;

public class CustomTextView extends TextView {

	private WPNoteTag tag;
	private int viewWidth;
	
	public CustomTextView(Context context) {
		super(context);
		this.setSingleLine(true);
		this.setGravity(Gravity.CENTER);
		this.setTextColor(Color.WHITE);
		// Padding is in raw pixels; callers such as the tag layout overwrite it with their own
		// values.
		this.setPadding(5, 0, 0, 5);
	}

	/**
	 * A null or empty title returns 0 without changing the text or viewWidth.
	 */
	public int getCustomTextWidth(String customText) {
		if (!StringUtil.isEmpty(customText)) {
			this.setText(customText);
            TextPaint textPaint = this.getPaint();
            viewWidth = (int) textPaint.measureText(customText);
            return viewWidth;
        }
        return 0;
    }

    public int setCustomText(CharSequence customText) {

        final TextPaint textPaint = this.getPaint();
        viewWidth = customText == null ? 0 : (int) (Layout.getDesiredWidth(
                customText, textPaint));

        if (customText == null || customText.length() <= 0) {
            viewWidth = 0;
        }
        this.setText(customText);

        return viewWidth;
	}
	
	public void setCustomTag(WPNoteTag tag) {
		this.tag = tag;
	}
	public WPNoteTag getCustomTag() {
		return this.tag;
	}
}
