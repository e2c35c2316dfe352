package com.vellefen.plus.ui.fragment.msg;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.picasso.Picasso;
import com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.core.utils.TransactionUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.dataProvider.DirectMessageProvider;
import com.vellefen.plus.model.NotifyMessageInfo;
import com.vellefen.plus.model.WPDirectMessage;
import com.vellefen.plus.model.WPUser;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.plus.system.NotifyManager;
import com.vellefen.plus.system.UIManager;
import com.vellefen.plus.ui.adapter.DirectMessageAdapter;
import com.vellefen.plus.ui.footView.WPNoticeFootView;
import com.vellefen.plus.ui.fragment.BaseFragment;
import com.vellefen.plus.ui.headerView.DirectMessageHeaderView;
import com.vellefen.plus.ui.widget.WPListView;

import java.util.HashMap;
import java.util.List;

public class ProfileDmFragment extends BaseFragment implements
        DataConsumer, SwipeRefreshLayout.OnRefreshListener, WPListView.FooterStateListener, MsgFragment.NewMsgNofity {

    @InjectView(R.id.list_view)
    WPListView mListView;
    @InjectView(R.id.swip)
    SwipeRefreshLayout mSwipeRefreshLayout;

    private DirectMessageHeaderView messageHeaderView;
    private WPNoticeFootView wpNoticeFootView;
    private DirectMessageProvider messageProvider;
    private DirectMessageAdapter mAdapter;
    private boolean mHasNew;
    /** Set when the cache answered before the view existed, so the first appearance refreshes. */
    private boolean mPendingFirstRefresh = false;
    String mSelectedUid;
    @Override
    public void tabToRefresh() {
        if (mListView != null) {
            mListView.setSelection(0);
        }

        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.startRefreshing(true);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dm, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().getWindow().getDecorView().setBackgroundDrawable(null);
        initView();
    }

    private void initView() {
        messageHeaderView = DirectMessageHeaderView.newInstance(getActivity());
        mListView.addHeaderView(messageHeaderView);
        mListView.setBottomMargin(Utils.dpToPix(0));
        mListView.setAdapter(mAdapter);
        mListView.mFooterListener = this;

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setProgressBottomMargin(Utils.dpToPix(0));
        mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_dark,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WPDirectMessage wpDirectMessage = mAdapter.getItem(position);
                // 聊天的另一方
                WPUser user = null;
                if (wpDirectMessage.getSender().getUserId().equals(AccountStore.getCurUid(getActivity()))) {
                    user = wpDirectMessage.getReciever();
                } else {
                    user = wpDirectMessage.getSender();
                }
                String url = ActivityUrlMap.getChatTimeLine(AccountStore.getCurUid(getActivity()),
                        user.getUserId(),
                        user.getName(), true);
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.putExtra("user", user.toJson());
                getParentFragment().startActivityForResult(intent, 10014);
                ActivityUrlMap.doAnimationAfterStartActivity(TransactionUtil.Transaction.PUSH_IN);

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 10014:
                if (resultCode == Activity.RESULT_OK) {
                    tabToRefresh();
                } else {
                    if (data != null) {
                        String userid = data.getStringExtra("user_id");
                        // 这个时候我们需要重置当前的未读数
                        if (getParentFragment() != null) {
                            HashMap<String, NotifyMessageInfo.NotifyInfo> newInfo= ((MsgFragment) getParentFragment()).getDMUnreadInfoList();
                            if (newInfo != null) {
                                NotifyMessageInfo.NotifyInfo nf = newInfo.get(userid);
                                if (nf  != null) {
                                    int num = nf.count;
                                    nf.count = 0;
                                    NotifyManager.getInstance().resetNewDM(userid, num);
                                }
                            }
                            mAdapter.setDMUnreadInfoList(newInfo);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        messageProvider = new DirectMessageProvider(this, AccountStore.getCurUid(getActivity()), "");
        mAdapter = new DirectMessageAdapter(getActivity(), Picasso.with(getActivity()));
        messageProvider.loadCache();
    }

    @Override
    public void onDestroy() {
        messageProvider.clearConsumer();
        super.onDestroy();
    }

    @Override
    public void didFinishedLoadingData(DataProvider provider, Object objects, LoadingType type) {
        if (type == LoadingType.LOAD_CACHE) {
            if (objects != null) {
                mAdapter.setItems((List) objects);
                mAdapter.notifyDataSetChanged();
            }
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.startRefreshing(true);
            } else {
                mPendingFirstRefresh = true;
            }
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
            if (objects == null) {
                mListView.changeFooterView(mAdapter.isEmpty());
            } else {
                mAdapter.setItems((List) objects);
                mAdapter.setDMUnreadInfoList(((MsgFragment) getParentFragment()).getDMUnreadInfoList());
                mListView.changeFooterView(mAdapter.isEmpty());
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void didLoadDataFail(DataProvider provider, String failMsg, LoadingType type) {
        mSwipeRefreshLayout.setRefreshing(false);
        UIManager.getInstance().showNoticeToast(failMsg, 1);
        mListView.setNoticeFooter(failMsg, "", null, "", null);
    }

    @Override
    public void onRefresh() {
        messageProvider.loadNew();
    }

    @Override
    public void onLoadMore() {
        messageProvider.loadMore();
    }

    @Override
    public WPNoticeFootView getEmptyContentFooter() {
        if (wpNoticeFootView == null || wpNoticeFootView.getParent() != null) {
            wpNoticeFootView = WPNoticeFootView.newInstance(getActivity());
        }
        wpNoticeFootView.setActionBtnText(null, null);
        wpNoticeFootView.setIcon(null);
        wpNoticeFootView.setMsgLine1Text(R.string.click_start_chat);
        wpNoticeFootView.setMsgLine2Text(null);
        return wpNoticeFootView;
    }

    @Override
    public void footViewVisible() {
        messageProvider.loadMore();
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
        if (mAdapter.isEmpty()) {
            mSwipeRefreshLayout.startRefreshing(true);
        }
    }

    @Override
    public boolean isNotInLoading() {
        return messageProvider != null && !messageProvider.isLoading;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            if (mHasNew){
                tabToRefresh();
                mHasNew = false;
            }
        }
    }

    @Override
    public void setNewMsgStatus(boolean hasNew) {
        mHasNew = hasNew;
    }
}
