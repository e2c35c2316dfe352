/*
 * A dialog body showing an avatar above camera, album and finish labels. newInstance inflates
 * mine_photo_dialog, and onFinishInflate binds the six views. Callers then fill the avatar from a
 * user's image address or from a bitmap, attach camera and album listeners, or call hidebottom to
 * remove the labels below the avatar.
 */
package com.vellefen.plus.ui.headerView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.vellefen.plus.R;
import com.vellefen.plus.model.WPUser;
import com.vellefen.plus.system.StaticCache;

public class PhotoDialogView extends LinearLayout {

    /**
     * Static, so every instance shares the application context from the latest newInstance call.
     */
    private static Context mContext;
    @InjectView(R.id.mine_photo)
    ImageView mAvatar;
    @InjectView(R.id.camera_function)
    TextView  mCamera;
    @InjectView(R.id.photo_album_function)
    TextView mAlbum;
    @InjectView(R.id.finish_change)
    TextView mFinish;

    @InjectView(R.id.photo_sp_1)
    TextView mSp_1;
    @InjectView(R.id.photo_sp_2)
    TextView mSp_2;
    private Picasso            picasso;
    private RequestCreator     requestAvatar;
    private Drawable           defaultAvatar;

    public static PhotoDialogView newInstance(Context context) {
        mContext = context.getApplicationContext();
        return (PhotoDialogView) inflate(context, R.layout.mine_photo_dialog, null);
    }

    public PhotoDialogView(Context context) {
        super(context);
    }

    public PhotoDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
    }

    /**
     * Loads the user's avatar asynchronously with Ion, with smart sizing on. The large default
     * avatar shows while loading and on failure; a null user leaves the current image unchanged.
     */
    public void setmAvatar(WPUser user) {
        if(user != null){
            Ion.with(mAvatar)
                    .placeholder(StaticCache.mAvatarLarge)
                    .error(StaticCache.mAvatarLarge)
                    .smartSize(true)
                    .load(user.getAvatar());
        }

    }
    /**
     * Sets an already decoded bitmap directly; null is ignored, so the current image stays.
     */
    public void setmAvatar(Bitmap bitmap){
        if(bitmap != null){
            mAvatar.setImageBitmap(bitmap);
        }
    }

    /**
     * Hides the three option labels and both sp labels with GONE, so they take no layout space.
     */
    public void hidebottom(){
        mCamera.setVisibility(View.GONE);
        mAlbum.setVisibility(View.GONE);
        mFinish.setVisibility(View.GONE);

        mSp_1.setVisibility(View.GONE);
        mSp_2.setVisibility(View.GONE);
    }

    /**
     * A null listener is ignored rather than clearing one attached earlier; the album setter below
     * works the same way.
     */
    public void setOnCameraOnclick(OnClickListener onclick){
        if(onclick != null) mCamera.setOnClickListener(onclick);
    }

    public void setOnAlbumOnclick(OnClickListener onclick){
        if(onclick != null) mAlbum.setOnClickListener(onclick);
    }


}
