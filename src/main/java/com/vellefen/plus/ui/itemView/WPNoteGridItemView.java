/*
 * Shows one note cell in a grid: its small picture, plus a video icon when the note has a video
 * URL. bindTo does nothing when given the same note object again. Given null, it hides the cell
 * but keeps its space.
 */
package com.vellefen.plus.ui.itemView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.koushikdutta.ion.Ion;
import com.squareup.picasso.RequestCreator;
import com.vellefen.plus.R;
import com.vellefen.plus.model.WPNote;
import com.vellefen.plus.theme.ThemeStore;

public class WPNoteGridItemView extends RelativeLayout {

    @InjectView(R.id.image_grid)
    ImageView mImageView;
    @InjectView(R.id.image_avatar)
    ImageView mAvatarView;

    @InjectView(R.id.video_icon)
    ImageView mVideoView;

    private RequestCreator requestImage;
    private RequestCreator requestAvatar;
    /**
     * Note currently shown, compared by identity in bindTo.
     */
    private WPNote mNote;

    public ImageView getmAvatarView() {
        return mAvatarView;
    }

    public void setmAvatarView(ImageView mAvatarView) {
        this.mAvatarView = mAvatarView;
    }

    public WPNoteGridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
        mImageView.setBackgroundColor(ThemeStore.getInstance().getColorByAttrId(R.attr.color_default_bg_square));
    }

    public void bindTo(final WPNote note, int index){
        // Identity check: rebinding the same object keeps the loaded image and does not call
        // firePropertyChange again.
        if (note != mNote){
            if (note == null){
                mNote = null;
                // Only the picture is cleared; the video icon keeps its last state but is hidden
                // with the cell.
                mImageView.setImageBitmap(null);
                setVisibility(View.INVISIBLE);
            }else {
                mNote = note;
                mNote.firePropertyChange();
                setVisibility(View.VISIBLE);
                Ion.with(mImageView).smartSize(true).load(note.adapterNoteUrl(WPNote.SMALL));
                if (note.getVideoUrl() != null) {
                    mVideoView.setVisibility(VISIBLE);
                } else {
                    mVideoView.setVisibility(GONE);
                }
                requestLayout();
            }

        }
    }

}
