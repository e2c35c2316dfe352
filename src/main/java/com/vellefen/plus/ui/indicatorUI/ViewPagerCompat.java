package com.vellefen.plus.ui.indicatorUI;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.vellefen.core.baseUi.BaseViewPager;

/**
 * The pager of a tabbed screen. A ViewPager inside one of its pages does not report on its own
 * whether it can still page, so this asks its position: the inner pager gets the drag while it
 * has a page in that direction.
 */
public class ViewPagerCompat extends BaseViewPager {

    public ViewPagerCompat(Context context) {
        super(context);
    }

    public ViewPagerCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (checkV && v instanceof ViewPager) {
            PagerAdapter adapter = ((ViewPager) v).getAdapter();
            int item = ((ViewPager) v).getCurrentItem();
            if (adapter != null) {
                return dx > 0 ? item > 0 : item < adapter.getCount() - 1;
            }
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
