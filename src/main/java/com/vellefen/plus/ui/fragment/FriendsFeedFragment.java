/*
 * Shows the user's friends feed in a pull-to-refresh list and keeps the newest page in the local
 * message database. When the view is created, getFriendsFeedList reuses messages already held in
 * memory. If there are none, it reads the cached rows through GetFriendsFeedCacheTask and then
 * starts a refresh. A refresh or load-more goes through downLoadFriendsFeed to
 * HttpVellefenPlusService, and getFriendsFeedResponse parses the reply into mFriendsFeedList. It
 * then posts a result code to mHandler, which updates the adapter and closes the refresh
 * indicator. mFriendsFeedClickEnable lets only one request run at a time, and the response
 * callbacks set it back to true on success, JSON failure, server error and connection failure.
 */
package com.vellefen.plus.ui.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.vellefen.plus.BaseFragment;
import com.vellefen.plus.HttpVellefenPlusService;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.adapter.FriendsFeedAdapter;
import com.vellefen.plus.manager.MessageManager;
import com.vellefen.plus.model.Message;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.ui.activity.BaseFragmentActivity;
import com.vellefen.plus.ui.activity.IndexActivity;
import com.vellefen.plus.util.LogUtil;
import com.vellefen.plus.view.pull.refresh.PullToRefreshBase;
import com.vellefen.plus.view.pull.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class FriendsFeedFragment extends BaseFragment {
	public final String TAG = "FriendsFeedFragment";
	/**
	 * Page size sent with every timeline request.
	 */
	public final static int COUNT_PER_PAGE = 20;
	RelativeLayout mRootLayout;
	LayoutInflater mInflater;
	ListView mListView;
	boolean mIsRefresh;

	/**
	 * Lets the cache task start an automatic refresh only the first time it finds cached messages;
	 * with an empty cache it refreshes every time.
	 */
	boolean mIsCreate = true;
	List<Message> mFriendsFeedList = new ArrayList<Message>();
	FriendsFeedAdapter mAdapter;
	/**
	 * Set to false just before a request is sent, and downLoadFriendsFeed ignores calls until a
	 * response callback sets it back to true.
	 */
	boolean mFriendsFeedClickEnable = true;// true:可响应点击，false:不可响应点击
	/**
	 * Holds the id of the last loaded message while paging. When it is null or empty the response
	 * is treated as the first page: it replaces the list and rewrites the cache.
	 */
	String mFriendsFeedMaxId;

	String mFriendsFeedSinceId;
	int mFriendsFeedCurrentPosition;
	public static interface ActivityFristLoad {
		public void isFirstCreate();
	}
	/**
	 * Wraps the display type in a Bundle under "message_display_type" and hands it to the Bundle
	 * overload, which adds a new instance to the activity.
	 */
	public static void show(BaseFragmentActivity activity,int messageDisplayType) {
		Bundle args = new Bundle();
		args.putInt("message_display_type", messageDisplayType);
		show(activity, args);
	}

	/**
	 * Swaps in a new empty list, so the next getFriendsFeedList call with isRefresh false goes to
	 * the database cache instead of the memory list.
	 */
	public void initList() {
		mFriendsFeedList = new ArrayList<Message>();
	}

	public static void show(BaseFragmentActivity activity,Bundle args) {
		activity.addFragment(new FriendsFeedFragment(),args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Rebuilds the view and a new adapter on every call, but keeps mFriendsFeedList, so a
	 * recreated view can show the earlier messages at once. A pull always asks for the first page.
	 * The host must be an IndexActivity for the new-item icon to be hidden.
	 */
	public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
		LogUtil.warnLog(this, "onCreateView", "##execute onCreateView==" + this);
		mInflater = inflater;
		mRootLayout = (RelativeLayout) mInflater.inflate(R.layout.friends_trend_fragment, null);
		mPullToRefreshListView = (PullToRefreshListView) mRootLayout.findViewById(R.id.friends_trends_fragment_listview);
		mListView = mPullToRefreshListView.getRefreshableView();
		mAdapter = new FriendsFeedAdapter(mActivity, mInflater);
		mListView.setAdapter(mAdapter);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				downLoadFriendsFeed(false);
				if(mActivity != null)
					((IndexActivity) mActivity).mFriendsFeedNewIcon.setVisibility(View.GONE);
			}
		});
		getFriendsFeedList(false, false);
		return mRootLayout;
	}

	/**
	 * With isRefresh false it shows the memory list, or starts the cache task when the list is
	 * empty. With isRefresh true it downloads instead, and isLoadMore picks the page.
	 */
	private void getFriendsFeedList(boolean isRefresh, boolean isLoadMore) {
		if (mFriendsFeedList != null) {
			LogUtil.debugLog(this, "getFriendsFeedList", "init mFriendsFeedList.size==" + mFriendsFeedList.size()
					+ "--isRefresh==" + isRefresh + "--isLoadMore==" + isLoadMore);
			if (!isRefresh) {
				if (mFriendsFeedList != null && mFriendsFeedList.size() > 0) {
					mAdapter.setData(mFriendsFeedList);
				} else {
					new GetFriendsFeedCacheTask().execute(isRefresh, isLoadMore);
				}
			} else {
				downLoadFriendsFeed(isLoadMore);
			}
		}
	}

	/**
	 * Runs on the cache task's worker thread. It calls parserObject on every cached row so the
	 * adapter gets parsed messages, and it returns a null or empty result unchanged.
	 */
	public List<Message> getFriendsFeedCache() {
		List<Message> cachedMessages = MessageManager.getInstance().queryByType(Message.FRIENDSFEED_TYPE);
		if (cachedMessages != null && cachedMessages.size() > 0) {
			LogUtil.debugLog(this, "getFriendsFeedCache", "db mFriendsFeedList.size==" + cachedMessages.size());
			int size = cachedMessages.size();
			for (int i = 0; i < size; i++) {
				Message each = cachedMessages.get(i);
				each.parserObject();
			}
		}
		return cachedMessages;
	}

	/**
	 * For load-more, the last message's id becomes the max id; for example, with 20 messages whose
	 * last id is 1234, the request goes out with maxId "1234" and sinceId null. A refresh clears
	 * both ids. On load-more with an empty list, both ids keep their earlier values.
	 */
	public void downLoadFriendsFeed(boolean isLoadMore) {
		if (mFriendsFeedClickEnable) {
			if (isLoadMore) {
				int size = mFriendsFeedList.size();
				if (size > 0) {
					mFriendsFeedMaxId = "" + mFriendsFeedList.get(size - 1).getId();
					mFriendsFeedSinceId = null;
				}
			} else {
				mFriendsFeedSinceId = null;
				mFriendsFeedMaxId = null;
			}
			mFriendsFeedClickEnable = false;
			HttpVellefenPlusService.getInstance().notifyFriendTimeline(StaticCache.currentUserId, COUNT_PER_PAGE, mFriendsFeedSinceId,
					mFriendsFeedMaxId, getFriendsFeedResponse);
		}
	}

	public final static int FRIENDSFEED_RESPONSER_SUCCESS = 0;
	public final static int RESPONSER_ERROR = -1;
	public final static int RESPONSER_NETWORK_EXCEPTION = -2;
	public final static int FOLLOW_RESPONSE = 10;
	public PullToRefreshListView mPullToRefreshListView;
	/**
	 * Created by the no-argument Handler constructor, so it uses the looper of the thread that
	 * builds the fragment. The network callbacks post here so that adapter and list changes run on
	 * that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Drops results that arrive before the view exists or after clear() has set the
			// adapter to null.
			if (mPullToRefreshListView == null || mAdapter == null) {
				return;
			}
			switch (msg.what) {
			case RESPONSER_NETWORK_EXCEPTION:
				if(mPullToRefreshListView != null)
					mPullToRefreshListView.onRefreshComplete();
				break;
			case RESPONSER_ERROR:
				if(mPullToRefreshListView != null)
					mPullToRefreshListView.onRefreshComplete();
				break;
			case FRIENDSFEED_RESPONSER_SUCCESS:
				mPullToRefreshListView.onRefreshComplete();
				// arg1 holds the number of downloaded items; 0 tells the list to end load-more
				// because no older messages came back.
				if (msg.arg1 > 0) {
					mAdapter.setData(mFriendsFeedList);
				} else {
					mPullToRefreshListView.endLoadMore();
				}
				break;
			default:
				break;
			}
		};

	};

	/**
	 * Feeds both the first-page and the load-more requests. Whether mFriendsFeedMaxId is empty is
	 * what tells a first page apart from an older page.
	 */
	HttpResponseWrapper getFriendsFeedResponse = new HttpResponseWrapper() {
		@Override
		public void onSuccess(String successJson) {
			try {
				JSONObject jsonObject = new JSONObject(successJson);
				JSONArray friendsFeedArray = jsonObject.getJSONArray("response");
				android.os.Message msg = mHandler.obtainMessage(FRIENDSFEED_RESPONSER_SUCCESS);
				List<Message> downloadFriendsFeedList = new ArrayList<Message>();
				if (friendsFeedArray != null && friendsFeedArray.length() > 0) {

					// A first page replaces the list, and a paged response is appended after the
					// existing messages.
					if (TextUtils.isEmpty(mFriendsFeedMaxId)) {
						mFriendsFeedList.clear();
					}

					for (int i = 0; i < friendsFeedArray.length(); i++) {
						JSONObject jsonObj = friendsFeedArray.getJSONObject(i);
						Message each = new Message(jsonObj, 4);
						downloadFriendsFeedList.add(each);
					}
					mFriendsFeedList.addAll(downloadFriendsFeedList);

					LogUtil.debugLog(FriendsFeedFragment.this, "onSuccess",
							"---download mFriendsFeedList.size==" + mFriendsFeedList.size() + "--mFriendsFeedMaxId==" + mFriendsFeedMaxId);
					// The UI message is sent before the database delete and insert, so the list
					// updates without waiting for the write.
					msg.arg1 = friendsFeedArray.length();
					mHandler.sendMessage(msg);

					// Only first pages are written. The stored rows of the same type are cleared
					// first, so the cache holds just the latest first page and never the appended
					// older pages.
					if (TextUtils.isEmpty(mFriendsFeedMaxId)) {
						long begin = System.currentTimeMillis();
						MessageManager.getInstance().clearByType(Message.class, 4);
						long deleteTime = System.currentTimeMillis() - begin;
						LogUtil.debugLog(FriendsFeedFragment.this, "onSuccess", "---delete time==" + deleteTime + "insert size=="
								+ mFriendsFeedList.size());
						MessageManager.getInstance().insert(downloadFriendsFeedList);
						long insertTime = System.currentTimeMillis() - begin - deleteTime;
						LogUtil.debugLog(FriendsFeedFragment.this, "onSuccess", "---insertTime==" + insertTime);
					}
					downloadFriendsFeedList.clear();
				} else {
					msg.arg1 = 0;
					mHandler.sendMessage(msg);
				}
				mFriendsFeedClickEnable = true;
			} catch (JSONException e) {
				e.printStackTrace();
				mFriendsFeedClickEnable = true;
				mHandler.sendMessage(mHandler.obtainMessage(RESPONSER_ERROR));
			}
		}

		@Override
		public void onError(String errorJson) {
			android.os.Message msg = mHandler.obtainMessage(RESPONSER_ERROR);
			mFriendsFeedClickEnable = true;
			mHandler.sendMessage(msg);
		}

		public void onConnectedError(String exception) {
			mFriendsFeedClickEnable = true;
			android.os.Message msg = mHandler.obtainMessage(RESPONSER_NETWORK_EXCEPTION);
			mHandler.sendMessage(msg);
		};
	};

	/**
	 * Ignores its parameters. It loads the cache off the main thread and merges the result on the
	 * main thread in onPostExecute.
	 */
	private class GetFriendsFeedCacheTask extends AsyncTask<Object, Integer, List<Message>> {

		@Override
		protected List<Message> doInBackground(Object... params) {
			return getFriendsFeedCache();
		}

		@Override
		protected void onPostExecute(List<Message> result) {
			// Cached messages are shown right away, and a single refresh then brings in the
			// current page. When no cache exists, startRefresh runs on every call.
			if (result != null && result.size() != 0) {
				mFriendsFeedList.addAll(result);
				if (mAdapter != null) {
					mAdapter.setData(mFriendsFeedList);
				}

				if (mIsCreate) {
					mPullToRefreshListView.startRefresh();
					mIsCreate = false;
				}
			} else {
				mPullToRefreshListView.startRefresh();
			}

			super.onPostExecute(result);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	};

	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics page timer under this page name; onPause ends it with the same
		// name.
		MobclickAgent.onPageStart("好友动态Timeline");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("好友动态Timeline");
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
		if (mFriendsFeedList != null) {
			
		}
		mAdapter = null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void initArgs(Bundle args) {
		
	}

	@Override
	public void initTitleBar() {
		initIndexTitle();
	}
	
	private class CacheTask extends AsyncTask<Void,Void,Void>{

		@Override
		protected Void doInBackground(Void... params) {
			List<Message> messages = getFriendsFeedCache();
			mAdapter.setData(messages);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mAdapter.notifyDataSetChanged();
			
			final Handler handler = new Handler(Looper.getMainLooper());
			
			// The posted runnable only removes its own callback after one second.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					handler.removeCallbacks(this);
				}
			}, 1000);
		}
	}
	
	private class MyHandler extends Handler{

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
		}
	}
}
