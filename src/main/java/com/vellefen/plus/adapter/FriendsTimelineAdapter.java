/*
 * Binds a list of timeline notes to recycled row views and turns every tap inside a row into a
 * call on the PhotosAdapter.TimeLineClickCallBack supplied at construction. getView inflates a row
 * once, keeps its child views in a ViewHolder stored as the view tag, and then hands holder, note
 * and position to setContentView. setContentView rewrites every part of the row (author, image,
 * action buttons, companion avatars, description, tags, location, likers, comments), because a
 * recycled row still shows the previous note. Description and comment HTML goes through
 * htmlFormat, which swaps each link span for a MyClickSpan so link taps reach the callback instead
 * of opening a browser.
 */
package com.vellefen.plus.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.vellefen.plus.R;
import com.vellefen.plus.model.Note;
import com.vellefen.plus.model.Tag;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.util.CONSTANT;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.ContentRendering;
import com.vellefen.plus.view.AutomaticLineFeedLayout;
import com.vellefen.plus.view.CustomImageView;
import com.vellefen.plus.view.LikeAnimation;
import com.vellefen.plus.view.TimeLineImageGesture;
import com.vellefen.plus.view.TimeLineImageView;
import com.vellefen.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for the friends timeline; the rows hold no state of their own apart from the image
 * requests tracked in each ViewHolder.
 */
public class FriendsTimelineAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Owned copy of the notes; setData refills it in place, so the reference itself never changes
     * after construction.
     */
    private List<Note> mNotes;
    /**
     * Receives every user action from a row; most handlers check it for null before calling it.
     */
    private PhotosAdapter.TimeLineClickCallBack mCallBack;
    /**
     * Loaded once and reused as both the placeholder and the error image for author and companion
     * avatar requests.
     */
    private Drawable avaDef;
    /**
     * Prefix and suffix wrapped around the comment count in the "view all comments" label, read
     * once from application resources.
     */
    private String mCommentPrefixStr;
    private String mCommentSuffixStr;
    private String mLikeStr;

    /**
     * Resolves the default avatar drawable and the label strings up front so that getView does no
     * resource lookups while scrolling.
     */
    public FriendsTimelineAdapter(Context context, PhotosAdapter.TimeLineClickCallBack callBack) {
        super();
        mContext = context;
        mCallBack = callBack;
        mNotes = new ArrayList<Note>();
        avaDef = context.getResources().getDrawable(R.drawable.avatar_default_96);
        mCommentPrefixStr = VellefenPlusApplication.context.getResources().getString(R.string.timeline_comment_prefix);
        mCommentSuffixStr = VellefenPlusApplication.context.getResources().getString(R.string.timeline_comment_suffix);
        mLikeStr = VellefenPlusApplication.context.getResources().getString(R.string.timeline_like_note);
    }

    /**
     * 设置数据
     * @param data
     */
    public void setData(List<Note> data) {
        // A null list is ignored and the current rows stay; otherwise the contents are copied, so
        // later edits to the caller's list have no effect until setData is called again. The
        // caller still has to call notifyDataSetChanged, because this method does not.
        if (data != null) {
            mNotes.clear();
            mNotes.addAll(data);
        }
    }

    @Override
    public int getCount() {
        return mNotes != null ? mNotes.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Standard holder pattern: child views are looked up only when a new row is inflated, and
        // recycled rows reuse the holder kept in the view tag.
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.photos_adapter_timeline_item, null);
            holder.mRightBar = convertView.findViewById(R.id.new_photos_timeline_item_right_bar);
            holder.mAvatar = (ImageView) holder.mRightBar.findViewById(R.id.timeline_item_image_profile);
            holder.mLike = (ImageView) holder.mRightBar.findViewById(R.id.timeline_item_image_like);
            holder.mComment = (ImageView) holder.mRightBar.findViewById(R.id.timeline_item_image_comment);
            holder.mMore = (ImageView) holder.mRightBar.findViewById(R.id.timeline_item_image_collection);
            holder.mVipIcon = (ImageView) holder.mRightBar.findViewById(R.id.timeline_item_vip_label);

            holder.mImageView = (TimeLineImageView) convertView.findViewById(R.id.new_photos_timeline_item_image);
            holder.mLikeLabel = (ImageView) convertView.findViewById(R.id.new_photos_timeline_item_image_like_img);
            holder.mVideoLabel = (ImageView) convertView.findViewById(R.id.new_photos_timeline_item_video_label);

            holder.mName = (TextView) convertView.findViewById(R.id.new_photos_timeline_item_name);
            holder.mCreateTime = (TextView) convertView.findViewById(R.id.new_photos_timeline_item_create_time);
            holder.mWithLayout = (LinearLayout) convertView.findViewById(R.id.new_photos_timeline_item_with_layout);
            holder.mWithMore = (ImageView) convertView.findViewById(R.id.new_photos_timeline_item_with_more_icon);
            holder.mDescription = (TextView) convertView.findViewById(R.id.new_photos_timeline_item_description);
            holder.mTagIcon = (ImageView) convertView.findViewById(R.id.new_photos_timeline_item_tags_icon);
            holder.mLikerIcon = (ImageView) convertView.findViewById(R.id.new_photos_timeline_item_liker_icon);
            holder.mLocationIcon = (ImageView) convertView.findViewById(R.id.new_photos_timeline_item_location_icon);
            holder.mCommentIcon = (ImageView) convertView.findViewById(R.id.new_photos_timeline_item_comment_icon);

            holder.mBeyoundLiker = (TextView) convertView.findViewById(R.id.new_photos_timeline_item_beyound_liker);
            holder.mTagsLayout = (AutomaticLineFeedLayout) convertView
                    .findViewById(R.id.new_photos_timeline_item_tags_layout);
            holder.mLikersLayout = (AutomaticLineFeedLayout) convertView
                    .findViewById(R.id.new_photos_timeline_item_likers_layout);
            holder.mLocationLayout = (AutomaticLineFeedLayout) convertView
                    .findViewById(R.id.new_photos_timeline_item_location_layout);
            holder.mAllComment = (TextView) convertView.findViewById(R.id.new_photos_timeline_item_all_comment);
            holder.mCommentContent = (TextView) convertView.findViewById(R.id.new_photos_timeline_item_comment);
            // The holder is stored on the row so the else branch can get it back when the ListView
            // passes this view in again as convertView.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Position indexes straight into mNotes, so it is valid only while getCount reflects the
        // current list.
        final Note note = mNotes.get(position);
        setContentView(holder, note, position);

        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return convertView;
    }


    /**
     * Every view touched here is set in both branches of its condition (shown or hidden, filled or
     * cleared), so that nothing from the note a recycled row showed before leaks into this one.
     * Click handlers capture the note and position of this bind and are replaced on the next bind.
     */
    private void setContentView(final ViewHolder holder, final Note note, final int position) {
        if (note.getAuthor() != null) {
            holder.mName.setText(note.getAuthor().getName());
            // Flag 0 hides the badge; flags 1, 2 and 3 each show the badge with their own
            // drawable.
            switch (note.getAuthor().getVipFlag()) {
                case 0:
                    holder.mVipIcon.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.mVipIcon.setVisibility(View.VISIBLE);
                    holder.mVipIcon.setImageResource(R.drawable.timeline_icon_vip_yellow);
                    break;
                case 2:
                    holder.mVipIcon.setVisibility(View.VISIBLE);
                    holder.mVipIcon.setImageResource(R.drawable.timeline_icon_vip_blue);
                    break;
                case 3:
                    holder.mVipIcon.setVisibility(View.VISIBLE);
                    holder.mVipIcon.setImageResource(R.drawable.timeline_icon_daren);
                    break;
            }
        } else {
            holder.mName.setText(""); // 如果拿不到数据，清空防止复用出问题
            holder.mVipIcon.setVisibility(View.INVISIBLE);
        }

        holder.mCreateTime.setText(CommonUtil.parseDate(note.getInit_time(), true));


        // Only visibility is set here; the text itself is filled in further down, once the link
        // movement method has been attached.
        if (TextUtils.isEmpty(note.getShowDesciption())) {
            holder.mDescription.setText("");// html.fromhtml空时有bug
            holder.mDescription.setVisibility(View.GONE);
        } else {
            holder.mDescription.setVisibility(View.VISIBLE);
        }

        // The large image is sized before loading: its width is the screen width minus 60dp, for
        // example 1080 − 180 = 900 px when dpToPixels(60) returns 180, and its height comes from
        // getTimeLineImageHeight for that width, so the row keeps its final size before the bitmap
        // arrives.
        final String imageUrl = CommonUtil.imageUrlAdapter(note.getPhoto_url(), 4);
        final int imageWidth = VellefenPlusApplication.screenWidth - CommonUtil.dpToPixels(60);
        final int imageHeight = CommonUtil.getTimeLineImageHeight(note.getPhoto_url(), imageWidth); // 获得适配后的高度
        ViewGroup.LayoutParams params = holder.mImageView.getLayoutParams();
        params.height = imageHeight;
        params.width = imageWidth;
        holder.mImageView.setLayoutParams(params);
        if (!TextUtils.isEmpty(note.getVideo())) {
            holder.mVideoLabel.setVisibility(View.VISIBLE);
        } else {
            holder.mVideoLabel.setVisibility(View.GONE);
        }

        // Cancelling the pending request of the recycled row stops a slow download for the old
        // note from landing in this row's image view after the new one is bound.
        if (holder.imageTag != null) {
            holder.imageTag.cancelRequest();
        }
        holder.imageTag = RequestManager.loadImage(imageUrl, RequestManager.getImageListener(holder.mImageView));
        // Gesture callback for the large image: a double tap plays the like animation and sends
        // "like" only if the note is not already liked; a single tap opens the video when the note
        // has one, otherwise the image viewer.
        holder.mImageView.setCallBack(new TimeLineImageGesture.ImageViewGestureCallBack() {
            @Override
            public void onDoubleClick() {
                if (mCallBack != null) {
                    new LikeAnimation().startAnimation(holder.mLikeLabel);
                    // A favour value of 1 marks a liked note, so a second double tap animates
                    // again but sends no request.
                    if (note.getFavour() != 1) { // 未点赞
                        mCallBack.onLikeClickCallBack(note.getNote_id(), position, "like");
                        MobclickAgent.onEvent(mContext, CONSTANT.addNewLabl("UMENG_EVENT_TIMELINE_LIKE_TAPPED"));
                    }
                }
            }

            @Override
            public void onClick() {
                // 跳转到视频播放页面 or 跳转到PhotoViewer
                if (note.getVideo() != null && !note.getVideo().isEmpty()) {
                    // The computed display width and height are passed along with the still-image
                    // URL and the video, for the player's sizing.
                    mCallBack.onVideoClickCallBack(note.getPhoto_url(), note.getVideo(), imageWidth,
                            imageHeight);
                } else {
                    mCallBack.onImageViewClickCallBack(imageUrl);
                }

            }
        });

        // With no author there is no avatar URL, and avatarTag becomes null so the next bind has
        // nothing to cancel.
        String avatarUrl = note.getAuthor() != null ? CommonUtil.imageUrlAdapter(note.getAuthor().getAvatar(), 0) : null;
        // Clearing the bitmap first keeps the previous note's avatar from showing while the new
        // one loads.
        holder.mAvatar.setImageBitmap(null);
        if (holder.avatarTag != null) {
            holder.avatarTag.cancelRequest();
        }
        holder.avatarTag = avatarUrl == null ? null : RequestManager.loadImage(avatarUrl,
                RequestManager.getImageListener(holder.mAvatar, avaDef, avaDef));
        holder.mAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null) {
                    mCallBack.onAvatarClickCallBack(note.getAuthor().getUser_id());
                    MobclickAgent.onEvent(mContext, CONSTANT.addNewLabl("UMENG_EVENT_TIMELINE_AVATAR_TAPPED"));
                }
            }
        });

        // like + comment + collection + with
        if (note.getFavour() == 1) { // 已经点赞
            // An already-liked note turns the button into an unlike action with the selected look;
            // the else branch restores the normal selectors and sends "like" together with the
            // animation and analytics event.
            holder.mLike.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallBack != null) {
                        mCallBack.onLikeClickCallBack(note.getNote_id(), position, "unlike");
                    }
                }
            });
            holder.mLike.setImageResource(R.drawable.timeline_button_icon_like_select);
            holder.mLike.setBackgroundResource(R.drawable.timeline_button_selected);
        } else {
            holder.mLike.setImageResource(R.drawable.timeline_button_like_selector);
            holder.mLike.setBackgroundResource(R.drawable.timeline_button_selector);
            holder.mLike.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallBack != null) {
                        mCallBack.onLikeClickCallBack(note.getNote_id(), position, "like");
                        new LikeAnimation().startAnimation(holder.mLikeLabel);
                        MobclickAgent.onEvent(mContext, CONSTANT.addNewLabl("UMENG_EVENT_TIMELINE_LIKE_TAPPED"));
                    }
                }
            });
        }
        // The comment and more buttons pass the whole Note plus its position, so the callback can
        // act on it and tell the adapter which row changed.
        holder.mComment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null) {
                    mCallBack.onCommentClickCallBack(note, position);
                    MobclickAgent.onEvent(mContext, CONSTANT.addNewLabl("UMENG_EVENT_TIMELINE_COMMENT_TAPPED"));
                }
            }
        });
        holder.mMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null) {
                    mCallBack.onMoreClickCallBack(note, position);
                    MobclickAgent.onEvent(mContext, CONSTANT.addNewLabl("UMENG_EVENT_TIMELINE_MORE_TAPPED"));
                }
            }
        });
        // 添加一起拍
        if (note.getWithUsers() != null && note.getWithUsers().size() > 0) {
            // Old companion avatars are removed only here, because the other branch hides the
            // layout, so stale children are never visible.
            holder.mWithLayout.removeAllViews();
            holder.mWithLayout.setVisibility(View.VISIBLE);
            holder.mWithMore.setVisibility(View.VISIBLE);
            // At most five companion avatars are shown; for example seven companions give five
            // avatars plus the visible "more" icon, which opens the full list.
            for (int i = 0; (i < note.getWithUsers().size() && i < 5); i++) {
                String url = CommonUtil.imageUrlAdapter(note.getWithUsers().get(i).getAvatar(), 0);
                String user_id = note.getWithUsers().get(i).getUser_id();
                // One listener is built per avatar, but it reads the user id from the clicked
                // view's tag, which addWithAvatar sets.
                addWithAvatar(holder.mWithLayout, url, user_id, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mCallBack != null) {
                            mCallBack.onWithUserClickCallBack((String)v.getTag());
                            MobclickAgent.onEvent(mContext, CONSTANT.addNewLabl("UMENG_EVENT_TIMELINE_AVATAR_TAPPED"));
                        }
                    }
                });
            }
        } else {
            // Hiding the layout and the more icon is enough for notes with no companions; the
            // listener below is still attached, but a hidden view gets no taps.
            holder.mWithLayout.setVisibility(View.GONE);
            holder.mWithMore.setVisibility(View.GONE);
        }

        holder.mWithMore.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCallBack != null) {
                    mCallBack.onWithUserMoreClickCallBack(note.getAuthor().getUser_id(), note.getNote_id());
                }
            }
        });


        // content + tags + locations + likers + comments
        holder.mDescription.setMovementMethod(LinkMovementMethod.getInstance());
        // The text goes through two passes: htmlFormat turns the HTML into spans with callback
        // links, then the result is read back from the view and passed to
        // ContentRendering.convetExpression, whose output replaces it.
        if (!TextUtils.isEmpty(note.getShowDesciption())) {
            holder.mDescription.setText(htmlFormat(note.getShowDesciption())); // 超链接处理
            holder.mDescription.setText(ContentRendering.convetExpression(holder.mDescription.getText())); // 表情解析
        } else {
            holder.mDescription.setText("");// html.fromhtml空时有bug
        }


        // 添加tags
        if (note.getTags() != null && note.getTags().size() > 0) {
            holder.mTagIcon.setVisibility(View.VISIBLE);
            holder.mTagsLayout.setVisibility(View.VISIBLE);
            // The tag container is emptied before the new tags are added, otherwise the recycled
            // row's tags would pile up.
            holder.mTagsLayout.destory();
            // Tag, location and liker containers wrap within the screen width minus 80dp, for
            // example 1080 − 240 = 840 px when dpToPixels(80) returns 240.
            int width = VellefenPlusApplication.screenWidth - CommonUtil.dpToPixels(80);
            holder.mTagsLayout.setContainserWidth(width);
            holder.mTagsLayout.timelineTags(note.getTags(), false);
            holder.mTagsLayout.setTimeLineTagCallBcak(new AutomaticLineFeedLayout.OnTimeLineTagCallBcak() {

                @Override
                public void onTimeLineTagClick(String name, String from) {
                    if (mCallBack != null) {
                        mCallBack.onTagsClickCallBack(name, from, note.getAuthor().getUser_id());
                        MobclickAgent.onEvent(mContext, CONSTANT.addNewLabl("UMENG_EVENT_TIMELINE_TAG_TAPPED"));
                    }
                }
            });
        } else {
            holder.mTagIcon.setVisibility(View.GONE);
            holder.mTagsLayout.setVisibility(View.GONE);
        }


        // 添加地点
        if (note.isShowLocation()) {
            // The click callback is set before timelineLocation fills the container; the location,
            // city and country tags all go into the same layout.
            holder.mLocationIcon.setVisibility(View.VISIBLE);
            holder.mLocationLayout.setVisibility(View.VISIBLE);
            int width = VellefenPlusApplication.screenWidth - CommonUtil.dpToPixels(80);
            holder.mLocationLayout.setContainserWidth(width);
            holder.mLocationLayout.setLocationClickCallBack(new AutomaticLineFeedLayout.OnLocationClickCallBack() {
                @Override
                public void onLocationCallBack(Tag tag, int type) {
                    if (mCallBack != null) {
                        mCallBack.onLocationClickCallBack(tag, type);
                        MobclickAgent.onEvent(mContext, CONSTANT.addNewLabl("UMENG_EVENT_TIMELINE_TAG_TAPPED"));
                    }
                }
            });

            holder.mLocationLayout.timelineLocation(note.getLocationTag(), note.getCityTag(), note.getCountryTag(),
                    R.drawable.timeline_text_button_location_selector);
        } else {
            holder.mLocationIcon.setVisibility(View.GONE);
            holder.mLocationLayout.setVisibility(View.GONE);
        }


        // 添加喜欢
        if (note.getLikeUsers() != null && note.getLikeUsers().size() > 0) {
            holder.mLikerIcon.setVisibility(View.VISIBLE);
            // More than ten likes collapses the liker names into a count label; for example 12
            // likes shows "12" followed by the like text, and tapping it asks for the full liker
            // list.
            if (note.getLike_count() > 10) {
                holder.mLikersLayout.setVisibility(View.GONE);
                holder.mBeyoundLiker.setVisibility(View.VISIBLE);
                holder.mBeyoundLiker.setText(note.getLike_count() + mContext.getResources().getString(R.string.timeline_like_note));
                holder.mBeyoundLiker.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCallBack != null) {
                            mCallBack.onAllLikerClickCallBack(note.getAuthor().getUser_id(), note.getNote_id());
                        }
                    }
                });
            } else {
                // With ten or fewer likes the names themselves are laid out after the container is
                // cleared, and tapping one passes that name to the callback.
                holder.mLikersLayout.setVisibility(View.VISIBLE);
                holder.mBeyoundLiker.setVisibility(View.GONE);
                holder.mLikersLayout.destory();
                int width = VellefenPlusApplication.screenWidth - CommonUtil.dpToPixels(80);
                holder.mLikersLayout.setContainserWidth(width);
                holder.mLikersLayout.timelineLikers(note.getLikeUsers());
                holder.mLikersLayout.setClickCallBack(new AutomaticLineFeedLayout.OnTagClickCallBack() {
                    @Override
                    public void onClick(String name) {
                        if (mCallBack != null) {
                            mCallBack.onLikeUserClickCallBack(name);
                        }
                    }
                });
            }
        } else {
            // All three liker views are hidden together so that no count label or name list from a
            // recycled row stays on screen.
            holder.mBeyoundLiker.setVisibility(View.GONE);
            holder.mLikerIcon.setVisibility(View.GONE);
            holder.mLikersLayout.setVisibility(View.GONE);
        }


        if (note.getComments() != null && note.getComments().size() > 0) {
            holder.mCommentIcon.setVisibility(View.VISIBLE);
            holder.mCommentContent.setVisibility(View.VISIBLE);
            if (note.getComment_count() > 5) { // 超过5条则显示查看所有
                holder.mAllComment.setVisibility(View.VISIBLE);
                // For example, with 8 comments the label reads prefix + "8" + suffix; at 5 or
                // fewer the label is hidden and only the comment preview shows.
                holder.mAllComment.setText(mCommentPrefixStr + note.getComment_count() + mCommentSuffixStr);
                holder.mAllComment.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCallBack.onAllCommentClickCallBack(note);
                    }
                });
            } else {
                holder.mAllComment.setVisibility(View.GONE);
            }

            // The link movement method must be set so that the MyClickSpan links in the comment
            // preview respond to taps; the text then gets the same HTML and expression passes as
            // the description.
            holder.mCommentContent.setMovementMethod(LinkMovementMethod.getInstance());
            holder.mCommentContent.setText(htmlFormat(note.getShowComment())); // 超链接处理
            holder.mCommentContent.setText(ContentRendering.convetExpression(holder.mCommentContent.getText()));

        } else {
            holder.mCommentIcon.setVisibility(View.GONE);
            holder.mCommentContent.setVisibility(View.GONE);
            holder.mAllComment.setVisibility(View.GONE);
        }
    }


    /**
     * Appends one 42dp square avatar to the companion row, shows the default avatar until the
     * network image loads, and tags the view with the user id the shared click listener reads.
     */
    private void addWithAvatar(LinearLayout with, String url, String user_id, OnClickListener listener) {
        LinearLayout.LayoutParams widthParams = new LinearLayout.LayoutParams(CommonUtil.dpToPixels(42),
                CommonUtil.dpToPixels(42));
        // Both branches set the same margins: 2dp above and below and 4dp on the right.
        if (with.getChildCount() > 0) {
            widthParams.setMargins(0, CommonUtil.dpToPixels(2), CommonUtil.dpToPixels(4), CommonUtil.dpToPixels(2));
        } else {
            widthParams.setMargins(0, CommonUtil.dpToPixels(2), CommonUtil.dpToPixels(4), CommonUtil.dpToPixels(2));
        }
        CustomImageView image = new CustomImageView(mContext);
        image.setTag(user_id);
        image.setImageResource(R.drawable.avatar_default_96);
        image.setOnClickListener(listener);
        with.addView(image, widthParams);
        // The returned request container is not stored, so these companion loads are not cancelled
        // when the row is recycled.
        RequestManager.loadImage(url, RequestManager.getImageListener(image, avaDef, avaDef));
    }

    /**
     * Caches a row's child views plus its two in-flight image requests; one instance lives in each
     * inflated row's tag.
     */
    private class ViewHolder {
        private View mRightBar; // 右侧日常界面图标
        private ImageView mAvatar;
        private ImageView mLike;
        private ImageView mComment;
        private ImageView mMore;
        private ImageView mVipIcon;

        /**
         * The pending avatar request for this row, kept so the next bind can cancel it; null when
         * the note had no author.
         */
        private ImageLoader.ImageContainer avatarTag;
        private ImageView mLikerIcon, mLikeLabel, mLocationIcon, mTagIcon, mCommentIcon, mWithMore, mVideoLabel;
        private TimeLineImageView mImageView; // 上方大图
        private LinearLayout mWithLayout; // 一起拍图标
        private TextView mName, mCreateTime, mDescription, mAllComment, mCommentContent, mBeyoundLiker; // 喜欢超过10人时方案
        private AutomaticLineFeedLayout mTagsLayout, mLikersLayout, mLocationLayout;

        /**
         * The pending request for the large image, cancelled and replaced on every bind.
         */
        private ImageLoader.ImageContainer imageTag;

    }

    /**
     * Replaces an HTML link span; the stored name is the link's href, and it decides which
     * callback a tap goes to.
     */
    private class MyClickSpan extends ClickableSpan {
        String name;

        public MyClickSpan(String name) {
            super();
            this.name = name;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Links are drawn bold and without underline.
            ds.setColor(Color.WHITE);
            ds.setTypeface(Typeface.DEFAULT_BOLD);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            // An href starting with "http" is opened as a web link; one starting with "@" is sent
            // as a user name without the "@", for example "@alice" becomes "alice"; anything else
            // is sent unchanged as a user name.
            if (name.startsWith("http")) {
                mCallBack.onWebClickCallBack(name);
            } else if (name.startsWith("@")) {
                mCallBack.onUserNameClickCallBack(name.substring(1));
            } else {
                mCallBack.onUserNameClickCallBack(name);
            }
        }
    }

    // 将html中的URLSpan替换为自定义的点击span
    private Spanned htmlFormat(String html) {
        // Html.fromHtml yields spans for anchors; the loop below rewrites them only when the
        // result is a SpannableStringBuilder, since that type is what allows spans to be set and
        // removed.
        Spanned htmlString = Html.fromHtml(html);

        if (htmlString instanceof SpannableStringBuilder) {
            URLSpan[] spans = htmlString.getSpans(0, htmlString.length(), URLSpan.class);
            for (URLSpan urlSpan : spans) {
                // Each new span covers exactly the range of the link it replaces, and the original
                // URLSpan is removed afterwards so that a tap triggers only the callback and not
                // the default URL handling.
                MyClickSpan myURLSpan = new MyClickSpan(urlSpan.getURL());
                ((Spannable) htmlString).setSpan(myURLSpan, htmlString.getSpanStart(urlSpan),
                        htmlString.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ((SpannableStringBuilder) htmlString).removeSpan(urlSpan);
            }
        }

        // Returned as a Spanned so callers can put it straight into a TextView whose movement
        // method dispatches taps to the MyClickSpan instances.
        return htmlString;
    }
}
