/*
 * Builds a row of page-indicator dots. stuffContainer adds one off-state image per page, and
 * setCurrent switches one dot to the on drawable and every other dot off. stuffContainer must run
 * first, because setCurrent only changes children that already exist.
 */
package com.vellefen.plus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vellefen.plus.R;
import com.vellefen.plus.util.CommonUtil;

public class IntroductoryBottomDot extends LinearLayout {

    public IntroductoryBottomDot(Context context) {
        super(context);
    }

    public IntroductoryBottomDot(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IntroductoryBottomDot(Context context, final AttributeSet attrs,
                                 final int defStyle) {
        super(context, attrs, defStyle);
    }

    public void stuffContainer(int pages) {
        for (int i = 0; i < pages; ++i) {
            ImageView img = new ImageView(getContext());
            img.setImageResource(R.drawable.intro_page_off);
            LinearLayout.LayoutParams lps = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The first dot added to an empty row gets no gap, and every later dot gets a 5dp left
            // margin.
            if (getChildCount() > 0) {
                lps.setMargins(CommonUtil.dpToPixels(5), 0, 0, 0);
            }
            // Each dot is inserted at position i, so on a second call the new dots go in front of
            // the existing ones.
            addView(img, i, lps);
        }
    }

    public void setCurrent(int page) {
        // page is zero-based. With 4 dots, page 2 lights the third dot, and page 5 returns with
        // nothing changed. Page 4 passes this check but matches no dot, so every dot is left off.
        if (getChildCount() < page) return;
        final int size = getChildCount();
        for (int i = 0; i < size; ++i) {
            ImageView img = (ImageView) this.getChildAt(i);
            if (i == page) {
                img.setImageResource(R.drawable.intro_page_on);
            } else {
                img.setImageResource(R.drawable.intro_page_off);
            }
        }
        invalidate();
        requestLayout();
    }

}
