/*
 * Builds a wrapping row layout of tappable tag chips inside a RelativeLayout. Each add or remove
 * call clears every child and rebuilds the chips from the tag list in computerLayout. That method
 * walks the tags in order, tracks the width used on the current row in current_width, and anchors
 * each chip either to the right of the previous chip or below it. containerWidth must be known
 * before chips are placed; while it is 0, the add methods fall back to the screen width minus a
 * fixed inset. Taps go through onClick to the registered CallBack, which receives the tapped
 * chip's WPNoteTag.
 */
package com.vellefen.plus.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.model.WPNoteTag;
import com.vellefen.plus.theme.ThemeStore;

import java.util.ArrayList;
import java.util.List;

/**
 *    the layout has all the tag that you add .
 *    while will auto compute
 * */
public class AutoWrapTagLayout extends RelativeLayout implements View.OnClickListener {

    /**
     * Receives the model of a tapped chip; while it is null, taps are ignored.
     */
    private CallBack mCallBack;
    /**
     * Tags the chips are rebuilt from. The list overload of add stores the caller's list itself,
     * so removeTagView later removes entries from that same list.
     */
    private List<WPNoteTag> mTags;
    private int padding;
    private int margin;
    /**
     * Pixels already used on the current row; reset to 0 before every rebuild so the first row
     * starts empty.
     */
    private int current_width;
    /**
     * Available row width in pixels; 0 means unset and makes the add methods derive it from the
     * screen width.
     */
    private int containerWidth=0;

    public AutoWrapTagLayout(Context context) {
        super(context);
        initView();
    }

    public AutoWrapTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AutoWrapTagLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Converts the fixed spacing from dp to pixels once, so the wrap arithmetic below works
     * entirely in pixels.
     */
    public void initView() {
        padding = Utils.dpToPix(10);
        margin = Utils.dpToPix(6);
        mTags = new ArrayList<>();
    }
    public void setContainerWidth(int width){
    	containerWidth = width;
    }
    //添加单个标签并重新排版
    public void add(WPNoteTag tag) {
    	// The width is only derived here, lazily, so a setContainerWidth call made before the
    	// first add takes precedence over the screen-based fallback.
    	if (containerWidth == 0) {
            containerWidth = WApplication.requestScreenWidth() - Utils.dpToPix(26);
        }
        mTags.add(tag);
        current_width = 0;
        // Every chip is anchored to the one before it, so the whole chain is laid out again rather
        // than appending a single view.
        removeAllViews();
        computerLayout(mTags);
    }
    
    //替换为一组标签
    public void add(List<WPNoteTag> tags){
    	if (containerWidth == 0) {
			containerWidth = WApplication.requestScreenWidth() - Utils.dpToPix(26);
		}
    	this.mTags = tags;
    	current_width = 0;
    	removeAllViews();
    	computerLayout(mTags);
    }
    
	/**
	 * Places each tag relative to the chip added just before it. The first chip sits at the top
	 * left; each later chip goes right of the previous one while the row still has room, and
	 * otherwise below it. Relative rules need view IDs, so each chip gets an ID from its hash code
	 * before later chips reference it.
	 */
	private void computerLayout(List<WPNoteTag> tags) {

		WPNoteTag wpNoteTag;
		CustomTextView txtTag;
		LayoutParams params;
		for (int i = 0; i < tags.size(); i++) {
			wpNoteTag = tags.get(i);

			// The chip's text is never set directly here: getCustomTextWidth both measures the
			// title and sets it as the chip's text, so every branch below must call it.
			txtTag = new CustomTextView(getContext());
			txtTag.setId(txtTag.hashCode());
			txtTag.setBackgroundDrawable(ThemeStore.getInstance().getDrawableByAttrId(R.attr.bg_location));
			txtTag.setPadding(padding, 0, padding, 0);
			txtTag.setSingleLine(true);
			// The tag ID string doubles as the view tag, which removeTagView and onClick use to
			// find the chip again.
			txtTag.setTag(wpNoteTag.getTagID());
			txtTag.setOnClickListener(AutoWrapTagLayout.this);
			txtTag.setCustomTag(wpNoteTag);
			txtTag.setEllipsize(TextUtils.TruncateAt.MIDDLE);

			params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			if (getChildCount() > 0) {
				// A chip fits if the row's remaining width exceeds its text width plus three
				// margins. Example with a 300 px container and a 12 px margin: after 200 px are
				// used, a 60 px title needs 96 and 100 remain, so it joins the row and
				// current_width becomes 296; a following 50 px title then needs 86 with only 4
				// left, so it wraps.
				if (containerWidth - current_width > txtTag.getCustomTextWidth(wpNoteTag.getTagTitle()) + 3 * margin) {
					current_width = current_width + txtTag.getCustomTextWidth(wpNoteTag.getTagTitle()) + 3 * margin;
					params.addRule(RelativeLayout.ALIGN_TOP, getChildAt(getChildCount() - 1).getId());
					params.addRule(RelativeLayout.RIGHT_OF, getChildAt(getChildCount() - 1).getId());
					params.setMargins(margin, 0, 0, 0);
				} else {
					// Only BELOW is set, with no horizontal rule, so the new row starts at the
					// parent's left edge under the last chip.
					params.addRule(RelativeLayout.BELOW, getChildAt(getChildCount() - 1).getId());
					params.setMargins(0, margin, 0, 0);
					// The new row's total starts at the chip's text width plus 10 dp rather than
					// at zero.
					current_width = txtTag.getCustomTextWidth(wpNoteTag.getTagTitle()) + Utils.dpToPix(10);
				}
				addView(txtTag, params);
			} else {
				// The first chip gets no rules, so RelativeLayout puts it at the top left; its
				// width is counted without margins.
				current_width = 0;
				addView(txtTag, params);
				current_width +=  txtTag.getCustomTextWidth(wpNoteTag.getTagTitle());
			}
		}
	}

    public void setContianerWidth(int width){
    	containerWidth = width;
    }
    
	/**
	 * Does nothing when no child carries this tag ID. Otherwise it drops the first model with an
	 * equal ID and rebuilds all chips, so the remaining chips close the gap.
	 */
	public void removeTagView(String id) {
		if (findViewWithTag(id) != null) {
			removeView(findViewWithTag(id));
			for (int i = 0; i < mTags.size(); i++) {
				if (mTags.get(i).getTagID().equals(id)) {
					mTags.remove(i);
					break;
				}
			}
			current_width = 0;
			removeAllViews();
			computerLayout(mTags);
		}
	}

    /**
     * 用于显示地址  分国家和城市
     * */
    public void add(WPNoteTag address,WPNoteTag country,WPNoteTag city) {
    	// Lays out an address chip followed by an optional city chip and then an optional country
    	// chip, without touching mTags, so a later list rebuild discards them. address must be
    	// non-null because its ID and title are read directly. The fallback width subtracts a
    	// larger inset than the tag overloads do.
    	if (containerWidth == 0) {
			containerWidth = WApplication.requestScreenWidth() - Utils.dpToPix(60);
		}
    	
		current_width = 0;
		removeAllViews();
		CustomTextView txtAddress = new CustomTextView(getContext());
		txtAddress.setId(txtAddress.hashCode());
		txtAddress.setBackgroundDrawable(ThemeStore.getInstance().getDrawableByAttrId(R.attr.bg_location));
		txtAddress.setPadding(margin, 0, margin, 0);
		txtAddress.setCustomTag(address);
		txtAddress.setTag(address.getTagID());
		txtAddress.setOnClickListener(AutoWrapTagLayout.this);
		txtAddress.setSingleLine(true);
		txtAddress.setEllipsize(TextUtils.TruncateAt.END);
		LayoutParams layoutAddress = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(txtAddress, layoutAddress);
		// The address chip always starts the first row; its width plus one margin seeds the row
		// total that the city and country checks compare against.
		current_width += txtAddress.getCustomTextWidth(address.getTagTitle()) + margin;
		
		if (city != null) {
			CustomTextView txtCity = new CustomTextView(getContext());
			txtCity.setId(txtCity.hashCode());
			txtCity.setBackgroundDrawable(ThemeStore.getInstance().getDrawableByAttrId(R.attr.bg_location));
			txtCity.setCustomTag(city);
			txtCity.setPadding(margin, 0, margin, 0);
			txtCity.setTag(city.getTagID());
			txtCity.setOnClickListener(AutoWrapTagLayout.this);
			txtCity.setSingleLine(true);
			txtCity.setEllipsize(TextUtils.TruncateAt.END);
			LayoutParams layoutCity = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The city wraps when the remaining width is less than its text plus two margins;
			// otherwise it sits right of the address chip on the same row.
			if (containerWidth - current_width < txtCity.getCustomTextWidth(city.getTagTitle()) + 2 * margin) {// 剩下的不够
				current_width = txtCity.getCustomTextWidth(city.getTagTitle());
				layoutCity.addRule(RelativeLayout.BELOW, getChildAt(getChildCount() - 1).getId());
				layoutCity.setMargins(0, margin, 0, 0);
			} else {
				layoutCity.addRule(RelativeLayout.ALIGN_TOP, getChildAt(getChildCount() - 1).getId());
				layoutCity.addRule(RelativeLayout.RIGHT_OF, getChildAt(getChildCount() - 1).getId());
				layoutCity.setMargins(margin, 0, 0, 0);
				current_width += txtCity.getCustomTextWidth(city.getTagTitle()) + 2 * margin;
			}
			addView(txtCity, layoutCity);
		}
		
		// The country is anchored to whichever chip was added last: the city if present, else the
		// address.
		if (country != null) {
			CustomTextView txtCountry = new CustomTextView(getContext());
			txtCountry.setId(txtCountry.hashCode());
			txtCountry.setCustomTag(country);
			txtCountry.setBackgroundDrawable(ThemeStore.getInstance().getDrawableByAttrId(R.attr.bg_location));
			txtCountry.setPadding(margin, 0, margin, 0);
			txtCountry.setTag(country.getTagID());
			txtCountry.setOnClickListener(AutoWrapTagLayout.this);
			txtCountry.setSingleLine(true);
			txtCountry.setEllipsize(TextUtils.TruncateAt.END);
			LayoutParams layoutCountry = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			if (containerWidth - current_width < txtCountry.getCustomTextWidth(country.getTagTitle()) + 2 * margin) {// 剩下的不够
				current_width = txtCountry.getCustomTextWidth(country.getTagTitle());
				layoutCountry.addRule(RelativeLayout.BELOW, getChildAt(getChildCount() - 1).getId());
				layoutCountry.setMargins(0, margin, 0, 0);
			} else {
				layoutCountry.addRule(RelativeLayout.ALIGN_TOP, getChildAt(getChildCount() - 1).getId());
				layoutCountry.addRule(RelativeLayout.RIGHT_OF, getChildAt(getChildCount() - 1).getId());
				layoutCountry.setMargins(margin, 0, 0, 0);
				current_width += txtCountry.getCustomTextWidth(country.getTagTitle());
			}
			addView(txtCountry, layoutCountry);
		}
    }

    @Override
    public void onClick(View v) {
        if (mCallBack != null) {
            String tag=(String)v.getTag();
            // If several chips share one tag ID, findViewWithTag returns the first match, so that
            // chip's model is the one passed to the callback.
            CustomTextView view=(CustomTextView)findViewWithTag(tag);
            mCallBack.onClick(view.getCustomTag());
        }
    }

    public void setCallBack(CallBack back) {
        mCallBack = back;
    }

    public interface CallBack {
        void onClick(WPNoteTag tag);
    }

}
