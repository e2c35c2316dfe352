package com.vellefen.plus.ui.indicatorUI;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.vellefen.plus.ui.fragment.BaseFragment;

import java.util.List;

/**
 * The pages of a tabbed pager, one per TabInfo, which keeps the page's live fragment. Pages of an
 * IndicatorFragment find it as their parent.
 */
class TabPagerAdapter extends FragmentPagerAdapter {

    private final List<TabInfo> mTabs;
    private final IndicatorFragment mParent;

    TabPagerAdapter(FragmentManager fm, List<TabInfo> tabs, IndicatorFragment parent) {
        super(fm);
        mTabs = tabs;
        mParent = parent;
    }

    @Override
    public Fragment getItem(int position) {
        return mTabs.get(position).createFragment();
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The manager may hand back the fragment it already holds instead of calling getItem.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mTabs.get(position).fragment = fragment;
        if (mParent != null && fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).mParentFragment = mParent;
        }
        return fragment;
    }
}
