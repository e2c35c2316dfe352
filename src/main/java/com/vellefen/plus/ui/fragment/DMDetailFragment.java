/*
 * Shows a direct-message conversation with one user, whose id and name come from the arguments
 * bundle. It lets the current user send messages, clear the conversation, and page back through
 * older messages with pull-to-refresh. Network calls go through DirectMessageManager with three
 * response callbacks built in initResponse. Each callback only posts a what code to handler, which
 * updates the list, the send button and the toasts. mDirectMessages holds the conversation in
 * display order, and the adapter keeps its own copy, replaced through setDate. mMaxId decides
 * whether a download replaces the list or puts an older page in front of it.
 */
package com.vellefen.plus.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.manager.DirectMessageManager;
import com.vellefen.plus.model.DirectMessage;
import com.vellefen.plus.model.User;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.ui.activity.BaseFragmentActivity;
import com.vellefen.plus.ui.activity.SecondActivity;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.ContentRendering;
import com.vellefen.plus.util.LogUtil;
import com.vellefen.plus.view.pull.refresh.PullToRefreshBase;
import com.vellefen.plus.view.pull.refresh.PullToRefreshListView;
import com.vellefen.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The lint warning is suppressed for the anonymous Handler field below, which holds a reference to
 * this fragment while its messages are queued.
 */
@SuppressLint("HandlerLeak")
public class DMDetailFragment extends BaseEmojiFragment {

	public static final String TAG = "DMDetailFragment";
	/**
	 * Number of messages asked for in each download request.
	 */
	public static final int DM_COUNT_PER_PAGE = 20;

	private DMDetailAdapter mDMDetailAdapter;
	private ResponseWrapper mDMDetailResponse;// 获取私信

	/**
	 * Message.what codes posted by the response callbacks and dispatched in handleMessage.
	 */
	private static final int DM_DOWNLOAD_SUCCEED = 0;
	private static final int DM_DOWNLOAD_FAILED = 1;
	private static final int DM_SEND_SUCCEED = 2;
	private static final int DM_SEND_FAILED = 3;
	private static final int DM_DELETE_FAILED = 5;
	private static final int DM_DELETE_ALL_SUCCEED = 6;
	ResponseWrapper mDMDeleteAllResponse;
	private ListView mListView;
	private PullToRefreshListView mPullToRefreshListView;
	private List<DirectMessage> mDirectMessages;
	private View mRootView;
	private Button mSendBut;
	private ImageView mEmotionImg;
	/**
	 * Passed as the since-id request parameter; onRefresh resets it to an empty string.
	 */
	String mSinceId;
	/**
	 * Null or empty means the next download fetches the newest page and replaces the list.
	 * Otherwise it holds the id of the first held message, and the page that comes back is
	 * inserted in front of the held messages.
	 */
	String mMaxId;
	private String mUserId;
	private String mUserName;
	private ResponseWrapper mDMSendResponse;// 发送私信

	/**
	 * Packs the user id and name under the keys initArgs reads back, then adds a new instance of
	 * this fragment to the activity.
	 */
	public static void show(BaseFragmentActivity activity, String uid,
			String userName) {
		Bundle bundle = new Bundle();
		bundle.putString("user_id", uid);
		bundle.putString("user_name", userName);
		show(activity, bundle);
	}

	public static void show(BaseFragmentActivity activity, Bundle bundle) {
		activity.addFragment(new DMDetailFragment(), bundle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDataMemory();
		initResponse();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		mRootView = mInflater.inflate(R.layout.dm_detail, null);
		mPullToRefreshListView = (PullToRefreshListView) mRootView
				.findViewById(R.id.dm_detail_listview);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								mActivity.getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// Pull-to-refresh pages back. With more than one message held, mMaxId
						// becomes the id of the first one, so onSuccess puts the returned page in
						// front of it. With one or none held, mMaxId keeps its earlier value,
						// which is null on a fresh conversation, so the newest page replaces the
						// list.
						mSinceId = "";
						if (mDirectMessages.size() > 1) {
							mMaxId = mDirectMessages.get(0).getId();
						}

						LogUtil.debugLog(this, "onRefresh", "onRefresh execute");
						getDMDetail();
					}
				});
		mListView = mPullToRefreshListView.getRefreshableView();
		mInputExt = (EditText) mRootView.findViewById(R.id.add_comment_ext);
		mInputExt.setHint("发送私信...");
		mInputExt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LogUtil.debugLog(this, "onClick", "mInputExt==onTouch execute:"+event.getAction());
				// On finger-up the emoji panel closes so only the keyboard opens. Returning false
				// lets the EditText still take focus and place the caret.
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					if (mBottomEMojiLayout.getVisibility() == View.VISIBLE) {
						mBottomEMojiLayout.setVisibility(View.GONE);
					}
					break;

				default:
					break;
				}
				return false;
			}
		});
		mEmotionImg = (ImageView) mRootView
				.findViewById(R.id.add_comment_emotion_but);
		mEmotionImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keyboard is hidden first and the panel is toggled 400 ms later, once the
				// keyboard has gone; bringToFront keeps the panel above its siblings.
				hideSoftKeyboardNotAlways(mActivity);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (mBottomEMojiLayout.getVisibility() == View.VISIBLE) {
							mBottomEMojiLayout.setVisibility(View.GONE);
						} else {
							mBottomEMojiLayout.setVisibility(View.VISIBLE);
							mBottomEMojiLayout.bringToFront();
						}
					}
				}, 400);
			}
		});

		// Registers the listener that scrolls to the last row whenever the keyboard opens.
		initLisener();
		initEMojiView(mRootView);
		mSendBut = (Button) mRootView.findViewById(R.id.add_comment_send_but);
		mSendBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// mIsSending blocks a second send until the handler gets DM_SEND_SUCCEED or
				// DM_SEND_FAILED. The text is copied to mContent because the field is cleared at
				// once, and buildSendDirectMessage needs it later to show the sent message.
				if (!mIsSending && mInputExt.getText().toString().length() > 0) {
					mIsSending = true;
					mContent = mInputExt.getText().toString();
					DirectMessageManager.getInstance().sendDirectMessage(mUserId,
							mContent, mDMSendResponse);
					mInputExt.setText("");
					mInputExt.clearFocus();
					hideSoftKeyboardNotAlways(mActivity);
					if (mBottomEMojiLayout.getVisibility() == View.VISIBLE) {
						mBottomEMojiLayout.setVisibility(View.GONE);
					}
				}
			}
		});
		mInputExt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				LogUtil.debugLog(this, "onTextChanged", "onTextChanged ,s=="
						+ s + "##");
				// The send button is enabled when CommonUtil.checkNull returns false for the
				// current text.
				sendButEnalble(!CommonUtil.checkNull(s.toString()));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// initResponse runs again here, replacing the callbacks built in onCreate, before the
		// first download for this view starts with mMaxId still null.
		mDMDetailAdapter = new DMDetailAdapter();
		mListView.setAdapter(mDMDetailAdapter);
		initResponse();
		getDMDetail();
		return mRootView;
	}

	/**
	 * When the keyboard opens, the list scrolls to its last row after 200 ms; the size check skips
	 * an empty list.
	 */
	public void initLisener() {
		setKeyboradListener(new BaseEmojiFragment.KeyboradListener() {

			@Override
			public void onShow() {
				LogUtil.debugLog(this, "initLisener", "--mListView=="
						+ mListView);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (mListView != null && mDirectMessages.size() > 0) {
							mListView.setSelection(mDirectMessages.size() - 1);
						}
					}
				}, 200);

			}

			@Override
			public void onHide() {
			}

		});
	}

	/**
	 * Enables or disables the send button and dims its text to white_50 while it is disabled.
	 */
	public void sendButEnalble(boolean enable) {
		mSendBut.setEnabled(enable);
		if (enable) {
			mSendBut.setTextColor(mActivity.getResources().getColor(
					R.color.white));
		} else {
			mSendBut.setTextColor(mActivity.getResources().getColor(
					R.color.white_50));
		}
	}

	private void initDataMemory() {
		mDirectMessages = new ArrayList<DirectMessage>();
	}

	/**
	 * 获取私信
	 */
	public void getDMDetail() {
		// The send button stays disabled until the handler receives either download result.
		// mSinceId and mMaxId pick the page, and mDMDetailResponse receives it.
		sendButEnalble(false);
		LogUtil.debugLog(this, "getDMDetail", "getDMDetail execute--mSinceId=="
				+ mSinceId + "--mMaxId==" + mMaxId);
		DirectMessageManager.getInstance().getDMDetail(mUserId, DM_COUNT_PER_PAGE, mSinceId,
				mMaxId, mDMDetailResponse);
	}

	/**
	 * Row the list scrolls to after a successful download; set in mDMDetailResponse.onSuccess and
	 * read by the handler.
	 */
	int selection;

	/**
	 * Builds the three response callbacks. They touch no views; each posts a what code to handler,
	 * plus either the page length or the -1 result code in arg1.
	 */
	private void initResponse() {
		mDMDetailResponse = new HttpResponseWrapper() {

			@Override
			public void onSuccess(String jsonContent) {
				JSONObject json;
				JSONArray arr;
				try {
					json = new JSONObject(jsonContent);
					arr = json.optJSONArray("response");
					DirectMessage dm;
					List<DirectMessage> dmAfterMaxId = new ArrayList<DirectMessage>();
					// A missing response array leaves arr null, so arr.length() throws and the
					// catch turns it into DM_DOWNLOAD_FAILED.
					int length = arr.length();
					// After clear() mDirectMessages is null, so the result is dropped and nothing
					// is posted.
					if (mDirectMessages != null) {
						if (length > 0) {
							// An empty mMaxId means a newest-page load, which replaces everything
							// held.
							if (TextUtils.isEmpty(mMaxId)) {
								mDirectMessages.clear();
							} else {
								// Selection is the last message of the older page, just above the
								// messages already held. For example, with 20 messages held and 5
								// more arriving, selection is 4 while the list grows to 25.
								selection = length - 1;
							}
							// The array is walked from its end, so its last element lands first:
							// for elements x, y, z the list receives z, y, x.
							for (int i = length - 1; i > -1; i--) {
								dm = new DirectMessage(arr.optJSONObject(i));
								if (TextUtils.isEmpty(mMaxId)) {
									mDirectMessages.add(dm);
								} else {
									dmAfterMaxId.add(dm);
								}
							}
							// For a newest-page load, selection is the last row; for example, 20
							// messages loaded gives 19. An older page is inserted at index 0,
							// ahead of the held messages.
							if (TextUtils.isEmpty(mMaxId)) {
								selection = mDirectMessages.size() - 1;
							} else {
								mDirectMessages.addAll(0, dmAfterMaxId);
							}
						} else {
							// An empty page selects row 0, and its arg1 of 0 later tells the
							// handler to end load-more.
							selection = 0;
						}
						Message msg = handler.obtainMessage();
						msg.arg1 = length;
						msg.what = DM_DOWNLOAD_SUCCEED;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					Message msg = handler.obtainMessage();
					msg.what = DM_DOWNLOAD_FAILED;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onError(String error) {
				Message msg = handler.obtainMessage();
				msg.what = DM_DOWNLOAD_FAILED;
				handler.sendMessage(msg);
			}

			@Override
			public void onConnectedError(String error) {
				// Connection errors run the base-class handling first, then report a failed
				// download.
				super.onConnectedError(error);
				Message msg;
				msg = handler.obtainMessage();
				msg.what = DM_DOWNLOAD_FAILED;
				handler.sendMessage(msg);
			}

		};

		mDMSendResponse = new HttpResponseWrapper() {

			@Override
			public void onSuccess(String jsonContent) {
				try {
					JSONObject json;
					json = new JSONObject(jsonContent);
					// optInt yields 0 when response is missing or not a number, so only an
					// explicit -1 counts as a failure. The -1 also goes into arg1 so the handler
					// can show the permission message.
					int responseCode = json.optInt("response");
					if (responseCode != -1) {
						Message msg = handler.obtainMessage();
						msg.what = DM_SEND_SUCCEED;
						handler.sendMessage(msg);
					} else {
						Message msg = handler.obtainMessage();
						msg.what = DM_SEND_FAILED;
						msg.arg1 = responseCode;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					// A body that is not JSON fails with arg1 left at 0, which the handler shows
					// as a plain send failure.
					Message msg = handler.obtainMessage();
					msg.what = DM_SEND_FAILED;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onError(String error) {
				Message msg = handler.obtainMessage();
				msg.what = DM_SEND_FAILED;
				handler.sendMessage(msg);
			}

			@Override
			public void onConnectedError(String error) {
				Message msg;
				msg = handler.obtainMessage();
				msg.what = DM_SEND_FAILED;
				handler.sendMessage(msg);
				super.onConnectedError(error);
			}

		};

		// This callback has no onConnectedError override, so connection errors get only the
		// HttpResponseWrapper handling.
		mDMDeleteAllResponse = new HttpResponseWrapper() {

			@Override
			public void onSuccess(String jsonContent) {
				try {
					JSONObject json = new JSONObject(jsonContent)
							.optJSONObject("meta");
					Message msg = handler.obtainMessage();
					// Only meta.code 200 counts as cleared. A body that does not parse, or has no
					// meta object, counts as a failure.
					if (json.optInt("code") == 200) {
						msg.what = DM_DELETE_ALL_SUCCEED;
					} else {
						msg.what = DM_DELETE_FAILED;
					}
					handler.sendMessage(msg);
				} catch (Exception e) {
					Message msg = handler.obtainMessage();
					msg.what = DM_DELETE_FAILED;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onError(String error) {
				Message msg = handler.obtainMessage();
				msg.what = DM_DELETE_FAILED;
				handler.sendMessage(msg);
			}

		};

	}

	/**
	 * Adds the just-sent text to the list locally instead of downloading again. The sender is the
	 * current user, so the adapter draws it on the mine side. It also sets
	 * StaticCache.updateDirectMessage.
	 */
	public void buildSendDirectMessage() {
		DirectMessage dm = new DirectMessage();
		User user = new User();
		user.setUser_id(StaticCache.currentUserId);
		if (StaticCache.currentUser != null) {
			user.setAvatar(StaticCache.currentUser.getAvatar());
		}
		dm.setSender(user);

		user = new User();
		user.setUser_id(mUserId);
		user.setName(mUserName);

		dm.setText(mContent);
		// createdAt is whole seconds as a string, the form setConvertView parses with
		// Long.parseLong; for example, 5,500 ms becomes "5".
		dm.setCreatedAt(String.valueOf(System.currentTimeMillis() / 1000));
		mDirectMessages.add(dm);
		mDMDetailAdapter.setDate(mDirectMessages);
		mListView.setSelection(mDirectMessages.size() - 1);
		StaticCache.updateDirectMessage = true;
	}

	public void preLoadMore() {
		mPullToRefreshListView.startLoadMore(false);
	}

	/**
	 * isEnd 是否已加载完数据
	 */
	public void postLoadMore(boolean isEnd) {
		// True calls endLoadMore, which the handler passes when a page came back empty; false
		// calls stopLoadMore, so more can still be pulled.
		if (isEnd) {
			mPullToRefreshListView.endLoadMore();
		} else {
			mPullToRefreshListView.stopLoadMore();
		}
	}

	/**
	 * 更多，用于清空私信
	 */
	PopupWindow mDMMorePop;
	ImageView mMoreIcon;
	TextView mTitle;
	String mContent;
	boolean mIsSending;

	/**
	 * Opens a drop-down below mMoreIcon, so initTitleBar must have created the icon first. The
	 * popup is half the screen wide and 56 dp tall, offset 5 dp right and down. It is focusable
	 * and closes on outside touches, and the icon stays selected until the dismiss listener clears
	 * it. A new PopupWindow is built on every tap.
	 */
	private void showDMMore() {
		RelativeLayout moreLayout = (RelativeLayout) mInflater.inflate(
				R.layout.dm_detail_more_pop, null);
		TextView tv = (TextView) moreLayout
				.findViewById(R.id.dm_detail_more_delete_all_dm);
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup closes at once. The outcome arrives later through mDMDeleteAllResponse
				// as a toast, and on success the list is emptied.
				DirectMessageManager.getInstance().deleteAllDirectMessage(mUserId,
						mDMDeleteAllResponse);
				mDMMorePop.dismiss();
			}
		});

		mDMMorePop = new PopupWindow(moreLayout,
				VellefenPlusApplication.screenWidth / 2, CommonUtil.dpToPixels(56));

		// Fully transparent background, so only the inflated layout is visible.
		mDMMorePop.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0,
				0)));
		moreLayout.setPadding(0, 0, 0, 0);
		mDMMorePop.setOutsideTouchable(true);
		mDMMorePop.setFocusable(true);
		mMoreIcon.setSelected(true);
		mDMMorePop.showAsDropDown(mMoreIcon, CommonUtil.dpToPixels(5),
				CommonUtil.dpToPixels(5));
		mDMMorePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mMoreIcon.setSelected(false);
			}
		});
	}

	@Override
	public void clear() {
		super.clear();
		mRootView = null;
		mPullToRefreshListView = null;
		mDirectMessages.clear();
		mDMDetailAdapter.setDate(mDirectMessages);
		mDMDetailAdapter = null;
		mDirectMessages = null;
	}

	/**
	 * Holds its own copy of the messages, replaced by setDate, and draws each row as either the
	 * mine side or the him side of one shared item layout.
	 */
	class DMDetailAdapter extends BaseAdapter {
		public DMDetailAdapter() {

		}

		/**
		 * Each row has both sides inflated. The branch shows one side and hides the other, because
		 * a recycled row may have shown the other side last time.
		 */
		public void setConvertView(View v, ViewHolder viewHolder,
				int position) {
			final DirectMessage dm = list.get(position);
			if (dm.getSender().getUser_id().equals(StaticCache.currentUserId)) {
				viewHolder.mineAvatar.setVisibility(View.VISIBLE);
				viewHolder.mineContent.setVisibility(View.VISIBLE);
				viewHolder.mineAvatarMask.setVisibility(View.VISIBLE);
				viewHolder.mineAvatarPress.setVisibility(View.VISIBLE);
				viewHolder.mineTime.setVisibility(View.VISIBLE);

				viewHolder.himAvatar.setVisibility(View.GONE);
				viewHolder.himContent.setVisibility(View.GONE);
				viewHolder.himAvatarMask.setVisibility(View.GONE);
				viewHolder.himAvatarPress.setVisibility(View.GONE);
				viewHolder.himTime.setVisibility(View.GONE);

				String mineUrl = CommonUtil.imageUrlAdapter(dm.getSender().getAvatar(), 0);
				// A recycled holder may still have an avatar request running for its previous row;
				// cancelling it stops that image from landing on this row.
				if (viewHolder.mineTag != null) {
					viewHolder.mineTag.cancelRequest();
				}
				viewHolder.mineTag = RequestManager.loadImage(mineUrl,
						RequestManager.getImageListener(viewHolder.mineAvatar));
				viewHolder.mineContent.setMovementMethod(LinkMovementMethod
						.getInstance());
				// The text is HTML-escaped first so markup typed by a user shows literally.
				// renderHttpText then runs on it, htmlFormat turns the result into spans with the
				// white bold links, and convetExpression is applied to the shown text as a second
				// pass.
				viewHolder.mineContent.setText(htmlFormat(ContentRendering.getInstance().renderHttpText(
						TextUtils.htmlEncode(dm.getText()))));
				viewHolder.mineContent.setText(ContentRendering
						.convetExpression(viewHolder.mineContent.getText()));

				viewHolder.mineAvatar
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								SecondActivity.addProfileFragment(mActivity,
										dm.getSender().getUser_id());
							}
						});
				// createdAt must be a decimal number string; anything else makes Long.parseLong
				// throw.
				viewHolder.mineTime.setText(CommonUtil.parseDate(Long
						.parseLong(dm.getCreatedAt()), true));
			} else if (dm.getReciever().getUser_id().equals(StaticCache.currentUserId)) {
				viewHolder.mineAvatar.setVisibility(View.GONE);
				viewHolder.mineContent.setVisibility(View.GONE);
				viewHolder.mineAvatarMask.setVisibility(View.GONE);
				viewHolder.mineAvatarPress.setVisibility(View.GONE);
				viewHolder.mineTime.setVisibility(View.GONE);

				viewHolder.himAvatar.setVisibility(View.VISIBLE);
				viewHolder.himContent.setVisibility(View.VISIBLE);
				viewHolder.himAvatarMask.setVisibility(View.VISIBLE);
				viewHolder.himAvatarPress.setVisibility(View.VISIBLE);
				viewHolder.himTime.setVisibility(View.VISIBLE);

				// The avatar again comes from the sender, who in this branch is the other user.
				String himUrl = CommonUtil.imageUrlAdapter(dm.getSender().getAvatar(), 0);
				if (viewHolder.himTag != null) {
					viewHolder.himTag.cancelRequest();
				}
				viewHolder.himTag = RequestManager.loadImage(himUrl,
						RequestManager.getImageListener(viewHolder.himAvatar));
				viewHolder.himContent.setMovementMethod(LinkMovementMethod
						.getInstance());
				viewHolder.himContent.setText(htmlFormat(ContentRendering.getInstance().renderHttpText(
						TextUtils.htmlEncode(dm.getText()))));
				viewHolder.himContent.setText(ContentRendering
						.convetExpression(viewHolder.himContent.getText()));
				viewHolder.himTime.setText(CommonUtil.parseDate(Long
						.parseLong(dm.getCreatedAt()), true));
				// On this side the click listener sits on the press overlay, while the mine side
				// listens on the avatar itself; both open the sender's profile.
				viewHolder.himAvatarPress
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								SecondActivity.addProfileFragment(mActivity,
										dm.getSender().getUser_id());
							}
						});
			}
		}

		/**
		 * Caches both sides' views so getView looks them up once per inflated row; mineTag and
		 * himTag keep the pending avatar requests so they can be cancelled.
		 */
		class ViewHolder {
			ImageView himAvatar;
			TextView himAvatarMask;
			TextView himAvatarPress;
			ImageLoader.ImageContainer himTag;
			TextView himContent;
			TextView himTime;
			ImageView mineAvatar;
			TextView mineAvatarMask;
			TextView mineAvatarPress;
			ImageLoader.ImageContainer mineTag;
			TextView mineContent;
			TextView mineTime;
		}

		List<DirectMessage> list = new ArrayList<DirectMessage>();

		/**
		 * Copies the given list instead of keeping it, so later changes to mDirectMessages show
		 * only after the next setDate.
		 */
		public void setDate(List<DirectMessage> directMessages) {
			list.clear();
			list.addAll(directMessages);
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			if (list == null)
				return null;
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		/**
		 * Inflates dm_detail_item only when no row is recycled and stores the holder in the view's
		 * tag; recycled rows reuse that holder.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.dm_detail_item, null);
				viewHolder.himAvatar = (ImageView) convertView
						.findViewById(R.id.dm_detail_item_him_avatar);
				viewHolder.himContent = (TextView) convertView
						.findViewById(R.id.dm_detail_item_him_content);
				viewHolder.himAvatarMask = (TextView) convertView
						.findViewById(R.id.dm_detail_item_him_avatar_mask);
				viewHolder.himAvatarPress = (TextView) convertView
						.findViewById(R.id.dm_detail_item_him_avatar_press);
				viewHolder.himTime = (TextView) convertView
						.findViewById(R.id.dm_detail_item_him_time);

				viewHolder.mineAvatar = (ImageView) convertView
						.findViewById(R.id.dm_detail_item_mine_avatar);
				viewHolder.mineContent = (TextView) convertView
						.findViewById(R.id.dm_detail_item_mine_content);
				viewHolder.mineAvatarMask = (TextView) convertView
						.findViewById(R.id.dm_detail_item_mine_avatar_mask);
				viewHolder.mineAvatarPress = (TextView) convertView
						.findViewById(R.id.dm_detail_item_mine_avatar_press);
				viewHolder.mineTime = (TextView) convertView
						.findViewById(R.id.dm_detail_item_mine_time);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			setConvertView(convertView, viewHolder, position);
			return convertView;
		}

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
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Handler() binds to the looper of the thread that constructs the fragment, and every view
	 * change driven by a network result runs here.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// After clear() the views are gone, so every queued message is ignored.
			if (mPullToRefreshListView == null){
				return;
			}
			switch (msg.what) {
			case DM_DOWNLOAD_SUCCEED:
				sendButEnalble(true);
				mPullToRefreshListView.onRefreshComplete();
				// A page with zero messages ends load-more; any other length only stops the
				// spinner.
				postLoadMore(msg.arg1 > 0 ? false : true);
				mDMDetailAdapter.setDate(mDirectMessages);
				mListView.setSelection(selection);
				break;
			case DM_DOWNLOAD_FAILED:
				sendButEnalble(true);
				mPullToRefreshListView.onRefreshComplete();
				postLoadMore(false);
				mDMDetailAdapter.setDate(mDirectMessages);
				// On failure the adapter is refreshed with whatever is held, and the list jumps to
				// its last row.
				mListView.setSelection(mDirectMessages.size() - 1);
				break;
			case DM_SEND_SUCCEED:
				// The sent text is added from mContent before mIsSending is released, so a new
				// send cannot overwrite mContent first.
				buildSendDirectMessage();
				CommonUtil.showToast(mActivity, VellefenPlusApplication.context
						.getResources().getString(R.string.send_success));
				mIsSending = false;
				break;
			case DM_SEND_FAILED:
				// arg1 is -1 only when the server returned -1; other failures carry 0.
				if (msg.arg1 == -1) {
					CommonUtil.showToast(mActivity, VellefenPlusApplication.context
							.getResources().getString(
									R.string.direct_message_permission));
				} else {
					CommonUtil.showToast(mActivity, VellefenPlusApplication.context
							.getResources().getString(R.string.send_failed));
				}
				mIsSending = false;
				break;
			case DM_DELETE_FAILED:
				CommonUtil.showToast(mActivity, VellefenPlusApplication.context
						.getResources().getString(R.string.clear_failed));
				break;
			case DM_DELETE_ALL_SUCCEED:
				CommonUtil.showToast(mActivity, VellefenPlusApplication.context
						.getResources().getString(R.string.clear_success));
				// Success also empties the local conversation and sets
				// StaticCache.updateDirectMessage, just as a local send does.
				mDirectMessages.clear();
				mDMDetailAdapter.setDate(mDirectMessages);
				StaticCache.updateDirectMessage = true;
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void initArgs(Bundle args) {
		if (args != null) {
			mUserId = args.getString("user_id");
			mUserName = args.getString("user_name");
		}
	}

	@Override
	public void initTitleBar() {

		SecondActivity secondActivity = (SecondActivity) mActivity;

		mTitle = (TextView) secondActivity
				.findViewById(R.id.second_titlebar_title);

		mTitle.setText(mUserName);


		secondActivity.mSecondIndexRightLayout.removeAllViews();

		RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rParams.addRule(RelativeLayout.CENTER_VERTICAL);
		mMoreIcon = new ImageView(mActivity);
		mMoreIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The id comes from hashCode so the separator's LEFT_OF rule has an id to point at.
		mMoreIcon.setId(mMoreIcon.hashCode());
		mMoreIcon.setImageResource(R.drawable.navbar_icon_more);
		mMoreIcon.setBackgroundResource(R.drawable.navbar_icon_selector);
		mMoreIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDMMore();
			}
		});
		secondActivity.mSecondIndexRightLayout.addView(mMoreIcon, rParams);

		TextView sp = new TextView(secondActivity);
		rParams = new RelativeLayout.LayoutParams(
				CommonUtil.dpToPixels(2),
				ViewGroup.LayoutParams.MATCH_PARENT);
		rParams.addRule(RelativeLayout.LEFT_OF, mMoreIcon.getId());
		sp.setBackgroundResource(R.drawable.navbar_icon_sp);
		secondActivity.mSecondIndexRightLayout.addView(sp, rParams);
	}

	@SuppressWarnings("deprecation")
	private Spanned htmlFormat(String text) {
		Spanned spanned = Html.fromHtml(text);
		if (spanned instanceof SpannableStringBuilder) {
			URLSpan[] urlSpans = spanned.getSpans(0, spanned.length(),
					URLSpan.class);
			for (URLSpan url : urlSpans) {

				// The new span is set before the old one is removed because its range is read from
				// the old span; removing first would lose the start and end.
				MyClickSpan myURLSpan = new MyClickSpan(url.getURL());
				((Spannable) spanned).setSpan(myURLSpan, spanned.getSpanStart(url),
						spanned.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

				((SpannableStringBuilder) spanned).removeSpan(url);
			}
			ImageSpan[] imageSpans = spanned.getSpans(0, spanned.length(),
					ImageSpan.class);
			for (ImageSpan image : imageSpans) {
				int start = spanned.getSpanStart(image);
				int end = spanned.getSpanEnd(image);

				ImageSpan imageSpan = new ImageSpan(image.getDrawable(),
						DynamicDrawableSpan.ALIGN_BASELINE);
				((SpannableStringBuilder) spanned).setSpan(imageSpan, start, end,
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				((SpannableStringBuilder) spanned).removeSpan(image);
			}

		}
		return spanned;
	}

	/**
	 * Link span that keeps the URL and draws it white, bold and not underlined. A click on an http
	 * link opens it in the web view fragment; any other target, including an @ name, does nothing.
	 */
	private class MyClickSpan extends ClickableSpan {

		public MyClickSpan(String name) {
			this.name = name;
		}

		String name;

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.WHITE);
			ds.setTypeface(Typeface.DEFAULT_BOLD);
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			if (name.startsWith("http")) {
				SecondActivity.addWebViewFragment(mActivity, name, "");
			} else if (name.startsWith("@")) {
			}
		}

	}
}
