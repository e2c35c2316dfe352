/*
 * Hosts four home screens as swipeable pages in a ViewPager, in the order timeline, friends trend,
 * discover and profile. onCreate builds each page object once and keeps its view in mViews; the
 * pager adapter only attaches and detaches those same views. Selecting pages 1 to 3 calls that
 * page's loadData, while page 0 gets no call here.
 */
package com.vellefen.plus.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.vellefen.plus.R;
import com.vellefen.plus.view.HomeDiscoverView;
import com.vellefen.plus.view.HomeProfileView;
import com.vellefen.plus.view.HomeTimelineView;
import com.vellefen.plus.view.HomeTrendView;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity1 {

    private ViewPager mPager;
    private List<View> mViews;
    private HomeTimelineView mTimelineView;
    private HomeTrendView mFriendsTrendView;
    private HomeDiscoverView mDiscoverView;
    private HomeProfileView mProfileView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity_layout);
        mPager = (ViewPager) findViewById(R.id.home_activity_pager);
        mViews = new ArrayList<View>();

        // The order of these adds fixes the page indexes used in onPageSelected; reordering them
        // must be mirrored there.
        mTimelineView = new HomeTimelineView(this);
        mViews.add(mTimelineView.getView());

        mFriendsTrendView = new HomeTrendView(this);
        mViews.add(mFriendsTrendView.getView());

        mDiscoverView = new HomeDiscoverView(this);
        mViews.add(mDiscoverView.getView());

        mProfileView = new HomeProfileView(this);
        mViews.add(mProfileView.getView());

        // A limit of 3 keeps all four pages attached from any position, so destroyItem is not
        // reached during normal swiping and each page keeps its state.
        mPager.setOffscreenPageLimit(3);
        mPager.setAdapter(new PagerAdapter() {

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                if (mViews != null && mViews.size() > position) {
                    ((ViewPager) container).removeView(mViews.get(position));
                }
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Returns null for a position beyond mViews; otherwise the view itself is the key,
                // which matches the identity check in isViewFromObject.
                Object o = null;
                if (mViews != null && mViews.size() > position) {
                    ((ViewPager) container).addView(mViews.get(position));
                    o = mViews.get(position);
                }
                return o;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return (mViews != null) ? mViews.size() : 0;
            }
        });

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int index) {
                // Runs on each selection, so returning to a page calls its loadData again. The
                // initial page 0 is not reported when the listener is set.
                switch (index) {
                    case 1:
                        mFriendsTrendView.loadData();
                        break;
                    case 2:
                        mDiscoverView.loadData();
                        break;
                    case 3:
                        mProfileView.loadData();
                        break;
                    case 0:
                    default:
                        break;
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
