/*
 * Shows two swipeable lists in one ViewPager, messages (TAB_MESSAGE) and direct messages (TAB_DM),
 * each filled either from the local database by an AsyncTask or from the server through a response
 * wrapper. Tab taps and page swipes reach postPageSelect, which calls getMessageList or getDMList
 * to pick between the in-memory list, the database and a download; pull-to-refresh always
 * downloads. Response callbacks update the shared lists and paging ids, then send a code to
 * mHandler, which refreshes the adapters and ends the refresh spinner. The StaticCache counters
 * drive the unread badges and decide whether a tab refreshes; resetPullMessageLocalCache zeroes
 * them once a tab is seen.
 */
package com.vellefen.plus.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.vellefen.plus.HttpVellefenPlusService;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.adapter.DMAdapter;
import com.vellefen.plus.adapter.MessageAdapter;
import com.vellefen.plus.manager.DirectMessageManager;
import com.vellefen.plus.manager.MessageManager;
import com.vellefen.plus.manager.PushMessageManager;
import com.vellefen.plus.manager.UserManager;
import com.vellefen.plus.model.DirectMessage;
import com.vellefen.plus.model.Message;
import com.vellefen.plus.model.Note;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.util.CONSTANT;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.LogUtil;
import com.vellefen.plus.view.pull.refresh.PullToRefreshBase;
import com.vellefen.plus.view.pull.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The anonymous Handler below is created in a field initializer, which runs while the activity is
 * constructed on the UI thread, so every message it handles runs there too.
 */
@SuppressLint("HandlerLeak")
public class MessageActivity extends BaseActivity1 {

	/**
	 * 以下为消息tab页面
	 */
    ImageView mBackIcon;
    public RelativeLayout mMessageTitleLayout;
    ViewPager mViewPager;

    /**
     * Values for android.os.Message.what sent to mHandler; the negative ones end a refresh without
     * touching the lists.
     */
    public static final int FRIENDSFEED_RESPONSER_SUCCESS = 0;
    public static final int MESSAGE_RESPONSER_SUCCESS = 1;
    public static final int MESSAGE_RESPONSER_ERROR = -1;
    public static final int DM_RESPONSER_SUCCESS = 2;
    public static final int DM_RESPONSER_ERROR = -2;
    public static final int RESPONSER_NETWORK_EXCEPTION = -999;
    
    public static final int FOLLOW_RESPONSE = 10;//关注用户

    public RelativeLayout mLogoLayout;
    public ImageView mMoreIcon;

    
    RelativeLayout mTabMessageLayout;
    TextView mTabMessageTxt;
    TextView mTabMessageNewIcon;
    TextView mTabMessageSelect;
    
    
    RelativeLayout mTabDMLayout;
    TextView mTabDMTxt;
    TextView mTabDMNewIcon;
    
    
    TextView mTabDMSelect;
    
    /**
     * Page indexes; they must match the order in which initView fills mViewList, mTabViewList and
     * mTabViewSelectList.
     */
    static final int TAB_MESSAGE = 0;
    static final int TAB_DM = 1;

    int mSelectViewWidth;

    
    
    /**
     * 以下为消息Tab页面
     */
    LayoutInflater mInflater;
    
    RelativeLayout mMessageRootLayout;
    PullToRefreshListView mMessagePullToRefreshListView;//消息
    ListView mMessageListView;
    
   
    
    public ImageView mNotificationNewBut;//title界面新消息提醒按钮
    
    RelativeLayout mDMRootLayout;
    PullToRefreshListView mDMPullToRefreshListView;  //私信
    ListView mDMListView;
    
   
    
    public ImageView mCameraIcon;
    
    boolean mIsFirstStart;
    /**
     * Index of the tab now shown and of the one shown before it, both set by changeTabBg;
     * OnTabClickListener also copies mDisplayType into mLastType when the current tab is tapped
     * again.
     */
    int mDisplayType;
    int mLastType;

    
    List<Message> mMessageList = null; //消息列表
    
    MessageAdapter mMessageAdapter;
    
    
    List<DirectMessage> mDMList = null; //私信列表
    
    
    DMAdapter mDMAdapter;
    
    
    /**
     * Page size passed to both the message and the direct-message requests.
     */
    static final int COUNT_PER_PAGE = 20;
    //每次的数量
    String mDMSinceId;//私信的数据开始标记
    /**
     * "0" marks a first-page request: getDMResponse then replaces mDMList and the database rows
     * for the current user. downLoadDM sets it to the last loaded id for load-more.
     */
    String mDMMaxId = "0";//私信的数据结束标记
    String mMessageSinceId;//消息的数据开始标记
    /**
     * Null or empty means a first-page download, which getMessageResponse treats as a rebuild of
     * the list with new/read markers; otherwise it is the id of the last loaded message and
     * results are appended.
     */
    String mMessageMaxId;//消息的数据结束标记
    
    /**
     * Set to false while a download of that list is in flight and back to true by every outcome of
     * its response wrapper.
     */
    boolean mMessageClickEnable = true;
    boolean mDMClickEnable = true;
    
    
    TextView mMessageHeaderTxt;//listview header文字
    
	public ImageView mTimeLineTypeIcon;
    
    public List<TextView> mTabViewList = new ArrayList<TextView>();//tab header列表
    public List<TextView> mTabViewSelectList = new ArrayList<TextView>();//tab header 底部选择列表
    public List<View> mViewList = new ArrayList<View>();//view pager内容列表
    
    MessagePageAdapter mMessagePageAdapter;
    
    /**
     * Read from the application context when the activity object is built, so
     * VellefenPlusApplication.context must already be set by then.
     */
    String newMessageStr = VellefenPlusApplication.context.getResources().getString(R.string.message_new);
    String readedMessageStr = VellefenPlusApplication.context.getResources().getString(R.string.message_readed);
    /**
     * Marker rows inserted into mMessageList to split new from already-read messages; they are
     * built with type -1, not Message.MESSAGE_TYPE, and the same two instances are reused on every
     * rebuild.
     */
    Message newMessageTitle = new Message(newMessageStr,-1);
    Message readedMessageTitle = new Message(readedMessageStr,-1);
    int mReadedTitlePosition = 0;
    

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
        	// clear() nulls the pull views during onDestroy, so responses that arrive after that
        	// are dropped here instead of touching released views.
        	if (mMessagePullToRefreshListView == null ||
        			mDMPullToRefreshListView == null ||
        			mMessageAdapter == null ||
        			mDMAdapter == null ) {
				
        		return;
			}
        	
            switch (msg.what) {
            case RESPONSER_NETWORK_EXCEPTION://网络异常
            	if (mMessagePullToRefreshListView != null) {
            		mMessagePullToRefreshListView.onRefreshComplete();
            	}
            	
            	if( mDMPullToRefreshListView != null) {
            		mDMPullToRefreshListView.onRefreshComplete();
            	}
            	
            	break;
            	
            case MESSAGE_RESPONSER_ERROR: //response error
            	if (mMessagePullToRefreshListView != null) {
            		mMessagePullToRefreshListView.onRefreshComplete();
            	}
            	break;

            case MESSAGE_RESPONSER_SUCCESS: //message Response success
            	
            	// arg2 is position + 1 from getMessageResponse. Only a first page compared against
            	// a non-empty cache gives arg2 >= 0; the -99 default gives -98 and skips this
            	// block. Position 3 gives arg2 4, which hides the header and then shows it again
            	// with mReadedTitlePosition 4; position 0 gives 1 and the header just stays
            	// hidden.
            	if (msg.arg2 >= -1 ) {
					changeMessageTitle(0);
					if (msg.arg2 > 1 ) {
						changeMessageTitle(msg.arg2);
					}
				}
            	
            	// arg1 is the number of rows downloaded; zero means nothing new, so the list is
            	// told there is nothing more to load instead of being rebound.
            	if (msg.arg1 > 0) {
					
            		mMessageAdapter.setData(mMessageList);
				} else {
							
					mMessagePullToRefreshListView.endLoadMore();
				}
            	
                // The spinner is stopped 500 ms later rather than at once, after the adapter has
                // the new data.
                postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (mMessagePullToRefreshListView != null ) {
							mMessagePullToRefreshListView.onRefreshComplete();							
						}
					}
				}, 500);

            	
            	break;
            case DM_RESPONSER_ERROR: //Response error
            	if( mDMPullToRefreshListView != null) {
            		mDMPullToRefreshListView.onRefreshComplete();
            	}
            	
            	break;
            case DM_RESPONSER_SUCCESS: //DM Response success
            	
            	// Same handling as the message list: arg1 is the downloaded row count, zero ends
            	// load-more.
            	if (msg.arg1 > 0) {
					mDMAdapter.setData(mDMList);
				} else {

					mDMPullToRefreshListView.endLoadMore();
				}
            	
            	postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (mDMPullToRefreshListView != null) {
							
							mDMPullToRefreshListView.onRefreshComplete();
						}
					}
				}, 500);
            	
            	break;    
            	
            case FOLLOW_RESPONSE://关注用户结果返回
            	
            	// arg1 is either -1 for a failed follow or the adapter position passed to
            	// onAddIconClick, used as an index into mMessageList.
            	if (mMessageList.size() == 0) {
            		return;
            	}
            	
            	if (msg.arg1 == -1) {
    				CommonUtil.showToast(MessageActivity.this, getResources().getString(R.string.follow_faild));
    			}else{
    				CommonUtil.showToast(MessageActivity.this, getResources().getString(R.string.follow_success));
    				Message message = mMessageList.get(msg.arg1);
    				message.getFromUser().setFollowed(1);
    				// The row keeps the sender as JSON, so the flag is written there as well.
    				try {
    					message.setFromUserStr(new JSONObject(message.getFromUserStr()).put("followed", 1).toString());
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}
    				// Saves the changed row so the followed state survives reloading from the
    				// database in getMessageCache.
    				MessageManager.getInstance().update(message);
    				mMessageAdapter.setData(mMessageList);
    			} 
            	break;
            default:
            	break;
            }
            
        }
    };
    
    /**
     * Click handler passed to MessageAdapter by initCallBackLisenter; it opens note and profile
     * screens and starts follow requests.
     */
    MessageAdapter.MessageFragmentCallBack callBack = new MessageAdapter.MessageFragmentCallBack() {
		
		@Override
		public void onPhotoClick(String noteId, String userId,List<Note> list,String commentId, String commentName) {
			// Both branches look up the note with noteId in the list the adapter passed; with a
			// comment id the first match wins, otherwise the scan runs to the end and the last
			// match wins. Nothing opens when no note matches.
			if (!TextUtils.isEmpty(commentId)) {
				Intent intent = new Intent(MessageActivity.this, NoteDetailActivity.class);
				Bundle bundle = new Bundle();
				Note note = null;
				for (int i = 0;i<list.size(); i++) {
					if (list.get(i).getNote_id().equals(noteId)) {
						note = list.get(i);
						break;
					}
				}
				bundle.putSerializable("note", note);
				intent.putExtras(bundle);
				if (note != null) {
					startActivity(intent);
				}
			}else {
				
			Intent intent = new Intent(MessageActivity.this, NoteDetailActivity.class);
			Bundle bundle = new Bundle();
			Note note = null;
			for (int i = 0;i<list.size(); i++) {
				if (list.get(i).getNote_id().equals(noteId)) {
					note = list.get(i);
				}
			}
			bundle.putSerializable("note", note);
			intent.putExtras(bundle);
			if (note != null) {
				startActivity(intent);
			}
			}
		}
		
		@Override
		public void onNameClick(String commentId) {
		}
		
		@Override
		public void onHeadClick(String userId) {
			// The database query only feeds the debug log; the screen opened depends on userId
			// alone.
			List<Message> messageList = MessageManager.getInstance().queryByType(Message.MESSAGE_TYPE);
			LogUtil.debugLog(MessageActivity.this, "onHeadClick", "-- onheadclick localMessageList"+
					messageList.size());
			Intent intentPro = new Intent(MessageActivity.this, ProfileActivity.class);
			intentPro.putExtra("user_id", userId);
			startActivity(intentPro);
		}
		
		@Override
		public void onAddIconClick(String userId,int position) {
			// Both "success" and "followed_before" count as followed and pass the row position on;
			// any other status or an error sends -1. Results go through mHandler so the list and
			// adapter change on the UI thread.
			UserManager.getInstance().toFollowUser(userId, "follow", 0, new HttpResponseWrapper(){

				@Override
				public void onSuccess(String response) {
					try {
						JSONObject responseJson = new JSONObject(response).optJSONObject("response");
						android.os.Message msg = mHandler.obtainMessage();
						msg.what = FOLLOW_RESPONSE;
				    	if (!responseJson.optString("status").equals("success") &&
				    	    !responseJson.optString("status").equals("followed_before")) {
				    		msg.arg1 = -1;
				    	}else{
				    		msg.arg1 = position;
				    	} 
				    	mHandler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					
				}

				@Override
				public void onError(String error) {
					android.os.Message msg = mHandler.obtainMessage();
					msg.what = FOLLOW_RESPONSE;
					msg.arg1 = -1;
					mHandler.sendMessage(msg);
				}});
			
		}

	};
   
   
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The lists are created before initView because initView hands them to the adapters
        // through setData.
        super.onCreate(savedInstanceState);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        CommonUtil.addStack(this);
        setContentView(R.layout.message_tab_layout);
        mInflater = LayoutInflater.from(this);
        mMessageList = new ArrayList<Message>();
        mDMList = new ArrayList<DirectMessage>();
        initView();
        
        // Called with false so it also selects a starting tab and loads data, not only the badges.
        displayNewMessageIcon(false);
        
        // Makes the first onStart skip the badge refresh, because onCreate has just done the full
        // version.
        mIsFirstStart = true;
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	
    	// On later returns to the activity only the badges are redrawn; the tab and the lists are
    	// left as they were.
    	if (mIsFirstStart == false) {
    		displayNewMessageIcon(true);
		}
    	
    	mIsFirstStart = false;
    }

    protected void initView() {

        mViewPager = (ViewPager)findViewById(R.id.message_tab_pager);
        
        
        mBackIcon = (ImageView)findViewById(R.id.message_title_back_icon);
        mBackIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_finish_enter_ani,R.anim.activity_finish_exit_ani);
			}
		});

        mTabMessageLayout = (RelativeLayout)findViewById(R.id.tab_message_layout);
        mTabMessageTxt = (TextView)findViewById(R.id.tab_message_txt);
        mTabMessageNewIcon = (TextView)findViewById(R.id.tab_message_new_icon);
        mTabMessageSelect = (TextView)findViewById(R.id.tab_message_select);
        // OnTabClickListener parses the view tag as the tab index, so these two layouts must carry
        // numeric tags matching TAB_MESSAGE and TAB_DM.
        mTabMessageLayout.setOnClickListener(new OnTabClickListener());
        
        mTabDMLayout = (RelativeLayout)findViewById(R.id.tab_dm_layout);
        mTabDMTxt = (TextView)findViewById(R.id.tab_dm_txt);
        mTabDMNewIcon = (TextView)findViewById(R.id.tab_dm_new_icon);
        mTabDMSelect = (TextView)findViewById(R.id.tab_dm_select);
        mTabDMLayout.setOnClickListener(new OnTabClickListener());
        

        mMessageRootLayout = (RelativeLayout)mInflater.inflate(R.layout.message_list, null);
        mMessagePullToRefreshListView = (PullToRefreshListView)mMessageRootLayout.findViewById(R.id.message_pull_layout);
        mMessageHeaderTxt = (TextView)mMessageRootLayout.findViewById(R.id.message_list_header_title);
        mMessageListView = mMessagePullToRefreshListView.getRefreshableView();
        // Pulling the message list always downloads the first page: isRefresh true, isLoadMore
        // false, which clears mMessageMaxId.
        mMessagePullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				downLoadMessage(true,false);
				
			}
		});
        
        mDMRootLayout = (RelativeLayout)mInflater.inflate(R.layout.dm_list, null);
        mDMPullToRefreshListView = (PullToRefreshListView)mDMRootLayout.findViewById(R.id.dm_pull_list);
        mDMListView = mDMPullToRefreshListView.getRefreshableView();
        mDMPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				downLoadDM(true,false);
			}
		});
        
        
        // The insertion order here fixes the page index of each list and tab: message first at 0,
        // direct messages second at 1.
        mViewList.add(mMessageRootLayout);
        mViewList.add(mDMRootLayout);
        
        mTabViewSelectList.add(mTabMessageSelect);
        mTabViewSelectList.add(mTabDMSelect);
        mTabViewList.add(mTabMessageTxt);
        mTabViewList.add(mTabDMTxt);
        
        mMessageAdapter = new MessageAdapter(this,mInflater);
        mMessageListView.setAdapter(mMessageAdapter);
        mMessageAdapter.setData(mMessageList);
        
        mDMAdapter = new DMAdapter(this,mInflater);
        mDMListView.setAdapter(mDMAdapter);
        mDMAdapter.setData(mDMList);
        
        mMessagePageAdapter = new MessagePageAdapter();
        mViewPager.setAdapter(mMessagePageAdapter);
        // The same MessagePageAdapter object supplies the pages and listens for page changes.
        mViewPager.setOnPageChangeListener(mMessagePageAdapter);
        
        initCallBackLisenter();
    }
    
    public void initCallBackLisenter() {
    	mMessageAdapter.setMessageFragmentCallBack(callBack);
	}


    /**
     * Moves the highlight from the previous tab to the given one; position must be 0 or 1 because
     * the tab lists hold two entries.
     */
    public void changeTabBg(int position) {

        mLastType = mDisplayType;
        mDisplayType = position;

        LogUtil.debugLog(this,"changeTabBg","mDisplayType==" +mDisplayType
        		+"mLastType==" + mLastType+
        		",screenWidth" + VellefenPlusApplication.screenWidth);
        
        mTabViewList.get(mLastType).setTextColor(getResources().getColor(R.color.tab_text_color));
        mTabViewSelectList.get(mLastType).setVisibility(View.INVISIBLE);
        mTabViewList.get(mDisplayType).setTextColor(getResources().getColor(R.color.tab_text_select_color));
        mTabViewSelectList.get(mDisplayType).setVisibility(View.VISIBLE);
        

    }
    
    /**
     * tab动作事件
     * @param index
     */
    public void postTabClick(int index) {
    	
    	LogUtil.debugLog(this, "postTabClick", ",index==" + index + "--mLastType==" + mLastType);
    	
    	
    	boolean isRefresh = false;
    	
    	if (index == TAB_MESSAGE) {
    		
			// A tab resets its badge when it has unread items or when it is tapped while already
			// shown, which OnTabClickListener signals by setting mLastType to the current tab.
			if (StaticCache.messageCount > 0 ||
					mLastType == index) {

				resetPullMessageLocalCache(index);
				isRefresh = true;
			}                 

		}else if (index == TAB_DM ) {

			if (StaticCache.dmCount > 0 ||
					mLastType == index) {

				resetPullMessageLocalCache(index);
				isRefresh = true;
			}                              
		}
    	
    	
        
    	
    	if (isRefresh) {
    		if (index == TAB_MESSAGE && mMessageClickEnable) {
    			return;
    		}
			if (index == TAB_DM && mDMClickEnable) {
				
				return;
			}
		}
    	
        
    }
    
    
    /**
     * page切换事件
     * @param index
     */
    public void postPageSelect(int index) {
    	
    	LogUtil.debugLog(this, "postPageSelect", ",index==" + index + "--mLastType==" + mLastType);
    	
		if (index == TAB_MESSAGE) {
			
			// Passes isRefresh true only when the tab has unread items, so a plain swipe reuses
			// the list already in memory.
			getMessageList(StaticCache.messageCount > 0 ? true : false,false);

		} else if (index == TAB_DM) {
			
			getDMList( StaticCache.dmCount > 0 ? true : false,false);
		}
	}
	
    /**
     * 获取消息列表数据
     * @param isRefresh
     * @param isLoadMore
     */
    public void getMessageList(boolean isRefresh,boolean isLoadMore) {
		
    	LogUtil.debugLog(this, "getMessageList", "cache mMessageList.size==" +
    			mMessageList.size()+
    			",isLoadMore==" +
    			isLoadMore + 
    			",isRefresh:" + isRefresh);
    	
    	
    	// Without refresh the in-memory list is shown if it has rows; otherwise the database is
    	// read in the background.
    	if (isRefresh == false) {
			
    		if(mMessageList != null && mMessageList.size() > 0) {
   			 
    			mMessageAdapter.setData(mMessageList);
   			 
    		}else {

    			new GetMessageTask().execute(isRefresh,isLoadMore);
    			
      		}
    		
		}else {
			
			// With refresh and unread items the database is read first; GetMessageTask then resets
			// the badge. With no unread items the first page is downloaded directly.
			if (StaticCache.messageCount > 0) {

				new GetMessageTask().execute(isRefresh,isLoadMore);
			}else {

				downLoadMessage(isRefresh,isLoadMore);
			}
		}
    	
	}


    /**
     * 延迟400ms投递一个空任务，并重置当前tab的新消息提示
     */
	public void postDelayRefresh(final PullToRefreshListView pull){
		// The delayed runnable only checks pull; the badge reset below runs at once.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if(pull != null){
				}
			}
		}, 400);
		
		// Resets the tab now on screen (mDisplayType), not necessarily the tab whose list was
		// passed in.
		resetPullMessageLocalCache(mDisplayType);
	}
    
    /**
     * 从数据库获取消息列表
     * @return
     */
    public List<Message> getMessageCache(){
    	
	 	// Runs on the GetMessageTask background thread; returns null only when the query itself
	 	// returns null.
	 	List<Message> localList = MessageManager.getInstance().queryByType(Message.MESSAGE_TYPE);

    	
    	if (localList == null) {
    		
    		return null;
		}else{

			int size = localList.size();

			// parserObject() is called on each row before the list is returned, and only while
			// mMessageList exists and the query returned rows.
			if (mMessageList != null && size > 0) {
				for (int i = 0; i < size; i++) {
					Message message = localList.get(i);
					message.parserObject();
				}

				LogUtil.debugLog(this, "getMessageCache","--db mMessageList size==:" + mMessageList.size());
				
				
			}
			
	         
			return localList;
		}
    }
    

    /**
     * 下载别人@我的列表数据
     * @param isRefresh
     * @param isLoadMore
     */
	public void downLoadMessage(boolean isRefresh, boolean isLoadMore) {
		if (isLoadMore) {

			int size = mMessageList.size();

			// For load-more the last row's id becomes the page boundary; with one row or none,
			// mMessageMaxId keeps its previous value. After a first-page rebuild the marker rows
			// sit before downloaded rows, so the last row is one from the server.
			if (size > 1) {

				mMessageMaxId = mMessageList.get(size - 1).getId();
			}
		} else {
			// A null max id makes getMessageResponse treat the reply as a fresh first page.
			mMessageMaxId = null;
		}
		
		LogUtil.debugLog(this, "downLoadMessage", 
				"--mMessageSinceId==:" + mMessageSinceId +
				"--mMessageMaxId==:" + mMessageMaxId);
		
		
		mMessageClickEnable = false;
		
		HttpVellefenPlusService.getInstance().notifySelfTimeline(StaticCache.currentUserId, 0,
				COUNT_PER_PAGE, mMessageSinceId, mMessageMaxId, getMessageResponse);

	}
    
	
	/**
	 * 获取私信列表
	 * @param isRefresh
	 * @param isLoadMore
	 */
	public void getDMList(boolean isRefresh,boolean isLoadMore) {
	
    	LogUtil.debugLog(this, "getDMList", "mDMList.size==" +mDMList.size()
    			+"--isRefresh==" + isRefresh + 
    			"--isLoadMore==" + isLoadMore);
    	
		if (isRefresh == false) {
			
			if(mDMList != null && mDMList.size() > 0) {
   			 
    			mDMAdapter.setData(mDMList);
   			 
    		}else {

    			new GetDMTask().execute(isRefresh,isLoadMore);
    			
      		}
			
		} else {

			if (StaticCache.dmCount > 0) {

				new GetDMTask().execute(isRefresh,isLoadMore);
			} else {

				downLoadDM(isRefresh, isLoadMore);
			}
		}
	}
	
	/**
	 * 从数据库获取私信列表
	 * @return
	 */
	public List<DirectMessage> getDMCache(){
		
		List<DirectMessage> localList = DirectMessageManager.getInstance().queryByField("currentUserId", StaticCache.currentUserId);
	    
		if (localList != null && localList.size() > 0) {

			int size = localList.size();

			for (int i = 0; i < size; i++) {

				DirectMessage message = localList.get(i);

				message.parserObject();
			}
		}
		
		return localList;
	}	
	
	/**
	 * 下载私信列表数据
	 * @param isRefresh
	 * @param isLoadMore
	 */
	public void downLoadDM(boolean isRefresh, boolean isLoadMore) {
		
		if (isLoadMore) {
			int size = mDMList.size();
			// With an empty list the previous mDMMaxId stays, which is "0" until a load-more has
			// run.
			if (size > 0) {

				mDMMaxId = mDMList.get(size - 1).getId();
				mDMSinceId = null;
			}
		} else {

			// The "0" sentinel is restored only when rows are already loaded; an empty list keeps
			// its current max id.
			if (mDMList != null && mDMList.size() > 0) {
				mDMSinceId = null;
				mDMMaxId = "0";// 每次下拉刷新清空数据
			}
		}

		LogUtil.debugLog(this, "downLoadDM",
				          "--mDMSinceId==:" + mDMSinceId  +
				          "--mDMMaxId==:" + mDMMaxId);
		
		mDMClickEnable = false;
		// Only the max id and page size are sent; mDMSinceId is not passed to getDMTable.
		DirectMessageManager.getInstance().getDMTable(COUNT_PER_PAGE,mDMMaxId,getDMResponse);
	}
	
	/**
	 * 显示新消息图标
	 * @param isInMessageActivity 是否在消息界面 
	 */
    public void displayNewMessageIcon(boolean isInMessageActivity) {
    	
    	// Returns when the badge views are not yet bound, before initView has run.
    	if (mTabMessageNewIcon == null || mTabDMNewIcon == null) {
			return;
		}
    	
    	if (StaticCache.messageCount > 0) {
			
    		mTabMessageNewIcon.setVisibility(View.VISIBLE);
    		mTabMessageNewIcon.setText("" + StaticCache.messageCount);
    		
		}else {
			
			mTabMessageNewIcon.setVisibility(View.GONE);
		}
    	
    	if (StaticCache.dmCount > 0) {
    		
    		mTabDMNewIcon.setVisibility(View.VISIBLE);
    		mTabDMNewIcon.setText("" + StaticCache.dmCount);
		}else {
			
			mTabDMNewIcon.setVisibility(View.GONE);
		}
    	
    	// On entry, unread direct messages take priority: moving the pager to TAB_DM fires
    	// onPageSelected, which refreshes that list. Unread messages use postPageSelect directly,
    	// since page 0 is where the pager starts. With nothing unread both lists load from memory
    	// or the database.
    	if (isInMessageActivity == false) {
    		
			if (StaticCache.dmCount > 0) {
				
				mViewPager.setCurrentItem(TAB_DM);
			}else if (StaticCache.messageCount > 0){
				postPageSelect(TAB_MESSAGE);
			}else {
				getMessageList(false,false);
				getDMList(false,false);
			}
		}
		
    	
	}
    
    
    /**
     * 重置新消息图标
     * @param index
     */
    public void resetPullMessageLocalCache(int index){
    	// Zeroes both the persisted count in PushMessageManager and the StaticCache counter for
    	// the tab, then hides its badge; any other index does nothing.
    	switch (index) {
		
		case TAB_MESSAGE:
			
			PushMessageManager.getInstance().resetMessageLocalCache();
			StaticCache.messageCount = 0;
			
			
			if (mTabMessageNewIcon != null) {
				mTabMessageNewIcon.setText("");
				mTabMessageNewIcon.setVisibility(View.GONE);
			}
			
			
			break;
			
		case TAB_DM:
			
			PushMessageManager.getInstance().resetDMLocalCache();
			StaticCache.dmCount = 0;
			
			
			if (mTabDMNewIcon != null) {
				
				mTabDMNewIcon.setText("");
				mTabDMNewIcon.setVisibility(View.GONE);
				
			}
			
			
			break;
		}
	}
    
    
    /**
     * 标记@我的位置标题
     * @param position
     */
    public void changeMessageTitle(int position) {
    	
    	LogUtil.debugLog(this, "changeMessageTitle", "--readed position==" + position);
    	
    	// Any position above zero shows the list header with the new-message text and stores the
    	// position; zero or less hides it.
    	if (position > 0) {
			
    		mReadedTitlePosition = position;
    		
    		LogUtil.debugLog(this, "changeMessageTitle", 
    				"--mPullToRefreshListView==" + 
    				mMessagePullToRefreshListView.getRefreshableViewWrapper());
    		
    		
    		if (mMessageHeaderTxt != null) {
				mMessageHeaderTxt.setVisibility(View.VISIBLE);
				mMessageHeaderTxt.setText(newMessageStr);
    		}
		}else{
			
			if (mMessageHeaderTxt != null) {
				mMessageHeaderTxt.setVisibility(View.GONE);
			}
			
		}
    	
	}
    
    
    /**
     * 区分出新的消息
     * @param firstMessage
     * @param downloadMessageList
     */
    public int buildNewMessageList(Message firstMessage,List<Message> downloadMessageList) {
    	
		// Returns the index of the last downloaded message whose id equals firstMessage's, or -1
		// if none does. With downloads [a, b, X, c] and firstMessage X the result is 2, meaning a
		// and b are newer than the top cached row.
		int size = downloadMessageList.size();
		
		int position = -1;
		
		for (int i = 0; i < size; i++) {
			Message message = downloadMessageList.get(i);
			
			if (message.getId().equals(firstMessage.getId())) {
				
				position = i;
			}
		}

		
		return position;
	}
    
    /**
     * 移除新消息和已读消息标题
     */
    public void removeMessageTitle(){
    	
    	LogUtil.debugLog(this, "removeMessageTitle", "-- removeMessageTitle execute==");
    	if (mMessageList != null) {
			// Takes the shared marker instances out of the current list before a first-page
			// rebuild creates new marker positions.
			mMessageList.remove(newMessageTitle);
			mMessageList.remove(readedMessageTitle);
		}
    }
    
    
    /**
     * Only clears the StaticCache.updateDirectMessage flag when it is set.
     */
    public void updateDMTable() {
		if (StaticCache.updateDirectMessage == true) {
			
			StaticCache.updateDirectMessage = false;
		}
	}
    
    
    ResponseWrapper getMessageResponse = new HttpResponseWrapper() {
        @Override
        public void onSuccess(String response) {

            try {
                JSONObject responseJson = new JSONObject(response);
                // getJSONArray throws when "response" is missing or not an array; the catch below
                // then reports MESSAGE_RESPONSER_ERROR.
                JSONArray messageArray = responseJson.getJSONArray("response");
                int resultSize = messageArray.length();
                
                LogUtil.debugLog(MessageActivity.this, "getMessageResponse", "--message download size ==" +
                		resultSize +
                		"--mMessageMaxId==" + mMessageMaxId);
                
                List<Message> newMessageList = new ArrayList<Message>();
                List<Message> downloadMessageList = new ArrayList<Message>();
                // Stays -99 unless a first page is compared with a non-empty cache; the handler
                // receives it as arg2 = position + 1.
                int position = -99;
                if (resultSize > 0) {

   
                	for (int i = 0; i < resultSize; i++) {
                		Message message = new Message(messageArray.getJSONObject(i),Message.MESSAGE_TYPE);
                		downloadMessageList.add(message);
					}
                	

					//消息区分 新消息 已读消息
                	if (TextUtils.isEmpty(mMessageMaxId)) {
						
                		removeMessageTitle();
                		
                		// The cache is read before clearByType further down, so the comparison
                		// still sees the previous first page; swapping that order would leave
                		// nothing to compare.
                		mMessageList = MessageManager.getInstance().queryByType(Message.MESSAGE_TYPE);
                		
                		LogUtil.debugLog(MessageActivity.this, "getMessageResponse", 
                				"--  new db mMessageList.size==" + 
                				mMessageList.size());
                		
                		if (mMessageList.size() == 0) {
            
    						newMessageList.addAll(downloadMessageList);
    							
    					}else {
    						
    						position = buildNewMessageList(mMessageList.get(0) ,downloadMessageList);
    						
    						
    						LogUtil.debugLog(MessageActivity.this, "getMessageResponse", "-- position==" + position);
    						
    						// Position -1 (no overlap) or 0 (top cached row still on top) adds no
    						// markers. Otherwise, with downloads [a, b, X, c] and position 2, the
    						// list becomes [new marker, a, b, read marker, X, c]: inserting at
    						// position + 1 counts the leading new marker.
    						if (position < 1) {
    							
    							newMessageList.addAll(downloadMessageList);
							}else {
								newMessageList.add(newMessageTitle);
								newMessageList.addAll(downloadMessageList);//添加新消息
								newMessageList.add(position + 1,readedMessageTitle);//添加已读信息标题
							}
    						
    					}
                		
                		mMessageList.clear();
                		mMessageList.addAll(newMessageList);                
    	         
                    } else {
                    	
                    	// Load-more pages are appended to the list without markers.
                    	mMessageList.addAll(downloadMessageList);
                    }
               
                } 
        
                android.os.Message msg = mHandler.obtainMessage(MESSAGE_RESPONSER_SUCCESS);
                msg.arg1 = resultSize;
                msg.arg2 = position + 1;
				mHandler.sendMessage(msg);
				mMessageClickEnable = true;
				if (TextUtils.isEmpty(mMessageMaxId)) {
					
					// The database keeps only the latest first page, without marker rows, because
					// downloadMessageList never holds them. MESSAGE_TYPE here must match the type used
					// when building each Message and in queryByType.
					MessageManager.getInstance().clearByType(Message.class, Message.MESSAGE_TYPE);
					MessageManager.getInstance().insert(downloadMessageList);
				}
				
                
            } catch (JSONException e) {
            	mMessageClickEnable = true;
                e.printStackTrace();
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_RESPONSER_ERROR));
                
            }
        }

        @Override
        public void onError(String error) {

            android.os.Message msg = mHandler.obtainMessage(MESSAGE_RESPONSER_ERROR);
            mHandler.sendMessage(msg);
            mMessageClickEnable = true;
        }
        
        @Override
        public void onConnectedError(String error) {

            android.os.Message msg = mHandler.obtainMessage(RESPONSER_NETWORK_EXCEPTION);
            mHandler.sendMessage(msg);
            mMessageClickEnable = true;
        }
        
    };


	ResponseWrapper getDMResponse = new HttpResponseWrapper() {
		@Override
		public void onSuccess(String response) {
			try {
				JSONObject responseJsonObject = new JSONObject(response);
				// optJSONArray returns null when "response" is not an array; length() then throws
				// and the broad catch reports DM_RESPONSER_ERROR.
				JSONArray jsonarray = responseJsonObject.optJSONArray("response");
				int resultSize = jsonarray.length();		
				LogUtil.debugLog(MessageActivity.this,"getDMResponse","--mDMMaxIde==" + mDMMaxId);
				
				List<DirectMessage> downLoadDMList = new ArrayList<DirectMessage>();
				if (resultSize > 0 ) {
					
					// A first page replaces the list, but only when rows came back, so an empty
					// reply keeps what is shown.
					if ("0".equals(mDMMaxId)) {
						
						mDMList.clear();
					}


					
	                for (int i = 0; i < resultSize; i ++) {
	                	DirectMessage message = new DirectMessage(jsonarray.optJSONObject(i));
	                	downLoadDMList.add(message);
	                }
	                
	                mDMList.addAll(downLoadDMList);
				}
				LogUtil.debugLog(MessageActivity.this,"getDMResponse","--mDMList.size==" + mDMList.size());

				android.os.Message msg = mHandler.obtainMessage(DM_RESPONSER_SUCCESS);
				msg.arg1 = resultSize;
				mHandler.sendMessage(msg);

				// On a first page the stored rows for the current user are replaced by this
				// download, even when it is empty.
				if ("0".equals(mDMMaxId)) {
					DirectMessageManager.getInstance().deleteByCurrentUserId(StaticCache.currentUserId);
					DirectMessageManager.getInstance().insert(downLoadDMList);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendMessage(mHandler.obtainMessage(DM_RESPONSER_ERROR));
			}
			
			// Runs after both success and a caught exception, so the list accepts new requests
			// again either way.
			mDMClickEnable = true;
		}

		@Override
		public void onError(String error) {
			android.os.Message msg = mHandler.obtainMessage(DM_RESPONSER_ERROR);
			mHandler.sendMessage(msg);
			mDMClickEnable = true;
		}

		@Override
		public void onConnectedError(String error) {
			
			android.os.Message msg = mHandler.obtainMessage(RESPONSER_NETWORK_EXCEPTION);
			mHandler.sendMessage(msg);
			mDMClickEnable = true;
		}
		
	};
    
   
    
	class OnTabClickListener implements View.OnClickListener {
    	   
    	   @Override
    	   public void onClick(View v) {
    		 // The tag must be the tab index as text; a missing or non-numeric tag throws here.
    		 int index = Integer.parseInt(v.getTag().toString());
    		 
    		 LogUtil.debugLog(MessageActivity.this, "onClick", "message title on click" +
    				 v.getTag() + ",mDisplayType=" + mDisplayType +",index==" + index);
    		 
    		 // A different tab moves the pager, whose onPageSelected does the switching; tapping
    		 // the shown tab goes to postTabClick instead.
    		 if (mDisplayType != index) {
    			 
    			 mViewPager.setCurrentItem(index);
    		 }else {
    			 mLastType = mDisplayType;
    			 postTabClick(index);
			}
    	   }
    }
    
    
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    }

 
	
    /**
     * 以下为viewpager 主页面状态改变事件控制器
     */
	class MessagePageAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener  {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        	
			LogUtil.debugLog(MessageActivity.this, "onPageScrolled", "position: " + position +
					",positionOffset==" + positionOffset + 
					",positionOffsetPixels==" + positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {

        	LogUtil.debugLog(MessageActivity.this, "onPageScrolled", "position: " + position);
        	// Order matters: changeTabBg records mLastType before postPageSelect and the later tab
        	// click logic read it.
        	changeTabBg(position);
        	
        	postPageSelect(position);
        	if (position == TAB_MESSAGE) {
        		
              MobclickAgent.onEvent(MessageActivity.this, CONSTANT.addNewLabl("UMENG_EVENT_MESSAGE_MY_BUTTON_TAPPED"));
			  
			}else {
				
	          MobclickAgent.onEvent(MessageActivity.this, CONSTANT.addNewLabl("UMENG_EVENT_MESSAGE_DIRECTMESSAGE_BUTTON_TAPPED"));
			  
			}
        	
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        	
			LogUtil.debugLog(MessageActivity.this, "onPageScrollStateChanged", "state==" + state);
			
        }

        @Override
        public int getCount() {
            return mViewList!=null ? mViewList.size():0;
        }

      

        @Override
        public Object instantiateItem(View container, int position) {
        	
        	LogUtil.debugLog(MessageActivity.this, "instantiateItem", "--position==" + position);
        	
        	
        	if (mViewList != null && mViewList.size() > 0) {
				((ViewPager) container).addView(mViewList.get(position), 0);
				return mViewList.get(position);
			}
        	
        	
        	
            return null;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
        	
        	
        	
        	LogUtil.debugLog(MessageActivity.this, "destroyItem", "--position==" + position);

            ((ViewPager) container).removeView(mViewList.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


    }
	
	
	
    /**--------------- 消息tab结束--------------------*/
    
    
    
    
    
    
    
    void clear() {
    	
    	// Clears the lists and passes the empty lists to the adapters before dropping references;
    	// the nulled pull views make mHandler ignore later responses.
    	mMessageRootLayout = null;
        mMessagePullToRefreshListView = null;
        if (mMessageList != null) {
			mMessageList.clear();
			
			mMessageAdapter.setData(mMessageList);
		}
       
        mMessageList = null;
        mDMRootLayout = null;
        mDMPullToRefreshListView = null;
        if (mDMList != null) {
			mDMList.clear();

			mDMAdapter.setData(mDMList);
		}
        mDMList = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same page label is given to onPageStart here and onPageEnd in onPause, so the two
        // calls pair up.
        MobclickAgent.onPageStart("\u6d88\u606f\u9875");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        
        MobclickAgent.onPageEnd("\u6d88\u606f\u9875");
        MobclickAgent.onPause(this);
    }


	@Override
    protected void onDestroy() {
		CommonUtil.removeStack(this);

		// Runs before super.onDestroy so the handler guard already sees the nulled views when late
		// callbacks arrive.
		clear();
		
		super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    
    private class GetMessageTask extends AsyncTask<Object, Integer, List<Message>> {

		@Override
		protected List<Message> doInBackground(Object... params) {

			// Database read off the UI thread; onPostExecute then runs on the UI thread and may
			// replace mMessageList.
			return getMessageCache();
		}

		@Override
		protected void onPostExecute(List<Message> result) {
			// An empty or null cache keeps the current list and only resets the shown tab's badge;
			// a non-empty cache replaces mMessageList.
			if (result == null || result.size() == 0) {

				postDelayRefresh(mMessagePullToRefreshListView);
			}else{
					
				mMessageList = result;
				mMessageAdapter.setData(mMessageList);
			}
			
			// Unread messages are treated as seen once the cache is shown, which resets the badge
			// of the tab on screen.
			if (StaticCache.messageCount > 0) {

				
				postDelayRefresh(mMessagePullToRefreshListView);
			}
			
			super.onPostExecute(result);
		}

	}
    
    private class GetDMTask extends AsyncTask<Object, Integer, List<DirectMessage>> {

		@Override
		protected List<DirectMessage> doInBackground(Object... params) {

			// Reads the direct messages stored for StaticCache.currentUserId off the UI thread.
			return getDMCache();
		}
		
		@Override
		protected void onPostExecute(List<DirectMessage> result) {
			// Mirrors GetMessageTask: a non-empty cache replaces mDMList, otherwise only the badge
			// of the tab on screen is reset.
			if (result == null || result.size() == 0) {

				postDelayRefresh(mDMPullToRefreshListView);
			}else{

				mDMList = result;
				mDMAdapter.setData(mDMList);
			}
			
			if (StaticCache.dmCount > 0) {

				postDelayRefresh(mDMPullToRefreshListView);
			}
			
			super.onPostExecute(result);
		}

	}
    

}
