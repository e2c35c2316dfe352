/*
 * Shows one WPNote as a timeline card: square image or video, author, description, comments, like
 * count and likers, location tag, album label and an attached board. onFinishInflate injects the
 * child views and sets up gesture, liker and board-view helpers; bindTo then fills everything from
 * a note, but only when a different note instance arrives, and registers board watchers for it;
 * onDetachedFromWindow tears video, note, listener and watchers down again. Most handlers first
 * call couldStart and otherwise open the login dialog. Likes change the note and the widgets at
 * once and are sent to the server afterward, and videos are downloaded to a temporary file,
 * renamed into the note's local path, then played.
 */
package com.vellefen.plus.ui.itemView;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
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
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.umeng.analytics.MobclickAgent;
import com.vellefen.core.animation.AnimationUtil;
import com.vellefen.core.animation.VellefenInterpolator;
import com.vellefen.core.baseUi.BindableAdapter;
import com.vellefen.core.utils.ActivityUtil;
import com.vellefen.core.utils.FileUtil;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.core.utils.StringUtil;
import com.vellefen.core.utils.TransactionUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.dataProvider.UsersProvider;
import com.vellefen.plus.model.ShareAbleNote;
import com.vellefen.plus.model.WPBoard;
import com.vellefen.plus.model.WPNote;
import com.vellefen.plus.model.WPNoteTag;
import com.vellefen.plus.model.WPUser;
import com.vellefen.plus.model.jsonModel.LikeNoteResponse;
import com.vellefen.plus.network.VellefenPlusApi;
import com.vellefen.plus.network.watcher.WPWatcherManager;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.plus.system.StaticCache;
import com.vellefen.plus.theme.ThemeStore;
import com.vellefen.plus.ui.popwin.SharePopWindow;
import com.vellefen.plus.ui.widget.CircleProgress;
import com.vellefen.plus.ui.widget.HorizontalImageListView;
import com.vellefen.plus.ui.widget.VideoView;
import com.vellefen.plus.ui.widget.WPGestureImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class WPNoteView extends RelativeLayout {

    @InjectView(R.id.image)
    ImageView               image;

    @InjectView(R.id.avatar_image)
    ImageView               avatar;

    @InjectView(R.id.name)
    TextView                title;

    @InjectView(R.id.activity_text)
    TextView                activityText;

    @InjectView(R.id.desc)
    TextView                desc;

    @InjectView(R.id.create_time)
    TextView                createTime;

    @InjectView(R.id.comments_text)
    TextView                cmtText;

    @InjectView(R.id.all_cmt_like)
    TextView                allLikeCmtText;

    @InjectView(R.id.thumb)
    TextView                btnLike;

    /**
     * Created lazily by showLikePic, added once to imageWrapView, then reused and hidden between
     * animations.
     */
    ImageView               mLikeImage;

    @InjectView(R.id.image_wrap)
    RelativeLayout          imageWrapView;

    @InjectView(R.id.comments)
    TextView                mComment;

    @InjectView(R.id.sep_line)
    LinearLayout            mSepLine;

    @InjectView(R.id.more)
    ImageView               btnMore;

    @InjectView(R.id.thumb_users)
    HorizontalImageListView thumbUsersView;

    @InjectView(R.id.video_play)
    ImageView               btnVideoPlay;

    @InjectView(R.id.progress)
    CircleProgress          mCircleProgress;

    @InjectView(R.id.thumb_layout)
    View                    mThumbLayout;

    @InjectView(R.id.mylocation)
    TextView                mMyLocation;

    @InjectView(R.id.photoalbum)
    TextView                mPhotoAlbum;

    @InjectView(R.id.all_cmt_like_layout)
    RelativeLayout          mCmtAndLikeLayout;

    @InjectView(R.id.more_like_users)
    ImageView               mMoreLikeUsers;

    @InjectView(R.id.thumb_users_layout)
    LinearLayout            mThumbUserLayout;

    /**
     * Non-null only while a video download started by playVideo is in flight; bindTo checks it to
     * cancel the progress display, and the download callback clears it.
     */
    Future<File>            mDownLoadFile;

    /**
     * Set to true when bindTo switches notes mid-download: the progress callback then hides the
     * ring and the completion skips autoplay, though the download itself still finishes and is
     * renamed.
     */
    boolean                 mCancelProgress    = false;

    /**
     * Ten density-independent pixels converted once per instance at construction.
     */
    int                     _10dp              = Utils.dpToPix(10);

    /**
     * Null before the first bindTo and again after detach; handlers such as likeChange and
     * doubleTap dereference it without a null check.
     */
    private WPNote          mNote;

    public WPNote.itemSelectListener mListener;

    /**
     * Position handed back to mListener on a single tap of a non-video note.
     */
    private int             mIndex;

    private BindableAdapter mAdapter;

    private Context         mContext;

    /**
     * Created by play on the first tap and discarded by removeVideoView on rebind or detach, so
     * each note gets a fresh player.
     */
    private VideoView       mVideoView;

    /**
     * Inflated once in onFinishInflate and then added or removed as a child by bindTo depending on
     * whether the note has an attached board.
     */
    private HotBoardView    mBoardView;

    /**
     * Places the board view directly below the separator line.
     */
    RelativeLayout.LayoutParams boardParams;

    public WPNoteView(Context context, AttributeSet attrs){
        super(context, attrs);
        mContext = context;
    }

    /**
     * A cached local file goes straight to play, which toggles playback; otherwise a download
     * starts only when the progress ring is not visible, so taps during an active download do
     * nothing.
     */
    @OnClick(R.id.video_play)
    public void playVideo() {
        if (FileUtil.exist(mNote.getLocalVideoUrl())) {
            play();
        } else if (mCircleProgress.getVisibility() != View.VISIBLE) {
            // download to a temp file first, renamed once complete
            mCancelProgress = false;
            // Captured so the completion renames the file into the cache path of the note that
            // started the download, even if bindTo has since replaced mNote.
            final WPNote note = mNote;
            mDownLoadFile = Ion.with(mContext).
                    load(mNote.getVideoUrl()).
                    progressHandler(new ProgressCallback() {
                        @Override
                        public void onProgress(final long downloaded, final long total) {
                            // Cancellation only hides the ring; Ion keeps writing the file.
                            if (mCancelProgress) {
                                mCircleProgress.setVisibility(View.INVISIBLE);
                                return;
                            }
                            mCircleProgress.setVisibility(View.VISIBLE);
                            WPNoteView.this.bringChildToFront(mCircleProgress);
                            // The float cast avoids integer division, which would read 0 until the
                            // end; e.g. 3 MB of 12 MB gives 0.25 * 100 = 25.
                            mCircleProgress.setMainProgress((int) (((float) downloaded / total) * 100));
                        }
                    }).write(new File(mNote.getLocalTempVideoUrl())).setCallback(new FutureCallback<File>() {
                @Override
                public void onCompleted(Exception e, File file) {
                    // Only a finished write is renamed into the cache path of the note it was
                    // started for; autoplay is skipped if the view was rebound in the meantime.
                    if (e == null && file != null && note.getLocalVideoUrl() != null) {
                        file.renameTo(new File(note.getLocalVideoUrl()));
                        mCircleProgress.setVisibility(View.GONE);
                        if (!mCancelProgress && note == mNote) {
                            play();
                        }
                        mDownLoadFile = null;
                    } else {
                        // On failure the ring is hidden only if the view still shows the same
                        // note, so a newer note's ring is left alone.
                        if (note == mNote) {
                            mCircleProgress.setVisibility(View.GONE);
                        }
                        mDownLoadFile = null;
                    }
                }
            });
        }
    }

    /**
     * Prefers the local cached file over the remote URL. The path is set only when the VideoView
     * is created, so it stays fixed until removeVideoView drops the player; later calls just
     * toggle between start and pause and swap the button drawable.
     */
    private void play() {
        String path = mNote.getVideoUrl();
        if (FileUtil.exist(mNote.getLocalVideoUrl())) {
            path = mNote.getLocalVideoUrl();
        }
        LogUtil.d("playPath" + path);
        if (mVideoView == null) {
            mVideoView = new VideoView(getContext());
            mVideoView.setVideoPath(path);
            // Taps on the video route back through playVideo, so pause and resume follow the same
            // cached-file check.
            mVideoView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVideo();
                }
            });
            // Reuses the image's LayoutParams object so the video fills exactly the box that
            // bindTo sized for the image.
            imageWrapView.addView(mVideoView, image.getLayoutParams());
        }
        // The button shows the opposite action: play while paused, pause while playing.
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
            btnVideoPlay.setBackgroundResource(R.drawable.wp_timeline_play_selector);
        } else {
            mVideoView.start();
            btnVideoPlay.setBackgroundResource(R.drawable.wp_timeline_pause_selector);
        }
    }

    /**
     * Opens the note author's profile for a logged-in account.
     */
    @OnClick(R.id.avatar_image)
    public void openUserProfile() {

        if (couldStart()) {
            MobclickAgent.onEvent(getContext(),"UMETapNoteAvatar");
            ActivityUrlMap.startActivityWithUrl(
                    ActivityUrlMap.getProfileUrl(
                        mNote.getUser().getUserId(), mNote.getUser().getName()),
                        TransactionUtil.Transaction.PUSH_IN);
        } else {
            // Without a current account this and the other handlers open the login dialog for a
            // result instead of acting.
            ActivityUrlMap.startActivityForResultWithUrl(ActivityUrlMap.getLoginDialog(),
                    10017, null, TransactionUtil.Transaction.PRESENT_UP
            );
        }
    }

    @OnClick(R.id.name)
    public void openUserNameProfile() {
        if (couldStart()) {
            ActivityUrlMap.startActivityWithUrl(
                    ActivityUrlMap.getProfileUrl(
                            mNote.getUser().getUserId(),
                            mNote.getUser().getName()),
                    TransactionUtil.Transaction.PUSH_IN);
        } else {
            ActivityUrlMap.startActivityForResultWithUrl(ActivityUrlMap.getLoginDialog(),
                    10017, null, TransactionUtil.Transaction.PRESENT_UP
            );
        }
    }

    /**
     * Passes a shareable copy of the current note to the singleton share popup anchored on the top
     * activity.
     */
    @OnClick(R.id.more)
    public void showMoreDialog() {
        if (couldStart()) {
            MobclickAgent.onEvent(getContext(), "UMETapMore");
            SharePopWindow.getInstance(ActivityUtil.getTopActivity()).show(ShareAbleNote.fromWPNote(mNote));
        } else {
            ActivityUrlMap.startActivityForResultWithUrl(ActivityUrlMap.getLoginDialog(),
                    10017, null, TransactionUtil.Transaction.PRESENT_UP
            );
        }

    }

    @OnClick(R.id.thumb_layout)
    public void likeTap() {
        likeChange();
    }

    /**
     * The branch is chosen from btnLike's selected state, which bindTo and this method keep equal
     * to the note's liked flag. The note's flag, count and likers list, and then the widgets,
     * change first; the request follows with callbacks that do nothing, so the server's answer
     * never alters what is shown.
     */
    public void likeChange() {
        if (couldStart()) {
            if (mNote.getUser().isBlocked()) {
                Toast.makeText(getContext(), getResources().getString(R.string.be_blocked), Toast.LENGTH_LONG).show();
                return;
            }
            WPUser currentUser = null;
            // For an unlike, the current user is found by matching user ids against the stored
            // account uid; the last match wins.
            if (btnLike.isSelected()) {
                btnLike.setSelected(false);
                mNote.setLiked(false);
                // Example: a count of 5 becomes 4, and the label below then shows "4".
                mNote.setLikeCount(mNote.getLikeCount() - 1);
                for (WPUser user :
                        mNote.getLikeUsers()) {
                    if ((user.getUserId().equals(AccountStore.getCurUid(WApplication.getContext())))) {
                        currentUser = user;
                    }
                }
                // If no liker matched, currentUser stays null and the removal leaves the likers
                // unchanged unless the list holds a null entry.
                mNote.getLikeUsers().remove(currentUser);
                setLikeUserChanged();
                VellefenPlusApi.doLikeNote(mNote.getNoteId(), "unlike", new RequestListener<LikeNoteResponse>() {

                    @Override
                    public void onResponse(LikeNoteResponse response) {
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
            } else {
                showLikePic();
                btnLike.setSelected(true);
                mNote.setLiked(true);
                mNote.setLikeCount(mNote.getLikeCount() + 1);
                // The current account's user goes to the front so the liker thumbnails show them
                // first.
                mNote.getLikeUsers().add(0, AccountStore.getInstance().getCurrentAccount(WApplication.getContext()).getUser());
                setLikeUserChanged();
                VellefenPlusApi.doLikeNote(mNote.getNoteId(), "like", new RequestListener<LikeNoteResponse>() {

                    @Override
                    public void onResponse(LikeNoteResponse response) {
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
            }

            // Zero shows an empty label with no padding, so the icon stands alone; any other count
            // shows the number 5 dp from the icon.
            if (mNote.getLikeCount() != 0) {
                btnLike.setText("" + mNote.getLikeCount());
                btnLike.setCompoundDrawablePadding(Utils.dpToPix(5));
            } else {
                btnLike.setText("");
                btnLike.setCompoundDrawablePadding(Utils.dpToPix(0));
            }
        } else {
            ActivityUrlMap.startActivityForResultWithUrl(ActivityUrlMap.getLoginDialog(),
                    10017, null, TransactionUtil.Transaction.PRESENT_UP
            );
        }
    }

    /**
     * Skipped for notes shown inside a board timeline, where the liker row is never displayed;
     * otherwise it repeats bindTo's liker-row logic after a like or unlike.
     */
    private void setLikeUserChanged() {
        if (!mNote.inBoardTimeLine) {
            if (mNote.getLikeUsers() != null && mNote.getLikeUsers().size() > 0) {
                thumbUsersView.setUsers(mNote.getLikeUsers());
                thumbUsersView.setVisibility(VISIBLE);
                mThumbUserLayout.setVisibility(VISIBLE);
                // Nine or more likers also show the "more" arrow: 9 shows it, 8 hides it.
                if (mNote.getLikeUsers().size() >= 9) {
                    mMoreLikeUsers.setVisibility(VISIBLE);
                } else {
                    mMoreLikeUsers.setVisibility(GONE);
                }
                requestLayout();
            } else {
                thumbUsersView.setVisibility(GONE);
                mThumbUserLayout.setVisibility(GONE);
                requestLayout();
            }
        }
    }

    /**
     * Adds a centred like icon to imageWrapView on first use, scales it from 0 to full size around
     * its centre in 100 ms, holds it 300 ms, then bumps it out and hides it when that animation
     * ends.
     */
    private void showLikePic() {
        if (mLikeImage == null) {
            ImageView likeImage = new ImageView(getContext());
            likeImage.setImageResource(R.drawable.wp_photo_icon_like);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageWrapView.addView(likeImage, params);
            mLikeImage = likeImage;
        }
        mLikeImage.setVisibility(VISIBLE);
        // fillAfter keeps the full-size frame visible during the 300 ms pause before the exit
        // animation.
        ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(100);
        animation.setFillAfter(true);
        animation.setInterpolator(new VellefenInterpolator("BackMiniEaseOut"));
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A new Handler here binds to the thread running the animation callback, so the
                // exit animation is posted back to the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AnimationUtil.bumpInView(mLikeImage, new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                mLikeImage.setVisibility(GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        }, "HalfBackEaseInOut");
                    }
                }, 300);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mLikeImage.startAnimation(animation);
    }

    private void showLikeAnimate() {
        AnimationUtil.bumpOutView(mThumbLayout);
    }

    /**
     * Opens the combined comments-and-likes screen for the current note.
     */
    @OnClick(R.id.all_cmt_like)
    public void allCmtLike() {
        if (couldStart()) {
            MobclickAgent.onEvent(getContext(), "UMETapLike");
            ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getCmtLikesUrl(mNote, false),
                    TransactionUtil.Transaction.PRESENT_UP
            );
        } else {
            ActivityUrlMap.startActivityForResultWithUrl(ActivityUrlMap.getLoginDialog(),
                    10017, null, TransactionUtil.Transaction.PRESENT_UP
            );
        }
    }

    /**
     * Treats the first location tag as the main one and joins the titles of all other tags with
     * commas, e.g. tags A, B, C open A's notes with detail "B,C". It reads get(0) without a size
     * check, relying on bindTo showing this label only when a first tag with a title exists.
     */
    @OnClick(R.id.mylocation)
    public void myLocationClick() {
        if (couldStart()) {
            WPNoteTag noteTag = mNote.getLocationTags().get(0);
            StringBuffer sb = new StringBuffer();
            for (WPNoteTag tag :
                    mNote.getLocationTags()) {
                // Compares references, so only the exact first tag object is skipped.
                if (tag != noteTag) {
                    sb.append(tag.getTagTitle()).append(",");
                }
            }
            String str_detail = "";
            // Strips the trailing comma: "B,C," becomes "B,C" and "X," becomes "X"; a lone ","
            // from an empty title has length 1 and leaves the detail empty.
            if (sb.length() > 1) {
                str_detail = sb.substring(0, sb.length() - 1);
            }
            // Coordinates are sent only for a location-type tag that carries a location; other tag
            // types open the same tag-notes screen without the bundle.
            if (noteTag.getTagType() == WPNoteTag.TAG_TYPE_LOCATION && noteTag.getLocation() != null) {
                Bundle bundle = new Bundle();
                bundle.putFloat("lat", noteTag.getLocation().getLatitude());
                bundle.putFloat("lon", noteTag.getLocation().getLongitude());
                bundle.putString("location_detail", str_detail);
                ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getTagNotesUrl(noteTag.getTagID(),
                                noteTag.getTagTitle(), "" + noteTag.getTagType()),
                        bundle,
                        TransactionUtil.Transaction.PUSH_IN
                );
            } else {
                ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getTagNotesUrl(noteTag.getTagID(),
                                noteTag.getTagTitle(), "" + noteTag.getTagType()),
                        TransactionUtil.Transaction.PUSH_IN
                );
            }
        } else {
            ActivityUrlMap.startActivityForResultWithUrl(ActivityUrlMap.getLoginDialog(),
                    10017, null, TransactionUtil.Transaction.PRESENT_UP
            );
        }
    }

    /**
     * Reads the board without a null check; the unbind and delete watchers clear the board and
     * hide this label together, so the label is not tappable while the board is null.
     */
    @OnClick(R.id.photoalbum)
    public void photoAlbumClick() {
        if (couldStart()) {
            // Activity-category boards open the public board timeline and log an analytics event;
            // all others open the board timeline.
            if (mNote.getBoard().getCategoryId() != WPBoard.TYPE_ACTIVITY) {
                ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getUrlBoardTimeLineUrl(mNote.getBoard()));
            } else {
                MobclickAgent.onEvent(getContext(), "UMETapIntoAlbum", "timeline");
                ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getUrlPublicBoardTimeLineUrl(mNote.getBoard()));
            }
        } else {
            ActivityUrlMap.startActivityForResultWithUrl(ActivityUrlMap.getLoginDialog(),
                    10017, null, TransactionUtil.Transaction.PRESENT_UP
            );
        }
    }

    /**
     * Lists the users who liked this note.
     */
    @OnClick(R.id.more_like_users)
    public void moreLikeUsersClick() {
        if (couldStart()) {
            ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getUserListUrl(UsersProvider.USER_TYPE_LIKERS, mNote.getUser().getUserId(), mNote.getNoteId()));
        } else {
            ActivityUrlMap.startActivityForResultWithUrl(ActivityUrlMap.getLoginDialog(),
                    10017, null, TransactionUtil.Transaction.PRESENT_UP
            );
        }
    }

    /**
     * inject must run before anything else here because every later step uses the injected fields.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
        // A tap on a liker thumbnail opens that user's profile, again only for a logged-in
        // account.
        thumbUsersView.setOnImageListClickListener(new HorizontalImageListView.OnImageListClickListener() {

            @Override
            public void onClick(WPUser user, View view) {
                if (couldStart()) {
                    MobclickAgent.onEvent(getContext(),"UMETapLikeAvatar");
                    ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getProfileUrl(
                            user.getUserId(), null));
                } else {
                    ActivityUrlMap.startActivityForResultWithUrl(ActivityUrlMap.getLoginDialog(),
                            10017, null, TransactionUtil.Transaction.PRESENT_UP
                    );
                }
            }
        });
        // Requires the injected image to be a WPGestureImageView; any other type throws
        // ClassCastException.
        setOnTapGestureListener();
        image.setBackgroundColor(
                ThemeStore.getInstance().getColorByAttrId(R.attr.color_default_bg_square));
        boardParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        boardParams.addRule(BELOW, mSepLine.getId());
        // Inflated without a parent, so its layout params are set explicitly instead of coming
        // from a root.
        mBoardView = (HotBoardView) inflate(getContext(), R.layout.item_hot_board, null);
        mBoardView.enableBottomMargin();
        mBoardView.setLayoutParams(boardParams);
    }

    /**
     * A single tap plays a video note or reports mIndex to mListener. A double tap has no login
     * check of its own: an already-liked note only replays the like icon, and an unliked one goes
     * through likeChange, which checks login itself.
     */
    private void setOnTapGestureListener() {
        ((WPGestureImageView) image).setGestureListener(new WPGestureImageView.GestureListener() {
            @Override
            public void singleTap() {
                if (couldStart()) {
                    if (mNote != null) {
                        if (!StringUtil.isEmpty(mNote.getVideoUrl())) {
                            playVideo();
                        } else if (mListener != null) {
                            mListener.onItemSelect(mIndex);
                        }
                    }
                } else {
                    ActivityUrlMap.startActivityForResultWithUrl(ActivityUrlMap.getLoginDialog(),
                            10017, null, TransactionUtil.Transaction.PRESENT_UP
                    );
                }
            }

            @Override
            public void doubleTap() {
                MobclickAgent.onEvent(getContext(), "UMEDoubleLike");
                // Blocked authors cannot be liked by double tap either; the toast is the only
                // effect.
                if (mNote.getUser().isBlocked()) {
                    Toast.makeText(getContext(), getResources().getString(R.string.be_blocked), Toast.LENGTH_LONG).show();
                    return;
                }
                if (mNote.getLiked()) {
                    showLikePic();
                } else {
                    likeChange();
                }
            }
        });
    }

    /**
     * Rebinding the same instance is a no-op because of the identity check, so a note changed in
     * place is not redrawn until another instance is bound, or until detach clears mNote.
     */
    public void bindTo(final WPNote item, int index) {
        if (item != mNote) {
            // The image box takes the note's precomputed pixel size; the video view and like icon
            // share this box.
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) image.getLayoutParams();
            layoutParams.width = item.viewWidth;
            layoutParams.height = item.viewHeight;
            // Setting the already-mutated params object again makes the view lay out with the new
            // size.
            image.setLayoutParams(image.getLayoutParams());
            // A download still running for the previous note is marked cancelled so its progress
            // stops showing and its completion does not autoplay into this note.
            if (mDownLoadFile != null) {
                mCancelProgress = true;
                mCircleProgress.setMainProgress(0);
                mCircleProgress.setVisibility(View.INVISIBLE);
            }
            mIndex = index;
            mNote = item;
            mCircleProgress.setVisibility(INVISIBLE);
            Ion.with(image).load(item.adapterNoteUrl(WPNote.SQUARE_LARGE));

            Ion.with(avatar).
                    placeholder(StaticCache.mAvatarMiddle).
                    error(StaticCache.mAvatarMiddle).
                    transform(StaticCache.mRoundCornerTransformation).smartSize(true).load(item.userAvatarUrl);
            createTime.setText(item.timeString);

            // Both calls toggle mCmtAndLikeLayout, and the comments call runs last, so that
            // layout's visibility follows the comments alone.
            setTextContent(item.showDescription, desc);
            setTextContent(item.showComments, cmtText);
            setTextContentForCommentAndLikes(item, allLikeCmtText);
            if (item.getLiked()) {
                btnLike.setSelected(true);
            } else {
                btnLike.setSelected(false);
            }
            // Likers are hidden in a board timeline even when present.
            if (item.getLikeUsers() != null && item.getLikeUsers().size() > 0 && !mNote.inBoardTimeLine) {
                thumbUsersView.setUsers(item.getLikeUsers());
                thumbUsersView.setVisibility(VISIBLE);
                mThumbUserLayout.setVisibility(VISIBLE);
                if (item.getLikeUsers().size() >= 9) {
                    mMoreLikeUsers.setVisibility(VISIBLE);
                } else {
                    mMoreLikeUsers.setVisibility(GONE);
                }
            } else {
                // An empty list clears thumbnails left from the previous note.
                thumbUsersView.setUsers(new ArrayList<WPUser>());
                thumbUsersView.setVisibility(GONE);
                mThumbUserLayout.setVisibility(GONE);
            }
            // Stops and drops any player from the previous note before the play button is set for
            // this one.
            removeVideoView();
            if (StringUtil.isEmpty(item.getVideoUrl())) {
                btnVideoPlay.setVisibility(GONE);
            } else {
                btnVideoPlay.setVisibility(VISIBLE);
                btnVideoPlay.setBackgroundResource(R.drawable.wp_timeline_play_selector);
            }

            if (mNote.getLikeCount() != 0) {
                btnLike.setText("" + mNote.getLikeCount());
                btnLike.setCompoundDrawablePadding(Utils.dpToPix(5));
            } else {
                btnLike.setText("");
                btnLike.setCompoundDrawablePadding(Utils.dpToPix(0));
            }
            if (mNote.getCommentCount() != 0) {
                mComment.setText("" + mNote.getCommentCount());
                mComment.setCompoundDrawablePadding(Utils.dpToPix(5));
            } else {
                mComment.setText("");
                mComment.setCompoundDrawablePadding(Utils.dpToPix(0));
            }
            // The location label needs a non-empty tag list whose first entry exists and has a
            // title; myLocationClick relies on this.
            if (mNote.getLocationTags() == null
                    || mNote.getLocationTags().size() == 0
                    || mNote.getLocationTags().get(0) == null
                    || mNote.getLocationTags().get(0).getTagTitle() == null) {
                mMyLocation.setVisibility(GONE);
            } else {
                mMyLocation.setText(mNote.getLocationTags().get(0).getTagTitle());
                mMyLocation.setVisibility(VISIBLE);
            }

            if (mNote.boardContent != null) {
                mPhotoAlbum.setText(mNote.boardContent);
                mPhotoAlbum.setVisibility(VISIBLE);
            } else {
                mPhotoAlbum.setVisibility(GONE);
            }

            title.setText(item.userName);
            // The board view is removed before every bind and added back only when this note has
            // an attached board; removing a view that is not a child does nothing.
            removeView(mBoardView);
            if (item.getAttachBoard() != null) {
                mBoardView.bindView(item.getAttachBoard());
                addView(mBoardView);
            }
            // The watchers registered next capture this particular note.
            addObserver(item);
        }
    }

    /**
     * Registers four watchers keyed by this view; each one filters on the captured note's id and
     * updates that note's board and, unless the current note is in a board timeline, the album
     * label. The check reads mNote, not the captured item, so it reflects whatever note is bound
     * when the message arrives.
     */
    private void addObserver(final WPNote item) {
        WPWatcherManager.getInstance().addBindBoardWatcher(this, new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                LogUtil.d("收到绑定专辑消息");
                // The bind message carries a pair of note id and new board.
                Pair<String, WPBoard> pair = (Pair<String, WPBoard>) data;
                if (pair != null) {
                    String noteId = pair.first;
                    WPBoard wpBoard = pair.second;
                    if (noteId.equals(item.getNoteId())) {
                        item.setBoard(wpBoard);
                        // The label is the board string resource followed by the board name in a
                        // colored font tag; the cast relies on Html.fromHtml returning a
                        // SpannableStringBuilder.
                        item.boardContent = (SpannableStringBuilder) Html.fromHtml(WApplication.getContext().getResources().getString(R.string.board) +
                                "<font color='#00b0ff'>" + wpBoard.getBoardName() + "</font>");
                        if (!mNote.inBoardTimeLine) {
                            mPhotoAlbum.setText(item.boardContent);
                            mPhotoAlbum.setVisibility(VISIBLE);
                        }
                    }
                }
            }
        });
        // Unbind and delete messages carry only the note id and clear the board and hide the
        // label.
        WPWatcherManager.getInstance().addUnBindBoardListener(this, new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                LogUtil.d("收到解绑专辑消息");
                String noteId = (String) data;
                if (noteId != null && noteId.equals(item.getNoteId())) {
                    item.setBoard(null);
                    mPhotoAlbum.setVisibility(GONE);
                }
            }
        });
        WPWatcherManager.getInstance().addBoardDeleteWatcher(this, new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                LogUtil.d("收到删除专辑消息");
                String noteId = (String) data;
                if (noteId != null && noteId.equals(item.getNoteId())) {
                    item.setBoard(null);
                    mPhotoAlbum.setVisibility(GONE);
                }
            }
        });
        WPWatcherManager.getInstance().addBoardUpdateWatcher(this, new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                LogUtil.d("WPNote收到专辑更新通知");
                // The update message is an array of board id, board name and category id as
                // decimal text, e.g. {"b1", "Trip", "3"}; a non-numeric category makes parseInt
                // throw NumberFormatException.
                String[] arrays = (String[]) data;
                if (arrays != null) {
                    String boardId = arrays[0];
                    String boardName = arrays[1];
                    int categoryId = Integer.parseInt(arrays[2]);
                    // Applied only when the note's current board is the one that changed.
                    if (item.getBoard() != null && boardId.equals(item.getBoard().getBoardId())) {
                        item.getBoard().setBoardName(boardName);
                        item.getBoard().setCategoryId(categoryId);
                        item.boardContent = (SpannableStringBuilder) Html.fromHtml(WApplication.getContext().getResources().getString(R.string.board) +
                                "<font color='#00b0ff'>" + boardName + "</font>");
                        if (!mNote.inBoardTimeLine) {
                            mPhotoAlbum.setText(item.boardContent);
                            mPhotoAlbum.setVisibility(VISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * LinkMovementMethod lets clickable spans inside the text respond to taps. A null content
     * hides both the text view and the shared comments-and-likes layout.
     */
    private void setTextContent(SpannableStringBuilder content, TextView textView) {
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        if (content != null) {
            textView.setVisibility(VISIBLE);
            mCmtAndLikeLayout.setVisibility(VISIBLE);
            textView.setText(content);
        } else {
            textView.setVisibility(GONE);
            mCmtAndLikeLayout.setVisibility(GONE);
            textView.setText(null);
        }
    }

    /**
     * The aggregate link appears only above five comments: 6 shows it, 5 hides it.
     */
    private void setTextContentForCommentAndLikes(WPNote note, TextView textView) {
        if (note.allCommentsAndLikes != null && note.getCommentCount() > 5) {
            textView.setVisibility(VISIBLE);
            textView.setText(note.allCommentsAndLikes);
        } else {
            textView.setVisibility(GONE);
            textView.setText(null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Stops video, drops the note and listener, and removes every watcher registered for this
     * view; with mNote null, the next bindTo binds fully even for the same note.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeVideoView();
        mNote = null;
        mListener = null;
        WPWatcherManager.getInstance().removeListener(this);
    }

    private void removeVideoView() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            imageWrapView.removeView(mVideoView);
            mVideoView = null;
        }
    }

    /**
     * A current account being present is the only test for being logged in.
     */
    public boolean couldStart() {
        return (AccountStore.getInstance().getCurrentAccount(WApplication.getContext()) != null);
    }

    /**
     * Unlike the other handlers, the logged-out path here opens the login dialog by URL without
     * waiting for a result.
     */
    @OnClick(R.id.comments_layout)
    public void commentClick() {
        if (couldStart()) {
            MobclickAgent.onEvent(getContext(), "UMETapComment");
            ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getCmtLikesUrl(mNote),
                    TransactionUtil.Transaction.PRESENT_UP
            );
        } else {
            ActivityUrlMap.startActivityWithUrl("weicoplus://dialog_login");
        }
    }
}
