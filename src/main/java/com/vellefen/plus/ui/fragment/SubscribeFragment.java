/*
 * Shows the current user's subscribed boards in a pull-to-refresh list fed by a
 * UserSubscribesProvider, with the fragment as its DataConsumer. onAttach reads the user id and
 * builds the adapter and provider, views are bound in onViewCreated, and listeners are wired in
 * onActivityCreated. The first appearance shows the spinner and loads the cache, and when that
 * cache result arrives didFinishedLoadingData starts a network refresh. Watcher notifications keep
 * the list current: a subscribe marks a refresh for the next onResume, and an unsubscribe drops
 * the board locally.
 */
package com.vellefen.plus.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import butterknife.ButterKnife;
import butterknife.InjectView;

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
import com.vellefen.plus.dataProvider.UserSubscribesProvider;
import com.vellefen.plus.model.WPBoard;
import com.vellefen.plus.network.VellefenPlusApi;
import com.vellefen.plus.network.watcher.WPWatcherManager;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.plus.system.UIManager;
import com.vellefen.plus.ui.activity.MainActivity;
import com.vellefen.plus.ui.adapter.UserSubscribesAdapter;
import com.vellefen.plus.ui.footView.WPNoticeFootView;
import com.vellefen.plus.ui.itemView.UserSubscribesView;
import com.vellefen.plus.ui.widget.CustomDialog;
import com.vellefen.plus.ui.widget.WPListView;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class SubscribeFragment extends BaseFragment implements DataConsumer {

	@InjectView(R.id.common_list_view)
	WPListView mList;
	@InjectView(R.id.common_swip)
	SwipeRefreshLayout mSwipeRefreshLayout;
	private MainActivity mMainActivity;
	private UserSubscribesAdapter mAdapter;
	private UserSubscribesProvider mProvider;
	/**
	 * Set by the board-subscribe observer and cleared by onResume, so several subscribes while
	 * away cause one refresh on return.
	 */
	private boolean mNeedRefreshOnResume;
	/**
	 * Read in onAttach before the provider is built, so the provider serves the account that was
	 * current at attach time.
	 */
	private String mUserId;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMainActivity = (MainActivity) activity;
		// Must come before the provider is constructed, because the provider takes mUserId.
		initData();
		mAdapter = new UserSubscribesAdapter(mMainActivity);
		mProvider = new UserSubscribesProvider(this, mUserId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_subscribe, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Binds mList and mSwipeRefreshLayout; initView and initListener in onActivityCreated use
		// both fields, so they depend on this having run.
		ButterKnife.inject(this, view);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initListener();

		MobclickAgent.onEvent(mMainActivity, "UMEAlbumList", "user subscribe");
	}

	public void initData() {
		mUserId = AccountStore.getCurUid(mMainActivity);
	}

	/**
	 * need invoke after created
	 */
	public void initView() {
		mList.setAdapter(mAdapter);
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
	public void onResume() {
		super.onResume();
		if(mNeedRefreshOnResume){
			mNeedRefreshOnResume = false;
			mSwipeRefreshLayout.startRefreshing(true);
		}
	}

	/**
	 * set footer state listener ,set listener for swipL,  init listener for watcher.
	 */
	public void initListener() {

		// The footer supplies the empty-list notice, and when the footer becomes visible the
		// provider is asked for the next page.
		mList.setFooterListener(new WPListView.FooterStateListener() {

			@Override
			public WPNoticeFootView getEmptyContentFooter() {
				WPNoticeFootView footView = WPNoticeFootView.newInstance(mMainActivity);
				footView.setIcon(null);
				footView.setActionBtnText(R.string.no_board_subscribe, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent request = new Intent().putExtra("album_is_empty", true);
						mMainActivity.goTotHotNotes();
					}
				});
				footView.setMsgLine2Text(getString(R.string.no_board_subscribe_text));
				return footView;
			}

			@Override
			public void footViewVisible() {
				mProvider.loadMore();
			}
		});


		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mProvider.loadNew();
			}

			@Override
			public void onLoadMore() {
				mProvider.loadMore();
			}
		});

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (view instanceof UserSubscribesView) {
					WPBoard board = mAdapter.getItem(position);
					// Boards with category id 1 open the public board timeline and keep their
					// update count; any other board has its update count zeroed and the list
					// redrawn before its own timeline opens.
					if (board.getCategoryId() == 1) {
						//公共专辑
						ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getUrlPublicBoardTimeLineUrl(board), TransactionUtil.Transaction.PUSH_IN);
					} else {
						board.setUpdateCount(0);
						mAdapter.notifyDataSetChanged();
						ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getUrlBoardTimeLineUrl(board), TransactionUtil.Transaction.PUSH_IN);
					}
				}
			}
		});
		// Both observers are registered with this fragment as the key, which is the key
		// removeListener(this) uses in onDestroy to drop them.
		WPWatcherManager.getInstance().addBoardSubscribe(this, new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				LogUtil.d("接受专辑订阅通知");
				String boardId = (String) data;
				if (!StringUtil.isEmpty(boardId)) {
					// Only a non-empty board id counts, and the reload itself waits for onResume.
					mNeedRefreshOnResume = true;
				}
			}
		});

		WPWatcherManager.getInstance().addBoardUnSubscribe(this, new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				LogUtil.d("接受专辑解除订阅通知");
				String boardId = (String) data;
				if (!StringUtil.isEmpty(boardId)) {
					//遍历
					for(WPBoard board : mAdapter.getItems()){
						if(boardId.equals(board.getBoardId())) {
							//remove from list.
							mAdapter.remove(board);
							mAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}
		});
	}

	@Override
	public void tabToRefresh() {
		// A tab tap while the provider is loading is ignored; otherwise the list scrolls to the
		// top before the refresh starts.
		if (this.isNotInLoading()) {
			mList.setSelection(0);
			mSwipeRefreshLayout.startRefreshing(true);
		}
	}

	@Override
	public void onViewAppearedFirstTime() {
		super.onViewAppearedFirstTime();
		// Spinner first, then the cached list; didFinishedLoadingData follows a cache result with
		// a network refresh.
		mSwipeRefreshLayout.setRefreshing(true, true);
		mProvider.loadCache();
	}

	@Override
	public void onViewAppearedNotFirstTime() {
		super.onViewAppearedNotFirstTime();
		// Coming back to an empty list retries through tabToRefresh, which still does nothing
		// while a load is running.
		if (mAdapter.isEmpty()) {
			tabToRefresh();
		}
	}

	private void doDelete(final int position, final String boardId, final UserSubscribesView usView) {
		// On OK the board is unsubscribed on the server; on success the row at the position
		// captured when the dialog was built is removed, and on failure the error is logged and a
		// toast is shown.
		new CustomDialog.Builder(mMainActivity)
				.setMessage(R.string.confirm_delete)
				.setNegativeButton(R.string.alert_dialog_cancel, null)
				.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								VellefenPlusApi.unSubscribeBoard(boardId,
										new UIRequestListener<String>() {
											@Override
											public void UIResponse(String response) {
												mAdapter.remove(position);
												mAdapter.notifyDataSetChanged();
											}

											@Override
											public void UIErrorResponse(VolleyError error) {
												LogUtil.e(error);
												UIManager.getInstance().showNoticeToast(WApplication.getContext().getString(R.string.unsubscribe_fail), 0);
											}
										});
							}
						}).create().show();
	}

	@Override
	public void didFinishedLoadingData(DataProvider provider, Object objects, LoadingType type) {
		// The spinner stops for every result, including a null one, which leaves the adapter as it
		// was. Example: a cache load of 5 boards hands all 5 to setItems, passes 5 to
		// changeFooterView and then starts a network refresh, whose result goes through setItems
		// again.
		mSwipeRefreshLayout.setRefreshing(false);
		if (objects != null) {
			List<WPBoard> boards = (List<WPBoard>) objects;
			mAdapter.setItems(boards);
			mAdapter.notifyDataSetChanged();
			mList.changeFooterView(boards.size());
			if (type == LoadingType.LOAD_CACHE) {
				mSwipeRefreshLayout.startRefreshing(true);
			}
		}

	}

	@Override
	public void didLoadDataFail(DataProvider provider, String failMsg, LoadingType type) {
		// The failure text is shown twice, once as a toast and once as the list footer, before the
		// spinner stops.
		UIManager.getInstance().showNoticeToast(failMsg, 0);
		mList.setNoticeFooter(failMsg, null, null, null, null);
		mSwipeRefreshLayout.setRefreshing(false);
	}

	@Override
	public void onDestroy() {
		// The provider is told to drop its consumer, and the watcher observers are removed by the
		// same key they were added under.
		mProvider.clearConsumer();
		WPWatcherManager.getInstance().removeListener(this);
		super.onDestroy();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public boolean isNotInLoading() {
		// False before onAttach creates the provider, so tabToRefresh does nothing that early.
		return mProvider != null && !mProvider.isLoading;
	}
}
