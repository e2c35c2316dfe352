/*
 * Shows liker avatars in a horizontal row. init builds eight fixed slots, each an avatar image
 * under a mask view, and stuffContainer fills them from a user list. Each visible slot is tagged
 * with its user id. addLikerAvatar and removeLikersAvatar find slots by that tag with
 * findViewWithTag to skip duplicates, append extra slots after the fixed ones, or hide or remove a
 * slot. Clicks report the user id through the callback. init must run before stuffContainer or
 * hidden, because the constructors do not create the slot lists.
 */
package com.vellefen.plus.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellefen.plus.R;
import com.vellefen.plus.model.User;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;

public class NoteDetailLikeAvatarsView extends LinearLayout {

    /**
     * These pixel sizes are computed with dpToPixels once, when the class loads.
     */
    private static final int AVATAR_WIDTH = CommonUtil.dpToPixels(30);
    private static final int MARGIN = CommonUtil.dpToPixels(5);
    private OnAvatarClickCallBack mCallBack;

    public interface OnAvatarClickCallBack {
        void onClickCallBack(String uid);
    }

    /**
     * Filled together with mImageViews in init, so index i of both lists refers to the same fixed
     * slot.
     */
    private List<RelativeLayout> mContainers;
    /**
     * Set by every constructor and set again by init.
     */
    private Context mContext;
    private List<ImageView> mImageViews;

    public NoteDetailLikeAvatarsView(Context context) {
        super(context);
        mContext = context;
    }

    public NoteDetailLikeAvatarsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void init(Context context) {
        this.mContext = context;
        setOrientation(LinearLayout.HORIZONTAL);
        mImageViews = new ArrayList<>();
        mContainers = new ArrayList<>();
        for (int i = 0; i < 8; ++i) {
            RelativeLayout rl = new RelativeLayout(mContext);
            LayoutParams rlLps = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);

            ImageView imageView = new ImageView(mContext);
            // The default avatar is set as the background, so it stays behind whatever image loads
            // later.
            imageView.setBackgroundResource(R.drawable.avatar_default_96);
            mImageViews.add(imageView);
            mContainers.add(rl);
            android.widget.RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(AVATAR_WIDTH, AVATAR_WIDTH);
            rl.addView(imageView, rlLayoutParams);
            TextView tv = new TextView(mContext);
            tv.setBackgroundResource(R.drawable.notifcation_avatar_mask);
            android.widget.RelativeLayout.LayoutParams rlLayoutParams1 = new RelativeLayout.LayoutParams(AVATAR_WIDTH, AVATAR_WIDTH);
            // The mask is added after the image, so it draws on top of it.
            rl.addView(tv, rlLayoutParams1);
            rlLps.setMargins(0, 0, MARGIN, 0);
            this.addView(rl, rlLps);

        }
    }

    public NoteDetailLikeAvatarsView(Context context, AttributeSet attrs,
                                     int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public void stuffContainer(final List<User> list) {
        // Null or empty input hides and untags every fixed slot but keeps their listeners and images.
        if (list == null || list.size() <= 0) {
            for (int i = 0; i < mContainers.size(); ++i) {
                RelativeLayout rl = mContainers.get(i);
                rl.setTag(null);
                rl.setVisibility(GONE);
            }
            return;
        }
        final Drawable defaultDrawable = mContext.getResources().getDrawable(R.drawable.avatar_default_96);
        final int size = list.size();
        // Walks all eight fixed slots, and users past the eighth are ignored. Example: 3 users
        // fill slots 0 to 2 and hide slots 3 to 7.
        for (int index = 0; index < 8; ++index) {
            RelativeLayout rl = mContainers.get(index);
            final ImageView imageView = mImageViews.get(index);
            if (size > index) {
                // The image is made visible again because hidden() or an earlier call with a
                // shorter list may have set it GONE.
                imageView.setVisibility(VISIBLE);
                rl.setVisibility(VISIBLE);
                final User user = list.get(index);
                rl.setTag(user.getUser_id());

                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // mCallBack is read at click time, so a callback set after this call still
                        // applies.
                        if (mCallBack != null) {
                            mCallBack.onClickCallBack(user.getUser_id());
                        }
                    }
                });
                String imageUrl = CommonUtil.imageUrlAdapter(user.getAvatar(), 0);

                // The default drawable is passed for both drawable arguments of the listener.
                RequestManager.loadImage(imageUrl, RequestManager.getImageListener(imageView, defaultDrawable, defaultDrawable));

                imageView.setClickable(true);
            } else {
                // Clearing the bitmap and the listener keeps a hidden slot from showing or
                // reporting an earlier user.
                imageView.setImageBitmap(null);
                imageView.setOnClickListener(null);
                imageView.setClickable(false);
                imageView.setVisibility(GONE);
                rl.setTag(null);
                rl.setVisibility(GONE);

            }
        }
    }


    /**
     * Hides only the eight fixed images. Their containers, their masks and any appended avatars
     * keep their visibility.
     */
    public void hidden() {
        int size = mImageViews.size();
        for (int i = 0; i < size; i++) {
            ImageView view = mImageViews.get(i);
            view.setVisibility(View.GONE);
        }
    }

    public void addLikerAvatar(final User user) {
        if (user == null) return;
        Object taggedView = findViewWithTag(user.getUser_id());
        // Any view with this tag counts as already present, so the user is not added again.
        // Fixed slots hidden by stuffContainer carry no tag.
        if (taggedView != null) return;


        // The new slot goes after every existing child, so appended avatars follow the fixed ones.
        RelativeLayout rl = new RelativeLayout(mContext);
        rl.setTag(user.getUser_id());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, MARGIN, 0);
        ImageView imageView = new ImageView(mContext);
        imageView.setBackgroundResource(R.drawable.avatar_default_96);
        LayoutParams params = new LayoutParams(AVATAR_WIDTH, AVATAR_WIDTH);
        rl.addView(imageView, params);
        TextView tv = new TextView(mContext);
        tv.setBackgroundResource(R.drawable.notifcation_avatar_mask);
        // The image and the mask share one params object.
        rl.addView(tv, params);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCallBack != null) {
                    mCallBack.onClickCallBack(user.getUser_id());
                }
            }
        });
        // Unlike stuffContainer, this call passes no default drawable.
        RequestManager.loadImage(CommonUtil.imageUrlAdapter(user.getAvatar(), 0), RequestManager.getImageListener(imageView));

        this.addView(rl, layoutParams);
    }


    public void removeLikersAvatar(User user) {
        if (user == null) return;
        Object taggedView = findViewWithTag(user.getUser_id());
        if (taggedView == null) return;
        // A fixed slot carrying the tag is hidden and untagged; an appended one is removed.
        int index = mContainers == null ? -1 : mContainers.indexOf(taggedView);
        if (index >= 0) {
            RelativeLayout rl = mContainers.get(index);
            rl.setTag(null);
            rl.setVisibility(GONE);
            return;
        }
        removeView((View) taggedView);
    }

    public void setOnClickCallBack(OnAvatarClickCallBack callBack) {
        // Replaces any earlier callback. With null, clicks report nothing.
        this.mCallBack = callBack;
    }
}
