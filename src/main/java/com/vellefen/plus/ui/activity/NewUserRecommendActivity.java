/*
 * Shows a three-column grid of recommended topics, lets the user toggle them, and on finish or
 * back follows the users gathered for the selected topics. onCreate builds the tiles from
 * topicList and preselects the first one. It then starts one request per topic plus one that fills
 * mSinaUsers. The response callbacks store comma-terminated id strings in downloadTopicMap and
 * merge them into selectedTopicMap for topics that are already selected. Tile clicks add or remove
 * selectedTopicMap entries, and buildSelectedUserStr joins them, issues the follow calls, picks
 * the next screen and finishes.
 */
package com.vellefen.plus.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.manager.TopicManager;
import com.vellefen.plus.manager.UserManager;
import com.vellefen.plus.model.Account;
import com.vellefen.plus.model.Accounts;
import com.vellefen.plus.model.Topic;
import com.vellefen.plus.model.User;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.Request;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.util.CONSTANT;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewUserRecommendActivity extends BaseActivity {

	private RelativeLayout layout;
	private ImageView mFinish;
	LayoutInflater mInflater;
	/**
	 * Topics in tile order; the index of a topic here is the grid position of its tile.
	 */
	List<Topic> topicList = new ArrayList<Topic>();
	/**
	 * Topic id to the user ids to follow. A topic is selected exactly when it has a key here, and
	 * changeFinishBg enables the finish button only when this map is non-empty.
	 */
	Map<String, String> selectedTopicMap = new HashMap<String, String>();
	/**
	 * Topic id to the comma-terminated ids downloaded for it; topic "0" is written by
	 * mRecommendHotUsersResponse, other topics by mNewUserRecommendResponse.
	 */
	Map<String, String> downloadTopicMap = new HashMap<String, String>();

	/**
	 * Message code posted to handler once mSinaUsers has been filled.
	 */
	public static final int SINA_RESPONSE = 10 ;

	/**
	 * One wrapper serves every non-"0" topic request, so the topic is recovered from the request's
	 * topic_id parameter. Only the two-argument response does any work; the other overrides are
	 * empty.
	 */
	ResponseWrapper mNewUserRecommendResponse = new ResponseWrapper() {

		@Override
		public void response(String successJson, Request request) {
			try {
			JSONObject json = new JSONObject(successJson);

				JSONArray arry = json.optJSONArray("response");

				String tid = request.getParams().getValue("topic_id");
				StringBuffer usersStr = new StringBuffer();
				// Users with an empty id are skipped, and each kept id gets a trailing comma, e.g.
				// ids 5 and 9 give "5,9,".
				for (int i = 0; i < arry.length(); i++) {
					JSONObject each = arry.optJSONObject(i);
					User user = new User(each);
					if (!TextUtils.isEmpty(user.getUser_id())) {
						usersStr.append(user.getUser_id()).append(",");
					}

				}
				// Stored even when empty, so a later tile click sees an empty string and falls
				// back to the topic's own hot users.
				downloadTopicMap.put(tid,usersStr.toString() );
				// A topic already selected gets the freshly downloaded users appended
				if (selectedTopicMap.containsKey(tid)
						&& !TextUtils.isEmpty(usersStr.toString())) {

					String selectedUsers = selectedTopicMap.get(tid);
					selectedTopicMap.put(tid, (selectedUsers == null ? "" : selectedUsers)
							+ usersStr.toString());

				}

			} catch (Exception e) {
				// A reply with bad JSON or without a response array throws before the put, leaving
				// both maps unchanged for this topic.
				e.printStackTrace();
			}

		}

		@Override
		public void response(String successJson) {

		}

		@Override
		public void onSuccess(String successJson) {
		}

		@Override
		public void onError(String errorJson) {
		}

		@Override
		public void onConnectedError(String exception) {
		}
	};
	/**
	 * Handles the general list for topic "0". Unlike the per-topic wrapper, it keeps empty ids and
	 * writes only downloadTopicMap, so an already selected topic "0" gets these ids only when its
	 * tile is selected again.
	 */
	HttpResponseWrapper mRecommendHotUsersResponse = new HttpResponseWrapper() {

		@Override
		public void onSuccess(String successJson) {
			try {
				JSONObject json = new JSONObject(successJson);

				JSONArray arry = json.optJSONArray("response");
				StringBuffer usersStr = new StringBuffer();
				for (int i = 0; i < arry.length(); i++) {
					JSONObject each = arry.optJSONObject(i);
					User user = new User(each);
					usersStr.append(user.getUser_id()).append(",");
				}

				downloadTopicMap.put("0", usersStr.toString());

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onError(String errorJson) {
		}

	};
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	};
	String userId;
	String avatarFilePath;
	boolean isNewUser;

	/**
	 * Puts the three extras that initArgs reads back. Neither overload sets intent data, so after
	 * either one the getData checks see null.
	 */
	public static void show(Activity activity, String userId,
			boolean isNewUser, String avatarFilePath) {
		Intent intent = new Intent(activity, NewUserRecommendActivity.class);
		intent.putExtra("user_id", userId);
		intent.putExtra("file_path", avatarFilePath);
		intent.putExtra("is_new_user", isNewUser);
		activity.startActivity(intent);
	}

	/**
	 * Without extras, initArgs leaves userId and avatarFilePath null and isNewUser false.
	 */
	public static void show(Activity activity ) {
		Intent intent = new Intent(activity, NewUserRecommendActivity.class);
		activity.startActivity(intent);
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(this);
		setContentView(R.layout.new_user_recommend);
		layout = (RelativeLayout) findViewById(R.id.new_user_recommend_layout);
		CommonUtil.parseRecommendUser(topicList);
		// The tiles are built and the first topic preselected before any request starts.
		// downloadTopicMap is therefore still empty here, and the first selection holds only that
		// topic's getTopicHotUsers value until its download merges in.
		addRecommendTopicView(layout, topicList.size());
		if (getIntent().getData() != null) {
			// 当前版本经 recommend_user 来到这里：旧版的请求以它的账号签名
			Account account = AccountStore.getInstance().getCurrentAccount(this);
			StaticCache.initAccount(new Accounts(account.getUserId(), account.getAccessToken(), account.getAccessTokenSecret()));
		}
		// mSinaUsers is set by a field initializer, so it exists here even though it is declared
		// further down.
		getRecommendSinaFriends();
		loadData();
		initArgs();
		// initTitleBar creates mFinish, so changeFinishBg can only run after this call.
		initTitleBar();
	}

	public void initArgs() {
		userId = getIntent().getStringExtra("user_id");
		avatarFilePath = getIntent().getStringExtra("file_path");
		isNewUser = getIntent().getBooleanExtra("is_new_user", false);
	}

	/**
	 * Sends one request per topic without waiting, so responses may arrive in any order; an empty
	 * topicList sends none.
	 */
	public void loadData() {
		int size = topicList.size();
		if (size > 0) {

			for (int i = 0; i < size; i++) {
				String topicId = topicList.get(i).getTopicId();
				// Topic "0" is the general hot users list
				if ("0".equals(topicId)) {
						UserManager.getInstance().recommendHotUserList(
										mRecommendHotUsersResponse);
				} else {
					TopicManager.getInstance().getTopicHotUser(topicId,
							DM_COUNT_PER_PAGE, 0, mNewUserRecommendResponse);
				}
			}
		}
	}
	/**
	 * Passed to getTopicHotUser together with 0 for each topic request.
	 */
	public static final int DM_COUNT_PER_PAGE = 20;
	/**
	 * Returns early once mSinaUsers has entries, so a repeated call adds no duplicates. On
	 * success, every parsed user is appended and SINA_RESPONSE is posted to handler.
	 */
	public void getRecommendSinaFriends(){
		if(mSinaUsers.size() > 0) {
			return ;
		}
		UserManager.getInstance().recommendSinaUser(StaticCache.currentUserId,
				new HttpResponseWrapper(){
			@Override
			public void onSuccess(String successJson) {

				try {
					JSONObject json = new JSONObject(successJson);
					JSONArray usersJson = json.optJSONArray("response");
					int len = usersJson.length();
					for(int i = 0; i < len; i++) {
						JSONObject each = usersJson.optJSONObject(i);
						User user = new User(each);
						mSinaUsers.add(user);
					}
					Message message = handler.obtainMessage() ;
					message.what = SINA_RESPONSE;
					handler.sendMessage(message);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String errorJson) {

			}
		});
	}

	/**
	 * Picks ten ids at random from a comma-separated list by a partial Fisher-Yates shuffle. With
	 * ten or fewer ids the input comes back unchanged, null included; String.split drops the
	 * trailing empty piece, so "a,b," counts as two.
	 */
	public String buildHotUser(String userIds) {
		StringBuffer userSB = new StringBuffer();

		String[] oldUserId = null;
		if (userIds != null) {
			oldUserId = userIds.split(",");
		}
		if (oldUserId != null && oldUserId.length > 10) {
			// Shuffle random ids into the first ten slots and keep only those
			Random random = new Random();
			int randomIndex = 0;
			String tempStr = null;
			for (int i = 0; i < 10; i++) {
				// randomIndex lies in [i, length-1], so slot i receives an id not yet placed. For
				// example, with 15 ids, i=3 draws from positions 3 to 14 and swaps that id into
				// position 3.
				randomIndex = i + random.nextInt(oldUserId.length - i);
				LogUtil.debugLog(this, "buildDisplsyImage",
						"--randomIndex==" + randomIndex);
				tempStr = oldUserId[randomIndex];
				oldUserId[randomIndex] = oldUserId[i];
				oldUserId[i] = tempStr;

			}
			boolean hasPlus = false;
			for (int i = 0; i < 10; i++) {
				userSB.append(oldUserId[i]).append(",");
				if ("368009670335701030".equals(oldUserId[i])) {
					hasPlus = true;
				}
			}
			LogUtil.debugLog(this, "buildHotUser",
					"--buildHotUser ==" + userSB.toString());
			// The result keeps a trailing comma, e.g. ten ids "a" to "j" give "a,...,j,".
			userIds = userSB.toString();
		}
		return userIds;
	}

	/**
	 * Runs for both the finish button and the back key, so every exit follows the selected users
	 * and then leaves the page.
	 */
	public void buildSelectedUserStr() {	
			StaticCache.updateTimeline=true;
		StringBuffer usersStr = new StringBuffer();
		int size = selectedTopicMap.size();
		// Iteration follows HashMap order, not tile order; the set of ids followed is the same
		// either way.
		for (Map.Entry<String, String> each : selectedTopicMap.entrySet()) {

			LogUtil.debugLog(this, "buildSelectedUserStr", "each key=="
					+ each.getKey() + ",--each.getValue()==" + each.getValue());
			usersStr.append(each.getValue());
		}

		// With values "1,2," and "3," the buffer becomes "1,2,3," plus the fixed id, which splits
		// into four ids. Nothing is followed when the joined values are empty.
		if (!TextUtils.isEmpty(usersStr)) {
			usersStr.append("368009670335701030");
			LogUtil.debugLog(this, "buildSelectedUserStr", "size==" + size
					+ ",--usersStr==" + usersStr);
			UserManager.getInstance().followBatch(
					usersStr.toString().split(","), followBatchResponse);
			// The fixed id is also followed on its own through toFollowUser, besides being the
			// last entry of the batch.
			UserManager.getInstance().toFollowUser("368009670335701030",
					"follow", 0, followUserRespose);
		}
		// The current version (reached through the recommend_user URL) ends on MainActivity, under
		// the Sina screen if there is one; back and the finish button both leave the page.
		if (getIntent().getData() != null) {
			startActivity(new Intent(this, MainActivity.class));
		}
		// With data and a non-empty mSinaUsers, MainActivity starts and
		// NewRecommendSinaUserActivity opens over it. Data alone ends on MainActivity, mSinaUsers
		// alone opens only the NewRecommendSinaUserActivity screen, and neither opens
		// IndexActivity.
		if (mSinaUsers != null && mSinaUsers.size() > 0) {
			NewRecommendSinaUserActivity.showForResult(this, userId, isNewUser, avatarFilePath, mSinaUsers);
		} else if (getIntent().getData() == null) {
			IndexActivity.show(this, userId, isNewUser, avatarFilePath);
		}
		// Reached on every path through this method, so the page always closes after the follow
		// calls are sent.
		finish();
	
	}

	boolean isFollowPlus = true;

	ResponseWrapper followUserRespose = new HttpResponseWrapper() {

		@Override
		public void onSuccess(String successJson) {

		}

		@Override
		public void onError(String errorJson) {
		}

		@Override
		public void onConnectedError(String exception) {
		}
	};
	private List<User> mSinaUsers = new ArrayList<User>();

	ResponseWrapper followBatchResponse = new HttpResponseWrapper() {

		@Override
		public void onSuccess(String successJson) {
			LogUtil.debugLog(NewUserRecommendActivity.this,
					"followBatchResponse", "--successjson==" + successJson);

		}

		@Override
		public void onError(String errorJson) {

		}
	};

	/**
	 * Tracks selectedTopicMap: the enabled ok icon while any topic is selected, the disabled done
	 * icon otherwise.
	 */
	public void changeFinishBg() {
		if (selectedTopicMap.size() > 0) {
			mFinish.setImageResource(R.drawable.navbar_icon_ok_selector);
			mFinish.setEnabled(true);
		} else {
			mFinish.setImageResource(R.drawable.navbar_icon_done_unable);
			mFinish.setEnabled(false);
		}
	}

	int mPhotoMargin = CommonUtil.dpToPixels(15);
	/**
	 * Three tiles per row, with 15 dp margins on the far left and after each tile, use 60 dp, so
	 * each tile gets a third of the rest. For example, a 1080 px screen where dpToPixels(60)
	 * returns 180 gives 300 px tiles. screenWidth is read when the activity is constructed.
	 */
	int mPhotoSize = (VellefenPlusApplication.screenWidth - CommonUtil
			.dpToPixels(60)) / 3;

	/**
	 * Builds one tile per topic in list order, positioning each with RelativeLayout rules against
	 * earlier tiles kept in list. size must not exceed topicList.size(), since each index is read
	 * from it.
	 */
	public void addRecommendTopicView(RelativeLayout layout, int size) {

		LogUtil.debugLog(this, "addRecommendTopicView", "--size==" + size);
		int index = 0;
		List<RelativeLayout> list = new ArrayList<RelativeLayout>();
		for (int i = 0; i < size; i++) {
			index = i;

			final Topic topicItem = topicList.get(i);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams imgLp = new RelativeLayout.LayoutParams(
					mPhotoSize, mPhotoSize);
			RelativeLayout.LayoutParams nameLp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins(mPhotoMargin, mPhotoMargin, 0, 0);

			RelativeLayout itemLayout = new RelativeLayout(
					VellefenPlusApplication.context);
			final ImageView topicImg = new ImageView(
					VellefenPlusApplication.context);
			topicImg.setBackgroundResource(R.drawable.intro_sort_mask);
			final ImageView topicSelectedImg = new ImageView(
					VellefenPlusApplication.context);
			topicSelectedImg.setBackgroundResource(R.drawable.intro_sort_selected);

			topicSelectedImg.setVisibility(View.GONE);
			TextView name = new TextView(VellefenPlusApplication.context);
			name.setText(topicItem.getTopicName());

			// The hashCode id lets the RIGHT_OF and BELOW rules of later tiles refer to this one.
			itemLayout.setId(itemLayout.hashCode());

			// Grid of three items per row
			if (i == 0) {
				lp.setMargins(mPhotoMargin, mPhotoMargin, mPhotoMargin, 0);
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

			} else if (i < 3) {
				lp.setMargins(0, mPhotoMargin, mPhotoMargin, 0);
				lp.addRule(RelativeLayout.RIGHT_OF, list.get(index - 1).getId());
			} else if (i % 3 == 0) {
				// The first tile of a later row sits below tile i-3 and keeps the left margin,
				// e.g. tile 3 goes below tile 0.
				lp.setMargins(mPhotoMargin, mPhotoMargin, mPhotoMargin, 0);
				lp.addRule(RelativeLayout.BELOW, list.get(index - 3).getId());

			} else {
				// Other tiles of later rows sit right of the previous tile and below the tile
				// three back, e.g. tile 4 goes right of tile 3 and below tile 1.
				lp.setMargins(0, mPhotoMargin, mPhotoMargin, 0);
				lp.addRule(RelativeLayout.RIGHT_OF, list.get(index - 1).getId());

				lp.addRule(RelativeLayout.BELOW, list.get(index - 3).getId());

			}

			nameLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			// This top margin, photo size plus margin, is what places the name under the picture.
			nameLp.setMargins(0, mPhotoMargin + mPhotoSize, 0, 0);
			nameLp.addRule(RelativeLayout.BELOW, topicImg.getId());
			itemLayout.addView(topicImg, imgLp);
			// The selected overlay shares imgLp and is drawn over the picture; its visibility is
			// the selection flag the click handler tests.
			itemLayout.addView(topicSelectedImg, imgLp);
			itemLayout.addView(name, nameLp);

			layout.addView(itemLayout, lp);

			list.add(itemLayout);

			// The first topic is selected by default
			if (i == 0) {
				topicSelectedImg.setVisibility(View.VISIBLE);
				String downloadUsersStr = downloadTopicMap
						.get(topicItem.getTopicId());
				LogUtil.debugLog(this, "addPhotoImageView",
						"--hot recomment downloadUsersStr=="
								+ downloadUsersStr);
				if (!TextUtils.isEmpty(downloadUsersStr)) {
					selectedTopicMap.put(topicItem.getTopicId(),
							downloadUsersStr + topicItem.getTopicHotUsers());
				} else {
					selectedTopicMap.put(topicItem.getTopicId(),
							topicItem.getTopicHotUsers());
				}

			}

			itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Selecting rebuilds the entry from downloadTopicMap at click time, so ids
					// downloaded while the tile was deselected are included. Deselecting drops the
					// entry entirely.
					if (topicSelectedImg.getVisibility() == View.GONE) {
						{

						String downloadUsersStr = downloadTopicMap
								.get(topicItem.getTopicId());

						topicSelectedImg.setVisibility(View.VISIBLE);
						if (!TextUtils.isEmpty(downloadUsersStr)) {
							selectedTopicMap.put(topicItem.getTopicId(),
									downloadUsersStr
											+ topicItem.getTopicHotUsers());
						} else {
							selectedTopicMap.put(topicItem.getTopicId(),
									topicItem.getTopicHotUsers());
						}
						}
						// The analytics event is logged only when a topic is selected, not when it
						// is deselected.
						Map<String, String> map = new HashMap<String, String>();
						map.put("推荐用户页面选择种类", topicItem.getTopicName());
						MobclickAgent
								.onEvent(
										NewUserRecommendActivity.this,
										CONSTANT.addNewLabl("UMENG_EVENT_RECOMMEND_USERS_CHOSEN"),
										map);
					} else {
						selectedTopicMap.remove(topicItem.getTopicId());
						
						topicSelectedImg.setVisibility(View.GONE);
					}
				}
			});

			// Each picture is the asset named after the topic id plus ".png". A missing asset logs
			// the IOException and leaves only the mask background.
			try {
				InputStream topicStream = VellefenPlusApplication.context.getAssets()
						.open(topicItem.getTopicId() + ".png");
				try {
					Bitmap bm = BitmapFactory.decodeStream(topicStream);
					topicImg.setImageBitmap(bm);
				} finally {
					// Closed in finally so the stream is released even if decoding throws.
					topicStream.close();
				}

			} catch (IOException e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * Hides the back icon and its separator. It then replaces the right area with the finish
	 * button and a 2 dp separator to its left.
	 */
	public void initTitleBar() {
		RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.new_user_recommend_titlebar);
		RelativeLayout titleBarRight = (RelativeLayout) titleBar
				.findViewById(R.id.second_titlebar_right_layout);
		TextView titleView = (TextView) titleBar
				.findViewById(R.id.second_titlebar_title);
		titleView.setText(VellefenPlusApplication.context.getResources().getString(
				R.string.title_new_user_recommend));
		ImageView backIcon = (ImageView) titleBar
				.findViewById(R.id.second_titlebar_back_icon);
		ImageView backTitleSp = (ImageView) titleBar
				.findViewById(R.id.second_titlebar_back_title_sp);

		backIcon.setVisibility(View.GONE);
		backTitleSp.setVisibility(View.GONE);

		titleBarRight.removeAllViews();
		RelativeLayout.LayoutParams rightLp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rightLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		mFinish = new ImageView(VellefenPlusApplication.context);
		// The hashCode id lets the separator be placed LEFT_OF the button.
		mFinish.setId(mFinish.hashCode());
		mFinish.setImageResource(R.drawable.navbar_icon_ok_selector);
		mFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				buildSelectedUserStr();
				MobclickAgent.onEvent(NewUserRecommendActivity.this,
						CONSTANT.addNewLabl("UMENG_EVENT_RECOMMEND_USERS_PASSED"));
			}
		});
		titleBarRight.addView(mFinish, rightLp);

		TextView rightSp = new TextView(VellefenPlusApplication.context);
		rightSp.setId(rightSp.hashCode());
		RelativeLayout.LayoutParams rightSpLp = new RelativeLayout.LayoutParams(
				CommonUtil.dpToPixels(2), ViewGroup.LayoutParams.MATCH_PARENT);
		rightSpLp.addRule(RelativeLayout.LEFT_OF, mFinish.getId());
		rightSp.setBackgroundResource(R.drawable.navbar_icon_sp);
		titleBarRight.addView(rightSp, rightSpLp);

	}


	@Override
	protected void initView() {
	}

	@Override
	void clear() {
	}

	protected void onDestroy() {
		super.onDestroy();
		clear();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key returns false. Back also runs the same exit path as the finish button,
		// including its analytics event.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			buildSelectedUserStr();
			MobclickAgent.onEvent(this,
					CONSTANT.addNewLabl("UMENG_EVENT_RECOMMEND_USERS_PASSED"));
			break;
		}
		return false;
	}
}
