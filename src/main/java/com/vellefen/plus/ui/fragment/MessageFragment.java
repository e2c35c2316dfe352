/*
 * Shows three notification lists (friends feed, messages, direct messages) in one pull-to-refresh
 * list and swaps the adapter when a tab header is tapped. A tab switch or pull goes through
 * gotoListViewByType, which shows the in-memory list, loads the database cache on an AsyncTask, or
 * starts a network request. The HTTP callbacks fill the shared lists and tables and then post a
 * result code to mHandler, which feeds the adapters and ends the refresh or load-more state.
 * Unread counters live on the host activity: resetPullMessageLocalCache zeroes them, and
 * displayNewMessageIcon reads them to show badges and pick the tab to open. Each tab pages with a
 * max-id cursor, and an empty or "0" cursor marks a first page that replaces both the list and its
 * stored rows. On a message refresh, the downloaded page is compared with the newest stored row,
 * and two title rows are inserted to split new items from already-seen ones.
 */
package com.vellefen.plus.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellefen.plus.BaseFragment;
import com.vellefen.plus.HttpVellefenPlusService;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.adapter.DMAdapter;
import com.vellefen.plus.adapter.FriendsFeedAdapter;
import com.vellefen.plus.adapter.MessageAdapter;
import com.vellefen.plus.manager.DirectMessageManager;
import com.vellefen.plus.manager.MessageManager;
import com.vellefen.plus.manager.PushMessageManager;
import com.vellefen.plus.manager.UserManager;
import com.vellefen.plus.model.DirectMessage;
import com.vellefen.plus.model.Message;
import com.vellefen.plus.model.Note;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.ui.activity.BaseFragmentActivity;
import com.vellefen.plus.ui.activity.IndexActivity;
import com.vellefen.plus.ui.activity.SecondActivity;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.LogUtil;
import com.vellefen.plus.view.BaseOnScrollListener;
import com.vellefen.plus.view.MessageOnScrollListener;
import com.vellefen.plus.view.pull.refresh.PullToRefreshBase;
import com.vellefen.plus.view.pull.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends BaseFragment {

	public static final String TAG = "OldMessageFragment";
	/**
	 * Tab indices. They are also the tags on the three tab layouts and the positions in
	 * mTitleViewList and mRelativeLayoutList, so their order must match the order onCreateView
	 * fills those lists.
	 */
	public static final int INDEX_FRIENDS_FEED = 0;
	public static final int INDEX_MESSAGE = 1;
	public static final int INDEX_DM = 2;
	/**
	 * Result codes sent to mHandler as msg.what. The three success codes share values with the tab
	 * indices but are only matched inside the handler switch.
	 */
	public static final int RESPONSER_ERROR = -1;
	public static final int FRIENDSFEED_RESPONSER_SUCCESS = 0;
	public static final int MESSAGE_RESPONSER_SUCCESS = 1;
	public static final int DM_RESPONSER_SUCCESS = 2;
	public static final int RESPONSER_NETWORK_EXCEPTION = -2;
	/**
	 * Page size for every timeline and DM request, also given to the scroll listener.
	 */
	public static final int COUNT_PER_PAGE = 20;
	/**
	 * Result code for a follow request; arg1 holds the row position, or -1 on failure.
	 */
	public static final int FOLLOW_RESPONSE = 10;
	/**
	 * Passed as the type argument of notifySelfTimeline; nothing in this class assigns it, so it
	 * keeps its default of 0.
	 */
	int mCurrentMessageType;

	/** 0:好友动态 1:消息 2:私信 */
	public int mDisplayType;// 当前通知类型
	/**
	 * Tab whose title text changeTabBg resets to the normal colour. When it equals the tapped tab,
	 * postPageSelect treats the tap as a refresh request.
	 */
	int mLastType;// 前一个通知类型
	LinearLayout mMessageTitleLayout;
	TextView mMessageHeaderTxt;
	ListView mListView;
	MessageOnScrollListener mOnScrollListener;
	MessageAdapter mMessageAdapter;
	private ImageLoader mImageLoader;
	FriendsFeedAdapter mFriendsFeedAdapter;
	DMAdapter mDMAdapter;
	RelativeLayout mRootLayout;
	LayoutInflater mInflater;
	/**
	 * First visible row saved per tab by the scroll listener; gotoListViewByType restores it with
	 * setSelection when the tab is shown again without a refresh.
	 */
	int mFriendsFeedCurrentPosition;
	int mMessageCurrentPosition;
	int mDMCurrentPosition;
	String mSinceId;
	String mFriendsFeedSinceId;
	/**
	 * Paging cursors. A null or empty max id makes the response handler treat the page as a
	 * refresh that replaces the list and its database rows; a set max id makes it append.
	 */
	String mFriendsFeedMaxId;
	String mMessageSinceId;
	String mMessageMaxId;
	String mDMSinceId;
	/**
	 * The DM cursor uses "0" rather than null for the first page, and getDMResponse compares
	 * against that literal before clearing stored rows.
	 */
	String mDMMaxId = "0";

	RelativeLayout mFriendsFeedLayout;
	RelativeLayout mMessageLayout;
	RelativeLayout mDMLayout;
	TextView mFriendsFeedTxt;
	TextView mMessageTxt;
	TextView mDMTxt;
	ImageView mFriendsFeedNewIcon;
	TextView mMessageNewIcon;
	TextView mDMNewIcon;

	/**
	 * True until the first friends-feed cache load, which then forces one network refresh and
	 * clears it.
	 */
	boolean mIsCreate = true;
	boolean mIsRefresh;// 是否下拉刷新
	/**
	 * Lists handed to the adapters by setData. Response callbacks and cache tasks fill or replace
	 * them before posting to mHandler.
	 */
	List<Message> mMessageList = new ArrayList<Message>();
	List<Message> mFriendsFeedList = new ArrayList<Message>();
	List<DirectMessage> mDMList = new ArrayList<DirectMessage>();
	/**
	 * Row index of readedMessageTitle from the last message refresh; it is reapplied when the
	 * message tab is shown again.
	 */
	int mReadedTitlePosition = 0;// 已读的位置
	List<TextView> mTitleViewList = new ArrayList<TextView>();
	List<RelativeLayout> mRelativeLayoutList = new ArrayList<RelativeLayout>();
	/**
	 * Read through the application context while the fragment is constructed, so the strings are
	 * ready before it is attached.
	 */
	String newMessageStr = VellefenPlusApplication.context.getResources()
			.getString(R.string.message_new);
	String readedMessageStr = VellefenPlusApplication.context.getResources()
			.getString(R.string.message_readed);
	/**
	 * Section title rows placed inside mMessageList. These same two instances are later found with
	 * contains and remove, so they must not be recreated.
	 */
	Message newMessageTitle = new Message(newMessageStr, -1);
	Message readedMessageTitle = new Message(readedMessageStr, -1);
	/** 防刷->加载数据->防刷直到数据加载完毕 */
	boolean mFriendsFeedClickEnable = true;
	/**
	 * Each flag is cleared when that tab's download starts and set again on every response path.
	 * postPageSelect only calls refreshByClick while the tab's flag is true.
	 */
	boolean mMessageClickEnable = true;
	boolean mDMClickEnable = true;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment. HTTP
	 * callbacks post their results here, so list and view updates run on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Drops results that arrive before onCreateView has built the list view and all three
			// adapters.
			if (mPullToRefreshListView == null || mFriendsFeedAdapter == null
					|| mMessageAdapter == null || mDMAdapter == null)
				return;
			// Every result, including errors, ends any load-more in progress, which pairs with
			// preLoadMore in the download methods.
			postLoadMore(mPullToRefreshListView, mOnScrollListener);
			switch (msg.what) {
			case FRIENDSFEED_RESPONSER_SUCCESS:
				mPullToRefreshListView.onRefreshComplete();
				// arg1 is the number of downloaded rows. Zero means the server returned nothing
				// more, so endLoadMore is called instead of rebinding the adapter.
				if (msg.arg1 > 0) {
					mFriendsFeedAdapter.setData(mFriendsFeedList);
				} else {
					mPullToRefreshListView.endLoadMore();
				}
				break;
			case MESSAGE_RESPONSER_SUCCESS:

				// arg2 is matchIndex + 1 from getMessageResponse. Example: -98 skips this block
				// and keeps the current header, 0 or 1 only hide it, and 4 hides it and then shows
				// it with the readed title at row 4.
				if (msg.arg2 >= -1) {
					changeMessageTitle(0);
					if (msg.arg2 > 1) {
						changeMessageTitle(msg.arg2);
					}
				}
				if (msg.arg1 > 0) {
					mMessageAdapter.setData(mMessageList);
				} else {
					mPullToRefreshListView.endLoadMore();
				}
				/** 等adapter 刷到 listview,再释放客户端下拉 */
				postDelayed(new Runnable() {
					@Override
					public void run() {
						// Runs on mHandler's thread 500 ms later, because the postDelayed call
						// above is the Handler's own method.
						mPullToRefreshListView.onRefreshComplete();
					}
				}, 500);

				break;
			case DM_RESPONSER_SUCCESS:
				if (msg.arg1 > 0) {
					mDMAdapter.setData(mDMList);
				} else {
					mPullToRefreshListView.endLoadMore();
				}
				/** 等adapter 刷到 listview,再释放客户端下拉 */
				postDelayed(new Runnable() {
					@Override
					public void run() {
						mPullToRefreshListView.onRefreshComplete();
					}
				}, 500);
				break;
			case RESPONSER_ERROR:
				if (mPullToRefreshListView != null) {
					mPullToRefreshListView.onRefreshComplete();
				}
				break;
			case RESPONSER_NETWORK_EXCEPTION:
				if (mPullToRefreshListView != null) {
					mPullToRefreshListView.onRefreshComplete();
				}
				break;
			case FOLLOW_RESPONSE:

				// arg1 indexes mMessageList. -1 shows the failure toast; any other value marks
				// that row's sender as followed.
				if (mMessageList.size() != 0) {
					if (msg.arg1 == -1) {
						CommonUtil.showToast(mActivity, getResources()
								.getString(R.string.follow_faild));
					} else {
						CommonUtil.showToast(mActivity, getResources()
								.getString(R.string.follow_success));
						Message each = mMessageList.get(msg.arg1);
						each.getFromUser().setFollowed(1);
						// The row keeps the sender as JSON, so the flag is written there as well.
						try {
							each.setFromUserStr(new JSONObject(each.getFromUserStr()).put("followed", 1).toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The updated row is persisted before rebinding, so a later cache load
						// keeps the followed state.
						MessageManager.getInstance().update(each);
						mMessageAdapter.setData(mMessageList);
					}
				}
				break;
			}
		};
	};

	@Override
	public void currentPage(int fromPager, int now) {
		super.currentPage(fromPager, now);

	}

	@Override
	public void beforePage(int now, int toPager) {
		super.beforePage(now, toPager);

	}

	public static interface ActivityFristLoad {
		void isFirstCreate();
	}

	/**
	 * The bundle key written here is read back by initArgs to choose the first tab.
	 */
	public static void show(BaseFragmentActivity activity, int messageType) {
		Bundle bundle = new Bundle();
		bundle.putInt("message_display_type", messageType);
		show(activity, bundle);
	}

	public static void show(BaseFragmentActivity activity, Bundle bundle) {
		activity.addFragment(new MessageFragment(), bundle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageLoader = ImageLoader.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.warnLog(this, "onCreateView", "##execute onCreateView==" + this);
		mInflater = inflater;
		mRootLayout = (RelativeLayout) mInflater.inflate(
				R.layout.notification_list, null);
		mPullToRefreshListView = (PullToRefreshListView) mRootLayout
				.findViewById(R.id.notification_pull_refresh_list);
		mMessageHeaderTxt = (TextView) mRootLayout
				.findViewById(R.id.notification_message_header);
		initTabView();
		initListView();
		// Both lists are fields and are cleared before refilling, so a repeated onCreateView does
		// not add duplicates; the add order must follow the INDEX_ constants.
		mTitleViewList.clear();
		mRelativeLayoutList.clear();
		mTitleViewList.add(mFriendsFeedTxt);
		mTitleViewList.add(mMessageTxt);
		mTitleViewList.add(mDMTxt);
		mRelativeLayoutList.add(mFriendsFeedLayout);
		mRelativeLayoutList.add(mMessageLayout);
		mRelativeLayoutList.add(mDMLayout);
		// Passing false lets displayNewMessageIcon jump to a tab with unread items and load it.
		displayNewMessageIcon(false);
		mMessageLayout.getViewTreeObserver();
		return mRootLayout;
	}

	/**
	 * Binds a tab's adapter and then loads its data; isRefresh forces the network path and
	 * isLoadMore appends the next page. On load-more the adapter is not rebound, so the new page
	 * is added to the list already shown, and the saved scroll position is only restored on a
	 * plain tab switch.
	 */
	public void gotoListViewByType(int currentIndex, boolean isRefresh,
			boolean isLoadMore) {
		LogUtil.debugLog(this, "gotoListViewByType", "--isRefresh=="
				+ isRefresh + ",isLoadMore==" + isLoadMore + "--type=="
				+ currentIndex);
		// The floating header belongs only to the message tab. For that tab, it is restored at the
		// saved title row while the list still holds the new-items title.
		if (currentIndex != INDEX_MESSAGE) {
			changeMessageTitle(0);
		} else if (mMessageList != null && mMessageList.contains(newMessageTitle)) {
			changeMessageTitle(mReadedTitlePosition);
		}
		switch (currentIndex) {
		case INDEX_FRIENDS_FEED:
			if (!isLoadMore && mListView != null) {
				mListView.setAdapter(mFriendsFeedAdapter);
				if (!isRefresh && !isLoadMore) {
					mListView.setSelection(mFriendsFeedCurrentPosition);
				}
			}
			getFriendsFeedList(isRefresh, isLoadMore);
			break;
		case INDEX_MESSAGE:
			if (!isLoadMore && mListView != null) {
				mListView.setAdapter(mMessageAdapter);
				if (!isRefresh && !isLoadMore) {
					mListView.setSelection(mMessageCurrentPosition);
				}
			}
			getMessageList(isRefresh, isLoadMore);
			break;
		case INDEX_DM:
			if (!isLoadMore && mListView != null) {
				mListView.setAdapter(mDMAdapter);
				if (!isRefresh && !isLoadMore) {
					mListView.setSelection(mDMCurrentPosition);
				}
			}
			// The DM adapter receives the current list before getDMList decides where fresh data
			// comes from.
			mDMAdapter.setData(mDMList);
			getDMList(isRefresh, isLoadMore);
			break;
		}
	}

	/**
	 * 切换title和列表
	 * 
	 * @param index
	 * @param newTag
	 *            是否保留前一个类型
	 */
	public void changeTabBg(int index, boolean newTag) {
		// Does nothing until onCreateView has filled the title list.
		if (mTitleViewList.size() == 0)
			return;
		if (newTag) {
			mLastType = mDisplayType;
		} else {
			mLastType = 0;
		}
		mDisplayType = index;
		switch (mDisplayType) {
		case INDEX_FRIENDS_FEED:
			mFriendsFeedLayout.setBackgroundResource(R.drawable.discover_list_press);
			mMessageLayout.setBackgroundResource(R.drawable.discover_list_press_selector);
			mDMLayout.setBackgroundResource(R.drawable.discover_list_press_selector);
			break;
		case INDEX_MESSAGE:
			mFriendsFeedLayout.setBackgroundResource(R.drawable.discover_list_press_selector);
			mMessageLayout.setBackgroundResource(R.drawable.discover_list_press);
			mDMLayout.setBackgroundResource(R.drawable.discover_list_press_selector);
			break;
		case INDEX_DM:
			mFriendsFeedLayout.setBackgroundResource(R.drawable.discover_list_press_selector);
			mMessageLayout.setBackgroundResource(R.drawable.discover_list_press_selector);
			mDMLayout.setBackgroundResource(R.drawable.discover_list_press);
			break;
		}
		// The previous tab is reset first. With newTag false and index 0, both calls hit the same
		// view, and the selected colour is applied last.
		mTitleViewList.get(mLastType).setTextColor(getResources().getColor(R.color.tab_text_color));
		mTitleViewList.get(mDisplayType).setTextColor(getResources().getColor(R.color.tab_text_select_color));
	}

	/**
	 * 初始化标题
	 */
	public void initTabView() {
		mFriendsFeedTxt = (TextView) mRootLayout
				.findViewById(R.id.notification_friendsfeed_txt);
		mFriendsFeedLayout = (RelativeLayout) mRootLayout
				.findViewById(R.id.notification_friendsfeed_layout);
		mFriendsFeedNewIcon = (ImageView) mRootLayout
				.findViewById(R.id.notification_friendsfeed_new_icon);
		// The tag carries the tab index, which titleChangeListener parses back into an int.
		mFriendsFeedLayout.setTag(INDEX_FRIENDS_FEED);
		mFriendsFeedLayout.setOnClickListener(titleChangeListener);

		mMessageTxt = (TextView) mRootLayout
				.findViewById(R.id.notification_message_txt);
		mMessageLayout = (RelativeLayout) mRootLayout
				.findViewById(R.id.notification_message_layout);
		mMessageNewIcon = (TextView) mRootLayout
				.findViewById(R.id.notification_message_new_icon);
		mMessageLayout.setTag(INDEX_MESSAGE);
		mMessageLayout.setOnClickListener(titleChangeListener);

		mDMTxt = (TextView) mRootLayout.findViewById(R.id.notification_dm_txt);
		mDMLayout = (RelativeLayout) mRootLayout
				.findViewById(R.id.notification_dm_layout);
		mDMNewIcon = (TextView) mRootLayout
				.findViewById(R.id.notification_dm_new_icon);
		mDMLayout.setTag(INDEX_DM);
		mDMLayout.setOnClickListener(titleChangeListener);
	}

	/**
	 * 列表初始化
	 */
	public void initListView() {
		mListView = mPullToRefreshListView.getRefreshableView();
		mFriendsFeedAdapter = new FriendsFeedAdapter(mActivity, mImageLoader,
				mInflater);
		mMessageAdapter = new MessageAdapter(mActivity, mImageLoader, mInflater);
		mDMAdapter = new DMAdapter(mActivity, mImageLoader, mInflater);
		// 设置下拉刷新监听器
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Shows the current date and time as the pull header's last-updated label.
						String label = DateUtils.formatDateTime(mActivity
								.getApplicationContext(), System
								.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						LogUtil.debugLog(MessageFragment.this, "onRefresh",
								"--mDisplayType==" + mDisplayType + "mIsCreate=="
										+ mIsCreate);
						// resetPullMessageLocalCache clears the unread counters before
						// gotoListViewByType reads them, so a pull always downloads directly.
						resetPullMessageLocalCache(mDisplayType);
						gotoListViewByType(mDisplayType, true, false);

					}
				});
		// 设置标题变化监听
		MessageOnScrollListener.OnTitleChangeListener onTitleChangeListener = new MessageOnScrollListener.OnTitleChangeListener() {

			@Override
			public void onshow(int position, View view) {
				// The header view sits over the list and shows the section title that has been
				// scrolled past.
				if (mMessageHeaderTxt != null)
					mMessageHeaderTxt.setVisibility(View.VISIBLE);
			}

			@Override
			public void onMove(int offset, boolean top) {
				if (mMessageHeaderTxt != null) {
					// top selects the new-items text. offset is added to the 5 dp top padding, so
					// the header moves with the scroll.
					if (top)
						mMessageHeaderTxt.setText(newMessageStr);
					else
						mMessageHeaderTxt.setText(readedMessageStr);
					mMessageHeaderTxt.setPadding(CommonUtil.dpToPixels(9),
							CommonUtil.dpToPixels(5) + offset, 0,
							CommonUtil.dpToPixels(8));
				}
			}

			@Override
			public void onDismiss(View view) {
				if (mMessageHeaderTxt != null)
					mMessageHeaderTxt.setVisibility(View.GONE);
			}

			@Override
			public void onFirstVisiblePosition(int position) {
				// Stores the position under the tab being shown, so gotoListViewByType can restore
				// it.
				switch (mDisplayType) {
				case INDEX_FRIENDS_FEED:
					mFriendsFeedCurrentPosition = position;
					break;
				case INDEX_MESSAGE:
					mMessageCurrentPosition = position;
					break;
				case INDEX_DM:
					mDMCurrentPosition = position;
					break;
				}
			}
		};
		/** 设置滑动监听器的停顿参数 */
		mOnScrollListener = new MessageOnScrollListener(ImageLoader
				.getInstance(), true, true, COUNT_PER_PAGE);
		// 通知标题切换变化
		mOnScrollListener.setOnTitleChangeListener(onTitleChangeListener);
		mPullToRefreshListView.setOnScrollListener(mOnScrollListener);
		// 设置更多监听
		mOnScrollListener
				.setLoadMoreListener(new BaseOnScrollListener.LoadMoreListViewListener() {

					@Override
					public void onLoadMore() {
						// Passes isRefresh true, so the cache-only branch of the getters is
						// skipped for the next page.
						gotoListViewByType(mDisplayType, true, true);
					}
				});
		mMessageAdapter
				.setMessageFragmentCallBack(new MessageAdapter.MessageFragmentCallBack() {

					@Override
					public void onNameClick(String casuseBy) {

					}

					@Override
					public void onHeadClick(String userId) {
						List<Message> list = MessageManager.getInstance().queryByType(Message.MESSAGE_TYPE);
						LogUtil.debugLog(MessageFragment.this, "onHeadClick", "-- onheadclick localMessageList" + list.size());
						SecondActivity.addProfileFragment(mActivity,
								userId);
					}

					@Override
					public void onPhotoClick(String mid, String from,
											 List<Note> pic_urls, String commentId, String commentUserName) {
						// An empty comment id opens the plain detail view; otherwise the comment
						// id and user name are passed along as well.
						if (TextUtils.isEmpty(commentId)) {
							SecondActivity.addTimeLineDetailFragment(
									mActivity, from, mid, pic_urls);
						} else {
							SecondActivity.addTimeLineDetailFragment(
									mActivity, from, mid, pic_urls, true,
									commentId, commentUserName);
						}
					}

					@Override
					public void onAddIconClick(final String userId,
											   final int position) {
						UserManager.getInstance().toFollowUser(userId, "follow",
								0, new HttpResponseWrapper() {

									@Override
									public void onSuccess(String responseString) {
										try {
											JSONObject obj = new JSONObject(
													responseString)
													.optJSONObject(
															"response");
											android.os.Message message = mHandler
													.obtainMessage();
											message.what = FOLLOW_RESPONSE;
											// Both "success" and "followed_before" count as
											// followed. Any other status sends -1, so the handler
											// shows the failure toast.
											if (!obj.optString("status")
													.equals("success")
													&& !obj.optString("status")
															.equals(
																	"followed_before")) {
												message.arg1 = -1;

											} else {
												// The row position travels through the handler,
												// which applies the change on the handler's thread.
												message.arg1 = position;

											}
											mHandler.sendMessage(message);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onError(String errMsg) {
										android.os.Message message = mHandler
												.obtainMessage();
										message.what = FOLLOW_RESPONSE;
										message.arg1 = -1;
										mHandler.sendMessage(message);
									}
								});
					}
				});
	}

	/** 切换标题后决定直接刷新还是显示缓存 */
	public void postPageSelect(int currentIndex) {
		LogUtil.debugLog(this, "postPageSelect", ",index==" + currentIndex
				+ "--mLastType==" + mLastType);
		// A tab refreshes when it is tapped while already shown (mLastType equals the index), or,
		// for messages and DMs, when the activity holds unread counts; otherwise its cached data
		// is shown. Example: tapping DM from the feed tab with mDMCount 3 clears the badge and
		// refreshes.
		boolean isRefresh = false;
		if (currentIndex == INDEX_FRIENDS_FEED) {// 好友动态
			if (mLastType == currentIndex) {//好友当前列表停留 
				resetPullMessageLocalCache(currentIndex);
				isRefresh = true;
			}
		} else if (currentIndex == INDEX_MESSAGE) {// 消息，互动，赞的角标和红点刷新
			if (mActivity.mMessageCount > 0 || mLastType == currentIndex) {
				resetPullMessageLocalCache(currentIndex);
				isRefresh = true;
			}
		} else if (currentIndex == INDEX_DM) {// 私信
			if (mActivity.mDMCount > 0 || mLastType == currentIndex) {
				resetPullMessageLocalCache(currentIndex);
				isRefresh = true;
			}
		}
		// refreshByClick is skipped while that tab's request is still running, so repeated taps
		// start only one download.
		if (isRefresh) {
			if (currentIndex == INDEX_FRIENDS_FEED && mFriendsFeedClickEnable) {
				mPullToRefreshListView.refreshByClick();
			} else if (currentIndex == INDEX_MESSAGE && mMessageClickEnable) {
				mPullToRefreshListView.refreshByClick();
			} else if (currentIndex == INDEX_DM && mDMClickEnable) {
				mPullToRefreshListView.refreshByClick();
			}
		} else {
			gotoListViewByType(currentIndex, false, false);
		}
	}

	/** 刷新一页同类型数据时需要清空新消息数量 */
	public void resetPullMessageLocalCache(int type) {
		// Counters and badges are only cleared while this fragment is the activity's current one.
		if (mActivity.mCurrentFragment instanceof MessageFragment) {
			switch (type) {
			case INDEX_FRIENDS_FEED:
				mActivity.mFriendsFeedCount = 0;
				if (mFriendsFeedNewIcon != null) {
					mFriendsFeedNewIcon.setVisibility(View.GONE);
				}
				break;
			case INDEX_MESSAGE:
				PushMessageManager.getInstance().resetMessageLocalCache();
				mActivity.mMessageCount = 0;
				if (mMessageNewIcon != null) {
					mMessageNewIcon.setText("");
					mMessageNewIcon.setVisibility(View.GONE);
				}
				((IndexActivity) mActivity).removeNewMessageLayout(1);
				break;
			case INDEX_DM:
				PushMessageManager.getInstance().resetDMLocalCache();
				mActivity.mDMCount = 0;
				if (mDMNewIcon != null) {
					mDMNewIcon.setText("");
					mDMNewIcon.setVisibility(View.GONE);
				}
				((IndexActivity) mActivity).removeNewMessageLayout(9);
				break;
			}
		}
	}

	/**
	 * 根据新消息数量切换标题，显示新消息图标
	 * 
	 * @param isInMessageFragment
	 */
	public void displayNewMessageIcon(boolean isInMessageFragment) {
		// Does nothing until the activity is attached and the badge views exist.
		if (mActivity == null || mFriendsFeedNewIcon == null
				|| mMessageNewIcon == null || mDMNewIcon == null)
			return;
		LogUtil.debugLog(this, "displayNewMessageIcon",
				"--isInMessageFragment==" + isInMessageFragment
						+ ",friendsFeedCount==" + mActivity.mFriendsFeedCount +
						"messageCount==" + mActivity.mMessageCount +
						"dmcount==" + mActivity.mDMCount);
		if (mActivity.mFriendsFeedCount > 0) {// 好友动态
			mFriendsFeedNewIcon.setVisibility(View.VISIBLE);
		} else {
			mFriendsFeedNewIcon.setVisibility(View.GONE);
		}
		if (mActivity.mMessageCount > 0) { // 赞，微互动都归为消息中
			mMessageNewIcon.setVisibility(View.VISIBLE);
			// Counts above 9 show "N", so the badge keeps one character: 12 shows "N" and 3 shows
			// "3".
			String messageCount = mActivity.mMessageCount > 9 ? "N" : ("" + mActivity.mMessageCount);
			mMessageNewIcon.setText(messageCount);
		} else {
			mMessageNewIcon.setVisibility(View.GONE);
		}
		if (mActivity.mDMCount > 0) { // 私信
			mDMNewIcon.setVisibility(View.VISIBLE);
			String dmCount = mActivity.mDMCount > 9 ? "N" : ("" + mActivity.mDMCount);
			mDMNewIcon.setText(dmCount);
		} else {
			mDMNewIcon.setVisibility(View.GONE);
		}

		boolean isRefresh = false;
		// DMs take priority over messages, then the feed. Only DMs and messages force a refresh;
		// unread feed items only select the tab.
		if (!isInMessageFragment) {// 有新消息时，自动切换至存在新消息的列表
			if (mActivity.mDMCount > 0) {
				mDisplayType = INDEX_DM;
				isRefresh = true;
			} else if (mActivity.mMessageCount > 0) {
				mDisplayType = INDEX_MESSAGE;
				isRefresh = true;
			} else if (mActivity.mFriendsFeedCount > 0) {
				mDisplayType = INDEX_FRIENDS_FEED;
			}
		}
		LogUtil.debugLog(this, "displayNewMessageIcon", "--mDisplayType=="
				+ mDisplayType + "--inRefresh==" + isRefresh);
		// isInMessageFragment doubles as newTag, so an automatic switch from outside resets
		// mLastType to 0.
		changeTabBg(mDisplayType, isInMessageFragment);
		if (isRefresh) {
			// When hasNewMessage(false) returns true, the refresh runs directly; otherwise
			// refreshByClick starts it through the pull animation.
			if (((IndexActivity) mActivity).hasNewMessage(false)) {
				gotoListViewByType(mDisplayType, true, false);
			} else {
				mPullToRefreshListView.refreshByClick();
			}
		} else {
			gotoListViewByType(mDisplayType, false, false);
		}
	}

	/** 标题切换 */
	View.OnClickListener titleChangeListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {// 标题切换
			int type = -1;// 切换的标题
			// The tag set in initTabView is turned back into the tab index.
			int index = Integer.parseInt((view.getTag() + ""));
			LogUtil.debugLog(MessageFragment.this, "onClick", "message title on click"
					+ view.getTag() + ",mDisplayType=" + mDisplayType
					+ ",index==" + index);
			// Switching tabs ends any refresh or load-more on the shared list view and records the
			// old tab. Tapping the shown tab sets mLastType equal to it, so postPageSelect
			// refreshes.
			if (mDisplayType != index) {
				postLoadMore(mPullToRefreshListView, mOnScrollListener);
				mPullToRefreshListView.onRefreshComplete();
				type = index;
				changeTabBg(type, true);
			} else {
				mLastType = mDisplayType;
				type = mDisplayType;
			}
			postPageSelect(type);
		}
	};
	HttpResponseWrapper getFriendsFeedResponse = new HttpResponseWrapper() {
		@Override
		public void onSuccess(String responseString) {
			try {
				// 数据响应成功
				JSONArray friendsFeed = new JSONObject(responseString)
						.getJSONArray("response");
				if (mOnScrollListener != null && friendsFeed != null) {
					LogUtil.debugLog(MessageFragment.this,
							"getFriendsFeedResponse", "---mOnScrollListener.loadingMore=="
									+ mOnScrollListener.loadingMore
									+ "--friendsFeedArray=="
									+ friendsFeed.length());
				}
				android.os.Message message = mHandler.obtainMessage(FRIENDSFEED_RESPONSER_SUCCESS);
				if (friendsFeed != null
						&& friendsFeed.length() > 0) {
					// 判断是刷新还是加载更多
					if (TextUtils.isEmpty(mFriendsFeedMaxId)) {
						mFriendsFeedList.clear();
					}
					for (int i = 0; i < friendsFeed.length(); i++) {
						Message everyMessage = new Message(
								friendsFeed.getJSONObject(i), Message.FRIENDSFEED_TYPE);
						mFriendsFeedList.add(everyMessage);
					}
					LogUtil.debugLog(MessageFragment.this, "onSuccess",
							"---download mFriendsFeedList.size=="
									+ mFriendsFeedList.size()
									+ "--mFriendsFeedMaxId=="
									+ mFriendsFeedMaxId);
					message.arg1 = friendsFeed.length();
					mHandler.sendMessage(message);

					// Only a first page replaces stored rows: the table is cleared for this type,
					// then the in-memory list that the refresh just rebuilt is inserted.
					if (TextUtils.isEmpty(mFriendsFeedMaxId)) {// 更新数据库
						long begin = System.currentTimeMillis();
						MessageManager.getInstance().clearByType(
								Message.class, Message.FRIENDSFEED_TYPE);
						long deleteTime = System.currentTimeMillis() - begin;
						LogUtil.debugLog(MessageFragment.this,
					"onSuccess", "---delete time=="
											+ deleteTime + "insert size=="
											+ mFriendsFeedList.size());
						MessageManager.getInstance().insert(mFriendsFeedList);
						long insertTime = System.currentTimeMillis() - begin
								- deleteTime;
						LogUtil.debugLog(MessageFragment.this,
								"onSuccess", "---insertTime=="
										+ insertTime);
					}
				} else {// 没有下载到数据，无更多数据
					message.arg1 = 0;
					mHandler.sendMessage(message);
				}
				// Set again on success and on every failure path, so the tab can refresh again.
				mFriendsFeedClickEnable = true;
			} catch (JSONException e) {
				mFriendsFeedClickEnable = true;
				mHandler.sendEmptyMessage(RESPONSER_ERROR);
				e.printStackTrace();
			}
		}

		@Override
		public void onError(String errorJson) {
			android.os.Message message = mHandler
					.obtainMessage(RESPONSER_ERROR);
			mFriendsFeedClickEnable = true;
			mHandler.sendMessage(message);
		}

		@Override
		public void onConnectedError(String errorString) {
			mFriendsFeedClickEnable = true;
			android.os.Message message = mHandler
					.obtainMessage(RESPONSER_NETWORK_EXCEPTION);
			mHandler.sendMessage(message);
		}
	};
	ResponseWrapper getMessageResponse = new HttpResponseWrapper() {
		public void onSuccess(String responseString) {
			try {
				// 数据响应成功
				JSONObject jsonObj = new JSONObject(responseString);
				JSONArray jsonArray = jsonObj.getJSONArray("response");
				int loadCount = jsonArray.length();

				LogUtil.debugLog(MessageFragment.this,
						"getMessageResponse", "--message download size =="
								+ loadCount + "--mMessageMaxId=="
								+ mMessageMaxId);
				List<Message> messages = new ArrayList<Message>();
				List<Message> newMessageList = new ArrayList<Message>();
				int matchIndex = -99;
				if (loadCount > 0) {// 下载数据大于0条
					for (int i = 0; i < loadCount; i++) {
						Message m = new Message(
								jsonArray.getJSONObject(i), Message.MESSAGE_TYPE);
						messages.add(m);
					}
					if (TextUtils.isEmpty(mMessageMaxId)) { // 刷新
						// Old title rows are removed first. The list is then replaced by the
						// stored page, so the newest local row can be compared.
						removeMessageTitle();
						matchIndex = -1;
						mMessageList = MessageManager.getInstance()
								.queryByType(Message.MESSAGE_TYPE);
						LogUtil.debugLog(MessageFragment.this,
								"getMessageResponse",
								"--  new db mMessageList.size=="
										+ mMessageList.size());
						// With nothing stored, the whole page counts as new, no titles are added,
						// and matchIndex stays -1.
						if (mMessageList.size() == 0) {
							/** 插入 */
							newMessageList.addAll(messages);
						} else {
							// Finds where the newest stored message sits in the download; the rows
							// before it are the new ones.
							matchIndex = buildNewMessageList(mMessageList.get(0),
									messages);
							LogUtil.debugLog(MessageFragment.this,
									"getMessageResponse", "-- position=="
											+ matchIndex);
							// matchIndex 0 means nothing is new and -1 means no overlap with the local
							// list. In both cases the page is shown without section titles.
							if (matchIndex < 1) {
								newMessageList.addAll(messages);
							} else {
								// The list becomes [newTitle, m0..m19], so download item k sits at
								// k + 1. Inserting readedMessageTitle at matchIndex + 1 puts it
								// directly before the first already-seen message. Example: matchIndex 3
								// puts it at index 4, ahead of m3.
								newMessageList.add(newMessageTitle);
								newMessageList.addAll(messages);
								newMessageList.add(matchIndex + 1,
										readedMessageTitle);
							}
						}
						mMessageList.clear();
						mMessageList.addAll(newMessageList);
					} else {
						// Load-more appends the page unchanged, and matchIndex stays -99.
						mMessageList.addAll(messages);
					}

				}
				android.os.Message message = mHandler
						.obtainMessage(MESSAGE_RESPONSER_SUCCESS);
				message.arg1 = loadCount;
				// arg2 carries matchIndex + 1, so the handler can tell three cases apart. It is -98
				// when nothing was loaded or this was a load-more, which leaves the header alone.
				// It is 0 when the match was not found or the local list was empty, which hides
				// the header. It is index + 1 when the local newest row was found at that download
				// index. Example: a match at index 3 sends 4, the row where readedMessageTitle was
				// inserted.
				message.arg2 = matchIndex + 1;
				mHandler.sendMessage(message);
				mMessageClickEnable = true;
				// The table holds only the latest first page, without title rows. It was read
				// above, before this clear, so the comparison uses the previous refresh.
				if (TextUtils.isEmpty(mMessageMaxId)) {// timeline更新数据库
					long begin = System.currentTimeMillis();
					MessageManager.getInstance().clearByType(
							Message.class, Message.MESSAGE_TYPE);
					long deleteTime = System.currentTimeMillis() - begin;
					MessageManager.getInstance().insert(messages);
					long insertTime = System.currentTimeMillis() - begin
							- deleteTime;
					LogUtil.debugLog(MessageFragment.this,"onSuccess","---mMessageList.size==" + mMessageList.size() + "--insertTime" + insertTime + "--deleteTime==" + deleteTime);
				}
			} catch (JSONException e) {
				mMessageClickEnable = true;
				mHandler.sendEmptyMessage(RESPONSER_ERROR);
				e.printStackTrace();
			}

		}

		public void onError(String errorJson) {
			android.os.Message message = mHandler
					.obtainMessage(RESPONSER_ERROR);
			mHandler.sendMessage(message);
			mMessageClickEnable = true;
		};

		public void onConnectedError(String errorString) {
			android.os.Message message = mHandler
					.obtainMessage(RESPONSER_NETWORK_EXCEPTION);
			mHandler.sendMessage(message);
			mMessageClickEnable = true;
		}
	};
	ResponseWrapper getDMResponse = new HttpResponseWrapper() {
		public void onSuccess(String responseString) {
			try {
				// optJSONArray returns null for a missing array. The exception that follows falls
				// into the catch below and is reported as RESPONSER_ERROR.
				JSONArray dmArray = new JSONObject(responseString).optJSONArray("response");
				int size = dmArray.length();
				LogUtil.debugLog(MessageFragment.this,
						"getDMResponse", "--mDMMaxIde==" + mDMMaxId);
				if (size > 0) {
					// A "0" cursor marks the first page, so the list and this user's stored DMs
					// are dropped before the new page is added.
					if ("0".equals(mDMMaxId)) {
						mDMList.clear();
						DirectMessageManager.getInstance().deleteByCurrentUserId(
								StaticCache.currentUserId);
					}
					for (int i = 0; i < size; i++) {
						DirectMessage message = new DirectMessage(dmArray
								.optJSONObject(i));
						mDMList.add(message);
					}
				}
				LogUtil.debugLog(MessageFragment.this,
						"getDMResponse", "--mDMList.size==" + mDMList.size());

				android.os.Message message = mHandler
						.obtainMessage(DM_RESPONSER_SUCCESS);
				message.arg1 = size;
				mHandler.sendMessage(message);
				// Writes the in-memory list to the DM table after the result has been posted.
				DirectMessageManager.getInstance().insert(mDMList);
			} catch (Exception e) {
				mHandler.sendEmptyMessage(RESPONSER_ERROR);
				e.printStackTrace();
			}
			// Placed after the try, so both success and the catch path re-enable the tab.
			mDMClickEnable = true;
		};

		public void onError(String errorJson) {
			android.os.Message message = mHandler
					.obtainMessage(RESPONSER_ERROR);
			mHandler.sendMessage(message);
			mDMClickEnable = true;
		};

		public void onConnectedError(String errorString) {
			android.os.Message message = mHandler
					.obtainMessage(RESPONSER_NETWORK_EXCEPTION);
			mHandler.sendMessage(message);
			mDMClickEnable = true;
		}
	};

	/**
	 * @param isLoadMore
	 *            是否加载更多 if isLoadMore == false ,manually set scroll
	 */
	private void getFriendsFeedList(boolean isRefresh, boolean isLoadMore) {
		// Without a refresh, the in-memory list is shown, or the database cache is loaded on a
		// background task when the list is empty. With a refresh, the network request starts at
		// once.
		if (mFriendsFeedList != null) {
			LogUtil.debugLog(this, "getFriendsFeedList", "cache mFriendsFeedList.size=="
					+ mFriendsFeedList.size() + "--isRefresh==" + isRefresh
					+ "--isLoadMore==" + isLoadMore);
			if (!isRefresh) {// 切换标题时显示缓存
				if (mFriendsFeedList != null && mFriendsFeedList.size() > 0) {
					// 优先现实缓存，再刷新
					mFriendsFeedAdapter.setData(mFriendsFeedList);
				} else {
					new GetFriendsFeedCacheTask().execute(isRefresh, isLoadMore);
				}
			} else {// 直接下拉刷新
				downLoadFriendsFeed(isRefresh, isLoadMore);
			}
		}
	}

	/** 从数据库读取好友动态缓存 */
	public List<Message> getFriendsFeedCache() {
		// Runs on the AsyncTask worker thread, and each stored row goes through parserObject
		// before it is returned.
		List<Message> inDiskCache = MessageManager.getInstance().queryByType(
				Message.FRIENDSFEED_TYPE);
		if (inDiskCache != null && inDiskCache.size() > 0) {
			LogUtil.debugLog(this, "getFriendsFeedCache", "db mFriendsFeedList.size=="
					+ inDiskCache.size());
			int size = inDiskCache.size();
			for (int i = 0; i < size; i++) {
				Message cache = inDiskCache.get(i);
				cache.parserObject();
			}
		}
		return inDiskCache;
	}

	private class GetFriendsFeedCacheTask extends
			AsyncTask<Object, Integer, List<Message>> {
		boolean isRefresh;
		boolean isLoadMore;

		@Override
		protected List<Message> doInBackground(Object... params) {
			// Parameters arrive as boxed Booleans, in the order execute passed them: isRefresh,
			// then isLoadMore.
			isRefresh = (Boolean) params[0];
			isLoadMore = (Boolean) params[1];

			return getFriendsFeedCache();

		}

		protected void onPostExecute(List<Message> result) {
			// An empty cache falls back to a network refresh through the pull animation.
			if (result == null || result.size() == 0) {
				mPullToRefreshListView.refreshByClick();
			} else {
				mFriendsFeedList = result;
				
				if (mFriendsFeedAdapter != null)
					mFriendsFeedAdapter.setData(mFriendsFeedList);
				/** 第一次从本地刚加载所有好友缓存时，直接从网络刷新 */
				if (mIsCreate) {
					mPullToRefreshListView.refreshByClick();
					mIsCreate = false;
				}
			}
			super.onPostExecute(result);
		}

	}

	public void downLoadFriendsFeed(boolean isRefresh, boolean isLoadMore) {
		// Load-more sends the id of the last feed row as the max id. A plain refresh clears both
		// cursors, so the response rebuilds the list.
		if (isLoadMore) {
			int size = mFriendsFeedList.size();
			if (size > 0) {
				mFriendsFeedMaxId = "" + mFriendsFeedList.get(size - 1).getId();
				mFriendsFeedSinceId = null;
			}
			preLoadMore(mPullToRefreshListView, mOnScrollListener);
		} else {
			mFriendsFeedSinceId = null;
			mFriendsFeedMaxId = null;
		}
		LogUtil.debugLog(this, "downLoadFriendsFeed",
				"--mFriendsFeedSinceId==:" + mFriendsFeedSinceId
						+ "--mFriendsFeedMaxId==:" + mFriendsFeedMaxId);
		// Blocks tap-triggered refreshes of this tab until getFriendsFeedResponse enables them
		// again.
		mFriendsFeedClickEnable = false;
		HttpVellefenPlusService.getInstance()
				.notifyFriendTimeline(StaticCache.currentUserId,
						COUNT_PER_PAGE, mFriendsFeedSinceId, mFriendsFeedMaxId,
						getFriendsFeedResponse);
	}

	/**
	 * @param isLoadMore
	 *            是否加载更多 if isLoadMore == false ,manually set scroll
	 */
	public void getMessageList(boolean isRefresh, boolean isLoadMore) {
		LogUtil.debugLog(this, "getMessageList", "cache mMessageList.size=="
				+ mMessageList.size() + ",isLoadMore==" + isLoadMore
				+ ",isRefresh:" + isRefresh);
		if (!isRefresh) {// 切换标题时显示缓存
			if (mMessageList != null && mMessageList.size() > 0) {
				// 优先现实缓存，再刷新
				mMessageAdapter.setData(mMessageList);
			} else {
				new GetMessageTask().execute(isRefresh, isLoadMore);
			}
		} else {// 直接下拉刷新
			// With unread messages, a refresh loads the cache first, and only when this fragment
			// is the current one. GetMessageTask then calls postDelayRefresh, which clears the
			// counter and pulls again, and that second pass reaches downLoadMessage.
			if (mActivity.mMessageCount > 0) {
				if (mActivity.mCurrentFragment instanceof MessageFragment)
					new GetMessageTask().execute(isRefresh, isLoadMore);
			} else {
				downLoadMessage(isRefresh, isLoadMore);
			}
		}
	}

	/** 400ms后刷新 */
	public void postDelayRefresh() {
		// refreshByClick runs 400 ms later, while the counter reset below happens at once, so the
		// delayed refresh takes the download branch.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshListView.refreshByClick();
			}
		}, 400);
		resetPullMessageLocalCache(mDisplayType);
	}

	/** 从数据库读取消息缓存 */
	public List<Message> getMessageCache() {
		List<Message> inDiskCache = MessageManager.getInstance().queryByType(Message.MESSAGE_TYPE);
		if (inDiskCache != null) {
			int size = inDiskCache.size();
			if (mMessageList != null && size > 0) {
				for (int i = 0; i < size; i++) {
					Message cache = inDiskCache.get(i);
					cache.parserObject();
				}
				LogUtil.debugLog(this,
						"getMessageCache", "--db mMessageList size==:" + mMessageList.size());
			}
		}
		return inDiskCache;
	}

	private class GetMessageTask extends
			AsyncTask<Object, Integer, List<Message>> {
		boolean isRefresh;
		boolean isLoadMore;

		@Override
		protected List<Message> doInBackground(Object... params) {
			isRefresh = (Boolean) params[0];
			isLoadMore = (Boolean) params[1];

			return getMessageCache();

		}

		protected void onPostExecute(List<Message> result) {
			// Whether or not the cache had rows, unread messages trigger a delayed network refresh
			// afterwards.
			if (result == null || result.size() == 0) {
				mPullToRefreshListView.refreshByClick();
			} else {
				mMessageList = result;
				mMessageAdapter.setData(mMessageList);
			}
			if (mActivity.mMessageCount > 0) {
				postDelayRefresh();
			}
			super.onPostExecute(result);
		}

	}

	public void downLoadMessage(boolean isRefresh, boolean isLoadMore) {
		if (isLoadMore) {
			int size = mMessageList.size();
			// The max id comes from the last row; with one row or none, the previous cursor is
			// left as it was.
			if (size > 1) {
				mMessageMaxId = mMessageList.get(size - 1).getId();
			}
			preLoadMore(mPullToRefreshListView, mOnScrollListener);

		} else {
			// A null max id makes getMessageResponse take the refresh branch.
			mMessageMaxId = null;
		}
		LogUtil.debugLog(this, "downLoadMessage", "--mMessageSinceId==:"
				+ mMessageSinceId + "--mMessageMaxId==:" + mMessageMaxId
				+ " --mCurrentMessageType==" + mCurrentMessageType);
		mMessageClickEnable = false;
		HttpVellefenPlusService.getInstance().notifySelfTimeline(StaticCache.currentUserId,
				mCurrentMessageType, COUNT_PER_PAGE, mMessageSinceId,
				mMessageMaxId, getMessageResponse);
	}

	/**
	 * @param isLoadMore
	 *            是否加载更多 if isLoadMore == false ,manually set scroll
	 */
	public void getDMList(boolean isRefresh, boolean isLoadMore) {
		LogUtil.debugLog(this, "getDMList", "mDMList.size==" + mDMList.size()
				+ "--isRefresh==" + isRefresh + "--isLoadMore==" + isLoadMore);
		if (!isRefresh) {// 切换标题时显示缓存
			if (mDMList != null && mDMList.size() > 0) {
				// 优先显示缓存，再刷新
				mDMAdapter.setData(mDMList);
			} else {
				new GetDMTask().execute(isRefresh, isLoadMore);
			}
		} else {// 直接下拉刷新
			// Same two-step flow as getMessageList: unread DMs load the cache, and GetDMTask
			// follows with postDelayRefresh.
			if (mActivity.mDMCount > 0) {
				if (mActivity.mCurrentFragment instanceof MessageFragment)
					new GetDMTask().execute(isRefresh, isLoadMore);
			} else {
				downLoadDM(isRefresh, isLoadMore);
			}
		}
	}

	public List<DirectMessage> getDMCache() {
		// Stored DMs are filtered by the current user id, which matches deleteByCurrentUserId in
		// getDMResponse.
		List<DirectMessage> inDiskCache = DirectMessageManager.getInstance()
				.queryByField("currentUserId", StaticCache.currentUserId);
		if (inDiskCache != null && inDiskCache.size() > 0) {
			int size = inDiskCache.size();
			for (int i = 0; i < size; i++) {
				DirectMessage cache = inDiskCache.get(i);
				cache.parserObject();
			}
		}
		return inDiskCache;
	}

	private class GetDMTask extends AsyncTask<Object, Integer, List<DirectMessage>> {
		boolean isRefresh;
		boolean isLoadMore;

		@Override
		protected List<DirectMessage> doInBackground(Object... params) {
			isRefresh = (Boolean) params[0];
			isLoadMore = (Boolean) params[1];

			return getDMCache();

		}

		protected void onPostExecute(List<DirectMessage> result) {
			if (result == null || result.size() == 0) {
				mPullToRefreshListView.refreshByClick();
			} else {
				mDMList = result;
				mDMAdapter.setData(mDMList);
			}
			if (mActivity.mDMCount > 0) {
				postDelayRefresh();
			}
			super.onPostExecute(result);
		}
	}

	public void downLoadDM(boolean isRefresh, boolean isLoadMore) {
		if (isLoadMore) {
			int size = mDMList.size();
			if (size > 0) {
				mDMMaxId = mDMList.get(size - 1).getId();
				mDMSinceId = null;
			}
			preLoadMore(mPullToRefreshListView, mOnScrollListener);
		} else {
			// The cursor returns to "0" only when the list has rows; with an empty list it keeps
			// its current value.
			if (null != mDMList && mDMList.size() > 0) {
				mDMSinceId = null;
				mDMMaxId = "0";
			}
		}
		LogUtil.debugLog(this, "downLoadDM", "--mDMSinceId==:" + mDMSinceId
				+ "--mDMMaxId==:" + mDMMaxId);
		mDMClickEnable = false;
		// The DM request goes through DirectMessageManager and sends only the max id, with no
		// since id.
		DirectMessageManager.getInstance().getDMTable(COUNT_PER_PAGE, mDMMaxId,
				getDMResponse);
	}

	@Override
	public void initTitleBar() {
		initIndexTitle();
	}

	/** 通知需要变换标题试，调整显示位置 */
	public void changeMessageTitle(int position) {
		LogUtil.debugLog(this, "changeMessageTitle", "--readed position=="
				+ position);
		// A positive position saves the row and shows the floating header with the new-items text;
		// zero or less hides it. The scroll listener receives the position in both cases.
		if (position > 0) {
			mReadedTitlePosition = position;
			LogUtil.debugLog(this,"changeMessageTitle", "--mPullToRefreshListView=="+ mPullToRefreshListView.getRefreshableViewWrapper());
			if (mMessageHeaderTxt != null) {
				mMessageHeaderTxt.setVisibility(View.VISIBLE);
				mMessageHeaderTxt.setText(newMessageStr);
			}
		} else {
			if (mMessageHeaderTxt != null)
				mMessageHeaderTxt.setVisibility(View.GONE);
		}
		if (mOnScrollListener != null)
			mOnScrollListener.setReadedTitlePosition(position);
	}

	/**
	 * 查找本地第一条消息在下载列表中的位置
	 * 
	 * @param message
	 * @param downloadList
	 * @return position，未找到时为-1
	 */

	public int buildNewMessageList(
			Message message, List<Message> downloadList) {
		// Compares ids over the whole page without stopping, so with repeated ids the last match
		// wins. -1 means the newest stored message is not in this page.
		int size = downloadList.size();
		int findIndex = -1;
		for (int i = 0; i < size; i++) {
			Message tempMessage = downloadList.get(i);
			if (tempMessage.getId().equals(
					message.getId())) {
				findIndex = i;
			}
		}
		return findIndex;
	}

	/**
	 * 同步加载到的数据进入列表时，同时去除标题
	 */
	public void removeMessageTitle() {
		LogUtil.debugLog(this, "removeMessageTitle", "-- removeMessageTitle execute==");
		if (mMessageList != null) {
			// Uses the same shared title instances that getMessageResponse inserted.
			mMessageList.remove(newMessageTitle);
			mMessageList.remove(readedMessageTitle);
		}
	}
	/**
	 * 需要更新私信时刷新私信表
	 */
	public void updateDMTable() {
		// The static flag is used once: a refresh is requested and the flag cleared, so a later
		// onStart does nothing until something sets it again.
		if (StaticCache.updateDirectMessage) {
			mPullToRefreshListView.refreshByClick();
			StaticCache.updateDirectMessage = false;
		}
	}

	@Override
	public void onStart() {
		updateDMTable();
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
    public void onDetach() {
		super.onDetach();
	}

	@Override
	public void clear() {
		super.clear();
		// Only the in-memory lists are emptied; the database rows stay for the next cache load.
		mFriendsFeedList.clear();
		mMessageList.clear();
		mDMList.clear();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initArgs(Bundle bundle) {
		// A missing key gives 0, so the feed tab is the default; a null bundle keeps the current
		// tab.
		if (bundle == null)
			return;
		mDisplayType = bundle.getInt("message_display_type");
	}

	public void preLoadMore(PullToRefreshListView listView,
			BaseOnScrollListener listener) {
		// Paired with postLoadMore, which mHandler calls first on every result, so loadingMore is
		// cleared whether the request succeeds or fails.
		listView.startLoadMore(true);
		listener.loadingMore = true;
	}

	public void postLoadMore(PullToRefreshListView listView,
			BaseOnScrollListener listener) {
		// The null checks allow calls before the list view and scroll listener are built.
		if (listView != null)
			listView.stopLoadMore();
		if (listener != null)
			listener.loadingMore = false;
	}
}
