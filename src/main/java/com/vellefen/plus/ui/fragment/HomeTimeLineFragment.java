/*
 * Runs the friend timeline tab: a swipe-to-refresh list fed by a FriendTimeLineProvider, which
 * reports back through didFinishedLoadingData or didLoadDataFail, plus a header list of notes
 * being sent. A refresh loads new items when the adapter has content and loads the cache
 * otherwise; reaching the footer loads more. A SendNoteWatcher observer fills noteSendCache, which
 * the header shows, and failNoteSend, which is saved under CACHE_KEY_SENDNOTE so unfinished sends
 * come back as failed on a later view. onAttach must run before onViewCreated because it builds
 * the provider and adapter used there; observers and requests are released in onDestroyView and
 * onDestroy.
 */
package com.vellefen.plus.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.wpvolley.Request;
import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.core.utils.StringUtil;
import com.vellefen.core.utils.TransactionUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.data.WPDataCache;
import com.vellefen.plus.dataProvider.FriendTimeLineProvider;
import com.vellefen.plus.model.SendNoteVo;
import com.vellefen.plus.model.WPBoard;
import com.vellefen.plus.model.WPNote;
import com.vellefen.plus.model.jsonModel.BoardsResponse;
import com.vellefen.plus.network.VellefenPlusApi;
import com.vellefen.plus.network.postDraft.NoteDraft;
import com.vellefen.plus.network.postDraft.SendNoteWatcher;
import com.vellefen.plus.network.watcher.WPWatcherManager;
import com.vellefen.plus.preferences.WLPreferences;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.plus.system.UIManager;
import com.vellefen.plus.ui.activity.NoteDetailActivity;
import com.vellefen.plus.ui.adapter.SendNoteHeaderAdapter;
import com.vellefen.plus.ui.adapter.TimeLineAdapter;
import com.vellefen.plus.ui.footView.WPNoticeFootView;
import com.vellefen.plus.ui.widget.WPListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class HomeTimeLineFragment extends BaseFragment
        implements DataConsumer, SwipeRefreshLayout.OnRefreshListener,
        WPListView.FooterStateListener
{


	@InjectView(R.id.common_list_view)
	WPListView                 mListView;
	@InjectView(R.id.common_swip)
	SwipeRefreshLayout         mSwipeRefreshLayout;
	/**
	 * Timeline source; also handed to NoteDetailActivity through UIManager when an item is tapped.
	 */
	private     FriendTimeLineProvider mProvider;
	private     TimeLineAdapter        mTimeLineAdapter;


	/**
	 * Acts only while the provider exists and is not loading; it scrolls to the top before
	 * starting the refresh animation and expects the swipe layout to be injected already.
	 */
	@Override
    public void tabToRefresh(){
        if (isNotInLoading()) {
            if (mListView != null) {
                mListView.setSelection(0);
            }
            mSwipeRefreshLayout.startRefreshing(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_swiprefresh_layout, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    /**
     * The header redraw is delayed 600 ms, and a board request then asks for the user's subscribed
     * boards with arguments 1, 1; error responses are dropped, so the tip just stays hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                updateHeaderView();
            }
        }, 600);
        boardsUpdateRequest = VellefenPlusApi.getUserSubscribedBoard(
                AccountStore.getCurUid(getActivity()),
                1, 1,
                new RequestListener<BoardsResponse>() {
                    @Override public void onErrorResponse(VolleyError error){

                    }

                    @Override public void onResponse(BoardsResponse response){
                        if (response.getBoardList() != null && !response.getBoardList()
                                .isEmpty()) {
                            WPBoard newBoard = response.getBoardList().get(0);
                            if (newBoard != null) {
                                // A missing stored value reads as 0, so on first run any board
                                // with an update time counts as newer and shows the tip.
                                long time = WLPreferences.getInstance().mGlobal
                                        .getLongValue("G_KEY_BOARD_UPDATE_TIME", 0L);
                                lastUpdateTime = newBoard.getUpdatedAt().getTime();
                                // The response can come after the fragment has detached, hence the
                                // activity check; the tip is then shown on the UI thread.
                                if (time < lastUpdateTime && getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override public void run(){
                                            showBoardTips();
                                        }
                                    });

                                }
                            }
                        }
                    }
                });
    }

	/**
	 * Casts the parent to MainTimelineFragment, so this only works while hosted there as a tab; 1
	 * is its FRAGMENT_TWO, the subscribe tab.
	 */
	public void showBoardTips(){
		((MainTimelineFragment)getParentFragment()).showBoardTips(1, true);
	}

    /**
     * Kept so onDestroy can cancel a board request that is still pending.
     */
    private Request boardsUpdateRequest;

    /**
     * Update time in milliseconds of the first board from the latest board response.
     */
    private long lastUpdateTime;

    @Override
    public void onViewAppearedFirstTime() {
        super.onViewAppearedFirstTime();
        // The first appearance starts a refresh, and with an empty adapter onRefresh loads the
        // cache.
        mSwipeRefreshLayout.startRefreshing(true);
    }

    @Override
    @TargetApi(11)
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().getWindow().getDecorView().setBackgroundDrawable(null);
        mListView.mFooterListener = this;
        // Tapping an item publishes the provider through the static UIManager.mTimeLineProvider
        // and passes the tapped position under KEY_PARAM_INDEX.
        mTimeLineAdapter.mItemSelectListener = new WPNote.itemSelectListener() {
            @Override
            public void onItemSelect(int index) {
                MobclickAgent.onEvent(getActivity(), "UMETapPhoto");
                UIManager.mTimeLineProvider = mProvider;
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("KEY_PARAM_INDEX", index);
                intent.setClass(getActivity(), NoteDetailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                TransactionUtil.doAnimationWith(
                        getActivity(), TransactionUtil.Transaction.GROW_FADE);

            }
        };
        initHeaderList();
        mListView.setAdapter(mTimeLineAdapter);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_dark,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light);
        initListener();
        // Cached sends are restored only when the in-memory map is empty, so a recreated view
        // keeps the entries it already holds.
        if (noteSendCache.isEmpty()) {
            Map<String, SendNoteVo> cachedSends = (Map<String, SendNoteVo>) WPDataCache.getInstance()
                    .getDataByKey("CACHE_KEY_SENDNOTE",
                            new TypeToken<LinkedHashMap<String, SendNoteVo>>() {}.getType());
            if (cachedSends != null && cachedSends.size() > 0) {
                // The restored map becomes failNoteSend and its entries are also copied into
                // noteSendCache, so each restored note sits in both maps.
                failNoteSend = cachedSends;
                LogUtil.d("得到缓存数据" + failNoteSend.size());
                for (Map.Entry<String, SendNoteVo> entry : failNoteSend.entrySet()) {
                    SendNoteVo sendNoteVo = entry.getValue();
                    // Points each draft back at its restored SendNoteVo and marks it SendFail
                    // whatever state was saved.
                    sendNoteVo.getNoteDraft().sendNoteVo = sendNoteVo;
                    sendNoteVo.setStates(NoteDraft.SendNoteStates.SendFail);
                }
                noteSendCache.putAll(failNoteSend);
            }
        }

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    public void initListener(){
        bindObserver();
    }


	private View mHeadView;
	private SendNoteHeaderAdapter mHeaderAdapter;
	private Observer mSendNoteObserver;

	/**
	 * Inflating with the list as parent but not attached gives the header layout params, which
	 * updateHeaderView needs in order to set its height.
	 */
	private void initHeaderList(){
		mHeadView = getActivity().getLayoutInflater().inflate(R.layout.head_list_sendnote,mListView,false);
		ListView headList = (ListView) mHeadView.findViewById(R.id.head_sendnote_list);
		mHeaderAdapter = new SendNoteHeaderAdapter(getActivity());
		headList.setAdapter(mHeaderAdapter);
		mListView.addHeaderView(mHeadView);
	}

    /**
     * Provider and adapter are built here so they exist before onCreateView and onViewCreated use
     * them; the provider gets this fragment as its consumer.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mProvider = new FriendTimeLineProvider(this, getActivity());
        mTimeLineAdapter = new TimeLineAdapter(getActivity(), Picasso.with(getActivity()));

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * RESET only redraws the current items; any other type replaces the adapter items with data,
     * which must be a List<WPNote>, stops the spinner and lets the footer react to the item count.
     */
    @Override
    public void didFinishedLoadingData(DataProvider provider, Object data, LoadingType type) {
        LogUtil.d(Thread.currentThread().getId() + "finisheUI");
        if (type == LoadingType.RESET) {
            mTimeLineAdapter.notifyDataSetChanged();
        } else {
            mTimeLineAdapter.setItems((List<WPNote>) data);
            mTimeLineAdapter.notifyDataSetChanged();
            mSwipeRefreshLayout.setRefreshing(false);
            mListView.changeFooterView(((List<WPNote>) data).size());
        }
    }

    @Override
    public void didLoadDataFail(DataProvider provider, String failMsg, LoadingType type) {
        // Stops the spinner, shows the failure as a toast and puts the same message in the list
        // footer.
        mSwipeRefreshLayout.setRefreshing(false);
        UIManager.getInstance().showNoticeToast(failMsg, 1);
        mListView.setNoticeFooter(failMsg, "", null, "", null);
    }

    @Override
    public void onRefresh() {
        if (mTimeLineAdapter.getCount() > 0) {
            mProvider.loadNew();
        } else {
            mProvider.loadCache();
        }

    }

    @Override
    public void onLoadMore() {
        mProvider.loadMore();
    }

    /**
     * Footer shown when a load returns no items, built from two string resources.
     */
    @Override
    public WPNoticeFootView getEmptyContentFooter() {
        WPNoticeFootView wpNoticeFootView = WPNoticeFootView.newInstance(getActivity());
        wpNoticeFootView.setMsgLine1Text(
                WApplication.getContext().getString(R.string.no_data_return));
        wpNoticeFootView.setMsgLine2Text(
                WApplication.getContext().getString(R.string.may_no_friend));
        return wpNoticeFootView;
    }


    /**
     * Reaching the footer requests the next page, just as onLoadMore does.
     */
    @Override
    public void footViewVisible() {
        mProvider.loadMore();
    }

    /**
     * The delete watcher is registered with this fragment as key and removed in onDestroy; the
     * send observer is kept in mSendNoteObserver so onDestroyView can delete it.
     */
    private void bindObserver(){
        //监听Note删除
        WPWatcherManager.getInstance()
                .addNoteDeleteWatcher(this, new Observer() {
                    @Override
                    public void update(Observable observable, Object data) {
                        LogUtil.d("接受到note删除通知" + data);
                        // Empty or null ids are ignored; the adapter is edited on the main thread,
                        // while the provider cache is cleared right away on the calling thread.
                        final String noteId = (String) data;
                        if (!StringUtil.isEmpty(noteId)) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                            // The loop breaks right after the removal, so the for-each iterator is
                            // not advanced over a list that has just changed.
                            for (WPNote wpNote : mTimeLineAdapter.getItems()) {
                                if (noteId.equals(wpNote.getNoteId())) {
                                    LogUtil.d("找到并删掉" + noteId);
                                    mTimeLineAdapter.getItems().remove(wpNote);
                                    mTimeLineAdapter.notifyDataSetChanged();
                                    new Handler(Looper.getMainLooper())
                                            .postDelayed(new Runnable() {
                                                @Override
                                                public void run() {

                                                    // A second redraw runs 100 ms after the first one.
                                                    mTimeLineAdapter.notifyDataSetChanged();
                                                }
                                            }, 100);
                                    break;
                                }
                            }
                            }
                            });
                            mProvider.removeCache(noteId);
                        }
                    }});

        //监听Note发送
        SendNoteWatcher.getInstance().addObserver(mSendNoteObserver = new Observer() {
            @Override
            public void update(Observable observable, Object data){
                final SendNoteVo sendNoteVo = (SendNoteVo) data;
                LogUtil.d("接收到note发送通知" + sendNoteVo.getStates().value());
                // Notifications that arrive while detached are dropped before any map is touched.
                if (getActivity() == null) {
                    return;
                }
                // Only the first notification for a uuid lands here; a note not yet saved is added
                // to failNoteSend and persisted, shown in the header, and the list scrolls to the
                // top after 500 ms. A restored note is already in both maps and skips this block.
                if (!noteSendCache.containsKey(sendNoteVo.uuid)) {
				/*如果不在队列中的先判断此note是否是之前发送失败的,这里两个Map都有这个note说明
				此note之前发送失败
				*/
                    if (!failNoteSend.containsKey(sendNoteVo.uuid)) {
                        LogUtil.d("添加到cache");
                        failNoteSend.put(sendNoteVo.uuid, sendNoteVo);
                        WPDataCache.getInstance()
                                .saveObjectToCacheByKey(failNoteSend,
                                        "CACHE_KEY_SENDNOTE");
                    }
                    noteSendCache.put(sendNoteVo.uuid, sendNoteVo);
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run(){
                            mListView.setSelection(0);
                        }
                    }, 500);
                }
                LogUtil.d(
                        "[sending] bitmap " + sendNoteVo.getThumbBitmap() + " state " +
                        sendNoteVo.getStates() + " process " +
                        sendNoteVo.getUploadProcess());
			/*如果是发送完成或者用户手动取消了，那就不需要再记录了*/
                if (sendNoteVo.getStates() == NoteDraft.SendNoteStates.SendFinished ||
                    sendNoteVo.getStates() == NoteDraft.SendNoteStates.Cancel) {
                    if (failNoteSend.containsKey(sendNoteVo.uuid)) {
                        LogUtil.d("从cache移除");
                        failNoteSend.remove(sendNoteVo.uuid);
                        WPDataCache.getInstance()
                                .saveObjectToCacheByKey(failNoteSend,
                                        "CACHE_KEY_SENDNOTE");
                    }
				/*等到完成后再把adapter中的数据清理掉*/
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run(){
                            LogUtil.d("[sending] 发送完成或者取消发送，在1秒之后从listView中清理掉");
                            noteSendCache.remove(sendNoteVo.uuid);
                            updateHeaderView();
                            tabToRefresh();
                        }
                    }, 600);
                }
                // Every notification redraws the header on the UI thread, so state and upload
                // progress stay current.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run(){
                        updateHeaderView();
                    }
                });
            }
        });
    }

	/**
	 * Pixel height of one header row; the header is this times the entry count, e.g. 3 sends give
	 * 156 dp and none gives 0.
	 */
	int _52DP = Utils.dpToPix(52);
	/**
	 * Insertion-ordered, so header rows follow the order in which sends were first seen; keyed by
	 * send uuid.
	 */
	private Map<String, SendNoteVo> noteSendCache = new LinkedHashMap<>();
	/**
	 * The sends persisted under CACHE_KEY_SENDNOTE; saved again after each add or removal.
	 */
	private Map<String, SendNoteVo> failNoteSend   = new LinkedHashMap<>();

	/**
	 * Needs the header from initHeaderList; the adapter gets a fresh list copy of the map values
	 * rather than the map's live view.
	 */
	public void updateHeaderView(){
		LogUtil.d("[sending] 更新UI " + noteSendCache.size());
		mHeadView.getLayoutParams().height = _52DP * noteSendCache.size();
		mHeaderAdapter.setItems(new ArrayList<SendNoteVo>(noteSendCache.values()));
		mHeaderAdapter.notifyDataSetChanged();
		mHeadView.requestLayout();
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the send observer goes here; the delete watcher and the provider consumer are
        // released in onDestroy.
        SendNoteWatcher.getInstance().deleteObserver(mSendNoteObserver);
        mSendNoteObserver = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the delete watcher keyed by this fragment, cancels a pending board request and
        // detaches the provider so no load results reach a destroyed fragment.
        WPWatcherManager.getInstance().removeListener(this);
        if (boardsUpdateRequest != null)
            boardsUpdateRequest.cancel();
        if (mProvider != null)
            mProvider.clearConsumer();
    }

    @Override
    public boolean isNotInLoading() {
        // False before onAttach, when there is no provider yet, and while a load is running.
        return mProvider != null && !mProvider.isLoading;
    }


}
