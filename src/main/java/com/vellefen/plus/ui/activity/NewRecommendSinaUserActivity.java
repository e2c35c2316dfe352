/*
 * Lists suggested users to follow and the signed-in user's Sina Weibo friends in one scrolling
 * list, with follow, invite and profile actions per row. onCreate first asks the app server for
 * recommended users, and that callback, on success or failure, triggers one page of Weibo friends.
 * Each friend is stored locally, inserted or updated, before its row appears. Network callbacks
 * never touch views or lists directly: they post a message to the handler, which merges results
 * into the shared mAllUsers list and refreshes the adapter. Both title buttons and the back key
 * end the screen by returning RESULT_OK and, when a user id was passed in, opening IndexActivity.
 */
package com.vellefen.plus.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.vellefen.plus.HttpVellefenPlusService;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.manager.UserManager;
import com.vellefen.plus.model.User;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.net.ThirdHttpResponseWrapper;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.LogUtil;
import com.vellefen.volley.RequestManager;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function: 推荐绑定新浪微博功能
 */
@SuppressLint("HandlerLeak")
public class NewRecommendSinaUserActivity extends BaseActivity1 implements OnClickListener {

	/**
	 * Message codes that network callbacks post to the handler; the negative values mark failed
	 * loads.
	 */
	private static final int GET_RECOMMEND_SINA_SUCCESS = 1;
	private static final int GET_SINA_FRIENDS_SUCCESS = 2;
	private static final int FOLLOW_ALL_RESPONSE = 3;
	private static final int FOLLOW_SINGLE_SUCCESS = 4;
	private static final int FOLLOW_SINGLE_FAILED = 5;
	private static final int GET_RECOMMEND_SINA_FAILED = -1;
	private static final int GET_SINA_FRIENDS_FAILED = -2;

	/**
	 * Page size sent with each Weibo friends request.
	 */
	private static final int COUNT_PER_PAGE = 50;
	
	private TextView mFollowAll;
	private ImageView mNext;
	private ProgressBar mProgressBar;
	private ListView mListView;
	private View mFootView;
	private RecommendAdapter mAdapter;
	/**
	 * Callback for the batch follow; initResponse builds it in onCreate, so it exists before any
	 * click can reach followBatch.
	 */
	private ResponseWrapper mFollowAllResponse;

	LayoutInflater mInflater;
	
	private List<User> mRecommendSinaUsers;//推荐的原有用户列表
	private List<User> mSinaUsers;//本地+新浪微博好友的列表
	/**
	 * Recommended users come first, then Weibo friends are appended after them; the adapter shows
	 * a copy of this list.
	 */
	private List<User> mAllUsers;//两个加起来的用户列表 
	private String mUserId;//传递过来的用户Id
	private String mAvatarPath;//传递过来的头像地址
	private boolean mIsNewUser = false;
	long mSinaId;//用于获取好友请求
	/**
	 * Starts at 0 for the first page; each friends response overwrites it, so a later call would
	 * pass the cursor returned by the previous one.
	 */
	int mNextCursor;//用于下一页请求
	int mPreviousCursor;//上一页的游标
	int mTotalNumber;//新浪用户关注的总人数 
	
	/**
	 * 启动当前的activity 直接返回
	 * @param activity
	 */
	public static void show(Activity activity) {
		Intent intent = new Intent(activity, NewRecommendSinaUserActivity.class);
		activity.startActivity(intent);
	}
	
	/**
	 * 带有回调返回的启动
	 * @param activity
	 * @param userId
	 * @param isNewUser
	 * @param avatarPath
	 * @param sinaUsers
	 */
	public static void showForResult(Activity activity, String userId, boolean isNewUser, String avatarPath, List<User> sinaUsers) {
		// The result comes back with request code 2, and the extras keys here must match those
		// read in initArgs.
		Intent intent = new Intent(activity, NewRecommendSinaUserActivity.class);
		Bundle args = new Bundle();
		args.putString("user_id", userId);
		args.putString("file_path", avatarPath);
		args.putBoolean("is_new_user", isNewUser);
		// The cast needs a Serializable list such as ArrayList; any other List implementation
		// throws ClassCastException here.
		args.putSerializable("recommend_sina_user", (Serializable) sinaUsers);
		intent.putExtras(args);
		activity.startActivityForResult(intent, 2);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page start/end and resume/pause are reported in pairs, so onPause must keep mirroring
		// these calls.
		MobclickAgent.onPageStart("推荐新浪用户页");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("推荐新浪用户页"); 
		MobclickAgent.onPause(this);
	}
	
	/**
	 * bundle 参数的初始化
	 * @param args
	 */
	public void initArgs(Bundle args) {
		// With no extras every field keeps its default, and mUserId stays null, so leaving the
		// screen does not open IndexActivity.
		if (args != null) {
			mUserId = args.getString("user_id");
			mAvatarPath = args.getString("file_path");
			mIsNewUser = args.getBoolean("is_new_user", false);
			mSinaUsers = (List<User>) args.getSerializable("recommend_sina_user");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_recommend_sina_user_activity);
		initArgs(getIntent().getExtras());
		mInflater = LayoutInflater.from(this);
		// Entries passed in are replaced by the fetched page, because the friends response clears
		// this list before it is ever added to mAllUsers.
		if(mSinaUsers == null) {
			mSinaUsers = new ArrayList<User>();
		}
		mRecommendSinaUsers = new ArrayList<User>();
		mAllUsers = new ArrayList<User>();
		mAdapter = new RecommendAdapter();
		
		mFollowAll = (TextView) findViewById(R.id.new_recommend_sina_user_activity_title_follow_all);
		mNext = (ImageView) findViewById(R.id.new_recommend_sina_user_activity_title_next);
		mProgressBar = (ProgressBar) findViewById(R.id.new_recommend_sina_user_activity_title_progress);
		mListView = (ListView) findViewById(R.id.new_recommend_sina_user_activity_listview);
		// The footer stays visible as a loading indicator until the friends load succeeds or
		// fails.
		mFootView = LayoutInflater.from(this).inflate(R.layout.listview_foot_view, null);
		mListView.addFooterView(mFootView);
		mListView.setAdapter(mAdapter);
		
		mFollowAll.setOnClickListener(this);
		mNext.setOnClickListener(this);
		
		// Must run before the first click on the follow-all button, which hands mFollowAllResponse
		// to followBatch.
		initResponse();
		getRecommendSinaFriends();
	}
	
	/**
	 * 网络请求回调初始化
	 */
	private void initResponse() {
		mFollowAllResponse = new HttpResponseWrapper() {
			
			@Override
			public void onSuccess(String successJson) {
				try {
					JSONObject object = new JSONObject(successJson);
					// Only meta.code 200 marks every recommended user as followed; other codes
					// leave their flags unchanged.
					int code = object.optJSONObject("meta").optInt("code");
					if (code == 200) {
						int size = mRecommendSinaUsers.size();
						for (int i = 0; i < size; i++) {
							User user = mRecommendSinaUsers.get(i);
							user.setFollowed(1);
							mRecommendSinaUsers.set(i, user);
						}
					}
					//刷新界面
					Message message = handler.obtainMessage();
					// Posted whatever the code, so the progress bar is always swapped back and the
					// list redrawn after a parsed reply.
					message.what = FOLLOW_ALL_RESPONSE;
					handler.sendMessage(message);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onError(String errorJson) {
				
			}
		};
	}
	
	/**
	 * 获取微薄服务器上面的新浪用户列表
	 */
	public void getRecommendSinaFriends() {
		// Parses the server's "response" array into users and posts GET_RECOMMEND_SINA_SUCCESS; on
		// an error the handler skips straight to loading Weibo friends.
		UserManager.getInstance().recommendSinaUser(StaticCache.currentUserId, new HttpResponseWrapper(){

			@Override
			public void onSuccess(String json) {
				try {
					JSONObject object = new JSONObject(json);
					JSONArray array = object.optJSONArray("response");
					int count = array.length();
					String vellefenLabel = getResources().getString(R.string.recommend_sina);
					for (int i = 0; i < count; i++) {
						JSONObject userJson = array.optJSONObject(i);
						User user = new User(userJson);
						// The reason shown under the name is the localized label, a space, then
						// the user's Weibo name, e.g. label "From Weibo" and name "alice" give
						// "From Weibo alice".
						user.setRecommendReason(vellefenLabel + " " +user.getSina_name());
						mRecommendSinaUsers.add(user);
					}
					Message message = handler.obtainMessage();
					message.what = GET_RECOMMEND_SINA_SUCCESS;
					handler.sendMessage(message);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String errorJson) {
				Message msg = handler.obtainMessage();
				msg.what = GET_RECOMMEND_SINA_FAILED;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onConnectedError(String exception) {
				// Routes connection failures through onError first so the failure message is
				// posted and the friends list still loads.
				onError(exception);
				super.onConnectedError(exception);
			}
		});
	}
	
	/**
	 * 加载新浪微博好友列表
	 */
	public void getSinaFriendsList(boolean isLoadMore) {
		// Without Sina binding info no request is made and no message is posted, so the footer
		// keeps its loading state.
		if (StaticCache.sinaBindInfo != null) {
			// Long.parseLong throws NumberFormatException if the stored platform uid is not
			// numeric.
			mSinaId = Long.parseLong(StaticCache.sinaBindInfo.getPlatformUid());
			HttpVellefenPlusService.getInstance().getSinaFriends(mSinaId, StaticCache.sinaBindInfo.getAccessToken(), COUNT_PER_PAGE, mNextCursor, false, new
					ThirdHttpResponseWrapper() {

				@Override
				public void response(String json) {
					try {
						JSONObject responseJson = new JSONObject(json);
						JSONArray usersArr = responseJson.getJSONArray("users");
						// optInt yields 0 for a missing cursor field, which would make the next
						// request start from the first page again.
						mNextCursor = responseJson.optInt("next_cursor");
						mPreviousCursor = responseJson.optInt("previous_cursor");
						mTotalNumber = responseJson.optInt("total_number");
						LogUtil.debugLog(NewRecommendSinaUserActivity.this, "getSinaFriends", "--totalNumber=="+mTotalNumber+"--next_cursor=="+mNextCursor+",previous_cursor=="+mPreviousCursor);
						int usersLength = usersArr.length();
						// Each response replaces the previous page in mSinaUsers; earlier pages
						// stay only in mAllUsers.
						mSinaUsers.clear();
						for(int i =0; i < usersLength;i++){
							JSONObject userJson = usersArr.getJSONObject(i);
							String avatar = userJson.optString("profile_image_url");
							String name = userJson.optString("name");
							String userId = userJson.optString("id");
							Map<String, Object> argsMap = new HashMap<String, Object>();
							argsMap.put("type", 4);
							argsMap.put("currentUserId", StaticCache.currentUserId);
							argsMap.put("user_id", userId);
							// The lookup is keyed on type 4, the current user id and the friend's id.
							// When it returns a row, that stored user is overwritten with this
							// friend's fields rather than a new one being inserted.
							Object storedUser = UserManager.getInstance().queryByFieldsFirst(argsMap);
							
							if(storedUser == null){
								User user = new User();
								user.setAvatar(avatar);
								user.setName(name);
								user.setUser_id(userId);
								user.setType(4);
								mSinaUsers.add(user);
								UserManager.getInstance().insert(user);
							}else{
								User user = (User)storedUser;
								user.setAvatar(avatar);
								user.setName(name);
								user.setUser_id(userId);
								user.setType(4);
								mSinaUsers.add(user);
								UserManager.getInstance().update(user);
							}
						}
						//发送加载成功后的消息去刷新界面
						Message msg = handler.obtainMessage(GET_SINA_FRIENDS_SUCCESS);
						handler.sendMessage(msg);
					} catch (JSONException e) {
						// A malformed reply is handled like a server error: the failure message
						// hides the footer and no rows are added.
						onError(e.getMessage());
						e.printStackTrace();
					}
				}
				@Override
				public void onSuccess(String successJson) {
				}

				@Override
				public void onError(String errorJson) {
					Message msg = handler.obtainMessage(GET_SINA_FRIENDS_FAILED);
					handler.sendMessage(msg);
				}

				@Override
				public void onConnectedError(String exception) {
					onError(exception);
				}
				
			});
		}
		
	}

	/**
	 * Binds each User to a row; type 4 rows are Weibo friends with an invite button, all other
	 * rows are app users with a follow button.
	 */
	private class RecommendAdapter extends BaseAdapter {
		
		private List<User> users;
		private Drawable defaultAvatar;
		public RecommendAdapter() {
			users = new ArrayList<User>();
			defaultAvatar = getResources().getDrawable(R.drawable.avatar_default_96);
		}
		
		/**
		 * Copies the references into the adapter's own list, so later changes to the caller's list
		 * show only after another setData; a null argument leaves the rows unchanged.
		 */
		public void setData(List<User> newUsers) {
			if (newUsers != null) {
				this.users.clear();
				this.users.addAll(newUsers);    
				this.notifyDataSetChanged();
			}
		}
		
		public void clearData() {
			if (users != null) {
				users.clear();      
				this.notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return users != null ? users.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the User, so callers of getItem get an Integer.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row inflates and caches its views in a ViewHolder; a recycled row reuses the
			// holder stored in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.discover_recommend_fragment_item, null);
				holder.avatar = (ImageView) convertView.findViewById(R.id.discover_recommend_item_avatar);
				holder.name = (TextView) convertView.findViewById(R.id.discover_recommend_item_name);
				holder.number = (TextView) convertView.findViewById(R.id.discover_recommend_item_number);
				holder.description = (TextView) convertView.findViewById(R.id.discover_recommend_item_desc);
				holder.follow = (Button) convertView.findViewById(R.id.discover_recommend_item_follow);
				holder.invite = (Button) convertView.findViewById(R.id.discover_recommend_item_invite);
				holder.sp = (TextView) convertView.findViewById(R.id.discover_recommend_item_sp);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final User user = users.get(position);

			holder.avatar.setBackgroundResource(R.drawable.avatar_default);
			String url = CommonUtil.imageUrlAdapter(user.getAvatar(), 0);
			//在这里加载头像
			if(holder.tag != null){
				// Cancelling the recycled row's pending image load stops an avatar meant for an
				// earlier position from landing on this row.
				holder.tag.cancelRequest();
			}
			holder.tag = RequestManager.loadImage(url, RequestManager.getImageListener(holder.avatar, defaultAvatar, defaultAvatar));
			holder.name.setText(user.getName());
			holder.number.setText(user.getNote_c()+getResources().getString(R.string.moments));
			holder.description.setText(user.getRecommendReason());
			
			// For type 4 rows this visibility is overridden just below, where the follow button is
			// always hidden.
			if (user.getFollowed() == 1) {
				holder.follow.setVisibility(View.GONE);
			} else {
				holder.follow.setVisibility(View.VISIBLE);
			}
			
			// Every listener is reassigned in both branches, because a recycled view would
			// otherwise keep the handlers of the row it last showed.
			if(user.getType() == 4){
				holder.follow.setVisibility(View.GONE);
				holder.invite.setVisibility(View.VISIBLE);
				
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						//跳转到secondActivty页面
						SecondActivity.addSinaWeiboFragment(NewRecommendSinaUserActivity.this, user.getUser_id(),user.getName());
					}
				});
				
				// Builds "@name," followed by text1, the current user's join moment, text2 and
				// their name, e.g. "@bob," plus that sentence, then shows it for confirmation;
				// without a current user only "@bob," is sent.
				holder.invite.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						// 发送邀请的新浪微博
						StringBuffer strFix = new StringBuffer();
						String text1 = getResources().getString(R.string.send_weibo_text1);
						String text2 = getResources().getString(R.string.send_weibo_text2);
						if(StaticCache.currentUser != null){
							strFix.append(text1).append(CommonUtil.parseMoment(Long.valueOf(StaticCache.currentUser.getCreated_at()))).append(text2).append(StaticCache.currentUser.getName());
						}
						StringBuffer atNameStr = new StringBuffer();
						atNameStr.append("@").append(user.getName()).append(",");
						atNameStr.append(strFix);
						showSendWeiboDialog(atNameStr.toString());
					}
					
				});
				
				// Set to an empty listener so a recycled follow button does not keep a previous
				// row's follow action.
				holder.follow.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						
					}
					
				});
			}else{
				if (user.getFollowed() == 1) {
					holder.follow.setVisibility(View.GONE);
				} else {
					holder.follow.setVisibility(View.VISIBLE);
				}
				holder.invite.setVisibility(View.GONE);
				
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 进入用户首页
						Intent intent = new Intent(NewRecommendSinaUserActivity.this, ProfileActivity.class);
						intent.putExtra("user_id", user.getUser_id());
						startActivity(intent);
					}
				});
				
				// Empty listener for the same reason: the invite button is hidden here but may
				// still hold a friend row's handler.
				holder.invite.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
					}
					
				});
				
				//直接从这里关注好友  可以被Follow
				holder.follow.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The row is marked followed and redrawn before the request, hiding the
						// button at once; the handler flips the flag back if the request fails.
						user.setFollowed(1);
						users.set(position, user);
						RecommendAdapter.this.notifyDataSetChanged();
						UserManager.getInstance().toFollowUser(user.getUser_id(), "follow", 0, new HttpResponseWrapper() {
							
							@Override
							public void onSuccess(String successJson) {
								try {
									JSONObject jsonObject = new JSONObject(successJson);
									Message message = handler.obtainMessage();
									// "followed_before" counts as success, so following an
									// already-followed user keeps the row in followed state.
									if(jsonObject.optString("response").equals("success") || jsonObject.optString("response").equals("followed_before")){
										message.what = FOLLOW_SINGLE_SUCCESS;
										message.obj = user;
									}else{
										message.what = FOLLOW_SINGLE_FAILED;
										message.obj = user;
									}
									handler.sendMessage(message);
								} catch (Exception e) {
									onError(e.getMessage());
								}
							}
							
							@Override
							public void onError(String errorJson) {
								Message message = handler.obtainMessage(FOLLOW_SINGLE_FAILED, user);
								handler.sendMessage(message);
							}
						});
					}
				});
			}

			// 分割线
			if (position == users.size() - 1) {
				// INVISIBLE rather than GONE keeps the last row the same height as the others
				// while hiding its divider.
				holder.sp.setVisibility(View.INVISIBLE);
			} else {
				holder.sp.setVisibility(View.VISIBLE);
			}
			
			return convertView;
		}
		
		private class ViewHolder {
			ImageView avatar;
			TextView name;
			TextView number;
			TextView description;
			Button follow;
			Button invite;
			TextView sp;
			ImageLoader.ImageContainer tag;
		}
		
	}
	
	
	
	/**
	 * Created during activity construction, so messages are handled on that thread's looper; this
	 * is where all list merging and view updates happen.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_RECOMMEND_SINA_SUCCESS:
				// Recommended users go in first, and only after that is the friends request
				// started, so friends always follow them in the list.
				mAllUsers.addAll(mRecommendSinaUsers);
				mAdapter.setData(mAllUsers);
				getSinaFriendsList(false);
				break;
			case GET_SINA_FRIENDS_SUCCESS:
				mAllUsers.addAll(mSinaUsers);
				mAdapter.setData(mAllUsers);
				mFootView.setVisibility(View.INVISIBLE);
				break;
			// Restores the next button and redraws rows with the followed flags set by
			// mFollowAllResponse.
			case FOLLOW_ALL_RESPONSE:
				mNext.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.INVISIBLE);
				mAdapter.setData(mAllUsers);
				break;
			case GET_RECOMMEND_SINA_FAILED:
				//推荐用户获取失败后直接加载新浪好友
				getSinaFriendsList(false);
				break;
			case GET_SINA_FRIENDS_FAILED:
				mFootView.setVisibility(View.INVISIBLE);
				break;
			// Reverses the optimistic follow: the flag goes back to 0 and the follow button
			// reappears on redraw.
			case FOLLOW_SINGLE_FAILED:
				if (msg.obj instanceof User) {
					((User) msg.obj).setFollowed(0);
					mAdapter.notifyDataSetChanged();
				}
				break;
			// FOLLOW_SINGLE_SUCCESS falls here, since the row was already updated when the button
			// was clicked.
			default:
				break;
			} 
		}
		
	};
	
	/**
	 * 发送微博对话框
	 * @param message
	 */
	public void showSendWeiboDialog(final String message) {
		View view = mInflater.inflate(R.layout.send_weibo_dialog, null);
		// Built fresh on each invite click from the given text; cancelled by tapping outside or
		// the cancel button.
		final Dialog dialog = new Dialog(this, R.style.fullscreendialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		TextView content = (TextView)view.findViewById(R.id.send_weibo_content);
		content.setText(message);
		// Measures with unspecified size; the measured height is only logged and does not change
		// the window size.
		view.measure(0, 0);//重新测量一下View 获取原始的测量值
		LogUtil.debugLog(this, "showSendWeiboDialog", "getMeasuredHeight=="+view.getMeasuredHeight());
		Window window = dialog.getWindow();
		// Fixed window of 258 by 245 dp converted to pixels, regardless of message length.
		window.setLayout(CommonUtil.dpToPixels(258), CommonUtil.dpToPixels(245));
		window.setWindowAnimations(R.style.take_photo_dialog_animation);
		// A transparent window background so the layout's own drawn shape is what the user sees.
		window.setBackgroundDrawable(new ColorDrawable(0));
		TextView cancle = (TextView)view.findViewById(R.id.send_weibo_but_cancle);
		TextView ok = (TextView)view.findViewById(R.id.send_weibo_but_ok);
		cancle.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.cancel();
				dialog.dismiss();
			}
		});
		ok.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The dialog closes before posting; the outcome is reported only by a toast from
				// the Weibo callback.
				dialog.cancel();
				StatusesAPI statusesAPI = new StatusesAPI(StaticCache.sinaAccessToken);
				statusesAPI.update(message, "", "", new RequestListener(){
					@Override
					public void onIOException(IOException ioException) {
						CommonUtil.showToast(NewRecommendSinaUserActivity.this, VellefenPlusApplication.context.getResources().getString(R.string.send_failed));
					}
					@Override
					public void onError(WeiboException weiboException) {		
						CommonUtil.showToast(NewRecommendSinaUserActivity.this, VellefenPlusApplication.context.getResources().getString(R.string.send_failed));
					}
					
					@Override
					public void onComplete(String response) {
						CommonUtil.showToast(NewRecommendSinaUserActivity.this, VellefenPlusApplication.context.getResources().getString(R.string.send_success));
					}
				});
			}
		});
		//让dialog可见
		dialog.show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Starts the batch follow only when there are recommended users; Weibo friends are never
		// included.
		case R.id.new_recommend_sina_user_activity_title_follow_all:
			//关注全部的用户
			if (mRecommendSinaUsers != null && mRecommendSinaUsers.size() > 0) {
				mNext.setVisibility(View.INVISIBLE);
				mProgressBar.setVisibility(View.VISIBLE);
				UserManager.getInstance().followBatch(mRecommendSinaUsers, mFollowAllResponse);
			}
			break;

		default:
			break;
		}
		
		// Reached for every click, including the follow-all button, so the screen closes right
		// after starting the batch request.
		setResult(RESULT_OK);
		if (!TextUtils.isEmpty(mUserId)) {
			IndexActivity.show(this, mUserId, mIsNewUser, mAvatarPath);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			// Same exit path as the title buttons: RESULT_OK, IndexActivity when a user id was
			// passed, then finish.
			setResult(RESULT_OK);
			if (!TextUtils.isEmpty(mUserId)) {
				IndexActivity.show(this, mUserId, mIsNewUser, mAvatarPath);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
