/*
 * Controls a title bar layout. It finds the bar's buttons, logo, title and message badge once, and
 * then each setter configures one area by changing text, background, visibility and listeners. The
 * bar is either the RelativeLayout passed in or, when that is null, a freshly inflated one that
 * getTitleBar returns. Later setter calls override earlier ones for the same view, and
 * clearTitleBar hides most areas again.
 */
package com.vellefen.plus.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellefen.plus.R;

public class TitleBar {
    public Button mLeftBut;
    public Button mRightBut;
    public Button mNextBut;
    public Button mPreviousBut;
    public Button mMessageNewBut;
    public TextView mTitleTxt;
    public ImageView mLogoImg;
    public Context mContext;
    public LinearLayout mRightLayout;
    public TextView mRightTextView;
    public LayoutInflater mInflater;
    public RelativeLayout mRelativeLayout;
    public boolean hasNewMessage;
    /**
     * Counts at or above this show as "N" on the badge.
     */
    static final int MAX_MESSAGE_COUNT_DISPLAY = 10;


    private LinearLayout mCenterLayout;

    private Button mCenterLeftBtn;

    private Button mCenterRightBtn;

    public TitleBar(Context context, LayoutInflater inflater, RelativeLayout relativeLayout) {
        mContext = context;
        mInflater = inflater;
        mRelativeLayout = relativeLayout;
        initView();
    }

    /**
     * The constructor calls this. The center buttons are looked up inside center_layout and the
     * previous and next buttons inside right_layout, so both layouts must exist in the bar or
     * these lookups throw a NullPointerException.
     */
    public void initView() {
        // An inflated bar has no parent, so the caller has to add the result of getTitleBar to its
        // own view tree.
        if (mRelativeLayout == null)
            mRelativeLayout = (RelativeLayout) mInflater.inflate(R.layout.titlebar_layout, null);
        mRightBut = (Button) mRelativeLayout.findViewById(R.id.right_button);
        mLeftBut = (Button) mRelativeLayout.findViewById(R.id.left_button);
        mLogoImg = (ImageView) mRelativeLayout.findViewById(R.id.logo);
        mTitleTxt = (TextView) mRelativeLayout.findViewById(R.id.title);
        mMessageNewBut = (Button) mRelativeLayout.findViewById(R.id.message_new_icon);
        mCenterLayout = (LinearLayout) mRelativeLayout.findViewById(R.id.center_layout);
        mCenterLeftBtn = (Button) mCenterLayout.findViewById(R.id.center_left_btn);
        mCenterRightBtn = (Button) mCenterLayout.findViewById(R.id.center_right_btn);
        mRightLayout = (LinearLayout) mRelativeLayout.findViewById(R.id.right_layout);
        mPreviousBut = (Button) mRightLayout.findViewById(R.id.detail_button_previous);
        mNextBut = (Button) mRightLayout.findViewById(R.id.detail_button_next);
    }

    /**
     * Switches the center from the logo to the two center buttons. The title text's visibility is
     * not touched.
     */
    public void setCenterLayout(String leftTitle, int leftBackgroundRes, String rightTitle, int rightBackgourndRes, View.OnClickListener leftListener, View.OnClickListener rightListener) {
        mLogoImg.setVisibility(View.GONE);
        mCenterLayout.setVisibility(View.VISIBLE);
        mCenterLeftBtn.setText(leftTitle);
        mCenterLeftBtn.setBackgroundResource(leftBackgroundRes);
        mCenterLeftBtn.setOnClickListener(leftListener);
        mCenterRightBtn.setText(rightTitle);
        mCenterRightBtn.setBackgroundResource(rightBackgourndRes);
        mCenterRightBtn.setOnClickListener(rightListener);
    }

    public void setRightButton(String strTitle, int imgId, final TitleButtonListener listener) {
        mRightBut.setText(strTitle);
        mRightBut.setBackgroundResource(imgId);
        mRightBut.setPadding(0,0,0,0);
        mRightBut.setVisibility(View.VISIBLE);
        // Removes any touch handler installed by setRightMessageGeasure, whose true result would
        // keep the click listener from firing. A null listener leaves the previous click listener
        // in place.
        mRightBut.setOnTouchListener(null);
        if (listener != null) {
            mRightBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick();
                }
            });
        }
    }

    /**
     * Works the opposite way to setRightButton: the click listener is removed and every touch goes
     * to the given listener, whose return value decides whether the event is consumed. The
     * listener must not be null, since it is called on each touch without a check.
     */
    public void setRightMessageGeasure(String strTitle, int imgId, final RightTitleTouchListerer listener) {
        mRightBut.setText(strTitle);
        mRightBut.setBackgroundResource(imgId);
        mRightBut.setVisibility(View.VISIBLE);
        mRightBut.setOnClickListener(null);
        mRightBut.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return listener.onTouch(view, motionEvent);
            }
        });
    }

    public void setRightLayout() {

    }

    /**
     * Shows the logo with the given background and hides the title text. A null listener keeps any
     * earlier click listener.
     */
    public void setLogoAction(String strTitle, int imgId, final TitleButtonListener listener) {
        mLogoImg.setBackgroundResource(imgId);
        mLogoImg.setVisibility(View.VISIBLE);
        mTitleTxt.setVisibility(View.GONE);
        if (listener != null) {
            mLogoImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick();
                }
            });
        }
    }

    /**
     * A positive count shows the badge with the number, or "N" from ten upward: 3 shows "3" and 12
     * shows "N". Zero or a negative count hides the badge. hasNewMessage mirrors whether the badge
     * is shown.
     */
    public void setMessageCount(int count) {
        if (count > 0) {
            this.hasNewMessage = true;
            mMessageNewBut.setText(count >= MAX_MESSAGE_COUNT_DISPLAY ? "N" : (count + ""));
            mMessageNewBut.setVisibility(View.VISIBLE);
        } else {
            mMessageNewBut.setVisibility(View.GONE);
            this.hasNewMessage = false;
        }
    }

    /**
     * Shows the title text with its background and hides the logo. A null listener keeps any
     * earlier click listener.
     */
    public void setTitleAction(String strTitle, int imgId, final TitleButtonListener listener) {
        mTitleTxt.setBackgroundResource(imgId);
        mTitleTxt.setText(strTitle);
        mLogoImg.setVisibility(View.GONE);
        mTitleTxt.setVisibility(View.VISIBLE);
        if (listener != null) {
            mTitleTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick();
                }
            });
        }
    }

    public void setLeftButton(String strTitle, int imgId, final TitleButtonListener listener) {
        mLeftBut.setText(strTitle);
        mLeftBut.setBackgroundResource(imgId);
        mLeftBut.setPadding(0,0,0,0);
        mLeftBut.setVisibility(View.VISIBLE);
        if (listener != null) {
            mLeftBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick();
                }
            });
        }
    }

    /**
     * Replaces any previous right text view, so the bar holds at most one created this way. The
     * new view is pinned to the parent's right edge and vertically centered.
     */
    public void setRightTextView(String title, int imgId, final TitleButtonListener listener) {
        if (mRightTextView != null)
            mRelativeLayout.removeView(mRightTextView);
        mRightTextView = new TextView(mContext);
        mRightTextView.setText(title);
        mRightTextView.setBackgroundResource(imgId);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        mRelativeLayout.addView(mRightTextView, params);
        if (listener != null)
            mRightTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick();
                }
            });

    }

    /**
     * Swaps the single right button for the previous and next pair. A null listener clears that
     * button's click handling.
     */
    public void setRightLayout(View.OnClickListener leftListener, View.OnClickListener rightListener) {
        mRightBut.setVisibility(View.GONE);
        mRightLayout.setVisibility(View.VISIBLE);
        mPreviousBut.setOnClickListener(leftListener);
        mNextBut.setOnClickListener(rightListener);
    }

    /**
     * Hides the left and right buttons, the created right text view, the center buttons, the title
     * and the previous/next pair. The logo and the message badge keep their visibility, and no
     * listener is removed. The null checks cover mRightTextView, which stays null until
     * setRightTextView runs.
     */
    public void clearTitleBar() {
        if (mLeftBut != null)
            mLeftBut.setVisibility(View.GONE);
        if (mRightBut != null)
            mRightBut.setVisibility(View.GONE);
        if (mRightTextView != null)
            mRightTextView.setVisibility(View.GONE);
        if (mCenterLayout != null)
            mCenterLayout.setVisibility(View.GONE);
        if (mTitleTxt != null)
            mTitleTxt.setVisibility(View.GONE);
        if (mRightLayout != null)
            mRightLayout.setVisibility(View.GONE);
    }

    public RelativeLayout getTitleBar() {
        return mRelativeLayout;
    }

    /**
     * These callbacks carry no view argument; the setters wrap them into ordinary click listeners.
     */
    public interface TitleButtonListener {
        public void onClick();
    }

    public interface RightTitleTouchListerer {
         boolean onTouch(View view, MotionEvent motionEvent);
    }
}
