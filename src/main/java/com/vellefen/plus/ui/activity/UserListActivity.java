/*
 * Shows a scrolling, paged list of users for one of five kinds, picked by the intent's "type"
 * extra: followings, followers, tag participants, likers of a note, or users mentioned with a
 * note. loadData requests the first page, and each network callback appends the parsed users to
 * the shared mUsers list and posts a message. MyHandler then hands that list to the adapter and
 * hides the footer. The loading flag blocks scroll-triggered paging while a request is out. Tag
 * lists page by page number, and the others page by the last shown id. Rows can follow a user,
 * open a profile, or, on the current user's own follower list, remove a follower.
 */
package com.vellefen.plus.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.vellefen.plus.HttpVellefenPlusService;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.manager.TagManager;
import com.vellefen.plus.manager.UserManager;
import com.vellefen.plus.model.ChangeStatus;
import com.vellefen.plus.model.User;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.view.CustomImageView;
import com.vellefen.plus.view.YesOrNoDialog;
import com.vellefen.volley.RequestManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the back icon and list scroll events, which trigger the next page once the
 * footer row comes into view.
 */
public class UserListActivity extends BaseActivity1 implements View.OnClickListener,AbsListView.OnScrollListener{
	
	private ImageView mBackIcon;
	private TextView mTitleLabel;
	
	private ListView mListView;
	private View mFootView;
	private LayoutInflater mInflater;
	/**
	 * The one user list shared by the callbacks, the handler and the adapter; setData stores this
	 * same reference, so appended rows appear once notifyDataSetChanged runs.
	 */
	private List<User> mUsers;
	private UsersAdapter mAdapter;
	
	/**
	 * Serves the following, follower, like and mention lists, whose items wrap the user in an
	 * object carrying its own id.
	 */
	private ResponseWrapper mUsersResponse;
	/**
	 * Serves tag participants only, whose items are user objects themselves.
	 */
	private ResponseWrapper mTagUsersResponse;
	
	private MyHandler handler;
	
	/**
	 * Message codes posted to MyHandler; only their distinctness matters.
	 */
	private static final int FOLLOWING_RESPONSE = 10;
	private static final int FOLLOWER_RESPONSE  = 20;
	private static final int TAG_USERS_RESPONSE = 30;	
	private static final int LIKE_USERS_RESPONSE = 40;
	private static final int WITH_USERS_RESPONSE = 50;
	private static final int FOLLOW_RESPONSE = 106;
	/**
	 * Its success does nothing, because the row is removed from the list before the server
	 * replies.
	 */
	private ResponseWrapper mRemoveFollowerResponse;
	
	private static final int ERROR_RESPONSE = 110;
	private static final int TIMEOUT_RESPONSE = 120;
	
	/**
	 * Starts true because onCreate sends the first request at once; the five list-response
	 * messages set it false, and only then can a scroll ask for more.
	 */
	private boolean loading = true;
	
	/**
	 * Starts at 1 and is raised by one before each later tag request.
	 */
	private int mPage = 1; // 话题参与者列表的分页页码
	/**
	 * Cursor for the other four types: the id of the last user already shown, with "0" meaning the
	 * first page.
	 */
	private String mMaxId = "0";
	
	/**
	 * Values of the "type" extra that pick the list, its title, the request and the analytics page
	 * name.
	 */
	public final static int FOLLOWING = 1; 
	public final static int FOLLOWER  = 2;
	public final static int TAG_USERS = 3;
	public final static int LIKE_USERS = 4;
	public final static int WITH_USERS = 5;
	
	private int mType;
	private String mUserId;
	private String mNoteId;
	private String mTagName;
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_list_activity_layout);
		getWindow().setBackgroundDrawable(null);
		// Must exist before initResponse runs, since every callback posts through it.
		handler = new MyHandler(this);
		mInflater = LayoutInflater.from(this);
		mUsers = new ArrayList<User>();
		mAdapter = new UsersAdapter();
		// Order matters: the title and requests read mType from the extras, the callbacks and the
		// footer must exist before loadData, and the handler touches mFootView when a response
		// comes in.
		getIntentData();
		initResponse();
		initView();
		loadData();
	}
	
	/**
	 * Delivers callback results on the thread that created it, the main thread in onCreate; the
	 * weak reference is only used to check that the activity is still alive.
	 */
	private class MyHandler extends Handler{
		private WeakReference<Activity> reference;
		public MyHandler(Activity activity) {
			reference = new WeakReference<Activity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			// When the activity is gone, the message is dropped, but loading is still cleared.
			if(reference != null && reference.get() != null){
				super.handleMessage(msg);
				switch(msg.what){
				// Each of the five list responses does the same thing: allow paging again, rebind
				// the adapter to the grown mUsers, and hide the footer.
				case FOLLOWING_RESPONSE:
					loading = false;
					mAdapter.setData(mUsers);
					if(mFootView.getVisibility() != View.INVISIBLE){
						mFootView.setVisibility(View.INVISIBLE);
					}
					break;
				case FOLLOWER_RESPONSE:
					loading = false;
					mAdapter.setData(mUsers);
					if(mFootView.getVisibility() != View.INVISIBLE){
						mFootView.setVisibility(View.INVISIBLE);
					}
					break;
				case TAG_USERS_RESPONSE:
					loading = false;
					mAdapter.setData(mUsers);
					if(mFootView.getVisibility() != View.INVISIBLE){
						mFootView.setVisibility(View.INVISIBLE);
					}
					break;
				case LIKE_USERS_RESPONSE:
					loading = false;
					mAdapter.setData(mUsers);
					if(mFootView.getVisibility() != View.INVISIBLE){
						mFootView.setVisibility(View.INVISIBLE);
					}
					break;
				case WITH_USERS_RESPONSE:
					loading = false;
					mAdapter.setData(mUsers);
					if(mFootView.getVisibility() != View.INVISIBLE){
						mFootView.setVisibility(View.INVISIBLE);
					}
					break;
				case FOLLOW_RESPONSE:
					// The follow callback sends true on success and false on error.
					boolean followSucceeded = ((Boolean)msg.obj).booleanValue();
					if(followSucceeded){
						// Rebinding redraws the row, whose user is now marked followed, so its
						// follow button is hidden.
						mAdapter.setData(mUsers);
						Toast.makeText(UserListActivity.this, R.string.follow_success, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(UserListActivity.this, R.string.follow_faild, Toast.LENGTH_SHORT).show();
					}
					break;
				case ERROR_RESPONSE:
					// An error only hides the footer; the rows already shown stay as they are.
					if(mFootView.getVisibility() != View.INVISIBLE){
						mFootView.setVisibility(View.INVISIBLE);
					}
					break;
				// Not sent: a connection failure ends as ERROR_RESPONSE, as re-issuing at once would
				// loop for as long as the device is offline.
				case TIMEOUT_RESPONSE:
					// Repeats the current page's request with the present cursor or page number,
					// through the same callbacks as normal paging.
					switch(mType){
					case FOLLOWING:
						UserManager.getInstance().getUserFollowings(mUserId, 20, mMaxId, mUsersResponse);
						break;
					case FOLLOWER:
						UserManager.getInstance().getUserFollowers(mUserId, 20, mMaxId, mUsersResponse);
						break;
					case TAG_USERS:
						TagManager.getInstance().getTagUserList(mTagName, "", mPage, 20, mTagUsersResponse);
						break;
					case LIKE_USERS:
						HttpVellefenPlusService.getInstance().noteLikeList(mNoteId, mUserId, StaticCache.currentUserId, 20, "0", mMaxId, mUsersResponse);
						break;
					case WITH_USERS:
						HttpVellefenPlusService.getInstance().noteWithList(mNoteId, mUserId, StaticCache.currentUserId, 20, "0", mMaxId, mUsersResponse);
						break;
					}
					break;
				}
			} else {
				loading = false;
			}
		}
	 }
	
	/*
	 * 读取Intent参数
	 */
	private void getIntentData() {
		// With no extras, mType stays 0 and the ids stay null. No switch case matches, so no title
		// is set and nothing is loaded.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			mType = bundle.getInt("type", FOLLOWING); // 默认类型为关注
			mUserId = bundle.getString("user_id", "");
			mNoteId = bundle.getString("note_id", "");
			mTagName = bundle.getString("tag", "");
		}
	}

	/*
	 * 初始化回调
	 */
	private void initResponse() {
		// Each item's "id" becomes the row's id and paging cursor, while the nested "user" object
		// fills the rest. For example, {"id":"57","user":{...}} gives a User whose getId() is
		// "57".
		mUsersResponse = new HttpResponseWrapper() {
			@Override
			public void onSuccess(String successJson) {
				try {
					JSONObject data = new JSONObject(successJson);
					// A missing "response" array makes optJSONArray return null, so array.length()
					// throws, and the catch turns that into ERROR_RESPONSE.
					JSONArray array = data.optJSONArray("response");
					for(int i=0;i<array.length();i++){
						JSONObject item = array.optJSONObject(i);
						String id = item.optString("id");
						User user = new User(item.optJSONObject("user"));
						user.setId(id);
						mUsers.add(user);
					}
					Message msg = handler.obtainMessage();
					// TAG_USERS has no case here, since that type uses mTagUsersResponse.
					switch(mType){
					case FOLLOWING:
						msg.what = FOLLOWING_RESPONSE;
						break;
					case FOLLOWER:
						msg.what = FOLLOWER_RESPONSE;
						break;
					case LIKE_USERS:
						msg.what = LIKE_USERS_RESPONSE;
						break;
					case WITH_USERS:
						msg.what = WITH_USERS_RESPONSE;
						break;
					}
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = handler.obtainMessage();
					msg.what = ERROR_RESPONSE;
					handler.sendMessage(msg);
				} 
			}
			@Override
			public void onError(String errorJson) {
				Message msg = handler.obtainMessage();
				msg.what = ERROR_RESPONSE;
				handler.sendMessage(msg);
			}
			@Override
			public void onConnectedError(String exception) {
				super.onConnectedError(exception);
				Message msg = handler.obtainMessage();
				msg.what = ERROR_RESPONSE; // a connection failure ends like a server error
				handler.sendMessage(msg);
			}
		};
		// Items carry no separate cursor id, which is why tag lists page by mPage instead of
		// mMaxId.
		mTagUsersResponse = new HttpResponseWrapper() {
			@Override
			public void onSuccess(String successJson) {
				try {
					JSONObject data = new JSONObject(successJson);
					JSONArray array = data.optJSONArray("response");
					for(int i=0;i<array.length();i++){
						JSONObject item = array.optJSONObject(i);
						User user = new User(item);
						// Pages are appended, never replaced, so mUsers holds every page loaded so
						// far.
						mUsers.add(user);
					}
					Message msg = handler.obtainMessage();
					msg.what = TAG_USERS_RESPONSE;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = handler.obtainMessage();
					msg.what = ERROR_RESPONSE;
					handler.sendMessage(msg);
				} 
			}
			@Override
			public void onError(String errorJson) {
				Message msg = handler.obtainMessage();
				msg.what = ERROR_RESPONSE;
				handler.sendMessage(msg);
			}
		};
		mRemoveFollowerResponse = new HttpResponseWrapper() {
			@Override
			public void onSuccess(String successJson) {
				
			}
			@Override
			public void onError(String errorJson) {
				Message msg = handler.obtainMessage();
				msg.what = ERROR_RESPONSE;
				handler.sendMessage(msg);
			}
		};
		
	}
	
	/*
	 * 初始化控件
	 */
	private void initView() {
		
		mBackIcon = (ImageView)findViewById(R.id.user_list_activity_title_back_icon);
		mBackIcon.setOnClickListener(this);
		
		mTitleLabel = (TextView)findViewById(R.id.user_list_activity_title_label);
		switch(mType){
		case FOLLOWING:
			mTitleLabel.setText(R.string.following);
			break;
		case FOLLOWER:
			mTitleLabel.setText(R.string.follower);
			break;
		case TAG_USERS:
			mTitleLabel.setText(R.string.join_users);
			break;
		case LIKE_USERS:
			mTitleLabel.setText(R.string.like_users);
			break;
		case WITH_USERS:
			mTitleLabel.setText(R.string.mentioned_users);
			break;
		}
		
		mListView = (ListView)findViewById(R.id.user_list_activity_listview);
		// The footer is added before setAdapter, which older platform versions require for header
		// and footer views.
		mFootView = mInflater.inflate(R.layout.listview_foot_view, null);
		mListView.addFooterView(mFootView);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(this);
		
	}
	
	/*
	 * 加载数据
	 */
	private void loadData() {
		// First page: the cursor argument is "0" for the id-paged types, and tag lists use mPage,
		// which is still 1.
		switch(mType){
		case FOLLOWING:
			UserManager.getInstance().getUserFollowings(mUserId, 20, "0", mUsersResponse);
			break;
		case FOLLOWER:
			UserManager.getInstance().getUserFollowers(mUserId, 20, "0", mUsersResponse);
			break;
		case TAG_USERS:
			TagManager.getInstance().getTagUserList(mTagName, "", mPage, 20, mTagUsersResponse); 
			break;
		case LIKE_USERS:
			HttpVellefenPlusService.getInstance().noteLikeList(mNoteId, mUserId, StaticCache.currentUserId, 20, "0", "0", mUsersResponse);
			break;
		case WITH_USERS:
			HttpVellefenPlusService.getInstance().noteWithList(mNoteId, mUserId, StaticCache.currentUserId, 20, "0", "0", mUsersResponse);
			break;
		}
	}
	
	/*
	 *	加载更多
	 */
	private void loadMoreData() {
		// With no rows there is no last id to page from, so nothing is requested.
		if(mUsers == null || mUsers.size() < 1){
			return;
		}
		loading = true;
		// For example, a tag list on page 1 asks for page 2 next.
		if(mType == TAG_USERS){
			mPage += 1; // 参与者页面采用分页
		} else {
			// If the last id still equals the cursor, the previous page added nothing and the end
			// is reached. For example, mMaxId "57" with a last user id of "57" hides the footer
			// and returns with loading still true, so paging stops.
			if(mMaxId.equals(mUsers.get(mUsers.size()-1).getId())){
				mFootView.setVisibility(View.INVISIBLE);
				return;
			}
			// The cursor becomes the last shown row's id. After a page whose last row has id "57",
			// the next request asks for users after "57".
			mMaxId = mUsers.get(mUsers.size()-1).getId();
		}
		switch(mType){
		case FOLLOWING:
			UserManager.getInstance().getUserFollowings(mUserId, 20, mMaxId, mUsersResponse);
			break;
		case FOLLOWER:
			UserManager.getInstance().getUserFollowers(mUserId, 20, mMaxId, mUsersResponse);
			break;
		case TAG_USERS:
			TagManager.getInstance().getTagUserList(mTagName, "", mPage, 20, mTagUsersResponse); 
			break;
		case LIKE_USERS:
			HttpVellefenPlusService.getInstance().noteLikeList(mNoteId, mUserId, StaticCache.currentUserId, 20, "0", mMaxId, mUsersResponse);
			break;
		case WITH_USERS:
			HttpVellefenPlusService.getInstance().noteWithList(mNoteId, mUserId, StaticCache.currentUserId, 20, "0", mMaxId, mUsersResponse);
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Starts an analytics page named after the list type; onPause ends the page with the same
		// name for each type, so the two stay paired.
		switch(mType){
		case FOLLOWING:
			MobclickAgent.onPageStart("\u5173\u6ce8\u5217\u8868\u9875");
			break;
		case FOLLOWER:
			MobclickAgent.onPageStart("\u7c89\u4e1d\u5217\u8868\u9875");
			break;
		case TAG_USERS:
			MobclickAgent.onPageStart("\u8bdd\u9898\u53c2\u4e0e\u8005\u9875");
			break;
		case LIKE_USERS:
			MobclickAgent.onPageStart("\u7167\u7247\u7684\u559c\u6b22\u8005\u9875");
			break;
		case WITH_USERS:
			MobclickAgent.onPageStart("\u7167\u7247\u63d0\u5230\u7684\u4eba\u9875");
			break;
		}
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		switch(mType){
		case FOLLOWING:
			MobclickAgent.onPageEnd("\u5173\u6ce8\u5217\u8868\u9875");
			break;
		case FOLLOWER:
			MobclickAgent.onPageEnd("\u7c89\u4e1d\u5217\u8868\u9875");
			break;
		case TAG_USERS:
			MobclickAgent.onPageEnd("\u8bdd\u9898\u53c2\u4e0e\u8005\u9875");
			break;
		case LIKE_USERS:
			MobclickAgent.onPageEnd("\u7167\u7247\u7684\u559c\u6b22\u8005\u9875");
			break;
		case WITH_USERS:
			MobclickAgent.onPageEnd("\u7167\u7247\u63d0\u5230\u7684\u4eba\u9875");
			break;
		}
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.user_list_activity_title_back_icon:
			finish();
			overridePendingTransition(R.anim.activity_finish_enter_ani,R.anim.activity_finish_exit_ani);
			break;
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The count includes the footer row. With 20 users the count is 21, so loading fires when
		// position 20, the footer, is visible and scrolling has stopped.
		if (!loading && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
			// The footer stays visible as a progress row until a response message hides it.
			if(mFootView.getVisibility() != View.VISIBLE){
				mFootView.setVisibility(View.VISIBLE);
			}
			loadMoreData();
		}
	}
	
	/**
	 * Renders rows from whatever list setData last gave it; until the first response it has an
	 * empty list of its own.
	 */
	private class UsersAdapter extends BaseAdapter {
		
		private List<User> users = new ArrayList<User>();
		private Drawable avatar = getResources().getDrawable(R.drawable.avatar_default_96);
		
		public void setData(List<User> users){
			this.users = users;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null or empty list gives 0 rows.
			return users != null && users.size() > 0 ? users.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the User; rows read users directly in getView.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.user_list_activity_list_item, null);
				holder.avatar = (CustomImageView)convertView.findViewById(R.id.user_list_activity_list_item_avatar);
				holder.vip = (ImageView)convertView.findViewById(R.id.user_list_activity_list_item_vip_icon);
				holder.arrow = (ImageView)convertView.findViewById(R.id.user_list_activity_list_item_profile);
				holder.name = (TextView)convertView.findViewById(R.id.user_list_activity_list_item_name);
				holder.desc = (TextView)convertView.findViewById(R.id.user_list_activity_list_item_desc);
				holder.follow = (Button)convertView.findViewById(R.id.user_list_activity_list_item_follow);
				holder.sp = (TextView)convertView.findViewById(R.id.user_list_activity_list_item_sp);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			final User user = users.get(position);
			// The separator is hidden under the last user row only.
			if(position == users.size() -1){
				holder.sp.setVisibility(View.INVISIBLE);
			} else {
				holder.sp.setVisibility(View.VISIBLE);
			}
			// Vip flags 1 to 3 each pick a badge; 0 and any other value hide it.
			switch(user.getVipFlag()){
			case 0:
				holder.vip.setVisibility(View.INVISIBLE);
				break;
			case 1:
				holder.vip.setVisibility(View.VISIBLE);
				holder.vip.setImageResource(R.drawable.timeline_icon_vip_yellow);
				break;
			case 2:
				holder.vip.setVisibility(View.VISIBLE);
				holder.vip.setImageResource(R.drawable.timeline_icon_vip_blue);
				break;
			case 3:
				holder.vip.setVisibility(View.VISIBLE);
				holder.vip.setImageResource(R.drawable.timeline_icon_daren);
				break;
			default:
				holder.vip.setVisibility(View.INVISIBLE);
				break;
			}
			// No follow button for users already followed or for the current user's own row; the
			// arrow is hidden in both branches.
			if(user.getFollowed() == 1 || user.getUser_id().equals(StaticCache.currentUserId)){
				holder.arrow.setVisibility(View.GONE);
				holder.follow.setVisibility(View.GONE);
			} else {
				holder.arrow.setVisibility(View.GONE);
				holder.follow.setVisibility(View.VISIBLE);
				holder.follow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// On success the user is marked followed in mUsers, the account-change
						// flag is raised, and FOLLOW_RESPONSE carries true; on error it carries
						// false, and the list is left alone.
						UserManager.getInstance().toFollowUser(user.getUser_id(), "follow", 0, new HttpResponseWrapper() {
							@Override
							public void onSuccess(String successJson) {
								Message msg = handler.obtainMessage();
								msg.what = FOLLOW_RESPONSE;
								msg.obj = true;
								int pos = mUsers.indexOf(user);
								user.setFollowed(1); // 成功之后修改关注状态
								mUsers.set(pos, user);
								ChangeStatus.getInstance().setAccountChange(true);
								handler.sendMessage(msg);
							}
							@Override
							public void onError(String errorJson) {
								Message msg = handler.obtainMessage();
								msg.what = FOLLOW_RESPONSE;
								msg.obj = false;
								handler.sendMessage(msg);
							}
						});
					}
				});
			}
			String avatarUrl = CommonUtil.imageUrlAdapter(user.getAvatar(), 0);
            // The recycled view first gets the default background, and any earlier image request
            // on this holder is cancelled so a late response cannot paint another user's avatar
            // here.
            holder.avatar.setBackgroundResource(R.drawable.avatar_default);
            if (holder.tag != null){
                holder.tag.cancelRequest();
            }
            // The default avatar drawable serves as both the placeholder and the error image.
            holder.tag = RequestManager.loadImage(avatarUrl,  
                    RequestManager.getImageListener(holder.avatar, avatar, avatar));
			
			holder.name.setText(user.getName());
			
			// mType never changes for the activity, so rows do not need to show the description
			// again.
			if(mType == WITH_USERS || mType == LIKE_USERS) {
				holder.desc.setVisibility(View.GONE);
			}
			// A note count of zero or below, such as -1, is shown as "0".
			if(user.getNote_c() <= 0){
				holder.desc.setText("0 "+getResources().getString(R.string.moments) + 
						" | "+user.getFollowers_c()+ " "+ getResources().getString(R.string.follower));
			} else {
				holder.desc.setText(user.getNote_c()+ " "+getResources().getString(R.string.moments) + 
						" | "+user.getFollowers_c()+ " "+ getResources().getString(R.string.follower));
			}
			
			// Tapping a row opens that user's profile, passing the row user's user_id.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(UserListActivity.this, ProfileActivity.class);
					intent.putExtra("user_id", user.getUser_id());
					UserListActivity.this.startActivity(intent);
				}
			});
			
			// Removal is offered only on a follower list that belongs to the current user.
			// The long press is consumed only when the removal dialog is shown.
			if(mType == FOLLOWER){
				convertView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (StaticCache.currentUserId.equals(mUserId)) {
							final YesOrNoDialog dialog = new YesOrNoDialog(UserListActivity.this,mInflater,getResources().getString(R.string.remove_follower),getResources().getString(R.string.yes),getResources().getString(R.string.no),false);
							dialog.setYesOrNoListener(new YesOrNoDialog.YesOrNoListener() {
								@Override
								public void onYesListener() {
									dialog.dismiss();
									UserManager.getInstance().removeFollower(user.getUser_id(), mRemoveFollowerResponse);
									// Removes by the position captured when this row was bound,
									// before the server answers, and rebinds the adapter to the
									// shortened list.
									mUsers.remove(position);
									mAdapter.setData(mUsers);
								}
								@Override
								public void onNoListener() {
									dialog.dismiss();
								}
							});
							dialog.show();
							return true;
						}
						return false;
					}
				});
			}
			
			return convertView;
		}
		
		/**
		 * Caches the row's child views, and in tag, its pending avatar request, so a recycled row
		 * can cancel that request.
		 */
		private class ViewHolder {
			CustomImageView avatar; // 头像
            ImageLoader.ImageContainer tag;
			ImageView vip; // 加V标签
			ImageView arrow; // 箭头
			Button follow; // 关注按钮
			TextView name; // 用户名
			TextView desc; // 描述
			TextView sp; // 分割线
		}
	}
	
}
