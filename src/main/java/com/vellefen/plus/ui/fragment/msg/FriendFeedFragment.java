/*
 * Shows the friend activity feed as a paged, pull-to-refresh list filled by a
 * FriendFeedTimelineProvider for the current account. The provider is built and asked for cached
 * data in onCreate, before any view exists. The cache callback then starts a refresh at once or,
 * if the views are not bound yet, sets mPendingFirstRefresh so onViewAppearedFirstTime starts it.
 * Refreshes call loadNew, and the footer listener calls loadMore while the provider reports more
 * data. Network results replace the adapter's items, update the empty-state footer and clear tab
 * 0's new-message mark.
 */
package com.vellefen.plus.ui.fragment.msg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.umeng.analytics.MobclickAgent;
import com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.core.utils.TransactionUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.dataProvider.FriendFeedTimelineProvider;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.plus.system.NotifyManager;
import com.vellefen.plus.system.UIManager;
import com.vellefen.plus.theme.ThemeStore;
import com.vellefen.plus.ui.adapter.FriendFeedAdapter;
import com.vellefen.plus.ui.footView.WPNoticeFootView;
import com.vellefen.plus.ui.fragment.BaseFragment;
import com.vellefen.plus.ui.widget.WPListView;

import java.util.List;

public class FriendFeedFragment extends BaseFragment implements DataConsumer, MsgFragment.NewMsgNofity {

    @InjectView(R.id.fragment_moving_list_view)
    public WPListView mWPListView;
    @InjectView(R.id.fragment_moving_swipe)
    public SwipeRefreshLayout mSwipeRefreshLayout;

    private FriendFeedTimelineProvider mFriendFeedTimelineProvider;
    private FriendFeedAdapter mFriendFeedAdapter;
    /** Set when the cache answered before the view existed, so the first appearance refreshes. */
    private boolean mPendingFirstRefresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The provider is built here, ahead of the views, so the cache read can begin before
        // onCreateView. The uid is read once, so the provider stays tied to the account that was
        // current at creation.
        mFriendFeedTimelineProvider = new FriendFeedTimelineProvider(
                this, AccountStore.getCurUid(getActivity()));
        mFriendFeedAdapter = new FriendFeedAdapter(getActivity());
        mFriendFeedTimelineProvider.loadCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_moving, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // init() needs the views bound in onCreateView and the adapter from onCreate, and both
        // come before onActivityCreated.
        init();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewAppearedFirstTime() {
        super.onViewAppearedFirstTime();
        // Starts the load here if the cache came back before the view existed; otherwise only
        // shows the spinner and the load is started from the cache callback.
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
        // Later appearances refresh only while the list is still empty, for example after a failed
        // first load; a filled list is left as it is.
        if (mFriendFeedAdapter.isEmpty()) {
            mSwipeRefreshLayout.startRefreshing(true);
        }
    }

    @Override
    public void onDestroy() {
        // The provider always exists here, because onCreate builds it before onDestroy can run.
        mFriendFeedTimelineProvider.clearConsumer();
        super.onDestroy();
    }

    @Override
    public void tabToRefresh() {
        mWPListView.setSelection(0);
        mSwipeRefreshLayout.startRefreshing(true);
    }

    @Override
    public boolean isNotInLoading() {
        return mFriendFeedTimelineProvider != null && !mFriendFeedTimelineProvider.isLoading;
    }

    @Override
    public void didFinishedLoadingData(DataProvider provider, Object items, LoadingType type) {
        if (LoadingType.LOAD_CACHE == type) {
            // A null cache result leaves the adapter untouched but still goes on to the refresh
            // below.
            if (items != null) {
                mFriendFeedAdapter.setItems((List) items);
                mFriendFeedAdapter.notifyDataSetChanged();
            }

            // The cache can answer before onCreateView has bound the layout, leaving this field
            // null, so the refresh is deferred through the flag.
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.startRefreshing(true);
            } else {
                mPendingFirstRefresh = true;
            }
        } else {
            // Every non-cache result stops the spinner, whether or not it carried items.
            mSwipeRefreshLayout.setRefreshing(false);
            if (items == null) {
                //没有拿到数据
                mWPListView.changeFooterView(mFriendFeedAdapter.isEmpty());
            } else {
                //有网络数据
                mFriendFeedAdapter.setItems((List) items);
                // Items are set before the footer call so that isEmpty() reflects the new list.
                mWPListView.changeFooterView(mFriendFeedAdapter.isEmpty());
                mFriendFeedAdapter.notifyDataSetChanged();
                // Only a successful network load that returns items clears tab 0's new-message
                // mark.
                NotifyManager.getInstance().resetNewMsgByTab(0);
            }

        }
    }

    @Override
    public void didLoadDataFail(DataProvider provider, String errorMsg, LoadingType type) {
        mSwipeRefreshLayout.setRefreshing(false);
        UIManager.getInstance().showNoticeToast(errorMsg, 1);
        // Besides the toast, the error text is put into the list footer.
        mWPListView.setNoticeFooter(errorMsg, "", null, "", null);
    }

    private void init() {
        mWPListView.setBottomMargin(Utils.dpToPix(0));
        mWPListView.setFooterListener(footerStateListener);
        mWPListView.setAdapter(mFriendFeedAdapter);
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        mSwipeRefreshLayout.setProgressBottomMargin(Utils.dpToPix(0));
        mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_dark,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light);
    }


    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // A pull always asks for new data here, whereas TopicFragment's onRefresh reads the
            // cache first while its list is empty.
            mFriendFeedTimelineProvider.loadNew();
            MobclickAgent.onEvent(FriendFeedFragment.this.getActivity(), "UMEMeFriendRefresh");
        }

        @Override
        public void onLoadMore() {

        }
    };

    private WPListView.FooterStateListener footerStateListener = new WPListView.FooterStateListener() {

        WPNoticeFootView wpNoticeFootView;

        @Override
        public WPNoticeFootView getEmptyContentFooter() {
            // The held footer is reused unless it is already attached to a parent, because a view
            // can have only one parent; in that case a new one is made.
            if (wpNoticeFootView == null || wpNoticeFootView.getParent() != null) {
                wpNoticeFootView = WPNoticeFootView.newInstance(getActivity());
            }
            // The button, icon and both text lines are set on every call, so a new footer and a
            // reused one end up the same.
            wpNoticeFootView.setActionBtnText(R.string.now_add_friend, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getAddFriendslUrl(),
                            TransactionUtil.Transaction.PUSH_IN);
                }
            });
            wpNoticeFootView.setIcon(ThemeStore.getInstance().getDrawableByAttrId(R.attr.wp_empty_icon_add));
            wpNoticeFootView.setMsgLine1Text(R.string.followe_friend);
            wpNoticeFootView.setMsgLine2Text(R.string.friend_activity);
            return wpNoticeFootView;
        }


        @Override
        public void footViewVisible() {
            // Reaching the footer pages in more data while the provider has more; otherwise the
            // footer becomes a blank notice.
            if (mFriendFeedTimelineProvider.hasMore) {
                mFriendFeedTimelineProvider.loadMore();
            } else {
                mWPListView.setNoticeFooter("", "", null, "", null);
            }
        }

    };


    @Override
    public void setNewMsgStatus(boolean hasNew) {

    }
}
