/*
 * Hosts a list layout and a tab layout, both found by id after inflation, and sends each touch
 * gesture to one of them based on the tab layout's state and where the gesture starts. Callbacks
 * from the tab layout set two flags. One flag blocks list touches while the tab layout moves, and
 * the other decides whether the list is drawn. dispatchDraw then draws the list under the tab
 * layout or hides it. onLayout computes the offset used for the right-side hit frame, so touches
 * rely on a layout pass having run first.
 */
package com.vellefen.plus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.vellefen.plus.R;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.LogUtil;

public class IndexRootLayout extends FrameLayout
        implements IndexTabLayout.OnRightListener, IndexTabLayout.OnOpenListener, IndexTabLayout.OnScrollListener, IndexTabLayout.OnLeftListener {

    private IndexTabLayout mTabLayout;
    private IndexListLayout mListLayout;
    /**
     * Set on each ACTION_DOWN that takes a branch. Later events of the gesture go wherever it
     * points, so a gesture that starts on the tab layout stays there even after it leaves the
     * frame.
     */
    private boolean mDownEventDispatchedToFlipper;
    private Rect mFrame = new Rect();
    private int mRightOffset;
    /**
     * True while the tab layout is moving. While it is set, events meant for the list are dropped
     * and dispatchTouchEvent returns false.
     */
    private boolean mFlipperScrolling;
    /**
     * Read only in dispatchDraw. The callbacks change it and call invalidate, so the change shows
     * on the next frame.
     */
    private boolean mShouldDrawList;

    public IndexRootLayout(final Context context) {
        this(context, null);
    }

    public IndexRootLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexRootLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        LogUtil.debugLog(this, "onSizeChanged", "on onSizeChanged w=" + w + ",h=" + h + ",oldw=" + oldw + ",oldh=" + oldh);
        super.onSizeChanged(w, h, oldw, oldh);
        // On pre-ICS devices, a root laid out at y 0 is remeasured 25dp shorter and moved down by
        // that amount. The layout() call changes the size again and re-enters this method, but the
        // top is then nonzero, so the shift happens only once.
        if (getTop() == 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // leave room for the status bar at the top
            final int offset = CommonUtil.dpToPixels(25);
            //noinspection SuspiciousNameCombination
            measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h - offset, MeasureSpec.EXACTLY));
            //noinspection SuspiciousNameCombination
            layout(getLeft(), offset, getRight(), getBottom());
        }
    }

    @Override
    protected void onFinishInflate() {
        mListLayout = (IndexListLayout) findViewById(R.id.index_list);
        mTabLayout = (IndexTabLayout) findViewById(R.id.index_tab_layout);
        super.onFinishInflate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LogUtil.debugLog(this, "onMeasure", " w=" + widthMeasureSpec + ",h=" + heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        LogUtil.debugLog(this, "onlayout", "on layout l=" + left + ",t=" + top + ",r=" + right + ",b=" + bottom);
        // right is in parent coordinates. Example with left 0: right 1080 and a 60px dimension
        // give mRightOffset 1020, so the down-event frame spans x 60 to 1080 on a 1080-wide view.
        mRightOffset = right - (int) getResources().getDimension(R.dimen.flipper_right_offset);
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;
        final int width = getWidth();
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        final int mx = (int) ev.getX();
        final int my = (int) ev.getY();
        LogUtil.debugLog(this, "dispatchTouchEvent", "##########root .getState=" + mTabLayout.getState() + ",####action==" + action);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // -1001 / -1002 are the open and right states of the tab layout
                if (mTabLayout.getState() == -1001) {
                    mDownEventDispatchedToFlipper = true;
                    ret = mTabLayout.dispatchTouchEvent(ev);
                    break;
                } else if (mTabLayout.getState() == -1002) {
                    LogUtil.debugLog(this, "dispatchTouchEvent", "width=" + width + ",mRightOffset=" + mRightOffset + ",getHeight()=" + getHeight());
                    LogUtil.debugLog(this, "dispatchTouchEvent", "x=" + mx + ",y=" + my);
                    // The frame is rebuilt on every down event from the current width and height,
                    // so it follows size changes.
                    mFrame.set(width - mRightOffset, 0, width, getHeight());
                    if (mFrame.contains(mx, my)) {
                        mDownEventDispatchedToFlipper = true;
                        ret = mTabLayout.dispatchTouchEvent(ev);
                        break;
                    } else if (!mFlipperScrolling) {
                        mDownEventDispatchedToFlipper = false;
                        ret = mListLayout.dispatchTouchEvent(ev);
                        break;
                    }
                }
            // Down events that took no branch above fall through here and reuse the previous
            // gesture's flag, and every other action follows the flag. If the flag is false and a
            // scroll is running, the event is dropped.
            default:
                if (mDownEventDispatchedToFlipper) {
                    ret = mTabLayout.dispatchTouchEvent(ev);
                } else if (!mFlipperScrolling) {
                    ret = mListLayout.dispatchTouchEvent(ev);
                }
                break;
        }
        return ret;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // super draws every child. The list and the tab layout are then drawn again in that order,
        // so the tab layout ends up on top.
        super.dispatchDraw(canvas);
        long drawingTime = getDrawingTime();
        if (mShouldDrawList) {
            drawChild(canvas, mListLayout, drawingTime);
        } else {
            mListLayout.setVisibility(View.GONE);
        }
        drawChild(canvas, mTabLayout, drawingTime);
    }

    @Override
    public void onFlipperScrollStarted() {
        LogUtil.debugLog(this, "onFlipperScrollStarted", "-----scrollStart");
        // Blocks list touches, shows the list under the moving tab layout, and hides the soft
        // keyboard for this window.
        mFlipperScrolling = true;
        mShouldDrawList = true;
        invalidate();
        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    @Override
    public void onFlipperScrollEnded() {
        LogUtil.debugLog(this, "onFlipperScrollEnded", "----scrollEnd");
    }

    @Override
    public void onOpenStart() {
        // The list is drawn again only if the tab layout reports state -1002 when opening starts.
        mFlipperScrolling = true;

        if (mTabLayout.getState() == -1002) {
            mShouldDrawList = true;
            invalidate();
        }
    }

    @Override
    public void onOpenEnd() {
        LogUtil.debugLog(this, "onOpenEnd", "----onOpenEnd");
        // The scrolling flag stays true after opening ends, so list touches stay blocked until
        // onRightEnd or onLeftEnd clears it.
        mFlipperScrolling = true;
        mShouldDrawList = false;
        invalidate();
    }

    @Override
    public void onRightEnd() {
        LogUtil.debugLog(this, "onRightEnd", "----onRightEnd");
        // Clearing the flag lets the list receive touches again.
        mFlipperScrolling = false;
        mShouldDrawList = true;
        invalidate();
    }

    @Override
    public void onLeftStart() {
        LogUtil.debugLog(this, "onLeftStart", "----onLeftStart");
        mFlipperScrolling = true;
        // The list stops being drawn as soon as the move left begins, and the soft keyboard is
        // hidden as well.
        mShouldDrawList = false;
        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
        invalidate();
    }

    @Override
    public void onLeftEnd() {
        LogUtil.debugLog(this, "onLeftEnd", "----onLeftEnd");
        mFlipperScrolling = false;
        mShouldDrawList = false;
        invalidate();
    }

}
