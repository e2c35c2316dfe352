/*
 * Search screen that lets the user query either tags or users, shows the results in one list and
 * keeps a history of past queries in a second list. A query starts from the keyboard search
 * action, from a tab switch with text already entered, or from a tap on a history row; each goes
 * through TagManager or SearchManager with a response callback built once in onCreate. The
 * callbacks parse the JSON into mTags or mUsers and send a message to handler, which copies the
 * list into the matching adapter only if that tab is still selected. The selected state of
 * mModeTag and mModeUser is what each step checks; mode only records it so onCreateView can
 * restore the tabs.
 */
package com.vellefen.plus.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.umeng.analytics.MobclickAgent;
import com.vellefen.plus.BaseFragment;
import com.vellefen.plus.R;
import com.vellefen.plus.manager.SearchManager;
import com.vellefen.plus.manager.TagManager;
import com.vellefen.plus.model.Tag;
import com.vellefen.plus.model.User;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.ui.activity.BaseFragmentActivity;
import com.vellefen.plus.ui.activity.SecondActivity;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shown by show(), which adds a new instance to a BaseFragmentActivity; initTitleBar casts the
 * host to SecondActivity, so it must be hosted there.
 */
public class SearchFragment extends BaseFragment implements OnClickListener {

	/**
	 * Values of mode. initArgs reads them from the "mode" key, and onCreateView treats any value
	 * other than MODE_TAG as user mode.
	 */
	public final static int MODE_TAG = 0;
	public final static int MODE_USER = 1;

	private View mRootView;

	private EditText mInput;
	private TextView mModeTag;
	private TextView mModeUser;

	private TextView mModeSelected1;
	private TextView mModeSelected2;

	private ListView mListView;
	private ListView mRecordListView;

	private TextView mSearchProgressLabel;

	private SearchTagAdapter mTagAdapter;
	private SearchUserAdapter mUserAdapter;
	private RecordAdapter mRecordAdapter;

	/**
	 * Last non-empty input, kept so onCreateView can put it back when the view is rebuilt while
	 * the fragment lives on.
	 */
	private String cacheInput = "";

	private int mode = MODE_TAG;

	/**
	 * Built once in initResponse and reused by every search, so each new response overwrites the
	 * same result list.
	 */
	private ResponseWrapper mSearchTagReponse;
	private ResponseWrapper mSearchUserResponse;

	/**
	 * Filled by the response callbacks, then copied into an adapter by handler; the adapters keep
	 * their own lists.
	 */
	private List<Tag> mTags;
	private List<User> mUsers;

	/**
	 * Values of msg.what that handler switches on.
	 */
	private static final int SEARCH_TAG_RESPONSE = 1;
	private static final int SEARCH_USER_RESPONSE = 2;

	/**
	 * History read once in onCreate; later refreshes go straight to mRecordAdapter.
	 */
	private String[] record;

	public static void show(BaseFragmentActivity activity, Bundle bundle) {
		activity.addFragment(new SearchFragment(), bundle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before onCreateView, which hands these adapters to the list views.
		initDataMemory();
		initResponse();

		record = CommonUtil.getSearchRecord();

		mRecordAdapter = new RecordAdapter();
		// With a null history the adapter keeps a null array and getCount returns 0.
		if (record != null) {
			mRecordAdapter.setData(record);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept in the inherited field because the adapters inflate their rows with it.
		mInflater = inflater;
		mRootView = mInflater.inflate(R.layout.search_fragment, null);
		mInput = (EditText) mRootView.findViewById(R.id.search_fragment_input);
		mModeTag = (TextView) mRootView.findViewById(R.id.search_fragment_mode_tag);
		mModeUser = (TextView) mRootView.findViewById(R.id.search_fragment_mode_user);
		mModeSelected1 = (TextView) mRootView.findViewById(R.id.search_fragment_sp_selected1);
		mModeSelected2 = (TextView) mRootView.findViewById(R.id.search_fragment_sp_selected2);
		mSearchProgressLabel = (TextView) mRootView.findViewById(R.id.search_fragment_search_progress_label);
		// Runs before initListener adds the TextWatcher, so restoring the text does not trigger
		// afterTextChanged.
		mInput.setText(cacheInput);
		mListView = (ListView) mRootView.findViewById(R.id.search_fragment_listview);
		mRecordListView = (ListView) mRootView.findViewById(R.id.search_fragment_record_listview);
		View recordHead = mInflater.inflate(R.layout.search_fragment_record_head, null);
		// The header is added before setAdapter, which older Android versions require for header
		// views.
		mRecordListView.addHeaderView(recordHead);
		mRecordListView.setAdapter(mRecordAdapter);
		// Restores the tab from mode: the selected tab gets white text and its underline; the
		// other gets grey text.
		if (mode == MODE_TAG) {
			mModeSelected1.setVisibility(View.VISIBLE);
			mModeSelected2.setVisibility(View.INVISIBLE);
			mModeTag.setSelected(true);
			mModeTag.setTextColor(Color.rgb(255, 255, 255));
			mModeUser.setSelected(false);
			mModeUser.setTextColor(Color.rgb(178, 178, 178));
			mInput.setHint(getResources().getString(R.string.search_tag));
			mListView.setAdapter(mTagAdapter);
		} else {
			mModeSelected1.setVisibility(View.INVISIBLE);
			mModeSelected2.setVisibility(View.VISIBLE);
			mModeTag.setSelected(false);
			mModeTag.setTextColor(Color.rgb(178, 178, 178));
			mModeUser.setSelected(true);
			mModeUser.setTextColor(Color.rgb(255, 255, 255));
			mInput.setHint(getResources().getString(R.string.search_user));
			mListView.setAdapter(mUserAdapter);
		}
		// Shows the keyboard once the first layout pass completes; see mGlobalLayoutListener.
		ViewTreeObserver observer = mInput.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(mGlobalLayoutListener);
		initListener();

		MobclickAgent.onEvent(mActivity, "搜索打开");

		return mRootView;
	}

	private void initDataMemory() {
		mTags = new ArrayList<Tag>();
		mUsers = new ArrayList<User>();
		mTagAdapter = new SearchTagAdapter();
		mUserAdapter = new SearchUserAdapter();
	}

	private void initResponse() {
		// Replaces mTags with the tags in the "response" array, then lets handler draw them. If
		// the JSON cannot be parsed, the list is cleared and the same message is sent, so the
		// screen shows the no-result label instead of staying on "searching".
		mSearchTagReponse = new HttpResponseWrapper() {

			@Override
			public void onSuccess(String successJson) {
				try {
					JSONObject jo = new JSONObject(successJson);
					JSONArray array = jo.optJSONArray("response");
					mTags.clear();
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.optJSONObject(i);
						Tag tag = new Tag(object);
						mTags.add(tag);
					}
					Message msg = handler.obtainMessage();
					msg.what = SEARCH_TAG_RESPONSE;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					mTags.clear();
					handler.sendEmptyMessage(SEARCH_TAG_RESPONSE);
				}
			}

			@Override
			public void onError(String errorJson) {

			}
		};

		mSearchUserResponse = new HttpResponseWrapper() {

			@Override
			public void onSuccess(String successJson) {
				// Same flow for users, but every exception is caught, so any failure while parsing
				// ends as an empty list and the no-result label.
				try {
					JSONObject jo = new JSONObject(successJson);
					JSONArray array = jo.optJSONArray("response");
					mUsers.clear();
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.optJSONObject(i);
						User user = new User(object);
						mUsers.add(user);
					}
					Message msg = handler.obtainMessage();
					msg.what = SEARCH_USER_RESPONSE;
					handler.sendMessage(msg);

				} catch (Exception e) {
					mUsers.clear();
					handler.sendEmptyMessage(SEARCH_USER_RESPONSE);
				}
			}

			@Override
			public void onError(String errorJson) {

			}
		};
	}

	/**
	 * Draws results on the thread that created the fragment. A response is shown only if its tab
	 * is still selected, so tag results that arrive after a switch to users are dropped. Resetting
	 * the adapter refreshes the list; for example, 0 users found shows search_no_result, and 3
	 * found clears the label.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SEARCH_TAG_RESPONSE:
				if (mModeTag.isSelected()) {
					mTagAdapter.setData(mTags);
					mListView.setAdapter(mTagAdapter);
					if (mListView.getVisibility() != View.VISIBLE)
						mListView.setVisibility(View.VISIBLE);
					if (mTags.size() > 0) {
						mSearchProgressLabel.setText("");
					} else {
						mSearchProgressLabel.setText(R.string.search_no_result);
					}
				}

				break;
			case SEARCH_USER_RESPONSE:
				if (mModeUser.isSelected()) {
					mUserAdapter.setData(mUsers);
					mListView.setAdapter(mUserAdapter);
					if (mListView.getVisibility() != View.VISIBLE)
						mListView.setVisibility(View.VISIBLE);
					if (mUsers.size() > 0) {
						mSearchProgressLabel.setText("");
					} else {
						mSearchProgressLabel.setText(R.string.search_no_result);
					}
				}
				break;
			}
		}
	};

	/**
	 * Hides the soft keyboard through the focused view's window token; if there is no window,
	 * focused view or token, it does nothing.
	 */
	private void hiddenKeyboard() {
		Window window = getActivity().getWindow();
		if (window != null) {
			View view = window.getCurrentFocus();
			if (view != null) {
				IBinder iBinder = view.getWindowToken();
				if (iBinder != null) {
					InputMethodManager inputMethodManager = (InputMethodManager) window.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(iBinder, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
	}

	private void initListener() {
		mModeTag.setOnClickListener(this);
		mModeUser.setOnClickListener(this);
		mInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the input empties and hides the results. The text is kept in
				// cacheInput, which onCreateView puts back when the view is rebuilt.
				if (s.length() <= 0) {
					cacheInput = "";
					mListView.setAdapter(null);
					mListView.setVisibility(View.INVISIBLE);
					mSearchProgressLabel.setText("");
				} else {
					cacheInput = s.toString();
				}
				// Any edit leaves delete mode in the history list.
				mRecordAdapter.selectedPosition = -1;
			}
		});
		mInput.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == 3) {// search action from the soft keyboard
					// The text is not trimmed, so a query of only spaces is still searched and
					// saved.
					String key = mInput.getText().toString();
					mRecordAdapter.selectedPosition = -1;
					if (key.length() <= 0) {
						mListView.setAdapter(null);
					} else {
						// The query is saved to history before the search starts, so the refresh
						// at the end of this branch includes it.
						CommonUtil.insertSearchRecord(key);
						mListView.setVisibility(View.VISIBLE);
						hiddenKeyboard();
						mSearchProgressLabel.setText(R.string.searching);
						if (mModeTag.isSelected()) {
							TagManager.getInstance().searchTag(key, mSearchTagReponse);

							HashMap<String, String> map = new HashMap<String, String>();
							map.put("Query", key);
							MobclickAgent.onEvent(mActivity, "搜索照片", map);

						} else if (mModeUser.isSelected()) {
							SearchManager.getInstance().searchUserThroughKeyword("keyword", key, 60, mSearchUserResponse);

							HashMap<String, String> map = new HashMap<String, String>();
							map.put("Query", key);
							MobclickAgent.onEvent(mActivity, "搜索用户", map);
						}
						// Reloads the history from storage so the new entry appears in the list.
						mRecordAdapter.setData(CommonUtil.getSearchRecord());
						mRecordAdapter.notifyDataSetChanged();
					}

				}
				// Returning false leaves the editor's default handling of the action in place.
				return false;
			}
		});
		mListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The keyboard is hidden as soon as the user drags or flings the results, not when
				// scrolling stops.
				if (scrollState == SCROLL_STATE_FLING
						|| scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					hiddenKeyboard();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * A tab switch does something only if the tapped tab is not already selected. The selected
	 * state is set before the search starts, so handler accepts the response. The list is emptied
	 * first, so results of the other type disappear while the new query runs.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_fragment_mode_tag:
			if (!mModeTag.isSelected()) {
				String tag = mInput.getText().toString();

				mModeTag.setSelected(true);
				mModeTag.setTextColor(Color.rgb(255, 255, 255));
				mModeUser.setSelected(false);
				mModeUser.setTextColor(Color.rgb(178, 178, 178));

				if (tag.length() > 0) {
					mSearchProgressLabel.setText(R.string.searching);
					mListView.setAdapter(null);
					TagManager.getInstance().searchTag(tag, mSearchTagReponse);

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("Query", tag);
					MobclickAgent.onEvent(mActivity, "搜索照片", map);

				} else {
					mSearchProgressLabel.setText("");
					mListView.setAdapter(null);
				}
				mModeSelected1.setVisibility(View.VISIBLE);
				mModeSelected2.setVisibility(View.INVISIBLE);
				mInput.setHint(getResources().getString(R.string.search_tag));
				mode = MODE_TAG;
				mRecordAdapter.selectedPosition = -1;
			}
			break;
		case R.id.search_fragment_mode_user:
			// Read before the check, but used only when the user tab was not yet selected.
			String user = mInput.getText().toString();
			if (!mModeUser.isSelected()) {
				mModeTag.setSelected(false);
				mModeTag.setTextColor(Color.rgb(178, 178, 178));
				mModeUser.setSelected(true);
				mModeUser.setTextColor(Color.rgb(255, 255, 255));
				if (user.length() > 0) {
					mSearchProgressLabel.setText(R.string.searching);
					mListView.setAdapter(null);
					// The tab switch passes 20 as the third argument, while the keyboard action
					// and the history tap pass 60.
					SearchManager.getInstance().searchUserThroughKeyword("keyword", user, 20, mSearchUserResponse);

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("Query", user);
					MobclickAgent.onEvent(mActivity, "搜索用户", map);

				} else {
					mSearchProgressLabel.setText("");
					mListView.setAdapter(null);
				}
				mModeSelected1.setVisibility(View.INVISIBLE);
				mModeSelected2.setVisibility(View.VISIBLE);
				mInput.setHint(getResources().getString(R.string.search_user));
				mRecordAdapter.selectedPosition = -1;
				mode = MODE_USER;
			}
			break;
		}

	}

	/**
	 * Runs on the first global layout, posts showSoftKeyboard 600 ms later, then removes itself so
	 * the keyboard is requested only once per created view.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					showSoftKeyboard(mActivity);
				}
			}, 600);
			mInput.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener);
		}
	};

	/**
	 * The parameter hides the field of the same name. The keyboard is requested only if the
	 * activity already has a focused view; mInput then takes the focus and gets the input.
	 */
	private void showSoftKeyboard(Activity mActivity) {
		if (mActivity == null) {
			return;
		}
		View currentFocusView = mActivity.getCurrentFocus();
		if (null != currentFocusView) {
			mInput.requestFocus();
			LogUtil.debugLog(this, "showSoftKeyboard", "showSoftKeyboard execute==:");
			((InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(mInput, 0);
		}
	}

	/**
	 * Keeps its own copy of the tags. A null list leaves the old rows in place. The adapter does
	 * not notify by itself; handler resets it on the list to redraw.
	 */
	private class SearchTagAdapter extends BaseAdapter {
		private List<Tag> tags = new ArrayList<Tag>();

		public void setData(List<Tag> newTags) {
			if (newTags != null) {
				tags.clear();
				tags.addAll(newTags);
			}
		}

		@Override
		public int getCount() {
			return tags != null ? tags.size() : 0;
		}

		/**
		 * Returns the position, not the Tag; rows use their own click listeners instead of the
		 * list's item callbacks.
		 */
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
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.search_fragment_tag_item, null);
				holder.avatar = (ImageView) convertView.findViewById(R.id.search_fragment_tag_item_avatar);
				holder.name = (TextView) convertView.findViewById(R.id.search_fragment_tag_item_name);
				holder.number = (TextView) convertView.findViewById(R.id.search_fragment_tag_item_num);
				holder.sp = (TextView) convertView.findViewById(R.id.search_fragment_tag_item_sp);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The first note's photo is used as the thumbnail; a tag with no notes shows none.
			final Tag tag = tags.get(position);
			// The separator is hidden on the last row: with 3 tags, rows 0 and 1 show it and row 2
			// does not.
			if (position == tags.size() - 1) {
				holder.sp.setVisibility(View.INVISIBLE);
			} else {
				holder.sp.setVisibility(View.VISIBLE);
			}
			// Dark background behind the image while it loads or when the url is empty.
			holder.avatar.setBackgroundColor(Color.rgb(34, 34, 34));
			String url = tag.getNotes().size() > 0 ? CommonUtil.imageUrlAdapter(tag.getNotes().get(0).getPhoto_url(), 1) : "";
			mImageLoader.displayImage(url, holder.avatar, VellefenPlusApplication.mNoDefaultImageOptions);
			holder.name.setText(tag.getTagName());
			// The count row is shown only when there are notes; GONE removes its space.
			if (tag.getNoteCount() > 0) {
				holder.number.setVisibility(View.VISIBLE);
				holder.number.setText(tag.getNoteCount() + " " + getResources().getString(R.string.moments));
			} else {
				holder.number.setVisibility(View.GONE);
			}
			// The listener is set on every bind because recycled row views must open the tag of
			// their current position.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					SecondActivity.addTagTimeLineFragment(mActivity, tag.getTagName(), tag.getTagId(), "", false);
				}
			});
			return convertView;
		}

		private class ViewHolder {
			ImageView avatar;
			TextView name;
			TextView number;
			TextView sp;
		}
	}

	/**
	 * Same pattern as SearchTagAdapter for users; a row tap opens the user's profile.
	 */
	private class SearchUserAdapter extends BaseAdapter {
		private List<User> users = new ArrayList<User>();

		public void setData(List<User> newUsers) {
			if (newUsers != null) {
				users.clear();
				users.addAll(newUsers);
			}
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
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.search_fragment_user_item, null);
				holder.avatar = (ImageView) convertView.findViewById(R.id.search_fragment_user_item_avatar);
				holder.name = (TextView) convertView.findViewById(R.id.search_fragment_user_item_name);
				holder.sp = (TextView) convertView.findViewById(R.id.search_fragment_user_item_sp);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final User user = users.get(position);
			if (position == users.size() - 1) {
				holder.sp.setVisibility(View.INVISIBLE);
			} else {
				holder.sp.setVisibility(View.VISIBLE);
			}
			// The default avatar drawable is the background, so it shows until the image loads or
			// if it fails.
			holder.avatar.setBackgroundResource(R.drawable.avatar_default);
			String url = CommonUtil.imageUrlAdapter(user.getAvatar(), 0);
			mImageLoader.displayImage(url, holder.avatar, VellefenPlusApplication.mNoDefaultImageOptions);
			holder.name.setText(user.getName());
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SecondActivity.addProfileFragment(mActivity, user.getUser_id());
				}
			});
			return convertView;
		}

		private class ViewHolder {
			ImageView avatar;
			TextView name;
			TextView sp;
		}
	}

	/**
	 * Shows the history newest first, capped at 10 rows. selectedPosition is the row in delete
	 * mode after a long press, or -1 for none.
	 */
	private class RecordAdapter extends BaseAdapter {

		private String[] records;

		public int selectedPosition = -1;

		public void setData(String[] strings) {
			records = strings;
		}

		@Override
		public int getCount() {
			// The cap comes from the count, so with 14 records only 10 rows are drawn.
			return records != null ? (records.length < 10 ? records.length : 10) : 0;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.search_fragment_record_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.search_fragment_record_name);
				holder.delete = (ImageView) convertView.findViewById(R.id.search_fragment_record_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// newest records are at the end of the array
			final String string = records[records.length - position - 1];
			if (string != null)
				holder.name.setText(string);
			// Only the row in delete mode shows its delete icon.
			if (selectedPosition == position) {
				holder.delete.setVisibility(View.VISIBLE);
			} else {
				holder.delete.setVisibility(View.GONE);
			}
			// Deleting reloads the history from storage instead of editing the array in place,
			// then leaves delete mode.
			holder.delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonUtil.removeRecord(string);
					setData(CommonUtil.getSearchRecord());
					notifyDataSetChanged();
					selectedPosition = -1;
				}
			});
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// While any row is in delete mode, a tap on a row removes that row's record.
					// Otherwise the tap reruns the record as a search in the selected tab.
					if (selectedPosition != -1) {
						CommonUtil.removeRecord(string);
						setData(CommonUtil.getSearchRecord());
						notifyDataSetChanged();
						selectedPosition = -1;
					} else {
						if (string != null && string.length() > 0) {
							// setText fires the TextWatcher, which resets cacheInput and the
							// selection, so it is skipped when the text already matches.
							if (!mInput.getText().toString().equals(string)) {
								mInput.setText(string);
							}
							CommonUtil.insertSearchRecord(string);
							mListView.setVisibility(View.VISIBLE);
							hiddenKeyboard();
							mSearchProgressLabel.setText(R.string.searching);
							if (mModeTag.isSelected()) {
								TagManager.getInstance().searchTag(string, mSearchTagReponse);
							} else if (mModeUser.isSelected()) {
								SearchManager.getInstance().searchUserThroughKeyword("keyword", string, 60, mSearchUserResponse);
							}
						}
						String[] strings = CommonUtil.getSearchRecord();
						// The refresh is skipped when storage returns a single empty entry.
						if (!(strings.length == 1 && strings[0].equals(""))) {
							setData(CommonUtil.getSearchRecord());
							notifyDataSetChanged();
						}
					}
				}
			});
			// A long press toggles delete mode. Returning true consumes the event, so the click
			// listener does not also fire.
			convertView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (selectedPosition != -1) {
						selectedPosition = -1;
						notifyDataSetChanged();
					} else {
						selectedPosition = position;
						notifyDataSetChanged();
					}
					return true;
				}
			});
			return convertView;
		}

		private class ViewHolder {
			ImageView delete;
			TextView name;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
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
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initArgs(Bundle args) {
		if (args != null) {
			// A missing "mode" key falls back to 0, which is MODE_TAG.
			mode = args.getInt("mode", 0);
		}
	}

	@Override
	public void initTitleBar() {
		// Sets the title text in the host's title bar and clears its right-hand area, so this
		// screen adds no action views there.
		SecondActivity mSActivity = (SecondActivity) mActivity;
		TextView titleTextView = (TextView) mSActivity.findViewById(R.id.second_titlebar_title);
		titleTextView.setText(getResources().getString(R.string.search));
		mSActivity.mSecondIndexRightLayout.removeAllViews();
	}
}
