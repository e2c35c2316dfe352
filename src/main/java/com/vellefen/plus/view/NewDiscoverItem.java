/*
 * Fills a RelativeLayout in code with one of two discover-feed rows: a strip of two or three note
 * photos with a tag label on top, or a stacked list of recommended users ending in a footer. Each
 * stuff method first clears all children and then builds views one at a time. Each view is chained
 * by RelativeLayout rules to the id of a child added earlier, so the order of the addView calls
 * sets the layout. Views take their ids from their own hashCode so they can serve as those
 * anchors. Clicks go to whichever tag or user callback is in the fields at the moment of the tap,
 * so callbacks may be set before or after stuffing.
 */
package com.vellefen.plus.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellefen.plus.R;
import com.vellefen.plus.model.Tag;
import com.vellefen.plus.model.User;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.util.CommonUtil;

import java.util.List;

public class NewDiscoverItem extends RelativeLayout {
    /**
     * Read inside the click listeners when a tap happens, not when the views are built; while it
     * is null, taps are ignored.
     */
    private OnDiscoverItemTagCallBack mTagCallBack;
    private OnDiscoverItemUserCallBak mUserCallBack;
    /**
     * Static constants are evaluated once, when the class initializes, so they use whatever
     * screenWidth holds then. Three photos share the width minus 22dp; adding the 10dp left margin
     * and two 1dp separators leaves 10dp on the right. For example, if screenWidth is 1080 and
     * 22dp converts to 66px, each photo is 338px square.
     */
    private static final int IMAGE_HEIGHT = (VellefenPlusApplication.screenWidth - CommonUtil.dpToPixels(22)) / 3;
    private static final int IMAGE_WIDTH_THREE = IMAGE_HEIGHT;
    /**
     * Two photos plus the 10dp left margin and one 1dp separator also leave 10dp at the right
     * edge: (W - 21dp) + 10dp + 1dp = W - 10dp.
     */
    private static final int IMAGE_WIDTH_TWO = (VellefenPlusApplication.screenWidth - CommonUtil.dpToPixels(21)) / 2;
    /**
     * Adds 30dp under the photos for the label shadow, the image shadow and the bottom line; the
     * row itself is given 10dp more than this.
     */
    private static final int CONTAINER_HEIGHT = IMAGE_HEIGHT + CommonUtil.dpToPixels(30);

    public NewDiscoverItem(Context context) {
        super(context);
    }

    public NewDiscoverItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewDiscoverItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Lays out notes 0 to size-1 of the tag, so size must not exceed its note count. A size of 2
     * selects the wide, center-cropped layout; any other value selects the square, fit-center one.
     */
    public void stuffTagContainer(final Tag tag, int size, ImageLoader fetcher) {
        removeAllViews();
        // Views are cleared before this check, so a tag with fewer than three notes leaves the row
        // empty rather than showing the previous photos.
        if (tag.getNotes() == null || tag.getNotes().size() < 3) {
            return;
        }
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, CONTAINER_HEIGHT + CommonUtil.dpToPixels(10)));
        for (int i = 0; i < size; i++) {
            //添加背景View
            RelativeLayout item = new RelativeLayout(getContext());
            // This hashCode becomes the id that the next separator or item anchors to with
            // RIGHT_OF.
            item.setId(item.hashCode());
            ImageView imageView = new ImageView(getContext());
            TextView press = new TextView(getContext());
            // The press view gets the same size as the image and is added on top of it, so it
            // receives the taps and draws the pressed state.
            press.setBackgroundResource(R.drawable.list_press_selector);

            imageView.setBackgroundColor(getResources().getColor(R.color.picture_background_color_default));
            imageView.setId(imageView.hashCode());
            LayoutParams params = null;
            LayoutParams pressParams = null;
            if (size == 2) {
                params = new LayoutParams(IMAGE_WIDTH_TWO, IMAGE_HEIGHT);
                pressParams = new LayoutParams(IMAGE_WIDTH_TWO, IMAGE_HEIGHT);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (i == 0)
                    params.setMargins(CommonUtil.dpToPixels(10), 0, 0, 0);
            } else {
                params = new LayoutParams(IMAGE_WIDTH_THREE, IMAGE_HEIGHT);
                pressParams = new LayoutParams(IMAGE_WIDTH_THREE, IMAGE_HEIGHT);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                if (i == 0)
                    params.setMargins(CommonUtil.dpToPixels(10), 0, 0, 0);
            }
            params.addRule(CENTER_VERTICAL);
            // The previous child may be an item or a separator; the first item has nothing to its
            // left and relies on its 10dp margin.
            if (getChildCount() > 0) {
                params.addRule(RelativeLayout.RIGHT_OF, getChildAt(getChildCount() - 1).getId());
            }
            fetcher.displayImage(CommonUtil.imageUrlAdapter(tag.getNotes().get(i).getPhoto_url(), 2), imageView);
            // Both children use pressParams so the overlay exactly covers the image, while params
            // places the whole item within this row.
            item.addView(imageView, pressParams);
            item.addView(press, pressParams);
            addView(item, params);
            // The note id travels on the view's tag and is cast back to String in the listener.
            press.setTag(tag.getNotes().get(i).getNote_id());
            press.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTagCallBack != null)
                        mTagCallBack.onPhotoCallBack((String) v.getTag());
                }
            });
            // A 1dp separator goes between items but never after the last one; it anchors to the
            // item just added, and the next item then anchors to the separator.
            if (i < size - 1) {
                TextView sp = new TextView(getContext());
                sp.setBackgroundColor(getResources().getColor(R.color.picture_background_color_default));
                sp.setId(sp.hashCode());
                LayoutParams spParams = new LayoutParams(CommonUtil.dpToPixels(1), IMAGE_HEIGHT);
                spParams.addRule(RelativeLayout.RIGHT_OF, getChildAt(getChildCount() - 1).getId());
                spParams.addRule(CENTER_VERTICAL);
                addView(sp, spParams);
            }
        }
        //区域名字
        TextView label = new TextView(getContext());
        label.setText(tag.getTagName());
        label.setGravity(Gravity.CENTER);
        label.setId(label.hashCode());
        LayoutParams labelParams = null;
        // tag.isShow() picks the location-style or the tag-style background for the label.
        if (tag.isShow())
            label.setBackgroundResource(R.drawable.discover_text_button_location_selector);
        else
            label.setBackgroundResource(R.drawable.discover_text_button_tag_selector);
        label.setPadding(CommonUtil.dpToPixels(24), 0, CommonUtil.dpToPixels(6), CommonUtil.dpToPixels(5));
        label.setTextColor(Color.WHITE);
        // This gravity replaces the CENTER set a few lines above, so only LEFT | CENTER_VERTICAL
        // takes effect.
        label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Child 0 is always the first photo item, because the loop adds it before anything else;
        // the label floats 5dp in from that item's top-left corner.
        labelParams.addRule(RelativeLayout.ALIGN_TOP, getChildAt(0).getId());
        labelParams.setMargins(CommonUtil.dpToPixels(5), CommonUtil.dpToPixels(5), 0, 0);

        addView(label, labelParams);

        TextView labelShadow = new TextView(getContext());
        labelShadow.setBackgroundResource(R.drawable.discover_text_button_shadow);

        LayoutParams labelShadowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelShadowParams.addRule(ALIGN_LEFT, label.getId());
        labelShadowParams.addRule(BELOW, label.getId());
        labelShadowParams.addRule(ALIGN_RIGHT, label.getId());
        // The -6dp top margin pulls the shadow up under the label's bottom edge, and the ALIGN
        // rules stretch it between the label's left and right edges.
        labelShadowParams.setMargins(0, CommonUtil.dpToPixels(-6), CommonUtil.dpToPixels(5), 0);

        addView(labelShadow, labelShadowParams);

        // Tag name and id come from the final tag captured when the row was built.
        label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTagCallBack != null)
                    mTagCallBack.onTagLabelCallBack(tag.getTagName(), tag.getTagId());
            }
        });

        // An empty 1dp view pinned to the bottom gives the image shadow something to sit above.
        TextView sp = new TextView(getContext());
        sp.setId(sp.hashCode());
        LayoutParams spParams = new LayoutParams(LayoutParams.MATCH_PARENT, CommonUtil.dpToPixels(1));
        spParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(sp, spParams);

        TextView imageShadow = new TextView(getContext());
        imageShadow.setBackgroundResource(R.drawable.discover_text_shadow);

        // The shadow spans the screen minus 20dp, which matches the 10dp inset on each side of the
        // photo strip, and hangs under the first photo item.
        LayoutParams imageShadowParams = new LayoutParams(VellefenPlusApplication.screenWidth - CommonUtil.dpToPixels(20), CommonUtil.dpToPixels(8));
        imageShadowParams.addRule(ALIGN_LEFT, getChildAt(0).getId());
        imageShadowParams.addRule(BELOW, getChildAt(0).getId());
        imageShadowParams.addRule(ABOVE, sp.getId());
        addView(imageShadow, imageShadowParams);
    }

    /**
     * Builds one 68dp row per user and then a 42dp footer. The footer anchors to the last child,
     * so the list needs at least one user.
     */
    public void stuffUserContainer(List<User> users, ImageLoader fetcher) {
        removeAllViews();
        // The height is fixed at 186dp whatever the user count; with two users the rows end at
        // 133dp and the footer at 173dp once the negative overlaps below are applied.
        LayoutParams containerParams = new LayoutParams(LayoutParams.MATCH_PARENT, CommonUtil.dpToPixels(186));
        containerParams.setMargins(0, CommonUtil.dpToPixels(16), 0, 0);
        this.setLayoutParams(containerParams);
        for (int i = 0; i < users.size(); i++) {
            final User user = users.get(i);
            RelativeLayout userLayout = new RelativeLayout(getContext());
            userLayout.setId(userLayout.hashCode());
            LayoutParams userLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, CommonUtil.dpToPixels(68));
            // Only rows are added inside the loop, so child i-1 is the previous user's row. Later
            // rows use the middle background and overlap the row above by 3dp so the card borders
            // merge.
            if (getChildCount() > 0) {
                userLayout.setBackgroundResource(R.drawable.setup_bg_mid);
                userLayout.setPadding(0, 0, 0, 0);
                userLayoutParams.addRule(RelativeLayout.BELOW, getChildAt(i - 1).getId());
                userLayoutParams.setMargins(CommonUtil.dpToPixels(8), CommonUtil.dpToPixels(-3), CommonUtil.dpToPixels(8), 0);
            } else {
                userLayout.setBackgroundResource(R.drawable.setup_bg_top);
                userLayout.setPadding(0, 0, 0, 0);
                userLayoutParams.addRule(ALIGN_PARENT_TOP);
                userLayoutParams.setMargins(CommonUtil.dpToPixels(8), 0, CommonUtil.dpToPixels(8), CommonUtil.dpToPixels(0));
            }
            //弄头像
            ImageView Avatar = new ImageView(getContext());
            Avatar.setId(Avatar.hashCode());
            // The avatar is 48dp and vertically centred, with 10dp on each side; the mask below
            // has the same size and is aligned over it.
            LayoutParams AvatarParams = new LayoutParams(CommonUtil.dpToPixels(48), CommonUtil.dpToPixels(48));
            AvatarParams.addRule(CENTER_VERTICAL);
            AvatarParams.setMargins(CommonUtil.dpToPixels(10), 0, CommonUtil.dpToPixels(10), 0);
            fetcher.displayImage(CommonUtil.imageUrlAdapter(user.getAvatar(), 0), Avatar);
            userLayout.addView(Avatar, AvatarParams);

            //头像遮罩
            TextView mask = new TextView(getContext());
            mask.setBackgroundResource(R.drawable.recomment_avatar_mask);
            mask.setPadding(0, 0, 0, 0);
            LayoutParams maskParams = new LayoutParams(CommonUtil.dpToPixels(48), CommonUtil.dpToPixels(48));
            maskParams.addRule(ALIGN_LEFT, Avatar.getId());
            maskParams.addRule(ALIGN_TOP, Avatar.getId());
            userLayout.addView(mask, maskParams);

            //判断是不是Relationship
            Button Follow = new Button(getContext());
            Follow.setId(Follow.hashCode());
            Follow.setTextSize(14);
            LayoutParams FollowParams = new LayoutParams(CommonUtil.dpToPixels(58), CommonUtil.dpToPixels(34));
            FollowParams.addRule(ALIGN_PARENT_RIGHT);
            FollowParams.addRule(CENTER_VERTICAL);
            FollowParams.setMargins(0, 0, CommonUtil.dpToPixels(10), 0);

            // Only a followed value of 1 shows the followed text with the unfollow style; any
            // other value shows an empty button with the follow style.
            if (user.getFollowed() == 1) {
                Follow.setText(R.string.already_follow);
                Follow.setGravity(Gravity.CENTER);
                Follow.setSingleLine();
                Follow.setBackgroundResource(R.drawable.profile_button_unfollow_selector);
                Follow.setPadding(0, 0, 0, 0);
            } else {
                Follow.setText("");
                Follow.setBackgroundResource(R.drawable.profile_button_follow_selector);
                Follow.setPadding(0, 0, 0, 0);
            }
            userLayout.addView(Follow, FollowParams);

            //添加名字
            TextView Name = new TextView(getContext());
            Name.setSingleLine(true);
            Name.setTextColor(Color.WHITE);
            Name.setTextSize(14);
            Name.setMaxHeight(CommonUtil.dpToPixels(40));
            Name.setGravity(Gravity.TOP);
            Name.setId(Name.hashCode());
            // The name is held between the avatar and the follow button, so a long name stops
            // before the button and stays on one line.
            LayoutParams NameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            NameParams.addRule(ALIGN_TOP, Avatar.getId());
            NameParams.addRule(RIGHT_OF, Avatar.getId());
            NameParams.addRule(LEFT_OF, Follow.getId());
            Name.setText(user.getName());
            userLayout.addView(Name, NameParams);

            //添加笔记数量
            TextView NoteNum = new TextView(getContext());
            NoteNum.setTextColor(Color.rgb(0x98, 0x98, 0x98));
            NoteNum.setGravity(Gravity.TOP);
            NoteNum.setTextSize(10);
            NoteNum.setId(NoteNum.hashCode());
            LayoutParams NoteNumParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            NoteNumParams.addRule(BELOW, Name.getId());
            NoteNumParams.addRule(RIGHT_OF, Avatar.getId());
            // The note count and the localized moments word are joined with a space.
            NoteNum.setText(user.getNote_c() + " " + getResources().getString(R.string.moments));
            userLayout.addView(NoteNum, NoteNumParams);

            //添加推荐描述
            TextView Description = new TextView(getContext());
            Description.setTextColor(Color.rgb(0x98, 0x98, 0x98));
            Description.setTextSize(10);
            Description.setGravity(Gravity.TOP);
            Description.setId(Description.hashCode());
            LayoutParams DescriptionParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            DescriptionParams.addRule(BELOW, NoteNum.getId());
            DescriptionParams.addRule(RIGHT_OF, Avatar.getId());
            Description.setText(user.getRecommendReason());
            userLayout.addView(Description, DescriptionParams);

            addView(userLayout, userLayoutParams);
            // A tap anywhere on the row reports the user id. The follow button takes its own taps
            // and passes along the followed value read from the user object at click time.
            userLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mUserCallBack != null) {
                        mUserCallBack.onAvatarCallBack(user.getUser_id());
                    }
                }
            });
            Follow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //这是一个follow！
                    if (mUserCallBack != null) {
                        mUserCallBack.onFollowCallBack(user.getUser_id(), user.getFollowed());
                    }
                }
            });
        }
        TextView textView = new TextView(getContext());
        textView.setTextSize(14);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setBackgroundResource(R.drawable.setup_bg_down);
        textView.setPadding(CommonUtil.dpToPixels(6), 0, 0, 0);
        textView.setText(getResources().getString(R.string.recommend_all));
        // This call replaces the 6dp padding set above, leaving 10dp on the left.
        textView.setPadding(CommonUtil.dpToPixels(10), 0, 0, 0);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, CommonUtil.dpToPixels(42));
        // Anchors the footer below the last user row; the -2dp top margin overlaps that row's
        // border, as the rows do with each other.
        params.addRule(BELOW, getChildAt(getChildCount() - 1).getId());
        params.setMargins(CommonUtil.dpToPixels(8), CommonUtil.dpToPixels(-2), CommonUtil.dpToPixels(8), 0);
        addView(textView, params);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUserCallBack != null)
                    mUserCallBack.onAllUserCallBack();
            }
        });
    }

    /**
     * 设置点击监听
     *
     * @param callBack
     */
    public void setOnDiscoverItemTagCallBack(OnDiscoverItemTagCallBack callBack) {
        // Can be called before or after stuffTagContainer, because the listeners look this field
        // up on every tap.
        mTagCallBack = callBack;
    }

    public void setOnDiscoverItemUserCallBack(OnDiscoverItemUserCallBak callback) {
        mUserCallBack = callback;
    }

    /**
     * Receives taps on a tag row's label and on each of its photos.
     */
    public interface OnDiscoverItemTagCallBack {
        /**
         * 点击区域名称回调
         */
        public void onTagLabelCallBack(String tagName, String tagId);

        /**
         * 点击图片回调
         *
         * @param noteId
         */
        public void onPhotoCallBack(String noteId);
    }

    /**
     * Receives taps on a user row, on its follow button and on the footer.
     */
    public interface OnDiscoverItemUserCallBak {
        /**
         * 点击头像回调
         *
         * @param userId
         */
        public void onAvatarCallBack(String userId);

        /**
         * 点击关注回调
         *
         * @param userId userid
         */
        public void onFollowCallBack(String userId, int followed);

        /**
         * 点击全部推荐
         */
        public void onAllUserCallBack();
    }


}
