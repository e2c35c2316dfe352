/*
 * Shows two message timelines for the current account, one for all messages and one for mentions,
 * each list inside its own swipe-refresh layout. Two tab texts switch which of the two is visible.
 * onCreate builds both providers with the current uid and the consumer fields, creates the
 * adapters and asks for the all-messages cache; views are bound in onViewCreated and wired up in
 * onActivityCreated. The all-messages cache callback starts the first refresh, or defers it
 * through mPendingFirstRefresh until the view appears, and then requests the mention cache.
 * mCurrentTagId decides which side every shared listener and method acts on.
 */
package com.vellefen.plus.ui.fragment.msg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.key.Constant;
import com.umeng.analytics.MobclickAgent;
import com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.dataProvider.AtmeMsgTimelineProvider;
import com.vellefen.plus.dataProvider.MessageTimelineProvider;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.plus.system.NotifyManager;
import com.vellefen.plus.system.UIManager;
import com.vellefen.plus.theme.ThemeStore;
import com.vellefen.plus.ui.adapter.ProfileMsgAdapter;
import com.vellefen.plus.ui.footView.WPNoticeFootView;
import com.vellefen.plus.ui.fragment.BaseFragment;
import com.vellefen.plus.ui.widget.WPListView;

import java.util.List;

public class ProfileMsgFragment extends BaseFragment implements MsgFragment.NewMsgNofity {
    @InjectView(R.id.message_all_list_view)

    public WPListView mAllWPListView;
    @InjectView(R.id.message_at_list_view)
    public WPListView mAtmeWPListView;
    @InjectView(R.id.message_all_swipe_layout)
    public SwipeRefreshLayout mSwipeRefreshLayout;
    @InjectView(R.id.message_at_swipe_layout)
    public SwipeRefreshLayout mAtSwipeRefreshLayout;
    @InjectView(R.id.message_all_tab)
    public TextView mAllMsgTab;
    @InjectView(R.id.message_atme_tab)
    public TextView mATMeMsgTab;

    /** 当前选择的tab id */
    private int mCurrentTagId = R.id.message_all_tab;
    /** 全部消息的数据 */
    private ProfileMsgAdapter mProfileAllMsgAdapter;
    /**
     * Adapter for the mention list. Whether it is empty decides if switching to, or reappearing
     * on, the mention tab starts a refresh.
     */
    private ProfileMsgAdapter mProfileAtMeMsgAdapter;
    /** 消息的数据源 */
    private MessageTimelineProvider mAllMessageProvider;
    /**
     * Its cache is requested only from the all-messages cache callback, never from onCreate.
     */
    private AtmeMsgTimelineProvider mAtMeMessageProvider;
    /** 缓存回调时视图尚未创建，首次刷新需在首次显示时开始 */
    private boolean mPendingFirstRefresh = false;
    /**
     * Acts on whichever tab mCurrentTagId marks as selected. The tab click listener calls this
     * after switching, and only when the newly shown tab's adapter has no items.
     */
    @Override
    public void tabToRefresh() {
        if (isAllMsgTabSelected()) {
            mAllWPListView.setSelection(0);
            mSwipeRefreshLayout.startRefreshing(true);
        } else {
            mAtmeWPListView.setSelection(0);
            mAtSwipeRefreshLayout.startRefreshing(true);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The consumer fields are initialised before onCreate runs, so the providers receive
        // non-null consumers.
        mAllMessageProvider = new MessageTimelineProvider(AccountStore.getCurUid(getActivity()), mAllMsgConsumer);
        mAtMeMessageProvider = new AtmeMsgTimelineProvider(AccountStore.getCurUid(getActivity()), mAtMeMsgConsumer);
        /** 初始化适配器 */
        mProfileAllMsgAdapter = new ProfileMsgAdapter(getActivity());
        mProfileAtMeMsgAdapter = new ProfileMsgAdapter(getActivity());

        // Only the all-messages cache is requested here. Its result can come back before
        // onViewCreated has bound the views, which is why the cache branch of mAllMsgConsumer
        // checks mSwipeRefreshLayout for null.
        mAllMessageProvider.loadCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_msg, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills the six @InjectView fields. Every method below that touches a view depends on this
        // having run first.
        ButterKnife.inject(this, view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // init and initAt dereference the injected views, so they must run after the injection in
        // onViewCreated.
        init();
        initAt();
        /** 初始化tab */
        mAllMsgTab.setOnClickListener(mOnClickListener);
        mATMeMsgTab.setOnClickListener(mOnClickListener);
        /** 设置适配器 */
        mAllWPListView.setAdapter(mProfileAllMsgAdapter);
        mAtmeWPListView.setAdapter(mProfileAtMeMsgAdapter);
        /** 切换tab */
        switchToAllMsgTab(isAllMsgTabSelected());
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewAppearedFirstTime() {
        super.onViewAppearedFirstTime();
        // Starts the load here if the all-messages cache came back before the view existed;
        // otherwise only shows the spinner and the load is started from the cache callback.
        if (mPendingFirstRefresh) {
            mPendingFirstRefresh = false;
            mSwipeRefreshLayout.startRefreshing(true);
        } else {
            mSwipeRefreshLayout.setRefreshing(true, false);
        }
    }

    @Override
    public void onViewAppearedNotFirstTime() {
        super.onViewAppearedNotFirstTime();
        // On later appearances only the visible tab is reloaded, and only when its adapter holds
        // no items, for example after a failed first load.
        if (isAllMsgTabSelected()) {
            if (mProfileAllMsgAdapter.isEmpty()) {
                mSwipeRefreshLayout.startRefreshing(true);
            }
        } else {
            if (mProfileAtMeMsgAdapter.isEmpty())
                mAtSwipeRefreshLayout.startRefreshing(true);
        }
    }


    @Override
    public void onDestroy() {
        // Both providers were given consumers in onCreate; they are cleared here before
        // super.onDestroy.
        mAllMessageProvider.clearConsumer();
        mAtMeMessageProvider.clearConsumer();
        super.onDestroy();
    }

    /**
     * 初始化listView
     */
    private void init() {
        mAllWPListView.setBottomMargin(Utils.dpToPix(0));
        // Both lists share footerStateListener, and both layouts share mOnRefreshListener. Each
        // listener picks its target from the selected tab, not from the view that called it.
        mAllWPListView.setFooterListener(footerStateListener);
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        mSwipeRefreshLayout.setProgressBottomMargin(Utils.dpToPix(0));
        mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_dark, android.R.color.holo_blue_light,
                android.R.color.holo_green_light);
    }

    private void initAt() {
        mAtmeWPListView.setBottomMargin(Utils.dpToPix(0));
        mAtmeWPListView.setFooterListener(footerStateListener);
        mAtSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        mAtSwipeRefreshLayout.setProgressBottomMargin(Utils.dpToPix(0));
        mAtSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_dark, android.R.color.holo_blue_light,
                android.R.color.holo_green_light);
    }


    /**
     * Marks exactly one tab selected and makes exactly one swipe layout visible; the hidden one is
     * GONE, so it takes no space. It does not change mCurrentTagId, so callers must set that
     * first.
     */
    private void switchToAllMsgTab(boolean show) {
        mAllMsgTab.setSelected(show);
        mATMeMsgTab.setSelected(!show);
        mSwipeRefreshLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        mAtSwipeRefreshLayout.setVisibility(!show ? View.VISIBLE : View.GONE);
    }

    private boolean isAllMsgTabSelected() {
        return mCurrentTagId == R.id.message_all_tab;
    }

    int topPosition1 = 0;
    int y1 = 0;
    int topPosition2 = 0;
    int y2 = 0;

    /**
     * 下拉刷新界面
     */
    private void startRefresh() {
        // Scrolls the selected tab's list to the top and asks that tab's provider for new items.
        // Results come back through the matching DataConsumer.
        if (isAllMsgTabSelected()) {
            mAllWPListView.setSelection(0);
            mAllMessageProvider.loadNew();
        } else {
            mAtmeWPListView.setSelection(0);
            mAtMeMessageProvider.loadNew();
        }
    }

    @Override
    public void setNewMsgStatus(boolean hasNew) {
    }

    /**
     * 加载at我的信息
     */
    private void loadAtMeMsgCache() {
        // Called only from the all-messages cache callback, so the mention cache is always
        // requested after the all-messages cache result has arrived.
        mAtMeMessageProvider.loadCache();
    }

    /** 刷新监听 */
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            startRefresh();
        }

        @Override
        public void onLoadMore() {
        }
    };

    /** 底部foot监听 */
    private WPListView.FooterStateListener footerStateListener = new WPListView.FooterStateListener() {
        // Kept across calls and replaced only when it is missing or already attached to a parent,
        // since a view that has a parent cannot be added to another list.
        WPNoticeFootView wpNoticeFootView;

        @Override
        public WPNoticeFootView getEmptyContentFooter() {
            boolean isAllMsgTab = isAllMsgTabSelected();
            if (wpNoticeFootView == null || wpNoticeFootView.getParent() != null) {
                wpNoticeFootView = WPNoticeFootView.newInstance(getActivity());
            }
            // The action button gets empty text and no listener. The icon and the first text line
            // depend on the selected tab; the second line is the same for both tabs.
            wpNoticeFootView.setActionBtnText("", null);
            wpNoticeFootView.setIcon(ThemeStore.getInstance().getDrawableByAttrId(isAllMsgTab ? R.attr.wp_empty_icon_like : R.attr.wp_empty_icon_comment));
            wpNoticeFootView.setMsgLine1Text(isAllMsgTab ? R.string.someone_like_yours : R.string.someone_comment_yours);
            wpNoticeFootView.setMsgLine2Text(R.string.notify_you_here);
            return wpNoticeFootView;
        }

        @Override
        public void footViewVisible() {
            // Runs when a list's footer comes into view. It loads the next page if the selected
            // provider reports more; otherwise it shows an ERROR_NO_DATA footer.
            if (isAllMsgTabSelected()) {
                if (mAllMessageProvider.hasMore) {
                    mAllMessageProvider.loadMore();
                } else {
                    mAllWPListView.setNoticeFooter(Constant.ERROR_NO_DATA, "", null, "", null);
                }
            } else {
                if (mAtMeMessageProvider.hasMore)
                    mAtMeMessageProvider.loadMore();
                else mAtmeWPListView.setNoticeFooter(Constant.ERROR_NO_DATA, "", null, "", null);
            }
        }
    };
    /** 全部消息 */
    private DataConsumer mAllMsgConsumer = new DataConsumer() {
        @Override
        public void didFinishedLoadingData(DataProvider provider, Object data, LoadingType type) {
            // Example: the cache comes back before onViewCreated, so mSwipeRefreshLayout is still
            // null. mPendingFirstRefresh becomes true, and onViewAppearedFirstTime later calls
            // startRefreshing. If the view already exists, the refresh starts at once. In both
            // cases the mention cache is requested next. A null cache result leaves the adapter
            // unchanged but still takes these steps.
            if (type == LoadingType.LOAD_CACHE) {
                /** 缓存加载完成 */
                if (data != null) {
                    mProfileAllMsgAdapter.setItems((List) data);
                    mProfileAllMsgAdapter.notifyDataSetChanged();
                }
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.startRefreshing(true);
                } else {
                    mPendingFirstRefresh = true;
                }
                loadAtMeMsgCache();
            } else {
                // 刷新或者加载更多结束
                mSwipeRefreshLayout.setRefreshing(false);
                // Covers both refresh and load-more results. Null data leaves the items unchanged
                // and only updates the footer from whether the list's adapter is empty.
                if (data == null) {
                    //如果未加载出东西
                    mAllWPListView.changeFooterView(mAllWPListView.getAdapter().isEmpty());
                } else {
                    mProfileAllMsgAdapter.setItems((List) data);
                    // The footer is switched before notifyDataSetChanged. Then the new-message
                    // state registered under tab key 10 is reset, matching key 11 in the mention
                    // consumer.
                    mAllWPListView.changeFooterView(mAllWPListView.getAdapter().isEmpty());
                    mProfileAllMsgAdapter.notifyDataSetChanged();
                    NotifyManager.getInstance().resetNewMsgByTab(10);
                }
            }
        }

        @Override
        public void didLoadDataFail(DataProvider provider, String errorMessage, LoadingType type) {
            // Runs for any loading type. A failed cache load therefore ends here too, without
            // starting the first refresh or requesting the mention cache. The same errorMessage
            // appears both in the toast and in the footer.
            mSwipeRefreshLayout.setRefreshing(false);
            UIManager.getInstance().showNoticeToast(errorMessage, 1);
            mAllWPListView.setNoticeFooter(errorMessage, "", null, "", null);
        }
    };

    /** @我的消息 */
    private DataConsumer mAtMeMsgConsumer = new DataConsumer() {
        @Override
        public void didFinishedLoadingData(DataProvider provider, Object data, LoadingType type) {
            // The cache result only fills the adapter and notifies the list here. No refresh is
            // started.
            if (type == LoadingType.LOAD_CACHE) {
                /** 缓存加载完成 */
                if (data != null) {
                    mProfileAtMeMsgAdapter.setItems((List) data);
                    mProfileAtMeMsgAdapter.notifyDataSetChanged();
                }

            } else {
                // 刷新或者加载更多结束
                mAtSwipeRefreshLayout.setRefreshing(false);
                // Checks the mention adapter directly for emptiness, whereas the all-messages
                // consumer asks the list for its adapter.
                if (data == null) {
                    //如果未加载出东西
                    mAtmeWPListView.changeFooterView(mProfileAtMeMsgAdapter.isEmpty());
                } else {
                    mProfileAtMeMsgAdapter.setItems((List) data);
                    mAtmeWPListView.changeFooterView(mProfileAtMeMsgAdapter.isEmpty());
                    mProfileAtMeMsgAdapter.notifyDataSetChanged();
                    NotifyManager.getInstance().resetNewMsgByTab(11);
                }
            }
        }

        @Override
        public void didLoadDataFail(DataProvider provider, String errorMessage, LoadingType type) {
            // Runs for any loading type: it stops the mention spinner and shows errorMessage both
            // as a toast and in the mention footer.
            mAtSwipeRefreshLayout.setRefreshing(false);
            UIManager.getInstance().showNoticeToast(errorMessage, 1);
            mAtmeWPListView.setNoticeFooter(errorMessage, "", null, "", null);
        }
    };

    /** tab按钮的监听 */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicking the tab that is already selected does nothing. On a switch, mCurrentTagId
            // is set before switchToAllMsgTab and tabToRefresh, because tabToRefresh reads it to
            // choose the list.
            switch (v.getId()) {
                case R.id.message_all_tab: {
                    if (!isAllMsgTabSelected()) {
                        mCurrentTagId = R.id.message_all_tab;
                        switchToAllMsgTab(true);
                        if (mProfileAllMsgAdapter.getCount() == 0) {
                            tabToRefresh();
                        }
                    }
                    break;
                }
                case R.id.message_atme_tab: {
                    if (isAllMsgTabSelected()) {
                        mCurrentTagId = R.id.message_atme_tab;
                        switchToAllMsgTab(false);
                        if (mProfileAtMeMsgAdapter.getCount() == 0) {
                            tabToRefresh();
                        }
                        // The analytics event is sent each time the view switches to the mention
                        // tab, not on repeated clicks of it.
                        MobclickAgent.onEvent(getActivity(), "UMEMeMyMention");
                    }
                    break;
                }
            }
        }
    };

    @Override
    public boolean isNotInLoading() {
        boolean canRefresh = true;
        if (isAllMsgTabSelected()) {
            if (mAllMessageProvider == null || mAllMessageProvider.isLoading) {
                canRefresh = false;
            }
        } else {
            if (mAtMeMessageProvider == null || mAtMeMessageProvider.isLoading) {
                canRefresh = false;
            }
        }

        return canRefresh;
    }

}
