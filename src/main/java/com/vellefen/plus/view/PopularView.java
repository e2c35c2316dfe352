/*
 * Builds one square picture cell and fills it from a Popular item. init creates a fixed-size image
 * with a caption strip (icon plus text) across its bottom, a bottom-left video marker and a thin
 * shadow below. RelativeLayout rules tied to the image's id place all of these. stuffContainer
 * runs once per item: it cancels the previous image request, chooses which overlays show from the
 * item's type, starts the image load and installs a click listener that routes to one
 * PopularCallBack method. The callback is read only when a click happens, so setPopularCallBack
 * may be called before or after binding.
 */
package com.vellefen.plus.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.vellefen.plus.R;
import com.vellefen.plus.model.Note;
import com.vellefen.plus.model.Popular;
import com.vellefen.plus.model.Tag;
import com.vellefen.plus.model.Topic;
import com.vellefen.plus.model.User;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.util.CONSTANT;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.volley.RequestManager;

public class PopularView extends RelativeLayout {

    private ImageView mImage;
    private TextView mLabel;
    private ImageView mLabelIcon;
    private RelativeLayout mLabelLayout;
    private ImageView mVideo;
    private TextView mShadow;

    /**
     * Handle of the image request started by the latest bind. stuffContainer cancels it before
     * binding again, so a slow earlier load cannot draw a stale picture into a reused cell.
     */
    private ImageLoader.ImageContainer mTag;

    /**
     * Read inside each click listener at click time. While it is null, taps do nothing, not even
     * the analytics events.
     */
    private PopularCallBack mCallBack;

    /**
     * Computed once when the class loads, so VellefenPlusApplication.screenWidth must already be set
     * by then, and later width changes are not picked up. Two squares fit across the screen with
     * 30dp left over. For example, 1080px at 3x density gives (1080 - 90) / 2 = 495px.
     */
    private static final int IMAGE_WIDTH = (VellefenPlusApplication.screenWidth - CommonUtil.dpToPixels(30)) / 2;
    /**
     * Top and left margin of the image, 10dp, converted to pixels once when the class loads.
     */
    private static final int MARGE = CommonUtil.dpToPixels(10);

    public PopularView(Context context) {
        super(context);
        init(context);
    }

    public PopularView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PopularView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Builds the child views in a fixed order. The image must get its id before the caption strip,
     * video marker and shadow add rules that refer to it, and the icon must get its id before the
     * text is placed RIGHT_OF it. Ids come from each view's hash code because these views are
     * created in code and have no XML ids. No visibility is set here, so both overlays show until
     * the first stuffContainer call.
     */
    private void init(Context context) {
        mImage = new ImageView(context);
        mImage.setBackgroundColor(getResources().getColor(R.color.picture_background_color_default));
        mImage.setId(mImage.hashCode());
        LayoutParams lp = new LayoutParams(IMAGE_WIDTH, IMAGE_WIDTH);
        lp.setMargins(MARGE, MARGE, 0, 0);
        addView(mImage, lp);

        mLabelLayout = new RelativeLayout(context);
        mLabelLayout.setMinimumHeight(CommonUtil.dpToPixels(36));
        lp = new LayoutParams(IMAGE_WIDTH, LayoutParams.WRAP_CONTENT);
        // The strip has the image's width and is aligned to its left and bottom edges, so it
        // overlays the lower part of the picture. It is at least 36dp high and grows upward with
        // the text.
        lp.addRule(ALIGN_LEFT, mImage.getId());
        lp.addRule(ALIGN_BOTTOM, mImage.getId());
        addView(mLabelLayout, lp);

        mLabelIcon = new ImageView(context);
        mLabelIcon.setId(mLabelIcon.hashCode());
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_VERTICAL);
        lp.setMargins(0, 0, 0, 0);
        mLabelLayout.addView(mLabelIcon, lp);

        mLabel = new TextView(context);
        mLabel.setId(mLabel.hashCode());
        mLabel.setGravity(Gravity.CENTER_VERTICAL);
        mLabel.setTextColor(Color.WHITE);
        mLabel.setTextSize(16f);
        lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, CommonUtil.dpToPixels(2), 0, CommonUtil.dpToPixels(2));
        lp.addRule(CENTER_VERTICAL);
        // The text fills the strip's width to the right of the icon, and the 2dp top and bottom
        // margins keep it off the strip's edges.
        lp.addRule(RIGHT_OF, mLabelIcon.getId());
        mLabelLayout.addView(mLabel, lp);

        // The marker shares the strip's bottom-left anchor and, being added later, draws above it.
        // For types 1 to 6, stuffContainer never shows both at once.
        mVideo = new ImageView(context);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_LEFT, mImage.getId());
        lp.addRule(ALIGN_BOTTOM, mImage.getId());
        addView(mVideo, lp);

        mShadow = new TextView(context);
        // A 2dp strip as wide as the image, directly under it.
        lp = new LayoutParams(IMAGE_WIDTH, CommonUtil.dpToPixels(2));
        lp.addRule(BELOW, mImage.getId());
        lp.addRule(ALIGN_LEFT, mImage.getId());
        mShadow.setBackgroundResource(R.drawable.discover_hot_shadow);
        addView(mShadow, lp);
    }

    public void setPopularCallBack(PopularCallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * Binds one item. A null item returns before anything else, so the view keeps its previous
     * image, overlays and listener. A type outside 1 to 6 matches no case: the old image request
     * is cancelled, but visibility, text and the click listener stay as they were. Each matched
     * case replaces the click listener, since setOnClickListener keeps only one.
     */
    public void stuffContainer(final Popular popular) {

        if (popular == null) {
            return;
        }

        // Cancel before starting the new load, or the earlier request's listener could still set
        // its bitmap on mImage after the new one.
        if (mTag != null)
            mTag.cancelRequest();

        switch (popular.getType()) {
            case 1:
                // Type 1 shows no caption strip. Visibility is only written when it differs from
                // the current value.
                if (mLabelLayout.getVisibility() != View.INVISIBLE) {
                    mLabelLayout.setVisibility(View.INVISIBLE);
                }
                final Note note = popular.getNote();

                // TextUtils.isEmpty counts null as empty, so a note with a null or empty video
                // value hides the marker.
                if (!TextUtils.isEmpty(note.getVideo())) {
                    mVideo.setVisibility(View.VISIBLE);
                } else {
                    mVideo.setVisibility(View.INVISIBLE);
                }
                mTag = RequestManager.loadImage(CommonUtil.imageUrlAdapter(note.getPhoto_url(), 8), RequestManager.getImageListener(mImage));
                mImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCallBack != null) {
                            mCallBack.onNoteCallBack(note);
                            // The analytics event is sent only inside the null check, after the
                            // callback has run.
                            MobclickAgent.onEvent(getContext(), CONSTANT.addNewLabl("UMENG_EVENT_DISCOVER_PHOTO_DETAIL_TAPPED"));
                        }
                    }
                });
                break;
            case 2:
                if (mLabelLayout.getVisibility() != View.VISIBLE) {
                    mLabelLayout.setVisibility(View.VISIBLE);
                }
                if (mVideo.getVisibility() != View.INVISIBLE) {
                    mVideo.setVisibility(View.INVISIBLE);
                }

                final Tag tag = popular.getTag();

                // tag type 10 is a location tag
                if (tag.getTagType() == 10) {
                    mLabelIcon.setImageResource(R.drawable.discover_icon_location);
                    // Alpha 204 of 255 makes the strip 80% opaque. Location tags get a blue tint,
                    // and every other tag type gets the green one that types 3 and 5 also use.
                    mLabelLayout.setBackgroundColor(Color.argb(204, 34, 118, 246));
                } else {
                    mLabelIcon.setImageResource(R.drawable.discover_icon_tag);
                    mLabelLayout.setBackgroundColor(Color.argb(204, 37, 180, 148));
                }
                mLabel.setText(tag.getTagName());
                // The picture comes from the item's note, not from the tag, so type 2 needs
                // getNote as well as getTag.
                mTag = RequestManager.loadImage(CommonUtil.imageUrlAdapter(popular.getNote().getPhoto_url(), 8), RequestManager.getImageListener(mImage));
                mImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCallBack != null) {
                            // Unlike the other types, a tag tap sends no analytics event.
                            mCallBack.onTagCallBack(tag);
                        }
                    }
                });
                break;
            case 3:
                if (mLabelLayout.getVisibility() != View.VISIBLE) {
                    mLabelLayout.setVisibility(View.VISIBLE);
                }
                if (mVideo.getVisibility() != View.INVISIBLE) {
                    mVideo.setVisibility(View.INVISIBLE);
                }

                // Type 3 always uses the tag icon and the green strip, whatever the tag's own
                // type.
                mLabelIcon.setImageResource(R.drawable.discover_icon_tag);
                mLabelLayout.setBackgroundColor(Color.argb(204, 37, 180, 148));
                final Tag userTag = popular.getTag();
                mLabel.setText(userTag.getTagName());
                mTag = RequestManager.loadImage(CommonUtil.imageUrlAdapter(popular.getNote().getPhoto_url(), 8), RequestManager.getImageListener(mImage));
                mImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCallBack != null) {
                            // The author is read from the item's note when the tap happens, not
                            // when the cell is bound.
                            mCallBack.onUserTagCallBack(userTag, popular.getNote().getAuthor());
                            MobclickAgent.onEvent(getContext(), CONSTANT.addNewLabl("UMENG_EVENT_DISCOVER_PHOTO_DETAIL_WITH_TAG_TAPPED"));
                        }
                    }
                });
                break;
            case 4:
                if (mLabelLayout.getVisibility() != View.INVISIBLE) {
                    mLabelLayout.setVisibility(View.INVISIBLE);
                }
                if (mVideo.getVisibility() != View.INVISIBLE) {
                    mVideo.setVisibility(View.INVISIBLE);
                }

                // Type 4 hides both overlays and shows the item's cover image. The user is
                // captured at bind time for the click.
                final User user = popular.getUser();
                mTag = RequestManager.loadImage(CommonUtil.imageUrlAdapter(popular.getCoverUrl(), 8), RequestManager.getImageListener(mImage));
                mImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCallBack != null) {
                            mCallBack.onUserCallBack(user);
                            MobclickAgent.onEvent(getContext(), CONSTANT.addNewLabl("UMENG_EVENT_DISCOVER_PHOTO_DETAIL_WITH_AVATAR_TAPP"));
                        }
                    }
                });
                break;
            case 5:
                if (mLabelLayout.getVisibility() != View.VISIBLE) {
                    mLabelLayout.setVisibility(View.VISIBLE);
                }
                if (mVideo.getVisibility() != View.INVISIBLE) {
                    mVideo.setVisibility(View.INVISIBLE);
                }

                mLabelIcon.setImageResource(R.drawable.discover_icon_tag);
                mLabelLayout.setBackgroundColor(Color.argb(204, 37, 180, 148));
                final Topic topic = popular.getTopic();
                // Both caption and picture come from the topic, not from a note.
                mLabel.setText(topic.getTopicName());
                mTag = RequestManager.loadImage(CommonUtil.imageUrlAdapter(topic.getTopicUrl(), 8), RequestManager.getImageListener(mImage));
                mImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCallBack != null) {
                            mCallBack.onTopicCallBack(topic);
                            MobclickAgent.onEvent(getContext(), CONSTANT.addNewLabl("UMENG_EVENT_DISCOVER_PHOTO_DETAIL_WITH_TAG_TAPPED"));
                        }
                    }
                });
                break;
            case 6:
                if (mLabelLayout.getVisibility() != View.INVISIBLE) {
                    mLabelLayout.setVisibility(View.INVISIBLE);
                }
                if (mVideo.getVisibility() != View.INVISIBLE) {
                    mVideo.setVisibility(View.INVISIBLE);
                }

                mTag = RequestManager.loadImage(CommonUtil.imageUrlAdapter(popular.getCoverUrl(), 8), RequestManager.getImageListener(mImage));
                mImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCallBack != null) {
                            // URL and scheme are read from the item at tap time and passed on
                            // unchanged.
                            mCallBack.onWebCallBack(popular.getUrl(), popular.getScheme());
                            MobclickAgent.onEvent(getContext(), CONSTANT.addNewLabl("UMENG_EVENT_DISCOVER_WEBSITE_TAPPED"));
                        }
                    }
                });
                break;
        }
    }


    /**
     * There is one method per item type: 1 note, 2 tag, 3 user tag (with the note's author), 4
     * user, 5 topic, 6 web address with scheme. Each is called on the UI thread from a click
     * listener.
     */
    public interface PopularCallBack {

        public void onNoteCallBack(Note note);

        public void onTagCallBack(Tag tag);

        public void onWebCallBack(String url, String scheme);

        public void onUserTagCallBack(Tag tag, User user);

        public void onUserCallBack(User user);

        public void onTopicCallBack(Topic topic);

    }

}
