/*
 * Shows a list of recommended users passed in by the launching intent, lets the user follow them
 * one at a time or all at once, then moves on to IndexActivity. Follow requests go out through
 * UserManager, and their callbacks report back only by posting messages to the activity's Handler,
 * which updates the shared mSinaUsers list and redraws the adapter on the main thread. Every User
 * object is shared between mSinaUsers and the adapter's own list, so marking one as followed
 * changes what the next redraw shows. Key presses are swallowed, so leaving the screen goes
 * through the next button, which finishes this activity.
 */
package com.vellefen.plus.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.vellefen.plus.R;
import com.vellefen.plus.manager.UserManager;
import com.vellefen.plus.model.ChangeStatus;
import com.vellefen.plus.model.User;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.util.CONSTANT;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendSinaUserActivity extends BaseActivity1 implements View.OnClickListener{

	// views
	private TextView mFollowAll, mSp;
	private ImageView mNext;
	private ListView mListView;
	private ProgressBar mProgressBar;
	private View mFootView;
	
	//params
	private String avatarPath;
	/**
	 * The user id, avatar path and new-user flag come from the launching intent and are forwarded
	 * unchanged to IndexActivity.
	 */
	private String user_id;
	private List<User> mSinaUsers;
	private MyAdapter mAdapter;
	private boolean isNewUser = false;
	/**
	 * Message codes for the Handler; a FOLLOW_SINGLE_FAILED message has no case and changes
	 * nothing on screen.
	 */
	private static final int SINA_RESPONSE = 1;  //获取推荐微博成功
	private static final int FOLLOW_ALL_RESPONSE = 2;  //关注全部用户
	private static final int FOLLOW_SINGLE_SUCCESS = 3;  //关注单个用户成功
	private static final int FOLLOW_SINGLE_FAILED = 4;  //关注单个用户失败

	// response
	private ResponseWrapper mFollowAllResponse;  //批量关注成功

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_sina_user_activity);
		mSinaUsers = new ArrayList<User>();
		mAdapter = new MyAdapter();
		mFollowAll = (TextView) findViewById(R.id.recommend_sina_user_activity_title_follow_all);
		mSp = (TextView) findViewById(R.id.recommend_sina_user_activity_title_sp);
		mNext = (ImageView) findViewById(R.id.recommend_sina_user_activity_title_next);
		mProgressBar = (ProgressBar) findViewById(R.id.recommend_sina_user_activity_title_progress);
		mListView = (ListView) findViewById(R.id.recommend_sina_user_activity_listview);
		mFootView = LayoutInflater.from(this).inflate(R.layout.listview_foot_view, null);
		mListView.addFooterView(mFootView);
		mListView.setAdapter(mAdapter);
		mFollowAll.setOnClickListener(this);
		mNext.setOnClickListener(this);
		
		Intent intent = getIntent();
		if(intent != null){
			user_id = intent.getStringExtra("user_id");
			avatarPath = intent.getStringExtra("file_path");
			isNewUser = intent.getBooleanExtra("is_new_user", false);
			// This replaces the empty list created above, so mSinaUsers is null if the extra is
			// missing; later uses check for null first.
			mSinaUsers = (List<User>) intent.getSerializableExtra("recommend_sina_user");
		}
		
		if( mSinaUsers != null &&  mSinaUsers.size() > 0){
			mAdapter.setData( mSinaUsers);
		}
		// The batch-follow callback must exist before the follow-all button can be tapped.
		initResponse();
		// Data record
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MobclickAgent.onEvent(RecommendSinaUserActivity.this, CONSTANT.addNewLabl("UMENG_EVENT_RECOMMEND_USERS_VIEW_VISITED"));
            }
        }, 1000);
	}
	
	private void initResponse(){
		mFollowAllResponse = new HttpResponseWrapper() {
			
			@Override
			public void onSuccess(String json) {
				try {
					JSONObject jsonObj = new JSONObject(json);
					JSONObject returnObj = jsonObj.optJSONObject("meta");
					// Only a meta code of 200 marks every listed user as followed; any other code
					// still sends FOLLOW_ALL_RESPONSE, so the UI is restored but no row changes.
					if(returnObj.optInt("code") == 200){
						int length = mSinaUsers.size();
						for(int i = 0; i < length; i++){
							 User user = mSinaUsers.get(i);
							 user.setFollowed(1);
							 mSinaUsers.set(i, user);
						}
					}
					Message msg = handler.obtainMessage();
					msg.what = FOLLOW_ALL_RESPONSE;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(String json) {
				// Errors send the same message as success so the progress bar is hidden and the
				// next button comes back in both cases.
				handler.sendEmptyMessage(FOLLOW_ALL_RESPONSE);
			}
		};
	}
	
	/**
	 * This Handler is created while the activity is constructed, so it runs on the main thread;
	 * network callbacks post here instead of touching views directly.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
		    case SINA_RESPONSE:
		    	mAdapter.setData(mSinaUsers);
		    	mFootView.setVisibility(View.INVISIBLE);
		    	
				break;
		    // Undoes what the follow-all tap did, showing the next button again and hiding the
		    // progress bar, then redraws the rows with the updated followed flags.
		    case FOLLOW_ALL_RESPONSE:
		    	mNext.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.INVISIBLE);
		    	mAdapter.setData(mSinaUsers);
				break;
				
			case FOLLOW_SINGLE_SUCCESS:
				if(msg.obj != null){
					// The object came from the adapter's list, which holds the same User instances
					// as mSinaUsers, so setFollowed(1) already updates both; indexOf relies on
					// User.equals to find it.
					User user = (User) msg.obj;
					user.setFollowed(1);
					int index = mSinaUsers.indexOf(user);
					if(index != -1){						
						mSinaUsers.set(index, user);
					}
					mAdapter.setData(mSinaUsers);
				}
				
				break;

			default:
				break;
			}
			
		}
	};
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recommend_sina_user_activity_title_follow_all:
            if(mSinaUsers != null && mSinaUsers.size() > 0){
            	// The next button is hidden while the batch request runs and is restored by
            	// FOLLOW_ALL_RESPONSE.
            	mNext.setVisibility(View.INVISIBLE);
				mProgressBar.setVisibility(View.VISIBLE);
            	UserManager.getInstance().followBatch(mSinaUsers, mFollowAllResponse);
            }
			break;
			
		case R.id.recommend_sina_user_activity_title_next:
			Intent intent = new Intent(this, IndexActivity.class);
			intent.putExtra("user_id", user_id);
			intent.putExtra("file_path", avatarPath);
			intent.putExtra("is_new_user", isNewUser);
			startActivity(intent);
			// Finishing keeps this screen off the back stack once the user moves on.
			finish();
			
			break;

		default:
			break;
		}
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true without calling super consumes every key, Back included, so the screen
        // cannot be closed by the back key.
        return true;
    }
	
	private class MyAdapter extends BaseAdapter{
		
		private List<User> users;
		
		public MyAdapter(){
			users = new ArrayList<User>();
		}
		
		/**
		 * A null list is ignored; otherwise the references are copied into this adapter's own
		 * list, so later changes to the caller's list show only after another setData.
		 */
		public void setData(List<User> users){
			if(users != null){
				this.users.clear();
				this.users.addAll(users);
				notifyDataSetChanged();
			}
		}
		
		@Override
		public int getCount() {
			return users != null ? users.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the User; callers needing the user must read it
			// from the list.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			
			if(convertView == null){				
				holder = new ViewHolder();
				convertView = LayoutInflater.from(RecommendSinaUserActivity.this).inflate(R.layout.discover_recommend_fragment_item, null);
				holder.avatar = (ImageView) convertView.findViewById(R.id.discover_recommend_item_avatar);
				holder.name = (TextView) convertView.findViewById(R.id.discover_recommend_item_name);
				holder.number = (TextView) convertView.findViewById(R.id.discover_recommend_item_number);
				holder.description = (TextView) convertView.findViewById(R.id.discover_recommend_item_desc);
				holder.follow = (Button) convertView.findViewById(R.id.discover_recommend_item_follow);
				holder.sp = (TextView) convertView.findViewById(R.id.discover_recommend_item_sp);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			final User user = users.get(position);
			// The default avatar is shown until the image request for this row completes.
			holder.avatar.setBackgroundResource(R.drawable.avatar_default);
			String url = CommonUtil.imageUrlAdapter(user.getAvatar(), 0);
			// A recycled row may still have an image request running for its previous user;
			// cancelling it keeps a late response from putting the wrong avatar on this row.
			if(holder.tag != null)
				holder.tag.cancelRequest();
			holder.tag = RequestManager.loadImage(url, RequestManager.getImageListener(holder.avatar));
			holder.name.setText(user.getName());
			holder.number.setText(user.getNote_c() + " photos");
			holder.description.setText(user.getRecommendReason());
			if(user.getFollowed() == 1){
				holder.follow.setVisibility(View.GONE);
			}else{
				holder.follow.setVisibility(View.VISIBLE);
			}
			// The separator is hidden only on the last row, for example row 4 of 5 users, and is
			// shown again when the view is reused for another position.
			if(position == users.size() - 1){
				holder.sp.setVisibility(View.INVISIBLE);
			}else{
				holder.sp.setVisibility(View.VISIBLE);
			}
			
			holder.follow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserManager.getInstance().toFollowUser(user.getUser_id(), "follow", 0, new HttpResponseWrapper() {
						
						@Override
						public void onSuccess(String json) {
							try {
								JSONObject jsonObj = new JSONObject(json);
								Message msg = handler.obtainMessage();
								// A reply of "success" or "followed_before" both count as
								// followed; any other value sends FOLLOW_SINGLE_FAILED.
								if(jsonObj.optString("response").equals("success") || jsonObj.optString("response").equals("followed_before")){
									msg.what = FOLLOW_SINGLE_SUCCESS;
									msg.obj = user;
								}else{
									msg.what = FOLLOW_SINGLE_FAILED;
								}
								// The account-change flag is set whatever the reply says, as long
								// as the JSON parsed.
								ChangeStatus.getInstance().setAccountChange(true);
								handler.sendMessage(msg);
							} catch (Exception e) {
							}
						}
						
						@Override
						public void onError(String json) {
						}
					});
				}
			});
			// An empty listener makes the row itself clickable, so taps on it are absorbed and do
			// nothing.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			return convertView;
		}
		
		private class ViewHolder{
			ImageView avatar;
			TextView name, number, description, sp;
			Button follow;
			ImageLoader.ImageContainer tag;
		}
		
	}
	
}
