/*
 * A single-line, centered, white, shadowed text view that keeps a width estimate for its current
 * text, for callers to read back through getViewWidth when placing it. The estimate is only
 * updated by setCustomText, setLikeText or setViewWidth, so plain setText leaves it stale. It also
 * carries a location Tag for callers.
 */
package com.vellefen.plus.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.TextPaint;
import android.view.Gravity;
import android.widget.TextView;

import com.vellefen.plus.model.Tag;
import com.vellefen.plus.util.CommonUtil;

public class CustomTextView extends TextView {
	private int width;
	
	private Tag tag;
	
	public CustomTextView(Context context) {
		super(context);
		setSingleLine(true);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setShadowLayer(2, 0, -1f, Color.argb(128, 0, 0, 0));
	}
	
	public void setCustomText(CharSequence text){
		TextPaint paint = getPaint();
		// Width is the text's measured width in this view's paint plus 24dp of room. An empty or
		// null text gives 0, so callers can skip it.
		width = text == null ? 0 : (int)Layout.getDesiredWidth(text, paint) + CommonUtil.dpToPixels(24);
		if(text == null || text.length() <= 0){
			width = 0;
		}
		setText(text);
	}
	
	public void setLikeText(CharSequence text){
		TextPaint paint = getPaint();
		// Same as setCustomText but with only 6dp added to the measured text width.
		width = text == null ? 0 : (int)Layout.getDesiredWidth(text, paint) + CommonUtil.dpToPixels(6);
		if(text == null || text.length() <= 0){
			width = 0;
		}
		setText(text);
	}
	
	public int getViewWidth(){
		return width;
	}
	
	public void setViewWidth(int width){
		this.width = width;
	}
	
	public void setLocationTag(Tag tag){
		this.tag = tag;
	}
	
	public Tag getLocationTag(){
		return tag;
	}
}
