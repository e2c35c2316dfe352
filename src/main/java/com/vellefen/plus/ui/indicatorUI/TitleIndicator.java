/*
 * A tab strip tied to a ViewPager. init builds one equal-width title per TabInfo and a tip flag
 * for each, then selects the start tab. The owner forwards pager callbacks to onScrolled and
 * onSwitched, which only store state and invalidate. dispatchDraw then paints the underline,
 * placed by the last scroll when one is known and by the selected index otherwise, plus a red dot
 * for each flagged tab. onClick turns a title tap into a page change, or into a listener call when
 * the selected title is tapped.
 */
package com.vellefen.plus.ui.indicatorUI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellefen.plus.R;

import java.util.List;

/**
 * The row of tab titles over a tabbed pager. The selected title is highlighted and underlined;
 * the underline follows the pager as it scrolls (onScrolled). A tab can show a "new" dot beside
 * its title (updateChildTips). Tapping a title shows its page; tapping the selected one tells the
 * SelectTabClickListener.
 */
public class TitleIndicator extends LinearLayout implements View.OnClickListener {

    public interface SelectTabClickListener {
        void onSelectTabClick();
    }

    private ViewPager mPager;
    private int mSelectedTab;
    /**
     * -1 means no scroll has been reported since init, so dispatchDraw places the underline by
     * mSelectedTab instead.
     */
    private int mScrollX = -1;
    /**
     * Empty until init sizes it, so tip calls made before init are ignored and report false.
     */
    private boolean[] mTips = new boolean[0];
    private SelectTabClickListener mSelectTabListener;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTextColor;
    private final int mSelectedTextColor;
    private final int mLineHeight;
    private final int mTipRadius;

    public TitleIndicator(Context context) {
        this(context, null);
    }

    public TitleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        mTextColor = getResources().getColor(R.color.tab_text_color);
        mSelectedTextColor = getResources().getColor(R.color.tab_text_select_color);
        float density = getResources().getDisplayMetrics().density;
        // The (int) cast truncates: at density 1.5 the line is 3px and the dot radius is 4px.
        mLineHeight = (int) (2 * density);
        mTipRadius = (int) (3 * density);
    }

    /**
     * Makes one title per tab, selects startPos and drives pager when a title is tapped.
     */
    public void init(int startPos, List<TabInfo> tabs, ViewPager pager) {
        mPager = pager;
        // Clears any earlier titles so that calling init again rebuilds the strip instead of
        // appending to it. The tips are reset on the next line.
        removeAllViews();
        mTips = new boolean[tabs.size()];
        for (TabInfo tab : tabs) {
            TextView title = new TextView(getContext());
            title.setText(tab.getName());
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            title.setGravity(Gravity.CENTER);
            if (tab.getIcon() != 0) {
                title.setCompoundDrawablesWithIntrinsicBounds(tab.getIcon(), 0, 0, 0);
            }
            title.setOnClickListener(this);
            // Width 0 with weight 1 splits the strip evenly, which dispatchDraw relies on when it
            // treats width / count as each tab's width.
            addView(title, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Drops any old scroll so the underline sits at startPos until the pager reports a new
        // scroll.
        mScrollX = -1;
        onSwitched(startPos);
    }

    /**
     * The pager's scroll position in pixels: pages times (pager width + page margin) plus the
     * offset into the next page.
     */
    public void onScrolled(int scrollX) {
        mScrollX = scrollX;
        invalidate();
    }

    public void onSwitched(int position) {
        mSelectedTab = position;
        for (int i = 0; i < getChildCount(); i++) {
            TextView title = (TextView) getChildAt(i);
            title.setSelected(i == position);
            title.setTextColor(i == position ? mSelectedTextColor : mTextColor);
        }
        invalidate();
    }

    public void updateChildTips(int position, boolean showTip) {
        // Positions outside the tab range are ignored instead of throwing.
        if (position >= 0 && position < mTips.length) {
            mTips[position] = showTip;
            invalidate();
        }
    }

    public boolean isTipShowing(int position) {
        return position >= 0 && position < mTips.length && mTips[position];
    }

    public void setSelectTabListener(SelectTabClickListener listener) {
        mSelectTabListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The child index equals the tab position, because init adds the titles in tab order.
        int position = indexOfChild(v);
        // Tapping the title that is already selected does not change page; it only notifies the
        // listener, if one is set.
        if (position == mSelectedTab) {
            if (mSelectTabListener != null) {
                mSelectTabListener.onSelectTabClick();
            }
        } else if (mPager != null) {
            mPager.setCurrentItem(position);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        // For example, 3 tabs across 900px gives 300px per tab.
        float tabWidth = getWidth() / (float) count;
        float left = mSelectedTab * tabWidth;
        int pageWidth = mPager == null ? 0 : mPager.getWidth() + mPager.getPageMargin();
        // pageWidth > 0 guards the division before the pager has a width or is set.
        if (mScrollX >= 0 && pageWidth > 0) {
            // Scales pager pixels to strip pixels. With 1080px pages and 300px tabs, mScrollX 1620
            // gives left 450, halfway between tabs 1 and 2.
            left = mScrollX * tabWidth / pageWidth;
        }
        mPaint.setColor(mSelectedTextColor);
        canvas.drawRect(left, getHeight() - mLineHeight, left + tabWidth, getHeight(), mPaint);

        mPaint.setColor(0xFFE5412D);
        // Bounded by both the child count and the flag count, so a mismatch between them cannot
        // index out of range.
        for (int i = 0; i < count && i < mTips.length; i++) {
            if (mTips[i]) {
                TextView title = (TextView) getChildAt(i);
                float textWidth = title.getPaint().measureText(title.getText().toString());
                // The centred text ends at (width + textWidth) / 2 within the title; the dot's
                // centre sits two radii past that edge.
                float cx = title.getLeft() + (title.getWidth() + textWidth) / 2 + 2 * mTipRadius;
                // Takes half the height left over after the text size, which puts the dot near the
                // top of the text.
                float cy = title.getTop() + (title.getHeight() - title.getTextSize()) / 2;
                canvas.drawCircle(cx, cy, mTipRadius, mPaint);
            }
        }
    }
}
