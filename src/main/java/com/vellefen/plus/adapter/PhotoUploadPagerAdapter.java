/*
 * Shows a caller-supplied list of views as pager pages. Each page object is the view itself, added
 * to the container when it is instantiated and removed when it is destroyed.
 */
package com.vellefen.plus.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of ready views, such as the expression pages of the upload screen.
 */
public class PhotoUploadPagerAdapter extends PagerAdapter {

    private List<View> mViews = new ArrayList<View>();

    /**
     * The list is stored by reference and nothing is notified here, so call notifyDataSetChanged
     * afterwards if the pager is already showing.
     */
    public void setViews(List<View> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
