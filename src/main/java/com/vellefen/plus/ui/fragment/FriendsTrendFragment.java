/*
 * Shows the friends feed in a pull-to-refresh list that pages as the user scrolls and saves
 * downloaded messages to the local database. onCreate makes the shared message list and MyHandler.
 * When that list is empty, onCreateView starts CacheTask, which loads the cached rows, clears
 * loading, and starts a refresh one second later. A refresh requests 20 messages from id "0" and
 * replaces the list and the cache. Stopping at the bottom of the list calls loadMoreData, which
 * asks for up to 200 messages older than the last id and appends them. The loading flag blocks
 * overlapping requests, and MyHandler applies each result on the main thread.
 */
package com.vellefen.plus.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.vellefen.plus.BaseFragment;
import com.vellefen.plus.R;
import com.vellefen.plus.adapter.FriendsFeedAdapter;
import com.vellefen.plus.manager.MessageManager;
import com.vellefen.plus.model.Message;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.ui.activity.IndexActivity;
import com.vellefen.plus.view.pull.refresh.PullToRefreshBase;
import com.vellefen.plus.view.pull.refresh.PullToRefreshListView;
import com.vellefen.volley.RequestManager;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class FriendsTrendFragment extends BaseFragment implements View.OnClickListener,
		AbsListView.OnScrollListener{
	
	/**
	 * Result codes for MyHandler: FIRST_RESPONSE closes the pull indicator and LOADMORE_RESPONSE
	 * closes the load-more indicator.
	 */
	private static final int FIRST_RESPONSE = 1;
	private static final int LOADMORE_RESPONSE = 2;
	
	private View mRootView;
	public PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private FriendsFeedAdapter mAdapter;
	private List<Message> mMessages;
	/**
	 * Starts as true, so pulls and bottom-of-list paging are refused until CacheTask finishes.
	 */
	private boolean loading = true;
	private MyHandler handler;
	private String max_id = "0";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMessages = new ArrayList<Message>();
		// Must run before onCreateView, because the refresh and load-more callbacks post to this
		// handler.
		handler = new MyHandler(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.mInflater=inflater;
		mRootView = mInflater.inflate(R.layout.friends_trend_fragment, null);

		mPullToRefreshListView = (PullToRefreshListView) mRootView
				.findViewById(R.id.friends_trends_fragment_listview);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Only one request may run at a time. While one is running, a pull just
						// closes the indicator.
						if (!loading) {
							ResponseWrapper response = new HttpResponseWrapper() {
								public void onSuccess(final String successJson) {
									try {

										JSONObject jsonObject = new JSONObject(
												successJson);
										JSONArray friendsFeedArray = jsonObject
												.optJSONArray("response");

										List<Message> downloadFriendsFeedList = new ArrayList<Message>();
										// optJSONArray gives null when "response" is missing or is
										// not an array. The loop then adds nothing, so the list
										// and the stored rows are replaced with an empty set.
										for (int i = 0; friendsFeedArray != null && i < friendsFeedArray
												.length(); i++) {
											JSONObject jsonObj = friendsFeedArray
													.getJSONObject(i);
											Message each = new Message(
													jsonObj,
													4);
											downloadFriendsFeedList.add(each);
										}
										mMessages.clear();
										mMessages.addAll(downloadFriendsFeedList);
										MessageManager.getInstance()
												.clearByType(
														Message.class,
														4);
										MessageManager.getInstance().insert(
												downloadFriendsFeedList);
										android.os.Message msg = handler
												.obtainMessage();
										msg.what = FIRST_RESPONSE;
										handler.sendMessage(msg);
									} catch (JSONException e) {
										e.printStackTrace();
										// A parse failure happens before mMessages is cleared, so
										// the old list stays but the refresh indicator still
										// closes.
										handler.sendEmptyMessage(FIRST_RESPONSE);
									}
									loading = false;
								};

								@Override
								public void onError(String errorJson) {
									loading = false;
									handler.sendEmptyMessage(FIRST_RESPONSE);
								};

								@Override
								public void onConnectedError(String exception) {
									super.onConnectedError(exception);
									// A connection failure ends this request: loading is cleared
									// and the refresh spinner is closed.
									loading = false;
									handler.sendEmptyMessage(FIRST_RESPONSE);
								};
							};
							MessageManager.getInstance().getFriendsTrend(20,
									"0", response);
							loading = true;
						} else {
							mPullToRefreshListView.stopRefresh();
						}
					}
				});
		mAdapter = new FriendsFeedAdapter(mActivity, mInflater);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setOnScrollListener(this);
		mListView.setSelector(new ColorDrawable(Color.argb(0, 0, 0, 0)));
		mListView.setAdapter(mAdapter);
		
		// When the same fragment instance makes its view again with messages already loaded, the
		// cache is not read again.
		if(mMessages!=null && mMessages.size()<1){
			new CacheTask().execute();
		}
		// The adapter gets the same list instance that the callbacks change, so later changes show
		// after notifyDataSetChanged.
		mAdapter.setData(mMessages);
		mAdapter.notifyDataSetChanged();
		return mRootView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// mMessages is always an ArrayList, which implements Serializable, so the cast holds.
		outState.putSerializable("cache_messages", (Serializable) mMessages);
	}
	
	/**
	 * 加载更多数据
	 */
	private void loadMoreData() {
		// For example, if the last message has id "987", up to 200 messages older than it are
		// requested and appended. With an empty list no request is sent.
		mPullToRefreshListView.startLoadMore(true);
		if (mMessages != null && mMessages.size() > 0) {
			max_id = mMessages.get(mMessages.size() - 1).getId();
			ResponseWrapper response = new HttpResponseWrapper() {
				public void onSuccess(final String successJson) {
					try {

						JSONObject jsonObject = new JSONObject(successJson);
						JSONArray friendsFeedArray = jsonObject
								.optJSONArray("response");

						List<Message> downloadFriendsFeedList = new ArrayList<Message>();
						for (int i = 0; i < friendsFeedArray.length(); i++) {
							JSONObject jsonObj = friendsFeedArray
									.getJSONObject(i);
							Message each = new Message(
									jsonObj,
									4);
							downloadFriendsFeedList.add(each);
						}
						mMessages.addAll(downloadFriendsFeedList);
						// After an append, the stored rows of this type are cleared and only the
						// newly downloaded page is inserted.
						MessageManager.getInstance().clearByType(
								Message.class,
								4);
						MessageManager.getInstance().insert(
								downloadFriendsFeedList);
						android.os.Message msg = handler.obtainMessage();
						msg.what = LOADMORE_RESPONSE;
						handler.sendMessage(msg);

					} catch (JSONException e) {
						e.printStackTrace();
					}
					loading = false;
				};

				@Override
				public void onError(String errorJson) {
					loading = false;
					handler.sendEmptyMessage(LOADMORE_RESPONSE);
				};

				@Override
				public void onConnectedError(String exception) {
					super.onConnectedError(exception);
					// On a connection failure the request ends, loading is cleared and the
					// load more indicator is closed.
					loading = false;
					handler.sendEmptyMessage(LOADMORE_RESPONSE);
				};

			};
			loading = true;
			MessageManager.getInstance().getFriendsTrend(200, max_id, response);
		}
	}

	/**
	 * Holds the fragment weakly to decide whether to handle a message. As an inner class it still
	 * reads the fragment's fields directly. When the fragment is gone or detached, it clears
	 * loading and drops the message.
	 */
	private class MyHandler extends Handler {
		private WeakReference<Fragment> reference;
		
		public MyHandler(Fragment fragment) {
			reference = new WeakReference<Fragment>(fragment);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			if (reference == null || reference.get() == null
					|| reference.get().isDetached()) {
				loading = false;
				return;
			}
			super.handleMessage(msg);
			switch (msg.what) {
			case FIRST_RESPONSE:

				if (mPullToRefreshListView != null && mAdapter != null) {
					// Hides the host IndexActivity's new-feed icon once a first-page result has
					// been applied.
					if(mActivity != null)
						((IndexActivity) mActivity).mFriendsFeedNewIcon.setVisibility(View.GONE);
					mPullToRefreshListView.stopRefresh();
					mAdapter.setData(mMessages);
					mAdapter.notifyDataSetChanged();
				}
				break;

			case LOADMORE_RESPONSE:
				if (mPullToRefreshListView != null && mAdapter != null) {
					mPullToRefreshListView.stopLoadMore();
					mAdapter.setData(mMessages);
					mAdapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}
	}
	
	@Override
	protected void initArgs(Bundle bundle) {
		
	}

	@Override
	public void initTitleBar() {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Paging starts only when scrolling stops with the last row visible and no request
		// running; for example, with a count of 20, it needs getLastVisiblePosition() to equal 19.
		switch (scrollState) {
		// 当不滚动时
		case ListView.OnScrollListener.SCROLL_STATE_IDLE:
			// 判断滚动到底部
			if (!loading) {
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					loadMoreData();
				}
			}
			// RequestManager is set to false during a fling and back to true on touch or idle.
			// When idle, the adapter is notified so the visible rows are redrawn.
			RequestManager.setLoad(true);
			mAdapter.notifyDataSetChanged();
			break;
		case ListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			RequestManager.setLoad(true);
			break;
		case ListView.OnScrollListener.SCROLL_STATE_FLING:
			RequestManager.setLoad(false);
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onClick(View v) {
		
	}
	/**
	 * The database is read in doInBackground, and the results are merged into mMessages only in
	 * onPostExecute on the main thread.
	 */
	private class CacheTask extends AsyncTask<Void,Void,Void>{
		private List<Message> messages;
		@Override
		protected Void doInBackground(Void... params) {
			messages = getCache();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (messages != null) {
				mMessages.addAll(messages);
			}
			mAdapter.setData(mMessages);
			mAdapter.notifyDataSetChanged();
			// Clears loading so the delayed startRefresh is accepted by onRefresh. It runs even
			// when the cache was empty or null.
			loading = false;
			
			final Handler handler = new Handler(Looper.getMainLooper());
			
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mPullToRefreshListView.startRefresh();
					handler.removeCallbacks(this);
				}
			}, 1000);
		}
		
		/**
		 * Same steps as FriendsFeedFragment.getFriendsFeedCache: each cached row is parsed before
		 * it is returned, and a null or empty result is passed back unchanged.
		 */
		private List<Message> getCache(){
			List<Message> cachedMessages = MessageManager.getInstance().queryByType(Message.FRIENDSFEED_TYPE);
			if (cachedMessages != null && cachedMessages.size() > 0) {
				int size = cachedMessages.size();
				for (int i = 0; i < size; i++) {
					Message each = cachedMessages.get(i);
					each.parserObject();
				}
			}
			return cachedMessages;
		}
	}
	
}
