package com.vellefen.plus.ui.indicatorUI;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellefen.plus.R;
import com.vellefen.plus.ui.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment of tabs: a TitleIndicator (id pagerindicator) over a ViewPager (id pager) in the
 * layout getMainViewResId names, one page per TabInfo that supplyTabs adds. Its pages are
 * BaseFragments: tabToRefresh refreshes the shown one, and each page finds this fragment with
 * getParentFragment.
 */
public abstract class IndicatorFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    /**
     * support-v4 r7 has no child fragment managers: the pages live in the activity's manager,
     * which looks their container up by id in the whole window, so each pager gets an id of its
     * own (below the range of resource ids).
     */
    private static int sNextPagerId = 1;

    private static final String STATE_PAGER_ID = "indicator_pager_id";

    protected int mCurrentTab = 0;
    protected ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
    protected ViewPager mPager;
    protected TitleIndicator mIndicator;
    private int mPagerId;

    /**
     * Adds the tabs in page order and returns the position to start on.
     */
    protected abstract int supplyTabs(List<TabInfo> tabs);

    protected int getMainViewResId() {
        return R.layout.fragment_title_indicator;
    }

    public int getPageMargin() {
        return 0;
    }

    /**
     * Runs just before tabToRefresh refreshes the shown page.
     */
    protected void onBeforeRefresh() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getMainViewResId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPager = (ViewPager) view.findViewById(R.id.pager);
        mIndicator = (TitleIndicator) view.findViewById(R.id.pagerindicator);
        if (mTabs.isEmpty()) {
            mCurrentTab = supplyTabs(mTabs);
        }
        if (mPagerId == 0 && savedInstanceState != null) {
            mPagerId = savedInstanceState.getInt(STATE_PAGER_ID);
            sNextPagerId = Math.max(sNextPagerId, mPagerId + 1);
        }
        if (mPagerId == 0) {
            mPagerId = sNextPagerId++;
        }
        mPager.setId(mPagerId);
        mPager.setOnPageChangeListener(this);
        // Every page stays alive while the user moves between them.
        mPager.setOffscreenPageLimit(mTabs.size());
        mPager.setPageMargin(getPageMargin());
        mIndicator.init(mCurrentTab, mTabs, mPager);
        // The adapter adds the pages to the manager at once, which cannot happen while the
        // manager is still adding this fragment: it is set up right after.
        mPager.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded() && mPager.getAdapter() == null) {
                    mPager.setAdapter(new TabPagerAdapter(getFragmentManager(), mTabs, IndicatorFragment.this));
                    mPager.setCurrentItem(mCurrentTab);
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_PAGER_ID, mPagerId);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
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

    /**
     * Refreshes the shown page unless it is loading already.
     */
    @Override
    public void tabToRefresh() {
        TabInfo tab = mCurrentTab < mTabs.size() ? mTabs.get(mCurrentTab) : null;
        if (tab != null && tab.fragment instanceof BaseFragment) {
            BaseFragment page = (BaseFragment) tab.fragment;
            if (page.isNotInLoading()) {
                onBeforeRefresh();
                page.tabToRefresh();
            }
        }
    }

    /**
     * The tab with this id, or null.
     */
    public TabInfo getFragmentById(int id) {
        for (TabInfo tab : mTabs) {
            if (tab.getId() == id) {
                return tab;
            }
        }
        return null;
    }

    public boolean isTipShowing(int position) {
        return mIndicator != null && mIndicator.isTipShowing(position);
    }

    /**
     * Shows or hides the "new" dot of the tab at this position.
     */
    public void showBoardTips(int position, boolean show) {
        if (mIndicator != null) {
            mIndicator.updateChildTips(position, show);
        }
    }
}
