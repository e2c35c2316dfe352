/*
 * A row of up to eight small avatar images that reports which user was tapped. The eight slots are
 * created once after inflation and kept in mImageViews. setUsers then fills the first slots with
 * avatars loaded asynchronously through Ion and hides the rest. It also attaches click handlers
 * that forward the user and the view to the registered listener.
 */
package com.vellefen.plus.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.koushikdutta.ion.Ion;
import com.vellefen.core.utils.StringUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.model.WPUser;
import com.vellefen.plus.system.StaticCache;

import java.util.ArrayList;
import java.util.List;

public class HorizontalImageListView extends RelativeLayout {

    private int dp6;
    private Context mContext;
    private OnImageListClickListener mImageListClickListener;
    private Drawable mAvatarDefault;
    private ArrayList<ImageView> mImageViews = new ArrayList<ImageView>();


    public HorizontalImageListView(Context context) {
        super(context);
        init(context);
    }

    public HorizontalImageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;

        // Edit mode uses a fixed 12-pixel margin and a drawable resource instead of Utils.dpToPix
        // and StaticCache.
        if (isInEditMode()) {
            dp6 = 12;
            mAvatarDefault = context.getResources().getDrawable(R.drawable.wp_avatar_default_72);
        } else {
            mAvatarDefault = StaticCache.mAvatarLarge;
            dp6 = Utils.dpToPix(6);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Slots get ids 1000 to 1007 so each can anchor the next with RIGHT_OF. The first slot has
        // no rule or margin and sits at the left; the rest sit 6dp after their predecessor, each
        // 24dp square.
        int generateId = 1000;
        int preViewId = -1;
        int parentHeight = Utils.dpToPix(24);

        // Lay out eight avatar slots in a row, each to the right of the previous one
        for (int i = 0; i < 8; i++) {

            WPImageView imageView = new WPImageView(mContext);
            imageView.setId(generateId);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mImageViews.add(imageView);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(parentHeight, parentHeight);
            if (preViewId != -1) {
                lp.addRule(RelativeLayout.RIGHT_OF, preViewId);
                lp.setMargins(dp6, 0, 0, 0);
            }

            addView(imageView, lp);

            preViewId = generateId;
            generateId++;
        }
    }

    public void setUsers(List<WPUser> users) {
        int index = 0;
        // Slots beyond the list size are set GONE, so with three users, slots 0 to 2 show and 3 to
        // 7 disappear; users past the eighth are ignored. Before onFinishInflate has run there are
        // no slots, and nothing happens.
        int userSize = users.size();
        for (final ImageView imageView : mImageViews) {
            if (index < userSize) {
                imageView.setVisibility(VISIBLE);
                final WPUser user = users.get(index);
                if (StringUtil.isEmpty(user.getAvatar())) {
                    // A blank avatar is replaced on the user object itself, before its URL is
                    // built.
                    user.setAvatar("lost");
                }

                Ion.with(imageView)
                        .placeholder(StaticCache.mAvatarSmall)
                        .error(StaticCache.mAvatarSmall)
                        .transform(StaticCache.mRoundCornerTransformation)
                        .smartSize(true)
                        .load(user.smallAvatarUrl());
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at click time, so it may be set or changed after
                        // setUsers.
                        if (mImageListClickListener != null) {
                            mImageListClickListener.onClick(user, imageView);
                        }
                    }
                });
            } else {
                imageView.setVisibility(GONE);
            }
            index++;
        }
    }

    public void setOnImageListClickListener(OnImageListClickListener l) {
        this.mImageListClickListener = l;
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public boolean isInLayout() {
        return super.isInLayout();
    }

    public static interface OnImageListClickListener {
        void onClick(WPUser user, View view);
    }


}
