/*
 * A footer-row view that shows either a loading spinner or a notice made of an icon, up to two
 * message lines and an action button. newInstance inflates the footer_notice layout, and
 * onFinishInflate then binds the child fields, so the setters work only on views built from that
 * layout. reset puts the view into its loading state with every notice part hidden. Each setter
 * then reveals its own part and hides the spinner, so calling any setter ends the loading display.
 * Text setters hide their line or button when given resource id 0 or empty text.
 */
package com.vellefen.plus.ui.footView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.vellefen.core.utils.StringUtil;
import com.vellefen.plus.R;

public class WPNoticeFootView extends RelativeLayout{

    @InjectView(R.id.header_blank)
    View mHeaderBlank;
    @InjectView(R.id.notice_icon)
    ImageView mImageView;
    @InjectView(R.id.msg_line_1)
    TextView mMsgLine1;
    @InjectView(R.id.msg_line_2)
    TextView mMsgLine2;
    @InjectView(R.id.action_btn)
    TextView mActionButton;
    @InjectView(R.id.loading)
    ProgressBar mLoadingBar;
    @InjectView(R.id.footer_blank)
    View mFootBlank;

    private String stringMsg1;
    private String stringMsg2;
    private String stringBtn;
    private int iconSourceId = 0;
    private View.OnClickListener btnListener;

    public WPNoticeFootView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WPNoticeFootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WPNoticeFootView(Context context) {
        super(context);
    }

    public static WPNoticeFootView newInstance(Context context){
        // No parent is given, so the caller must add the view to a container. The cast throws
        // ClassCastException unless the layout's root is this class.
        return (WPNoticeFootView) inflate(context, R.layout.footer_notice, null);
    }

    public void setIcon(int resourceId){
        mImageView.setVisibility(View.VISIBLE);
        // Unlike the text setters, id 0 is not treated as "none" here. The resource lookup throws
        // for an id that does not exist.
        mImageView.setImageDrawable(getResources().getDrawable(resourceId));
        mLoadingBar.setVisibility(GONE);
    }
    public void setIcon(Drawable drawable){
        mImageView.setVisibility(View.VISIBLE);
        mImageView.setImageDrawable(drawable);
        mLoadingBar.setVisibility(GONE);
    }
    public void setActionBtnText(int resourceId, OnClickListener listener){
        if(resourceId == 0){
            mActionButton.setVisibility(GONE);
        }else{
            mActionButton.setVisibility(VISIBLE);
        }
        // For id 0 the text is cleared as well as hidden. The listener is set even while the
        // button is hidden, and passing null replaces any earlier one.
        mActionButton.setText(resourceId == 0 ? "" : getResources().getString(resourceId));
        mActionButton.setOnClickListener(listener);
        mLoadingBar.setVisibility(GONE);

    }
    public void setMsgLine1Text(int resourceId){
        if(resourceId == 0){
            mMsgLine1.setVisibility(GONE);
        }else{
            mMsgLine1.setVisibility(VISIBLE);
        }

        mMsgLine1.setText(resourceId == 0 ? "" : getResources().getString(resourceId));
        mLoadingBar.setVisibility(GONE);
    }
    public void setMsgLine2Text(int resourceId){
        if(resourceId == 0){
            mMsgLine2.setVisibility(GONE);
        }else{
            mMsgLine2.setVisibility(VISIBLE);
        }

        mMsgLine2.setText(resourceId == 0 ? "" : getResources().getString(resourceId));
        mLoadingBar.setVisibility(GONE);
    }
    public void setActionBtnText(String text, OnClickListener listener){
        // Visibility follows StringUtil.isEmpty, but the text itself is set as given either way.
        if(StringUtil.isEmpty(text)){
            mActionButton.setVisibility(GONE);
        }else{
            mActionButton.setVisibility(VISIBLE);
        }
        mActionButton.setText(text);
        mActionButton.setOnClickListener(listener);
        mLoadingBar.setVisibility(GONE);

    }
    public void setMsgLine1Text(String text){
        // Of the setters, only this one also makes the footer itself visible, undoing a hidden
        // state set from outside.
        setVisibility(VISIBLE);
        if(StringUtil.isEmpty(text)){
            mMsgLine1.setVisibility(GONE);
        }else{
            mMsgLine1.setVisibility(VISIBLE);
        }

        mMsgLine1.setText(text);
        mLoadingBar.setVisibility(GONE);
    }
    public void setMsgLine2Text(String text){
        if(StringUtil.isEmpty(text)){
            mMsgLine2.setVisibility(GONE);
        }else{
            mMsgLine2.setVisibility(VISIBLE);
        }

        mMsgLine2.setText(text);
        mLoadingBar.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
    }

    /**
     * Loading state: the footer and spinner are shown, and all other parts, including both blank
     * spacers, are hidden. Earlier texts and listeners are hidden, not cleared, so making a part
     * visible again shows its old content.
     */
    public void reset(){
        setVisibility(VISIBLE);
        mLoadingBar.setVisibility(View.VISIBLE);
        mHeaderBlank.setVisibility(GONE);
        mFootBlank.setVisibility(GONE);
        mImageView.setVisibility(GONE);
        mMsgLine1.setVisibility(GONE);
        mMsgLine2.setVisibility(GONE);
        mActionButton.setVisibility(GONE);
    }

    /**
     * Hides only the spinner and leaves the notice parts as they are. If none were revealed since
     * reset, the footer then shows nothing.
     */
    public void stopLoading(){
        mLoadingBar.setVisibility(GONE);
    }
}
