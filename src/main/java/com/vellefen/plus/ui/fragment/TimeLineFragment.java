/*
 * Shows the friends' timeline of notes in a pull-to-refresh list, with a web banner that can sit
 * at the top of the list as a header. When the view is first created it fills the list from the
 * local database and then schedules a network refresh. Each network page goes to
 * getTimeLineResponse, which changes the shared mTimeLineList and posts message 3 or 4 to
 * mHandler, and the handler then updates the adapter and the pull state. mMaxId is the paging
 * cursor: when it is empty the request is a refresh from the top, and otherwise it holds the id of
 * the last note loaded. The position fields record which row a like, comment or more action
 * targets, so results that come back later through likeAction, StaticCache or onActivityResult
 * update the right note.
 */
package com.vellefen.plus.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.vellefen.plus.BaseFragment;
import com.vellefen.plus.HttpVellefenPlusService;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.adapter.PhotosAdapter;
import com.vellefen.plus.adapter.TimeLineAdapter;
import com.vellefen.plus.manager.NoteManager;
import com.vellefen.plus.manager.TopicManager;
import com.vellefen.plus.model.Comment;
import com.vellefen.plus.model.Note;
import com.vellefen.plus.model.Tag;
import com.vellefen.plus.model.Topic;
import com.vellefen.plus.model.User;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.ui.TimeLineAction;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.ui.activity.CommentListActivity;
import com.vellefen.plus.ui.activity.IndexActivity;
import com.vellefen.plus.ui.activity.LocationActivity;
import com.vellefen.plus.ui.activity.NoteDetailActivity;
import com.vellefen.plus.ui.activity.PartyActivity;
import com.vellefen.plus.ui.activity.ProfileActivity;
import com.vellefen.plus.ui.activity.SecondActivity;
import com.vellefen.plus.ui.activity.TagNotesActivity;
import com.vellefen.plus.ui.activity.UserListActivity;
import com.vellefen.plus.util.CONSTANT;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.LogUtil;
import com.vellefen.plus.view.CircleProgress;
import com.vellefen.plus.view.pull.refresh.PullToRefreshBase;
import com.vellefen.plus.view.pull.refresh.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeLineFragment extends BaseFragment {
	public final String TAG = TimeLineFragment.class.getSimpleName();

	/**
	 * Bundle key that initArgs reads to get mTimelineType.
	 */
	public final String ARGS_SUPER = "args_super";
	/**
	 * Right margin of the action bar in dp; addRightBar converts it to pixels.
	 */
	public final int RIGHT_BAR_MARGIN_RIGHT = 5;
	/**
	 * Page size sent with each timeline request.
	 */
	public final int TIMELINE_DISPLAY_COUNT_PER_PAGE = 20;

	RelativeLayout.LayoutParams mRightLp;
	/**
	 * Paging cursor. Null or empty means the next response is a top refresh that clears the list
	 * and replaces the database cache. After a page that is not empty it holds that page's last
	 * note id.
	 */
	public String mMaxId;
	public boolean isFirstLoading = true;
	boolean mShowMessage = true;
	boolean isCreateLoad;
	/**
	 * Set to true by downloadTimeline. Messages 3 and 4 and onStart set it back to false; message
	 * 5 does not. getTimeLineList checks it so a second request is not started while one is in
	 * flight.
	 */
	boolean mIsLoading;
	/**
	 * The one list behind the adapter. Every position field indexes into it, so removing or
	 * reordering notes shifts which note a stored position points at.
	 */
	List<Note> mTimeLineList = new ArrayList<Note>();
	TimeLineAdapter mTimeLineAdapter;
	/** 第一列的layout布局 */
	LinearLayout listViewItemLayout;
	/** 右侧button的父容器 */
	LinearLayout mRightBar;
	/** 收藏按钮 */
	ImageView mRightBarCollection;
	/** 点赞按钮 */
	ImageView mRightBarLike;
	/** 评论按钮 */
	ImageView mRightBarComment;
	/**
	 * Pixel value of RIGHT_BAR_MARGIN_RIGHT, computed in addRightBar.
	 */
	int mRightMargin;

	/** 第点赞时哪一个对象listview位置 ，更新数据用 */
	int mLikePosition;
	/** 甲点评论时哪一个对象的listview位置 ，更新数据用 */
	int mCommentPosition;
	/** 单击more时哪一个对象的listview位置 ，更新数据用 */
	int mMorePosition;

	/**
	 * Filled from a dimension resource in onCreate; the cast to int truncates it.
	 */
	int mRightBarHeight;

	private PullToRefreshListView mPullToRefreshListView;
	private ListView mTimelineListView;
	/**
	 * Sent with every timeline request. It comes from the fragment arguments or from
	 * switchTimelineType.
	 */
	int mTimelineType;
	TimeLineAction mTimeLineAction;
	RelativeLayout mTimeLineLayout;
	/** 第一次进入，请求网络 */
	Runnable refreshRunable;
	/**
	 * Message code that getNote posts once the banner's note has been parsed into mBannerNote.
	 */
	public static final int NOTE_RESPONSE = 111;
	/** 顶部的广告框 */
	RelativeLayout mHeaderLayout;
	/** 广告栏的美爱边框 */
	ImageView mBannerMask;

	/**
	 * Written by the getNote callback before it posts NOTE_RESPONSE, then read by the handler to
	 * open the note detail.
	 */
	Note mBannerNote;

	WebView mWebView;
	ImageView mCloseIcon;

	/**
	 * Runs on the thread that created the fragment, so list and adapter changes made here are in
	 * step with the UI. Message codes: 2 removes the note at arg1; 3 means a page of notes
	 * arrived, with arg1 holding how many and arg2 set to 1 for a refresh from the top; 4 means
	 * the request failed; 5 only ends the refresh;
	 * 100 carries a banner URL in obj; NOTE_RESPONSE opens the banner note. Any other code,
	 * including the -100 sent by the banner callbacks, falls to default and changes nothing.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			LogUtil.warnLog(TimeLineFragment.this, "handleMessage", "--Position==" + mLikePosition + "--msg.what=="
					+ msg.what);
			if (null != mTimeLineList) {
				switch (msg.what) {
				case 2:
					// arg1 must be a valid index into mTimeLineList, or remove throws.
					mTimeLineList.remove(msg.arg1);
					mTimeLineAdapter.setData(mTimeLineList);
					break;
				case 3:
					// The banner is only set up for a top refresh, when arg2 is 1. If a URL
					// is already known it is reattached and reloaded; otherwise the banner list is
					// requested first.
					if (CommonUtil.isShowBanner() && msg.arg2 == 1) {
						if (CommonUtil.isShowBanner() && mWebView != null && mWebViewUrl != null) {
							addHeaderView();
							mWebView.loadUrl(mWebViewUrl);
						} else {
							// 加载广告
							getBannerList();
						}
						isFirstLoading = false;
					}
					mIsLoading = false;

					mPullToRefreshListView.onRefreshComplete();
					mTimeLineAdapter.setData(mTimeLineList);
					// 没有新数据时结束加载更多
					postLoadMore(msg.arg1 > 0 ? false : true);
					break;
				case 4:
					mIsLoading = false;
					isFirstLoading = false;
					mPullToRefreshListView.onRefreshComplete();
					postLoadMore(false);
					break;
				case 5:
					mPullToRefreshListView.onRefreshComplete();
					postLoadMore(false);
					break;
				case 100:
					// Stores the URL so that later top refreshes and getTimeLineList can reload
					// the banner without fetching the banner list again.
					mWebViewUrl = msg.obj.toString();
					if (mWebViewUrl != null) {
						mWebView.loadUrl(mWebViewUrl);
					}
					break;
				case NOTE_RESPONSE:
					Intent intent = new Intent(mActivity, NoteDetailActivity.class);
					Bundle bundle = new Bundle();
					// The detail screen receives the note serialized under the key "note".
					bundle.putSerializable("note", mBannerNote);
					intent.putExtras(bundle);
					mActivity.startActivity(intent);
					break;

				default:
					break;
				}
			}
		};

	};

	/**
	 * Records a like locally before or alongside the server call. It sets favour, then adds the
	 * current user to the likers and raises the count by one. If the position is past the end of
	 * the list it logs and returns. If the user is already a liker, checked with contains and so
	 * with User equality, the count is left alone and the adapter is not refreshed. With no
	 * current user only favour changes.
	 */
	public void likeAction(int favour) {
		if (mTimeLineList == null || mTimeLineList.size() <= mLikePosition) {
			LogUtil.errorLog(this, "handleMessage", "--mLikePosition ==" + mLikePosition);
			return;
		}
		Note note = mTimeLineList.get(mLikePosition);
		note.setFavour(favour);

		if (StaticCache.currentUser == null) {
			LogUtil.errorLog(this, "handleMessage", "--StaticCache.currentUser is null");
		} else {
			if (note.getLikeUsers().contains(StaticCache.currentUser)) {
				return;
			}
			note.getLikeUsers().add(StaticCache.currentUser);
			note.setLike_count(note.getLike_count() + 1);
		}
		mTimeLineAdapter.setData(mTimeLineList);
	}

	/**
	 * Unlike mirrors likeAction but has no bounds check on mLikePosition. It removes only the
	 * first liker whose id matches the current user and stops searching after that removal.
	 */
	public void unLikeAction(int favour) {
		Note note = mTimeLineList.get(mLikePosition);
		note.setFavour(favour);

		int likeCount = note.getLikeUsers().size();
		LogUtil.warnLog(this, "handleMessage", "likeCount" + likeCount);
		// likeCount is taken before the loop. The break right after the removal stops the index
		// from running past the list that just got shorter.
		for (int i = 0; i < likeCount; i++) {
			if (StaticCache.currentUserId.equals(note.getLikeUsers().get(i).getUser_id())) {
				LogUtil.warnLog(this, "handleMessage",
						"i==" + i + "," + note.getLikeUsers().get(i).getUser_id());
				note.getLikeUsers().remove(i);
				note.setLike_count(note.getLike_count() - 1);
				break;
			}
		}
		mTimeLineAdapter.setData(mTimeLineList);
		LogUtil.warnLog(this, "handleMessage", "after like out==" + note.getLikeUsers().size());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.debugLog(this, "onActivityResult", "--comment resultCode" + resultCode + "--requestCode=="
				+ requestCode);
		// Request code 2 reopens the share popup for the note whose
		// "more" menu was tapped last.
		if (resultCode == Activity.RESULT_OK && requestCode == 2) {
			mTimeLineAction.showSharePop(mTimeLineList.get(mMorePosition), R.string.share_setting_sina, 140);
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onStart() {
		// Clears a loading flag that could still be set from before the fragment stopped, so
		// getTimeLineList can start new downloads.
		mIsLoading = false;
		super.onStart();
		// Applies results that other screens left in StaticCache, a new comment or an edited tag
		// list, to the rows saved in mCommentPosition and mMorePosition.
		updateCommentList();
		updateTagList();
		// A one-shot request for a refresh. The flag is cleared even when the list view does not
		// exist yet, so in that case the refresh is dropped.
		if (StaticCache.updateTimeline) {
			if (mPullToRefreshListView != null) {
				mPullToRefreshListView.startRefresh();
			}
			StaticCache.updateTimeline = false;
		}
	}

	/**
	 * Appends StaticCache.newComment to the note at mCommentPosition and then sets the cache to
	 * null, so the comment is added only once. buildComments runs after the add, so it sees the
	 * new comment.
	 */
	public void updateCommentList() {
		if (StaticCache.newComment != null) {
			Comment newComment = StaticCache.newComment;
			LogUtil.debugLog(this, "updateCommentList", " newComment.getContent():" + newComment.getContent());
			mTimeLineList.get(mCommentPosition).getComments().add(newComment);
			mTimeLineList.get(mCommentPosition).buildComments();
			mTimeLineAdapter.setData(mTimeLineList);
			StaticCache.newComment = null;
		}

	}

	/**
	 * Replaces, rather than merges, the tags of the note at mMorePosition with
	 * StaticCache.updateTagList, then clears the cache so the replacement happens once.
	 */
	public void updateTagList() {
		if (StaticCache.updateTagList != null) {
			List tagList = StaticCache.updateTagList;
			LogUtil.debugLog(this, "updateTagList", " tagList.size():" + tagList.size());
			mTimeLineList.get(mMorePosition).getTags().clear();
			mTimeLineList.get(mMorePosition).getTags().addAll(tagList);
			mTimeLineAdapter.setData(mTimeLineList);
			StaticCache.updateTagList = null;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name must match the one passed in onPause so the analytics library pairs the
		// start and the end.
		MobclickAgent.onPageStart("好友Timeline");

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("好友Timeline");
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels the delayed first refresh so it cannot start a refresh after the fragment has
		// stopped.
		mHandler.removeCallbacks(refreshRunable);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void initList() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRightBarHeight = (int) this.getResources().getDimension(R.dimen.timeline_right_bar_height);
		initList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.warnLog(this, "onCreateView", "--execute " + this);
		mInflater = inflater;
		// initHeaderView inflates through mInflater, so it has to run after the line above that
		// assigns it.
		initHeaderView();
		mTimeLineLayout = (RelativeLayout) inflater.inflate(R.layout.pull_refresh_list, null);
		downLoadProgressBar = (CircleProgress) mTimeLineLayout
				.findViewById(R.id.timeline_download_progressbar);
		downLoadCancelIcon = (ImageView) mTimeLineLayout.findViewById(R.id.timeline_download_cancel_icon);
		downLoadCancelIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downLoadProgressBar.setVisibility(View.GONE);
				downLoadCancelIcon.setVisibility(View.GONE);
			}
		});
		// The host activity has to be an IndexActivity, because the cast otherwise throws
		// ClassCastException. The action helper gets mHandler so it can post messages back to this
		// fragment.
		mTimeLineAction = new TimeLineAction(mActivity, this, inflater, mHandler,
				((IndexActivity) mActivity).mIndexTabLayout);
		mTimeLineAction.setActionCallBack(mMoreActionCallBack);
		mTimeLineAdapter = new TimeLineAdapter(mActivity, mInflater);

		mPullToRefreshListView = (PullToRefreshListView) mTimeLineLayout.findViewById(R.id.pull_refresh_list);
		// Every pull, and every startRefresh call, goes through onRefresh. It sets mMaxId to "" so
		// that the response treats the page as a top refresh: the list is cleared, the cache is
		// replaced and arg2 is set to 1.
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mActivity.getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				mMaxId = "";
				downloadTimeline();
				MobclickAgent.onEvent(mActivity,
						CONSTANT.addNewLabl("UMENG_EVENT_FRIENDS_TIMELINE_REFRESH"));
			}
		});
		mTimelineListView = mPullToRefreshListView.getRefreshableView();
		LogUtil.warnLog(this, "onCreateView", "--mPullToRefreshListView==" + mPullToRefreshListView
				+ "--mTimelineListView==" + mTimelineListView);
		// The adapter gets the current list now. getTimeLineList may replace mTimeLineList with
		// the database result and set it again.
		mTimeLineAdapter.setData(mTimeLineList);
		mTimeLineAdapter.setTimeLineClickCallBack(new TimeLineClickCallBackImp());
		registerForContextMenu(mTimelineListView);
		// Runs each time the view is created. If notes are already loaded, only the banner is
		// reloaded. Otherwise the database cache is shown and a first refresh is scheduled.
		getTimeLineList(false);
		return mTimeLineLayout;
	}

	/**
	 * The result arrives in getTimeLineBannerResponse, which posts 100 with the URL, or -100 on
	 * any failure.
	 */
	public void getBannerList() {
		HttpVellefenPlusService.getInstance().getTimelineBannerList(StaticCache.currentUserId,
				getTimeLineBannerResponse);
	}

	/**
	 * 设置广告条
	 */
	public void addHeaderView() {
		if (mTimelineListView != null) {
			// Removing the header before adding it keeps repeated calls from stacking copies. This
			// matters because the method runs on every banner page load and on each top refresh
			// that has a known URL.
			mTimelineListView.removeHeaderView(mHeaderLayout);
			mTimelineListView.addHeaderView(mHeaderLayout);
		}
	}

	/** 清除广告 */
	public void deleteBanner() {
		// Stores the close time through CommonUtil and takes the header off. A later top refresh
		// adds it back only if CommonUtil.isShowBanner() allows it.
		CommonUtil.setBannerCloseTime();
		mTimelineListView.removeHeaderView(mHeaderLayout);
	}

	/** 加载广告的webView */
	@SuppressLint("SetJavaScriptEnabled")
	public void initHeaderView() {
		mHeaderLayout = (RelativeLayout) mInflater.inflate(R.layout.timeline_header, null);
		mWebView = (WebView) mHeaderLayout.findViewById(R.id.timeline_header_layout_webview);
		mBannerMask = (ImageView) mHeaderLayout.findViewById(R.id.timeline_header_layout_webview_mask);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView.setWebViewClient(new BannerWebViewClient());
		// 0 is the fully transparent ARGB colour, so the header background shows through the page.
		mWebView.setBackgroundColor(0); // 设置背景色
		// Keeps a 640:120 aspect ratio at full screen width. For example, 1080 * 120 / 640 = 202
		// after integer division. Multiplying before dividing keeps the fraction from being lost
		// early.
		int height = VellefenPlusApplication.screenWidth * 120 / 640;
		LogUtil.debugLog(this, "initHeaderView", "--mwebview height==" + height);
		// This cast expects the web view's parent in timeline_header to be a LinearLayout, and the
		// mask cast below expects a RelativeLayout. Any other layout throws ClassCastException.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mWebView.getLayoutParams();
		lp.height = height;
		lp.width = VellefenPlusApplication.screenWidth;

		mWebView.setLayoutParams(lp);
		RelativeLayout.LayoutParams masklp = (RelativeLayout.LayoutParams) mBannerMask.getLayoutParams();
		masklp.height = height;
		masklp.width = VellefenPlusApplication.screenWidth;
		mBannerMask.setLayoutParams(masklp);
		mCloseIcon = (ImageView) mHeaderLayout.findViewById(R.id.timeline_header_layout_close_icon);
		mCloseIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteBanner();
			}
		});
	}

	/**
	 * Fetches one note by id for a banner link. On success with a "response" object it builds
	 * mBannerNote and posts NOTE_RESPONSE. A missing object, a parse error or an error callback
	 * does nothing, so no screen opens.
	 */
	public void getNote(String noteId) {
		ResponseWrapper noteResponse = new HttpResponseWrapper() {
			@Override
			public void onSuccess(String successJson) {
				try {
					JSONObject object = new JSONObject(successJson).optJSONObject("response");
					if (null != object) {
						mBannerNote = new Note(object);
						Message message = mHandler.obtainMessage();
						message.what = NOTE_RESPONSE;
						mHandler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String errorJson) {
			}
		};
		NoteManager.getInstance().getOneNote(noteId, noteResponse);
	}

	/**
	 * Stores the new type and resets the cursor. startRefresh then goes through onRefresh, which
	 * downloads a top page of the new type. Before the view exists, only the type is stored, and
	 * it is used by the next request.
	 */
	public void switchTimelineType(int timelineType) {
		mTimelineType = timelineType;
		mMaxId = "";
		if (mPullToRefreshListView != null) {
			mPullToRefreshListView.startRefresh();
		}
	}

	public void getTimeLineList(boolean isLoadingMore) {
		LogUtil.warnLog(this, "getTimeLineList", "getTimelineList.size== " + mTimeLineList.size()
				+ "--isLoadingMore==" + isLoadingMore + "--mIsLoading==" + mIsLoading);
		// For paging, a new page is requested only when no download is running. The cursor already
		// points past the last loaded note.
		if (isLoadingMore) {// 请求网络添加数据
			if (!mIsLoading) {
				downloadTimeline();
			}
		} else {
			// The list already has notes, for example when the view is recreated, so only the
			// banner is reloaded and no network refresh is scheduled.
			if (mTimeLineList != null && mTimeLineList.size() > 0) {
				if (CommonUtil.isShowBanner() && mWebView != null && mWebViewUrl != null) {
					mWebView.loadUrl(mWebViewUrl);
				}
			} else {
				// 没有数据时先从数据库加载
				Map<String, Object> args = new HashMap<String, Object>();
				args.put("type", "timeline");
				args.put("currentUserId", StaticCache.currentUserId);
				// Replaces the list reference with the cached "timeline" rows for the current
				// user. Rows for other types or users are not shown.
				mTimeLineList = NoteManager.getInstance().queryByFields(args);
				LogUtil.warnLog(this, "getTimeLineList", "--db mTimeLineList.size== " + mTimeLineList.size());
				if (mTimeLineList != null && mTimeLineList.size() > 0) {
					int size = mTimeLineList.size();
					for (int i = 0; i < size; i++) {
						Note each = mTimeLineList.get(i);
						// parserObject runs on each cached note before the adapter receives them.
						each.parserObject();
					}
					mTimeLineAdapter.setData(mTimeLineList);
					if (CommonUtil.isShowBanner() && mWebView != null && mWebViewUrl != null) {
						mWebView.loadUrl(mWebViewUrl);
					}
				}
				// The delayed first refresh is scheduled only when no download is running. Whether
				// or not the cache had rows, the network result will replace them.
				if (!mIsLoading) {
					firstRefreshAction();
				}
			}

		}
	}

	ResponseWrapper getTimeLineBannerResponse = new HttpResponseWrapper() {
		@Override
		public void onSuccess(String successJson) {
			try {
				JSONObject resultJson = new JSONObject(successJson);
				JSONArray responseArray = resultJson.getJSONArray("response");
				// Only the first banner is used. An empty array makes getJSONObject(0) throw
				// JSONException, which posts -100, and the handler ignores that code, so no banner
				// is loaded.
				JSONObject bannerJson = responseArray.getJSONObject(0);
				String url = bannerJson.getString("url");
				LogUtil.debugLog(TimeLineFragment.this, "getTimeLineBannerResponse", "--url==" + url);
				Message msg = mHandler.obtainMessage(100);
				msg.obj = url;
				mHandler.sendMessage(msg);
			} catch (JSONException e) {
				Message msg = mHandler.obtainMessage(-100);
				mHandler.sendMessage(msg);
				e.printStackTrace();
			}

		}

		@Override
		public void onError(String errorJson) {
			Message msg = mHandler.obtainMessage(-100);
			mHandler.sendMessage(msg);
		}

		@Override
		public void onConnectedError(String exception) {
			Message msg = mHandler.obtainMessage(-100);
			mHandler.sendMessage(msg);
		}
	};
	ResponseWrapper getTimeLineResponse = new HttpResponseWrapper() {
		@Override
		public void onSuccess(String successJson) {
			List<Note> downloadTimeLineList;
			try {
				JSONObject resultJson = new JSONObject(successJson);
				JSONArray responseArray = resultJson.optJSONArray("response");
				LogUtil.debugLog(TimeLineFragment.this, "getTimeLineResponse",
						"--downloadTimelineSize==" + responseArray.length());
				// A top refresh clears the list in place. The adapter keeps the same list
				// reference and sees the new content once message 3 calls setData.
				if (TextUtils.isEmpty(mMaxId) && mTimeLineList != null) {
					mTimeLineList.clear();
				}
				downloadTimeLineList = new ArrayList<Note>();
				int length = responseArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject object = responseArray.getJSONObject(i);
					Note each = new Note(object);
					downloadTimeLineList.add(each);
				}
				mTimeLineList.addAll(downloadTimeLineList);

				// Posted before the cursor moves, so that arg2 and the cache write below still see
				// the empty mMaxId of a top refresh. Moving the cursor update above this point
				// would make every response count as paging.
				Message msg = mHandler.obtainMessage(3);
				msg.arg1 = length;
				msg.arg2 = TextUtils.isEmpty(mMaxId) ? 1 : 0;
				mHandler.sendMessage(msg);

				// The database keeps only the latest first page. Each top refresh deletes the
				// "timeline" rows and inserts the new page; later pages are never cached.
				if (TextUtils.isEmpty(mMaxId)) {
					NoteManager.getInstance().clearByType(Note.class, "timeline");
					NoteManager.getInstance().insert(downloadTimeLineList);
				}
				if (length > 0) {
					// For example, a page of 20 sets mMaxId to the 20th note's id, which the next
					// downloadTimeline sends. An empty page leaves the cursor unchanged.
					mMaxId = downloadTimeLineList.get(length - 1).getNote_id();
				}
				LogUtil.debugLog(this, "getTimeLineResponse", "-------all mTimeLineList.size()=="
						+ mTimeLineList.size());
			} catch (JSONException e) {
				// Any parse failure is reported as message 4. The handler treats it like a network
				// error: it ends the refresh and leaves the list as it is.
				Message msg = mHandler.obtainMessage(4);
				mHandler.sendMessage(msg);
				e.printStackTrace();
			}

		}

		@Override
		public void onError(String errorJson) {
			Message msg = mHandler.obtainMessage(4);
			mHandler.sendMessage(msg);
		}

		@Override
		public void onConnectedError(String exception) {
			Message msg = mHandler.obtainMessage(4);
			mHandler.sendMessage(msg);
		}
	};

	/** 加载更多数据 */
	public void downloadTimeline() {
		LogUtil.warnLog(this, "downloadTimeline", "--downloadTimeline mMaxId==" + mMaxId);
		// Sends the user id, mTimelineType, the page size, an empty string and the cursor. The
		// result always goes to getTimeLineResponse, for both a top refresh and a load-more.
		HttpVellefenPlusService.getInstance().noteFriendTimeLine(StaticCache.currentUserId, mTimelineType,
				TIMELINE_DISPLAY_COUNT_PER_PAGE, "", mMaxId, getTimeLineResponse);
		mIsLoading = true;

	}

	/**
	 * Adds mRightBar to the timeline layout, aligned to the parent's right edge with mRightMargin
	 * on the right, and then hides it.
	 */
	public void addRightBar() {
		mRightLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mRightLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		mRightMargin = CommonUtil.dpToPixels(RIGHT_BAR_MARGIN_RIGHT);
		LogUtil.debugLog(this, "addRightBar", "---mRightMargin==" + mRightMargin);
		mRightLp.setMargins(0, 0, mRightMargin, 0);
		mTimeLineLayout.addView(mRightBar, mRightLp);
		mRightBar.setVisibility(View.GONE);
	}

	/**
	 * A favour of 1 means the note is already liked. The button then shows the selected icon and
	 * sends "unlike", and any other value sends "like". Both listeners save the row in
	 * mLikePosition before the request so that later local updates target that note.
	 */
	public void changeRightBarLikeAction(final Note note, final int position) {
		if (note.getFavour() == 1) {
			mRightBarLike.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mLikePosition = position;
					mTimeLineAction.actionLike(note.getNote_id(), "unlike");
				}
			});
			mRightBarLike.setImageResource(R.drawable.timeline_button_icon_like_select);
			mRightBarLike.setBackgroundResource(R.drawable.timeline_button_selected);
		} else {
			mRightBarLike.setImageResource(R.drawable.timeline_button_like_selector);
			mRightBarLike.setBackgroundResource(R.drawable.timeline_button_selector);
			mRightBarLike.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mLikePosition = position;
					mTimeLineAction.actionLike(note.getNote_id(), "like");
				}
			});
		}

	}

	public void preLoadMore() {
		mPullToRefreshListView.startLoadMore(false);
	}

	/**
	 * Passing true closes paging for good with endLoadMore. Passing false only stops the current
	 * load-more with stopLoadMore, so paging can run again.
	 */
	public void postLoadMore(boolean isEnd) {
		if (isEnd) {
			mPullToRefreshListView.endLoadMore();
		} else {
			mPullToRefreshListView.stopLoadMore();
		}
	}

	/** 第一次进入，请求网络 */
	public void firstRefreshAction() {
		// Only the first entry triggers the automatic refresh. Message 3 (for a top refresh, arg2 1)
		// or message 4 clears isFirstLoading.
		if (isFirstLoading) {
			// A new runnable is created on each call and kept in refreshRunable, so onStop can
			// cancel only the latest one.
			refreshRunable = new Runnable() {

				@Override
				public void run() {
					LogUtil.debugLog(TimeLineFragment.this, "onStart", " isFirstLoading:" + isFirstLoading);
					if (mPullToRefreshListView != null) {
						mPullToRefreshListView.startRefresh();
					}
				}
			};
			// Waits one second, 1000 ms, before pulling, so the cached rows are shown first.
			mHandler.postDelayed(refreshRunable, 1000);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Receives taps from the adapter's rows. Each handler opens a screen or runs an action, and
	 * most also log analytics events.
	 */
	public class TimeLineClickCallBackImp implements PhotosAdapter.TimeLineClickCallBack {

		@Override
		public void onAvatarClickCallBack(String user_id) {
			Intent intent = new Intent(mActivity, ProfileActivity.class);
			intent.putExtra("user_id", user_id);
			mActivity.startActivity(intent);
			MobclickAgent.onEvent(mActivity,
					CONSTANT.addNewLabl("UMENG_EVENT_FRIENDS_TIMELINE_AVATAR_TAPPED"));
			MobclickAgent.onEvent(mActivity,
					CONSTANT.addNewLabl("UM_FRIEND_TIMELINE_TAB_CLICK_NUM"));
		}

		@Override
		public void onLikeClickCallBack(String note_id, int position, String action) {
			// The position is saved before likeAction or unLikeAction reads it. The local list
			// changes before the server request is sent.
			mLikePosition = position;
			if ("like".equals(action)) {
				likeAction(1);
			} else {
				unLikeAction(0);
			}
			mTimeLineAction.actionLike(note_id, action);
			MobclickAgent.onEvent(mActivity,
					CONSTANT.addNewLabl("UMENG_EVENT_FRIENDS_TIMELINE_LIKE_TAPPED"));
			MobclickAgent.onEvent(mActivity,
					CONSTANT.addNewLabl("UM_FRIEND_TIMELINE_TAB_CLICK_NUM"));
		}

		@Override
		public void onCommentClickCallBack(Note note, int position) {
			mTimeLineAction.actionComment(note, position);
			// Saved so that, when the comment screen closes, onStart's updateCommentList adds
			// StaticCache.newComment to this row.
			mCommentPosition = position;
			MobclickAgent.onEvent(mActivity,
					CONSTANT.addNewLabl("UMENG_EVENT_FRIENDS_TIMELINE_COMMENT_TAPPED"));
			MobclickAgent.onEvent(mActivity,
					CONSTANT.addNewLabl("UM_FRIEND_TIMELINE_TAB_CLICK_NUM"));
		}

		@Override
		public void onAllCommentClickCallBack(Note note) {
			CommentListActivity.show(mActivity, note, false);
			MobclickAgent.onEvent(mActivity,
					CONSTANT.addNewLabl("UM_FRIEND_TIMELINE_TAB_CLICK_NUM"));
		}

		@Override
		public void onMoreClickCallBack(Note note, int position) {
			mTimeLineAction.actionMore(note, position);
			// Saved for later use by updateTagList and by the share popup in onActivityResult.
			mMorePosition = position;
			MobclickAgent.onEvent(mActivity,
					CONSTANT.addNewLabl("UMENG_EVENT_FRIENDS_TIMELINE_MORE_TAPPED"));
			MobclickAgent.onEvent(mActivity,
					CONSTANT.addNewLabl("UM_FRIEND_TIMELINE_TAB_CLICK_NUM"));
		}

		@Override
		public void onImageViewClickCallBack(String url) {
			mTimeLineAction.gotoBigImage(url);
			MobclickAgent.onEvent(mActivity,
					CONSTANT.addNewLabl("UM_FRIEND_TIMELINE_TAB_CLICK_NUM"));
		}

		@Override
		public void onTagsClickCallBack(String tagName, String tag_id, String userId) {
			// A tag that matches a cached party opens the party page. Any other tag opens the
			// tag's notes with TAG_TIMELINE.
			Topic partyDetail = TopicManager.getInstance().getSimplePartyCache(tagName);
			if (partyDetail != null) {
				Intent intent = new Intent(mActivity, PartyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("party_id", partyDetail.getTopicId());
				bundle.putString("party_name", partyDetail.getTopicName());
				intent.putExtras(bundle);
				mActivity.startActivity(intent);
			} else {
				Intent intent = new Intent(mActivity, TagNotesActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", TagNotesActivity.TAG_TIMELINE);
				bundle.putString("tag", tagName);
				bundle.putString("tag_id", tag_id);
				intent.putExtras(bundle);
				mActivity.startActivity(intent);
			}
			MobclickAgent.onEvent(mActivity,
					CONSTANT.addNewLabl("UMENG_EVENT_FRIENDS_TIMELINE_TAG_TAPPED"));
			MobclickAgent.onEvent(mActivity,
					CONSTANT.addNewLabl("UM_FRIEND_TIMELINE_TAB_CLICK_NUM"));

		}

		@Override
		public void onLocationClickCallBack(Tag tag, int type) {
			Intent intent = new Intent(mActivity, LocationActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("type", type);
			bundle.putSerializable("tag", tag);
			intent.putExtras(bundle);
			mActivity.startActivity(intent);
			MobclickAgent.onEvent(mActivity,
					CONSTANT.addNewLabl("UMENG_EVENT_FRIENDS_TIMELINE_TAG_TAPPED"));
			MobclickAgent.onEvent(mActivity,
					CONSTANT.addNewLabl("UM_FRIEND_TIMELINE_TAB_CLICK_NUM"));
		}

		@Override
		public void onUserNameClickCallBack(String user_name) {
			Intent intent = new Intent(mActivity, ProfileActivity.class);
			intent.putExtra("user_name", user_name);
			mActivity.startActivity(intent);
			MobclickAgent.onEvent(mActivity,
					CONSTANT.addNewLabl("UM_FRIEND_TIMELINE_TAB_CLICK_NUM"));
		}

		@Override
		public void onWithUserClickCallBack(String user_id) {
			Intent intent = new Intent(mActivity, ProfileActivity.class);
			intent.putExtra("user_id", user_id);
			mActivity.startActivity(intent);
			MobclickAgent.onEvent(mActivity,
					CONSTANT.addNewLabl("UMENG_EVENT_FRIENDS_TIMELINE_AVATAR_TAPPED"));
			MobclickAgent.onEvent(mActivity,
					CONSTANT.addNewLabl("UM_FRIEND_TIMELINE_TAB_CLICK_NUM"));
		}

		@Override
		public void onWithUserMoreClickCallBack(String user_id, String note_id) {
			Intent intent = new Intent(mActivity, UserListActivity.class);
			Bundle bundle = new Bundle();
			// WITH_USERS lists the users tagged with the note; onAllLikerClickCallBack uses
			// LIKE_USERS for its likers.
			bundle.putInt("type", UserListActivity.WITH_USERS);
			bundle.putString("user_id", user_id);
			bundle.putString("note_id", note_id);
			intent.putExtras(bundle);
			mActivity.startActivity(intent);
			MobclickAgent.onEvent(mActivity,
					CONSTANT.addNewLabl("UM_FRIEND_TIMELINE_TAB_CLICK_NUM"));
		}

		@Override
		public void onAllLikerClickCallBack(String user_id, String note_id) {
			Intent intent = new Intent(mActivity, UserListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("type", UserListActivity.LIKE_USERS);
			bundle.putString("user_id", user_id);
			bundle.putString("note_id", note_id);
			intent.putExtras(bundle);
			mActivity.startActivity(intent);
			MobclickAgent.onEvent(mActivity,
					CONSTANT.addNewLabl("UM_FRIEND_TIMELINE_TAB_CLICK_NUM"));
		}

		@Override
		public void onLikeUserClickCallBack(String user_id) {
			Intent intent = new Intent(mActivity, ProfileActivity.class);
			intent.putExtra("user_id", user_id);
			mActivity.startActivity(intent);
			MobclickAgent.onEvent(mActivity,
					CONSTANT.addNewLabl("UM_FRIEND_TIMELINE_TAB_CLICK_NUM"));
		}

		@Override
		public void onVideoClickCallBack(String videoPic, String videoUrl, int videoWidth,
				int videoHeight) {
			mTimeLineAction.actionVideo(videoWidth, videoHeight, videoPic, videoUrl);
			MobclickAgent.onEvent(mActivity,
					CONSTANT.addNewLabl("UM_FRIEND_TIMELINE_TAB_CLICK_NUM"));
		}

		@Override
		public void onWebClickCallBack(String url) {
			SecondActivity.addWebViewFragment(mActivity, url, "");
			MobclickAgent.onEvent(mActivity,
					CONSTANT.addNewLabl("UM_FRIEND_TIMELINE_TAB_CLICK_NUM"));

		}
	}

	@Override
	public void initTitleBar() {
		initIndexTitle();
	}

	@Override
	protected void initArgs(Bundle bundle) {
		if (bundle != null) {
			// getInt returns 0 when the key is missing, so 0 becomes the timeline type.
			mTimelineType = bundle.getInt(ARGS_SUPER);
		}

	}

	@Override
	public void clear() {
		// After this call the web view is destroyed and the view and action references are set to
		// null. mMoreActionCallBack checks mTimeLineAction for null and skips the download once it
		// has been cleared.
		super.clear();
		if (mWebView != null) {
			mWebView.destroy();
		}
		mWebView = null;
		mTimeLineAction = null;
		mTimeLineAdapter = null;
		mTimelineListView = null;
		mPullToRefreshListView = null;
	}

	/**
	 * Forwards image download requests from the more menu to TimeLineAction, along with the
	 * progress bar and cancel icon from this layout.
	 */
	TimeLineAction.MoreActionCallBack mMoreActionCallBack = new TimeLineAction.MoreActionCallBack() {

		@Override
		public void downloadCallBack(String imageUrl, String note_id, String fileName) {
			if (mTimeLineAction != null) {
				mTimeLineAction.downloadImageview(imageUrl, note_id, fileName, downLoadProgressBar,
						downLoadCancelIcon);
			}
		}

	};

	/**
	 * Handles banner links itself and never lets the web view follow them. Each link is matched by
	 * a substring test on the URL and opens a party, tag, profile or note screen.
	 */
	class BannerWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.debugLog(TimeLineFragment.this, "shouldOverrideUrlLoading", "--url==" + url);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("url", url);
			MobclickAgent.onEvent(mActivity, CONSTANT.addNewLabl("timeline广告跳转统计"), params);
			// The matches use indexOf, so a prefix anywhere in the URL counts, not only at the
			// start.
			if (url.indexOf("weicoplus://topic/") > -1) {
				// The party name is the last path segment. For example, a link ending in /a%20b
				// gives "a b" after decoding. If decoding fails, the raw segment is kept.
				int begin = url.lastIndexOf("/");
				String partyName = url.substring(begin + 1);
				LogUtil.debugLog(TimeLineFragment.this, "shouldOverrideUrlLoading", "--partyName==" + partyName);
				try {
					partyName = URLDecoder.decode(partyName, "utf-8");
					LogUtil.debugLog(TimeLineFragment.this, "shouldOverrideUrlLoading", "--partyName==" + partyName);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
				// A party found in the cache opens the party page. Otherwise the name opens tag
				// notes with BANNER_TAG_TIMELINE, without a tag id.
				Topic partyDetail = TopicManager.getInstance().getSimplePartyCache(partyName);
				if (partyDetail != null) {
					LogUtil.debugLog(TimeLineFragment.this, "shouldOverrideUrlLoading", "--topic getId =="
							+ partyDetail.getTopicId());
					Intent intent = new Intent(mActivity, PartyActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("party_id", partyDetail.getTopicId());
					bundle.putString("party_name", partyDetail.getTopicName());
					intent.putExtras(bundle);
					mActivity.startActivity(intent);
				} else {
					Intent intent = new Intent(mActivity, TagNotesActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("type", TagNotesActivity.BANNER_TAG_TIMELINE);
					bundle.putString("tag", partyName);
					intent.putExtras(bundle);
					mActivity.startActivity(intent);
				}
			} else if (url.equals("weicoplus2://recommend_topic_user_list")) {
			} else if (url.indexOf("weicoplus://profile/name/") > -1) {
				String name = "";
				int begin = url.lastIndexOf("/");
				name = url.substring(begin + 1);
				try {
					name = URLDecoder.decode(name, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(mActivity, ProfileActivity.class);
				intent.putExtra("user_name", name);
				mActivity.startActivity(intent);
			} else if (url.indexOf("weicoplus://profile/id/") > -1) {
				int begin = url.lastIndexOf("/");
				String userId = url.substring(begin + 1);
				Intent intent = new Intent(mActivity, ProfileActivity.class);
				intent.putExtra("user_id", userId);
				mActivity.startActivity(intent);
			} else if (url.indexOf("weicoplus://note/id/") > -1) {
				int begin = url.lastIndexOf("/");
				String noteId = url.substring(begin + 1);
				// Loads the note asynchronously. The detail screen opens only when mHandler
				// receives NOTE_RESPONSE.
				getNote(noteId);
			}
			MobclickAgent.onEvent(mActivity,
					CONSTANT.addNewLabl("UMENG_EVENT_FRIENDS_TIMELINE_BANNER_TAPPED"));
			// Returning true keeps the web view on the banner page for every link, including links
			// that match no branch.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			LogUtil.debugLog(TimeLineFragment.this, "onPageStarted", "--url==" + url);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			LogUtil.debugLog(TimeLineFragment.this, "onPageFinished", "--url==" + url);
			// The header is attached once a page finishes loading, not when loadUrl is called.
			// addHeaderView removes it first, so repeated loads leave a single header.
			addHeaderView();
			super.onPageFinished(view, url);
		}
	}
	/**
	 * Last banner URL delivered by message 100. Code that reuses it checks that it is not null.
	 */
	String mWebViewUrl;

}
