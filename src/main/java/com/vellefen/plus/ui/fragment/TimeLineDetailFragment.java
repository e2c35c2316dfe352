/*
 * Shows one timeline note in detail: its photo or video, author, description, companions,
 * location, tags, likes and comments, with a comment box that has an emoji panel and replies to
 * other comments. initArgs finds the starting note in the passed list, onCreateView builds the
 * views and draws that cached note, then getNote asks the server for a fresh copy. Every network
 * callback posts a code to mHandler, which redraws the note, rolls back a failed step, applies
 * like changes or drops a deleted comment on the UI thread. The title-bar arrows move mNoteIndex
 * through mNoteList and fetch again. The section builders share mIsTopLayoutGone to choose
 * margins, so setView has to call them in a fixed order.
 */
package com.vellefen.plus.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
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
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vellefen.plus.HttpVellefenPlusService;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.manager.TopicManager;
import com.vellefen.plus.model.ChangeStatus;
import com.vellefen.plus.model.Comment;
import com.vellefen.plus.model.Note;
import com.vellefen.plus.model.Tag;
import com.vellefen.plus.model.Topic;
import com.vellefen.plus.model.User;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.ui.TimeLineAction;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.ui.activity.BaseFragmentActivity;
import com.vellefen.plus.ui.activity.SecondActivity;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.ContentRendering;
import com.vellefen.plus.util.LogUtil;
import com.vellefen.plus.view.AutomaticLineFeedLayout;
import com.vellefen.plus.view.CircleProgress;
import com.vellefen.plus.view.LikeAnimation;
import com.vellefen.plus.view.TimeLineImageGesture;
import com.vellefen.plus.view.TimeLineImageView;
import com.vellefen.plus.view.YesOrNoDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields such as mActivity, mImageLoader, mInflater, mInputExt, mBottomEMojiLayout and the
 * download progress views are not declared here; they come from BaseEmojiFragment or its parents.
 */
public class TimeLineDetailFragment extends BaseEmojiFragment{
    
    public static final String TAG = "TimeLineDetailFragment";
    
    public RelativeLayout mRootLayout;
    public ScrollView mScrollView;
    public RelativeLayout mTopLayout;
    RelativeLayout commentLayout,likeLayout,tagLayout,locationLayout;
    ImageView mTimeLineProfileImg,nextImg,
            previousImg,mTimeLineVideo,mTimeLineLikeImg,
            mTimeLineMoreImg,mTimeLineCommentImg,mWithMoreIcon,
            mDetailEmotionImg,mTimeLineDoubleLikeImg,mTimeLineTagIcon,mLocationIcon;
    TextView mName,mInitTime,mDescription,mLikeTxt,mCommentTxt,likeSp,commentSp;
    Button mDetailAddCommentSend;
    LinearLayout mWithPhotos,mLikeUser,mCommentUserLayout;
    AutomaticLineFeedLayout autoLocationsLayout,mTimeLineTagsLayout;
    TimeLineImageView mTimeLineImg;
    RelativeLayout mWithLayout;
    
    public final int RIGHT_BAR_MARGIN_RIGHT = 4;
    
    /**
     * Limits the like avatars drawn by setLikeLayout; the like text still shows the full
     * like_count.
     */
    public final int LIKE_USER_DISPLAY_COUNT = 9;
    
    /**
     * Limits the comment rows drawn by setCommentLayout; the last ones in the list are the ones
     * shown.
     */
    public final int COMMENT_USER_DISPLAY_COUNT = 10;
    
    /**
     * Code posted by getNoteResponse after a note parses; the other handler codes are literal
     * ints.
     */
    public final int RESPONER_GET_NOTE_SUCCESS = 100;
    
    TimeLineAction mTimeLineAction;
    
    /**
     * Notes the arrows can move through, filled from the "note_list" argument; mNoteIndex is the
     * position of the shown note in it. clear sets it to null.
     */
    List<Note> mNoteList = new ArrayList<Note>();
    
    /**
     * Starts as the matching list entry and is replaced by the server's copy on a successful
     * fetch. clear sets it back to null, which makes the handler ignore late messages.
     */
    Note mCurrentNote ;
    /**
     * mNoteUrl is only used to size the image before the server copy arrives.
     */
    public String mCurrentFavourNoteId,mMaxId, mNoteUrl;
    String mId,mUserId,mTopicId,mPhotoUrl,mTag = "";
    public String mNoteId;
    int mFromId;
    
    /**
     * Set from the note's comments by setCommentLayout; handler code 6 removes entries from it by
     * position.
     */
    List<Comment> mCommentList = new ArrayList<Comment>();
    List<User> mLikeUserList = new ArrayList<User>();
    /**
     * Loaded from resources in onCreateView before the first setView, because setLikeLayout and
     * setCommentLayout build their text from them.
     */
    String mLikeStr = "",mCommentPrefix = "",mCommentSuffix = "";
    
    String atNameStr = "";
    /**
     * mReplyId is the id of the comment being answered, or "" for a plain comment; sendStr keeps
     * the last sent text for postCreateNoteSuccess.
     */
    String mReplyId = "",sendStr = "";
    
    int mImageHeight;
    
    double mLat,mLon;
    /**
     * mIsNext records the direction of the last step so a failure can undo it. mIsTopLayoutGone
     * tells each section whether the one above it is hidden, which decides its top margin.
     */
    boolean mIsNext,mIsTopLayoutGone;
    
    /**
     * Stays 0 when initArgs finds no list entry whose id matches mNoteId.
     */
    int mNoteIndex;
    
    /**
     * Created without a Looper argument, so it is bound to the Looper of the thread that builds
     * the fragment. Network callbacks post codes here, and the view changes then run on that
     * thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.warnLog(TimeLineDetailFragment.this, "handleMessage", "--msg.what=="+msg.what+"--StaticCache.currentUser=="+StaticCache.currentUser+"--currentNote=="+mCurrentNote);
            // Drops messages that arrive after clear has nulled mCurrentNote, or before initView
            // has found the views.
            if((mCurrentNote != null) && (mTimeLineProfileImg != null)){
                LogUtil.warnLog(TimeLineDetailFragment.this, "handleMessage", "--msg.what=="+msg.what+"--StaticCache.currentUser=="+StaticCache.currentUser);
                switch (msg.what) {
                // Draws the new note first, then updates the arrow buttons for the new mNoteIndex.
                case RESPONER_GET_NOTE_SUCCESS:
                    setView();
                    checkIconEnable();
                    break;
                // note request failed
                case -1:
                    restoreAfterFailedNote();
                    checkIconEnable();
                    break;
                // note request connection error
                case -2:
                    restoreAfterFailedNote();
                    checkIconEnable();
                    break;
                // liked
                case 1:
                    likeAction();
                    break;
                // unliked
                case 0:
                    unLikeAction();
                    break;    
                // note deleted
                case 2:
                    // arg1 is only logged here.
                    LogUtil.warnLog(TimeLineDetailFragment.this, "handleMessage", "after delete note position=="+msg.arg1);
                    // Marks notes and account data as changed before the fragment closes, so other
                    // screens can tell they should reload.
                    ChangeStatus.getInstance().setNoteChange(true);
                    ChangeStatus.getInstance().setAccountChange(true);
                    mActivity.removeFragment();
                    break;
                // comment deleted, arg1 is the position or -1 on failure
                case 6:
                    // arg1 is the index the row had in mCommentList when setCommentLayout built
                    // it, or -1 when the delete failed.
                    if(msg.arg1 >= 0){
                        CommonUtil.showToast(mActivity, VellefenPlusApplication.context.getResources().getString(R.string.comment_delete_success));
                        mCommentList.remove(msg.arg1);
                        // Lowers comment_count before the redraw, because setCommentLayout hides
                        // the section when the count reaches 0.
                        mCurrentNote.setComment_count(mCurrentNote.getComment_count()-1);
                        setCommentLayout();
                    }else{
                        CommonUtil.showToast(mActivity, VellefenPlusApplication.context.getResources().getString(R.string.comment_delete_failed));
                    }
                    break;    
                }
            }
        }
    };
    
    /**
     * Updates the like state locally and does not itself contact the server; callers send the
     * request through mTimeLineAction when needed.
     */
    public void likeAction(){
        mCurrentNote.setFavour(1);
        // Rebinding the top buttons swaps the like button's icon and handler, so its next tap runs
        // unLikeAction.
        onTopLayoutAction(new ImageView[]{mTimeLineProfileImg,mTimeLineLikeImg,mTimeLineMoreImg,mTimeLineCommentImg});
        if(StaticCache.currentUser != null){
            // The user is added at index 0 and the count raised only when the list does not
            // already hold the user. A second like therefore does not double-count, but favour
            // is set either way.
            if((mCurrentNote.getLikeUsers() != null) && !mCurrentNote.getLikeUsers().contains(StaticCache.currentUser)){
                mCurrentNote.getLikeUsers().add(0, StaticCache.currentUser);
                mCurrentNote.setLike_count(mCurrentNote.getLike_count()+1);
                setLikeLayout();
            }
        }
    }
    
    /**
     * Removes the first like entry whose user_id matches the current user id and lowers like_count
     * once. With no match the count stays the same. For example, likes [A, me, B] with count 3
     * become [A, B] with count 2.
     */
    public void unLikeAction(){
        mCurrentNote.setFavour(0);
        onTopLayoutAction(new ImageView[]{mTimeLineProfileImg,mTimeLineLikeImg,mTimeLineMoreImg,mTimeLineCommentImg});
        mLikeUserList = mCurrentNote.getLikeUsers();
        if(mLikeUserList != null){
            int likeCount = mLikeUserList.size();
            LogUtil.warnLog(this, "handleMessage", "likeCount"+likeCount);
            for(int i = 0;i < likeCount;i++){
                if(StaticCache.currentUserId.equals(mCurrentNote.getLikeUsers().get(i).getUser_id())){
                    LogUtil.warnLog(this, "handleMessage", "i=="+i+","+mCurrentNote.getLikeUsers().get(i).getUser_id());
                    // The loop breaks right after the removal, so the index shift caused by remove
                    // never reaches the loop bound.
                    mCurrentNote.getLikeUsers().remove(i);
                    mCurrentNote.setLike_count(mCurrentNote.getLike_count()-1);
                    break;
                }
            }
            mCurrentNote.setLike_count(mCurrentNote.getLike_count());
            LogUtil.warnLog(this, "handleMessage", "after like out=="+mCurrentNote.getLikeUsers().size());
            setLikeLayout();
        }
    }
	
	/**
	 * Fragments need a public no-argument constructor so the framework can create them again;
	 * arguments go through the Bundle.
	 */
	public TimeLineDetailFragment(){
	    
	}
	
	/**
	 * The cast requires the runtime list to implement Serializable, or it throws
	 * ClassCastException. The keys match the ones initArgs reads.
	 */
	@SuppressWarnings("unused")
    public static void show(BaseFragmentActivity activity,String userId,String noteId,List<Note> noteList){
	    Bundle args = new Bundle();
        args.putString("user_id", userId);
        args.putString("note_id", noteId);
        args.putSerializable("note_list", (Serializable)noteList);
	    show(activity,args);
	}
	
	/**
	 * Hands the Bundle to the activity's addFragment together with a new instance.
	 */
	public static void show(BaseFragmentActivity activity,Bundle args) {
		activity.addFragment(new TimeLineDetailFragment(), args);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	}
	
	/**
	 * Order matters here. mHandler must exist before TimeLineAction takes it, the strings must be
	 * loaded before setView, setView draws the cached note at once (or does nothing if there is
	 * none), and getNote then asks for the fresh copy.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	    mInflater = inflater;
	    mRootLayout = (RelativeLayout) inflater.inflate(R.layout.timeline_detail, null);
	    LogUtil.debugLog(this,"initView","--execute time1");
	    mTimeLineAction = new TimeLineAction(mActivity, this, inflater, mImageLoader, mHandler);
	    mCommentPrefix = mActivity.getResources().getString(R.string.timeline_comment_prefix);
        mCommentSuffix = mActivity.getResources().getString(R.string.timeline_comment_suffix);
        mLikeStr = mActivity.getResources().getString(R.string.timeline_like_note);
	    initView();
	    setView();
	    getNote();
	    return mRootLayout;
	}
	
	@SuppressWarnings("deprecation")
    public void initView(){
	    mScrollView = (ScrollView) mRootLayout.findViewById(R.id.timeline_detail_scroll);
	    // A move that is more vertical than horizontal hides the keyboard and the emoji panel; for
	    // example dx 5, dy 40 hides them. Returning false leaves scrolling to the ScrollView.
	    mScrollView.setOnTouchListener(new View.OnTouchListener() {
            
            float beginX = 0,beginY = 0;
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float deltaX,deltaY;
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    beginX = event.getX();
                    beginY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    deltaX = event.getX() - beginX;
                    deltaY = event.getY() - beginY;
                    if(Math.abs(deltaX) < Math.abs(deltaY)){
                        hideSoftKeyboardNotAlways(mActivity);
                        if(mBottomEMojiLayout.getVisibility() == View.VISIBLE){
                            mBottomEMojiLayout.setVisibility(View.GONE);
                        }
                    }
                    break;

                default:
                    break;
                }
                return false;
            }
        });
	    mTopLayout = (RelativeLayout) mRootLayout.findViewById(R.id.timeline_detail_title);
	    mTopLayout.setOnClickListener(null);
	    mTimeLineImg = (TimeLineImageView) mRootLayout.findViewById(R.id.timeline_detail_img);
	    // This first size comes from the list copy's photo URL; setView sizes it again from the
	    // server copy.
	    mImageHeight = CommonUtil.getTimeLineDetailImageHeight(mNoteUrl, VellefenPlusApplication.screenWidth);
	    ViewGroup.LayoutParams params = mTimeLineImg.getLayoutParams();
	    params.height = mImageHeight;
	    mTimeLineVideo = (ImageView) mRootLayout.findViewById(R.id.timeline_detail_video);
	    mTimeLineDoubleLikeImg = (ImageView) mRootLayout.findViewById(R.id.timeline_detail_double_like_img);
	    likeSp = (TextView) mRootLayout.findViewById(R.id.detial_content_like_sp);
	    commentSp = (TextView) mRootLayout.findViewById(R.id.detial_content_comment_sp);
	    mTimeLineProfileImg = (ImageView) mRootLayout.findViewById(R.id.timeline_detail_image_profile);
	    mTimeLineLikeImg = (ImageView) mRootLayout.findViewById(R.id.timeline_detail_image_like);
	    mTimeLineMoreImg = (ImageView) mRootLayout.findViewById(R.id.timeline_detail_image_more);
	    mTimeLineCommentImg = (ImageView) mRootLayout.findViewById(R.id.timeline_detail_image_comment);
	    mName = (TextView) mRootLayout.findViewById(R.id.timeline_detail_name);
	    mInitTime = (TextView) mRootLayout.findViewById(R.id.timeline_detail_inittime);
	    mDescription = (TextView) mRootLayout.findViewById(R.id.timeline_detail_description);
	    mWithLayout = (RelativeLayout) mRootLayout.findViewById(R.id.timeline_detail_with_layout);
	    mWithPhotos = (LinearLayout) mRootLayout.findViewById(R.id.timeline_detail_with_photos);
	    mWithMoreIcon = (ImageView) mRootLayout.findViewById(R.id.timeline_detail_with_more_icon);
	    locationLayout = (RelativeLayout) mRootLayout.findViewById(R.id.timeline_detail_location_container);
	    mLocationIcon = (ImageView) mRootLayout.findViewById(R.id.timeline_detail_location_icon);
	    autoLocationsLayout = (AutomaticLineFeedLayout) mRootLayout.findViewById(R.id.timeline_detail_locations_layout);
	    likeLayout = (RelativeLayout) mRootLayout.findViewById(R.id.timeline_detail_like_layout);
	    tagLayout = (RelativeLayout) mRootLayout.findViewById(R.id.timeline_detail_tags_layout_container);
	    mTimeLineTagsLayout = (AutomaticLineFeedLayout) mRootLayout.findViewById(R.id.timeline_detail_tags_layout);
	    mTimeLineTagIcon = (ImageView) mRootLayout.findViewById(R.id.timeline_detail_tags_icon);
	    mLikeUser = (LinearLayout) mRootLayout.findViewById(R.id.timeline_detail_like_user);
	    mLikeTxt = (TextView) mRootLayout.findViewById(R.id.timeline_detail_like_txt);
	    commentLayout = (RelativeLayout) mRootLayout.findViewById(R.id.timeline_detail_comment_layout);
	    mCommentUserLayout = (LinearLayout) mRootLayout.findViewById(R.id.timeline_detail_comment_user);
	    mCommentTxt = (TextView) mRootLayout.findViewById(R.id.timeline_detail_comment_txt);
	    
        //处理@，发表等动作
        mInputExt = (EditText) mRootLayout.findViewById(R.id.add_comment_ext);
        mDetailAddCommentSend = (Button) mRootLayout.findViewById(R.id.add_comment_send_but);
        mDetailEmotionImg = (ImageView) mRootLayout.findViewById(R.id.add_comment_emotion_but);
        // Hides the keyboard, then toggles the emoji panel 400 ms later so the keyboard has closed
        // first; bringToFront keeps the panel above the other views.
        mDetailEmotionImg.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                hideSoftKeyboardNotAlways(mActivity);
                new Handler().postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        if(mBottomEMojiLayout.getVisibility() == View.VISIBLE){
                            mBottomEMojiLayout.setVisibility(View.GONE);
                        }else{
                            mBottomEMojiLayout.setVisibility(View.VISIBLE);
                            mBottomEMojiLayout.bringToFront();
                        }
                    }
                }, 400);
            }
        });
        mDetailAddCommentSend.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // With a reply target set, the text becomes the "@name " prefix followed by the
                // typed text; otherwise atNameStr is "" and only the typed text is sent.
                sendStr = atNameStr + mInputExt.getText().toString();
                
                HttpVellefenPlusService.getInstance().commentCreate(mNoteId ,StaticCache.currentUserId,sendStr,mReplyId, createCommentResponse);
                // Clears the input and the reply target right away, before the server answers;
                // sendStr still holds the text for postCreateNoteSuccess.
                postCommentAction();
            }
        });
        // Lifting a finger in the input closes the emoji panel; returning false lets the EditText
        // still take focus and bring up the keyboard.
        mInputExt.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogUtil.debugLog(this,"onClick","mInputExt==onTouch execute:"+event.getAction());
                switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    if(mBottomEMojiLayout.getVisibility() == View.VISIBLE){
                        mBottomEMojiLayout.setVisibility(View.GONE);
                    }
                    break;

                default:
                    break;
                }
                return false;
            }
        });
        mInputExt.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Disables and dims the send button whenever CommonUtil.checkNull reports the text
                // as empty. This runs only on text changes, so the layout decides the state before
                // the first edit.
                if(CommonUtil.checkNull(s.toString())){
                    mDetailAddCommentSend.setTextColor(mActivity.getResources().getColor(R.color.white_50));
                    mDetailAddCommentSend.setEnabled(false);
                }else{
                    mDetailAddCommentSend.setTextColor(mActivity.getResources().getColor(R.color.white));
                    mDetailAddCommentSend.setEnabled(true);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                
            }

            @Override
            public void afterTextChanged(Editable s) {
                
            }
        });
        
        initLisener();
        
        initEMojiView(mRootLayout);
        
        downLoadProgressBar = (CircleProgress) mRootLayout.findViewById(R.id.timeline_detail_download_progressbar);
        downLoadCancelIcon = (ImageView) mRootLayout.findViewById(R.id.timeline_detail_download_cancel_icon);
        // The cancel icon only hides the progress ring and itself here.
        downLoadCancelIcon.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                downLoadProgressBar.setVisibility(View.GONE);
                downLoadCancelIcon.setVisibility(View.GONE);
            }
        });
    }
	
	/**
	 * Registers the keyboard callbacks; only onShow does anything.
	 */
	public void initLisener(){
        setKeyboradListener(new KeyboradListener() {
            
            @Override
            public void onShow() {
                // scroll to the bottom so the comment input stays visible
                new Handler().postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        if((mScrollView != null) && (mRootLayout != null)){
                            LogUtil.debugLog(TimeLineDetailFragment.this,"setview","--mRootLayout.getHeight()=="+mRootLayout.getHeight());
                            // Scrolls by the amount the root layout is taller than the screen; for
                            // example a 2400 px root on a 1920 px screen scrolls to 480. The 800
                            // ms delay runs after the keyboard shows, and the null checks cover a
                            // clear that happens during the delay.
                            mScrollView.scrollTo(0, mRootLayout.getHeight() - VellefenPlusApplication.screenHeight);
                        }
                    }
                }, 800);
            }
            
            @Override
            public void onHide() {
                
            }
        });
    }
	
	/**
	 * Does nothing when mNoteId is empty. Otherwise it resets the avatar so the old author's image
	 * is not shown while loading, then requests the note; getNoteResponse handles the reply.
	 */
	public void getNote(){
	    if(!TextUtils.isEmpty(mNoteId)){
	        if(mTimeLineProfileImg != null){
	            mTimeLineProfileImg.setImageResource(R.drawable.avatar_default);
	        }
	        HttpVellefenPlusService.getInstance().noteGet(StaticCache.currentUserId,mNoteId, getNoteResponse);
	    }
	}
	
	/**
	 * Enables or dims the arrows for mNoteIndex; alpha 128 is half transparent. It uses nextImg
	 * and previousImg, which initTitleBar creates. For example, with 3 notes at index 2, next is
	 * disabled and previous is enabled.
	 */
	public void checkIconEnable(){
	    if((mNoteList == null) || (mNoteList.size() < 1)){
	        nextImg.setEnabled(false);
            previousImg.setEnabled(false);
	    }else{
	        if(mNoteIndex >= (mNoteList.size()-1)){
	            nextImg.setEnabled(false);
	            nextImg.setAlpha(128);
	        }else{
	            nextImg.setEnabled(true);
	            nextImg.setAlpha(255);
	        }
	        if(mNoteIndex <= 0){
                previousImg.setEnabled(false);
                previousImg.setAlpha(128);
            }else{
                previousImg.setEnabled(true);
                previousImg.setAlpha(255);
            }
	    }
	}
	
	/**
	 * Acts only while the scroll view is hidden, which happens only after getNextOrPreviousNote. A
	 * failed first load leaves the index alone. It steps back opposite to mIsNext; for example,
	 * index 3 stepped to 4 and failed returns to 3.
	 */
	private void restoreAfterFailedNote(){
	    if((mScrollView != null) && (mScrollView.getVisibility() == View.GONE) && (mNoteList != null)){
	        mNoteIndex = mIsNext ? (mNoteIndex - 1) : (mNoteIndex + 1);
	        mNoteId = mNoteList.get(mNoteIndex).getNote_id();
	        mScrollView.setVisibility(View.VISIBLE);
	    }
	}
	
	/**
	 * At either end it shows a toast and returns before hiding anything, so no request is made.
	 * "Next" raises mNoteIndex and "previous" lowers it.
	 */
	public void getNextOrPreviousNote(boolean isNext){
	    mIsNext = isNext;
	    if((mNoteList != null) && (mNoteList.size() >= 1)){
	        if(isNext){
	            if(mNoteIndex >= (mNoteList.size()-1)){
	                CommonUtil.showToast(mActivity, VellefenPlusApplication.context.getResources().getString(R.string.timeline_detail_last_note));
	                return;
	            }else{
	                mNoteIndex++;
	                mNoteId = mNoteList.get(mNoteIndex).getNote_id();
	            }
	        }else{
	            if(mNoteIndex <= 0){
	                CommonUtil.showToast(mActivity, VellefenPlusApplication.context.getResources().getString(R.string.timeline_detail_first_note));
                    return;
                }else{
                    mNoteIndex--;
                    mNoteId = mNoteList.get(mNoteIndex).getNote_id();
                }
	        }
	        // The index is moved before the request. The scroll view stays hidden until a
	        // successful response calls setView, or a failure restores the index and shows it.
	        mScrollView.setVisibility(View.GONE);
	        getNote();
	    }
	}
	
	/**
	 * Redraws every section of mCurrentNote. The description, location, tags, likes and comments
	 * each read and then set mIsTopLayoutGone in that order. For example, an empty description
	 * sets it true, so a shown location gets an 8 dp top margin and sets it false, which gives the
	 * tags no top margin.
	 */
	@SuppressLint("NewApi") public void setView(){
	    if((mCurrentNote != null) && (mTimeLineImg != null)){
	        mScrollView.setVisibility(View.VISIBLE);
	        // Jumps to the top, because the same view is reused for each note the arrows load.
	        mScrollView.scrollTo(0, 0);
	        mIsTopLayoutGone = false;
	        String avatarUrl = CommonUtil.imageUrlAdapter(mCurrentNote.getAuthor().getAvatar(), 0);
	        mPhotoUrl = CommonUtil.imageUrlAdapter(mCurrentNote.getPhoto_url(), 4);
	        // Sizes the image again from this note's photo, so moving to a photo of another shape
	        // changes the height.
	        mImageHeight = CommonUtil.getTimeLineDetailImageHeight(mPhotoUrl, VellefenPlusApplication.screenWidth);
	        ViewGroup.LayoutParams params = mTimeLineImg.getLayoutParams();
	        params.height = mImageHeight;
	        mImageLoader.displayImage(mPhotoUrl, mTimeLineImg, VellefenPlusApplication.mNoDefaultImageOptions);
	        if(!TextUtils.isEmpty(mCurrentNote.getVideo())){
	            mTimeLineVideo.setVisibility(View.VISIBLE);
	        }else{
	            mTimeLineVideo.setVisibility(View.GONE);
	        }
	        mTimeLineImg.setCallBack(new TimeLineImageGesture.ImageViewGestureCallBack() {
                
                @Override
                public void onDoubleClick() {
                    if(mCurrentNote.getFavour() == 0){
                        likeAction();
                        mTimeLineAction.actionLike(mCurrentNote.getNote_id(),"like");
                    }
                    new LikeAnimation().startAnimation(mTimeLineDoubleLikeImg);
                }
                
                @Override
                public void onClick() {
                    // A single tap opens the video player, with the screen width less 10 dp and
                    // the current image height, when the note has a video; otherwise it opens the
                    // large image.
                    if(! TextUtils.isEmpty(mCurrentNote.getVideo())){
                        mTimeLineAction.actionVideo(VellefenPlusApplication.screenWidth-CommonUtil.dpToPixels(10), mImageHeight, mCurrentNote.getPhoto_url(), mCurrentNote.getVideo());
                    }else{
                        mTimeLineAction.gotoBigImage(mPhotoUrl);
                    }
                }
            });
	        mImageLoader.displayImage(avatarUrl, mTimeLineProfileImg);
	        mName.setText(mCurrentNote.getAuthor().getName());
	        mInitTime.setText(CommonUtil.parseDate(mCurrentNote.getInit_time(),true));
	        setWithLayout();
	        if(TextUtils.isEmpty(mCurrentNote.getShowDesciption())){
	            mDescription.setVisibility(View.GONE);
	            mIsTopLayoutGone = true;
	        }else{
	            mDescription.setMovementMethod(LinkMovementMethod.getInstance());
	            // The description is first turned into spans by htmlFormat, then read back from
	            // the view and passed through ContentRendering.convetExpression.
	            // LinkMovementMethod is what makes the MyClickSpan links respond to taps.
	            mDescription.setText(htmlFormat(mCurrentNote.getShowDesciption()));
	            mDescription.setText(ContentRendering.convetExpression(mDescription.getText()));
	            mDescription.setVisibility(View.VISIBLE);
	            mIsTopLayoutGone = false;
	        }
	        
	        setLocationLayout();
	        setTagLayout();
	        setLikeLayout();
	        setCommentLayout();
	        onTopLayoutAction(new ImageView[]{mTimeLineProfileImg,mTimeLineLikeImg,mTimeLineMoreImg,mTimeLineCommentImg});
	    }
	}
	
	/**
	 * Shows at most 6 companion avatars and the "more" icon only when there are over 6; for
	 * example 8 companions give 6 avatars plus the icon. The old avatars are removed first so a
	 * redraw does not stack them.
	 */
	public void setWithLayout(){
	    mWithPhotos.removeAllViews();
	    if((mCurrentNote.getWithUsers() != null) && (mCurrentNote.getWithUsers().size() > 0)){
	        mWithLayout.setVisibility(View.VISIBLE);
	        if(mCurrentNote.getWithUsers().size() > 6){
	            mWithMoreIcon.setVisibility(View.VISIBLE);
	        }else{
	            mWithMoreIcon.setVisibility(View.GONE);
	        }
	        int count = Math.min(6, mCurrentNote.getWithUsers().size());
	        User each;
	        for(int i = 0;i < count;i++){
	            each = mCurrentNote.getWithUsers().get(i);
	            mImageLoader.displayImage(CommonUtil.imageUrlAdapter(each.getAvatar(), 0), mTimeLineAction.addWithImageView(mWithPhotos,each));
	        }
	    }else{
	        mWithMoreIcon.setVisibility(View.GONE);
	        mWithLayout.setVisibility(View.GONE);
	    }
	}
	
	/**
	 * A shown location gets an 8 dp top margin only when the section above it is hidden. The rows
	 * can be screen width less 80 dp wide. A tapped location of type 10 opens the nearby screen
	 * with true; any other type opens it with false.
	 */
	public void setLocationLayout(){
        if(mCurrentNote.isShowLocation()){
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) locationLayout.getLayoutParams();
            if(mIsTopLayoutGone){
                lp.setMargins(0, CommonUtil.dpToPixels(8), 0, CommonUtil.dpToPixels(8));
            }else{
                lp.setMargins(0, 0, 0, CommonUtil.dpToPixels(8));
            }
            mIsTopLayoutGone = false;
            locationLayout.setVisibility(View.VISIBLE);
            int width = VellefenPlusApplication.screenWidth - CommonUtil.dpToPixels(80);
            autoLocationsLayout.setContainserWidth(width);
            autoLocationsLayout.setLocationClickCallBack(new AutomaticLineFeedLayout.OnLocationClickCallBack() {
                @Override
                public void onLocationCallBack(Tag tag,int type) {
                    if(type == 10){
                        SecondActivity.addNearbyFragment(mActivity, tag, true);
                    }else{
                        SecondActivity.addNearbyFragment(mActivity, tag, false);
                    }
                }
            });
            autoLocationsLayout.timelineLocation(mCurrentNote.getLocationTag(), mCurrentNote.getCityTag(),mCurrentNote.getCountryTag(), R.drawable.timeline_text_button_location_selector);
        }else{
            mIsTopLayoutGone = true;
            locationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same margin rule as the location section. destory empties the previous tags before
     * timelineTags draws the new ones. A tag whose name matches a cached topic opens that topic;
     * any other tag opens the tag timeline for this note's author.
     */
    public void setTagLayout() {
        if((mCurrentNote.getTags() != null) && (mCurrentNote.getTags().size() > 0)){
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tagLayout.getLayoutParams();
            if(mIsTopLayoutGone){
                lp.setMargins(0, CommonUtil.dpToPixels(8), 0, CommonUtil.dpToPixels(8));
            }else{
                lp.setMargins(0, 0, 0, CommonUtil.dpToPixels(8));
            }
            mIsTopLayoutGone = false;
            mTimeLineTagIcon.setVisibility(View.VISIBLE);
            mTimeLineTagsLayout.setVisibility(View.VISIBLE);
            mTimeLineTagsLayout.destory();
            int width = VellefenPlusApplication.screenWidth - CommonUtil.dpToPixels(80);
            mTimeLineTagsLayout.setContainserWidth(width);
            mTimeLineTagsLayout.timelineTags(mCurrentNote.getTags(),false);
            mTimeLineTagsLayout.setTimeLineTagCallBcak(new AutomaticLineFeedLayout.OnTimeLineTagCallBcak() {
                @Override
                public void onTimeLineTagClick(String name, String tag_id) {
                    Topic topic = TopicManager.getInstance().getSimplePartyCache(name);
                    if(topic != null){
                        SecondActivity.addPartyDetailFragment(mActivity, topic.getTopicName(), topic.getTopicId());
                    }else{
                        SecondActivity.addTagTimeLineFragment(mActivity, name, tag_id, mCurrentNote.getAuthor().getUser_id(), false);
                    }
                }
            });
        }else{
            mTimeLineTagIcon.setVisibility(View.GONE);
            mTimeLineTagsLayout.setVisibility(View.GONE);
            mIsTopLayoutGone = true;
        }
    }
	
	/**
	 * Removes and rebuilds all like avatars on each call. The section hides when like_count is 0
	 * or less, whatever the user list holds.
	 */
	public void setLikeLayout(){
        mLikeUser.removeAllViews();
        if(mCurrentNote.getLike_count() <= 0){
            likeSp.setVisibility(View.GONE);
            likeLayout.setVisibility(View.GONE);
            mIsTopLayoutGone = true;
        }else{
            likeSp.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) likeLayout.getLayoutParams();
            if(mIsTopLayoutGone){
                lp.setMargins(0, CommonUtil.dpToPixels(8), 0, CommonUtil.dpToPixels(8));
            }else{
                lp.setMargins(0, 0, 0, CommonUtil.dpToPixels(8));
            }
            mIsTopLayoutGone = false;
            likeLayout.setVisibility(View.VISIBLE);
            // The text is the count followed by the loaded string; for example a count of 12 shows
            // "12" plus mLikeStr, next to at most 9 avatars.
            mLikeTxt.setText((mCurrentNote.getLike_count()+mLikeStr));
            mLikeUserList = mCurrentNote.getLikeUsers();
            // At most LIKE_USER_DISPLAY_COUNT avatars are shown, while the text uses like_count,
            // so the two can differ.
            int size = Math.min(LIKE_USER_DISPLAY_COUNT, mLikeUserList.size());
            for(int i = 0; i < size; i++){
                mImageLoader.displayImage(CommonUtil.imageUrlAdapter(mLikeUserList.get(i).getAvatar(), 0), addLikeUserLayout(mLikeUserList.get(i)));
            }
            mLikeTxt.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    SecondActivity.addLikeUsersFragment(mActivity, mUserId, mNoteId);
                }
            });
        }
    }
	
	/**
	 * Rebuilds the comment rows on each call. The section hides when comment_count is 0 or less,
	 * and the text uses that count rather than the list size.
	 */
	public void setCommentLayout(){
	    mCommentUserLayout.removeAllViews();
        if(mCurrentNote.getComment_count() <= 0){
            commentSp.setVisibility(View.GONE);
            commentLayout.setVisibility(View.GONE);
            mIsTopLayoutGone = true;
        }else{
            commentSp.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) commentLayout.getLayoutParams();
            if(mIsTopLayoutGone){
                lp.setMargins(0, CommonUtil.dpToPixels(8), 0, CommonUtil.dpToPixels(8));
            }else{
                lp.setMargins(0, 0, 0, CommonUtil.dpToPixels(8));
            }
            mIsTopLayoutGone = false;
            commentLayout.setVisibility(View.VISIBLE);
            mCommentTxt.setText((mCommentPrefix + mCurrentNote.getComment_count() + mCommentSuffix));
            mCommentList = mCurrentNote.getComments();
            int count = mCurrentNote.getComments().size();
            int size = Math.min(COMMENT_USER_DISPLAY_COUNT, count);
            // Shows the last `size` comments in list order. For example, with 15 comments the rows
            // are indexes 5 to 14 and index 14 is drawn as the last row. Each row keeps its
            // full-list index for deletion.
            for(int i = (count - size); i < count; i++){
                mImageLoader.displayImage(CommonUtil.imageUrlAdapter(mCommentList.get(i).getAvatar(), 0), addCommentUser(mCommentList.get(i),(i == count - 1),i));
            }
            mCommentTxt.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    CommentListFragment.show(mActivity, mCurrentNote);
                }
            });
        }
	}
	
	/**
	 * The array order is fixed: [0] profile, [1] like, [2] more, [3] comment. Callers run this
	 * again after each favour change so the like button's icon and handler match the state.
	 */
	public void onTopLayoutAction(ImageView...view){
        view[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTimeLineAction.actionAuthor(mCurrentNote.getAuthor().getUser_id());
            }
        });
        
        if(mCurrentNote.getFavour() == 1){
            view[1].setImageResource(R.drawable.timeline_button_icon_like_select);
            view[1].setBackgroundResource(R.drawable.timeline_button_selected);
            view[1].setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    unLikeAction();
                    mTimeLineAction.actionLike(mCurrentNote.getNote_id(),"unlike");
                }
            });
        }else{
            view[1].setImageResource(R.drawable.timeline_button_like_selector);
            view[1].setBackgroundResource(R.drawable.timeline_button_selector);
            view[1].setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    new LikeAnimation().startAnimation(mTimeLineDoubleLikeImg);
                    likeAction();
                    mTimeLineAction.actionLike(mCurrentNote.getNote_id(),"like");
                }
            });
        }
        
        view[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTimeLineAction.actionMore(mCurrentNote,mNoteIndex);
            }
        });
        view[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 is passed as the second argument here; onTopLayoutAction itself does not use
                // it.
                mTimeLineAction.actionComment(mCurrentNote,-1);
            }
        });
    }
	
	/**
	 * Wraps a default avatar and a mask overlay in a RelativeLayout and adds it to the end of the
	 * like row with a left margin. It returns the inner ImageView so the caller can load the real
	 * avatar into it, and tapping it opens that user's profile.
	 */
	public ImageView addLikeUserLayout(final User user){
        ImageView iv = new ImageView(VellefenPlusApplication.context);
        iv.setBackgroundResource(R.drawable.avatar_default);
        int size = (int) mActivity.getResources().getDimension(R.dimen.timeline_detail_like_user_avatar);
        int margin = (int) mActivity.getResources().getDimension(R.dimen.timeline_detail_like_user_margin);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size,size);
        
        RelativeLayout relativeLayout = new RelativeLayout(VellefenPlusApplication.context);
        ImageView mask = new ImageView(VellefenPlusApplication.context);
        mask.setBackgroundResource(R.drawable.detail_mention_avatar_mask);
        relativeLayout.addView(iv);
        relativeLayout.addView(mask);
        
        lp.setMargins(margin, 0, 0, 0);
        mLikeUser.addView(relativeLayout,lp);
        iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileFragment.show(mActivity, user.getUser_id());
                }
            });
        return iv;
    }
	
	/**
	 * Same as addLikeUserLayout, except the avatar goes in at index 0 of the like row instead of
	 * at the end.
	 */
	public ImageView insertLikeView(final User user){
	    ImageView iv = new ImageView(VellefenPlusApplication.context);
        iv.setBackgroundResource(R.drawable.avatar_default);
        int size = (int) mActivity.getResources().getDimension(R.dimen.timeline_detail_like_user_avatar);
        int margin = (int) mActivity.getResources().getDimension(R.dimen.timeline_detail_like_user_margin);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size,size);
        RelativeLayout relativeLayout = new RelativeLayout(VellefenPlusApplication.context);
        ImageView mask = new ImageView(VellefenPlusApplication.context);
        mask.setBackgroundResource(R.drawable.detail_mention_avatar_mask);
        relativeLayout.addView(iv);
        relativeLayout.addView(mask);
        lp.setMargins(margin, 0, 0, 0);
        mLikeUser.addView(relativeLayout,0,lp);
        iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileFragment.show(mActivity, user.getUser_id());
                }
            });
        return iv;
	}
	
	/**
	 * Builds one comment row and adds it to the comment list. The last row gets bottom padding and
	 * no separator. It returns the avatar view for the caller's image loader, and position is the
	 * index in mCommentList that a delete will remove.
	 */
	public ImageView addCommentUser(final Comment item,boolean isLastItem,final int position){
	    RelativeLayout commentItem = (RelativeLayout) mInflater.inflate(R.layout.comment_list_item, null);
        ImageView avatar = (ImageView) commentItem.findViewById(R.id.comment_item_head);
        ImageView addIcon = (ImageView) commentItem.findViewById(R.id.comment_item_add_icon);
        TextView name = (TextView) commentItem.findViewById(R.id.comment_item_name);
        TextView content = (TextView) commentItem.findViewById(R.id.comment_item_content);
        TextView time = (TextView) commentItem.findViewById(R.id.comment_item_time);
        TextView sp = (TextView) commentItem.findViewById(R.id.timeline_detail_group_sp);
        if(isLastItem){
            commentItem.setPadding(0, 0, 0, CommonUtil.dpToPixels(10));
            sp.setVisibility(View.GONE);
        }
        // Long-press delete is attached only when the current user wrote the note or wrote this
        // comment.
        if((StaticCache.currentUserId.equals(mCurrentNote.getAuthor().getUser_id())) 
                || (StaticCache.currentUserId.equals(item.getUser_id()))){
            commentItem.setOnLongClickListener(new View.OnLongClickListener() {
                
                @Override
                public boolean onLongClick(View v) {
                    showCommentDeleteDialog(item,position);
                    return false;
                }
            });
        }
        name.setText(item.getName());
        content.setMovementMethod(LinkMovementMethod.getInstance());
        // The user's text is HTML-escaped first so its own markup shows as plain text. It then
        // goes through mention rendering, is read back as a plain string and parsed by htmlFormat,
        // and finally goes through expression conversion.
        content.setText(ContentRendering.getInstance().renderMentionText(TextUtils.htmlEncode(item.getContent())));
        content.setText(htmlFormat(content.getText().toString()));
        content.setText(ContentRendering.convetExpression(content.getText()));
        time.setText(CommonUtil.parseDate(item.getInit_time(),true));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileFragment.show(mActivity,item.getUser_id());
            }
        });
        addIcon.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The "add" icon starts a reply to this comment through atClickAction.
                atClickAction(item.getId(),item.getName());
            }
        });
        lp.setMargins(0, 0, 0, 0);
        commentItem.setBackgroundResource(R.drawable.message_item_selector);
        mCommentUserLayout.addView(commentItem, lp);
        return avatar;
	}
	
	public void atClickAction(String commentId,String commentUserName){
        mReplyId = commentId;
        mInputExt.setHint("@"+commentUserName);
        atNameStr = mInputExt.getHint().toString() + " ";
        mInputExt.setHintTextColor(VellefenPlusApplication.context.getResources().getColor(R.color.message_list_title_text_color));
        showSoftKeyboard(mActivity);
    }
	
	/**
	 * Resets the input and the reply state so the next comment is a plain one.
	 */
	public void postCommentAction(){
        mInputExt.setText("");
        mInputExt.setHint("");
        mInputExt.clearFocus();
        mReplyId = "";
        atNameStr = "";
    }
	
	/**
	 * The request is sent only when Yes is pressed. The result goes to handler code 6 with the row
	 * position, or -1 on error, and the null check covers a handler already cleared by clear.
	 */
	public void showCommentDeleteDialog(final Comment comment,final int position){
	    final ResponseWrapper deleteCommentResponse = new HttpResponseWrapper() {
            
            @Override
            public void onSuccess(String t) {
                 if(mHandler != null){
                     Message msg = mHandler.obtainMessage(6);
                     msg.arg1 = position;
                     mHandler.sendMessage(msg);
                 }
            }
            
            @Override
            public void onError(String errorJson) {
                if(mHandler != null){
                    Message msg = mHandler.obtainMessage(6);
                    msg.arg1 = -1;
                    mHandler.sendMessage(msg);
                }
            }
    
        };
	    String text = mActivity.getResources().getString(R.string.dialog_delete_comment);
        YesOrNoDialog dialog = new YesOrNoDialog(mActivity, mActivity.getLayoutInflater(),text, mActivity.getResources().getString(R.string.yes), mActivity.getResources().getString(R.string.no),false);
        dialog.setYesOrNoListener(new YesOrNoDialog.YesOrNoListener() {
            @Override
            public void onYesListener() {
                HttpVellefenPlusService.getInstance().commentDelete(StaticCache.currentUserId,comment.getId(), deleteCommentResponse);
            }
            
            @Override
            public void onNoListener() {
                
            }
        });
        dialog.show();
	}
	
	@Override
	 public void onResume() {
	     super.onResume();
	 }
	 
	@Override
	public void onStart() {
	    super.onStart();
	}
	
	/**
	 * Applies a tag list left in StaticCache.updateTagList, then sets it to null so the same list
	 * is not applied twice.
	 */
	public void updateTagList(){
	    if(StaticCache.updateTagList != null){
            mCurrentNote.setTags(StaticCache.updateTagList);
            setTagLayout();
            StaticCache.updateTagList = null;
        }
	}
	
	@Override
    public void onPause() {
        super.onPause();
    }
    
    /**
     * Nulling mHandler makes the network callbacks skip posting, and nulling mCurrentNote makes
     * the handler ignore anything already queued. Both lists are emptied and then set to null.
     */
    @Override
    public void clear() {
        super.clear();
        mRootLayout = null;
        mHandler = null;
        if(mNoteList != null){
            mNoteList.clear();
        }
        mNoteList = null;
        mCommentList.clear();
        mCommentList = null;
        if(mTimeLineImg != null){
            mTimeLineImg.setImageBitmap(null);
        }
        if(mTimeLineVideo != null){
            mTimeLineVideo.setImageBitmap(null);
        }
        mTimeLineDoubleLikeImg = null;
        mCurrentNote = null;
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
	 * Casts mActivity to SecondActivity, so this fragment has to be shown in one. It fills the
	 * title bar's right side from right to left: next, separator, previous, separator. Each view
	 * is placed LEFT_OF the id set on the view before it.
	 */
	@Override
	 public void initTitleBar() {
	     SecondActivity activity = (SecondActivity)mActivity;
	     TextView title = (TextView) activity.findViewById(R.id.second_titlebar_title);
	     title.setText(activity.getResources().getString(R.string.title_timeline_detail));

	     activity.mSecondIndexRightLayout.removeAllViews();
	     RelativeLayout.LayoutParams nextLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
	     nextLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	     nextImg = new ImageView(mActivity);
	     nextImg.setPadding(0, 0, 0, 0);
	     nextImg.setId(111);
	     nextImg.setBackgroundResource(R.drawable.navbar_icon_selector);
	     nextImg.setImageResource(R.drawable.nav_icon_prev);
	     nextImg.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                getNextOrPreviousNote(true);
            }
        });
	     activity.mSecondIndexRightLayout.addView(nextImg, nextLp);
	     
	     RelativeLayout.LayoutParams spLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
         spLp.addRule(RelativeLayout.LEFT_OF, 111);
         ImageView spImg = new ImageView(mActivity);
         spImg.setPadding(0, 0, 0, 0);
         spImg.setId(222);
         spImg.setImageResource(R.drawable.navbar_icon_sp);
         activity.mSecondIndexRightLayout.addView(spImg, spLp);
	     
	     RelativeLayout.LayoutParams previousLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
	     previousLp.addRule(RelativeLayout.LEFT_OF, 222);
	     previousImg = new ImageView(mActivity);
	     previousImg.setPadding(0, 0, 0, 0);
	     previousImg.setId(333);
	     previousImg.setBackgroundResource(R.drawable.navbar_icon_selector);
	     previousImg.setImageResource(R.drawable.nav_icon_next);
	     previousImg.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                getNextOrPreviousNote(false);
            }
        });
	     // Called once both arrows exist, because checkIconEnable uses both of them.
	     checkIconEnable();
	     activity.mSecondIndexRightLayout.addView(previousImg, previousLp);
	     
	     RelativeLayout.LayoutParams spLp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
         spLp2.addRule(RelativeLayout.LEFT_OF, 333);
         ImageView spImg2 = new ImageView(mActivity);
         spImg2.setPadding(0, 0, 0, 0);
         spImg2.setId(444);
         spImg2.setImageResource(R.drawable.navbar_icon_sp);
         activity.mSecondIndexRightLayout.addView(spImg2, spLp2);
	 }
	
	/**
	 * Handles a note fetch. Success with a "response" object posts RESPONER_GET_NOTE_SUCCESS; a
	 * missing object, bad JSON or a server error posts -1; a connection error posts -2. The
	 * handler treats -1 and -2 the same way.
	 */
	ResponseWrapper getNoteResponse = new HttpResponseWrapper() {
        
        @Override
        public void onSuccess(String successJson) {
            try{
                if(mHandler != null){
                    JSONObject noteJson = (new JSONObject(successJson)).optJSONObject("response");
                    if(noteJson != null){
                        // mCurrentNote is replaced here, on the callback's thread, before the
                        // message asks the handler to redraw. A response without a "response"
                        // object is posted as a failure.
                        mCurrentNote = new Note(noteJson);
                        mHandler.sendMessage(mHandler.obtainMessage(RESPONER_GET_NOTE_SUCCESS));
                    }else{
                        mHandler.sendMessage(mHandler.obtainMessage(-1));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if(mHandler != null){
                    mHandler.sendMessage(mHandler.obtainMessage(-1));
                }
            }
        }
        
        @Override
        public void onError(String errorJson) {
            if(mHandler != null){
                mHandler.sendMessage(mHandler.obtainMessage(-1));
            }
        }
        
        @Override
        public void onConnectedError(String exception) {
            if(mHandler != null){
                mHandler.sendMessage(mHandler.obtainMessage(-2));
            }
        }
    };
    
    /**
     * Runs on the UI thread because it is called from the network callback. It raises
     * comment_count, closes the keyboard and the emoji panel, and appends a local comment built
     * from sendStr, which postCommentAction leaves in place. Without a current user, the count
     * still goes up but no comment is added and nothing is redrawn.
     */
    public void postCreateNoteSuccess(){
        mActivity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                if(mCurrentNote != null){
                    mCurrentNote.setComment_count(mCurrentNote.getComment_count()+1);
                    hideSoftKeyboardNotAlways(mActivity);
                    if(mBottomEMojiLayout.getVisibility() == View.VISIBLE){
                        mBottomEMojiLayout.setVisibility(View.GONE);
                    }
                    if(StaticCache.currentUser == null){
                        LogUtil.errorLog(this, "createCommentResponse", "StaticCache.currentUser is null:");
                    }else{
                        Comment newComment = new Comment(StaticCache.currentUserId, StaticCache.currentUser.getName(), sendStr, StaticCache.currentUser.getAvatar());
                        mCurrentNote.getComments().add(newComment);
                        Intent it = new Intent();
                        it.putExtra("comment", newComment);
                        // The new comment goes back to the caller in the "comment" extra.
                        mActivity.setResult(Activity.RESULT_OK, it);
                        setCommentLayout();
                    }
                }                        
            }
        });
        
    }
    
    ResponseWrapper createCommentResponse = new HttpResponseWrapper() {
        @Override
        public void onSuccess(String successJson) {
            try {
                JSONObject json = new JSONObject(successJson);
                // optInt gives 0 when "response" is missing or not a number, so only an explicit
                // -1 counts as refused; for example {"response":5} or {} both count as success.
                if(-1 != json.optInt("response")){
                    postCreateNoteSuccess();
                    CommonUtil.showToast(mActivity, VellefenPlusApplication.context.getResources().getString(R.string.comment_success));
                }else{
                    CommonUtil.showToast(mActivity, VellefenPlusApplication.context.getResources().getString(R.string.comment_permission));
                }
            } catch (JSONException e) {
                CommonUtil.showToast(mActivity, VellefenPlusApplication.context.getResources().getString(R.string.comment_failed));
                e.printStackTrace();
            }
        }
        
        @Override
        public void onError(String errorJson) {
            CommonUtil.showToast(mActivity, VellefenPlusApplication.context.getResources().getString(R.string.comment_failed));
        }
    };
    
	/**
	 * Parses HTML into spans. Each URLSpan is replaced by a MyClickSpan over the same range, and
	 * each ImageSpan is replaced by one aligned to the text baseline. A result that is not a
	 * SpannableStringBuilder is returned unchanged.
	 */
	private Spanned htmlFormat(String s) {
	    Spanned sp = Html.fromHtml(s);
        if (sp instanceof SpannableStringBuilder){
            SpannableStringBuilder spannable = (SpannableStringBuilder)sp;
            URLSpan[] urls = sp.getSpans(0, sp.length(), URLSpan.class);
            for (URLSpan url : urls) {
                MyClickSpan myURLSpan = new MyClickSpan(url.getURL());
                spannable.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                spannable.removeSpan(url);
            }
            ImageSpan[] imageSpans = spannable.getSpans(0, sp.length(), ImageSpan.class);
            for (ImageSpan imageSpan : imageSpans) {  
                int start = spannable.getSpanStart(imageSpan);
                int end = spannable.getSpanEnd(imageSpan);
                ImageSpan newImageSpan = new ImageSpan(imageSpan.getDrawable(),ImageSpan.ALIGN_BASELINE);
                spannable.setSpan(newImageSpan, start , end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                spannable.removeSpan(imageSpan);
            }
            sp = spannable;
        } 
        return sp;
    }
	
	/**
	 * Copies the passed list and looks for mNoteId in it. If more than one entry matches, the last
	 * one wins. If none match, mNoteIndex stays 0 and mCurrentNote stays null, so setView draws
	 * nothing until the server answers.
	 */
	@Override
    protected void initArgs(Bundle args) {
        if(args != null){
            mNoteId = args.getString("note_id");
            mUserId = args.getString("user_id");
            List<Note> list = (List<Note>) args.getSerializable("note_list");
            if(list != null){
                mNoteList.addAll(list);
            }
            if(mNoteList != null && mNoteList.size()>0){
                int size = mNoteList.size();
                for(int i = 0; i < size; i++){
                    if(mNoteId.equals(mNoteList.get(i).getNote_id())){
                        mNoteIndex = i;
                        mCurrentNote = mNoteList.get(i);
                        mNoteUrl = mNoteList.get(i).getPhoto_url();
                    }
                }
            }
        }
    }
	
	/**
	 * Link span used by htmlFormat: it is drawn bold and white with no underline, and the target
	 * string decides what a tap opens.
	 */
	private class MyClickSpan extends ClickableSpan{
	    String name;

        public MyClickSpan(String name) {
            this.name = name;
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.WHITE);
            ds.setTypeface(Typeface.DEFAULT_BOLD);
            ds.setUnderlineText(false);
        }
        
        @Override
        public void onClick(View widget) {
            // A target starting with "http" opens the web view. One starting with "@" opens a
            // profile by the name without the "@", so "@x" looks up "x". Any other target is used
            // whole as a profile name.
            if(name.startsWith("http")){
                SecondActivity.addWebViewFragment(mActivity, name,"");
            }else if(name.startsWith("@")){
                SecondActivity.addProfileFragmentByName(mActivity, name.substring(1));
            }else{
                SecondActivity.addProfileFragmentByName(mActivity, name);
            }
        }
	}
}
