/*
 * Shows one user's profile: a header with avatar, counts, description, links and tag previews
 * above a list of that user's notes, which PhotosAdapter draws either as a wall of three-note rows
 * or as a timeline. loadData reads a user id or user name from the intent extras and starts
 * network requests. Their callbacks store results in fields and post a message code to MyHandler,
 * which redraws the matching views. The scroll listener pages in more notes at the end of the list
 * and switches between two copies of the mode bar. Follow, special follow, blacklist and report
 * actions change local state first and then send the request.
 */
package com.vellefen.plus.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.adapter.PhotosAdapter;
import com.vellefen.plus.manager.NoteManager;
import com.vellefen.plus.manager.SearchManager;
import com.vellefen.plus.manager.TagManager;
import com.vellefen.plus.manager.TopicManager;
import com.vellefen.plus.manager.UserManager;
import com.vellefen.plus.model.Note;
import com.vellefen.plus.model.Tag;
import com.vellefen.plus.model.Topic;
import com.vellefen.plus.model.User;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.ui.TimeLineAction;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.view.CircleProgress;
import com.vellefen.plus.view.DiscoverHorizontalScrollView;
import com.vellefen.plus.view.YesOrNoDialog;
import com.vellefen.volley.RequestManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener. Every clickable view, including the items of the more
 * popup menu, is routed to onClick, which dispatches on the view id.
 */
public class ProfileActivity extends BaseActivity1 implements View.OnClickListener{

    /**
     * Message codes posted to MyHandler. Each request has a group of success, timeout and error
     * codes, and the tens digit names the request: 10 user id, 20 user name, 30 profile info, 40
     * notes, 50 tags.
     */
    private static final int NOTES_RESPONSE = 40;
    private static final int NOTES_TIMEOUT_RESPONSE = 41;
    private static final int NOTES_ERROR_RESPONSE = 42;

    private static final int USER_INFO_RESPONSE = 30;
    private static final int USER_INFO_TIMEOUT_RESPONSE = 31;
    private static final int USER_INFO_ERROR_RESPONSE = 32;

    private static final int USER_NAME_RESPONSE = 20;
    private static final int USER_NAME_TIMEOUT_RESPONSE = 21;
    private static final int USER_NAME_ERROR_RESPONSE = 22;

    private static final int USER_ID_RESPONSE = 10;
    private static final int USER_ID_TIMEOUT_RESPONSE = 11;
    private static final int USER_ID_ERROR_RESPONSE = 12;
    /**
     * Single codes for follow-related updates. MyHandler has cases for FOLLOW_RESPONSE,
     * SPECIAL_FOLLOW_RESPONSE and BLACK_RESPONSE. BAN_RESPONSE has no case, so posting it redraws
     * nothing.
     */
    private static final int BAN_RESPONSE = 9;
    private static final int BLACK_RESPONSE = 8;
    private static final int SPECIAL_FOLLOW_RESPONSE = 7;
    private static final int FOLLOW_RESPONSE = 6;
    private static final int TAGS_RESPONSE = 50;
    private static final int TAGS_ERROR_RESPONSE = 52;
    private static final int TAGS_TIMEOUT_RESPONSE = 51;
    /**
     * Id of the profile on screen, read from the intent. A successful name lookup replaces it with
     * the found user's id. Every later request and every list screen opened from the header uses
     * it.
     */
    private String mUserId = "";
    /**
     * When non-empty, this takes precedence over mUserId in loadData: only the name lookup runs,
     * and the other requests wait for its answer.
     */
    private String mUserName = "";
    private static final String CACHE_USER = "cache_user";
    private static final String CACHE_ID = "cache_id";
    private static final String CACHE_NOTES = "cache_notes";
    private static final String CACHE_MAX_ID = "cache_max_id";
    private static final String CACHE_TAGS = "cache_tags";
    private static final String CACHE_NOTE_LIST = "cache_note_list";

    private ImageView mTitleBackIcon;
    private ImageView mTitleMoreIcon;
    private TextView mTitleLabel;
    /**
     * Its width, text and background change with the follow state, as set by changeFollowStatus.
     */
    private TextView mTitleFollowBtn;
    private TextView mTitleMoreSp;
    private ProgressBar mTitleProgress;
    private ImageView mCancel;

    private RelativeLayout mTitleFollowLayout;

    /**
     * Download progress circle and its cancel icon. Both are handed to TimeLineAction through the
     * download callback and hidden again by the cancel click.
     */
    private CircleProgress mProgress;
    private PhotosAdapter mAdapter;

    private ListView mListView;

    /**
     * mTimelineNotes is the flat list of loaded notes in server order. mWallNotes holds the same
     * notes grouped into rows of at most three for wall mode. Both grow together on each page and
     * are always handed to the adapter as a pair.
     */
    private List<Note> mTimelineNotes;
    private List<List<Note>> mWallNotes;
    private List<Tag> mTags;
    /**
     * Handles a note's more menu and image downloads. It is given the handler at construction, so
     * it can post messages back to this screen.
     */
    private TimeLineAction mMoreAction;
    private TimeLineAction.MoreActionCallBack mMoreActionCallBack;
    private AbsListView.OnScrollListener mOnScrollListener;
    private LayoutInflater mInflater;
    private User mUser;
    /**
     * Created in onCreate on the main thread, so its messages are handled there. Network callbacks
     * post codes to it instead of changing views themselves.
     */
    private MyHandler handler;
    //root mode
    private RelativeLayout mRootModeLayout;
    private ImageView mRootModeWall;
    private ImageView mRootModeTimeline;
    private TextView mRootModeLabel;
    /**
     * Mode bar label built as parseMoment's result, the days string, a comma, the note count and
     * the moments string. It is shown in both copies of the mode bar.
     */
    private String moment = "";
    //head view
    private TextView mHeadModeLabel;
    private View mHeadView;
    private ImageView mAvatarLabel;
    private RelativeLayout mBindLayout;
    private ImageView mVipLabel;
    private TextView mVipDesc;
    private ImageView mSinaIcon;
    /**
     * There are two copies of the wall/timeline switch. This one scrolls with the header, while
     * mRootModeLayout stays pinned over the list. onScroll shows exactly one of them, and a click
     * on either copy updates the selection of both.
     */
    private RelativeLayout mHeadModeLayout;
    private ImageView mHeadModeWall;
    private ImageView mHeadModeTimeline;
    private DiscoverHorizontalScrollView mTagPreviews;
    //more menu
    private TextView mMoreDM;
    private TextView mMoreSpecial;
    private TextView mMoreBlack;
    private TextView mMoreBan;
    private View mMoreLayout;
    /**
     * A new popup is built around the same mMoreLayout on each tap of the more icon. The menu item
     * handlers dismiss whichever instance was created last.
     */
    private PopupWindow mMorePop;
    //star
    private ImageView mSpecialIcon;
    private ImageView mAvatar;

    private TextView mName;//名字
    private TextView mLocation;//地区
    private RelativeLayout mPhotoNumLayout;//照片数
    private RelativeLayout mFollowingLayout;//关注
    private RelativeLayout mFollowerLayout;//粉丝
    private RelativeLayout mFavourLayout;//喜欢
    private TextView mPhotosNum;
    private TextView mFollowingNum;
    private TextView mFollowerNum;
    private TextView mFavourNum;
    private TextView mDescription;//描述
    private TextView mWeiboAddress;//微博地址
    private TextView mOnlyWeibo;//只有微博，没有其他地址
    private TextView mTagLabel;//标签
    private TextView mHeadModeTopSp;//上面的分割线
    private RelativeLayout mTagLayout;//标签布局
    private TextView mTagPress;//标签加载更多
    private View mFootView;
    /**
     * Height of the pinned mode bar in pixels. onScroll uses it as the cutoff for the header, and
     * the photo count click uses it as the top offset when jumping to the notes.
     */
    private int mModeBarHeight=0;
    /**
     * Whether this user is on the viewer's blacklist. It is set from the profile info's ban field
     * and toggled from the more menu, and it decides the label of the blacklist item.
     */
    private boolean isBlack = false;
    /**
     * Paging cursor: the note id of the last loaded note. It starts as "0" and is updated by
     * loadMoreData before each request.
     */
    private String mMaxId = "0";
    /**
     * Set once any kept tag has a picture and never cleared. While it is false, the tag strip
     * stays hidden even when tags exist.
     */
    private boolean showTagsPreview = false;
    /**
     * The order of steps matters. The handler and mTitleFollowLayout must exist before
     * TimeLineAction receives them. initListener must run before setActionCallBack, which would
     * otherwise get null, and before initView installs mOnScrollListener. initAdapter must run
     * before initView calls setAdapter. The views must be found before loadData hides title
     * controls on one's own profile.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_activity_layout);
        // Drops the window background, so only the layout draws behind the content.
        getWindow().setBackgroundDrawable(null);
        mModeBarHeight = getResources().getDimensionPixelSize(R.dimen.mode_bar_height);
        mInflater = LayoutInflater.from(this);
        handler = new MyHandler(this);
        mWallNotes = new ArrayList<>();
        mTimelineNotes = new ArrayList<>();
        mTags = new ArrayList<>();
        mTitleFollowLayout = (RelativeLayout)findViewById(R.id.profile_activity_title_follow_layout);
        mMoreAction = new TimeLineAction(this,mInflater,handler,mTitleFollowLayout);
        initListener();
        mMoreAction.setActionCallBack(mMoreActionCallBack);
        initAdapter();
        initView();
        loadData();
    }

    private void initView() {
        mTitleBackIcon = (ImageView)findViewById(R.id.profile_activity_title_back_icon);
        mTitleBackIcon.setOnClickListener(this);
        mTitleMoreIcon = (ImageView)findViewById(R.id.profile_activity_title_more_icon);
        mTitleMoreIcon.setOnClickListener(this);
        mTitleLabel = (TextView)findViewById(R.id.profile_activity_title_label);
        mTitleLabel.setText(R.string.profile);
        mTitleFollowBtn = (TextView)findViewById(R.id.profile_activity_title_follow_btn);
        mTitleFollowBtn.setOnClickListener(this);
        mTitleProgress = (ProgressBar)findViewById(R.id.profile_activity_title_progress);
        mTitleMoreSp = (TextView)findViewById(R.id.profile_activity_title_more_sp);
        mListView = (ListView)findViewById(R.id.profile_activity_listview);
        mRootModeLayout = (RelativeLayout)findViewById(R.id.profile_activity_root_mode_layout);
        mRootModeLabel = (TextView)findViewById(R.id.profile_activity_root_mode_label);
        mRootModeWall = (ImageView)findViewById(R.id.profile_activity_root_mode_wall);
        mRootModeWall.setOnClickListener(this);
        mRootModeTimeline = (ImageView)findViewById(R.id.profile_activity_root_mode_timeline);
        mRootModeTimeline.setOnClickListener(this);
        //head view
        mHeadView = mInflater.inflate(R.layout.profile_activity_head_layout,null);
        mAvatar = (ImageView)mHeadView.findViewById(R.id.profile_activity_head_avatar);
        mAvatar.setOnClickListener(this);
        mAvatarLabel = (ImageView)mHeadView.findViewById(R.id.profile_activity_head_avatar_label);
        mVipLabel = (ImageView)mHeadView.findViewById(R.id.profile_activity_head_avatar_vip_label);
        mName = (TextView)mHeadView.findViewById(R.id.profile_activity_head_name);
        mLocation = (TextView)mHeadView.findViewById(R.id.profile_activity_head_location);
        mSpecialIcon = (ImageView)mHeadView.findViewById(R.id.profile_activity_head_star);
        mPhotoNumLayout = (RelativeLayout)mHeadView.findViewById(R.id.profile_activity_head_photonum_layout);
        mPhotoNumLayout.setOnClickListener(this);
        mFollowingLayout = (RelativeLayout)mHeadView.findViewById(R.id.profile_activity_head_following_layout);
        mFollowingLayout.setOnClickListener(this);
        mFollowerLayout = (RelativeLayout)mHeadView.findViewById(R.id.profile_activity_head_follower_layout);
        mFollowerLayout.setOnClickListener(this);
        mFavourLayout = (RelativeLayout)mHeadView.findViewById(R.id.profile_activity_head_favour_layout);
        mFavourLayout.setOnClickListener(this);
        mPhotosNum = (TextView)mHeadView.findViewById(R.id.profile_activity_head_photonum_num);

        mFollowingNum = (TextView)mHeadView.findViewById(R.id.profile_activity_head_following_num);
        mFollowerNum = (TextView)mHeadView.findViewById(R.id.profile_activity_head_follower_num);
        mFavourNum = (TextView)mHeadView.findViewById(R.id.profile_activity_head_favour_num);

        mVipDesc = (TextView)mHeadView.findViewById(R.id.profile_activity_head_vip_desc);
        mDescription = (TextView)mHeadView.findViewById(R.id.profile_activity_head_description);

        mBindLayout = (RelativeLayout)mHeadView.findViewById(R.id.profile_activity_head_bind_layout);
        mBindLayout.setOnClickListener(this);
        mWeiboAddress = (TextView)mBindLayout.findViewById(R.id.profile_activity_head_bind_weibo_web);
        mWeiboAddress.setOnClickListener(this);
        mSinaIcon = (ImageView)mBindLayout.findViewById(R.id.profile_activity_head_bind_sina_icon);
        mSinaIcon.setOnClickListener(this);
        mOnlyWeibo = (TextView)mHeadView.findViewById(R.id.profile_activity_head_bind_only);//只有新浪微博

        mTagLayout = (RelativeLayout)mHeadView.findViewById(R.id.profile_activity_head_tag_container);//有Tag
        mTagPress = (TextView)mHeadView.findViewById(R.id.profile_activity_head_tag_container_press);//TagList
        mTagPress.setOnClickListener(this);
        mTagLabel = (TextView)mHeadView.findViewById(R.id.profile_activity_head_tag_label);

        mTagPreviews = (DiscoverHorizontalScrollView)mHeadView.findViewById(R.id.profile_activity_head_tag_previews);

        mHeadModeTopSp = (TextView)mHeadView.findViewById(R.id.profile_activity_head_head_mode_top_sp);
        mHeadModeLayout = (RelativeLayout)mHeadView.findViewById(R.id.profile_activity_head_head_mode_layout);//悬停
        mHeadModeLabel = (TextView)mHeadView.findViewById(R.id.profile_activity_head_head_mode_label);
        mHeadModeWall = (ImageView)mHeadView.findViewById(R.id.profile_activity_head_head_mode_wall);
        mHeadModeWall.setOnClickListener(this);
        mHeadModeTimeline = (ImageView)mHeadView.findViewById(R.id.profile_activity_head_head_mode_timeline);
        mHeadModeTimeline.setOnClickListener(this);
        mHeadView.setOnClickListener(this);
        // The header and footer are added before setAdapter, because ListView on older platform
        // versions rejects headers added after an adapter is set.
        mListView.addHeaderView(mHeadView);
        //footview
        mFootView = mInflater.inflate(R.layout.listview_foot_view,null);
        mListView.addFooterView(mFootView);

        mListView.setAdapter(mAdapter);
        //download
        mProgress = (CircleProgress)findViewById(R.id.profile_activity_download_progressbar);
        mCancel = (ImageView)findViewById(R.id.profile_activity_download_cancel_icon);
        mCancel.setOnClickListener(this);

        // Installed only now, because mOnScrollListener is built in initListener and reads
        // mHeadView and both mode layouts, which are bound above.
        mListView.setOnScrollListener(mOnScrollListener);

        // Wall mode starts as the selection on both switches. The click handlers compare against
        // these flags and call changeMode only when the selection actually changes.
        mHeadModeWall.setSelected(true);
        mHeadModeTimeline.setSelected(false);
        mRootModeWall.setSelected(true);
        mRootModeTimeline.setSelected(false);
        // The menu is inflated here so its items can be relabelled by stuffUserContainer and
        // changeBlackStatus before the menu is ever shown.
        initMorePopContainer();

    }

    /**
     * Inflates the more menu layout once and binds its four items (direct message, special follow,
     * blacklist, report) to onClick. The PopupWindow that shows it is built in onClick.
     */
    @SuppressWarnings("deprecation")
    private void initMorePopContainer() {
        mMoreLayout = mInflater.inflate(R.layout.profile_fragment_more_pop,null);
        mMoreDM = (TextView)mMoreLayout.findViewById(R.id.profile_fragment_more_dm);
        mMoreDM.setOnClickListener(this);
        mMoreSpecial = (TextView)mMoreLayout.findViewById(R.id.profile_fragment_more_follow);
        mMoreSpecial.setOnClickListener(this);
        mMoreBlack = (TextView)mMoreLayout.findViewById(R.id.profile_fragment_more_blcak);
        mMoreBlack.setOnClickListener(this);
        mMoreBan = (TextView)mMoreLayout.findViewById(R.id.profile_fragment_more_ban);
        mMoreBan.setOnClickListener(this);
    }
    /**
     * Builds the scroll listener and the download callback. They are attached later, in initView
     * and onCreate.
     */
    private void initListener() {
        mOnScrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading through RequestManager is paused while the list is flung or
                // dragged. It resumes when the list settles, and the adapter is then notified so
                // the visible rows redraw with loading turned on.
                switch (scrollState){
                    case SCROLL_STATE_FLING:
                        RequestManager.setLoad(false);

                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        RequestManager.setLoad(false);
                        break;
                    case SCROLL_STATE_IDLE:
                        // getCount includes the header and footer, so this fires when the footer
                        // is the last visible item. For example, with 1 header, 6 wall rows and 1
                        // footer, the count is 8, and the check passes at last visible position 7
                        // if no page is loading.
                        if (view.getLastVisiblePosition() == view.getCount() - 1 && !loading) {
                            loadMoreData();
                            if (mFootView.getVisibility()!=View.VISIBLE) {
                                mFootView.setVisibility(View.VISIBLE);
                            }
                        }
                        RequestManager.setLoad(true);
                        mAdapter.notifyDataSetChanged();
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mHeadView != null) {
                    // The header's own bar is used while the header is the first visible item and
                    // its bottom is still below the pinned bar's height; otherwise the pinned bar
                    // replaces it. For example, with a bar 48 px high, a header bottom at 120
                    // keeps the header bar, and a bottom at 40 switches to the pinned one.
                    if(mHeadView.getBottom()>mModeBarHeight && view.getFirstVisiblePosition()<1) {
                        if (mRootModeLayout.getVisibility() != View.INVISIBLE) {
                            mRootModeLayout.setVisibility(View.INVISIBLE);
                        }
                        if (mHeadModeLayout.getVisibility() != View.VISIBLE) {
                            mHeadModeLayout.setVisibility(View.VISIBLE);
                        }

                    } else {
                        if (mRootModeLayout.getVisibility() != View.VISIBLE) {
                            mRootModeLayout.setVisibility(View.VISIBLE);
                        }
                        if (mHeadModeLayout.getVisibility() != View.INVISIBLE) {
                            mHeadModeLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                }

            }
        };
        // Forwards a download request from TimeLineAction back to it, together with this screen's
        // progress circle and cancel icon.
        mMoreActionCallBack = new TimeLineAction.MoreActionCallBack() {
            @Override
            public void downloadCallBack(String url, String name, String id) {
                if (mMoreAction != null) {
                    mMoreAction.downloadImageview(url,name,id,mProgress,mCancel);

                }
            }
        };
    }
    /**
     * Starts true so that reaching the end of the list does nothing until the first notes request
     * has answered and cleared it.
     */
    private boolean loading = true;
    /**
     * Requests the next page of up to 18 notes after the last loaded note and appends it to both
     * lists. The parsing, trimming and row grouping are the same as in the first-page request in
     * loadData.
     */
    private void loadMoreData(){
        // Nothing is requested, and loading keeps its value, when two or fewer notes are loaded.
        // For example, a list of one note returns here, while three notes go on to the request.
        if (mTimelineNotes == null || mTimelineNotes.size()<=2) {
            return;
        }
        // loading blocks a second request from the scroll listener until this one's success,
        // parse error, server error or connection error clears it.
        loading = true;
        // The id of the last note loaded is the cursor for the next page. It is also kept in
        // mMaxId.
        mMaxId = mTimelineNotes.get(mTimelineNotes.size()-1).getNote_id();
        NoteManager.getInstance().getUserNotes(mUserId, 18,mMaxId,
                new HttpResponseWrapper() {
                    @Override
                    public void onSuccess(String successJson) {
                        try {
                            JSONArray jsonArray = new JSONObject(successJson).optJSONArray("response");
                            int length = jsonArray.length();
                            List<Note> tempNotes = new ArrayList<>();
                            // Only the first 18 entries are read, which matches the page size
                            // requested.
                            for (int i=0;i<length && i<18;i++){
                                Note note = new Note(jsonArray.optJSONObject(i));
                                tempNotes.add(note);
                            }
                            // Drops trailing notes so the page splits evenly into rows of three.
                            // For example, 17 notes leave a residue of 2 and become 15 (five
                            // rows), and 4 notes become 3. Pages of three or fewer are kept whole,
                            // so 2 notes make one short row. Dropped notes are not added, and the
                            // next cursor is the last kept note's id.
                            if (tempNotes.size()>3) {
                                int residue = tempNotes.size()%3;
                                for (int i=0;i<residue;i++){
                                    tempNotes.remove(tempNotes.size()-1);
                                }
                            }
                            // Appended before grouping, so both lists receive the same kept notes
                            // in the same order.
                            mTimelineNotes.addAll(tempNotes);
                            int size = tempNotes.size();
                            // Row i takes notes 3i to 3i+2. The outer loop runs past the last row
                            // and stops at the first empty one. For example, 15 notes make rows 0
                            // to 4. At i=5, the inner loop starts at 15, adds nothing, and the
                            // loop breaks.
                            for (int i=0;i<size;i++){
                                List<Note> notes = new ArrayList<>();
                                for (int j = i*3;j<(i+1)*3 && j<size;j++){
                                    notes.add(tempNotes.get(j));
                                }
                                if (notes.size()>0) {
                                    mWallNotes.add(notes);
                                }else {
                                    break;
                                }
                            }
                            // The views are updated by the handler on NOTES_RESPONSE, not in this
                            // callback.
                            Message message = handler.obtainMessage();
                            message.what = NOTES_RESPONSE;
                            handler.sendMessage(message);
                            loading = false;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loading = false;
                            Message message = handler.obtainMessage();
                            message.what = NOTES_ERROR_RESPONSE;
                            handler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onError(String errorJson) {
                        loading = false;
                        Message message = handler.obtainMessage();
                        message.what = NOTES_ERROR_RESPONSE;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onConnectedError(String exception) {
                        super.onConnectedError(exception);
                        loading = false;
                        Message message = handler.obtainMessage();
                        message.what = NOTES_ERROR_RESPONSE;
                        handler.sendMessage(message);
                    }
                }
        );
    }

    /**
     * Fills the header and title from a User: avatar, name, location, follow and special state,
     * counts, description, mode bar label, VIP or gender badge, and the link row. Null changes
     * nothing. On one's own profile it also hides the follow and more controls.
     */
    private void stuffUserContainer(User mUser) {
        if (mUser!=null) {
            String url = CommonUtil.imageUrlAdapter(mUser.getAvatar(), 0);
            // The default avatar is used both while the image loads and when loading fails.
            Drawable drawable = getResources().getDrawable(R.drawable.avatar_default_96);
            RequestManager.loadImage(url, RequestManager.getImageListener(mAvatar, drawable, drawable));
            mName.setText(mUser.getName());
            mLocation.setText(mUser.getLocation());
            changeSpecialStatus(mUser);
            changeFollowStatus(mUser);
            // Repeats the own-profile check from loadData, because on the name path the id is
            // known only after the lookup.
            if (StaticCache.currentUserId.equals(mUser.getUser_id())) {
                mTitleFollowLayout.setVisibility(View.GONE);
                mTitleMoreIcon.setVisibility(View.GONE);
                mTitleMoreSp.setVisibility(View.GONE);
            }
            // A count of zero or below shows as 0. For example, a note count of -1 shows "0", and
            // 12 shows "12". The following, follower and favour counts below follow the same rule.
            if (mUser.getNote_c() > 0) {
                mPhotosNum.setText(String.valueOf(mUser.getNote_c()));
            } else {
                mPhotosNum.setText(String.valueOf(0));
            }
            if (mUser.getFollowing_c() > 0) {
                mFollowingNum.setText(String.valueOf(mUser.getFollowing_c()));
            } else {
                mFollowingNum.setText(String.valueOf(0));
            }
            if (mUser.getFollowers_c() > 0) {
                mFollowerNum.setText(String.valueOf(mUser.getFollowers_c()));
            } else {
                mFollowerNum.setText(String.valueOf(0));
            }
            if (mUser.getFavour_c() > 0) {
                mFavourNum.setText(String.valueOf(mUser.getFavour_c()));
            } else {
                mFavourNum.setText(String.valueOf(0));
            }
            // An empty or null description hides the view instead of leaving a blank line.
            if (!TextUtils.isEmpty(mUser.getDescription())) {
                mDescription.setText(mUser.getDescription());
            } else {
                mDescription.setVisibility(View.GONE);
            }
            // Rebuilt here on both the id path and the name path. The name lookup has already
            // built the same string before this runs.
            moment = CommonUtil.parseMoment(Long.valueOf(mUser.getCreated_at()))
                        + " " + getResources().getString(R.string.days) + ", "
                        + mUser.getNote_c() + " " + getResources().getString(R.string.moments);
            mRootModeLabel.setText(moment);
            mHeadModeLabel.setText(moment);
            // A non-zero VIP flag hides the gender badge. Flags 1, 2 and 3 each pick their own
            // icon and show the VIP description; any other non-zero value hides the description.
            // With flag 0, the gender picks the badge, and both VIP views are hidden.
            if (mUser.getVipFlag() != 0) {
                mAvatarLabel.setVisibility(View.INVISIBLE);
                switch (mUser.getVipFlag()) {
                    case 1:
                        mVipLabel.setImageResource(R.drawable.profile_icon_vip_yellow_s);
                        mVipDesc.setText(mUser.getVipDescription());
                        break;
                    case 2:
                        mVipLabel.setImageResource(R.drawable.profile_icon_vip_blue_s);
                        mVipDesc.setText(mUser.getVipDescription());
                        break;
                    case 3:
                        mVipLabel.setImageResource(R.drawable.profile_icon_daren_s);
                        mVipDesc.setText(mUser.getVipDescription());
                        break;
                    default:
                        mVipDesc.setVisibility(View.GONE);
                        break;
                }
                // The title of the tag section depends on gender: "m", "f", or any other value.
                if (mUser.getGender().equals("m")) {
                    mTagLabel.setText(R.string.his_topic);
                } else if (mUser.getGender().equals("f")) {
                    mTagLabel.setText(R.string.her_topic);
                } else {
                    mTagLabel.setText(R.string.tade_topic);
                }
            } else {
                if (mUser.getGender().equals("m")) {
                    mAvatarLabel.setImageResource(R.drawable.profile_avatar_male);
                    mTagLabel.setText(R.string.his_topic);
                    mVipDesc.setVisibility(View.GONE);
                    mVipLabel.setVisibility(View.GONE);
                } else if (mUser.getGender().equals("f")) {
                    mAvatarLabel.setImageResource(R.drawable.profile_avatar_female);
                    mTagLabel.setText(R.string.her_topic);
                    mVipDesc.setVisibility(View.GONE);
                    mVipLabel.setVisibility(View.GONE);
                } else {
                    mAvatarLabel.setImageResource(R.drawable.profile_avatar_asexuality);
                    mTagLabel.setText(R.string.tade_topic);
                    mVipDesc.setVisibility(View.GONE);
                    mVipLabel.setVisibility(View.GONE);
                }
            }

            // The link row has four cases. A web address and a Sina id show the web text with the
            // Sina icon. Only a Sina id turns the whole row into one button that shows mOnlyWeibo.
            // Only a web address shows its text. Neither hides the row. For example, an empty web
            // value with a Sina id takes the second branch.
            if (mWeiboAddress != null && mSinaIcon != null && mBindLayout != null && mOnlyWeibo != null) {
                if (mUser.getWeb().length() > 0 && mUser.getSina_id().length() > 0) {
                    mWeiboAddress.setVisibility(View.VISIBLE);
                    mSinaIcon.setVisibility(View.VISIBLE);
                    mWeiboAddress.setText(mUser.getWeb());
                } else if (mUser.getSina_id().length() > 0) {
                    // Gets a pressed-state background and zero padding so the whole row acts as
                    // one button. Its click opens the Sina page through the bind layout case in
                    // onClick.
                    mBindLayout.setBackgroundResource(R.drawable.profile_head_info_button_selector);
                    mBindLayout.setOnClickListener(this);
                    mBindLayout.setPadding(0, 0, 0, 0);
                    mOnlyWeibo.setVisibility(View.VISIBLE);
                } else if (mUser.getWeb().length() > 0) {
                    mWeiboAddress.setVisibility(View.VISIBLE);
                    mWeiboAddress.setText(mUser.getWeb());
                } else {
                    mBindLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * When the user is special, shows the star and offers to cancel in the menu. Otherwise it
     * hides the star with INVISIBLE, which keeps its space, and offers to add.
     */
    private void changeSpecialStatus(User mUser){
        if (mUser!=null) {
            if (mUser.isSpecial()) {
                mSpecialIcon.setVisibility(View.VISIBLE);
                mMoreSpecial.setText(R.string.cancel_special_follow);
            } else {
                mSpecialIcon.setVisibility(View.INVISIBLE);
                mMoreSpecial.setText(R.string.add_special_follow);
            }
        }
    }
    /**
     * Swaps the title progress for the follow button and styles the button by follow state. Mutual
     * following (followed and following both 1) and one-way following each give a 74 dp text
     * button with 8 dp side padding. Not following gives a 49 dp icon-only button. New layout
     * params are built on every call, so the width follows the state.
     */
    private void changeFollowStatus(User mUser){
        if (mUser != null) {
            mTitleProgress.setVisibility(View.GONE);
            mTitleFollowBtn.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTitleFollowBtn.getLayoutParams();
            if (mUser != null) {
                if (mUser.getFollowed() == 1 && mUser.getFollowing() == 1) {
                    //相互关注
                    mTitleFollowBtn.setBackgroundResource(R.drawable.navbar_icon_selector);
                    params = new RelativeLayout.LayoutParams(CommonUtil.dpToPixels(74),ViewGroup.LayoutParams.MATCH_PARENT);
                    mTitleFollowBtn.setText(R.string.mutual_follow);
                    mTitleFollowBtn.setBackgroundResource(R.drawable.navbar_icon_selector);
                    mTitleFollowBtn.setPadding(CommonUtil.dpToPixels(8), 0, CommonUtil.dpToPixels(8), 0);
                } else if (mUser.getFollowed() == 1) {
                    //单向关注
                    mTitleFollowBtn.setBackgroundResource(R.drawable.navbar_icon_selector);
                    params = new RelativeLayout.LayoutParams(CommonUtil.dpToPixels(74),ViewGroup.LayoutParams.MATCH_PARENT);
                    mTitleFollowBtn.setText(R.string.profile_following);
                    mTitleFollowBtn.setBackgroundResource(R.drawable.navbar_icon_selector);
                    mTitleFollowBtn.setPadding(CommonUtil.dpToPixels(8), 0, CommonUtil.dpToPixels(8), 0);
                } else {
                    //未关注
                    mTitleFollowBtn.setBackgroundResource(R.drawable.navbar_icon_follow_selector);
                    params = new RelativeLayout.LayoutParams(CommonUtil.dpToPixels(49),ViewGroup.LayoutParams.MATCH_PARENT);
                    mTitleFollowBtn.setText("");
                    mTitleFollowBtn.setBackgroundResource(R.drawable.navbar_icon_follow_selector);
                    mTitleFollowBtn.setPadding(0,0,0,0);
                }
            }
            mTitleFollowBtn.setLayoutParams(params);
        }
    }
    /**
     * Only relabels the blacklist menu item. The callers keep isBlack up to date.
     */
    private void changeBlackStatus(boolean isBlack){
        if (isBlack) {
            mMoreBlack.setText(R.string.cancel_black_list);
        }else {
            mMoreBlack.setText(R.string.add_black_list);
        }
    }
    /**
     * The tag strip and the divider above the mode bar show only when there are tags and
     * showTagsPreview is set; otherwise all three views are hidden. Tapping a preview opens that
     * tag's notes for this user.
     */
    private void stuffTagPreviews(List<Tag> mTags) {
        if (mTags!=null && mTags.size()>0 && showTagsPreview) {
            mTagLayout.setVisibility(View.VISIBLE);
            mTagPreviews.setVisibility(View.VISIBLE);
            mHeadModeTopSp.setVisibility(View.VISIBLE);
            mTagPreviews.stuffTagsContainer(mTags, 100, 75, R.drawable.mask_profile_tag,
                    new DiscoverHorizontalScrollView.TagClickCallBack() {
                        @Override
                        public void onTagClick(Tag tag) {
                            Intent intent = new Intent(ProfileActivity.this,TagNotesActivity.class);
                            Bundle bundle = new Bundle();
                            // USER_TAG_TIMELINE together with the user id opens this user's notes for the
                            // tag. Timeline tag taps open TAG_TIMELINE without a user id.
                            bundle.putInt("type",TagNotesActivity.USER_TAG_TIMELINE);
                            bundle.putString("tag",tag.getTagName());
                            bundle.putString("tag_id",tag.getTagId());
                            bundle.putString("user_id",mUserId);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
        }else {
            mTagLayout.setVisibility(View.GONE);
            mTagPreviews.setVisibility(View.GONE);
            mHeadModeTopSp.setVisibility(View.GONE);
        }
    }
    /**
     * Reads the intent and starts loading. With a user name, only the name lookup runs here, and
     * USER_NAME_RESPONSE starts the rest. With only an id, four requests start at once: profile,
     * profile info, tags and the first notes page. With no extras, or with neither value, nothing
     * loads.
     */
    private void loadData(){
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null){
            // Missing extras become empty strings, so the checks below test for emptiness.
            mUserId = bundle.getString("user_id","");
            mUserName = bundle.getString("user_name","");

            // Nothing loads while StaticCache.currentUserId is null.
            if (StaticCache.currentUserId == null||mUserId==null){
                return;
            }
            // On one's own profile, the follow and more controls are hidden before any data
            // arrives.
            if (StaticCache.currentUserId.equals(mUserId)) {
                mTitleFollowLayout.setVisibility(View.GONE);
                mTitleMoreIcon.setVisibility(View.GONE);
                mTitleMoreSp.setVisibility(View.GONE);
            }
            //处理name
            if (!TextUtils.isEmpty(mUserName)){
                // Looks up a user by name. The answer's "response" object holds a "user" entry,
                // which is JSON null when there is no match.
                SearchManager.getInstance().searchUserThroughName(mUserName, "name", new HttpResponseWrapper() {
                    @Override
                    public void onSuccess(String successJson) {
                        try {
                            JSONObject response = new JSONObject(successJson).optJSONObject("response");
                            // A response with no user leaves mUser null, and stuffUserContainer
                            // then changes nothing. mUserId is overwritten only when a user is
                            // found.
                            if (!response.isNull("user")) {
                                mUser = new User(response.optJSONObject("user"));
                                moment = CommonUtil.parseMoment(Long.valueOf(mUser.getCreated_at()))
                                        + " " + getResources().getString(R.string.days) + ", "
                                        + mUser.getNote_c() + " " + getResources().getString(R.string.moments);
                                // From here on, mUserId is the id of the found user. The follow-up
                                // requests and the list screens opened from the header use it.
                                mUserId = mUser.getUser_id();
                            }else {
                                mUser = null;
                            }
                            // USER_NAME_RESPONSE is sent whether or not a user was found. The
                            // handler then uses whatever mUserId holds at that point.
                            Message message = handler.obtainMessage();
                            message.what = USER_NAME_RESPONSE;
                            handler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Message message = handler.obtainMessage();
                            message.what = USER_NAME_ERROR_RESPONSE;
                            handler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onError(String errorJson) {
                        Message message = handler.obtainMessage();
                        message.what = USER_NAME_ERROR_RESPONSE;
                        handler.sendMessage(message);

                    }

                    @Override
                    public void onConnectedError(String exception) {
                        super.onConnectedError(exception);
                        Message message = handler.obtainMessage();
                        message.what = USER_NAME_TIMEOUT_RESPONSE;
                        handler.sendMessage(message);
                    }
                });
                // The id path below is skipped. The handler starts those requests once the name
                // has been resolved.
                return;
            }
            if (!TextUtils.isEmpty(mUserId)) {
                //mUserId 已存在
                UserManager.getInstance().getUserProfile(mUserId,1,
                        new HttpResponseWrapper() {
                            @Override
                            public void onSuccess(String successJson) {
                                try {
                                    JSONObject json = new JSONObject(successJson);
                                    JSONObject response = json.optJSONObject("response");
                                    User user = new User(response.optJSONObject("user"));
                                    // Updates an existing User in place; otherwise builds a new
                                    // one from the same JSON object.
                                    if (mUser!=null) {
                                        mUser.copy(user);
                                    }else {
                                        mUser = new User(response.optJSONObject("user"));
                                    }
                                    Message message = handler.obtainMessage();
                                    message.what = USER_ID_RESPONSE;
                                    handler.sendMessage(message);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Message message = handler.obtainMessage();
                                    message.what = USER_ID_ERROR_RESPONSE;
                                    handler.sendMessage(message);
                                }
                            }

                            @Override
                            public void onError(String errorJson) {
                                Message message = handler.obtainMessage();
                                message.what = USER_ID_ERROR_RESPONSE;
                                handler.sendMessage(message);
                            }

                            @Override
                            public void onConnectedError(String exception) {
                                super.onConnectedError(exception);
                                Message message = handler.obtainMessage();
                                message.what = USER_ID_ERROR_RESPONSE;
                                handler.sendMessage(message);
                            }
                        }
                );

                // get user profile info
                UserManager.getInstance().getUserProfileInfo(mUserId, new HttpResponseWrapper() {
                    @Override
                    public void onSuccess(String successJson) {
                        try {
                            JSONObject jsonObject = new JSONObject(successJson);
                            JSONObject response = jsonObject.optJSONObject("response");
                            int ban = response.optInt("ban");
                            if (ban == 1) {
                                isBlack = true;
                            } else {
                                isBlack = false;
                            }
                            Message message = handler.obtainMessage();
                            message.what = USER_INFO_RESPONSE;
                            handler.sendMessage(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String errorJson) {

                    }

                    @Override
                    public void onConnectedError(String exception) {
                        super.onConnectedError(exception);
                    }
                });
                //tag list
                TagManager.getInstance().getUserTagList(mUserId, 8, "", 1, new HttpResponseWrapper() {
                    @Override
                    public void onSuccess(String successJson) {
                        try {
                            JSONObject json = new JSONObject(successJson);
                            JSONArray jsonArray = json.optJSONArray("response");
                            // The tag list is replaced, not appended.
                            mTags.clear();
                            for (int i=0;i<jsonArray.length();i++) {
                                JSONObject jsonObject = jsonArray.optJSONObject(i);
                                if (jsonObject!=null){
                                    Tag tag = new Tag(jsonObject);
                                    if (tag.getTagType()!=10 && tag.getTagType()!=11 && tag.getTagType()!=12) {
                                        mTags.add(tag);
                                        if (tag.isExistPic()) {
                                            showTagsPreview = true;
                                        }
                                    }
                                }
                            }
                            Message msg = handler.obtainMessage();
                            msg.what = TAGS_RESPONSE;
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            Message message = handler.obtainMessage();
                            message.what = TAGS_ERROR_RESPONSE;
                            handler.sendMessage(message);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String errorJson) {
                        Message message = handler.obtainMessage();
                        message.what = TAGS_ERROR_RESPONSE;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onConnectedError(String exception) {
                        super.onConnectedError(exception);
                        Message message = handler.obtainMessage();
                        message.what = TAGS_ERROR_RESPONSE;
                        handler.sendMessage(message);
                    }
                });
                // The first notes page uses mMaxId as it stands at start-up, which is "0".
                NoteManager.getInstance().getUserNotes(mUserId, 18,mMaxId,
                        new HttpResponseWrapper() {
                            @Override
                            public void onSuccess(String successJson) {
                                try {
                                    JSONArray jsonArray = new JSONObject(successJson).optJSONArray("response");
                                    int length = jsonArray.length();
                                    List<Note> tempNotes = new ArrayList<>();
                                    for (int i=0;i<length && i<18;i++){
                                        Note note = new Note(jsonArray.optJSONObject(i));
                                        tempNotes.add(note);
                                    }
                                    if (tempNotes.size()>3) {
                                        int residue = tempNotes.size()%3;
                                        for (int i=0;i<residue;i++){
                                            tempNotes.remove(tempNotes.size()-1);
                                        }
                                    }
                                    mTimelineNotes.addAll(tempNotes);
                                    int size = tempNotes.size();
                                    for (int i=0;i<size;i++){
                                        List<Note> notes = new ArrayList<>();
                                        for (int j = i*3;j<(i+1)*3 && j<size;j++){
                                            notes.add(tempNotes.get(j));
                                        }
                                        if (notes.size()>0) {
                                            mWallNotes.add(notes);
                                        }else {
                                            break;
                                        }
                                    }
                                    Message message = handler.obtainMessage();
                                    message.what = NOTES_RESPONSE;
                                    handler.sendMessage(message);
                                    loading = false;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    loading = false;
                                    Message message = handler.obtainMessage();
                                    message.what = NOTES_ERROR_RESPONSE;
                                    handler.sendMessage(message);
                                }
                            }

                            @Override
                            public void onError(String errorJson) {
                                loading = false;
                                Message message = handler.obtainMessage();
                                message.what = NOTES_ERROR_RESPONSE;
                                handler.sendMessage(message);
                            }

                            @Override
                            public void onConnectedError(String exception) {
                                super.onConnectedError(exception);
                                loading = false;
                                Message message = handler.obtainMessage();
                                message.what = NOTES_ERROR_RESPONSE;
                                handler.sendMessage(message);
                            }
                        }
                );
            }
        }

    }

    /**
     * Creates the list adapter and routes every row action either to another screen or to a local
     * update. Callbacks that open a profile start a new ProfileActivity with a user_id or a
     * user_name extra, which are the two keys loadData reads.
     */
    private void initAdapter(){
        mAdapter = new PhotosAdapter(this);
        mAdapter.setWallClickCallBack(new PhotosAdapter.WallClickCallBack() {
            @Override
            public void onClickCallBack(String id,String imgUrl) {
                Note note = null;
                Intent intent = new Intent(ProfileActivity.this,NoteDetailActivity.class);
                Bundle bundle = new Bundle();
                // Linear search by note id. If several notes share the id, the last match wins. If
                // none matches, a null note is passed on.
                for (int i = 0; i < mTimelineNotes.size(); i++) {
                    if (mTimelineNotes.get(i).getNote_id().equals(id)) {
                        note = mTimelineNotes.get(i);
                    }
                }
                bundle.putSerializable("note",note);
                intent.putExtras(bundle);
                startActivity(intent);
            }

        });
        mAdapter.setTimeLineClickCallBack(new PhotosAdapter.TimeLineClickCallBack() {
            @Override
            public void onWithUserMoreClickCallBack(String user_id, String id) {
                Intent intent = new Intent(ProfileActivity.this,UserListActivity.class);
                Bundle bundle = new Bundle();
                // Opens the list of users tagged with a note, keyed by the note author and note
                // id.
                bundle.putInt("type",UserListActivity.WITH_USERS);
                bundle.putString("user_id",user_id);
                bundle.putString("note_id",id);
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void onWithUserClickCallBack(String id) {
                Intent intent = new Intent(ProfileActivity.this,ProfileActivity.class);
                intent.putExtra("user_id",id);
                startActivity(intent);
            }

            @Override
            public void onWebClickCallBack(String url) {
                // Opens the address in the web view screen with an empty title.
                SecondActivity.addWebViewFragment(ProfileActivity.this,url,"");
            }

            @Override
            public void onVideoClickCallBack(String pic, String urlPath, int width, int height) {
                // Passes the video and cover picture addresses; width and height are not
                // forwarded.
                Intent intent = new Intent(ProfileActivity.this,ShowVideoActivity.class);
                intent.putExtra("video_url",urlPath);
                intent.putExtra("picture_url",pic);
                startActivity(intent);
            }

            @Override
            public void onUserNameClickCallBack(String user_name) {
                Intent intent = new Intent(ProfileActivity.this,ProfileActivity.class);
                intent.putExtra("user_name",user_name);
                startActivity(intent);
            }

            @Override
            public void onTagsClickCallBack(String tag, String tag_id, String type) {
                // A tag that is cached as a topic opens the party screen. Any other tag opens the
                // general tag timeline, without a user id.
                Topic topic = TopicManager.getInstance().getSimplePartyCache(tag);
                if (topic != null) {
                    Intent intent = new Intent(ProfileActivity.this,PartyActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("party_id",topic.getTopicId());
                    bundle.putString("party_name",topic.getTopicName());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(ProfileActivity.this,TagNotesActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type",TagNotesActivity.TAG_TIMELINE);
                    bundle.putString("tag",tag);
                    bundle.putString("tag_id",tag_id);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }

            @Override
            public void onMoreClickCallBack(Note note, int position) {
                // The note's more menu is handled by TimeLineAction, which can report results
                // through the handler, for example the removal handled in case 2.
                mMoreAction.actionMore(note,position);
            }

            @Override
            public void onLocationClickCallBack(Tag tag, int type) {
                Intent intent = new Intent(ProfileActivity.this,LocationActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type",type);
                bundle.putSerializable("tag",tag);
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void onLikeUserClickCallBack(String user_id) {
                Intent  intent = new Intent(ProfileActivity.this,ProfileActivity.class);
                intent.putExtra("user_id",user_id);
                startActivity(intent);
            }

            @Override
            public void onLikeClickCallBack(String note_id, int position, String action) {
                // position is used as an index into mTimelineNotes, so the adapter must report
                // timeline indices here.
                Note note = mTimelineNotes.get(position);
                // The note is updated locally first and the server is told afterwards. The
                // server's answer is not read. One branch withdraws the viewer's like, and the
                // other adds it.
                if (action!="like") {
                    note.setFavour(0);
                    List<User> users = note.getLikeUsers();
                    // Removes only the first like by the viewer's id, then lowers the count by
                    // one. For example, a count of 5 becomes 4.
                    for (int i =0;i<users.size();i++){
                        User likeUser = users.get(i);
                        if (likeUser.getUser_id()!=null && likeUser.getUser_id().equals(StaticCache.currentUserId)) {
                            users.remove(i);
                            break;
                        }
                    }
                    note.setLikeUsers(users);
                    int count = note.getLike_count();
                    note.setLike_count(--count);
                }else {
                    note.setFavour(1);
                    List<User> users = note.getLikeUsers();
                    // Adds a User that carries only the viewer's name and id, then raises the
                    // count by one. For example, a count of 5 becomes 6.
                    User user = new User();
                    user.setName(StaticCache.currentUser.getName());
                    user.setUser_id(StaticCache.currentUserId);
                    users.add(user);
                    note.setLikeUsers(users);

                    int count = note.getLike_count();
                    note.setLike_count(++count);
                }
                //change adapter
                mAdapter.setData(mTimelineNotes,mWallNotes);
                mAdapter.notifyDataSetChanged();
                //change server
                NoteManager.getInstance().likeOneNote(note_id, action, new HttpResponseWrapper() {
                    @Override
                    public void onSuccess(String successJson) {

                    }

                    @Override
                    public void onError(String errorJson) {

                    }
                });
            }

            @Override
            public void onImageViewClickCallBack(String url) {
                BigImageActivity.show(ProfileActivity.this,url);
            }

            @Override
            public void onCommentClickCallBack(Note note, int position) {
                // The third argument is true from a row's comment button and false from the
                // all-comments link in onAllCommentClickCallBack.
                CommentListActivity.show(ProfileActivity.this,note,true);
            }

            @Override
            public void onAvatarClickCallBack(String userId) {
                Intent intent = new Intent(ProfileActivity.this,ProfileActivity.class);
                intent.putExtra("user_id",userId);
                startActivity(intent);
            }

            @Override
            public void onAllLikerClickCallBack(String user_id, String note_id) {
                Intent intent = new Intent(ProfileActivity.this,UserListActivity.class);
                Bundle bundle = new Bundle();
                // Opens the list of users who liked the note, keyed by the author id and note id.
                bundle.putInt("type",UserListActivity.LIKE_USERS);
                bundle.putString("user_id",user_id);
                bundle.putString("note_id",note_id);
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void onAllCommentClickCallBack(Note note) {
                CommentListActivity.show(ProfileActivity.this,note,false);
            }
        });
    }
    /**
     * These overrides only delegate. No list or user state is saved, so a recreated screen reloads
     * everything through onCreate and loadData.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 重写Activity会调用的方法
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * Handles each posted result on the thread that created it, which is the main thread, and
     * updates the views. Every case reads the activity's fields directly. The weak reference is
     * checked only so that nothing runs once the activity object has been collected.
     */
    private class MyHandler extends Handler{
        private WeakReference<Activity> reference;
        public MyHandler(Activity activity) {
            reference = new WeakReference<Activity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            if (reference == null || reference.get() == null) {
                return;
            }
            super.handleMessage(msg);
            // Codes without a case here, such as USER_ID_ERROR_RESPONSE, USER_NAME_ERROR_RESPONSE,
            // USER_NAME_TIMEOUT_RESPONSE and BAN_RESPONSE, change nothing.
            switch (msg.what){
                // a note was deleted from the more menu
                case 2:
                    // arg1 carries the timeline index of the removed note.
                    int position = msg.arg1;
                    // Positions at or past the end are ignored. For example, position 5 with five
                    // notes loaded does nothing.
                    if (mTimelineNotes.size() > position) {
                        mAdapter.removeNote(mTimelineNotes, mWallNotes, position);
                    }
                    break;
                // mUser is set before this message is sent, so the header is drawn from the latest
                // profile.
                case USER_ID_RESPONSE:
                    stuffUserContainer(mUser);
                    break;
                // Not sent: a connection error on the profile request ends as USER_ID_ERROR_RESPONSE,
                // as re-sending at once would loop for as long as the device is offline.
                case USER_ID_TIMEOUT_RESPONSE:
                    UserManager.getInstance().getUserProfile(mUserId, 1, new HttpResponseWrapper() {
                        @Override
                        public void onSuccess(String successJson) {
                            try {
                                JSONObject json = new JSONObject(successJson);
                                JSONObject response = json.optJSONObject("response");
                                User user = new User(response.optJSONObject("user"));
                                if (mUser != null) {
                                    mUser.copy(user);
                                } else {
                                    mUser = new User(response.optJSONObject("user"));
                                }
                                Message message = handler.obtainMessage();
                                message.what = USER_ID_RESPONSE;
                                handler.sendMessage(message);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Message message = handler.obtainMessage();
                                message.what = USER_ID_ERROR_RESPONSE;
                                handler.sendMessage(message);
                            }
                        }

                        @Override
                        public void onError(String errorJson) {
                            Message message = handler.obtainMessage();
                            message.what = USER_ID_ERROR_RESPONSE;
                            handler.sendMessage(message);
                        }

                        @Override
                        public void onConnectedError(String exception) {
                            super.onConnectedError(exception);
                            Message message = handler.obtainMessage();
                            message.what = USER_ID_TIMEOUT_RESPONSE;
                            handler.sendMessage(message);
                        }
                    });
                    break;
                // The user was found by name and mUserId now holds the resolved id. The info, tag
                // and note requests that loadData skipped for the name path are started here.
                case USER_NAME_RESPONSE:
                    stuffUserContainer(mUser);
                    UserManager.getInstance().getUserProfileInfo(mUserId, new HttpResponseWrapper() {
                        @Override
                        public void onSuccess(String successJson) {
                            try {
                                JSONObject jsonObject = new JSONObject(successJson);
                                JSONObject response = jsonObject.optJSONObject("response");
                                int ban = response.optInt("ban");
                                if (ban == 1) {
                                    isBlack = true;
                                } else {
                                    isBlack = false;
                                }
                                Message message = handler.obtainMessage();
                                message.what = USER_INFO_RESPONSE;
                                handler.sendMessage(message);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(String errorJson) {

                        }

                        @Override
                        public void onConnectedError(String exception) {
                            super.onConnectedError(exception);
                        }
                    });
                    //tag list
                    TagManager.getInstance().getUserTagList(mUserId, 8, "", 1, new HttpResponseWrapper() {
                        @Override
                        public void onSuccess(String successJson) {
                            try {
                                JSONObject json = new JSONObject(successJson);
                                JSONArray jsonArray = json.optJSONArray("response");
                                mTags.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                                    if (jsonObject != null) {
                                        Tag tag = new Tag(jsonObject);
                                        if (tag.getTagType() != 10 && tag.getTagType() != 11 && tag.getTagType() != 12) {
                                            mTags.add(tag);
                                            if (tag.isExistPic()) {
                                                showTagsPreview = true;
                                            }
                                        }
                                    }
                                }
                                Message msg = handler.obtainMessage();
                                msg.what = TAGS_RESPONSE;
                                handler.sendMessage(msg);
                            } catch (Exception e) {
                                Message message = handler.obtainMessage();
                                message.what = TAGS_ERROR_RESPONSE;
                                handler.sendMessage(message);
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(String errorJson) {
                            Message message = handler.obtainMessage();
                            message.what = TAGS_ERROR_RESPONSE;
                            handler.sendMessage(message);
                        }

                        @Override
                        public void onConnectedError(String exception) {
                            super.onConnectedError(exception);
                            Message message = handler.obtainMessage();
                            message.what = TAGS_ERROR_RESPONSE;
                            handler.sendMessage(message);
                        }
                    });
                    // This first page asks with an empty cursor, not mMaxId. The trimming and row
                    // grouping below are the same as in loadMoreData.
                    NoteManager.getInstance().getUserNotes(mUserId, 18,"",
                            new HttpResponseWrapper() {
                                @Override
                                public void onSuccess(String successJson) {
                                    try {
                                        JSONArray jsonArray = new JSONObject(successJson).optJSONArray("response");
                                        int length = jsonArray.length();
                                        List<Note> tempNotes = new ArrayList<>();
                                        for (int i=0;i<length && i<18;i++){
                                            Note note = new Note(jsonArray.optJSONObject(i));
                                            tempNotes.add(note);
                                        }
                                        if (tempNotes.size()>3) {
                                            int residue = tempNotes.size()%3;
                                            for (int i=0;i<residue;i++){
                                                tempNotes.remove(tempNotes.size()-1);
                                            }
                                        }
                                        mTimelineNotes.addAll(tempNotes);
                                        int size = tempNotes.size();
                                        for (int i=0;i<size;i++){
                                            List<Note> notes = new ArrayList<>();
                                            for (int j = i*3;j<(i+1)*3 && j<size;j++){
                                                notes.add(tempNotes.get(j));
                                            }
                                            if (notes.size()>0) {
                                                mWallNotes.add(notes);
                                            }else {
                                                break;
                                            }
                                        }
                                        Message message = handler.obtainMessage();
                                        message.what = NOTES_RESPONSE;
                                        handler.sendMessage(message);
                                        loading = false;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        loading = false;
                                        Message message = handler.obtainMessage();
                                        message.what = NOTES_ERROR_RESPONSE;
                                        handler.sendMessage(message);
                                    }
                                }

                                @Override
                                public void onError(String errorJson) {
                                    loading = false;
                                    Message message = handler.obtainMessage();
                                    message.what = NOTES_ERROR_RESPONSE;
                                    handler.sendMessage(message);
                                }

                                @Override
                                public void onConnectedError(String exception) {
                                    super.onConnectedError(exception);
                                    loading = false;
                                    Message message = handler.obtainMessage();
                                    message.what = NOTES_ERROR_RESPONSE;
                                    handler.sendMessage(message);
                                }
                            }
                    );
                    break;
                case NOTES_RESPONSE:
                    // Runs after the first page and after every later page. Both lists are handed
                    // over again, and the footer is hidden.
                    mAdapter.setData(mTimelineNotes,mWallNotes);
                    mAdapter.notifyDataSetChanged();
                    mFootView.setVisibility(View.INVISIBLE);
                    break;
                case NOTES_ERROR_RESPONSE:
                    // A failed page only hides the footer. The lists keep what was already loaded,
                    // and loading was already cleared by the callback.
                    mFootView.setVisibility(View.INVISIBLE);
                    break;
                // Not sent: a connection error on a notes request ends as NOTES_ERROR_RESPONSE, as
                // re-sending at once would loop for as long as the device is offline.
                case NOTES_TIMEOUT_RESPONSE:

                    NoteManager.getInstance().getUserNotes(mUserId, 18, mMaxId,
                            new HttpResponseWrapper() {
                                @Override
                                public void onSuccess(String successJson) {
                                    try {
                                        JSONArray jsonArray = new JSONObject(successJson).optJSONArray("response");
                                        int length = jsonArray.length();
                                        List<Note> tempNotes = new ArrayList<>();
                                        for (int i = 0; i < length && i < 18; i++) {
                                            Note note = new Note(jsonArray.optJSONObject(i));
                                            tempNotes.add(note);
                                        }
                                        if (tempNotes.size() > 3) {
                                            int residue = tempNotes.size() % 3;
                                            for (int i = 0; i < residue; i++) {
                                                tempNotes.remove(tempNotes.size() - 1);
                                            }
                                        }
                                        mTimelineNotes.addAll(tempNotes);
                                        int size = tempNotes.size();
                                        for (int i = 0; i < size; i++) {
                                            List<Note> notes = new ArrayList<>();
                                            for (int j = i * 3; j < (i + 1) * 3 && j < size; j++) {
                                                notes.add(tempNotes.get(j));
                                            }
                                            if (notes.size() > 0) {
                                                mWallNotes.add(notes);
                                            } else {
                                                break;
                                            }
                                        }
                                        Message message = handler.obtainMessage();
                                        message.what = NOTES_RESPONSE;
                                        handler.sendMessage(message);
                                        loading = false;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        loading = false;
                                        Message message = handler.obtainMessage();
                                        message.what = NOTES_ERROR_RESPONSE;
                                        handler.sendMessage(message);
                                    }
                                }

                                @Override
                                public void onError(String errorJson) {
                                    loading = false;
                                    Message message = handler.obtainMessage();
                                    message.what = NOTES_ERROR_RESPONSE;
                                    handler.sendMessage(message);
                                }

                                @Override
                                public void onConnectedError(String exception) {
                                    super.onConnectedError(exception);
                                    Message message = handler.obtainMessage();
                                    message.what = NOTES_TIMEOUT_RESPONSE;
                                    handler.sendMessage(message);
                                }
                            }
                    );
                    break;
                case FOLLOW_RESPONSE:
                    // msg.obj is the Boolean ban flag set by the follow callbacks, and only true
                    // redraws the button. In that case the callbacks have already reset followed
                    // to 0, so changeFollowStatus shows the follow icon. For other answers, the
                    // state set at tap time stays on screen.
                    boolean isBan = (Boolean) msg.obj;
                    if (isBan) {
                        Toast.makeText(ProfileActivity.this,R.string.can_not_follow_the_user,Toast.LENGTH_SHORT).show();
                        mTitleFollowBtn.setText("");
                        mTitleFollowBtn.setBackgroundResource(R.drawable.navbar_icon_follow_selector);
                        changeFollowStatus(mUser);
                    }
                    break;
                case SPECIAL_FOLLOW_RESPONSE:
                    // mUser's special flag has already been changed by the caller; this only
                    // redraws the star and the menu label.
                    changeSpecialStatus(mUser);
                    break;
                case USER_INFO_RESPONSE:
                // Both the profile info answer and a blacklist change relabel the blacklist item
                // from isBlack.
                case BLACK_RESPONSE:
                    changeBlackStatus(isBlack);
                    break;
                case TAGS_RESPONSE:
                    stuffTagPreviews(mTags);
                    break;
                case TAGS_ERROR_RESPONSE:
                    // On a tag error, the tag section and the strip are hidden, but the divider
                    // above the mode bar keeps its state.
                    mTagLayout.setVisibility(View.GONE);
                    mTagPreviews.setVisibility(View.GONE);
                    break;
                // Not sent: a connection error on the tag list ends as TAGS_ERROR_RESPONSE, as
                // re-sending at once would loop for as long as the device is offline.
                case TAGS_TIMEOUT_RESPONSE:
                    //tag list
                    TagManager.getInstance().getUserTagList(mUserId, 8,"0", 1, new HttpResponseWrapper() {
                        @Override
                        public void onSuccess(String successJson) {
                            try {
                                JSONObject json = new JSONObject(successJson);
                                JSONArray jsonArray = json.optJSONArray("response");
                                mTags.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                                    if (jsonObject != null) {
                                        Tag tag = new Tag(jsonObject);
                                        if (tag.getTagType() != 10 && tag.getTagType() != 11 && tag.getTagType() != 12) {
                                            mTags.add(tag);
                                            if (tag.isExistPic()) {
                                                showTagsPreview = true;
                                            }
                                        }
                                    }
                                }
                                Message msg = handler.obtainMessage();
                                msg.what = TAGS_RESPONSE;
                                handler.sendMessage(msg);
                            } catch (Exception e) {
                                Message message = handler.obtainMessage();
                                message.what = TAGS_ERROR_RESPONSE;
                                handler.sendMessage(message);
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(String errorJson) {
                            Message message = handler.obtainMessage();
                            message.what = TAGS_ERROR_RESPONSE;
                            handler.sendMessage(message);
                        }

                        @Override
                        public void onConnectedError(String exception) {
                            super.onConnectedError(exception);
                            Message message = handler.obtainMessage();
                            message.what = TAGS_TIMEOUT_RESPONSE;
                            handler.sendMessage(message);
                        }
                    });
                    break;
            }
        }
    }
    /**
     * Asks before unfollowing. On yes, the request is sent and the button switches to the
     * unfollowed state at once, without waiting for the answer. The answer is read the same way as
     * in the follow path and posted as FOLLOW_RESPONSE.
     */
    private void showFollowDialog() {
        final YesOrNoDialog dialog = new YesOrNoDialog(this,mInflater,getResources().getString(R.string.cancel_follow),
                getResources().getString(R.string.yes),getResources().getString(R.string.no),false);
        dialog.setYesOrNoListener(new YesOrNoDialog.YesOrNoListener() {
            @Override
            public void onYesListener() {
                dialog.dismiss();
                UserManager.getInstance().toFollowUser(mUser.getUser_id(),"unfollow",0,
                        new HttpResponseWrapper() {
                            @Override
                            public void onSuccess(String successJson) {
                                try {
                                    Message msg = handler.obtainMessage();
                                    JSONObject json = new JSONObject(successJson);
                                    JSONObject response = json.optJSONObject("response");
                                    // A "ban" status sets obj to true, which makes the handler
                                    // show a toast and reset the button. Otherwise, an unfollow
                                    // "success" clears followed and special, and a follow
                                    // "success" or "followed_before" sets followed.
                                    if (response.optString("status").equals("ban")) {
                                        msg.obj = true;
                                        mUser.setFollowed(0);
                                    }else {
                                        msg.obj = false;
                                        if (response.optString("action").equals("unfollow") && response.optString("status").equals("success")) {
                                            mUser.setFollowed(0);
                                            mUser.setSpecial(false);
                                        }
                                        if (response.optString("action").equals("follow") && (response.optString("status").equals("followed_before") || response.optString("status").equals("success"))) {
                                            mUser.setFollowed(1);
                                        }
                                    }
                                    msg.what = FOLLOW_RESPONSE;
                                    handler.sendMessage(msg);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(String errorJson) {

                            }
                        }
                );
                // These run right after the request is queued, not after its answer. This sets
                // followed to 0 and redraws the button.
                mUser.setFollowed(0);
                changeFollowStatus(mUser);
                // Hides the star with GONE, while changeSpecialStatus uses INVISIBLE. special
                // itself is cleared only when the server reports a successful unfollow.
                mSpecialIcon.setVisibility(View.GONE);
            }

            @Override
            public void onNoListener() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Page start and MobclickAgent.onResume here are paired with the page end and onPause calls
     * below, using the same page name string in both.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("\u4e2a\u4eba\u8d44\u6599\u9875");
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("\u4e2a\u4eba\u8d44\u6599\u9875");
        MobclickAgent.onPause(this);
    }
    /**
     * The single entry point for all clicks, keyed by view id. Title buttons, both mode switches,
     * header views, the download cancel icon and the more menu items all arrive here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //title
            case R.id.profile_activity_title_back_icon:
                finish();
                // Replaces the default closing animation. It is called right after finish so that
                // it applies to this transition.
                overridePendingTransition(R.anim.activity_finish_enter_ani,R.anim.activity_finish_exit_ani);
                break;
            case R.id.profile_activity_title_more_icon:
                mTitleMoreIcon.setSelected(true);
                // Half the screen wide and 206 dp high, shown 10 dp to the left of and 3 dp below
                // the more icon. The transparent background lets taps outside close the popup on
                // older platform versions, and focusable lets the back key close it.
                mMorePop = new PopupWindow(mMoreLayout,VellefenPlusApplication.screenWidth/2,
                        CommonUtil.dpToPixels(206));
                mMorePop.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));

                mMoreLayout.setPadding(0,0,0,0);
                mMorePop.setOutsideTouchable(true);
                mMorePop.setFocusable(true);
                mMorePop.showAsDropDown(mTitleMoreIcon,CommonUtil.dpToPixels(-10),
                        CommonUtil.dpToPixels(3));
                // The more icon stays selected while the menu is open, and dismissing the menu
                // clears it.
                mMorePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        mTitleMoreIcon.setSelected(false);
                    }
                });
                break;
            case R.id.profile_activity_title_follow_btn:
                //follow button
                if (mUser != null) {
                    // Unfollowing asks for confirmation first; following happens at once. Nothing
                    // happens before mUser has loaded.
                    if (mUser.getFollowed() == 1) {
                        showFollowDialog();
                    } else {
                        // The button shows the followed state before the server answers. A "ban"
                        // answer reverts it through FOLLOW_RESPONSE.
                        mUser.setFollowed(1);
                        changeFollowStatus(mUser);
                        UserManager.getInstance().toFollowUser(mUser.getUser_id(),"follow",0,
                                new HttpResponseWrapper() {
                                    @Override
                                    public void onSuccess(String successJson) {
                                        try {
                                            Message msg = handler.obtainMessage();
                                            JSONObject json = new JSONObject(successJson);
                                            JSONObject response = json.optJSONObject("response");
                                            if (response.optString("status").equals("ban")) {
                                                msg.obj = true;
                                                mUser.setFollowed(0);
                                            } else {
                                                msg.obj = false;
                                                if (response.optString("action").equals("unfollow") && response.optString("status").equals("success")) {
                                                    mUser.setFollowed(0);
                                                    mUser.setSpecial(false);
                                                }
                                                if (response.optString("action").equals("follow") && (response.optString("status").equals("followed_before") || response.optString("status").equals("success"))) {
                                                    mUser.setFollowed(1);
                                                }
                                            }
                                            msg.what = FOLLOW_RESPONSE;
                                            handler.sendMessage(msg);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(String errorJson) {

                                    }
                                }
                        );
                    }
                }
                break;
            //右上收缩模式
            case R.id.profile_activity_root_mode_wall:
                // Acts only when wall mode is not already selected, and keeps both copies of the
                // switch in step.
                if (!mRootModeWall.isSelected()) {
                    mHeadModeWall.setSelected(true);
                    mHeadModeTimeline.setSelected(false);
                    mRootModeWall.setSelected(true);
                    mRootModeTimeline.setSelected(false);
                    mAdapter.changeMode(PhotosAdapter.MODE_WALL);
                }
                break;
            case R.id.profile_activity_root_mode_timeline:
                if (!mRootModeTimeline.isSelected()) {
                    mHeadModeWall.setSelected(false);
                    mHeadModeTimeline.setSelected(true);
                    mRootModeWall.setSelected(false);
                    mRootModeTimeline.setSelected(true);
                    mAdapter.changeMode(PhotosAdapter.MODE_TIMELINE);
                }
                break;
            //head view
            case R.id.profile_activity_head_avatar:
                // Opens a dialog screen with the avatar and name. Before the profile has loaded,
                // the tap does nothing.
                if (mUser != null) {
                    Intent intent = new Intent(this,DialogActivity.class);
                    intent.putExtra("avatar",mUser.getAvatar());
                    intent.putExtra("name",mUser.getName());
                    startActivity(intent);
                }
                break;
            case R.id.profile_activity_head_photonum_layout:
                // Scrolls so that list position 1, the first notes row after the header, sits just
                // under the pinned mode bar, over 288 ms.
                mListView.smoothScrollToPositionFromTop(1,mModeBarHeight,288);
                break;
            case R.id.profile_activity_head_following_layout:
                // The following, follower, favour and tag list screens all take mUserId, which on
                // the name path is the resolved id.
                Intent followingIntent = new Intent(this,UserListActivity.class);
                Bundle followingBundle = new Bundle();
                followingBundle.putInt("type",UserListActivity.FOLLOWING);
                followingBundle.putString("user_id",mUserId);
                followingIntent.putExtras(followingBundle);
                startActivity(followingIntent);
                break;
            case R.id.profile_activity_head_follower_layout:
                Intent followerIntent = new Intent(this,UserListActivity.class);
                Bundle followerBundle = new Bundle();
                followerBundle.putInt("type",UserListActivity.FOLLOWER);
                followerBundle.putString("user_id",mUserId);
                followerIntent.putExtras(followerBundle);
                startActivity(followerIntent);
                break;
            case R.id.profile_activity_head_favour_layout:
                Intent favourIntent = new Intent(this, FavourListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("user_id", mUserId);
                favourIntent.putExtras(bundle);
                startActivity(favourIntent);
                break;

            case R.id.profile_activity_head_bind_layout:
                if (mUser != null) {
                    // Requires the viewer's own Sina binding; without it, only a toast is shown.
                    if (StaticCache.sinaBindInfo == null) {
                        Toast.makeText(ProfileActivity.this, R.string.please_bind_sina_weibo,Toast.LENGTH_SHORT).show();
                    } else {
                        SecondActivity.addSinaWeiboFragment(ProfileActivity.this, mUser.getSina_id(), mUser.getName());
                    }
                }
                break;
            case R.id.profile_activity_head_bind_weibo_web:
                if (mUser!= null) {
                    if (mUser.getWeb().length() <= 0 && mUser.getSina_id().length() > 0) {
                        SecondActivity.addSinaWeiboFragment(this,mUser.getSina_id(),mUser.getName());
                    } else {
                        if (mUser.getWeb() != null && mUser.getWeb().length() > 0) {
                            String url = mUser.getWeb();
                            if (!url.startsWith("http")) {
                                url = "http://" + url;
                            }
                            SecondActivity.addWebViewFragment(this,url,"");
                        }
                    }
                }
                break;
            case R.id.profile_activity_head_bind_sina_icon:
                if (mUser != null) {
                    if (StaticCache.sinaBindInfo == null) {
                        Toast.makeText(ProfileActivity.this, R.string.please_bind_sina_weibo, Toast.LENGTH_SHORT).show();
                    } else {
                        SecondActivity.addSinaWeiboFragment(this, mUser.getSina_id(), mUser.getName());
                    }
                }
                break;
            //tags
            case R.id.profile_activity_head_tag_container_press:
                Intent tagListIntent = new Intent(this,TagListActivity.class);
                tagListIntent.putExtra("user_id",mUserId);
                startActivity(tagListIntent);
                break;
            //模式切换(悬停)
            case R.id.profile_activity_head_head_mode_wall:
                if (!mHeadModeWall.isSelected()) {
                    mHeadModeWall.setSelected(true);
                    mHeadModeTimeline.setSelected(false);
                    mRootModeWall.setSelected(true);
                    mRootModeTimeline.setSelected(false);
                    mAdapter.changeMode(PhotosAdapter.MODE_WALL);
                }
                break;
            case R.id.profile_activity_head_head_mode_timeline:
                if (!mHeadModeTimeline.isSelected()) {
                    mHeadModeWall.setSelected(false);
                    mHeadModeTimeline.setSelected(true);
                    mRootModeWall.setSelected(false);
                    mRootModeTimeline.setSelected(true);
                    mAdapter.changeMode(PhotosAdapter.MODE_TIMELINE);
                }
                break;
            //download
            case R.id.profile_activity_download_cancel_icon:
                // Only hides the progress circle and the cancel icon.
                mProgress.setVisibility(View.GONE);
                mCancel.setVisibility(View.GONE);
                break;
            //more pop
            case R.id.profile_fragment_more_dm:
                if (mUser != null) {
                    // Opens a direct message screen with this user's id and name, once the profile
                    // has loaded.
                    DMDetailActivity.show(this,mUser.getUser_id(),mUser.getName());
                }
                break;
            case R.id.profile_fragment_more_follow:
                if (mUser != null) {
                    // Flips special locally, sends the matching request with a last argument of 1,
                    // and relabels without waiting for the answer, which is not read. This request
                    // uses mUserId, while the follow button uses mUser's id.
                    if (mUser.isSpecial()) {
                        mUser.setSpecial(false);
                        UserManager.getInstance().toFollowUser(mUserId,"unfollow",1,
                                new HttpResponseWrapper() {
                                    @Override
                                    public void onSuccess(String successJson) {

                                    }

                                    @Override
                                    public void onError(String errorJson) {

                                    }
                                }
                        );
                    }else {
                        mUser.setSpecial(true);
                        UserManager.getInstance().toFollowUser(mUserId,"follow",1,
                                new HttpResponseWrapper() {
                                    @Override
                                    public void onSuccess(String successJson) {

                                    }

                                    @Override
                                    public void onError(String errorJson) {

                                    }
                                }
                        );
                    }
                    changeSpecialStatus(mUser);
                    mMorePop.dismiss();
                }
                break;
            case R.id.profile_fragment_more_blcak:
                // Removing from the blacklist needs no confirmation and takes effect at once.
                // Adding goes through a confirmation dialog.
                if (isBlack) {
                    isBlack = false;
                    UserManager.getInstance().removeBlackList(mUser.getUser_id(),
                            new HttpResponseWrapper() {
                                @Override
                                public void onSuccess(String successJson) {

                                }

                                @Override
                                public void onError(String errorJson) {

                                }
                            }
                    );
                }else {
                    // Nothing changes until the user confirms, and the no button only closes the
                    // dialog.
                    final YesOrNoDialog dialog = new YesOrNoDialog(this,mInflater, getResources().getString(R.string.add_black_list),getResources().getString(R.string.yes),getResources().getString(R.string.no),false);
                    dialog.setYesOrNoListener(new YesOrNoDialog.YesOrNoListener() {
                        @Override
                        public void onYesListener() {
                            // isBlack and the label change before the request returns, and the
                            // answer is not read.
                            isBlack = true;
                            changeBlackStatus(isBlack);
                            dialog.cancel();
                            UserManager.getInstance().addBlackList(mUser.getUser_id(),
                                    new HttpResponseWrapper() {
                                        @Override
                                        public void onSuccess(String successJson) {

                                        }

                                        @Override
                                        public void onError(String errorJson) {

                                        }
                                    }
                            );
                        }

                        @Override
                        public void onNoListener() {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                }
                // The label is refreshed right after the tap. In the add path, the dialog is still
                // open at this point, so onYesListener refreshes it again.
                mMorePop.dismiss();
                changeBlackStatus(isBlack);
                break;
            case R.id.profile_fragment_more_ban:
                // The menu closes before the report dialog opens. Yes sends the report for
                // mUserId, and the answer is not read.
                mMorePop.dismiss();
                final YesOrNoDialog dialog = new YesOrNoDialog(this,mInflater,getResources().getString(R.string.report_user),getResources().getString(R.string.yes),getResources().getString(R.string.no),false);
                dialog.setYesOrNoListener(new YesOrNoDialog.YesOrNoListener() {
                    @Override
                    public void onYesListener() {
                        dialog.dismiss();
                        UserManager.getInstance().spamUser(mUserId,
                                new HttpResponseWrapper() {
                                    @Override
                                    public void onSuccess(String successJson) {

                                    }

                                    @Override
                                    public void onError(String errorJson) {

                                    }
                                }
                        );
                    }

                    @Override
                    public void onNoListener() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            default:
        }
    }

}
