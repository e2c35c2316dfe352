/*
 * Shows the friends timeline as a pull-to-refresh list. CacheTask first fills the list from the
 * local "timeline" notes, then after one second starts a refresh and asks for a banner URL. A pull
 * refresh replaces mNotes with the first 20 notes from the server and rewrites that cache.
 * Stopping at the bottom of the list appends the page that follows the last note's id. Network
 * callbacks only change mNotes and the loading flag, then post a message to MyHandler, which
 * rebinds the adapter and stops the pull indicators. Row clicks from the adapter open other
 * activities and log an analytics event.
 */
package com.vellefen.plus.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.vellefen.plus.BaseFragment;
import com.vellefen.plus.HttpVellefenPlusService;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.adapter.FriendsTimelineAdapter;
import com.vellefen.plus.adapter.PhotosAdapter;
import com.vellefen.plus.manager.NoteManager;
import com.vellefen.plus.manager.TopicManager;
import com.vellefen.plus.model.Note;
import com.vellefen.plus.model.Tag;
import com.vellefen.plus.model.Topic;
import com.vellefen.plus.model.User;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.ui.TimeLineAction;
import com.vellefen.plus.ui.activity.BigImageActivity;
import com.vellefen.plus.ui.activity.CommentListActivity;
import com.vellefen.plus.ui.activity.IndexActivity;
import com.vellefen.plus.ui.activity.LocationActivity;
import com.vellefen.plus.ui.activity.PartyActivity;
import com.vellefen.plus.ui.activity.ProfileActivity;
import com.vellefen.plus.ui.activity.SecondActivity;
import com.vellefen.plus.ui.activity.ShowVideoActivity;
import com.vellefen.plus.ui.activity.TagNotesActivity;
import com.vellefen.plus.ui.activity.UserListActivity;
import com.vellefen.plus.util.CONSTANT;
import com.vellefen.plus.view.BannerView;
import com.vellefen.plus.view.CircleProgress;
import com.vellefen.plus.view.pull.refresh.PullToRefreshBase;
import com.vellefen.plus.view.pull.refresh.PullToRefreshListView;
import com.vellefen.volley.RequestManager;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MyHandler below is a static nested class and reaches the fragment only through a WeakReference,
 * so a queued message does not hold the fragment.
 */
@SuppressLint("HandlerLeak")
public class FriendsTimelineFragment extends BaseFragment implements
		AbsListView.OnScrollListener, View.OnClickListener {

	private LayoutInflater mInflater;
	private View mRootView;

	private FriendsTimelineAdapter mAdapter;
	public PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private TimeLineAction mMoreAction;
	/**
	 * Created in onCreate, so it exists before any request can answer. It is also handed to
	 * TimeLineAction. It handles the what values REFRESH_RESPONSE, LOADMORE_RESPONSE, 2, 100 and
	 * -100.
	 */
	private MyHandler handler;//自身Handler callback
	private static final int REFRESH_RESPONSE = 10;
	private static final int LOADMORE_RESPONSE = 11;
	/**
	 * Starts true, so pulls and load-more are refused until CacheTask's onPostExecute clears it.
	 * Each request sets it true and clears it in both its success and error paths, so a refresh
	 * and a load-more are not started while the other is pending.
	 */
	private boolean loading = true;

	private RelativeLayout mHeadView;
	private BannerView mBannerView;
	/**
	 * Stays empty until message 100 stores a URL. onCreateView re-adds the banner only when it is
	 * non-empty, which happens when the view is rebuilt after the URL arrived.
	 */
	private String mBannerUrl = "";

	// all related to download view
	private CircleProgress mDownloadProgress;
	private ImageView mCancelBtn;

	private List<Note> mNotes;
	/**
	 * "0" is sent by a refresh. loadMoreData overwrites it with the id of the last note in mNotes
	 * before each request.
	 */
	private String max_id = "0";// 在列表内的最后一条数据的id,用于加载更多
	/**
	 * Passed as the second argument of every getFriendsTimeline call and saved with the instance
	 * state. changeSpecialMode is the only place that changes it.
	 */
	private int special = 0;

	@Override
	protected void initArgs(Bundle bundle) {
	}

	@Override
	public void initTitleBar() {
		initIndexTitle();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list and handler are made once per fragment, so the notes outlive a rebuilt view.
		// onCreateView skips the cache load when the list is already filled.
		mNotes = new ArrayList<Note>();
		handler = new MyHandler(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The adapter is rebuilt on every view creation, before the list view exists. It is later
		// bound to the same mNotes instance.
		initAdapter();
		this.mInflater = inflater;
		this.mRootView = mInflater.inflate(
				R.layout.friends_timeline_fragment, null);

		mPullToRefreshListView = (PullToRefreshListView) mRootView
				.findViewById(R.id.friends_timeline_fragment_listview);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// A pull while any load is pending, including the initial cache load, just
						// stops the indicator and sends no request.
						if (loading) {
							mPullToRefreshListView.stopRefresh();
							return;
						}
						loading = true;

						ResponseWrapper response = new HttpResponseWrapper() {

							@Override
							public void onSuccess(String successJson) {
								try {
									// The list is cleared before parsing. If parsing throws,
									// REFRESH_RESPONSE is still sent, so the list shows only the
									// notes added before the error, possibly none.
									mNotes.clear();//清空数据重算
									JSONArray array = new JSONObject(successJson)
											.optJSONArray("response");
									int length = array.length();
									for (int i = 0; i < length; i++) {
										Note note = new Note(
												array.optJSONObject(i));
										mNotes.add(note);
									}
									// The cached "timeline" rows are replaced only when the
									// response holds at least one note, so an empty answer leaves
									// the old cache in the database.
									if (mNotes.size() > 0) {
										NoteManager.getInstance().clearByType(
												Note.class, "timeline");
										NoteManager.getInstance().insert(mNotes);
									}
									// The adapter and pull view are updated through handler
									// instead of inside this callback, so the redraw runs on the
									// handler's thread.
									Message msg = handler.obtainMessage();
									msg.what = REFRESH_RESPONSE;
									handler.sendMessage(msg);
								} catch (JSONException e) {
									e.printStackTrace();
									Message msg=handler.obtainMessage();
									msg.what=REFRESH_RESPONSE;
									handler.sendMessage(msg);
								}
								loading = false;
							}

							@Override
							public void onError(String errorJson) {
								Message msg = handler.obtainMessage();
								msg.what = REFRESH_RESPONSE;
								handler.sendMessage(msg);
								loading = false;

							}

							@Override
							public void onConnectedError(String exception) {
								super.onConnectedError(exception);
								// Ends like a server error: loading is cleared and the pull
								// indicator stops, instead of resending at once while offline.
								onError(exception);
							}

						};
						// Asks for 20 notes with the current special value and "0" as the start
						// id; max_id is reset to match.
						NoteManager.getInstance().getFriendsTimeline(20,
								special, "0", response);
						
						max_id = "0";
					}
				});
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mListView.setOnScrollListener(this);
		// A transparent ColorDrawable(0) as selector hides the row press highlight, and
		// over-scroll glow is disabled above.
		mListView.setSelector(new ColorDrawable(0));

		// An empty container is always added as the list header. The banner goes inside it, so the
		// banner can appear or be closed (onCancel empties it) without changing the list's header
		// count.
		mHeadView = new RelativeLayout(getActivity());
		mHeadView.setOnClickListener(this);
		mBannerView = new BannerView(mActivity);
		mBannerView.setCallBack(new BannerView.ClickCallBack() {

			@Override
			public void onCancel() {
				mHeadView.removeAllViews();
			}
		});
		mListView.addHeaderView(mHeadView);
		if(!TextUtils.isEmpty(mBannerUrl)){
			mBannerView.loadUrl(mBannerUrl);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			mHeadView.addView(mBannerView, lp);
		}
		mDownloadProgress = (CircleProgress) mRootView
				.findViewById(R.id.friends_timeline_fragment_download_progressbar);
		mCancelBtn = (ImageView) mRootView
				.findViewById(R.id.friends_timeline_fragment_download_cancel_icon);
		mCancelBtn.setOnClickListener(this);

		// The cast requires the host activity to be IndexActivity, since TimeLineAction needs its
		// tab layout.
		mMoreAction = new TimeLineAction(mActivity, this, mInflater, handler,
				((IndexActivity) mActivity).mIndexTabLayout);
		mMoreAction.setActionCallBack(new TimeLineAction.MoreActionCallBack() {

			@Override
			public void downloadCallBack(String url, String name, String id) {
				// Downloads started from a row's more menu report into the progress view and
				// cancel icon of this fragment's layout. onClick hides both.
				mMoreAction.downloadImageview(url, name, id, mDownloadProgress,
						mCancelBtn);

			}
		});
		// The cache is read only when the list is empty, as on first creation. A rebuilt view with
		// notes already in mNotes reuses them.
		if (mNotes!=null&& mNotes.size() < 1) {
			new CacheTask().execute();
		}
		mAdapter.setData(mNotes);
		if (mAdapter != null) {
			mListView.setAdapter(mAdapter);
		}

		return mRootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("loading", loading);
		// The cast works because mNotes is an ArrayList. Storing it also requires Note to be
		// serializable.
		outState.putSerializable("note", (Serializable) mNotes);
		outState.putInt("special", special);
	}

	private void initAdapter() {
		mAdapter = new FriendsTimelineAdapter(mActivity, new PhotosAdapter.TimeLineClickCallBack() {

			@Override
			public void onWithUserMoreClickCallBack(String userId, String noteId) {
				Intent intent = new Intent(mActivity, UserListActivity.class);
				Bundle args = new Bundle();
				args.putInt("type", UserListActivity.WITH_USERS);
				args.putString("user_id", userId);
				args.putString("note_id", noteId);
				intent.putExtras(args);
				mActivity.startActivity(intent);
				MobclickAgent.onEvent(mActivity,
						CONSTANT.addNewLabl("UM_PROFILE_TAB_CLICK_NUM"));
				
			}
			@Override
			public void onWithUserClickCallBack(String user_id) {
				Intent intent = new Intent(mActivity, ProfileActivity.class);
				intent.putExtra("user_id", user_id);
				mActivity.startActivity(intent);
				MobclickAgent.onEvent(mActivity,
						CONSTANT.addNewLabl("UM_PROFILE_TAB_CLICK_NUM"));
			}
			
			@Override
			public void onWebClickCallBack(String url) {
				SecondActivity.addWebViewFragment(mActivity, url, "");
				MobclickAgent.onEvent(mActivity,
						CONSTANT.addNewLabl("UM_PROFILE_TAB_CLICK_NUM"));
			}

			@Override
			public void onVideoClickCallBack(String picUrl, String videoUrl,int width, int height) {
				Intent videoIntent = new Intent(mActivity, ShowVideoActivity.class);
				videoIntent.putExtra("video_url", videoUrl);
				videoIntent.putExtra("picture_url", picUrl);
				mActivity.startActivity(videoIntent);
				MobclickAgent.onEvent(mActivity,
						CONSTANT.addNewLabl("UM_PROFILE_TAB_CLICK_NUM"));
			}

			@Override
			public void onUserNameClickCallBack(String user_name) {
				Intent intent = new Intent(mActivity, ProfileActivity.class);
				intent.putExtra("user_name", user_name);
				mActivity.startActivity(intent);
				MobclickAgent.onEvent(mActivity,
						CONSTANT.addNewLabl("UM_PROFILE_TAB_CLICK_NUM"));
			}

			@Override
			public void onTagsClickCallBack(String tag, String tag_id, String user_id) { //话题和标签都用这个接口
				Topic topic = TopicManager.getInstance().getSimplePartyCache(tag);
				if(topic != null){
					Intent intent = new Intent(mActivity, PartyActivity.class);
					Bundle args = new Bundle();
					args.putString("party_id", topic.getTopicId());
					args.putString("party_name", topic.getTopicName());
					intent.putExtras(args);
					mActivity.startActivity(intent);
				}else{
					Intent intent = new Intent(mActivity, TagNotesActivity.class);
					Bundle args = new Bundle();
					args.putInt("type", TagNotesActivity.TAG_TIMELINE);
					args.putString("tag", tag);
					args.putString("tag_id", tag_id);
					intent.putExtras(args);
					mActivity.startActivity(intent);
				}
				MobclickAgent.onEvent(mActivity,
						CONSTANT.addNewLabl("UM_PROFILE_TAB_CLICK_NUM"));
			}

			@Override
			public void onMoreClickCallBack(Note note, int position) {
				mMoreAction.actionMore(note, position);
				MobclickAgent.onEvent(mActivity,
						CONSTANT.addNewLabl("UM_PROFILE_TAB_CLICK_NUM"));
			}
			@Override
			public void onLocationClickCallBack(Tag tag, int type) {
				Intent intent = new Intent(mActivity,
						LocationActivity.class);
				Bundle args = new Bundle();
				args.putInt("type", type);
				args.putSerializable("tag", tag);
				intent.putExtras(args);
				mActivity.startActivity(intent);
				MobclickAgent.onEvent(mActivity,
						CONSTANT.addNewLabl("UM_PROFILE_TAB_CLICK_NUM"));
			}

			@Override
			public void onLikeUserClickCallBack(String user_id) {
				Intent intent = new Intent(mActivity, ProfileActivity.class);
				intent.putExtra("user_id", user_id);
				mActivity.startActivity(intent);
				MobclickAgent.onEvent(mActivity,
						CONSTANT.addNewLabl("UM_PROFILE_TAB_CLICK_NUM"));
			}

			@Override
			public void onLikeClickCallBack(final String note_id,
					final int position,final String action) {
				// position indexes mNotes directly. An index past the end is ignored.
				if (mNotes == null || position >= mNotes.size())
					return;
				Note note = mNotes.get(position);
				// Any action other than "like" counts as an unlike. It clears favour, removes the
				// first liker whose id equals the current user's id, and lowers the count, e.g. 5
				// becomes 4. A like appends the current user and raises 5 to 6.
				if(!"like".equals(action)){
					//取消赞时
					note.setFavour(0);
					List<User> users = note.getLikeUsers();
					for (int i = 0; i < users.size(); i++) {
						User u = users.get(i);
						if (u.getUser_id() != null
								&& u.getUser_id().equals(StaticCache.currentUserId)) {
							users.remove(i);
							break;
						}
					}
					note.setLikeUsers(users);
					int likeCount = note.getLike_count() - 1;
					note.setLike_count(likeCount);
				}else{
					//like时
					note.setFavour(1);
					List<User> users = note.getLikeUsers();
					User u = new User();
					u.setName(StaticCache.currentUser.getName());
					u.setUser_id(StaticCache.currentUserId);
					users.add(u);
					note.setLikeUsers(users);
					int likeCount = note.getLike_count() + 1;
					note.setLike_count(likeCount);
				}
				// The row is redrawn before the request is sent. Both callbacks below are empty,
				// so a failed request leaves the local change in place.
				mAdapter.setData(mNotes);
				mAdapter.notifyDataSetChanged();

				ResponseWrapper response = new HttpResponseWrapper() {

					@Override
					public void onSuccess(String successJson) {
						//无论成功失败都不回退，数据问题忽略不管
					}

					@Override
					public void onError(String errorJson) {
					}
				};

				NoteManager.getInstance().likeOneNote(note_id,action, response);
				MobclickAgent.onEvent(mActivity,
						CONSTANT.addNewLabl("UM_PROFILE_TAB_CLICK_NUM"));
			}

			@Override
			public void onImageViewClickCallBack(String url) {
				BigImageActivity.show(mActivity, url);
				MobclickAgent.onEvent(mActivity,
						CONSTANT.addNewLabl("UM_PROFILE_TAB_CLICK_NUM"));
			}

			@Override
			public void onCommentClickCallBack(Note note, int position) {
				CommentListActivity.show(mActivity,note,true);
				MobclickAgent.onEvent(mActivity,
						CONSTANT.addNewLabl("UM_PROFILE_TAB_CLICK_NUM"));
			}

			@Override
			public void onAvatarClickCallBack(String user_id) {
				Intent intent = new Intent(mActivity, ProfileActivity.class);
				intent.putExtra("user_id", user_id);
				mActivity.startActivity(intent);
				MobclickAgent.onEvent(mActivity,
						CONSTANT.addNewLabl("UM_PROFILE_TAB_CLICK_NUM"));
			}

			@Override
			public void onAllLikerClickCallBack(String userId, String noteId) {
				Intent intent = new Intent(mActivity, UserListActivity.class);
				Bundle args = new Bundle();
				args.putInt("type", UserListActivity.LIKE_USERS);
				args.putString("user_id", userId);
				args.putString("note_id", noteId);
				intent.putExtras(args);
				mActivity.startActivity(intent);
				MobclickAgent.onEvent(mActivity,
						CONSTANT.addNewLabl("UM_PROFILE_TAB_CLICK_NUM"));
				
			}

			@Override
			public void onAllCommentClickCallBack(Note note) {
				CommentListActivity.show(mActivity,note,false);
				MobclickAgent.onEvent(mActivity,
						CONSTANT.addNewLabl("UM_PROFILE_TAB_CLICK_NUM"));
			}
		});

	}

	private void loadMoreData() {
		// With no notes there is no last id to page from, so nothing is requested.
		if (mNotes== null||mNotes.size()< 1) {
			return;
		}
		mPullToRefreshListView.startLoadMore(true);
		loading = true;
		// For example, if the last note's id is "123", the request passes "123" as max_id, and the
		// returned notes are appended to the end of mNotes.
		max_id = mNotes.get(mNotes.size() - 1).getNote_id();

		ResponseWrapper response = new HttpResponseWrapper() {

			@Override
			public void onSuccess(String successJson) {
				try {
					// 加载成功,向mNotes添加更多数据
					JSONArray array = new JSONObject(successJson)
							.optJSONArray("response");
					int length = array.length();
					for (int i = 0; i < length; i++) {
						Note note = new Note(array.optJSONObject(i));
						// Notes are appended without checking ids, so any note the server repeats
						// shows twice.
						mNotes.add(note);
					}
					Message msg=handler.obtainMessage();
					msg.what=LOADMORE_RESPONSE;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					Message msg=handler.obtainMessage();
					msg.what=LOADMORE_RESPONSE;
					handler.sendMessage(msg);
				}
				loading = false;

			}

			@Override
			public void onError(String errorJson) {
				// Errors and connection errors clear loading and still send LOADMORE_RESPONSE, so
				// the load-more indicator stops.
				loading = false;
				Message msg=handler.obtainMessage();
				msg.what=LOADMORE_RESPONSE;
				handler.sendMessage(msg);
			}

			@Override
			public void onConnectedError(String exception) {
				super.onConnectedError(exception);
				onError(exception);
			}
		};
		NoteManager.getInstance().getFriendsTimeline(
				20, special,max_id, response);
	}
	
	public void changeSpecialMode(int newSpecial) {
		// Only a new value starts a refresh. Setting the current value again does nothing.
		if (special != newSpecial) {
			special = newSpecial;
			mPullToRefreshListView.startRefresh();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case SCROLL_STATE_FLING:
			// While the list is touched or flinging, RequestManager's load flag is turned off. It
			// is turned back on when scrolling stops.
			RequestManager.setLoad(false);
			break;
		case SCROLL_STATE_IDLE:
			// The last position counts the header row. With a header and 20 notes, getCount is 21,
			// so load-more starts when position 20 is visible and no load is pending.
			if (!loading && view.getLastVisiblePosition() == view.getCount() - 1) {
				loadMoreData();
			}
			RequestManager.setLoad(true);
			// Rows are redrawn once the list stops scrolling, after the load flag is turned back
			// on.
			mAdapter.notifyDataSetChanged();

			break;
		case SCROLL_STATE_TOUCH_SCROLL:
			RequestManager.setLoad(false);
			break;
		}
	}

	private class CacheTask extends AsyncTask<Void, Void, Void> {
		private List<Note> notes;

		public CacheTask() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			Map<String, Object> selectArgs = new HashMap<String, Object>();
			selectArgs.put("type", "timeline");
			selectArgs.put("currentUserId", StaticCache.currentUserId);
			// Reads the stored notes of type "timeline" for the current user. Each is parsed here
			// on the background thread before the list is touched.
			notes = NoteManager.getInstance().queryByFields(selectArgs);
			for (int i = 0; i < notes.size(); i++) {
				Note note = notes.get(i);
				note.parserObject();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The cached notes are copied into mNotes, and the adapter is bound to that list.
			mNotes.clear();
			// The cached notes are shown and loading is cleared, which is what first allows a pull
			// or load-more.
			mNotes.addAll(notes);
			mAdapter.setData(mNotes);
			mAdapter.notifyDataSetChanged();
			loading = false;
			
			// After one second on the main looper, a network refresh is started on top of the
			// cached rows and the banner list is requested.
			final Handler h = new Handler(Looper.getMainLooper());
			h.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mPullToRefreshListView.startRefresh();
					
					ResponseWrapper response = new HttpResponseWrapper() {
						
						@Override
						public void onSuccess(String successJson) {
							try {
								// Only the "url" of the first entry is used. A missing array, an
								// empty array or a missing field throws JSONException and sends
								// -100 instead.
								String url = new JSONObject(successJson).getJSONArray("response").getJSONObject(0).getString("url");
								Message msg = handler.obtainMessage(100);
								msg.obj = url;
								handler.sendMessage(msg);
								
								
							} catch (JSONException e) {
								Message msg = handler.obtainMessage(-100);
								handler.sendMessage(msg);
								e.printStackTrace();
								
							}
						}
						
						@Override
						public void onError(String errorJson) {
							Message msg = handler.obtainMessage(-100);
							handler.sendMessage(msg);
						}
						
						@Override
						public void onConnectedError(String exception) {
							super.onConnectedError(exception);
							// On a connection error the banner request ends as on an error.
							onError(exception);
						}
					};
					HttpVellefenPlusService.getInstance().getTimelineBannerList(StaticCache.currentUserId, response);
					
					h.removeCallbacks(this);
				}
			}, 1000);
		}
	}

	private static class MyHandler extends Handler {
		/**
		 * A message that arrives after the fragment has been collected or detached is dropped
		 * before any field is read.
		 */
		private WeakReference<Fragment> reference;

		public MyHandler(Fragment fragment) {
			this.reference = new WeakReference<Fragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			if (reference == null || reference.get() == null
					|| reference.get().isDetached())
				return;
			super.handleMessage(msg);
			FriendsTimelineFragment fragment = (FriendsTimelineFragment) reference.get();
			switch (msg.what) {
			case REFRESH_RESPONSE:
				// A refresh answer can arrive when no view has been built, so it only redraws when
				// both the adapter and the pull view exist.
				if (fragment.mAdapter != null && fragment.mPullToRefreshListView != null) {
					fragment.mAdapter.setData(fragment.mNotes);
					fragment.mAdapter.notifyDataSetChanged();
					fragment.mPullToRefreshListView.stopRefresh();
				}
				break;
			case LOADMORE_RESPONSE:
				if (fragment.mPullToRefreshListView != null) {
					fragment.mAdapter.setData(fragment.mNotes);
					fragment.mAdapter.notifyDataSetChanged();
					fragment.mPullToRefreshListView.stopLoadMore();
				}

				break;
			case 2:
				// remove the note at position arg1
				if (fragment.mNotes == null || fragment.mAdapter == null
						|| fragment.mNotes.size() <= msg.arg1) {
					return;
				}
				fragment.mNotes.remove(msg.arg1);
				fragment.mAdapter.setData(fragment.mNotes);
				fragment.mAdapter.notifyDataSetChanged();
				break;
			case 100:
				// banner url loaded
				if (msg.obj != null&&fragment.mBannerView!=null&& fragment.mBannerUrl != null) {
	                fragment.mBannerUrl = msg.obj.toString();
					fragment.mBannerView.loadUrl(fragment.mBannerUrl);
					RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					lp.addRule(RelativeLayout.CENTER_IN_PARENT);
					if (fragment.mBannerView.getParent() == null) {
						fragment.mHeadView.addView(fragment.mBannerView, lp);
					}
				}
				break;
			case -100:
				// no banner available
				if (fragment.mListView != null && fragment.mBannerView != null) {
					// What -100 is sent when the banner request fails or its answer has no usable
					// URL.
					fragment.mListView.removeHeaderView(fragment.mBannerView);
				}
				break;
			default:
				break;
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.friends_timeline_fragment_download_cancel_icon:
			// The cancel icon hides both itself and the circular progress view.
			mCancelBtn.setVisibility(View.GONE);
			mDownloadProgress.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
}
