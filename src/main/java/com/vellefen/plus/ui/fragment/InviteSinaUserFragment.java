/*
 * Lets the user pick friends from the bound Sina Weibo account and post one Weibo status that
 * mentions them. onCreateView requests the account profile through mUserResponse, and its success
 * message makes handler call getSinaFriendsList. That method loads one page of friends, saves each
 * friend to the local user cache and shows the rows. Scrolling to the end requests the next page,
 * and text in the search box swaps in search results. The Done button in the title bar builds the
 * status text from mSelectUserMap and mUser and opens showSendWeiboDialog to send it.
 */
package com.vellefen.plus.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.SearchAPI;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.api.WeiboAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.vellefen.plus.BaseFragment;
import com.vellefen.plus.HttpVellefenPlusService;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.manager.UserManager;
import com.vellefen.plus.model.User;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.net.ThirdHttpResponseWrapper;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.ui.activity.BaseFragmentActivity;
import com.vellefen.plus.ui.activity.SecondActivity;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.LogUtil;
import com.vellefen.volley.RequestManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过新浪发送时选择要艾特的用户
 */
public class InviteSinaUserFragment extends BaseFragment implements
		AbsListView.OnScrollListener {

	private View mRootView;
	private ListView mUserListView;
	InviteSinaUserAdapter mAdapter;
	/**
	 * Rows currently shown; replaced by search results while the search box has text, and refilled
	 * from each friends page.
	 */
	private List<User> mUserList = new ArrayList<User>();
	/**
	 * Friends list kept for restoring when the search box is cleared; after each friends page it
	 * is the same list object as mUserList.
	 */
	private List<User> mAllList = new ArrayList<User>();
	/**
	 * Selected users keyed by user_id, so a tick made in search results also shows for the same
	 * person in the full list; the Done button reads it.
	 */
	private Map<String, User> mSelectUserMap = new HashMap<String, User>();
	private Button mBindWeiboBtn;
	static final int COUNT_PER_PAGE = 50;
	static final int RESPONSE_FAILED = -1;
	static final int RESPONSE_SUCCESS = 1;
	/**
	 * Starts true so scrolling cannot request a page before the first friends response; the
	 * friends callback resets it and onScrollStateChanged sets it before each further request.
	 */
	private boolean loading = true;
	EditText mSearchExt;

	/**
	 * Cursor values from the last friends response; mNextCursor is sent with the next request, and
	 * 0 means no further page (optInt also gives 0 when the key is missing).
	 */
	int mNextCursor, mPreviousCursor;
	private ResponseWrapper mUserResponse;
	/**
	 * Account profile parsed in mUserResponse; the Done button reads its creation time and name,
	 * and leaves that sentence out while it is still null.
	 */
	User mUser;
	int mTotalNumber,mTo;
	public static final String TAG = "InviteSinaUserFragment";

	public static void show(BaseFragmentActivity activity, Bundle bundle) {
		activity.addFragment(new InviteSinaUserFragment(), bundle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initResponse();
	}

	/**
	 * initialization userResponse
	 */
	private void initResponse() {
		// The callbacks only post messages to handler, after a null check, because clear() sets
		// handler to null and late responses must then be dropped.
		mUserResponse = new HttpResponseWrapper() {

			@Override
			public void onSuccess(String responseStr) {

				if (handler != null) {
					try {
						JSONObject jsonResponse = new JSONObject(responseStr)
								.optJSONObject("response");
						// Any exception while parsing, including a missing "response" object, is
						// reported as RESPONSE_FAILED.
						mUser = new User(jsonResponse.optJSONObject("user"));

						Message msg = handler.obtainMessage(RESPONSE_SUCCESS);
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = handler.obtainMessage(RESPONSE_FAILED);
						handler.sendMessage(msg);
					}

				}
			}

			@Override
			public void onError(String errorMsg) {
				if (handler != null) {
					Message msg = handler.obtainMessage(RESPONSE_FAILED);
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onConnectedError(String exceptionMsg) {
				if (handler != null) {
					Message msg = handler.obtainMessage(RESPONSE_FAILED);
					handler.sendMessage(msg);
				}
				super.onConnectedError(exceptionMsg);

			}
		};
	}

	/**
	 * Created with the no-argument constructor, so it runs messages on the looper of the thread
	 * that created the fragment; only RESPONSE_SUCCESS has a case, so a failed profile load
	 * requests no friends.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RESPONSE_SUCCESS:
				getSinaFriendsList();
				break;
			}
		}

		;
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.debugLog(this, "onCreateView", "execute ");
		// Each new view starts paging again from the first page.
		mNextCursor = 0;
		mInflater = inflater;
		mRootView = mInflater.inflate(R.layout.user_select, null);
		mSearchExt = (EditText) mRootView
				.findViewById(R.id.user_select_search);
		mBindWeiboBtn = (Button) mRootView
				.findViewById(R.id.user_select_bind_sina);
		mSearchExt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty text restores the full friends list without a request; any other text
				// starts a new Weibo search on each change.
				if (TextUtils.isEmpty(s)) {
					mUserList = mAllList;
					mAdapter.setData(mUserList);
				} else {
					searchSinaUser(s.toString());
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mUserListView = (ListView) mRootView
				.findViewById(R.id.user_select_listview);
		mUserListView.setOnScrollListener(this);
		mAdapter = new InviteSinaUserAdapter();
		mUserListView.setAdapter(mAdapter);

		// loads the account profile into mUser, then the Sina friends list
		UserManager.getInstance().getAccountProfile(mUserResponse);

		return mRootView;
	}

	/**
	 * get the mUserList of sina
	 */
	public void getSinaFriendsList() {

		// Without a bound Sina account nothing is requested: the bind button is shown and the
		// search box hidden.
		if (StaticCache.sinaBindInfo == null) {
			mBindWeiboBtn.setVisibility(View.VISIBLE);
			mSearchExt.setVisibility(View.INVISIBLE);
		} else {
			// Long.parseLong throws NumberFormatException if the stored platform uid is not a
			// decimal number.
			long uid = Long.parseLong(StaticCache.sinaBindInfo
					.getPlatformUid());
			HttpVellefenPlusService.getInstance().getSinaFriends(uid,
					StaticCache.sinaBindInfo.getAccessToken(), COUNT_PER_PAGE,
					mNextCursor, false, new ThirdHttpResponseWrapper() {
						@Override
						public void response(String responseStr) {

							// mUserList is null after clear(), so a response that arrives after
							// teardown is dropped.
							if (mUserList != null) {
								try {
									JSONObject jsonResponse = new JSONObject(
											responseStr);
									JSONArray jsonUserList = jsonResponse
											.optJSONArray("users");
									mNextCursor = jsonResponse
											.optInt("next_cursor");
									mPreviousCursor = jsonResponse
											.optInt("previous_cursor");
									mTotalNumber = jsonResponse
											.optInt("total_number");
									LogUtil.debugLog(mActivity,
											"getSinaFriends", "--totalNumber=="
													+ mTotalNumber
													+ "--next_cursor=="
													+ mNextCursor
													+ ",previous_cursor=="
													+ mPreviousCursor);
									int len = jsonUserList.length();
									// Each page replaces the shown rows rather than adding to
									// them.
									mUserList.clear();

									for (int i = 0; i < len; i++) {
										// This local shadows the mUser field, so the account
										// profile is not touched here.
										JSONObject mUser = jsonUserList
												.getJSONObject(i);
										String avatar = mUser
												.optString("profile_image_url");
										String name = mUser.optString("name");
										String userId = mUser.optString("id");
										Map<String, Object> queryMap = new HashMap<String, Object>();
										queryMap.put("type", 4);
										queryMap.put("currentUserId", StaticCache.currentUserId);
										queryMap.put("user_id", userId);
										// This looks up the cached type-4 user with this id for
										// the current account. If one is found, it is overwritten
										// with this entry's fields and updated; otherwise a new
										// row is inserted.
										User user = (User) UserManager.getInstance()
												.queryByFieldsFirst(queryMap);
										// 若数据库中无该缓存
										if (user == null) {
											user = new User();
											user.setAvatar(avatar);
											user.setName(name);
											user.setUser_id(userId);
											user.setType(4);
											mUserList.add(user);
											UserManager.getInstance().insert(
													user);
										} else {
											user.setAvatar(avatar);
											user.setName(name);
											user.setUser_id(userId);
											user.setType(4);
											mUserList.add(user);
											UserManager.getInstance().update(
													user);
										}
									}
									mAllList = mUserList;
									// Another page may be requested only when a further cursor
									// was returned.
									loading = mNextCursor == 0;
									// The adapter is updated through runOnUiThread so the view
									// change happens on the main thread, whatever thread delivers
									// the response.
									mActivity
											.runOnUiThread(new Runnable() {

												@Override
												public void run() {
													mAdapter.setData(mUserList);
												}
											});
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						// Parsing happens in response(); these overrides do nothing, so a failed
						// friends request shows no message and leaves loading unchanged.
						@Override
						public void onSuccess(String successJson) {

						}

						@Override
						public void onError(String errorJson) {

						}

						@Override
						public void onConnectedError(String exception) {

						}
					});

		}
	}

	/**
	 * Shows strFix in a 258 by 245 dp dialog; only the OK button posts it, as a new status for
	 * StaticCache.sinaAccessToken, and each outcome is reported with a toast.
	 */
	public void showSendWeiboDialog(final String strFix) {
		final View dialogView = mInflater.inflate(R.layout.send_weibo_dialog,
				null);
		final Dialog dialog = new Dialog(mActivity, R.style.fullscreendialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(dialogView);

		TextView sendWeiboText = (TextView) dialogView
				.findViewById(R.id.send_weibo_content);
		sendWeiboText.setText(strFix);

		dialogView.measure(0, 0);

		Window window = dialog.getWindow();
		window.setLayout(CommonUtil.dpToPixels(258), CommonUtil.dpToPixels(245));
		window.setWindowAnimations(R.style.take_photo_dialog_animation);
		// Colour 0 is fully transparent, so only the layout's own background shows.
		window.setBackgroundDrawable(new ColorDrawable(0));

		TextView cancle = (TextView) dialogView
				.findViewById(R.id.send_weibo_but_cancle);
		TextView ok = (TextView) dialogView.findViewById(R.id.send_weibo_but_ok);

		cancle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
				dialog.dismiss();
			}
		});

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes before the request is sent, so the result is shown only as a
				// toast.
				dialog.cancel();
				StatusesAPI statusesAPI = new StatusesAPI(
						StaticCache.sinaAccessToken);
				statusesAPI.update(strFix, "", "", new RequestListener() {

					@Override
					public void onIOException(IOException e) {
						CommonUtil
								.showToast(
										mActivity,
										VellefenPlusApplication.context
												.getResources().getString(
														R.string.send_failed));

					}

					@Override
					public void onError(WeiboException e) {
						CommonUtil
								.showToast(
										mActivity,
										VellefenPlusApplication.context
												.getResources().getString(
														R.string.send_failed));

					}

					@Override
					public void onComplete(String response) {
						CommonUtil.showToast(
								mActivity,
								VellefenPlusApplication.context.getResources()
										.getString(R.string.send_success));

					}
				});

			}
		});
		dialog.show();
	}

	@Override
	public void clear() {
		// Sets the lists, adapter and handler to null; the response callbacks check mUserList or
		// handler for null so that late network results do nothing.
		super.clear();
		mAllList.clear();
		mAllList = null;
		mUserList.clear();
		mUserList = null;
		mSelectUserMap.clear();
		mSelectUserMap = null;
		mAdapter = null;
		mUserListView = null;
		handler = null;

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
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initArgs(Bundle bundle) {

	}

	@Override
	public void initTitleBar() {
		// The cast throws ClassCastException if the fragment is hosted by any other activity.
		SecondActivity secondActivity = (SecondActivity) mActivity;
		TextView titleName = (TextView) secondActivity
				.findViewById(R.id.second_titlebar_title);
		titleName.setText(secondActivity.getResources().getString(
				R.string.profile_invitation));
		// Removes whatever was in the right slot of the title bar before adding this Done button.
		secondActivity.mSecondIndexRightLayout.removeAllViews();

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(CommonUtil.dpToPixels(60),
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);

		Button done = new Button(secondActivity);
		done.setTextSize(16);
		done.setTextColor(Color.WHITE);
		done.setShadowLayer(2, 0, 2, Color.argb(128, 0, 0, 0));
		done.setGravity(Gravity.CENTER);
		done.setBackgroundResource(R.drawable.navbar_button_done);
		done.setPadding(CommonUtil.dpToPixels(10), 0,
				CommonUtil.dpToPixels(10), 0);
		done.setText(R.string.title_user_select);

		secondActivity.mSecondIndexRightLayout.addView(done, params);
		done.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The text is mentions first, then the profile sentence. For example, a
				// 40-character profile sentence leaves remainLength 100, and each name costs its
				// length plus 2 for "@" and ","; twenty 3-letter names at 5 each fill it exactly,
				// for 140 in total.
				StringBuffer strFix = new StringBuffer();
				String textBeforeDays = getResources().getString(R.string.send_weibo_text1);
				String textBeforeName = getResources().getString(R.string.send_weibo_text2);
				if (mUser != null) {
					strFix.append(textBeforeDays)
							.append(CommonUtil.parseMoment(
									Long.valueOf(mUser.getCreated_at())))
							.append(textBeforeName).append(mUser.getName());
				}

				// a weibo holds at most 140 characters
				int remainLength = 140 - strFix.length();
				StringBuffer atUserText = new StringBuffer();
				// HashMap iteration order is unspecified, and the loop stops at the first name
				// that does not fit, so which users get mentioned can vary and a later, shorter
				// name is not tried.
				for (Map.Entry<String, User> entry : mSelectUserMap.entrySet()) {
					String name = entry.getValue().getName();
					int len = name.length() + 2;

					if (atUserText.length() + len > remainLength) {
						break;
					}
					atUserText.append("@").append(entry.getValue().getName())
							.append(",");
				}

				atUserText.append(strFix);

				showSendWeiboDialog(atUserText.toString());
			}
		});
	}

	/**
	 * InviteSinaUserAdapter
	 */
	public class InviteSinaUserAdapter extends BaseAdapter {

		/**
		 * Holds whichever list setData last received, not a copy, so later changes to that list
		 * show once the adapter is notified.
		 */
		private List<User> list = new ArrayList<User>();

		public void setData(List<User> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		public InviteSinaUserAdapter() {

		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the User.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.send_note_withuser_pop_item, null);
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.send_note_with_pop_item_avatar);
				holder.name = (TextView) convertView
						.findViewById(R.id.send_note_with_pop_item_name);
				holder.box = (ImageView) convertView
						.findViewById(R.id.send_note_with_pop_item_checkbox_image);
				holder.label = (TextView) convertView
						.findViewById(R.id.send_note_with_pop_item_label);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final User user = list.get(position);
			// The tick icon is read from mSelectUserMap on every bind, so a recycled row shows the
			// state of the user now bound to it.
			if (mSelectUserMap.get(user.getUser_id()) != null) {
				holder.box.setImageResource(R.drawable.compose_icon_selected);
			} else {
				holder.box.setImageResource(R.drawable.compose_icon_select);
			}
			String avatarUrl = CommonUtil.imageUrlAdapter(user.getAvatar(),
					0);

			// A recycled row may still have an image request for its previous user; cancelling it
			// stops that avatar from landing in this row.
			if (holder.tag != null) {
				holder.tag.cancelRequest();
			}

			holder.tag = RequestManager.loadImage(avatarUrl,
					RequestManager.getImageListener(holder.avatar));
			holder.name.setText(user.getName());
			holder.label.setVisibility(View.GONE);

			// A new listener is set on each bind so it captures this row's user; a click toggles
			// the selection and redraws all rows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mSelectUserMap.get(user.getUser_id()) == null) {
						mSelectUserMap.put(user.getUser_id(), user);
					} else {
						mSelectUserMap.remove(user.getUser_id());
					}
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView avatar;
			TextView name;
			ImageView box;
			TextView label;
			ImageLoader.ImageContainer tag;
		}
	}

	public void searchSinaUser(String name) {
		// Searches with the Weibo SDK using StaticCache.sinaAccessToken, and the results go to
		// mSinaSearchRequestListener.
		SearchAPI searchAPI = new SearchAPI(StaticCache.sinaAccessToken);
		searchAPI.atUsers(name, 2000, WeiboAPI.FRIEND_TYPE.ATTENTIONS,
				WeiboAPI.RANGE.ATTENTIONS, mSinaSearchRequestListener);
	}

	RequestListener mSinaSearchRequestListener = new RequestListener() {
		// IO and API errors are ignored, so the list keeps its previous rows.
		@Override
		public void onIOException(IOException e) {
		}

		@Override
		public void onError(WeiboException e) {
		}

		@Override
		public void onComplete(String response) {
			if (mUserList == null) {
				return;
			}
			try {
				// A new list is used so that mAllList keeps the full friends list.
				mUserList = new ArrayList<User>();
				JSONArray jsonUsers = new JSONArray(response);
				int length = jsonUsers.length();

				for (int i = 0; i < length; i++) {
					// Search entries carry only a uid and nickname and are not saved to the
					// database, so a user who is not cached has no avatar.
					User user = new User();
					user.setType(4);
					JSONObject jsonUser = jsonUsers.getJSONObject(i);
					user.setUser_id(jsonUser.optString("uid"));
					user.setName(jsonUser.optString("nickname"));

					Map<String, Object> queryMap = new HashMap<String, Object>();
					queryMap.put("type", user.getType());
					queryMap.put("currentUserId", StaticCache.currentUserId);
					queryMap.put("user_id", user.getUser_id());
					User queryUser = (User) UserManager.getInstance()
							.queryByFieldsFirst(queryMap);
					// The cached copy of this user for the current account, if any, is added in
					// place of the parsed search entry.
					if (queryUser != null) {
						mUserList.add(queryUser);
					} else {
						mUserList.add(user);
					}

				}
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mAdapter.setData(mUserList);

					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Requests the next page only when no request is pending, scrolling has stopped and the
		// last row is visible; setting loading first keeps a second idle event from repeating the
		// request.
		if (!loading) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					loading = true;
					getSinaFriendsList();
				}
			}
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}
}
