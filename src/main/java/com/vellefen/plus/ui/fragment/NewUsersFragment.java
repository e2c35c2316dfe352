/*
 * Shows a paged list of users for one of several list kinds (followings, followers, tag users,
 * note likers, note "with" users), chosen by the "type" argument. onCreate builds the list, the
 * response callbacks and the scroll listener, then starts the first request; each callback appends
 * parsed users to mUsers and posts a message to MyHandler, which copies mUsers into UsersAdapter
 * on the main thread and updates the footer and the loading flag. Scrolling to the footer calls
 * loadMore, which uses the last loaded user's id as a cursor for the next page. Rows can follow a
 * user, open a profile, or, on one's own follower list, remove a follower through a confirmation
 * dialog.
 */
package com.vellefen.plus.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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

import com.vellefen.plus.BaseFragment;
import com.vellefen.plus.HttpVellefenPlusService;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.manager.TagManager;
import com.vellefen.plus.manager.UserManager;
import com.vellefen.plus.model.ChangeStatus;
import com.vellefen.plus.model.User;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.ui.activity.BaseFragmentActivity;
import com.vellefen.plus.ui.activity.SecondActivity;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.view.YesOrNoDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewUsersFragment extends BaseFragment{

	/**
	 * Message codes the response callbacks post and MyHandler.handleMessage switches on;
	 * FOLLOW_RESPONSE and ERROR_RESPONSE are posted from several places.
	 */
	private final static int FOLLOWING_RESPONSE = 1001;
    private final static int FOLLOWER_RESPONSE = 1002;
    private static final int TAG_USERS_RESPONSE = 1003;
    private static final int REMOVE_FOLLOWER_RESULT = 1004;
    private static final int NEARBY_USERS_RESPONSE = 1004;
    private static final int PARTY_USERS_RESPONSE = 1005;
	private static final int FOLLOW_RESPONSE = 10010;
    private static final int LIKE_USERS_RESPONSE = 1006;
    private static final int WITH_USERS_RESPONSE = 1007;
    private static final int ERROR_RESPONSE = 10011;
    /**
     * Callback shared by the following, follower, like and with requests; the tag request and the
     * remove-follower request each have their own because their JSON differs.
     */
    private ResponseWrapper mResponse;
    private ResponseWrapper mTagUsersResponse,mRemoveFollowerResponse;
	
    private View mFootView;

    /**
     * Set from the "type" argument to one of the constants below; it picks the request, the title
     * text, the message code and which row actions exist. The default -1, or 0 when the argument
     * is absent, matches no case, so nothing is loaded.
     */
    private int type = -1;
    public static final int FOLLOWING = 1;
    public static final int FOLLOWER = 2;
    public static final int TAG_USERS = 3;
    public static final int NEARBY_USERS = 4;
    public static final int PARTY_USERS = 5;
    public static final int LIKE_USERS = 6;
    public static final int WITH_USERS = 7;

    private ListView mListView;
    private UsersAdapter mAdapter;
    /**
     * All users loaded so far across pages; callbacks append to it and the adapter only sees a
     * copy taken in setData.
     */
    private List<User> mUsers;
    private AbsListView.OnScrollListener mScrollListener;
    private String user_id = "";
    private String noteId;
    private String tag = "";
    private String tag_id = "";
    /**
     * Paging cursor: the id of the last user used for a next-page request, starting at "0" for the
     * first page; loadMore stops when the last user's id equals it.
     */
    private String max_id = "0";
    /**
     * Page number sent only for tag-user requests, which page by number rather than by id.
     */
    private int page = 1;
    /**
     * Starts true so loadMore does nothing until the first response has been handled; set true for
     * each request and cleared by the handler.
     */
    private boolean loading = true;
    /**
     * Only read in onCreateView, to decide whether a rebuilt view starts with the footer hidden.
     */
    private boolean showFoot = true;
    /**
     * Remembered so the remove-follower callback knows which row to drop from mUsers.
     */
    private String removed_follower_id = "";
    
    private MyHandler handler;
    
    private View mRootView;
    
    /**
     * Adds a new instance to the activity; the bundle carries the "type", "user_id", "note_id",
     * "tag" and "tag_id" values read by initArgs.
     */
    public static void show(BaseFragmentActivity activity,Bundle bundle){
    	activity.addFragment(new NewUsersFragment(), bundle);
    }
    
    public NewUsersFragment(){}
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// The handler is created here on the main thread so its messages are handled there, and it
    	// must exist before loadData, whose callbacks post to it.
    	handler = new MyHandler(this);
    	// mUsers and the adapter must exist before any callback appends to mUsers or the handler
    	// calls setData.
    	initDataMemory();
    	initResponse();
    	initListener();
    	// The request starts before the view exists; if its result arrives while the fragment is
    	// not visible, the handler only clears loading and the users wait in mUsers until the next
    	// handled message pushes them to the adapter.
    	loadData();
	}
    
    @Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
    	this.mInflater = inflater;
    	// Inflated without a parent, so the root layout's own layout parameters are not applied
    	// against a container.
    	mRootView = mInflater.inflate(R.layout.users_fragment, null);
    	mListView = (ListView) mRootView.findViewById(R.id.users_fragment_listview);
    	mFootView = mInflater.inflate(R.layout.listview_foot_view, null);
        // The footer is added before setAdapter, the order ListView requires on older platform
        // versions.
        mListView.addFooterView(mFootView);
        if (!showFoot) {
            mFootView.setVisibility(View.INVISIBLE);
        }
        // The adapter already exists from onCreate, so a recreated view shows the rows loaded so
        // far.
        if (mAdapter != null) {
            mListView.setAdapter(mAdapter);
        }
        mListView.setOnScrollListener(mScrollListener);
		return mRootView;
    	
	}
    
    private void initDataMemory(){
    	mAdapter = new UsersAdapter();
    	mUsers = new ArrayList<User>();
    }
    
    private void initResponse(){
    	
    	// Items of the "response" array carry an "id" plus a nested "user" object; the item id
    	// replaces the user's id because loadMore pages on getId.
    	mResponse = new HttpResponseWrapper() {

            @Override
            public void onSuccess(String successJson) {

                try {
                    JSONObject json = new JSONObject(successJson);
                    JSONArray array = json.optJSONArray("response");
                    // If "response" is missing, array is null and the exception is caught below,
                    // turning into ERROR_RESPONSE.
                    for (int i = 0; i < array.length(); ++i) {
                        JSONObject itemObj = array.optJSONObject(i);
                        String id = itemObj.optString("id");
                        User user = new User(itemObj.optJSONObject("user"));
                        user.setId(id);
                        mUsers.add(user);
                    }
                    
                    Message msg = handler.obtainMessage();
                
                    // Types without a case leave msg.what at its default, which handleMessage
                    // matches to no case, so the message does nothing.
                    switch (type) {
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
                    Message message = handler.obtainMessage();
                    message.what = ERROR_RESPONSE;
                    handler.sendMessage(message);
                }

            }

            @Override
            public void onError(String errorJson) {
                Message message = handler.obtainMessage();
                message.what = ERROR_RESPONSE;
                handler.sendMessage(message);
            }
        };
        
        
        // Tag-user items are user objects themselves, with no wrapping id, so loadMore pages these
        // by getUser_id and a page number.
        mTagUsersResponse = new HttpResponseWrapper() {

            @Override
            public void onSuccess(String successJson) {

                try {
                    JSONObject json = new JSONObject(successJson);
                    JSONArray array = json.optJSONArray("response");
                    for (int i = 0; i < array.length(); ++i) {
                        JSONObject itemObj = array.optJSONObject(i);
                        User user = new User(itemObj);
                        mUsers.add(user);
                    }
                    Message message = handler.obtainMessage();
                    message.what = TAG_USERS_RESPONSE;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = handler.obtainMessage();
                    message.what = ERROR_RESPONSE;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onError(String errorJson) {
                Message message = handler.obtainMessage();
                message.what = ERROR_RESPONSE;
                handler.sendMessage(message);
            }
        };
        mRemoveFollowerResponse = new HttpResponseWrapper() {

            @Override
            public void onSuccess(String successJson) {
                try {
                    JSONObject json = new JSONObject(successJson);
                    JSONObject meta = json.optJSONObject("meta");
                    // Only a meta code of 200 removes the row; the first user whose user_id equals
                    // removed_follower_id is dropped, and if none matches the list is unchanged.
                    // REMOVE_FOLLOWER_RESULT is sent either way, so the adapter refreshes.
                    if (meta.optInt("code") == 200) {
                        int index = -1;
                        for (int i = 0, cnt = mUsers.size(); i < cnt; ++i) {
                            if (mUsers.get(i).getUser_id().equals(removed_follower_id)) {
                                index = i;
                                break;
                            }
                        }
                        if (index != -1) {
                            mUsers.remove(index);
                        }

                    }
                    Message message = handler.obtainMessage();
                    message.what = REMOVE_FOLLOWER_RESULT;
                    handler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorJson) {
                Message message = handler.obtainMessage();
                message.what = ERROR_RESPONSE;
                handler.sendMessage(message);
            }
        };
    }
    
    /**
     * First page only: each request asks for 20 users from cursor "0", or page 1 for tags; later
     * pages come from loadMore.
     */
    private void loadData(){
    	switch (type) {
        case FOLLOWING:
            UserManager.getInstance().getUserFollowings(user_id, 20, "0", mResponse);
            break;
        case FOLLOWER:
            UserManager.getInstance().getUserFollowers(user_id, 20, "0", mResponse);
            break;
        case TAG_USERS:
            TagManager.getInstance().getTagUserList(tag, tag_id, 1, 20, mTagUsersResponse);
            break;
        case LIKE_USERS:
            HttpVellefenPlusService.getInstance().noteLikeList(noteId, user_id, StaticCache.currentUserId, 20, "0", "0", mResponse);
            break;
        case WITH_USERS:
            HttpVellefenPlusService.getInstance().noteWithList(noteId, user_id, StaticCache.currentUserId, 20, "0", "0", mResponse);
            break;
    }
    }
    
    /**
     * Runs only when no request is in flight and at least one user is loaded. The next cursor is
     * the last user's id: for example, with max_id "0" and last id "57", max_id becomes "57" and
     * the request asks for users after it; if the reply adds nothing, the last id is still "57",
     * equals max_id, and paging stops with the footer hidden.
     */
    private void loadMore() {
        if (!loading && mUsers.size() > 0) {
            showFoot = false;
            loading = true;
            switch (type) {
                case FOLLOWING:
                	if(!max_id.equals(mUsers.get(mUsers.size() - 1).getId())){
                		max_id = mUsers.get(mUsers.size() - 1).getId();
                		UserManager.getInstance().getUserFollowings(user_id, 20, max_id, mResponse);
                	}else{
                		loading = false;
                        showFoot = false;
                        if (mFootView.getVisibility() != View.INVISIBLE) {
                            mFootView.setVisibility(View.INVISIBLE);
                        }
                	}
                    break;
                case FOLLOWER:
                	if(!max_id.equals(mUsers.get(mUsers.size() - 1).getId())){
                		max_id = mUsers.get(mUsers.size() - 1).getId();
                		
                		UserManager.getInstance().getUserFollowers(user_id, 20, max_id, mResponse);
                	}else{
                		loading = false;
                        showFoot = false;
                        if (mFootView.getVisibility() != View.INVISIBLE) {
                            mFootView.setVisibility(View.INVISIBLE);
                        }
                	}
                    break;
                case TAG_USERS:
                	// Tag users compare getUser_id instead, and the page number is raised, for
                	// example from 1 to 2, alongside the cursor.
                	if(!max_id.equals(mUsers.get(mUsers.size() - 1).getUser_id())){
                		max_id = mUsers.get(mUsers.size() - 1).getUser_id();
                		++page;
                        TagManager.getInstance().getTagUserList(tag, tag_id, page, 20, mTagUsersResponse);
                	}else{
                		loading = false;
                        showFoot = false;
                        if (mFootView.getVisibility() != View.INVISIBLE) {
                            mFootView.setVisibility(View.INVISIBLE);
                        }
                	}
                    break;
            }
        }
    }
    
    private void initListener(){
    	
    	mScrollListener = new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // getCount includes the footer row, so this is true when the footer is the
                        // last visible row, meaning the user scrolled to the very end.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            loadMore();
                        }
                        break;
                    // While the list is being dragged or flung, the footer is shown as a loading
                    // hint; the handler hides it again when a response or error arrives.
                    case SCROLL_STATE_TOUCH_SCROLL:
                        if (mFootView.getVisibility() != View.VISIBLE) {
                            mFootView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case SCROLL_STATE_FLING:
                        if (mFootView.getVisibility() != View.VISIBLE) {
                            mFootView.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        };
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
    
    /**
     * Bundle.getInt returns 0 and getString returns null for missing keys, so an absent "type"
     * selects no list kind.
     */
    @Override
    protected void initArgs(Bundle args) {
    	if(args != null){
    		type = args.getInt("type");
    		user_id = args.getString("user_id");
    		noteId = args.getString("note_id");
    		tag = args.getString("tag");
    		tag_id = args.getString("tag_id");
    		
    	}
    	
    }
    
    @Override
    public void initTitleBar() {
    	// Assumes the host activity is a SecondActivity; only following and follower lists get a
    	// title, the others get an empty one.
    	SecondActivity activity = (SecondActivity)mActivity;
    	TextView mTitle = (TextView) activity.findViewById(R.id.second_titlebar_title);
    	switch (type) {
	        case FOLLOWING:
	            mTitle.setText(activity.getResources().getString(R.string.following));
	            break;
	        case FOLLOWER:
	            mTitle.setText(activity.getResources().getString(R.string.follower));
	            break;
	        default:
	        	mTitle.setText("");
	    }
    	// Clears whatever the previous screen put in the title bar's right area.
    	activity.mSecondIndexRightLayout.removeAllViews();
    }
    
    /**
     * Inner class, so it reads and writes the fragment's fields directly; the weak reference is
     * only used to check whether the fragment still exists and is visible.
     */
    private class MyHandler extends Handler{

    	private WeakReference<Fragment> reference;
    	
		public MyHandler(Fragment fragment) {
			this.reference = new WeakReference<Fragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			// ignore results once the fragment is gone or hidden
			if(reference == null || reference.get() == null || !reference.get().isVisible()){
	    		loading = false;
	    		return;
	    	}
	    	super.handleMessage(msg);
	    	switch (msg.what) {
	        	case FOLLOWING_RESPONSE:
        		// Each list response follows the same steps: allow the next loadMore, copy mUsers
        		// into the adapter, hide the footer, and, with fewer than 12 users (for example
        		// 8), mark the footer as not shown for a rebuilt view.
        		loading = false;
        		mAdapter.setData(mUsers);
                if (mFootView.getVisibility() != View.INVISIBLE) {
                    mFootView.setVisibility(View.INVISIBLE);
                }
                if (mUsers.size() < 12) {
                    showFoot = false;
                }
	            break;
	        	case FOLLOWER_RESPONSE:
	        		loading = false;
	        		mAdapter.setData(mUsers);
	                if (mFootView.getVisibility() != View.INVISIBLE){
	                    mFootView.setVisibility(View.INVISIBLE);
	                }
	                if (mUsers.size() < 12) {
	                    showFoot = false;
	                }
	            break;
	            case TAG_USERS_RESPONSE:
        		loading = false;
                mAdapter.setData(mUsers);
                if (mFootView.getVisibility() != View.INVISIBLE) {
                    mFootView.setVisibility(View.INVISIBLE);
                }
                // Unlike the other list responses, tag responses also set showFoot back to true
                // once 12 or more users are loaded.
                if (mUsers.size() < 12) {
                    showFoot = false;
                } else {
                    showFoot = true;
                }
	            break;
	            // Does not touch loading, because removing a follower is not a paging request.
	            case REMOVE_FOLLOWER_RESULT:
	                mAdapter.setData(mUsers);
	                break;
	            case ERROR_RESPONSE:
	                if (mFootView.getVisibility() != View.INVISIBLE) {
	                    mFootView.setVisibility(View.INVISIBLE);
	                }
	                break;
	            case FOLLOW_RESPONSE:
	                // obj is true only when the follow reply parsed; setData then redraws the row,
	                // which now hides the follow button because the user is marked followed.
	                boolean follow_sucess = (Boolean)msg.obj;
	                if (follow_sucess) {
	                    mAdapter.setData(mUsers);
	                    Toast.makeText(mActivity, R.string.follow_success, Toast.LENGTH_SHORT).show();
	                    
	                } else {
	                    Toast.makeText(mActivity, R.string.follow_faild, Toast.LENGTH_SHORT).show();
	                }
	                if (mUsers.size() < 12) {
	                    showFoot = false;
	                }
	                
	                break;
	        	case LIKE_USERS_RESPONSE:
	        		loading = false;
	        		mAdapter.setData(mUsers);
	                if (mFootView.getVisibility() != View.INVISIBLE) {
	                    mFootView.setVisibility(View.INVISIBLE);
	                }
	                if (mUsers.size() < 12) {
	                    showFoot = false;
	                }
	                break;
	        	case WITH_USERS_RESPONSE:
	        		loading = false;
	        		mAdapter.setData(mUsers);
	                if (mFootView.getVisibility() != View.INVISIBLE) {
	                    mFootView.setVisibility(View.INVISIBLE);
	                }
	                if (mUsers.size() < 12) {
	                    showFoot = false;
	                }
	                break;
	        }
	    }
    }
    
    private class UsersAdapter extends BaseAdapter{
    
    	/**
    	 * A private copy of the users, so rows change only when setData is called, never when
    	 * mUsers is appended to in the background.
    	 */
    	private List<User> users = new ArrayList<User>();
    	
    	public UsersAdapter(){}
    	
    	public void setData(List<User> users){
    		// A null list is ignored and the current rows stay; otherwise the copy is replaced
    		// whole and the list redrawn.
    		if(users != null){
    			this.users.clear();
        		this.users.addAll(users);
        		notifyDataSetChanged();
    		}
    	}
    	
		@Override
		public int getCount() {
			if(users == null || users.size() <= 0)
				return 0;
			return users.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the user; rows read users from the list directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Row views are recycled: a new row finds its child views once and keeps them in a
			// ViewHolder tag, and a reused row takes them back from the tag.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.users_fragment_item,null);
				holder.avatar = (ImageView) convertView.findViewById(R.id.users_fragment_item_avatar);
				holder.arrow = (ImageView) convertView.findViewById(R.id.users_fragment_item_profile);
				holder.name = (TextView) convertView.findViewById(R.id.users_fragment_item_name);
				holder.desc = (TextView) convertView.findViewById(R.id.users_fragment_item_desc);
				holder.follow = (Button) convertView.findViewById(R.id.users_fragment_item_follow);
				holder.sp = (TextView) convertView.findViewById(R.id.users_fragment_item_sp);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			final User user = users.get(position);
			// The separator under a row is hidden on the last row only.
			if(position == users.size() - 1){
				holder.sp.setVisibility(View.INVISIBLE);
			}else{
				holder.sp.setVisibility(View.VISIBLE);
			}
			// The follow button appears only for users not yet followed (followed != 1) who are
			// not the current user; the arrow is hidden in both branches.
			if (user.getFollowed() != 1 && !user.getUser_id().equals(StaticCache.currentUserId)) {
				holder.arrow.setVisibility(View.GONE);
				holder.follow.setVisibility(View.VISIBLE);
				holder.follow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserManager.getInstance().toFollowUser(user.getUser_id(), "follow", 0, new HttpResponseWrapper() {

                            @Override
                            public void onSuccess(String successJson) {
                                try {
                                    JSONObject json = new JSONObject(successJson);
                                    json.optJSONObject("response");
                                    Message message = handler.obtainMessage();
                                    message.what = FOLLOW_RESPONSE;
                                    message.obj = true;
                                    // On success the user object is marked followed and written
                                    // back at its index in mUsers, and the account-change flag is
                                    // raised before the handler refreshes the rows.
                                    int pos = mUsers.indexOf(user);

                                    user.setFollowed(1);
                                    mUsers.set(pos, user);
                                    ChangeStatus.getInstance().setAccountChange(true);
                                    handler.sendMessage(message);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Message message = handler.obtainMessage();
                                    message.what = FOLLOW_RESPONSE;
                                    message.obj = false;
                                    handler.sendMessage(message);
                                }
                            }

                            @Override
                            public void onError(String errorJson) {
                                Message message = handler.obtainMessage();
                                message.what = FOLLOW_RESPONSE;
                                message.obj = false;
                                handler.sendMessage(message);
                            }
                        });
                    }
                });
			}else{
				holder.arrow.setVisibility(View.GONE);
				holder.follow.setVisibility(View.GONE);
			}
			
			String url = CommonUtil.imageUrlAdapter(user.getAvatar(), 0);
			// The default avatar is set as the background, so it shows behind the view until the
			// loaded image is drawn over it.
			holder.avatar.setBackgroundResource(R.drawable.avatar_default);
            mImageLoader.displayImage(url, holder.avatar, VellefenPlusApplication.mNoDefaultImageOptions);
            holder.name.setText(user.getName());
            // Like and with lists hide the description line, though its text is still set below.
            if(type == WITH_USERS || type == LIKE_USERS){
            	holder.desc.setVisibility(View.GONE);
            }
            // A note count of zero or below is shown as "0", for example -1 gives "0 moments | 5
            // follower" with the resource strings filled in.
            if(user.getNote_c() <= 0){
            	holder.desc.setText("0 " + mActivity.getResources().getString(R.string.moments) + " | " + user.getFollowers_c() + " " + mActivity.getResources().getString(R.string.follower));
            }else{
            	holder.desc.setText(user.getNote_c() + " " + mActivity.getResources().getString(R.string.moments) + " | " + user.getFollowers_c() + " " + mActivity.getResources().getString(R.string.follower));
            }
            
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SecondActivity.addProfileFragment(mActivity, user.getUser_id());
                }
            });
            // Long-press removal is only wired on follower lists; other types keep whatever
            // long-click listener a recycled row already had.
            if(type == FOLLOWER){
            	convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // only the owner of the follower list may remove followers
                        if (StaticCache.currentUserId.equals(user_id)) {
                            final YesOrNoDialog dialog = new YesOrNoDialog(mActivity, mInflater, getResources().getString(R.string.remove_follower), getResources().getString(R.string.yes), getResources().getString(R.string.no), false);
                            dialog.setYesOrNoListener(new YesOrNoDialog.YesOrNoListener() {
                                @Override
                                public void onYesListener() {
                                    dialog.dismiss();
                                    UserManager.getInstance().removeFollower(user.getUser_id(), mRemoveFollowerResponse);
                                    // Stored so the remove-follower callback can find this user in
                                    // mUsers when the reply arrives.
                                    removed_follower_id = user.getUser_id();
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
    	 * Holds a row's child views so getView does not search the layout on every bind.
    	 */
    	private class ViewHolder{
    		ImageView avatar;
    		ImageView arrow;
    		TextView name;
    		TextView desc;
    		Button follow;
			TextView sp;
    	}
    }
}
