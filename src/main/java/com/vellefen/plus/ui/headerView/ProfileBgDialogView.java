/*
 * A dialog body of three labels, camera, album and cancel, whose click handling comes from the
 * caller. newInstance inflates profile_bg_dialog without a parent, and onFinishInflate binds the
 * labels. The caller then attaches a listener to each label through the three setters.
 */
package com.vellefen.plus.ui.headerView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.vellefen.plus.R;

public class ProfileBgDialogView extends LinearLayout{

    /**
     * Static; each newInstance call replaces it with the application context.
     */
    private static Context mContext;

    @InjectView(R.id.camera_function)
    TextView  mCamera;
    @InjectView(R.id.photo_album_function)
    TextView mAlbum;
    @InjectView(R.id.photo_album_cancel)
    TextView mCancel;


    public static ProfileBgDialogView newInstance(Context context) {
        mContext = context.getApplicationContext();
        return (ProfileBgDialogView) inflate(context, R.layout.profile_bg_dialog, null);
    }

    public ProfileBgDialogView(Context context) {
        super(context);
    }

    public ProfileBgDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileBgDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
    }

    /**
     * Each setter ignores null, so a listener set earlier stays attached; calling one before
     * inflation finishes would dereference an unbound field.
     */
    public void setOnCameraOnclick(OnClickListener onclick){
        if(onclick != null) mCamera.setOnClickListener(onclick);
    }

    public void setOnAlbumOnclick(OnClickListener onclick){
        if(onclick != null) mAlbum.setOnClickListener(onclick);
    }
    public void setOnCancelOnclick(OnClickListener onclick){
        if(onclick != null) mCancel.setOnClickListener(onclick);
    }


}
