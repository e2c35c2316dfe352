/*
 * Shows the hot users of one topic as a list and lets the viewer follow each of them. onCreate
 * builds the reply callback and asks TopicManager for users of topic_id. The reply fills mUsers
 * and posts USER_RESPOSNE to handler, which copies mUsers into DaRenAdapter. A tap on a row's
 * follow button sends a follow request; its reply marks that User as followed and posts
 * FOLLOW_RESPONSE the same way. mUsers is the list they share: replies write to it, handler reads
 * it, and onDestroy clears it and sets it to null.
 */
package com.vellefen.plus.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellefen.plus.BaseFragment;
import com.vellefen.plus.R;
import com.vellefen.plus.manager.TopicManager;
import com.vellefen.plus.manager.UserManager;
import com.vellefen.plus.model.User;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.ui.activity.BaseFragmentActivity;
import com.vellefen.plus.ui.activity.SecondActivity;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.view.PhotoWallPreview;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewDiscoverDaRenDetailFragment extends BaseFragment {

	/**
	 * These are the codes for handler's switch. Each reply posts one of them, so the adapter is
	 * changed only inside handleMessage.
	 */
	private static final int USER_RESPOSNE= 1;
	private static final int FOLLOW_RESPONSE= 2;
	private static final int FOLLOW_ALL_RESPONSE= 3;
	private View mRootView;
	private ListView mListView;
	private Button mFollowAll;
	private ResponseWrapper mUserResponse;
	private ImageLoader mImageLoader;
	private DaRenAdapter mAdapter;
	private List<User> mUsers;
	/**
	 * initArgs fills these from the bundle keys party_id and party_name. topic_id picks the topic
	 * that loadData asks for, and topic_name becomes the title.
	 */
	private String topic_id = "";
	private String topic_name = "";
	
	public NewDiscoverDaRenDetailFragment(){
	}
	
	public static void show(BaseFragmentActivity mActivity, Bundle bundle){
		mActivity.addFragment(new NewDiscoverDaRenDetailFragment(), bundle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageLoader = ImageLoader.getInstance();
		// loadData passes mUserResponse to the request, so initResponse has to create it first.
		initResponse();
		loadData();
		// The adapter is built before any view exists, so onCreateView can attach it. Rows appear
		// once handler calls setData.
		mAdapter = new DaRenAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		mRootView = mInflater.inflate(R.layout.discover_daren_fragment, null);
		mListView = (ListView) mRootView.findViewById(R.id.discover_daren_fragment_listview);
		if(mAdapter != null)
			mListView.setAdapter(mAdapter);
		return mRootView;
	}
	
	private void loadData(){
		// Each load starts with a fresh list that the reply appends to. After onDestroy this list
		// is null, and onSuccess checks for that.
		mUsers = new ArrayList<User>();
		TopicManager.getInstance().getTopicHotUser(topic_id, 20, 4, mUserResponse);
	}
	
	private void initResponse(){
		mUserResponse = new HttpResponseWrapper(){

			@Override
			public void onSuccess(String responseStr) {
				try {
					JSONObject jobj = new JSONObject(responseStr);
					JSONArray jarrs = jobj.optJSONArray("response");
					// After onDestroy mUsers is null, so a reply that arrives late is dropped here
					// instead of writing into a torn-down fragment.
					if(mUsers == null)
						return;
					// Each array element becomes one User, appended after any users already there.
					// For example, a response array of 3 objects adds 3 rows.
					for(int i=0; i<jarrs.length();i++){
						mUsers.add(new User(jarrs.optJSONObject(i)));
					}
					// The list reaches the adapter only through handler, so the adapter and its
					// ListView change in handleMessage rather than in this callback.
					Message msg = handler.obtainMessage();
					msg.what = USER_RESPOSNE;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String jsonStr) {
				
			}
		
		};
	}
	
	/**
	 * Keeps its own list, which setData refills; rows read this list, not mUsers.
	 */
	private class DaRenAdapter extends BaseAdapter{

		private List<User> users = new ArrayList<User>();
		
		public DaRenAdapter(){
		}
		
		public void setData(List<User> users){
			// A null or empty list is ignored and the rows already shown stay. For example, a
			// first reply with 0 users leaves the list blank.
			if(users != null && users.size() > 0){
				// Clearing and refilling keeps the same list object. The User objects are shared
				// with mUsers, so setFollowed on one shows in both.
				this.users.clear();
				this.users.addAll(users);
				this.notifyDataSetChanged();
			}
		}
		
		@Override
		public int getCount() {
			return users != null? users.size():0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			// A recycled row already carries its ViewHolder in its tag, so the view lookups happen
			// only when a row is first inflated.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.discover_daren_detail_item, null);
				holder.avatar = (ImageView) convertView.findViewById(R.id.discover_daren_detail_avatar);
				holder.name = (TextView) convertView.findViewById(R.id.discover_daren_detail_name);
				holder.number = (TextView) convertView.findViewById(R.id.discover_daren_detail_number);
				holder.description = (TextView) convertView.findViewById(R.id.discover_daren_detail_desc);
				holder.sp = (TextView) convertView.findViewById(R.id.discover_daren_detail_sp);
				holder.follow = (Button) convertView.findViewById(R.id.discover_daren_detail_follow);
				holder.previews = (PhotoWallPreview) convertView.findViewById(R.id.discover_daren_detail_previews);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The separator is hidden only under the last row. For example, with 5 users it is
			// hidden at position 4.
			if(position == users.size() -1 )
				holder.sp.setVisibility(View.INVISIBLE);
			else
				holder.sp.setVisibility(View.VISIBLE);
			
			final User user = users.get(position);
			holder.name.setText(user.getName());
			String url = CommonUtil.imageUrlAdapter(user.getAvatar(), 0);
			mImageLoader.displayImage(url, holder.avatar);
			// For example, a user with 12 followers and 3 photos reads as the follower string, 12,
			// a bar, the photo string, then 3.
			holder.number.setText(getResources().getString(R.string.follower) + " " + user.getFollowers_c() + " | " + getResources().getString(R.string.photo) + " " + user.getNote_c());
			holder.description.setText(user.getDescription());
			
			// A value of 1 means the user is already followed. INVISIBLE hides the button but
			// keeps its space in the layout.
			if(user.getFollowed() == 1){
				holder.follow.setVisibility(View.INVISIBLE);
			}else{
				holder.follow.setVisibility(View.VISIBLE);
			}
			
			// A new listener is set on every bind because a recycled row may now show a different
			// user. The final user ties the listener to this row's User.
			holder.follow.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					UserManager.getInstance().toFollowUser(user.getUser_id(), "follow", 0,new HttpResponseWrapper(){

						@Override
						public void onSuccess(String responseStr) {
							
							try {
								JSONObject jobj = new JSONObject(responseStr);
								JSONObject respObj = jobj.optJSONObject("response");
								/*
								 * 对于用户是否成功关注该用户
								 */
								if("follow".equals(respObj.optString("action"))){
									// Only a success or an earlier follow goes on to mark the
									// user as followed.
									if("followed_before".equals(respObj.optString("status"))){
										
									}else if("success".equals(respObj.optString("status"))){
										
									}else{
										return;
									}
								}else{
									return;
								}
								// Only a follow action with status success or followed_before gets
								// here. A reply that arrives after onDestroy stops at this check.
								if(mUsers == null)
									return;
								// The captured User is the same object that setData shared with
								// mUsers, so indexOf locates it. setFollowed already changes that
								// shared object, and set writes it back in the same slot.
								int index = mUsers.indexOf(user);
								user.setFollowed(1);
								mUsers.set(index, user);
								// handler recopies mUsers and shows the follow toast. The button
								// is then hidden on rebind because getFollowed() returns 1.
								Message msg = handler.obtainMessage();
								msg.what = FOLLOW_RESPONSE;
								handler.sendMessage(msg);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						@Override
						public void onError(String e){}
						
					});
				}
			});
			
			// Tapping anywhere else on the row opens that user's profile.
			convertView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					SecondActivity.addProfileFragment(mActivity, user.getUser_id());
				}
				
			});
			
			return convertView;
		}
		
		private class ViewHolder{
			ImageView avatar;
			TextView name;
			TextView number;
			TextView description;
			TextView sp;
			PhotoWallPreview previews;
			Button follow;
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
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Setting these to null lets late work bail out: onSuccess checks mUsers and handleMessage
		// checks mAdapter.
		mRootView = null;
		mListView = null;
		mUserResponse = null;
		mAdapter = null;
		if(mUsers != null){
			mUsers.clear();
			mUsers = null;
		}
	}

	@Override
	protected void initArgs(Bundle bundle) {
		// Without a bundle, both fields stay empty strings.
		if(bundle != null){
			topic_id = bundle.getString("party_id");
			topic_name = bundle.getString("party_name");
		}
	}

	@Override
	public void initTitleBar() {
		// The host must be a SecondActivity; any other host makes this cast throw
		// ClassCastException.
		SecondActivity mSecondActivity = (SecondActivity) mActivity;
		TextView title = (TextView) mSecondActivity.findViewById(R.id.second_titlebar_title);
		title.setText(topic_name);
		
		// Clears whatever an earlier fragment placed on the right side of the title bar.
		mSecondActivity.mSecondIndexRightLayout.removeAllViews();
		
		RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,CommonUtil.dpToPixels(36));
		rparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rparams.addRule(RelativeLayout.CENTER_VERTICAL);
		rparams.setMargins(0, 0, CommonUtil.dpToPixels(10), 0);
		
	}
	
	/**
	 * Each case recopies mUsers into the adapter.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			// After onDestroy mAdapter is null, so any message still in the queue is ignored.
			if(mAdapter == null)
				return;
			switch(msg.what){
			case USER_RESPOSNE:
				mAdapter.setData(mUsers);
				break;
			case FOLLOW_RESPONSE:
				mAdapter.setData(mUsers);
				Toast.makeText(mActivity, getResources().getString(R.string.follow_success), Toast.LENGTH_SHORT).show();
				break;
			case FOLLOW_ALL_RESPONSE:
				mAdapter.setData(mUsers);
				Toast.makeText(mActivity, getResources().getString(R.string.follow_all_succeed), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
