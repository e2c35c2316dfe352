/*
 * Shows one ranked note tile: the note's large square image, its author's rounded avatar and name,
 * and a like count with a medal drawable above it. The parent sets the medal once through
 * setMedalDrawable, then calls bindItem with a note or null. openUser, wired to the avatar, reads
 * the note kept by the last bindItem.
 */
package com.vellefen.plus.ui.itemView;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.koushikdutta.ion.Ion;
import com.vellefen.plus.R;
import com.vellefen.plus.model.WPNote;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.plus.system.StaticCache;
import com.vellefen.plus.theme.ThemeStore;

public class WPHotNoteView extends RelativeLayout {

    @InjectView(R.id.avatar_image)
    ImageView mAvatarView;
    @InjectView(R.id.image)
    ImageView mImageView;
    @InjectView(R.id.user_name)
    TextView mTitle;
    @InjectView(R.id.like_count)
    TextView mLikeCount;
    private WPNote mNote;
    Drawable metalDrawable;

    @OnClick(R.id.avatar_image)
    public void openUser(){
        // an empty slot has no note to open
        if (mNote == null) {
            return;
        }
        ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getProfileUrlWithUser(mNote.getUser()));
    }


    public WPHotNoteView(Context context) {
        super(context);
    }

    public WPHotNoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WPHotNoteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
        // Styling waits until injection, since the fields are null before it.
        mLikeCount.setTypeface(Typeface.DEFAULT,Typeface.ITALIC);
        mImageView.setBackgroundColor(ThemeStore.getInstance().getColorByAttrId(R.attr.color_default_bg_square));
    }

    /**
     * The drawable is only stored. It appears above the like count at the next non-null bindItem,
     * so set it before binding.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void setMedalDrawable(Drawable drawable){
        metalDrawable = drawable;
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void bindItem(WPNote item){
        mNote = item;
        // A null note clears both images and both texts but leaves the medal drawable on the like
        // count.
        if (item == null){
            mImageView.setImageBitmap(null);
            mAvatarView.setImageBitmap(null);
            mTitle.setText("");
            mLikeCount.setText("");
        }else {
            Ion.with(mImageView).load(item.adapterNoteUrl(WPNote.SQUARE_LARGE));
            if(item.getUser() == null){
                mAvatarView.setImageDrawable(StaticCache.mAvatarMiddle);
                mTitle.setText("");
            }else {
                Ion.with(mAvatarView).placeholder(StaticCache.mAvatarMiddle).error(StaticCache.mAvatarMiddle)
                        .transform(StaticCache.mRoundCornerTransformation).smartSize(true).load(item.getUser().adapterNoteUrl(WPNote.AVATAR));
                mTitle.setText(item.getUser().getName());
            }

            // Count, a space, then the localized label: 12 likes yield "12 " followed by the
            // hot_like string.
            mLikeCount.setText(item.getLikeCount() + " "+getResources().getString(R.string.hot_like));
            // Relative compound drawables need API 17, which the TargetApi annotation covers; the
            // medal sits in the top slot.
            mLikeCount.setCompoundDrawablesRelativeWithIntrinsicBounds(null,metalDrawable,null,null);
        }
    }
}
