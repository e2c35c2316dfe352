/*
 * Shows a two-page pager of recommendation fragments under a title indicator, with a back button
 * and a yaoqing button that opens a popup of invite choices. onCreate injects the views and loads
 * the popup labels. initView then builds the tab list, picks the starting tab (from the intent's
 * "tab" extra if present) and wires pager, adapter and indicator together. Pager callbacks keep
 * the indicator's scroll offset and selected tab in step with the pager, and set the pager's
 * gesture type to RightOnly on the first page and All elsewhere. A popup choice comes back through
 * onName, which matches it by its index in the label array and starts a share, an SMS or an email
 * chooser.
 */
package com.vellefen.plus.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.key.Constant;
import com.vellefen.core.baseUi.BaseViewPager;
import com.vellefen.plus.R;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.base.SwipePlusActivity;
import com.vellefen.plus.model.jsonModel.HotTimeLineResponse;
import com.vellefen.plus.network.VellefenPlusApi;
import com.vellefen.plus.manager.ThirdShareManager;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.plus.system.UIManager;
import com.vellefen.plus.ui.fragment.addfriends.RecommendFragment;
import com.vellefen.plus.ui.fragment.addfriends.RecommendSinaFragment;
import com.vellefen.plus.ui.indicatorUI.TabInfo;
import com.vellefen.plus.ui.indicatorUI.TitleIndicator;
import com.vellefen.plus.ui.indicatorUI.ViewPagerCompat;
import com.vellefen.plus.ui.widget.PopupWindowView;
import com.vellefen.plus.ui.widget.TextClickListener;

import java.util.ArrayList;
import java.util.List;

public class AddFriendsActivity extends SwipePlusActivity implements ViewPager.OnPageChangeListener, TextClickListener {

    /**
     * Tab indices given to TabInfo and used as pager positions; supplyTabs adds tabs only for
     * FRAGMENT_ONE and FRAGMENT_TWO.
     */
    public static final int FRAGMENT_ONE = 0;
    public static final int FRAGMENT_TWO = 1;
    public static final int FRAGMENT_THREE = 2;
    /**
     * Intent extra read in initView as the pager position to open first, such as FRAGMENT_TWO.
     */
    public static final String EXTRA_TAB = "tab";

    @InjectView(R.id.pagerindicator)
    TitleIndicator mIndicator;
    @InjectView(R.id.pager)
    ViewPagerCompat mPager;

    /**
     * Pager position of the selected page; starts at 0, is set in initView and is updated by
     * onPageSelected.
     */
    protected int mCurrentTab = 0;
    /**
     * Holds -1 until initView runs; after that it is set to mCurrentTab in initView and whenever
     * scrolling returns to idle.
     */
    protected int mLastTab = -1;

    protected ArrayList<TabInfo> mTabs = new ArrayList<>();
    protected MyAdapter myAdapter = null;

    @InjectView(R.id.back)
    ImageView mBack;
    @InjectView(R.id.yaoqing)
    TextView mYaoQing;
    PopupWindowView popupWindowView;
    /**
     * Labels of the invite popup, loaded from R.array.yaoqing in onCreate. onName compares the
     * clicked text with indices 0, 1 and 2 of this array, so the array's order decides which
     * action each entry starts.
     */
    private String[] moreStrings;

    @OnClick(R.id.back)
    public void backOnClick() {
        finish();
    }

    @OnClick(R.id.yaoqing)
    public void yaoqingClick() {
        // Created on the first click and reused afterwards; the listener and items are set again
        // on every click before the popup is shown.
        if (popupWindowView == null) {
            popupWindowView = new PopupWindowView(this);
        }
        popupWindowView.setPopOnClickListener(this);
        popupWindowView.setPopstuffContainer(moreStrings);
        popupWindowView.popShow(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addfriends);
        ButterKnife.inject(this);
        // Loaded before any click can reach yaoqingClick or onName, both of which read this array.
        moreStrings = WApplication.getContext().getResources().getStringArray(R.array.yaoqing);
        initView();
        VellefenPlusApi.getLikeNotes(AccountStore.getCurUid(this), 20, null, null, new RequestListener<HotTimeLineResponse>() {
            @Override
            public void onResponse(HotTimeLineResponse response) {
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }

        });
        // Set after initView from the tab the intent chose. onPageSelected changes it only when
        // the page actually changes.
        if (mCurrentTab == FRAGMENT_ONE) {
            mPager.setmGestureType(BaseViewPager.gestureType.RightOnly);
        } else {
            mPager.setmGestureType(BaseViewPager.gestureType.All);
        }

    }

    @Override
    public void initView() {
        // Keeps the two tabs from being added twice if initView runs again on the same instance.
        if (mTabs.size() == 0) {
            mCurrentTab = supplyTabs(mTabs);
        }

        Intent intent = getIntent();
        if (intent != null) {
            // The extra overrides the default from supplyTabs; when it is absent, getIntExtra
            // returns mCurrentTab, so the default stays. For example, tab=1 opens the second page.
            mCurrentTab = intent.getIntExtra(EXTRA_TAB, mCurrentTab);
        }

        if (myAdapter == null) {
            myAdapter = new MyAdapter(this, getSupportFragmentManager(), mTabs);
        }
        mPager.setAdapter(myAdapter);
        mPager.setOnPageChangeListener(this);
        // With a limit equal to the tab count (2), neither page is detached while the other is
        // shown.
        mPager.setOffscreenPageLimit(mTabs.size());
        // The indicator gets the same tab list and starting tab before the pager jumps to that
        // tab, so both start on the same page.
        mIndicator.init(mCurrentTab, mTabs, mPager);
        mPager.setCurrentItem(mCurrentTab);

        mLastTab = mCurrentTab;
    }

    protected int supplyTabs(List<TabInfo> tabs) {
        tabs.add(new TabInfo(FRAGMENT_ONE, getString(R.string.Recommend), R.drawable.wp_addfriends_recommend_selector, RecommendFragment.class));
        tabs.add(new TabInfo(FRAGMENT_TWO, getString(R.string.Sina), R.drawable.wp_addfriends_sina_selector, RecommendSinaFragment.class));
        return FRAGMENT_ONE;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Turns the pager's position and pixel offset into one horizontal offset across all pages.
        // With a width of 720, no margin, position 1 and a 100 px offset, the indicator gets (720
        // + 0) * 1 + 100 = 820.
        mIndicator.onScrolled(
                (mPager.getWidth() + mPager.getPageMargin()) * position
                        + positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        mIndicator.onSwitched(position);
        mCurrentTab = position;
        // Applies the same gesture rule as onCreate, now on every page change.
        if (position == FRAGMENT_ONE) {
            mPager.setmGestureType(BaseViewPager.gestureType.RightOnly);
        } else {
            mPager.setmGestureType(BaseViewPager.gestureType.All);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Dragging and settling states are ignored, so mLastTab catches up only once the pager is
        // at rest.
        if (state != ViewPager.SCROLL_STATE_IDLE)
            return;

        mLastTab = mCurrentTab;
    }

    /**
     * Builds each page from the tab list it is given; the constructor keeps the same list object
     * that initView passes in, mTabs.
     */
    public class MyAdapter extends FragmentPagerAdapter {
        ArrayList<TabInfo> tabs = null;
        Context context = null;

        public MyAdapter(Context context, FragmentManager fm, ArrayList<TabInfo> tabs) {
            super(fm);
            this.tabs = tabs;
            this.context = context;
        }

        @Override
        public Fragment getItem(int pos) {
            // A position outside the list, or a null entry, gives null instead of throwing.
            if (tabs != null && pos < tabs.size()) {
                TabInfo tab = tabs.get(pos);
                if (tab == null) return null;
                return tab.createFragment();
            }
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells ViewPager that every item has moved, so a notifyDataSetChanged
            // call rebuilds all pages instead of keeping the existing ones.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // A null list and an empty list both count as zero pages.
            return (tabs != null && tabs.size() > 0) ? tabs.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TabInfo tab = tabs.get(position);
            // The base class reuses the fragment the FragmentManager already holds for this
            // position and calls getItem only when none exists. Storing the result in tab.fragment
            // keeps the TabInfo pointing at the instance actually shown.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            tab.fragment = fragment;
            return fragment;
        }
    }

    @Override
    public void onName(String name) {
        // Every branch ends by dismissing the popup, including the last one for any label other
        // than the first three.
        if (name.equals(moreStrings[0])) {
            // The result listener is set before the share call, so an error from that share is
            // shown as a toast; success is ignored.
            ThirdShareManager.getInstance().setShareResultListener(new ThirdShareManager.ShareResultListener() {
                @Override
                public void onSuccess(int type, String typeStr, String success) {
                }

                @Override
                public void onError(int type, String typeStr, String errorMsg) {
                    UIManager.getInstance().showNoticeToast(errorMsg, Toast.LENGTH_SHORT);
                }
            });
            ThirdShareManager.getInstance().share2Weixin("这里有很多想和你分享的瞬间，还有我亲手拍的视频。来看看我的Weico+(微可拍)吧！(我的ID:@" + AccountStore.getInstance().getCurrentAccount(getApplicationContext()).getName() + " ) 下载: ", "", Constant.WEICOPLUS_URL);
            popupWindowView.mPopupWindow.dismiss();
        } else if (name.equals(moreStrings[1])) {
            Uri smsToUri = Uri.parse("smsto:");
            // ACTION_VIEW on a bare smsto: URI opens a messaging app with no recipient and the
            // sms_body text filled in.
            Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
            sendIntent.putExtra("sms_body", WApplication.getContext().getString(R.string.message_content));
            try {
                startActivity(sendIntent);
            } catch (ActivityNotFoundException e) {
                // No app on the device handles the SMS intent; only the popup is closed.
            }
            popupWindowView.mPopupWindow.dismiss();
        } else if (name.equals(moreStrings[2])) {
            String emailContent = WApplication.getContext().getString(R.string.message_content);
            Intent email = new Intent(Intent.ACTION_SEND);
            // Wrapped in a chooser, so the user picks which app sends the message text.
            email.setType("plain/text");
            email.putExtra(android.content.Intent.EXTRA_TEXT, emailContent);
            startActivity(Intent.createChooser(email, WApplication.getContext().getString(R.string.choose_email)));
            popupWindowView.mPopupWindow.dismiss();
        } else {
            popupWindowView.mPopupWindow.dismiss();
        }
    }
}
