package com.vellefen.plus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The tab page of the index screen, which lies over the list: open (STATE_OPEN) it covers the
 * list, moved right (STATE_RIGHT) it shows it. The listeners hear of its moves.
 */
public class IndexTabLayout extends RelativeLayout {

    public static final int STATE_OPEN = -1001;
    public static final int STATE_RIGHT = -1002;

    public interface OnScrollListener {
        void onFlipperScrollStarted();

        void onFlipperScrollEnded();
    }

    public interface OnOpenListener {
        void onOpenStart();

        void onOpenEnd();
    }

    public interface OnRightListener {
        void onRightEnd();
    }

    public interface OnLeftListener {
        void onLeftStart();

        void onLeftEnd();
    }

    private int mState = STATE_OPEN;

    public IndexTabLayout(Context context) {
        this(context, null);
    }

    public IndexTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getState() {
        return mState;
    }
}
