/*
 * A toast body made of an icon and a line of text. newInstance inflates toast_wp, whose root must
 * be a ToastView or the cast fails. onFinishInflate then binds both child views, so setContent
 * works only on an inflated instance.
 */
package com.vellefen.plus.ui.popwin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.vellefen.plus.R;

public class ToastView extends LinearLayout {

    @InjectView(R.id.toast_icon)
    ImageView mIcon;
    @InjectView(R.id.toast_text)
    TextView  mTextView;


    public static ToastView newInstance(Context context){
        return (ToastView)LayoutInflater.from(context).inflate(R.layout.toast_wp,null);
    }

    public ToastView(Context context) {
        super(context);
    }

    public ToastView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContent(String content ,int icon){
        mTextView.setText(content);
        mIcon.setImageResource(icon);
    }

    public void setContent(String content){
        mTextView.setText(content);
        // The text-only form hides the icon view rather than clearing its image.
        mIcon.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
    }
}
