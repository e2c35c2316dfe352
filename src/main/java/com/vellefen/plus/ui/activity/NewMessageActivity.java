/*
 * Shows two paged lists for the current user, notifications of type 1 ("mine") and direct
 * messages, each filled first from the local database and then from the server. onCreate builds
 * both pull-to-refresh lists, picks the starting tab from the unread counters in StaticCache, and
 * starts CacheTask, which loads cached rows in the background and then schedules a delayed refresh
 * of one tab. Network callbacks write into the shared lists mMineList and mDmList, store refreshed
 * pages in the database and post a what-code to MyHandler. MyHandler pushes the lists into the
 * adapters, stops the spinners and clears the unread counters. The mineLoading and dmLoading flags
 * are set before each request starts and cleared in its callbacks, and tab headers are kept in
 * step with the pager.
 */
package com.vellefen.plus.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellefen.plus.HttpVellefenPlusService;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.adapter.DMAdapter;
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
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.view.pull.refresh.PullToRefreshBase;
import com.vellefen.plus.view.pull.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewMessageActivity extends BaseActivity1 implements View.OnClickListener {
	/**
	 * What-codes carried by messages to MyHandler: 1 to 3 for the mine list, 4 to 6 for the DM
	 * list and 7 for a follow result.
	 */
	private static final int LOAD_MINE_RESPONSE = 1;
	private static final int LOAD_MORE_MINE_RESPONSE = 2;
	private static final int LOAD_MINE_ERROR = 3;

	private static final int LOAD_DM_RESPONSE = 4;
	private static final int LOAD_MORE_DM_RESPONSE = 5;
	private static final int LOAD_DM_ERROR = 6;

	private static final int FOLLOW_RESPONSE = 7;
	/**
	 * Set only in onPageSelected; 0 is the mine page and 1 the DM page.
	 */
	private int mCurrentPage = 0;

	private ImageView mBackIcon;
	private RelativeLayout mMineLayout;
	private TextView mMineLabel;
	private View mMineSelected;
	private RelativeLayout mDmLayout;
	private TextView mDmLabel;
	private View mDmSelected;
	private TextView mMineNum;
	private TextView mDmNum;
	private ViewPager mViewPager;

	/**
	 * The two list wrappers in pager order, mine then DM, built by initListView before the pager
	 * adapter reads them.
	 */
	private List<PullToRefreshListView> mViews;
	private PullToRefreshListView mMineView;
	private ListView mMineListView;
	/**
	 * Shared by CacheTask, the network callbacks and MyHandler; refreshes replace its contents and
	 * load-more appends to it.
	 */
	private List<Message> mMineList;
	private MessageAdapter mMineAdapter;
	private PullToRefreshListView mDmView;
	private ListView mDmListView;
	private List<DirectMessage> mDmList;
	private DMAdapter mDmAdapter;
	private MyHandler handler;
	private AbsListView.OnScrollListener mMineScrollListener;
	/**
	 * Starts true, so pull and scroll gestures are ignored until CacheTask.onPostExecute clears
	 * it.
	 */
	private boolean mineLoading = true;
	private AbsListView.OnScrollListener mDMScrollListener;
	private boolean dmLoading = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_activity_layout);
		handler = new MyHandler();
		mMineList = new ArrayList<Message>();
		mDmList = new ArrayList<DirectMessage>();
		// initListener has to run before initListView, because initListView installs
		// mMineScrollListener and mDMScrollListener on the list views; in the reverse order the
		// listeners would still be null when installed.
		initListener();
		initListView();

		mBackIcon = (ImageView) findViewById(R.id.message_activity_title_back_icon);
		mBackIcon.setOnClickListener(this);

		mMineLayout = (RelativeLayout) findViewById(R.id.message_activity_mine_layout);
		mMineLayout.setOnClickListener(this);
		mMineLabel = (TextView) findViewById(R.id.message_activity_mine_label);
		mMineSelected = findViewById(R.id.message_activity_mine_selected);
		mMineNum = (TextView) findViewById(R.id.message_activity_mine_num);
		mDmLayout = (RelativeLayout) findViewById(R.id.message_activity_dm_layout);
		mDmLayout.setOnClickListener(this);
		mDmLabel = (TextView) findViewById(R.id.message_activity_dm_label);
		mDmSelected = findViewById(R.id.message_activity_dm_selected);
		mDmNum = (TextView) findViewById(R.id.message_activity_dm_num);

		// Picks the starting tab. When both counts are positive, the mine tab is selected and both
		// badges are shown. When only dmCount is positive, the DM tab is selected. Otherwise the
		// mine tab is selected, with its badge only if messageCount is positive. For example,
		// messageCount 3 and dmCount 0 reach the third branch and the mine badge reads "3".
		if (StaticCache.messageCount > 0
				&& StaticCache.dmCount > 0) {
			mMineNum.setVisibility(View.VISIBLE);
			mMineNum.setText(String.valueOf(StaticCache
					.messageCount));
			mMineSelected.setVisibility(View.VISIBLE);
			mDmNum.setVisibility(View.VISIBLE);
			mDmNum.setText(String.valueOf(StaticCache.dmCount));

			mMineLayout.setSelected(true);
			mMineLabel.setTextColor(getResources().getColor(
					R.color.tab_text_select_color));
			mDmLayout.setSelected(false);
			mDmLabel.setTextColor(getResources().getColor(
					R.color.tab_text_color));
		} else if (StaticCache.dmCount > 0) {
			mDmNum.setVisibility(View.VISIBLE);
			mDmNum.setText(String.valueOf(StaticCache.dmCount));

			mMineLayout.setSelected(false);
			mMineLabel.setTextColor(getResources().getColor(
					R.color.tab_text_color));
			mDmLayout.setSelected(true);
			mDmSelected.setVisibility(View.VISIBLE);
			mDmLabel.setTextColor(getResources().getColor(
					R.color.tab_text_select_color));
		} else if (StaticCache.messageCount > 0) {
			mMineNum.setVisibility(View.VISIBLE);
			mMineNum.setText(String.valueOf(StaticCache
					.messageCount));
			mMineSelected.setVisibility(View.VISIBLE);

			mMineLayout.setSelected(true);
			mMineLabel.setTextColor(getResources().getColor(
					R.color.tab_text_select_color));
			mDmLayout.setSelected(false);
			mDmLabel.setTextColor(getResources().getColor(
					R.color.tab_text_color));
		} else {
			mMineLayout.setSelected(true);
			mMineLabel.setTextColor(getResources().getColor(
					R.color.tab_text_select_color));
			mMineSelected.setVisibility(View.VISIBLE);
			mDmLayout.setSelected(false);
			mDmLabel.setTextColor(getResources().getColor(
					R.color.tab_text_color));
		}

		mViewPager = (ViewPager) findViewById(R.id.message_activity_pager);
		// Serves the prebuilt views in mViews instead of inflating pages; instantiateItem returns
		// the view itself, so isViewFromObject can compare by identity.
		mViewPager.setAdapter(new PagerAdapter() {

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				// Page 0 is the mine list and page 1 the DM list, the same indices mCurrentPage,
				// onClick and changeCurrentMode use.
				if (mViews != null && mViews.size() > position) {
					((ViewPager) container).removeView(mViews.get(position));
				}
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				if (mViews != null && mViews.size() > position) {
					((ViewPager) container).addView(mViews.get(position));
					return mViews.get(position);
				}
				// A position beyond mViews yields no page, though getCount keeps positions within
				// the list size.
				return null;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return (view == object);
			}

			@Override
			public int getCount() {
				return mViews != null ? mViews.size() : 0;
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The pager index is kept in mCurrentPage, and the tab headers follow swipes as well as
				// clicks.
				mCurrentPage = position;
				changeCurrentMode(mCurrentPage);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// Started after the pager has its adapter, since onPostExecute calls setCurrentItem and
		// startRefresh on these views.
		new CacheTask().execute();
	}

	private void initListView() {
		mViews = new ArrayList<PullToRefreshListView>();

		mMineView = new PullToRefreshListView(this);
		mMineView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Skipped while a mine request is running. Otherwise it fetches the first 20
				// entries with "0" as the last argument, where loadMoreMineData passes the id of
				// the last loaded entry.
				if (!mineLoading) {
					mineLoading = true;
					ResponseWrapper response = new HttpResponseWrapper() {

						@Override
						public void onSuccess(String successJson) {
							try {
								JSONObject object = new JSONObject(successJson);
								JSONArray array = object
										.optJSONArray("response");
								List<Message> messages = new ArrayList<Message>();
								int length = array.length();
								for (int i = 0; i < length; i++) {
									Message message = new Message(array
											.optJSONObject(i), 1);
									messages.add(message);
								}
								// A refresh replaces both the in-memory list and the cached rows
								// of type 1 with the new batch, so the database holds the same
								// first page as the screen.
								mMineList.clear();
								mMineList.addAll(messages);
								MessageManager.getInstance().clearByType(
										Message.class, 1);
								MessageManager.getInstance().insert(messages);
								android.os.Message msg = handler.obtainMessage();
								msg.what = LOAD_MINE_RESPONSE;
								handler.sendMessage(msg);
							} catch (JSONException e) {
								e.printStackTrace();
								android.os.Message msg = handler.obtainMessage();
								msg.what = LOAD_MINE_ERROR;
								handler.sendMessage(msg);
							}
							// Cleared on both the success path and the parse-failure path.
							mineLoading = false;
						}

						@Override
						public void onError(String errorJson) {
							mineLoading = false;
							android.os.Message msg = handler.obtainMessage();
							msg.what = LOAD_MINE_ERROR;
							handler.sendMessage(msg);
						}

						@Override
						public void onConnectedError(String exception) {
							super.onConnectedError(exception);
							// A connection failure is reported like onError and clears mineLoading.
							mineLoading = false;
							android.os.Message msg = handler.obtainMessage();
							msg.what = LOAD_MINE_ERROR;
							handler.sendMessage(msg);
						}

					};
					HttpVellefenPlusService.getInstance().notifySelfTimeline(StaticCache.currentUserId,
							0, 20, "0", "0", response);
				}

			}

		});
		// Scrolling the inner list, not the wrapper, drives load-more through mMineScrollListener.
		mMineListView = mMineView.getRefreshableView();
		mMineListView.setOnScrollListener(mMineScrollListener);
		mMineAdapter = new MessageAdapter(this, LayoutInflater.from(this));
		mMineAdapter.setMessageFragmentCallBack(new MessageAdapter.MessageFragmentCallBack() {
			@Override
			public void onPhotoClick(String noteId, String userId,
					List<Note> noteList, String commentId, String commentName) {
				// Either branch looks up the note whose id equals noteId in noteList and opens
				// NoteDetailActivity with it under "note". When no note matches, nothing is
				// started.
				if (TextUtils.isEmpty(commentId)) {
					Intent intent = new Intent(NewMessageActivity.this,
							NoteDetailActivity.class);
					Bundle bundle = new Bundle();
					Note note = null;
					for (int i = 0; i < noteList.size(); i++) {
						if (noteList.get(i).getNote_id().equals(noteId)) {
							note = noteList.get(i);
							break;
						}
					}
					bundle.putSerializable("note", note);
					intent.putExtras(bundle);
					if (note != null) {
						startActivity(intent);
					}
				} else {
					Intent intent = new Intent(NewMessageActivity.this,
							NoteDetailActivity.class);
					Bundle bundle = new Bundle();
					Note note = null;
					for (int i = 0; i < noteList.size(); i++) {
						if (noteList.get(i).getNote_id().equals(noteId)) {
							note = noteList.get(i);
							break;
						}
					}
					bundle.putSerializable("note", note);
					intent.putExtras(bundle);
					if (note != null) {
						startActivity(intent);
					}

				}
			}

			@Override
			public void onNameClick(String clickText) {

			}

			@Override
			public void onHeadClick(String userId) {
				MessageManager.getInstance().queryByType(Message.MESSAGE_TYPE);

				Intent intent = new Intent(NewMessageActivity.this,
						ProfileActivity.class);
				intent.putExtra("user_id", userId);
				startActivity(intent);
			}

			@Override
			public void onAddIconClick(String userId, final int position) {
				// The adapter row index travels in arg1 so MyHandler can update that entry, and -1
				// marks failure. A JSONException sends no message, so no toast appears.
				UserManager.getInstance().toFollowUser(userId, "follow", 0,
						new HttpResponseWrapper() {

							@Override
							public void onSuccess(String successJson) {
								try {
									JSONObject object = new JSONObject(
											successJson);
									JSONObject responseObject = object
											.optJSONObject("response");
									android.os.Message message = handler
											.obtainMessage();
									message.what = FOLLOW_RESPONSE;

									// Both "success" and "followed_before" count as followed.
									if (responseObject.optString("status")
											.equals("success")
											|| responseObject
													.optString("status")
													.equals("followed_before")) {
										message.arg1 = position;
									} else {
										message.arg1 = -1;
									}
									handler.sendMessage(message);
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}

							@Override
							public void onError(String errorJson) {
								android.os.Message message = handler
										.obtainMessage();
								message.what = FOLLOW_RESPONSE;
								message.arg1 = -1;
								handler.sendMessage(message);
							}

						});

			}
		});
		mMineListView.setAdapter(mMineAdapter);
		mViews.add(mMineView);

		mDmView = new PullToRefreshListView(this);
		mDmView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Same flow as the mine refresh, except the cached DM rows removed are those
				// stored for StaticCache.currentUserId.
				if (!dmLoading) {
					dmLoading = true;
					ResponseWrapper response = new HttpResponseWrapper() {

						@Override
						public void onSuccess(String successJson) {
							try {
								JSONObject object = new JSONObject(successJson);
								JSONArray array = object
										.optJSONArray("response");
								List<DirectMessage> dms = new ArrayList<DirectMessage>();
								int length = array.length();
								for (int i = 0; i < length; i++) {
									DirectMessage dm = new DirectMessage(array
											.optJSONObject(i));
									dms.add(dm);
								}
								mDmList.clear();
								mDmList.addAll(dms);
								DirectMessageManager.getInstance()
										.deleteByCurrentUserId(
												StaticCache.currentUserId);
								DirectMessageManager.getInstance().insert(dms);
								android.os.Message msg = handler.obtainMessage();
								msg.what = LOAD_DM_RESPONSE;
								handler.sendMessage(msg);
							} catch (JSONException e) {
								e.printStackTrace();
								android.os.Message msg = handler.obtainMessage();
								msg.what = LOAD_DM_ERROR;
								handler.sendMessage(msg);
							}
							dmLoading = false;
						}

						@Override
						public void onError(String errorJson) {
							android.os.Message msg = handler.obtainMessage();
							msg.what = LOAD_DM_ERROR;
							handler.sendMessage(msg);
							dmLoading = false;
						}

						@Override
						public void onConnectedError(String exception) {
							super.onConnectedError(exception);
							// A connection failure is reported like onError and clears dmLoading.
							android.os.Message msg = handler.obtainMessage();
							msg.what = LOAD_DM_ERROR;
							handler.sendMessage(msg);
							dmLoading = false;
						}
					};
					// The page size of 20 and the "0" value match the mine refresh; loadMoreDmData
					// passes the last DM's id instead.
					DirectMessageManager.getInstance().getDMTable(20, "0",
							response);
				}

			}
		});
		mDmListView = mDmView.getRefreshableView();
		mDmListView.setOnScrollListener(mDMScrollListener);
		mDmAdapter = new DMAdapter(this, LayoutInflater.from(this));
		mDmListView.setAdapter(mDmAdapter);
		mViews.add(mDmView);
	}

	private void initListener() {
		mMineScrollListener = new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (!mineLoading) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						// Load-more fires only when scrolling stops with the last row visible and
						// no request is running. For example, with 21 rows a last visible position
						// of 20 triggers it.
						if (view.getLastVisiblePosition() == view.getCount() - 1) {
							loadMoreMineData();
						}
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		};
		mDMScrollListener = new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (!dmLoading) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						if (view.getLastVisiblePosition() == view.getCount() - 1) {
							loadMoreDmData();
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		};

	}

	/**
	 * Requests the next 20 entries after the last loaded one, using its id as max_id. An empty
	 * list does nothing, so load-more needs at least one row from the cache or a refresh.
	 */
	private void loadMoreMineData() {
		if (mMineList != null && mMineList.size() > 0) {
			final String max_id = mMineList.get(mMineList.size() - 1).getId();
			mineLoading = true;
			ResponseWrapper response = new HttpResponseWrapper() {
				@Override
				public void onSuccess(String successJson) {
					try {
						JSONObject object = new JSONObject(successJson);
						JSONArray array = object.optJSONArray("response");
						List<Message> messages = new ArrayList<Message>();
						int length = array.length();
						for (int i = 0; i < length; i++) {
							Message message = new Message(array
									.optJSONObject(i), 1);
							messages.add(message);
						}
						// Appended without clearing, and not written to the database, so only the
						// refreshed first page is cached.
						mMineList.addAll(messages);
						android.os.Message msg = handler.obtainMessage();
						msg.what = LOAD_MORE_MINE_RESPONSE;
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						android.os.Message msg = handler.obtainMessage();
						msg.what = LOAD_MINE_ERROR;
						handler.sendMessage(msg);
					}
					mineLoading = false;
				}

				@Override
				public void onError(String errorJson) {
					android.os.Message msg = handler.obtainMessage();
					msg.what = LOAD_MINE_ERROR;
					handler.sendMessage(msg);
					mineLoading = false;
				}

				@Override
				public void onConnectedError(String exception) {
					super.onConnectedError(exception);
					// A connection failure is reported like onError and clears mineLoading.
					onError(exception);
				}

			};
			HttpVellefenPlusService.getInstance().notifySelfTimeline(StaticCache.currentUserId, 0,
					20, "0", max_id, response);
			// Shows the load-more indicator, which MyHandler stops on LOAD_MORE_MINE_RESPONSE or
			// LOAD_MINE_ERROR.
			mMineView.startLoadMore(true);
		}
	}

	/**
	 * DM counterpart of loadMoreMineData, keyed on the id of the last DM in mDmList.
	 */
	private void loadMoreDmData() {
		if (mDmList != null && mDmList.size() > 0) {
			final String max_id = mDmList.get(mDmList.size() - 1).getId();
			dmLoading = true;
			ResponseWrapper response = new HttpResponseWrapper() {
				@Override
				public void onSuccess(String successJson) {
					try {
						JSONObject object = new JSONObject(successJson);
						JSONArray array = object.optJSONArray("response");
						List<DirectMessage> dms = new ArrayList<DirectMessage>();
						int length = array.length();
						for (int i = 0; i < length; i++) {
							DirectMessage dm = new DirectMessage(array
									.optJSONObject(i));
							dms.add(dm);
						}
						mDmList.addAll(dms);
						android.os.Message msg = handler.obtainMessage();
						msg.what = LOAD_MORE_DM_RESPONSE;
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						android.os.Message msg = handler.obtainMessage();
						msg.what = LOAD_DM_ERROR;
						handler.sendMessage(msg);
					}
					dmLoading = false;
				}

				@Override
				public void onError(String errorJson) {
					android.os.Message msg = handler.obtainMessage();
					msg.what = LOAD_DM_ERROR;
					handler.sendMessage(msg);
					dmLoading = false;
				}

				@Override
				public void onConnectedError(String exception) {
					super.onConnectedError(exception);
					// A connection failure is reported like onError and clears dmLoading.
					onError(exception);
				}
			};
			// Page size 20 first, then the id to continue from.
			DirectMessageManager.getInstance().getDMTable(20, max_id, response);
			mDmView.startLoadMore(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// A tab tap only acts when that tab is not already selected. setCurrentItem then fires
		// onPageSelected, which runs changeCurrentMode and may start a refresh of that page.
		switch (v.getId()) {
		case R.id.message_activity_title_back_icon:
			this.finish();
			overridePendingTransition(R.anim.activity_finish_enter_ani,
					R.anim.activity_finish_exit_ani);
			break;
		case R.id.message_activity_mine_layout: {
			if (!mMineLayout.isSelected()) {
				mMineLayout.setSelected(true);
				mMineLabel.setTextColor(getResources().getColor(
						R.color.tab_text_select_color));
				mMineSelected.setVisibility(View.VISIBLE);
				mDmLayout.setSelected(false);
				mDmLabel.setTextColor(getResources().getColor(
						R.color.tab_text_color));
				mDmSelected.setVisibility(View.INVISIBLE);
				mViewPager.setCurrentItem(0);
			}
			break;
		}
		case R.id.message_activity_dm_layout: {
			if (!mDmLayout.isSelected()) {
				mDmLayout.setSelected(true);
				mDmLabel.setTextColor(getResources().getColor(
						R.color.tab_text_select_color));
				mDmSelected.setVisibility(View.VISIBLE);
				mMineLayout.setSelected(false);
				mMineLabel.setTextColor(getResources().getColor(
						R.color.tab_text_color));
				mMineSelected.setVisibility(View.INVISIBLE);
				mViewPager.setCurrentItem(1);
			}
			break;
		}
		}

	}

	/**
	 * Updates the headers for the selected page and decides whether to refresh it. The mine page
	 * refreshes only when messageCount is positive. The DM page refreshes when its list is empty
	 * or dmCount is positive. The loading flag is cleared first so the refresh listener's guard
	 * does not skip the request.
	 */
	private void changeCurrentMode(int current) {
		if (current == 0) {
			mMineLayout.setSelected(true);
			mMineLabel.setTextColor(getResources().getColor(
					R.color.tab_text_select_color));
			mMineSelected.setVisibility(View.VISIBLE);
			mDmLayout.setSelected(false);
			mDmLabel.setTextColor(getResources()
					.getColor(R.color.tab_text_color));
			mDmSelected.setVisibility(View.INVISIBLE);
			if (StaticCache.messageCount > 0) {
				mineLoading = false;
				mMineView.startRefresh();
			}
		} else {
			mDmLayout.setSelected(true);
			mDmLabel.setTextColor(getResources().getColor(
					R.color.tab_text_select_color));
			mDmSelected.setVisibility(View.VISIBLE);
			mMineLayout.setSelected(false);
			mMineLabel.setTextColor(getResources().getColor(
					R.color.tab_text_color));
			mMineSelected.setVisibility(View.INVISIBLE);
			if (mDmList.size() == 0) {
				dmLoading = false;
				mDmView.startRefresh();
			} else if (StaticCache.dmCount > 0) {
				dmLoading = false;
				mDmView.startRefresh();
			}

		}
	}

	/**
	 * Created in onCreate on the main thread, so handleMessage runs there. Network callbacks post
	 * what-codes here instead of touching views themselves.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(final android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// After a full refresh, the unread counter is zeroed, the badge hidden and the push
			// cache for messages reset. Load-more responses leave all three alone.
			case LOAD_MINE_RESPONSE:
				if (mMineList != null && mMineAdapter != null && mMineView != null) {
					mMineAdapter.setData(mMineList);
					mMineView.stopRefresh();
					StaticCache.messageCount = 0;
					if (mMineNum != null && mMineNum.getVisibility() != View.GONE) {
						mMineNum.setVisibility(View.GONE);
					}
					PushMessageManager.getInstance().resetMessageLocalCache();
				}
				break;
			case LOAD_MORE_MINE_RESPONSE:
				if (mMineList != null && mMineAdapter != null && mMineView != null) {
					mMineAdapter.setData(mMineList);
					mMineView.stopLoadMore();
				}
				break;
			// One error code serves both refresh and load-more, so both indicators are stopped.
			case LOAD_MINE_ERROR:
				if (mMineView != null) {
					mMineView.stopRefresh();
					mMineView.stopLoadMore();
				}
				break;
			case LOAD_DM_RESPONSE:
				if (mDmList != null && mDmAdapter != null && mDmView != null) {
					mDmAdapter.setData(mDmList);
					mDmView.stopRefresh();
					StaticCache.dmCount = 0;
					if (mDmNum != null && mDmNum.getVisibility() != View.GONE) {
						mDmNum.setVisibility(View.GONE);
					}
					PushMessageManager.getInstance().resetDMLocalCache();
				}
				break;
			case LOAD_MORE_DM_RESPONSE:
				if (mDmList != null && mDmAdapter != null && mDmView != null) {
					mDmAdapter.setData(mDmList);
					mDmView.stopLoadMore();
				}
				break;
			case LOAD_DM_ERROR:
				if (mDmView != null) {
					mDmView.stopRefresh();
					mDmView.stopLoadMore();
				}
				break;
			case FOLLOW_RESPONSE:
				// arg1 is the row index sent by onAddIconClick, and -1 means the follow failed.
				if (mMineList != null && mMineList.size() != 0) {

					if (msg.arg1 == -1) {
						CommonUtil.showToast(NewMessageActivity.this,
								getResources().getString(R.string.follow_faild));
					} else {
						CommonUtil.showToast(NewMessageActivity.this,
								getResources()
										.getString(R.string.follow_success));
						Message each = mMineList.get(msg.arg1);
						each.getFromUser().setFollowed(1);
						// The row keeps the sender as JSON, so the flag is written there as well.
						try {
							each.setFromUserStr(new JSONObject(each.getFromUserStr()).put("followed", 1).toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Stores the changed row and redraws the list so the add icon reflects the
						// new follow state.
						MessageManager.getInstance().update(each);
						mMineAdapter.setData(mMineList);
					}
				}
				break;

			}
		}
	}

	/**
	 * Reads cached rows off the UI thread and appends them to the shared lists. AsyncTask then
	 * runs onPostExecute on the UI thread to show them and choose which tab to refresh.
	 */
	private class CacheTask extends AsyncTask<Void, Void, Void> {
		private List<Message> messages;
		private List<DirectMessage> dms;

		@Override
		protected Void doInBackground(Void... params) {
			messages = getMineCache();
			mMineList.addAll(messages);
			dms = getDMCache();
			mDmList.addAll(dms);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Gives the adapters the task's own lists rather than mMineList and mDmList.
			mMineAdapter.setData(messages);
			mDmAdapter.setData(dms);
			// Clearing both flags here is what first enables pull and scroll loading.
			mineLoading = false;
			dmLoading = false;
			// With no unread messages and a non-empty mine cache, the DM list is refreshed after
			// 888 ms when dmCount is positive or the DM cache is empty, and the pager moves to
			// page 1 only when dmCount is positive. With unread DMs none and cached DMs present,
			// nothing refreshes. In every other case page 0 is shown and the mine list refreshes
			// after 888 ms. For example, messageCount 0, five cached messages and dmCount 2 select
			// page 1 and refresh DMs.
			if (StaticCache.messageCount <= 0
					&& messages != null && messages.size() != 0) {
				if (StaticCache.dmCount > 0
						|| dms == null || dms.size() == 0) {
					if (StaticCache.dmCount > 0) {
						mViewPager.setCurrentItem(1);
					}
					// The runnable removes itself from this handler after starting the refresh, so
					// no further posts of it remain queued.
					final Handler handler = new Handler(Looper.getMainLooper());
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mDmView.startRefresh();
							handler.removeCallbacks(this);
						}
					}, 888);
				}
			} else {
				mViewPager.setCurrentItem(0);
				final Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mMineView.startRefresh();
						handler.removeCallbacks(this);
					}
				}, 888);
			}
		}

		/**
		 * Loads cached rows of Message.MESSAGE_TYPE and calls parserObject on each before
		 * returning them; a null result is returned as is.
		 */
		private List<Message> getMineCache() {
			List<Message> mineCache = MessageManager.getInstance()
					.queryByType(Message.MESSAGE_TYPE);
			if (mineCache == null) {
				mineCache = null;
			} else {
				int size = mineCache.size();
				if (mineCache != null && size > 0) {
					for (int i = 0; i < size; i++) {
						Message each = mineCache.get(i);
						each.parserObject();
					}
				}
			}
			return mineCache;
		}

		/**
		 * Only DMs stored for the current user are loaded, and each is parsed with parserObject
		 * before being shown.
		 */
		private List<DirectMessage> getDMCache() {
			List<DirectMessage> dmCache = DirectMessageManager.getInstance()
					.queryByField("currentUserId",
							StaticCache.currentUserId);
			if (dmCache != null && dmCache.size() > 0) {
				int size = dmCache.size();
				for (int i = 0; i < size; i++) {
					DirectMessage each = dmCache.get(i);
					each.parserObject();
				}
			}
			return dmCache;
		}
	}

}
