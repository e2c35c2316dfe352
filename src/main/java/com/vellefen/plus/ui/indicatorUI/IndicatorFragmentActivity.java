/*
 * Builds a tabbed screen. onCreate sets the layout and calls initView, which finds the pager and
 * indicator, gets the tabs and start index from supplyTabs, and wires the two together. After
 * that, pager callbacks forward scroll pixels to the indicator's underline and record the settled
 * page in mCurrentTab, which getCurrentFragment reads.
 */
package com.vellefen.plus.ui.indicatorUI;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.vellefen.core.BaseActivity;
import com.vellefen.plus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen of tabs: a TitleIndicator (id pagerindicator) over a ViewPager (id pager) in the
 * layout getMainViewResId names, one page per TabInfo that supplyTabs adds.
 */
public abstract class IndicatorFragmentActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * An index into mTabs, first set from supplyTabs's return value and then by onPageSelected.
     */
    protected int mCurrentTab = 0;
    protected ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
    protected ViewPager mPager;
    protected TitleIndicator mIndicator;

    /**
     * Adds the tabs in page order and returns the position to start on.
     */
    protected abstract int supplyTabs(List<TabInfo> tabs);

    protected abstract int getMainViewResId();

    public int getPageMargin() {
        return 0;
    }

    /**
     * Colour resource of the gap between pages; 0 leaves it empty.
     */
    public int getPageMarginDrawableColor() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getMainViewResId());
        initView();
    }

    @Override
    public void initView() {
        mPager = (ViewPager) findViewById(R.id.pager);
        mIndicator = (TitleIndicator) findViewById(R.id.pagerindicator);
        mCurrentTab = supplyTabs(mTabs);
        // supplyTabs must have filled mTabs before this line, because the adapter's page count
        // comes from that same list. The null parent means pages here get no mParentFragment.
        mPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), mTabs, null));
        mPager.setOnPageChangeListener(this);
        // A limit equal to the tab count keeps every page alive. With 4 tabs, the other 3 are all
        // kept off screen and none are destroyed.
        mPager.setOffscreenPageLimit(mTabs.size());
        mPager.setPageMargin(getPageMargin());
        if (getPageMarginDrawableColor() != 0) {
            // The value is passed to setPageMarginDrawable as a resource id, which that call loads
            // as the drawable for the gap.
            mPager.setPageMarginDrawable(getPageMarginDrawableColor());
        }
        mIndicator.init(mCurrentTab, mTabs, mPager);
        // init has already marked mCurrentTab on the indicator; this moves the pager to the same
        // page.
        mPager.setCurrentItem(mCurrentTab);
    }

    @Override
    public void initListener() {
    }

    @Override
    public void initResourceAndColor() {
    }

    public Fragment getCurrentFragment() {
        // Returns null when the index is past the list, and also when that tab's page has not been
        // built yet, because TabInfo.fragment is only set once the page is made.
        return mCurrentTab < mTabs.size() ? mTabs.get(mCurrentTab).fragment : null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Combines page index and offset into one distance. For example, a 1080px pager with
        // margin 0 at position 1 with offset 540 reports 1620.
        mIndicator.onScrolled((mPager.getWidth() + mPager.getPageMargin()) * position + positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        mIndicator.onSwitched(position);
        mCurrentTab = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
