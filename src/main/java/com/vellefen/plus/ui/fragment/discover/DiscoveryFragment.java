/*
 * Hosts three swipeable tabs for hot notes, boards and topics, with a title indicator, a refresh
 * button and a search entry. The button and a tap on the selected tab both log an event and call
 * the inherited tabToRefresh, and onBeforeRefresh spins the refresh icon. On resume, an int extra
 * on the activity's intent can choose the starting tab. Each page change logs one analytics event
 * for that tab.
 */
package com.vellefen.plus.ui.fragment.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.plus.ui.indicatorUI.IndicatorFragment;
import com.vellefen.plus.ui.indicatorUI.TabInfo;
import com.vellefen.plus.ui.indicatorUI.TitleIndicator;

import java.util.List;

public class DiscoveryFragment extends IndicatorFragment {

    /**
     * Tab ids also serve as pager positions: supplyTabs adds them in the order 0, 1, 2, and
     * onPageSelected switches on the same constants.
     */
    public static final int FRAGMENT_ONE = 0;
    public static final int FRAGMENT_TWO = 1;
    public static final int FRAGMENT_THREE = 2;

    @InjectView(R.id.pagerindicator)
    TitleIndicator mIndicator;
    @InjectView(R.id.refresh)
    ImageView mRefresh;


    @OnClick(R.id.refresh)
    public void refresh() {
        MobclickAgent.onEvent(getActivity(),"UMEDisButtonRefresh");
        tabToRefresh();
    }

    /**
     * Any change to the tab order must keep the FRAGMENT_* values matching positions. The int
     * returned to the base class is 0.
     */
    @Override
    protected int supplyTabs(List<TabInfo> tabs) {
        tabs.add(new TabInfo(FRAGMENT_ONE, getString(R.string.Hot), HotNotesFragment.class));
        tabs.add(new TabInfo(FRAGMENT_TWO, getString(R.string.Board), NormalBoardFragment.class));
        tabs.add(new TabInfo(FRAGMENT_THREE, getString(R.string.Topic), TopicFragment.class));
        return 0;
    }

    @OnClick(R.id.discovery_search)
    public void openSearch() {
        MobclickAgent.onEvent(getActivity(),"UMEDiscoverSearch");
        ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getSearchUrl());
    }

    @Override
    public int getPageMargin() {
        return Utils.dpToPix(2);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injection happens after super.onViewCreated, so mIndicator and mRefresh are null before
        // this point, and onBeforeRefresh needs mRefresh.
        ButterKnife.inject(this, view);
        // Tapping the tab that is already selected does the same as the refresh button, including
        // its analytics event.
        mIndicator.setSelectTabListener(new TitleIndicator.SelectTabClickListener() {
            @Override
            public void onSelectTabClick() {
                refresh();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        Intent intent = getActivity().getIntent();
        // For example, an extra of 2 selects the topics tab. If the extra exists but is not an
        // int, mCurrentTab is kept.
        if (intent != null && intent.hasExtra("specified_tab_l1")) {

            final int mToTab = intent.getIntExtra("specified_tab_l1",
                    mCurrentTab);
            // Removing the extra stops a later resume with the same intent from jumping tabs
            // again.
            intent.removeExtra("specified_tab_l1");
            // Posted to the pager's queue with zero delay, so setCurrentItem runs after onResume
            // returns rather than during it.
            mPager.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mPager.setCurrentItem(mToTab);
                }
            }, 0);
        }
    }

    @Override
    protected int getMainViewResId() {
        return R.layout.fragment_discovery;
    }

    @Override
    protected void onBeforeRefresh() {
        super.onBeforeRefresh();
        Animation rotateAnimal = AnimationUtils.loadAnimation(getActivity(),
                R.anim.image_rotate);
        mRefresh.startAnimation(rotateAnimal);
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // Positions outside 0 to 2 send no event.
        switch (position) {
            case FRAGMENT_ONE:
                MobclickAgent.onEvent(getActivity(), "UMEDiscoverHot");
                break;
            case FRAGMENT_TWO:
                MobclickAgent.onEvent(getActivity(), "UMEDiscoverAlbum");
                break;
            case FRAGMENT_THREE:
                MobclickAgent.onEvent(getActivity(), "UMEDiscoverTopic");
                break;
        }
    }

}
