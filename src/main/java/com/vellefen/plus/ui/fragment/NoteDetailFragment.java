/*
 * Shows one note full screen: its image, optional video, author avatar and name, description,
 * time, location tag, album and like/comment counts, with taps routed to handlers that play video,
 * toggle likes, share, follow, expand the text or open other screens by URL. The note arrives as
 * JSON in the arguments and is parsed in onCreate. onCreateView injects the views and draws that
 * copy through initView; onViewCreated then fetches the server's copy, replaces mNote and redraws
 * most fields on the UI thread. On Wi-Fi the video is prefetched into a temp file and renamed to
 * the cached path; playVideo and play consult that file and mPrefetching. Album changes from
 * elsewhere reach the album line through observers registered with WPWatcherManager and removed in
 * onDestroyView and onDetach.
 */
package com.vellefen.plus.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.squareup.picasso.RequestCreator;
import com.umeng.analytics.MobclickAgent;
import com.vellefen.core.animation.AnimationUtil;
import com.vellefen.core.utils.ActivityUtil;
import com.vellefen.core.utils.FileUtil;
import com.vellefen.core.utils.JsonUtil;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.core.utils.NetWorkUtils;
import com.vellefen.core.utils.StringUtil;
import com.vellefen.core.utils.TransactionUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.model.ShareAbleNote;
import com.vellefen.plus.model.WPBoard;
import com.vellefen.plus.model.WPNote;
import com.vellefen.plus.model.WPNoteTag;
import com.vellefen.plus.model.jsonModel.LikeNoteResponse;
import com.vellefen.plus.network.VellefenPlusApi;
import com.vellefen.plus.network.watcher.WPWatcherManager;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.plus.system.StaticCache;
import com.vellefen.plus.system.UIManager;
import com.vellefen.plus.ui.popwin.SharePopWindow;
import com.vellefen.plus.ui.widget.CircleProgress;
import com.vellefen.plus.ui.widget.ClickableTextView;
import com.vellefen.plus.ui.widget.VideoView;

import java.io.File;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Use the {@link com.vellefen.plus.ui.fragment.NoteDetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NoteDetailFragment extends Fragment {

    /**
     * Created in addObserver and registered with WPWatcherManager keyed by this fragment. The
     * unbind observer is registered twice, once for unbinding and once for board deletion, since
     * both events just drop the album.
     */
    private Observer mBindBoardListener;
    private Observer mUnBindBoardListener;


    /**
     * Each annotated view is required, and injection throws if the layout lacks one.
     * mCircleProgress and mProgress name the same view, as do avatar and avatarImage.
     */
    @InjectView(R.id.title_layout) RelativeLayout mTitleLayout;
    @InjectView(R.id.content)LinearLayout mBottomLayout;
    @InjectView(R.id.video_view)VideoView mVideoView;
    @InjectView(R.id.video_play)ImageView mBtnPlay;
    @InjectView(R.id.progress)CircleProgress mCircleProgress;
    @InjectView(R.id.progress)CircleProgress mProgress;
    @InjectView(R.id.reload_image)ImageView mReloadImageIcon;
    @InjectView(R.id.image_view)PhotoView image;
    @InjectView(R.id.avatar_image)ImageView avatar;
    @InjectView(R.id.avatar_image)ImageView avatarImage;
    @InjectView(R.id.name)TextView title;
    @InjectView(R.id.activity_text)TextView activityText;
    @InjectView(R.id.desc)ClickableTextView desc;
    @InjectView(R.id.init_time)TextView createTime;
    @InjectView(R.id.all_cmt_like)TextView allLikeCmtText;
    @InjectView(R.id.close)ImageView closeButton;
    @InjectView(R.id.like_button)TextView likeButton;
    @InjectView(R.id.share_button)ImageView shareButton;
    @InjectView(R.id.comment_button)TextView commentButton;
    @InjectView(R.id.expand_button)TextView mExpandButton;
    @InjectView(R.id.bg_mask)View mBgMask;
    @InjectView(R.id.mylocation)TextView mMyLocation;
    @InjectView(R.id.photoalbum)TextView mPhotoAlbum;
    @InjectView(R.id.follow_button)ImageView mFollow;

    private RequestCreator requestImage;

    private final int MSG_DOWNLOAD_FINISHED = 1001;
    private final int MSG_DOWNLOAD_FAIL = 1002;
    private final int MSG_DOWNLOAD_PROGRESS = 1003;
    private final int MSG_IMAGE_DOWNLOAD_PROGRESS = 1004;

    /**
     * Bundle keys written by both newInstance overloads and read back in onCreate.
     */
    private static final String ARG_NOTE = "ARG_NOTE";
    private static final String ARG_INDEX = "ARG_INDEX";
    private static final String ARG_SINGLEPHOTO = "ARG_SINGLEPHOTO";

    /**
     * Set in onCreate from the arguments and replaced whole by onViewCreated's response; handlers
     * read it at click time, so they see whichever copy is current.
     */
    private WPNote mNote;
    private int mIndex;
    private RequestCreator requestAvatar;

    private OnFragmentInteractionListener mListener;

    public NoteDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Whether the title and bottom bars are showing. Starts true, and toggleFilterList flips it
     * before fading, so the first photo tap hides the bars.
     */
    private boolean mFilterBtnShow = true;

    /**
     * Registering a click handler makes the title bar clickable, so taps on it are consumed by the
     * bar instead of reaching the views beneath; the handler itself does nothing.
     */
    @OnClick(R.id.title_layout)
    public void mTitleLayoutOnclick(){
//      Nothing
    }

    /**
     * Same as the title bar: the bottom bar takes its own taps and does nothing with them.
     */
    @OnClick(R.id.content)
    public void mBottomLayoutOnclick(){
//      Nothing
    }

    /**
     * Plays the cached file if it exists, and streams while the prefetch is still running.
     * Otherwise it downloads into the temp path and renames it to the cached path only once the
     * write has completed, so a partial download is never taken for a finished one.
     */
    @OnClick(R.id.video_play)
    public void playVideo(){
        // mPrefetching is true while initView's Wi-Fi download is still running. In that case play
        // is called at once, and because the cached file does not exist yet, play streams from the
        // remote URL rather than starting a second download.
        if(FileUtil.exist(mNote.getLocalVideoUrl()) || mPrefetching){
            play();
        }else{
            Ion.with(getActivity())
                    .load(mNote.getVideoUrl())
                    .progressHandler(new ProgressCallback() {
                        @Override
                        public void onProgress(long downloaded, long total) {
                            mCircleProgress.setVisibility(View.VISIBLE);
                            // Percent of bytes received; the float cast avoids integer division.
                            // Example: 512 of 2048 gives (int)(0.25*100) = 25. If total is 0, the
                            // division yields Infinity or NaN, which the int cast turns into
                            // Integer.MAX_VALUE or 0.
                            mCircleProgress.setMainProgress((int) ((float)downloaded/total*100));
                        }
                    })
                    .write(new File(mNote.getLocalTempVideoUrl()))
                    .setCallback(new FutureCallback<File>() {
                        @Override
                        public void onCompleted(Exception e, File file) {
                            // The rename happens only when no exception was reported. play runs
                            // either way; after a failed download the cached file is absent, so
                            // play falls back to streaming the remote URL.
                            File videoFile = new File(mNote.getLocalTempVideoUrl());
                            if (e == null)
                                videoFile.renameTo(new File(mNote.getLocalVideoUrl()));
                            play();
                            mCircleProgress.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Read from ARG_SINGLEPHOTO. When true, a photo tap hides both bars outright instead of fading
     * them in and out.
     */
    private boolean singlePhoto = false;
    /**
     * True from the start of the prefetch in initView until its callback runs, whether it
     * succeeded or not.
     */
    private boolean mPrefetching = false;

    /**
     * Prefers the cached file over the remote URL, sets it as the video source and shows the video
     * view. A tap on the video toggles pause and resume, and the play button is shown only while
     * paused.
     */
    private void play(){
        String path = mNote.getVideoUrl();
        if(FileUtil.exist(mNote.getLocalVideoUrl()))
            path = mNote.getLocalVideoUrl();
        mVideoView.setVideoPath(path);
        mVideoView.setVisibility(View.VISIBLE);
        mVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                    // Moves the button to the top of its parent's child order so it draws over the
                    // paused frame instead of behind the video view.
                    mBtnPlay.getParent().bringChildToFront(mBtnPlay);
                    mBtnPlay.setVisibility(View.VISIBLE);
                } else {
                    mVideoView.start();
                    mBtnPlay.setVisibility(View.GONE);
                }
            }
        });
        mBtnPlay.setVisibility(View.GONE);
        // Same toggle as a tap on the video: pause and show the button if it is playing, otherwise
        // start and keep the button hidden.
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
            mBtnPlay.getParent().bringChildToFront(mBtnPlay);
            mBtnPlay.setVisibility(View.VISIBLE);
        } else {
            mVideoView.start();
            mBtnPlay.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.reload_image)
    public void reloadClick(){
        // Hides the retry icon before retrying; loadImage shows it again if this attempt fails
        // too.
        mReloadImageIcon.setVisibility(View.GONE);
        loadImage();
    }

    @OnClick(R.id.all_cmt_like)
    public void allCmtLike(){
        // Opens the same comments-and-likes screen as commentNote, but without the analytics event
        // that commentNote sends.
        ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getCmtLikesUrl(mNote),TransactionUtil.Transaction.PRESENT_UP);
    }

    @OnClick(R.id.avatar_image)
    public void avatarClick(){
        // A note without an author opens no profile; the profile URL needs both the author's id
        // and name.
        if(mNote.getUser()==null) return;
        ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getProfileUrl(
                mNote.getUser().getUserId(),
                mNote.getUser().getName()),
                TransactionUtil.Transaction.PUSH_IN);
    }

    @OnClick(R.id.close)
    public void closeFragment(){
        MobclickAgent.onEvent(getActivity(), "UMEDetailButtonClose", "note detail");
        // Finishes the whole hosting activity rather than just removing this fragment.
        getActivity().finish();
    }

    @OnClick(R.id.like_button)
    public void likeNote() {
        likeChange();
    }


    @OnClick(R.id.share_button)
    public void shareNote(){
        // The share window is built on the top activity from ActivityUtil rather than on
        // getActivity().
        SharePopWindow sharePopWindow = SharePopWindow.getInstance(ActivityUtil.getTopActivity());
        sharePopWindow.show(ShareAbleNote.fromWPNote(mNote));
    }

    @OnClick(R.id.comment_button)
    public void commentNote(){
        MobclickAgent.onEvent(getActivity(), "UMEDetailAllComentLike");
        ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getCmtLikesUrl(mNote), TransactionUtil.Transaction.PRESENT_UP);
    }

    /**
     * Estimated line count of the description, computed in initView; 2 is the collapsed height.
     * Expanding sets the view to this many lines.
     */
    private int lines = 2;
    private boolean isExpand = false;

    @OnClick(R.id.expand_button)
    public void expandClick(){
        // Posted so it runs after this click has been handled and the new line count applied,
        // which puts the description back at its first line.
        desc.postDelayed(new Runnable() {
            @Override
            public void run() {
                desc.scrollTo(0, 0);
            }
        }, 1);
        // Unlike the tap on desc wired in initView, this toggles without checking lines > 2.
        // Expanding shows the full estimated count and the background mask; collapsing returns to
        // two lines and hides the mask.
        if (!isExpand) {
            desc.setLines(lines);
            isExpand = true;
            mExpandButton.setText(WApplication.getContext().getString(R.string.collapse));
            mBgMask.setVisibility(View.VISIBLE);
        }else {
            desc.setLines(2);
            isExpand = false;
            mExpandButton.setText(WApplication.getContext().getString(R.string.expansion));
            mBgMask.setVisibility(View.GONE);
        }

    }

    @OnClick(R.id.mylocation)
    public void myLocationClick(){
        // A signed-in account is required. Otherwise the login dialog opens for a result with
        // request code 10017.
        if(couldStart()) {
            // Reached only when the location text is visible, and initView and onViewCreated show
            // it only when the first tag exists with a title. That first tag is the one opened;
            // the titles of the others become a comma-joined detail string.
            WPNoteTag noteTag = mNote.getLocationTags().get(0);

            StringBuffer sb= new StringBuffer();
            for(WPNoteTag tag: mNote.getLocationTags()){
                // Identity comparison skips only the first tag object itself; another tag equal to
                // it but stored separately is still appended.
                if (tag==noteTag ){
                    continue;
                }
                sb.append(tag.getTagTitle()).append(",");
            }
            //显示多标签地址的标题，逗号分隔
            String str_detail="";
            // Drops the trailing comma. Example: for tags A, B, C the buffer is "B,C," (length 4),
            // and substring(0, 3) gives "B,C". With a single tag the buffer is empty and the
            // detail stays "".
            if(sb.length()>1) {
                str_detail = sb.substring(0, sb.length() - 1);
            }
            // A location-type tag with coordinates passes latitude, longitude and the detail
            // string as extras; any other tag opens its tag-notes page with no extras.
            if(noteTag.getTagType() == WPNoteTag.TAG_TYPE_LOCATION && noteTag.getLocation() != null) {
                Bundle bundle = new Bundle();
                bundle.putFloat("lat", noteTag.getLocation().getLatitude());
                bundle.putFloat("lon", noteTag.getLocation().getLongitude());
                bundle.putString("location_detail", str_detail);
                ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getTagNotesUrl(noteTag.getTagID(), noteTag.getTagTitle(),noteTag.getTagType()+""), bundle, TransactionUtil.Transaction.PUSH_IN);
            }else {
                ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getTagNotesUrl(noteTag.getTagID(), noteTag.getTagTitle(), noteTag.getTagType() + ""), TransactionUtil.Transaction.PUSH_IN);
            }
        } else ActivityUrlMap.startActivityForResultWithUrl(ActivityUrlMap.getLoginDialog(), 10017, null, TransactionUtil.Transaction.PRESENT_UP);
    }

    @OnClick(R.id.photoalbum)
    public void photoAlbumClick(){
        if(couldStart()) {
            // Boards whose category id is not 1 open the board timeline. Category 1 opens the
            // public board timeline and also logs an analytics event.
            if(mNote.getBoard().getCategoryId()!=1) {
                ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getUrlBoardTimeLineUrl(mNote.getBoard()));
            }
            else {
                MobclickAgent.onEvent(getActivity(),"UMETapIntoAlbum","照片详情");
                ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getUrlPublicBoardTimeLineUrl(mNote.getBoard()));
            }
        }
        else ActivityUrlMap.startActivityForResultWithUrl(ActivityUrlMap.getLoginDialog(), 10017, null, TransactionUtil.Transaction.PRESENT_UP);
    }

    @OnClick(R.id.follow_button)
    public void followClick(){
        // Blocked authors get a toast and no request. Otherwise the follow call runs, and each
        // callback checks isAdded before posting to the UI thread. On success the follow button is
        // hidden. The button is shown only in onViewCreated when the author exists, so getUser()
        // is non-null on this path.
        if(mNote.getUser().isBlocked())
            Toast.makeText(getActivity(),getResources().getString(R.string.be_blocked),Toast.LENGTH_SHORT).show();
        else
            VellefenPlusApi.followUser(AccountStore.getCurUid(getActivity()), mNote.getUser().getUserId(), "follow", 0,
                new RequestListener<String>() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (NoteDetailFragment.this.isAdded())
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), "关注失败", Toast.LENGTH_LONG).show();
                                }
                            });
                    }

                    @Override
                    public void onResponse(String response) {
                        if (NoteDetailFragment.this.isAdded())
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), "关注成功", Toast.LENGTH_LONG).show();
                                    mFollow.setVisibility(View.GONE);
                                }
                            });
                    }
                }
        );
    }


    /**
     * The note travels as JSON in the arguments, so the framework can recreate the fragment from
     * its bundle. This overload is the three-argument form with singlephoto false.
     */
    public static NoteDetailFragment newInstance(WPNote note,int index) {
        NoteDetailFragment fragment = new NoteDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NOTE, note.toJson());
        args.putInt(ARG_INDEX,index);
        args.putBoolean(ARG_SINGLEPHOTO, false);
        fragment.setArguments(args);
        return fragment;
    }
    public static NoteDetailFragment newInstance(WPNote note,int index,boolean singlephoto) {
        NoteDetailFragment fragment = new NoteDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NOTE, note.toJson());
        args.putInt(ARG_INDEX,index);
        args.putBoolean(ARG_SINGLEPHOTO, singlephoto);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        // Unregisters every observer that addObserver keyed by this fragment, since they write to
        // views that are about to go away; onDetach repeats the removal.
        WPWatcherManager.getInstance().removeListener(this);
        super.onDestroyView();

    }

    /**
     * Updates the button icon, selection, the note's liked flag and its count locally first, then
     * sends "like" or "unlike". Both callbacks are empty, so the local state stays as set whatever
     * the server answers. A blocked author gets a toast and no change.
     */
    public void likeChange() {
        if(mNote.getUser()!=null&&mNote.getUser().isBlocked()){
            Toast.makeText(getActivity(),getResources().getString(R.string.be_blocked),Toast.LENGTH_LONG).show();
        }else if (likeButton.isSelected()) {
            likeButton.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.wp_timeline_2_icon_like), null, null, null);
            AnimationUtil.bumpOutView(likeButton);
            likeButton.setSelected(false);
            mNote.setLiked(false);
            // The label is left blank at zero. Example: unliking at count 1 gives 0, and the label
            // is cleared rather than showing "0".
            mNote.setLikeCount(mNote.getLikeCount()-1);

            if(mNote.getLikeCount()>0)
                likeButton.setText(""+mNote.getLikeCount());
            else likeButton.setText("");

            VellefenPlusApi.doLikeNote(mNote.getNoteId(),"unlike",new RequestListener<LikeNoteResponse>() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }

                @Override
                public void onResponse(LikeNoteResponse response) {

                }
            });

        } else {
            likeButton.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.wp_timeline_2_button_icon_like_select),null,null,null);
            AnimationUtil.bumpOutView(likeButton);
            likeButton.setSelected(true);
            mNote.setLiked(true);
            mNote.setLikeCount(mNote.getLikeCount()+1);

            if(mNote.getLikeCount()>0)
                likeButton.setText(""+mNote.getLikeCount());
            else likeButton.setText("");

            VellefenPlusApi.doLikeNote(mNote.getNoteId(),"like",new RequestListener<LikeNoteResponse>() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }

                @Override
                public void onResponse(LikeNoteResponse response) {

                }
            });
        }
    }

    /**
     * An empty or missing note string leaves mNote null. decorateContent is called on every
     * freshly parsed or fetched note before its display fields are read.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String noteString = getArguments().getString(ARG_NOTE);
            if (!StringUtil.isEmpty(noteString)) {
                mNote = JsonUtil.getInstance().fromJson(noteString, WPNote.class);
                mNote.decorateContent();
            }
            mIndex = getArguments().getInt(ARG_INDEX);
            singlePhoto = getArguments().getBoolean(ARG_SINGLEPHOTO);
        }
        mAvatarDefault = StaticCache.mAvatarLarge;
    }

    /**
     * Downloads the image at the URL from adapterNoteUrl(6) straight into the PhotoView, updating
     * the progress ring as bytes arrive. On failure it shows the retry icon and, if still
     * attached, a toast. The ring is hidden on both outcomes.
     */
    public void loadImage(){
        Ion.with(getActivity())
                .load(mNote.adapterNoteUrl(6))
                .progressHandler(new ProgressCallback() {
                    @Override
                    public void onProgress(long downloaded, long total) {
                        mCircleProgress.setVisibility(View.VISIBLE);
                        mCircleProgress.setMainProgress((int) (((float)downloaded/total)*100));
                    }
                })
                .intoImageView(image)
                .setCallback(new FutureCallback<ImageView>() {
                    @Override
                    public void onCompleted(Exception e, ImageView imageView) {
                        if( e!=null) {
                            mReloadImageIcon.setVisibility(View.VISIBLE);
                            mCircleProgress.setVisibility(View.INVISIBLE);

                            // The callback may run after the fragment is detached, and
                            // getActivity() would then be null.
                            if (isAdded()) {
                                Toast.makeText(getActivity(), "图片加载失败", Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            mReloadImageIcon.setVisibility(View.GONE);
                            mCircleProgress.setVisibility(View.INVISIBLE);
                        }
                    }

                });
    }

    /**
     * Called from onCreateView right after injection, because every step writes to injected views.
     * It starts the image load, an optional video prefetch and the avatar load, fills the text
     * fields from the argument copy of the note, and registers the album observers.
     */
    public void initView(){
        loadImage();

        // The prefetch runs only when a video URL exists and Wi-Fi is in use, so streaming over
        // other networks happens only when the user presses play.
        if(mNote.getVideoUrl()!=null && NetWorkUtils.isWiFiUsed(getActivity())){
            mPrefetching = true;
            Ion.with(getActivity())
                    .load(mNote.getVideoUrl())
                    .write(new File(mNote.getLocalTempVideoUrl()))
                    .setCallback(new FutureCallback<File>() {
                        @Override
                        public void onCompleted(Exception e, File result) {
                            mPrefetching = false;
                            // Renames the file Ion returns into the cached path that playVideo and
                            // play check first. The temp path is the same one playVideo writes to.
                            if (result!=null&& mNote.getLocalVideoUrl()!=null){
                                result.renameTo(new File(mNote.getLocalVideoUrl()));
                            }

                        }
                    });

        }


        Ion.with(avatar)
                .placeholder(StaticCache.mAvatarMiddle)
                .error(StaticCache.mAvatarMiddle)
                .transform(StaticCache.mRoundCornerTransformation)
                .smartSize(true)
                .load(mNote.getUserAvatarUrl());

        if(mNote.getLiked()) {
            likeButton.setSelected(true);
            likeButton.setPadding(0,0,0,0);
            likeButton.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.wp_timeline_2_button_icon_like_select), null, null, null);
        }else{
            likeButton.setSelected(false);
            likeButton.setPadding(0,0,0,0);
            likeButton.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.wp_timeline_2_icon_like), null, null, null);
        }

        createTime.setText(mNote.timeString);

        if (mNote != null)
            mNote.decorateContent();
        setTextContent(mNote.showDescription, desc);

        // Returning false leaves the touch unconsumed, so the click listener below still fires
        // after the scroll reset.
        desc.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                desc.scrollTo(0, 0);
                return false;
            }
        });

        desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only descriptions estimated at more than two lines can be expanded by tapping
                // the text.
                if (lines>2) {
                    if (!isExpand) {
                        desc.setLines(lines);
                        isExpand = true;
                        mExpandButton.setText(WApplication.getContext().getString(R.string.collapse));
                        mBgMask.setVisibility(View.VISIBLE);
                    } else {
                        desc.setLines(2);
                        isExpand = false;
                        mExpandButton.setText(WApplication.getContext().getString(R.string.expansion));
                        mBgMask.setVisibility(View.GONE);
                    }
                }
            }
        });

        // The location line is shown only when the first tag exists and has a title; that same tag
        // is what myLocationClick opens.
        if (mNote.getLocationTags() == null || mNote.getLocationTags().size() == 0 || mNote.getLocationTags().get(0) == null || mNote.getLocationTags().get(0).getTagTitle()==null) {
            mMyLocation.setVisibility(View.GONE);
        }else {
            mMyLocation.setText(mNote.getLocationTags().get(0).getTagTitle());
            mMyLocation.setVisibility(View.VISIBLE);
        }

        if(mNote.getBoard()!=null){
            mPhotoAlbum.setText(mNote.boardContent);
            mPhotoAlbum.setVisibility(View.VISIBLE);
        }else
            mPhotoAlbum.setVisibility(View.GONE);

        // Strips leading whitespace from the rendered description, writes it back to the note and
        // decorates it again. Example: "\n  hello" matches with group(1) = "hello". Text with no
        // leading whitespace does not match and stays unchanged.
        String  description = desc.getText().toString();
        Matcher matcher = Pattern.compile("^\\s+([\\s\\S]+)").matcher(description);
        if (matcher.find()) {
            description = matcher.group(1);
        }
        mNote.setDescription(description);
        //富文本转换
        if (mNote != null)
            mNote.decorateContent();
        setTextContent(mNote.showDescription, desc);

        // 按文本高度估算描述的行数
        int textWidth = WApplication.requestScreenWidth() - Utils.dpToPix(10) * 2;
        // Assumed line height: 19dp converted to pixels with the screen density.
        float textheigth = 19* WApplication.mScreenDensity ;

        int descHeight = getTextHeight(desc.getText().toString(), desc.getPaint(), textWidth, desc.getTextSize());
        // Ceiling division of the height by the line height. Example at density 2 (line height
        // 38px): height 76 gives (75/38)+1 ≈ 2.97, truncated to 2; height 77 gives 3. A height of
        // 0 gives 0 lines.
        lines = (int) ((descHeight - 1) / textheigth + 1);
         // Shows at most two lines at first; shorter text gets exactly its estimated count.
         if(lines>=2) {
             desc.setLines(2);
        } else desc.setLines(lines);

        // The expand button appears only when collapsing actually hides text.
        if(lines>2) mExpandButton.setVisibility(View.VISIBLE);

        setTextContentForCommentAndLikes(WApplication.getContext().getString(R.string.all_like_and_cmt_count),allLikeCmtText);

        // Without a video URL, playback is stopped and both the video view and the play button are
        // hidden. With one, the button shows unless the video is already playing.
        if (StringUtil.isEmpty(mNote.getVideoUrl())) {
            mBtnPlay.setVisibility(View.GONE);
            if (mVideoView != null) {
                mVideoView.stopPlayback();
                mVideoView.setVisibility(View.GONE);
            }
        } else {
            if(!mVideoView.isPlaying())
                mBtnPlay.setVisibility(View.VISIBLE);
            else mBtnPlay.setVisibility(View.GONE);
        }
        if (mNote.getUser() == null)
            title.setText(R.string.user_not_exists);
        else
            title.setText(mNote.getUser().getName());

        // Counts are written only when positive, so a zero leaves the layout's default label.
        if(mNote.getLikeCount()>0)
            likeButton.setText(""+mNote.getLikeCount());
        if(mNote.getCommentCount()>0)
            commentButton.setText(""+mNote.getCommentCount());
        if(mNote.getLikeCount()==0&&mNote.getCommentCount()==0)
            allLikeCmtText.setVisibility(View.GONE);
        else allLikeCmtText.setVisibility(View.VISIBLE);

        // initView leaves the follow button hidden whatever the condition; onViewCreated decides
        // its visibility from the fetched note.
        if(mNote.getUser()!=null&&!mNote.getUser().isFollowing()&&!mNote.getUser().getUserId().equals(AccountStore.getCurUid(getActivity())))
            mFollow.setVisibility(View.GONE);
        else mFollow.setVisibility(View.GONE);



        // Any tap on the photo shows or hides the title and bottom bars.
        image.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                toggleFilterList();
            }
        });

        addObserver();

    }

    /**
     * Lays the text out with a copy of the view's paint, at the given size and width, with no
     * extra line spacing and padding included, and returns the height in pixels. The copy keeps
     * setTextSize from altering the view's own paint.
     */
    private int getTextHeight(CharSequence source,TextPaint paint, int width,float textSize) {
        TextPaint p = new TextPaint();
        p.set(paint);
        p.setTextSize(textSize);
        StaticLayout layout = new StaticLayout(source, p, width,
                Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
        return layout.getHeight();
    }

    /**
     * In single-photo mode both bars are hidden at once, mFilterBtnShow is left unchanged, and no
     * fade runs. Otherwise one 300 ms fade, shared by both bars, goes from 0 to 1 or from 1 to 0.
     */
    private void toggleFilterList() { //Alpha 动画
        if(singlePhoto){
            mTitleLayout.setVisibility(View.GONE);
            mBottomLayout.setVisibility(View.GONE);
            return ;
        }
        mFilterBtnShow = !mFilterBtnShow;
        float from = mFilterBtnShow ? 0f : 1f;
        float to = mFilterBtnShow ? 1f : 0f;
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(300);
        // Keeps the final alpha after the fade until onAnimationEnd sets the real visibility and
        // clears the animation. Without it the bars would flash back to full alpha for a moment.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE rather than GONE keeps the bars' space, so the photo does not shift
                // when they hide.
                mTitleLayout.setVisibility(mFilterBtnShow ? View.VISIBLE : View.INVISIBLE);
                mBottomLayout.setVisibility(mFilterBtnShow ? View.VISIBLE : View.INVISIBLE);
                mTitleLayout.clearAnimation();
                mBottomLayout.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mTitleLayout.startAnimation(animation);
        mBottomLayout.startAnimation(animation);
    }

    /**
     * Registers three kinds of album watcher, each expecting its own payload: bind sends a Pair of
     * note id and board, unbind and delete send a note id String, and update sends a String array
     * of board id, name and category id. Bind and unbind act only on this note's id; update acts
     * only on this note's current board.
     */
    private void addObserver(){
        mBindBoardListener = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                LogUtil.d("收到绑定专辑消息");
                Pair<String,WPBoard> pair =(Pair<String, WPBoard>) data;
                if(null!=pair){
                    String noteId = pair.first;
                    WPBoard wpBoard = pair.second;
                    if(noteId.equals(mNote.getNoteId())){
                        mNote.setBoard(wpBoard);
                        // Builds the album label from the board string resource followed by the
                        // board name in a colored font tag, and stores it on the note so later
                        // redraws reuse it.
                        mNote.boardContent = (SpannableStringBuilder) Html.fromHtml(WApplication.getContext().getResources().getString(R.string.board)+
                                "<font color='#00b0ff'>"+wpBoard.getBoardName()+"</font>");
                        mPhotoAlbum.setText(mNote.boardContent);
                        mPhotoAlbum.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        WPWatcherManager.getInstance().addBindBoardWatcher(this, mBindBoardListener);

        //添加解绑专辑监听
        mUnBindBoardListener = new Observer() {

            @Override
            public void update(Observable observable, Object data) {
                LogUtil.d("收到解绑或删除专辑的消息");
                String noteId = (String) data;
                // The null check comes first, so a null payload is ignored instead of throwing.
                if (noteId!=null&&noteId.equals(mNote.getNoteId())) {
                    mNote.setBoard(null);
                    mPhotoAlbum.setVisibility(View.GONE);
                }

            }
        };
        WPWatcherManager.getInstance().addUnBindBoardListener(this, mUnBindBoardListener);
        //添加删除专辑监听
        WPWatcherManager.getInstance().addBoardDeleteWatcher(this, mUnBindBoardListener);

        WPWatcherManager.getInstance().addBoardUpdateWatcher(this,new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                LogUtil.d("详情页收到专辑更新消息");
                String[] arrays =(String[])data;
                if(null!=arrays){
                    String boardId = arrays[0];
                    String boardName = arrays[1];
                    String categoryId = arrays[2];
                    if(mNote.getBoard()!=null
                            &&  boardId.equals(mNote.getBoard().getBoardId()) ){
                        mNote.getBoard().setBoardName(boardName);
                        // Integer.parseInt throws NumberFormatException if the category id in the
                        // payload is not numeric.
                        mNote.getBoard().setCategoryId(Integer.parseInt(categoryId));
                        mNote.boardContent = (SpannableStringBuilder) Html.fromHtml(WApplication.getContext().getResources().getString(R.string.board) +
                                "<font color='#00b0ff'>" + boardName + "</font>");
                        mPhotoAlbum.setText(mNote.boardContent);
                        mPhotoAlbum.setVisibility(View.VISIBLE);
                    }
                }
            }
        });


    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    private void setTextContent(SpannableStringBuilder content, TextView textView) {
        // The link movement method makes clickable spans in the content respond to taps. A null
        // content hides the view.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        if (content != null) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(content);
        } else {
            textView.setVisibility(View.GONE);
            textView.setText(null);
        }
    }
    /**
     * Same show-or-hide rule as setTextContent, but for plain text and without link handling.
     */
    private void setTextContentForCommentAndLikes(String content, TextView textView) {
        if (content != null) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(content);
        } else {
            textView.setVisibility(View.GONE);
            textView.setText(null);
        }
    }

    private Drawable mAvatarDefault;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters here: the layout must be inflated and injected before initView writes to
        // any view.
        View view = inflater.inflate(R.layout.fragment_note_detail, container, false);
        ButterKnife.inject(this, view);
        initView();
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Errors are ignored, so a failed fetch leaves the argument copy of the note on screen.
        // The video URL already known is kept over the fetched one. Example: old URL X and fetched
        // URL Y keep X; an empty old URL keeps Y.
        VellefenPlusApi.getNoteDetail(mNote.getNoteId(), new RequestListener<WPNote>() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public void onResponse(WPNote note) {
                String videoUrl = "";
                if(mNote!=null&&!StringUtil.isEmpty(mNote.getVideoUrl()))
                    videoUrl = mNote.getVideoUrl();
                if(note!=null){
                    mNote = note;
                    mNote.decorateContent();
                    if(!StringUtil.isEmpty(videoUrl))
                        mNote.setVideoUrl(videoUrl);
                    // The response may arrive after detach; without an activity nothing is
                    // redrawn, but mNote has already been replaced.
                    if(getActivity()!=null)
                        getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Ion.with(avatar)
                                    .placeholder(StaticCache.mAvatarMiddle)
                                    .error(StaticCache.mAvatarMiddle)
                                    .transform(StaticCache.mRoundCornerTransformation)
                                    .smartSize(true)
                                    .load(mNote.getUserAvatarUrl());

                            if(mNote.getLikeCount()>0)
                                likeButton.setText(""+mNote.getLikeCount());
                            if(mNote.getCommentCount()>0)
                                commentButton.setText(""+mNote.getCommentCount());
                            if(mNote.getLikeCount()==0&&mNote.getCommentCount()==0)
                                allLikeCmtText.setVisibility(View.GONE);
                            else allLikeCmtText.setVisibility(View.VISIBLE);

                            if(mNote.getLikeCount()==0&&mNote.getCommentCount()==0)
                                allLikeCmtText.setVisibility(View.GONE);
                            else allLikeCmtText.setVisibility(View.VISIBLE);

                            if(mNote.getBoard()!=null){
                                mPhotoAlbum.setText(mNote.boardContent);
                                mPhotoAlbum.setVisibility(View.VISIBLE);
                            }else
                                mPhotoAlbum.setVisibility(View.GONE);



                            // This is the only place the follow button can become visible: the
                            // author must exist, not be followed already and not be the current
                            // user.
                            if(mNote.getUser()!=null&&!mNote.getUser().isFollowing()&&!mNote.getUser().getUserId().equals(AccountStore.getCurUid(getActivity())))
                                mFollow.setVisibility(View.VISIBLE);
                            else mFollow.setVisibility(View.GONE);

                            if (mNote.getUser() == null)
                                title.setText(R.string.user_not_exists);
                            else
                                title.setText(mNote.getUser().getName());
                            if (mNote.getLocationTags() == null || mNote.getLocationTags().size() == 0 || mNote.getLocationTags().get(0) == null || mNote.getLocationTags().get(0).getTagTitle()==null) {
                                mMyLocation.setVisibility(View.GONE);
                            }else {
                                mMyLocation.setText(mNote.getLocationTags().get(0).getTagTitle());
                                mMyLocation.setVisibility(View.VISIBLE);
                            }

                            createTime.setText(mNote.timeString);

                            // getActivity().getResources() is used for the like icons, so they are
                            // redrawn only while the fragment is attached.
                            if(isAdded()) {


                                if (mNote.getLiked()) {
                                    likeButton.setSelected(true);
                                    likeButton.setPadding(0, 0, 0, 0);
                                    likeButton.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.wp_timeline_2_button_icon_like_select), null, null, null);
                                } else {
                                    likeButton.setSelected(false);
                                    likeButton.setPadding(0, 0, 0, 0);
                                    likeButton.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.wp_timeline_2_icon_like), null, null, null);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returns the description to its first line each time the fragment resumes; it is posted
        // so it runs after pending layout.
        desc.postDelayed(new Runnable() {
            @Override
            public void run() {
                desc.scrollTo(0, 0);
            }
        },1);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops video playback and drops all album observers when the fragment leaves its
        // activity, as onDestroyView also does.
        mListener = null;
        if (mVideoView != null)
            mVideoView.stopPlayback();
        WPWatcherManager.getInstance().removeListener(this);
    }

    @TargetApi(16)
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void destroyBitMap(ImageView view){
        Drawable drawable = view.getDrawable();
        if(drawable instanceof BitmapDrawable){
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            bitmap.recycle();
        }
    }


    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    /**
     * If the note has a board, it first sends a request to unbind it, then sends the delete. Both
     * are asynchronous and their completion order is not enforced. On success watchers are told
     * the note was deleted, and any exception from that notification is discarded.
     */
    protected void clickOnDelete() {
        LogUtil.d("click onDelete");
        if (mNote.getBoard() != null) {
            VellefenPlusApi.bindNote2Board(null, 0L, mNote.getNoteId(), new RequestListener<String>() {
                @Override
                public void onErrorResponse(VolleyError error) {


                }

                @Override
                public void onResponse(String response) {

                }
            });
        }

        VellefenPlusApi.deleteNote(mNote.getNoteId(), new RequestListener<String>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(error);
                UIManager.getInstance().showNoticeToast(WApplication.getContext().getString(R.string.delete_fail), Toast.LENGTH_SHORT);

            }

            @Override
            public void onResponse(String response) {
                //删除成功后
                LogUtil.d(response);
                UIManager.getInstance().showNoticeToast(WApplication.getContext().getString(R.string.delete_success), Toast.LENGTH_SHORT);
                try {
                    WPWatcherManager.getInstance().nofityNoteDelete(mNote.getNoteId());
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * True when a current account exists; the location and album handlers open the login dialog
     * otherwise.
     */
    public boolean couldStart() {
        return (AccountStore.getInstance().getCurrentAccount(WApplication.getContext()) != null);
    }


}
