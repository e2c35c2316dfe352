/*
 * Shows the boards that one user subscribes to, where the user is taken from the user_id query
 * parameter of the launching Intent's data URI. onCreate calls initData, initView and initListener
 * in that order. initData reads the id and works out whether it is the signed-in account, initView
 * builds the adapter and provider from it, and initListener wires the footer, pull-to-refresh,
 * item taps and subscription watchers. UserSubscribesProvider reports results through the
 * DataConsumer callbacks, which replace the adapter's items and stop the spinner. The signed-in
 * owner gets an edit mode in which taps unsubscribe; for other users the list runs in subscribe
 * mode and watcher events only flip each board's subscribed flag.
 */
package com.vellefen.plus.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.wpvolley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.core.provider.UIRequestListener;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.core.utils.StringUtil;
import com.vellefen.core.utils.TransactionUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.base.SwipePlusActivity;
import com.vellefen.plus.dataProvider.UserSubscribesProvider;
import com.vellefen.plus.model.WPBoard;
import com.vellefen.plus.network.VellefenPlusApi;
import com.vellefen.plus.network.watcher.WPWatcherManager;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.plus.system.UIManager;
import com.vellefen.plus.ui.adapter.UserSubscribesAdapter;
import com.vellefen.plus.ui.footView.WPNoticeFootView;
import com.vellefen.plus.ui.itemView.UserSubscribesView;
import com.vellefen.plus.ui.widget.CustomDialog;
import com.vellefen.plus.ui.widget.WPListView;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class UserSubscribesActivity extends SwipePlusActivity implements DataConsumer {

    @InjectView(R.id.user_subscribe_list)
    WPListView mList;
    @InjectView(R.id.user_subscribe_swip)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @InjectView(R.id.user_subscribe_edit)
    TextView mEdit;
    @InjectView(R.id.user_subscribe_edit_ok)
    TextView mEditOk;

    /**
     * Id of the user whose subscriptions are listed; the provider and the owner check both depend
     * on it.
     */
    private String mUserId;
    private UserSubscribesAdapter mAdapter;
    private UserSubscribesProvider mProvider;
    /**
     * True only when mUserId equals the signed-in uid. It selects the adapter mode, the footer
     * action button and how the watcher events update the list.
     */
    private boolean mIsCurrentUser;
    /**
     * Set by the subscribe watcher for the owner's own list and consumed once in onResume, so a
     * board subscribed elsewhere appears after returning here.
     */
    private boolean mNeedRefreshOnResume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_subscribes);
        ButterKnife.inject(this);
        // initData must run before initView, because the provider is constructed with mUserId and
        // the adapter mode depends on mIsCurrentUser.
        initData();
        initView();
        initListener();
        // Records an analytics event through MobclickAgent each time the screen is created.
        MobclickAgent.onEvent(me, "UMEAlbumList", "user subscribe");
    }

    @OnClick(R.id.user_subscribe_cancel)
    public void clickOnCancel() {
        this.onBackPressed();
    }

    /**
     * Enters edit mode, in which an item tap goes to doDelete instead of opening the board. Only
     * the confirm button stays visible, and notifyDataSetChanged redraws the rows under the new
     * mode.
     */
    @OnClick(R.id.user_subscribe_edit)
    public void clickOnEdit() {
        MobclickAgent.onEvent(me, "UMETapSubEdit");
        mEditOk.setVisibility(View.VISIBLE);
        mEdit.setVisibility(View.INVISIBLE);
        mAdapter.setMode(UserSubscribesAdapter.UserSubscribeMode.edit);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Leaves edit mode: the buttons swap back and rows are redrawn in normal mode, so taps open
     * the board timeline again.
     */
    @OnClick(R.id.user_subscribe_edit_ok)
    public void clickOnEditOK() {
        mEditOk.setVisibility(View.INVISIBLE);
        mEdit.setVisibility(View.VISIBLE);
        mAdapter.setMode(UserSubscribesAdapter.UserSubscribeMode.normal);
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public void initData() {
        super.initData();
        // The id is read only from the data URI's query string; Intent extras are not consulted.
        if (getIntent() != null && getIntent().getData() != null) {
            mUserId = getIntent().getData().getQueryParameter("user_id");
        }
        // A missing or empty id shows a toast made of the user and lost strings with "id" between
        // them, then leaves the screen.
        if (StringUtil.isEmpty(mUserId)) {
            UIManager.getInstance().showNoticeToast(WApplication.getContext().getString(R.string.user) + "id"
                    + WApplication.getContext().getString(R.string.lost), Toast.LENGTH_SHORT);
            onBackPressed();
            return;
        }
        // If the ids differ, mIsCurrentUser keeps its default false.
        if (mUserId.equals(AccountStore.getCurUid(this))) {
            mIsCurrentUser = true;
        }
    }

    @Override
    public void initView() {
        mAdapter = new UserSubscribesAdapter(this);
        mProvider = new UserSubscribesProvider(this, mUserId);
        mList.setAdapter(mAdapter);

        // Viewers of someone else's list get subscribe mode, and both edit buttons are hidden so
        // edit mode cannot be entered.
        if (!mIsCurrentUser) {
            mAdapter.setMode(UserSubscribesAdapter.UserSubscribeMode.subscribe);
            mEdit.setVisibility(View.INVISIBLE);
            mEditOk.setVisibility(View.INVISIBLE);
        }

        // Both progress margins are set to zero, so the spinner is not offset from the layout's
        // top or bottom edge.
        int loadTopMargin = 0;
        int loadBottomMargin = 0;
        mSwipeRefreshLayout.setProgressTopMargin(loadTopMargin);
        mSwipeRefreshLayout.setProgressBottomMargin(loadBottomMargin);


        mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_dark,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before refreshing, so one subscribe event causes at most one
        // refresh.
        if (mNeedRefreshOnResume) {
            mNeedRefreshOnResume = false;
            mSwipeRefreshLayout.startRefreshing(true);
        }
    }

    @Override
    public void onViewAppearedFirstTime() {
        super.onViewAppearedFirstTime();
        // The first appearance starts a refresh. onRefresh then finds the adapter empty and asks
        // the provider for its cache first.
        mSwipeRefreshLayout.startRefreshing(true);
    }

    @Override
    public void initListener() {
        mList.setFooterListener(new WPListView.FooterStateListener() {
            @Override
            public WPNoticeFootView getEmptyContentFooter() {
                // The footer has no icon and always carries the no_board_subscribe_text message.
                WPNoticeFootView footView = WPNoticeFootView.newInstance(UserSubscribesActivity.this);
                footView.setIcon(null);
                if (UserSubscribesActivity.this.mIsCurrentUser) {
                    // Only the owner gets the action button. It returns RESULT_OK with
                    // album_is_empty set to true, so the launching screen can tell the list was
                    // empty.
                    footView.setActionBtnText(R.string.no_board_subscribe,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent data = new Intent();
                                    data.putExtra("album_is_empty", true);
                                    UserSubscribesActivity.this.setResult(RESULT_OK, data);
                                    UserSubscribesActivity.this.finish();
                                }
                            });
                }
                footView.setMsgLine2Text(UserSubscribesActivity.this.getString(R.string.no_board_subscribe_text));
                return footView;
            }

            @Override
            public void footViewVisible() {
                // A visible footer triggers the next page, the same as onLoadMore.
                UserSubscribesActivity.this.mProvider.loadMore();
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // An empty adapter loads cached data first, and a filled one asks for new data.
                // For example, the first refresh after launch finds 0 items and calls loadCache.
                if (UserSubscribesActivity.this.mAdapter.isEmpty()) {
                    UserSubscribesActivity.this.mProvider.loadCache();
                } else {
                    UserSubscribesActivity.this.mProvider.loadNew();
                }
            }

            @Override
            public void onLoadMore() {
                UserSubscribesActivity.this.mProvider.loadMore();
            }
        });

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows that are UserSubscribesView react; taps on any other view, such as a
                // footer, are ignored.
                if (view instanceof UserSubscribesView) {
                    if (UserSubscribesActivity.this.mAdapter.getMode() == UserSubscribesAdapter.UserSubscribeMode.edit) {
                        UserSubscribesView usView = (UserSubscribesView) view;
                        // In edit mode the board id is taken from the adapter item at the tapped
                        // position before the confirm dialog opens.
                        UserSubscribesActivity.this.doDelete(position, UserSubscribesActivity.this.mAdapter.getItem(position).getBoardId(), usView);

                    } else {
                        WPBoard board = UserSubscribesActivity.this.mAdapter.getItem(position);
                        // Boards with category id 1 open through the public timeline URL. Other
                        // boards have their update count reset to 0 and are redrawn before their
                        // timeline opens, so the count shown on the row clears right away.
                        if (board.getCategoryId() == 1) {
                            ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getUrlPublicBoardTimeLineUrl(board), TransactionUtil.Transaction.PUSH_IN);
                        } else {
                            board.setUpdateCount(0);
                            UserSubscribesActivity.this.mAdapter.notifyDataSetChanged();
                            ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getUrlBoardTimeLineUrl(board), TransactionUtil.Transaction.PUSH_IN);
                        }
                    }
                }
            }
        });
        // The subscribe watcher receives the board id as a String. For the owner's own list it
        // only schedules a refresh, because the new board is not among the current items. For
        // another user's list it marks the first matching board as subscribed and stops.
        WPWatcherManager.getInstance().addBoardSubscribe(this, new Observer() {
            @Override
            public void update(final Observable observable, Object data) {
                LogUtil.d("接受专辑订阅通知");
                String boardId = (String) data;
                if (!StringUtil.isEmpty(boardId)) {
                    if (UserSubscribesActivity.this.mIsCurrentUser) {
                        UserSubscribesActivity.this.mNeedRefreshOnResume = true;
                    } else {
                        for (WPBoard board : UserSubscribesActivity.this.mAdapter.getItems()) {
                            if (boardId.equals(board.getBoardId())) {
                                board.setSubscribed(true);
                                UserSubscribesActivity.this.mAdapter.notifyDataSetChanged();
                                return;
                            }
                        }
                    }
                }
            }
        });

        // The unsubscribe watcher finds the first board with the given id. The owner's list drops
        // that row; another user's list only clears its subscribed flag. Either way the list is
        // redrawn once and the search stops.
        WPWatcherManager.getInstance().addBoardUnSubscribe(this, new Observer() {
            @Override
            public void update(final Observable observable, Object data) {
                LogUtil.d("接受专辑解除订阅通知");
                String boardId = (String) data;
                if (!StringUtil.isEmpty(boardId)) {
                    for (WPBoard board : UserSubscribesActivity.this.mAdapter.getItems()) {
                        if (boardId.equals(board.getBoardId())) {
                            if (UserSubscribesActivity.this.mIsCurrentUser) {
                                UserSubscribesActivity.this.mAdapter.remove(board);
                            } else {
                                board.setSubscribed(false);
                            }
                            UserSubscribesActivity.this.mAdapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
            }
        });
    }

    /**
     * The unsubscribe request is sent only after the user confirms. The row holding that board
     * is removed only when the server reports success. On failure the list
     * stays as it was and a toast is shown.
     */
    private void doDelete(final int position, final String boardId, UserSubscribesView usView) {
        new CustomDialog.Builder(this)
                .setMessage(R.string.confirm_delete)
                .setNegativeButton(R.string.alert_dialog_cancel, null)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The request starts only from the positive button; the negative button
                        // has no listener and only closes the dialog.
                        VellefenPlusApi.unSubscribeBoard(boardId, new UIRequestListener<String>() {
                            @Override
                            public void UIResponse(String response) {
                                // The row is found again by board id rather than by the tapped
                                // position, because the list can change between the tap and the
                                // server reply.
                                for (WPBoard board : UserSubscribesActivity.this.mAdapter.getItems()) {
                                    if (boardId.equals(board.getBoardId())) {
                                        UserSubscribesActivity.this.mAdapter.remove(board);
                                        UserSubscribesActivity.this.mAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }

                            @Override
                            public void UIErrorResponse(VolleyError error) {
                                LogUtil.e(error);
                                UIManager.getInstance().showNoticeToast(WApplication.getContext().getString(R.string.unsubscribe_fail), Toast.LENGTH_SHORT);
                            }
                        });

                    }
                })
                .create().
                show();
    }

    @Override
    public void finish() {
        // Every finish, including the one from the empty-footer button, leaves with the POP_OUT
        // transition.
        finishWithAnim(TransactionUtil.Transaction.POP_OUT);
    }

    @Override
    public void initResourceAndColor() {
    }

    @Override
    public void didFinishedLoadingData(DataProvider provider, Object objects, LoadingType type) {
        // The adapter's whole content is replaced by the list handed over, whatever the
        // LoadingType. The footer is then chosen from that list's size.
        List<WPBoard> boards = (List<WPBoard>) objects;
        this.mAdapter.setItems(boards);
        mAdapter.notifyDataSetChanged();
        mList.changeFooterView(boards.size());
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void didLoadDataFail(DataProvider provider, String failMsg, LoadingType type) {
        // A failure shows the message both as a toast and in the list footer, and stops the
        // spinner so another pull can retry.
        UIManager.getInstance().showNoticeToast(failMsg, Toast.LENGTH_SHORT);
        mList.setNoticeFooter(failMsg, null, null, null, null);
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected void onDestroy() {
        // The provider consumer and the watcher listeners are detached before super.onDestroy, so
        // later callbacks no longer reach this activity.
        mProvider.clearConsumer();
        WPWatcherManager.getInstance().removeListener(this);
        super.onDestroy();
    }
}
