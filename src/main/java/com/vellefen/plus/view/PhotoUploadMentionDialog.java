/*
 * Builds a full-screen picker of users to mention, fed from two sources: the user's followings
 * and, once an account is bound, Sina Weibo friends. The constructor starts MentionCacheTask,
 * which puts cached recent mentions into the All lists and then requests the first page of
 * followings. Each HTTP callback parses JSON into the shared lists and posts a message code to
 * MyHandler, which pushes a list into VellefenAdapter or SinaAdapter. Typing runs a search, and
 * scrolling to the bottom fetches the next page. Picks live in two CustomHashMaps mirrored as
 * avatars in mMentionContainer; show() restores them from SendNote, and cancelling clears them and
 * rebuilds the recent section.
 */
package com.vellefen.plus.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.vellefen.plus.HttpVellefenPlusService;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.manager.AccountsManager;
import com.vellefen.plus.manager.SearchManager;
import com.vellefen.plus.manager.SinaWeiboManager;
import com.vellefen.plus.manager.UserManager;
import com.vellefen.plus.model.SendNote;
import com.vellefen.plus.model.SinaUser;
import com.vellefen.plus.model.User;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.Request;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.net.ThirdHttpResponseWrapper;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.CustomHashMap;
import com.vellefen.volley.RequestManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen dialog for picking up to six users to mention, from Vellefen followings and Sina
 * friends. Picks are kept in working maps and copied into SendNote only by the Finish button.
 */
public class PhotoUploadMentionDialog {

	/**
	 * Sentinel ids placed in the user lists to mark label rows; both adapters check for them
	 * before treating a row as a user, and label rows cannot be picked.
	 */
	private static final String RECENT_LABEL_ID = "recent_label";
	private static final String ALL_LABEL_ID = "all_id";
	/**
	 * Message codes sent to MyHandler by the four response wrappers, one code per request kind.
	 */
	private static final int VELLEFEN_RESPONSE = 1;
	private static final int VELLEFEN_SEARCH_RESPONSE = 2;
	private static final int SINA_RESPONSE = 3;
	private static final int SINA_SEARCH_RESPONSE = 4;
	/**
	 * True while a followings search is in flight; set only by the Vellefen watcher and cleared by
	 * the empty-text branches and by VELLEFEN_SEARCH_RESPONSE.
	 */
	private boolean mSearching = false;

	private Context mContext;

	private View mView;
	private Window mWindow;
	private Dialog mDialog;

	private LinearLayout mMentionContainer;

	private EditText mVellefenInput;
	private LayoutInflater mInflater;
	private TextView mVellefenMode;
	private TextView mVellefenModeLabel;
	private ListView mVellefenListView;
	private TextView mVellefenProgressLabel;
	private View mVellefenFoot;
	private EditText mSinaInput;
	private TextView mSinaMode;
	private TextView mSinaModeLabel;
	private ListView mSinaListView;
	private TextView mSinaProgressLabel;
	private View mSinaFoot;
	private Button mBindWeiboButton;
	private Button mCancelButton;
	private Button mFinishButton;

	private ResponseWrapper mVellefenResponse;
	private ResponseWrapper mVellefenSearchResponse;
	private VellefenAdapter mVellefenAdapter;
	/**
	 * Only the fetched followings, in page order; its last element's id is the paging cursor, and
	 * the SEQUENCE refresh appends it after the rebuilt recent section.
	 */
	private List<User> mVellefenFriends;
	private List<User> mVellefenSearchFriends;
	/**
	 * Working picks keyed by user id (getUser_id), not by the follow id stored with setId; the
	 * check marks, the previews and Finish all read this map.
	 */
	private CustomHashMap mPickedVellefenFriends;
	/**
	 * Guards loadMoreVellefenFriends against a second page request; cleared by VELLEFEN_RESPONSE
	 * or by onError.
	 */
	private boolean vellefen_loading = false;
	private String vellefen_max_id = "";

	private ResponseWrapper mSinaResponse;
	private ResponseWrapper mSinaSearchResponse;
	private SinaAdapter mSinaAdapter;
	private List<SinaUser> mSinaFriends;
	/**
	 * Kept parallel to mSinaFriends (both appended in the same loop), so an index found here is
	 * used to read the avatar from mSinaFriends during a search.
	 */
	private List<String> mSinaFriendIds;
	private List<SinaUser> mSinaSearchFriends;
	private List<SinaUser> mSinaAllFriends;
	/**
	 * The displayed Vellefen list: recent label, up to five cached users, all label, then fetched
	 * followings; label rows exist only when the cache returned something.
	 */
	private List<User> mVellefenAllFriends;
	private CustomHashMap mPickedSinaFriends;
	private boolean sina_loading = false;
	/**
	 * Cursor returned by the last friends page; 0 means no further page, which is also its value
	 * before the first page arrives.
	 */
	private int next_cursor = 0;
	/** The text of the latest Weibo search sent; a reply for any other text is stale. */
	private volatile String mSinaSearchKeyword = "";
	/** The text of the friends search that is running. */
	private String mVellefenSearchKeyword = "";

	/**
	 * Reads and writes go to the SendNote returned by getInstance(): show() reads its mention maps
	 * and Finish overwrites them.
	 */
	private SendNote mSendNote = SendNote.getInstance();
	/**
	 * Index of the last cached row in the All list, or -1 with no cache; the adapters hide the row
	 * separator there so the recent block ends cleanly. Example: three cached users give rows 0
	 * label, 1 to 3 users, 4 label, so the value is 3.
	 */
	private int vellefen_cache_last_position = -1;
	private int sina_cache_last_position = -1;

	public interface OnShowListener {
		public void onShow(Dialog dialog);
	}

	private OnShowListener mShowListener;

	public interface OnCancelListener {
		public void onCancel(Dialog dialog);
	}

	private OnCancelListener mCancelListner;
	private MyHandler handler;

	/**
	 * The context must be an Activity, since it is cast for MyHandler and for ssoLogin; the
	 * inflater is reused for every list row.
	 */
	public PhotoUploadMentionDialog(Context context, LayoutInflater inflater) {
		mContext = context;
		mInflater = inflater;
		// Created on the constructing thread, so its messages run on that thread's looper; this is
		// where the adapters are updated.
		handler = new MyHandler((Activity) mContext);

		mVellefenFriends = new ArrayList<User>();
		mVellefenSearchFriends = new ArrayList<User>();
		mVellefenAllFriends = new ArrayList<User>();
		mPickedVellefenFriends = new CustomHashMap();
		mSinaFriends = new ArrayList<SinaUser>();
		mSinaFriendIds = new ArrayList<String>();
		mSinaSearchFriends = new ArrayList<SinaUser>();
		mSinaAllFriends = new ArrayList<SinaUser>();
		mPickedSinaFriends = new CustomHashMap();

		mView = mInflater.inflate(R.layout.send_note_with_pop, null);
		mDialog = new Dialog(mContext, R.style.fullscreendialog);
		mDialog.setContentView(mView);

		mWindow = mDialog.getWindow();
		mWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setWindowAnimations(R.style.fullscreendialog_animation);
		// Keeps the keyboard closed when the dialog opens; the inputs open it only when tapped.
		mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		initView();
		initListener();
		initResponse();

		// FIRST puts up to five cached recent mentions and the two label rows into the All lists.
		// Its onPostExecute then starts the first Vellefen page, whose users are appended after the
		// all-friends label.
		MentionCacheTask mentionCacheTask = new MentionCacheTask();
		mentionCacheTask.execute(MentionCacheTask.FIRST);
	}

	/**
	 * Can be called again after a cancel: picks that Finish saved into SendNote are copied back
	 * into the working maps, and their avatars are rebuilt in the container.
	 */
	public void show() {
		if (mDialog != null) {
			mDialog.show();
		}

		if (mSendNote.mMentionVellefenUserIds.size() > 0) {
			mPickedVellefenFriends.putAllUser(mSendNote.mMentionVellefenUserIds);

			for (int i = 0; i < mPickedVellefenFriends.getKeys().size(); i++) {
				// An avatar is tagged with its user id, so a pick that already has a preview is
				// skipped instead of being added twice.
				if (mMentionContainer.findViewWithTag(mPickedVellefenFriends
						.getKeys().get(i)) != null)
					continue;
				addVellefenPreviews(mMentionContainer, mPickedVellefenFriends
						.getAvatars().get(i), mPickedVellefenFriends.getKeys()
						.get(i));
			}
		}

		if (mSendNote.mMentionSinaUsers.size() > 0) {
			mPickedSinaFriends.putAllUser(mSendNote.mMentionSinaUsers);

			for (int i = 0; i < mPickedSinaFriends.getKeys().size(); i++) {
				if (mMentionContainer.findViewWithTag(mPickedSinaFriends
						.getKeys().get(i)) != null)
					continue;
				addSinaPreviews(mMentionContainer, mPickedSinaFriends.getAvatars()
						.get(i), mPickedSinaFriends.getKeys().get(i));
			}
		}

		// Setting the adapter again on the visible list makes it rebuild its rows, so the check
		// marks match the restored picks.
		if (mVellefenMode.isSelected()) {
			mVellefenListView.setAdapter(mVellefenAdapter);
		} else {
			mSinaListView.setAdapter(mSinaAdapter);
		}

	}

	/**
	 * Reruns the bind check and the first-page request for Sina friends; the request is sent only
	 * if no friends are loaded yet.
	 */
	public void notifyUpdate() {
		loadSinaFriends();
	}

	public boolean isShow() {
		return mDialog.isShowing();
	}

	private void initView() {
		mMentionContainer = (LinearLayout) mView
				.findViewById(R.id.send_note_with_mention_container);

		mVellefenInput = (EditText) mView
				.findViewById(R.id.send_note_with_vellefen_input);
		mVellefenMode = (TextView) mView.findViewById(R.id.send_note_with_mode_vellefen);
		// Followings mode is selected at start, so the Vellefen watcher and scroll paging are
		// active and the Sina ones stay idle until the Sina tab is tapped.
		mVellefenMode.setSelected(true);
		mVellefenModeLabel = (TextView) mView.findViewById(R.id.send_note_with_mode_vellefen_label);
		mVellefenListView = (ListView) mView.findViewById(R.id.send_note_with_mode_vellefen_listview);
		mVellefenFoot = mInflater.inflate(R.layout.listview_foot_view, null);
		// The footer counts in the ListView's getCount, which is why the scroll listeners treat
		// position getCount() - 1 as the bottom.
		mVellefenListView.addFooterView(mVellefenFoot);

		mSinaInput = (EditText) mView.findViewById(R.id.send_note_with_sina_input);
		mSinaMode = (TextView) mView.findViewById(R.id.send_note_with_mode_sina);
		mSinaMode.setSelected(false);
		mSinaModeLabel = (TextView) mView.findViewById(R.id.send_note_with_mode_sina_label);
		mSinaListView = (ListView) mView.findViewById(R.id.send_note_with_mode_sina_listview);
		mBindWeiboButton = (Button) mView.findViewById(R.id.send_note_with_bind_sina_button);
		mSinaFoot = mInflater.inflate(R.layout.listview_foot_view, null);
		mSinaListView.addFooterView(mSinaFoot);

		mCancelButton = (Button) mView
				.findViewById(R.id.send_note_with_cancel_button);
		mFinishButton = (Button) mView
				.findViewById(R.id.send_note_with_finish_button);
		mVellefenProgressLabel = (TextView) mView
				.findViewById(R.id.send_note_with_vellefen_pregress_label);
		mSinaProgressLabel = (TextView) mView
				.findViewById(R.id.send_note_with_sina_pregress_label);

		mVellefenAdapter = new VellefenAdapter();
		mVellefenListView.setAdapter(mVellefenAdapter);

		mSinaAdapter = new SinaAdapter();
		mSinaListView.setAdapter(mSinaAdapter);
	}

	private void initListener() {

		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returning false leaves the event to the dialog's normal handling.
				if (keyCode == KeyEvent.KEYCODE_BACK && !mDialog.isShowing()) {
					mVellefenInput.setText("");
					mSinaInput.setText("");
				}
				return false;
			}
		});

		mDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				if (mShowListener != null)
					mShowListener.onShow(mDialog);
			}
		});

		// Runs for both Cancel and Finish, since both end with mDialog.cancel(); Finish has
		// already copied the picks into SendNote, so clearing the working maps here loses nothing
		// it saved.
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				mMentionContainer.removeAllViews();
				mPickedVellefenFriends.clear();
				mPickedSinaFriends.clear();
				mVellefenSearchFriends.clear();
				// 输入框内容清空
				mVellefenInput.setText("");
				// Setting empty text runs the selected mode's text watcher, which clears
				// mSearching and puts the All list back into the adapter.
				mSinaInput.setText("");
				if (mCancelListner != null)
					mCancelListner.onCancel(mDialog);

				// 刷新最近列表
				MentionCacheTask mentionCacheTask = new MentionCacheTask();
				// Rebuilds the recent section from the cache, which Finish may just have updated,
				// keeping the already loaded friends after it.
				mentionCacheTask.execute(MentionCacheTask.SEQUENCE);
			}

		});

		mVellefenInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each watcher acts only while its own mode is selected, so text left in the
				// hidden input does nothing.
				if (mVellefenMode.isSelected()) {
					if (s.length() > 0) {
						// Rows are cleared at once on each change, so old results are not shown
						// while the search runs.
						mVellefenAdapter.clearAdapter();
						// Only one search runs at a time; mSearching is cleared when the result
						// message is handled. Keystrokes typed meanwhile start no request; the
						// text is searched again when the result comes. The flag is shared with
						// the Sina input.
						if (!mSearching) {
							mSearching = true;
							mVellefenProgressLabel
									.setText(R.string.searching);
							mVellefenSearchKeyword = s.toString();
							SearchManager.getInstance()
									.searchFriendThroughKeyword(
											s.toString(),
											20, mVellefenSearchResponse);
						}
					} else {
						// Empty text ends search mode: mSearching is cleared so the next text
						// starts a request at once, and the All list comes back.
						mSearching = false;
						mVellefenAdapter.clearAdapter();
						mVellefenAdapter.setData(mVellefenAllFriends);
						mVellefenSearchFriends.clear();
						mVellefenProgressLabel.setText("");
					}
				}
			}
		});

		mVellefenInput.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				hiddenKeyboard();
				return false;
			}
		});

		// Switches the visible views to followings; the Sina input text and lists stay as they
		// were for when the Sina tab is shown again.
		mVellefenMode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mVellefenMode.isSelected()) {
					mVellefenMode.setTextColor(Color.rgb(255, 255, 255));
					mVellefenMode.setSelected(true);
					mVellefenModeLabel.setVisibility(View.VISIBLE);
					mVellefenListView.setVisibility(View.VISIBLE);
					mVellefenInput.setVisibility(View.VISIBLE);
					mVellefenProgressLabel.setVisibility(View.VISIBLE);
					mSinaMode.setTextColor(Color.rgb(178, 178, 178));
					mSinaMode.setSelected(false);
					mSinaModeLabel.setVisibility(View.INVISIBLE);
					mSinaListView.setVisibility(View.INVISIBLE);
					mSinaInput.setVisibility(View.INVISIBLE);
					mSinaProgressLabel.setVisibility(View.INVISIBLE);
					if (mBindWeiboButton.getVisibility() != View.GONE)
						mBindWeiboButton.setVisibility(View.GONE);
				}
			}
		});

		mVellefenListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					// The last visible position equals getCount() - 1 only when the footer is on
					// screen, which triggers the next page; while searching nothing is paged.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (mVellefenMode.isSelected()) {
							if (mVellefenInput.getText().toString().length() <= 0)
								loadMoreVellefenFriends();
						}
					}
					break;
				// While the user scrolls, the footer shows only outside search mode, and the
				// keyboard is closed so more rows are visible.
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					if (mVellefenInput.getText().toString().length() > 0) {
						mVellefenFoot.setVisibility(View.INVISIBLE);
					} else if (mVellefenFoot.getVisibility() != View.VISIBLE) {
						mVellefenFoot.setVisibility(View.VISIBLE);
					}
					hiddenKeyboard();
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					if (mVellefenInput.getText().toString().length() > 0) {
						mVellefenFoot.setVisibility(View.INVISIBLE);
					} else if (mVellefenFoot.getVisibility() != View.VISIBLE) {
						mVellefenFoot.setVisibility(View.VISIBLE);
					}
					hiddenKeyboard();
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		mSinaInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty Sina text restores the All list; non-empty text sends a search only when
				// no Vellefen search is marked running and an account is bound.
				if (mSinaMode.isSelected()) {
					if (s.length() <= 0) {
						mSearching = false;
						mSinaAdapter.setData(mSinaAllFriends);
						mSinaProgressLabel.setText("");
					} else {
						mSinaAdapter.clearAdapter();
						// This branch does not set mSearching, so while it is false each change of
						// text sends a request, and mSinaSearchResponse drops replies whose "q" is
						// not the latest text.
						if (!mSearching && StaticCache.sinaBindInfo != null) {
							if (mSinaFoot.getVisibility() != View.INVISIBLE)
								mSinaFoot.setVisibility(View.INVISIBLE);
							mSinaProgressLabel
									.setText(R.string.searching);
							mSinaSearchKeyword = s.toString();
							HttpVellefenPlusService.getInstance()
									.searchSinaFriends(
											StaticCache.sinaBindInfo.getAccessToken(),
											s.toString(), 20,
											mSinaSearchResponse);
						}
					}
				}
			}
		});

		mSinaInput.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				hiddenKeyboard();
				return false;
			}
		});

		mSinaMode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mSinaMode.isSelected()) {
					mSinaMode.setTextColor(Color.rgb(255, 255, 255));
					mSinaMode.setSelected(true);
					mSinaModeLabel.setVisibility(View.VISIBLE);
					mSinaListView.setVisibility(View.VISIBLE);
					mSinaInput.setVisibility(View.VISIBLE);
					mSinaProgressLabel.setVisibility(View.VISIBLE);
					mVellefenMode.setTextColor(Color.rgb(178, 178, 178));
					mVellefenMode.setSelected(false);
					mVellefenModeLabel.setVisibility(View.INVISIBLE);
					mVellefenListView.setVisibility(View.INVISIBLE);
					mVellefenInput.setVisibility(View.INVISIBLE);
					mVellefenProgressLabel.setVisibility(View.INVISIBLE);
					loadSinaFriends();
				}
			}
		});

		// Unlike the followings list, the mode is not checked here; loadMoreSinaFriends still
		// returns at once while there is search text.
		mSinaListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView listView,
											 int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					if (listView.getLastVisiblePosition() == listView
							.getCount() - 1) {
						loadMoreSinaFriends();
					}
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					if (mSinaInput.getText().toString().length() > 0) {
						mSinaFoot.setVisibility(View.INVISIBLE);
					} else if (mSinaFoot.getVisibility() != View.VISIBLE) {
						mSinaFoot.setVisibility(View.VISIBLE);
					}
					hiddenKeyboard();
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					if (mSinaInput.getText().toString().length() > 0) {
						mSinaFoot.setVisibility(View.INVISIBLE);
					} else if (mSinaFoot.getVisibility() != View.VISIBLE) {
						mSinaFoot.setVisibility(View.VISIBLE);
					}
					hiddenKeyboard();
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		// Starts the account login flow with the Activity; notifyUpdate is the public way to retry
		// loading Sina friends.
		mBindWeiboButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AccountsManager.getInstance().ssoLogin((Activity)mContext);
			}
		});

		mCancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Discards the working picks through onCancel; SendNote keeps the picks saved by
				// the last Finish.
				mDialog.cancel();
			}
		});

		mFinishButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copying must come before cancel(), because onCancel clears both working maps.
				mSendNote.mMentionVellefenUserIds.clear();
				mSendNote.mMentionVellefenUserIds.putAllUser(mPickedVellefenFriends);
				mSendNote.mMentionSinaUsers.clear();
				mSendNote.mMentionSinaUsers.putAllUser(mPickedSinaFriends);
				insertOrUpdateVellefenCache();
				insertOrUpdateSinaCache();
				mDialog.cancel();
			}
		});
	}

	/**
	 * Writes each Vellefen pick to the mention cache with one shared timestamp, so the picks of
	 * one Finish share a time in queryMentionCacheByTime order.
	 */
	private void insertOrUpdateVellefenCache() {
		int size = mPickedVellefenFriends.size();
		String cache_time = CommonUtil.nowTime(true);
		for (int i = 0; i < size; i++) {
			User user = new User();
			user.setUser_id(mPickedVellefenFriends.getUserId(i));
			user.setName(mPickedVellefenFriends.getUserName(i));
			user.setAvatar(mPickedVellefenFriends.getUserAvatar(i));
			user.setType(8);
			user.setCreated_at(cache_time);
			UserManager.getInstance().insertOrUpdateMentionCache(user);
		}
	}

	/**
	 * Same as the Vellefen cache, for Sina picks and SinaWeiboManager.
	 */
	private void insertOrUpdateSinaCache() {
		int size = mPickedSinaFriends.size();
		String cache_time = CommonUtil.nowTime(true);
		for (int i = 0; i < size; i++) {
			SinaUser user = new SinaUser();
			user.setId(mPickedSinaFriends.getUserId(i));
			user.setName(mPickedSinaFriends.getUserName(i));
			user.setAvatarUrl(mPickedSinaFriends.getUserAvatar(i));
			user.setType(9);
			// The time is stored as a long, so this depends on CommonUtil.nowTime(true) returning
			// only digits; otherwise Long.valueOf throws NumberFormatException.
			user.setTime(Long.valueOf(cache_time));
			SinaWeiboManager.getInstance().insertOrUpdateMentionCache(user);
		}
	}

	/**
	 * @隐藏键盘
	 */
	private void hiddenKeyboard() {
		// Hides the keyboard only when something in the dialog window has focus and is attached to
		// a window.
		if (mWindow != null) {
			View focusedView = mWindow.getCurrentFocus();
			if (focusedView != null) {
				IBinder windowToken = focusedView.getWindowToken();
				if (windowToken != null) {
					((InputMethodManager) mWindow.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(windowToken,
									InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
	}

	/**
	 * @HttpResponse监听
	 */
	private void initResponse() {
		// Builds the four callbacks. Each fills a list, then posts a message code so the adapter
		// and footer changes run in MyHandler rather than in the callback.
		mVellefenResponse = new HttpResponseWrapper() {

			@Override
			public void onSuccess(String responseString) {
				try {
					// Expects {"response":[{"id":followId,"user":{...}}, ...]}; a missing array
					// makes userArray null, and the resulting exception is caught and ignored, so
					// no message is posted.
					JSONArray userArray = new JSONObject(responseString)
							.optJSONArray("response");
					for (int i = 0; i < userArray.length(); i++) {
						JSONObject json = userArray.getJSONObject(i);
						User user = new User(json.optJSONObject("user"));
						String followId = json.optString("id");
						// The follow record id, not the user id, is stored here;
						// loadMoreVellefenFriends passes it as the paging cursor.
						user.setId(followId);

						// Each page is appended to both lists, so the displayed list grows after
						// the label rows and any earlier pages.
						mVellefenFriends.add(user);
						mVellefenAllFriends.add(user);
					}

					// Adapters and footer views are only touched through MyHandler, on the thread
					// whose looper it was created with in the constructor.
					Message msg = handler.obtainMessage();
					msg.what = VELLEFEN_RESPONSE;
					handler.sendMessage(msg);

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception ex) {
				}
			}

			@Override
			public void onError(String errorString) {
				// The page did not come, so the next scroll to the bottom asks for it again from
				// the same last friend.
				handler.post(new Runnable() {
					public void run() {
						vellefen_loading = false;
						vellefen_max_id = "";
						mVellefenFoot.setVisibility(View.INVISIBLE);
					}
				});
			}

			@Override
			public void onConnectedError(String exception) {
				// A connection failure is handled like an error reply, so loading is unlocked and
				// the footer hidden.
				super.onConnectedError(exception);
				onError(exception);
			}
		};

		// Search results replace mVellefenSearchFriends each time; here each array element is the
		// user object itself, with no follow record around it.
		mVellefenSearchResponse = new HttpResponseWrapper() {
			@Override
			public void onSuccess(String responseString) {
				try {
					JSONArray users = new JSONObject(responseString)
							.optJSONArray("response");
					mVellefenSearchFriends.clear();
					for (int i = 0; i < users.length(); i++) {
						JSONObject json = users.optJSONObject(i);
						User user = new User(json);
						mVellefenSearchFriends.add(user);
					}
					Message msg = handler.obtainMessage();
					msg.what = VELLEFEN_SEARCH_RESPONSE;
					handler.sendMessage(msg);
				} catch (JSONException e) {

					e.printStackTrace();
				} catch (Exception ex) {
				}
			}

			@Override
			public void onError(String errorString) {
			}
		};

		// Parses one page of friends as {"next_cursor":n,"users":[...]}; only response(String)
		// does the work.
		mSinaResponse = new ThirdHttpResponseWrapper() {

			@Override
			public void onSuccess(String responseJSONObject) {
			}

			@Override
			public void response(String responseJSONObject) {
				try {
					JSONObject jsonObj = new JSONObject(responseJSONObject);
					// optInt gives 0 when next_cursor is missing, which loadMoreSinaFriends treats
					// as the last page.
					next_cursor = jsonObj.optInt("next_cursor");
					JSONArray friends = jsonObj.optJSONArray("users");
					int length = friends.length();
					for (int i = 0; i < length; i++) {
						JSONObject userJson = friends.optJSONObject(i);
						SinaUser sinauser = new SinaUser(userJson);
						// Appended in one loop so mSinaFriendIds and mSinaFriends keep the same
						// index for each friend.
						mSinaFriendIds.add(sinauser.getId());
						mSinaFriends.add(sinauser);
						mSinaAllFriends.add(sinauser);
					}

					Message msg = handler.obtainMessage();
					msg.what = SINA_RESPONSE;
					handler.sendMessage(msg);

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception ex) {
				}
			}

			@Override
			public void onError(String errorString) {
			}

			@Override
			public void onConnectedError(String exception) {
				super.onConnectedError(exception);
				// The page did not come, so the next scroll to the bottom asks for it again with
				// the same cursor.
				handler.post(new Runnable() {
					public void run() {
						sina_loading = false;
						mSinaFoot.setVisibility(View.INVISIBLE);
					}
				});
			}
		};

		mSinaSearchResponse = new ThirdHttpResponseWrapper() {

			@Override
			public void response(String json, Request request) {
				// A reply to older text than the latest search sent is dropped, so it cannot
				// replace the results for the text now typed.
				if (mSinaSearchKeyword.equals(request.getParams().getValue("q"))) {
					super.response(json, request);
				}
			}

			@Override
			public void onSuccess(String responseJSONObject) {
			}

			@Override
			public void response(String responseJSONObject) {
				try {
					// The reply is a plain JSON array of objects with "uid" and "nickname";
					// previous results are cleared first.
					mSinaSearchFriends.clear();
					JSONArray sinaUsers = new JSONArray(responseJSONObject);
					int length = sinaUsers.length();
					for (int i = 0; i < length; i++) {
						JSONObject json = sinaUsers.optJSONObject(i);
						SinaUser friend = new SinaUser();
						friend.setName(json.optString("nickname"));
						String uid = json.optString("uid");
						friend.setId(uid);
						// The avatar comes from the loaded friend with the same uid; a friend not
						// loaded yet gets a URL built from the uid instead.
						int index = mSinaFriendIds.indexOf(uid);
						if (index != -1)
							friend.setAvatarUrl(mSinaFriends.get(index)
									.getAvatarUrl());
						else
							friend.setAvatarUrl("http://" + uid);
						mSinaSearchFriends.add(friend);
					}

					Message msg = handler.obtainMessage();
					msg.what = SINA_SEARCH_RESPONSE;
					handler.sendMessage(msg);

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception ex) {
				}
			}

			@Override
			public void onError(String errorString) {
			}
		};
	}

	/**
	 * @功能 负责WeicoFriends的加载和更新
	 */
	private void loadVellefenFriends() {
		// The first page starts at cursor "0"; later pages pass the last follow id through
		// loadMoreVellefenFriends.
		UserManager.getInstance().getUserFollowings(StaticCache.currentUserId, 20, "0",
				mVellefenResponse);
	}

	private void loadMoreVellefenFriends() {
		// A request already in flight or any search text stops paging, so search results never get
		// friends appended.
		if (vellefen_loading)
			return;
		if (mVellefenInput.getText().toString().length() > 0)
			return;
		vellefen_loading = true;
		// vellefen_max_id holds the follow id the last page request started from. If the last loaded
		// id still equals it, that page was already requested, so nothing is sent and the footer
		// is hidden. It starts as "", and goes back to "" when a page fails, so the next call
		// with friends loaded always sends a request.
		if (mVellefenFriends.size() > 0
				&& !vellefen_max_id.equals(mVellefenFriends.get(
						mVellefenFriends.size() - 1).getId())) {
			// Example: if the last loaded follow id is "f40" and vellefen_max_id is "f20", the
			// next request starts at "f40"; if that page adds nothing, the next call sees "f40"
			// again and hides the footer.
			vellefen_max_id = mVellefenFriends.get(mVellefenFriends.size() - 1).getId();
			UserManager.getInstance().getUserFollowings(StaticCache.currentUserId, 20, vellefen_max_id,
					mVellefenResponse);
		} else {
			vellefen_loading = false;
			if (mVellefenFoot.getVisibility() != View.INVISIBLE)
				mVellefenFoot.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * @功能 负责SinaFriends的加载和更新
	 */
	private void loadSinaFriends() {
		// Without a bound account, a toast is shown and the bind button replaces the list footer;
		// with one, the button is hidden.
		boolean not_bind = false;
		if (StaticCache.sinaBindInfo == null) {
			not_bind = true;
			Toast.makeText(mContext, "没有绑定微博", Toast.LENGTH_SHORT).show();
		}
		if (not_bind) {
			mSinaFoot.setVisibility(View.INVISIBLE);
			mBindWeiboButton.setVisibility(View.VISIBLE);
		} else {
			mBindWeiboButton.setVisibility(View.GONE);
			// The first page is requested only while no friends are loaded, so switching tabs
			// again does not fetch it twice.
			if (mSinaFriends.size() <= 0){
				// The platform uid must be a numeric string, or parseLong throws
				// NumberFormatException.
				long sinaId = Long.parseLong(StaticCache.sinaBindInfo.getPlatformUid());
				HttpVellefenPlusService.getInstance().getSinaFriends(
                        sinaId,
						StaticCache.sinaBindInfo.getAccessToken(), 20, 0,
						false, mSinaResponse);
			}
		}
	}

	private void loadMoreSinaFriends() {
		if (sina_loading)
			return;
		if (mSinaInput.getText().toString().length() > 0)
			return;
		sina_loading = true;
		// A nonzero cursor only exists after a page arrived, which needs a bound account, so
		// sinaBindInfo is set on this path.
		if (next_cursor != 0) {
            long sinaId = Long.parseLong(StaticCache.sinaBindInfo.getPlatformUid());
			HttpVellefenPlusService.getInstance().getSinaFriends(
                    sinaId,
					StaticCache.sinaBindInfo.getAccessToken(), 20, next_cursor,
					false, mSinaResponse);
		} else {
			sina_loading = false;
			if (mSinaFoot.getVisibility() != View.INVISIBLE)
				mSinaFoot.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Lists Vellefen users, label rows included. The check mark reflects mPickedVellefenFriends.
	 */
	private class VellefenAdapter extends BaseAdapter {

		/**
		 * Holds a copy of the list given to setData, so later changes to the source list show only
		 * after the next setData.
		 */
		private List<User> users = new ArrayList<User>();

		/**
		 * Null or empty input is ignored and the rows stay as they were; an empty search result
		 * therefore leaves the rows that clearAdapter emptied while typing.
		 */
		public void setData(List<User> friends) {
			if (friends != null && friends.size() > 0) {
				users.clear();
				users.addAll(friends);
				notifyDataSetChanged();
			}
		}

		public void clearAdapter() {
			if (users != null) {
				users.clear();
				notifyDataSetChanged();
			}
		}

		/**
		 * After this, getCount returns 0, but clearAdapter and setData would throw on the null
		 * list.
		 */
		public void destory() {
			users = null;
		}

		@Override
		public int getCount() {
			return users != null ? users.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.send_note_withuser_pop_item, null);
				holder.userContainer = (RelativeLayout) convertView
						.findViewById(R.id.send_note_with_pop_item_user_container);
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.send_note_with_pop_item_avatar);
				holder.name = (TextView) convertView
						.findViewById(R.id.send_note_with_pop_item_name);
				holder.box = (ImageView) convertView
						.findViewById(R.id.send_note_with_pop_item_checkbox_image);
				holder.sp = (TextView) convertView
						.findViewById(R.id.send_note_with_pop_item_sp);
				holder.label = (TextView) convertView
						.findViewById(R.id.send_note_with_pop_item_label);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Set the list view data
			final User user = users.get(position);
			// Label rows hide the user container and show a heading; a recycled row has all of
			// these visibilities set each time, so it never keeps its previous kind.
			if (user.getUser_id().equals(RECENT_LABEL_ID)) {
				holder.userContainer.setVisibility(View.GONE);
				holder.label.setVisibility(View.VISIBLE);
				holder.label.setText(R.string.recent_mention_friends);
			} else if (user.getUser_id().equals(ALL_LABEL_ID)) {
				holder.userContainer.setVisibility(View.GONE);
				holder.label.setVisibility(View.VISIBLE);
				holder.label.setText(R.string.all_friends);
			} else {
				holder.userContainer.setVisibility(View.VISIBLE);
				holder.label.setVisibility(View.GONE);
				// The separator is hidden after the last cached user and after the final row.
				if (position != vellefen_cache_last_position
						&& position != (users.size() - 1))
					holder.sp.setVisibility(View.VISIBLE);
				else
					holder.sp.setVisibility(View.INVISIBLE);
				holder.avatar.setBackgroundResource(R.drawable.avatar_default);
				String url = CommonUtil.imageUrlAdapter(user.getAvatar(), 0);
				// A recycled row still has the avatar request of its previous user; cancelling it
				// stops that image from landing in this row.
				if (holder.tag != null)
					holder.tag.cancelRequest();
				holder.tag = RequestManager.loadImage(url, RequestManager.getImageListener(holder.avatar));
				holder.name.setText(user.getName());
				// The check mark is drawn from the pick map, so notifyDataSetChanged after any
				// pick change redraws it.
				if (mPickedVellefenFriends.exist(user.getUser_id()))
					holder.box
							.setImageResource(R.drawable.compose_icon_selected);
				else
					holder.box.setImageResource(R.drawable.compose_icon_select);
			}

			// A new listener per bind captures this row's user, so a recycled view never acts on
			// its previous user.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Label rows are not selectable
					if (!user.getUser_id().equals(ALL_LABEL_ID)
							&& !user.getUser_id().equals(RECENT_LABEL_ID)) {
						if (mPickedVellefenFriends.exist(user.getUser_id())) {
							mPickedVellefenFriends.removeUser(user.getUser_id());
							mMentionContainer.removeView(mMentionContainer
									.findViewWithTag(user.getUser_id()));
						} else {
							// The limit of six counts Vellefen and Sina picks together.
							if ((mPickedSinaFriends.size() + mPickedVellefenFriends
									.size()) >= 6) {
								Toast.makeText(
										mContext,
										mContext.getResources().getString(
												R.string.can_not_add_more_people),
										Toast.LENGTH_SHORT).show();
							} else {
								mPickedVellefenFriends.putUser(user.getUser_id(),
										user.getName(), user.getAvatar());
								addVellefenPreviews(mMentionContainer,
										user.getAvatar(), user.getUser_id());
							}
						}
						VellefenAdapter.this.notifyDataSetChanged();
					}
				}
			});

			return convertView;
		}

		private class ViewHolder {
			RelativeLayout userContainer;
			ImageView avatar;
			TextView name;
			ImageView box;
			TextView sp;
			TextView label;
			ImageLoader.ImageContainer tag;
		}

	}

	/**
	 * Same row layout and label handling as VellefenAdapter, for SinaUser items; picks go to
	 * mPickedSinaFriends, keyed by the Weibo id.
	 */
	private class SinaAdapter extends BaseAdapter {

		private List<SinaUser> users = new ArrayList<SinaUser>();

		public void setData(List<SinaUser> friends) {
			if (friends != null && friends.size() > 0) {
				users.clear();
				users.addAll(friends);
				notifyDataSetChanged();
			}
		}

		public void clearAdapter() {
			if (users != null) {
				users.clear();
				notifyDataSetChanged();
			}
		}

		public void destory() {
			users = null;
		}

		@Override
		public int getCount() {
			return users != null ? users.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.send_note_withuser_pop_item, null);

				holder.userContainer = (RelativeLayout) convertView
						.findViewById(R.id.send_note_with_pop_item_user_container);
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.send_note_with_pop_item_avatar);
				holder.name = (TextView) convertView
						.findViewById(R.id.send_note_with_pop_item_name);
				holder.box = (ImageView) convertView
						.findViewById(R.id.send_note_with_pop_item_checkbox_image);
				holder.sp = (TextView) convertView
						.findViewById(R.id.send_note_with_pop_item_sp);
				holder.label = (TextView) convertView
						.findViewById(R.id.send_note_with_pop_item_label);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Set the list view data
			final SinaUser user = users.get(position);
			if (user.getId().equals(RECENT_LABEL_ID)) {
				holder.userContainer.setVisibility(View.GONE);
				holder.label.setVisibility(View.VISIBLE);
				holder.label.setText(R.string.recent_mention_friends);
			} else if (user.getId().equals(ALL_LABEL_ID)) {
				holder.userContainer.setVisibility(View.GONE);
				holder.label.setVisibility(View.VISIBLE);
				holder.label.setText(R.string.all_friends);
			} else {
				holder.userContainer.setVisibility(View.VISIBLE);
				holder.label.setVisibility(View.GONE);
				if (position != sina_cache_last_position
						&& position != (users.size() - 1))
					holder.sp.setVisibility(View.VISIBLE);
				else
					holder.sp.setVisibility(View.INVISIBLE);
				holder.avatar.setBackgroundResource(R.drawable.avatar_default);
				// The Sina avatar URL is used as is, without the CommonUtil.imageUrlAdapter step
				// the followings list applies.
				String url = user.getAvatarUrl();
				if (holder.tag != null)
					holder.tag.cancelRequest();
				holder.tag = RequestManager.loadImage(url,RequestManager.getImageListener(holder.avatar));
				holder.name.setText(user.getName());
				if (mPickedSinaFriends.exist(user.getId()))
					holder.box
							.setImageResource(R.drawable.compose_icon_selected);
				else
					holder.box.setImageResource(R.drawable.compose_icon_select);
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Label rows are not selectable
					if (user.getId().equals(RECENT_LABEL_ID)
							|| user.getId().equals(ALL_LABEL_ID))
						return;
					if (mPickedSinaFriends.exist(user.getId())) {
						mPickedSinaFriends.removeUser(user.getId());
						// The preview is removed only if one with this id exists in the container.
						if (mMentionContainer.findViewWithTag(user.getId()) != null)
							mMentionContainer.removeView(mMentionContainer
									.findViewWithTag(user.getId()));
					} else {
						// Same combined limit of six as the Vellefen list.
						if ((mPickedSinaFriends.size() + mPickedVellefenFriends.size()) >= 6) {
							Toast.makeText(
									mContext,
									mContext.getResources().getString(
											R.string.can_not_add_more_people),
									Toast.LENGTH_SHORT).show();
						} else {
							mPickedSinaFriends.putUser(user.getId(),
									user.getName(), user.getAvatarUrl());
							// The preview check keeps a second avatar from being added for an id
							// that already has one.
							if (mMentionContainer.findViewWithTag(user.getId()) == null)
								addSinaPreviews(mMentionContainer,
										user.getAvatarUrl(), user.getId());
						}
					}
					SinaAdapter.this.notifyDataSetChanged();
				}
			});

			return convertView;
		}

		private class ViewHolder {
			RelativeLayout userContainer;
			ImageView avatar;
			TextView name;
			ImageView box;
			TextView sp;
			TextView label;
			ImageLoader.ImageContainer tag;
		}

	}

	/**
	 * Loads cached recent mentions on a background thread, then onPostExecute runs on the UI
	 * thread. FIRST builds the initial All lists and then requests followings; SEQUENCE rebuilds
	 * them after a close and resets the adapters.
	 */
	private class MentionCacheTask extends AsyncTask<Integer, Integer, Boolean> {

		private int type = 0;

		public static final int FIRST = 1;
		public static final int SEQUENCE = 3;

		@Override
		protected Boolean doInBackground(Integer... params) {
			// The mode is kept in a field because onPostExecute only gets the Boolean result.
			type = params[0];
			boolean isFirst = false;
			switch (params[0]) {
			case FIRST:
				firstSequenceVellefenCache();
				firstSequenceSinaCache();
				isFirst = true;
				break;

			case SEQUENCE:
				sequenceVellefenCache();
				sequenceSinaCache();
				isFirst = false;
				break;

			default:
				break;
			}

			return isFirst;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// True only for FIRST, so the first followings page is requested after the label rows
			// are in place and appended after them.
			if (result) {
				loadVellefenFriends();
			} else {
				if (type == SEQUENCE) {
					mVellefenAdapter.setData(mVellefenAllFriends);
					if (mSinaFriends != null && mSinaFriends.size() > 0) {
						mSinaAdapter.setData(mSinaAllFriends);
					}
				}
			}
		}

		/**
		 * 获取weico缓存数据，刷新用
		 */
		private void firstSequenceVellefenCache() {
			// Adds only to an empty list at start, so the recent label, at most five cached users
			// and the all label come before any followings.
			List<User> caches = UserManager.getInstance()
					.queryMentionCacheByTime();
			if (caches != null && caches.size() > 0) {
				User label = new User();
				label.setUser_id(PhotoUploadMentionDialog.RECENT_LABEL_ID);
				mVellefenAllFriends.add(label);
				// At most five cached users are shown, in the order queryMentionCacheByTime
				// returns them.
				for (int i = 0; i < caches.size() && i < 5; i++)
					mVellefenAllFriends.add(caches.get(i));
				// Example: two cached users give rows 0 label, 1 and 2 users, so the value is 2
				// and the all label goes to row 3.
				vellefen_cache_last_position = mVellefenAllFriends.size() - 1;
				label = new User();
				label.setUser_id(PhotoUploadMentionDialog.ALL_LABEL_ID);
				mVellefenAllFriends.add(label);
			} else {
				vellefen_cache_last_position = -1;
			}
		}

		/**
		 * 获取weico缓存数据，刷新用
		 */
		private void sequenceVellefenCache() {
			List<User> caches = UserManager.getInstance()
					.queryMentionCacheByTime();
			// With cache entries, the list is rebuilt as labels, cache, then mVellefenFriends;
			// with none, the list is left as it was and only the position is reset.
			if (caches != null && caches.size() > 0) {
				mVellefenAllFriends.clear();
				User label = new User();
				label.setUser_id(PhotoUploadMentionDialog.RECENT_LABEL_ID);
				mVellefenAllFriends.add(label);
				for (int i = 0; i < caches.size() && i < 5; i++)
					mVellefenAllFriends.add(caches.get(i));
				vellefen_cache_last_position = mVellefenAllFriends.size() - 1;
				label = new User();
				label.setUser_id(PhotoUploadMentionDialog.ALL_LABEL_ID);
				mVellefenAllFriends.add(label);
				// Fetched followings are added back after the new recent section, so loaded pages
				// survive the refresh.
				mVellefenAllFriends.addAll(mVellefenFriends);
			} else {
				vellefen_cache_last_position = -1;
			}
		}

		/**
		 * 获取sina缓存数据，刷新用
		 */
		private void firstSequenceSinaCache() {
			List<SinaUser> caches = SinaWeiboManager.getInstance()
					.queryMentionCacheByTime();
			if (caches != null && caches.size() > 0) {
				SinaUser label = new SinaUser();
				label.setId(PhotoUploadMentionDialog.RECENT_LABEL_ID);
				mSinaAllFriends.add(label);
				for (int i = 0; i < caches.size() && i < 5; i++)
					mSinaAllFriends.add(caches.get(i));
				sina_cache_last_position = mSinaAllFriends.size() - 1;
				label = new SinaUser();
				label.setId(PhotoUploadMentionDialog.ALL_LABEL_ID);
				mSinaAllFriends.add(label);
			} else {
				sina_cache_last_position = -1;
			}
		}

		/**
		 * 获取sina缓存数据，刷新用
		 */
		private void sequenceSinaCache() {
			// Runs only once Sina friends are loaded, so the initial recent section stays as built
			// by FIRST until then.
			if (mSinaFriends != null && mSinaFriends.size() > 0) {
				List<SinaUser> caches = SinaWeiboManager.getInstance()
						.queryMentionCacheByTime();
				if (caches != null && caches.size() > 0) {
					mSinaAllFriends.clear();
					SinaUser label = new SinaUser();
					label.setId(PhotoUploadMentionDialog.RECENT_LABEL_ID);
					mSinaAllFriends.add(label);
					for (int i = 0; i < caches.size() && i < 5; i++)
						mSinaAllFriends.add(caches.get(i));
					sina_cache_last_position = mSinaAllFriends.size() - 1;
					label = new SinaUser();
					label.setId(PhotoUploadMentionDialog.ALL_LABEL_ID);
					mSinaAllFriends.add(label);
					mSinaAllFriends.addAll(mSinaFriends);
				} else {
					sina_cache_last_position = -1;
				}
			}
		}
	}

	/**
	 * Adds a 28dp avatar tagged with the user id, so show() and the row clicks can find it by id;
	 * tapping it removes the pick and redraws the check marks.
	 */
	private void addVellefenPreviews(LinearLayout group, String url, String userId) {
		CustomImageView avatar = new CustomImageView(mContext);
		avatar.setBackgroundResource(R.drawable.avatar_default);
		avatar.setTag(userId);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				CommonUtil.dpToPixels(28), CommonUtil.dpToPixels(28));
		// The followings avatar goes through CommonUtil.imageUrlAdapter, matching how the list
		// rows load it.
		RequestManager.loadImage(CommonUtil.imageUrlAdapter(url, 0), RequestManager.getImageListener(avatar));
		avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPickedVellefenFriends.removeUser((String) v.getTag());
				mMentionContainer.removeView(v);
				mVellefenAdapter.notifyDataSetChanged();
			}
		});
		// Only avatars after the first get a 5dp left margin, so the row starts flush with the
		// container.
		if (group.getChildCount() > 0)
			p.setMargins(CommonUtil.dpToPixels(5), 0, 0, 0);
		else
			p.setMargins(0, 0, 0, 0);
		group.addView(avatar, p);
	}

	private void addSinaPreviews(LinearLayout group, String url, String userId) {
		CustomImageView avatar = new CustomImageView(mContext);
		avatar.setBackgroundResource(R.drawable.avatar_default);
		avatar.setTag(userId);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				CommonUtil.dpToPixels(28), CommonUtil.dpToPixels(28));
		// The Sina avatar URL is loaded as stored in the pick.
		RequestManager.loadImage(url, RequestManager.getImageListener(avatar));
		avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPickedSinaFriends.removeUser((String) v.getTag());
				mMentionContainer.removeView(v);
				mSinaAdapter.notifyDataSetChanged();
			}
		});
		if (group.getChildCount() > 0)
			p.setMargins(CommonUtil.dpToPixels(5), 0, 0, 0);
		else
			p.setMargins(0, 0, 0, 0);
		group.addView(avatar, p);
	}

	/**
	 * Holds the Activity weakly; once it is collected, messages are ignored, so late responses do
	 * not touch the views.
	 */
	private class MyHandler extends Handler {
		private WeakReference<Activity> reference;

		public MyHandler(Activity activity) {
			reference = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Stops all message handling when the Activity has been collected.
			if (reference == null || reference.get() == null)
				return;
			super.handleMessage(msg);
			switch (msg.what) {
			// Ends a page load: the whole All list is pushed to the adapter again and the loading
			// lock is released.
			case VELLEFEN_RESPONSE:
				if (mVellefenAdapter != null && mVellefenFoot != null) {
					vellefen_loading = false;
					mVellefenAdapter.setData(mVellefenAllFriends);
					if (mVellefenFoot.getVisibility() != View.INVISIBLE)
						mVellefenFoot.setVisibility(View.INVISIBLE);
				}
				break;

			// Example: "a" is sent; the user types "ab" with no request; the reply for "a"
			// arrives, "ab" differs, so "ab" is sent and mSearching stays true; the reply for "ab"
			// then matches and is shown.
			case VELLEFEN_SEARCH_RESPONSE:
				// Text typed while the search ran is searched now, and these results, which no
				// longer match it, are dropped.
				if (mVellefenInput.getText().length() > 0 && !mVellefenSearchKeyword.equals(mVellefenInput.getText().toString())) {
					mVellefenSearchKeyword = mVellefenInput.getText().toString();
					SearchManager.getInstance().searchFriendThroughKeyword(mVellefenSearchKeyword, 20, mVellefenSearchResponse);
					break;
				}
				if (mVellefenInput.getText().length() > 0) {
					mVellefenAdapter.setData(mVellefenSearchFriends);
				} else {
					mVellefenAdapter.setData(mVellefenAllFriends);
				}
				mSearching = false;
				if (mVellefenSearchFriends.size() <= 0
						&& mVellefenInput.getText().length() > 0)
					mVellefenProgressLabel
							.setText(R.string.search_no_result);
				else
					mVellefenProgressLabel.setText("");
				if (mVellefenFoot.getVisibility() != View.INVISIBLE)
					mVellefenFoot.setVisibility(View.INVISIBLE);
				break;

			// Pushes the grown All list and unlocks loadMoreSinaFriends.
			case SINA_RESPONSE:
				mSinaAdapter.setData(mSinaAllFriends);
				sina_loading = false;
				if (mSinaFoot.getVisibility() != View.INVISIBLE)
					mSinaFoot.setVisibility(View.INVISIBLE);
				break;

			// Shows the results for the current text; an empty result leaves the rows cleared
			// while typing and sets the no-result label.
			case SINA_SEARCH_RESPONSE:
				if (mSinaInput.getText().length() > 0)
					mSinaAdapter.setData(mSinaSearchFriends);
				else
					mSinaAdapter.setData(mSinaAllFriends);
				if (mSinaSearchFriends.size() <= 0
						&& mSinaInput.getText().length() > 0)
					mSinaProgressLabel
							.setText(R.string.search_no_result);
				else
					mSinaProgressLabel.setText("");
				sina_loading = false;
				break;
			}
		}
	}

	/**
	 * Releases the lists, maps and adapters; call only once the dialog will not be shown again, as
	 * show(), the callbacks and the adapters read these fields.
	 */
	public void destory() {
		if (mPickedSinaFriends != null) {
			mPickedSinaFriends.destory();
			mPickedSinaFriends = null;
		}

		if (mPickedVellefenFriends != null) {
			mPickedVellefenFriends.destory();
			mPickedVellefenFriends = null;
		}
		mSinaFriends = null;
		mSinaSearchFriends = null;
		mSinaAllFriends = null;
		mSinaFriendIds = null;
		mVellefenFriends = null;
		mVellefenSearchFriends = null;
		mVellefenAllFriends = null;

		if (mVellefenAdapter != null) {
			mVellefenAdapter.destory();
			mVellefenAdapter = null;
		}

		if (mSinaAdapter != null) {
			mSinaAdapter.destory();
			mSinaAdapter = null;
		}
	}

	/**
	 * The listener is called from the dialog's own show listener, with the inner Dialog as
	 * argument.
	 */
	public void setOnShowListener(OnShowListener listener) {
		mShowListener = listener;
	}

	public void setOnCancelListener(OnCancelListener listener) {
		mCancelListner = listener;
	}
}
