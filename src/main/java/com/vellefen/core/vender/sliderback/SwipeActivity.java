/*
 * Wraps a layout given by resource id in a SwipeBackFrame. onInterceptTouchEvent takes a gesture
 * over through startDrag. onTouchEvent moves the content by the finger's offset, and on release
 * settle animates it off or back. dispatchDraw paints the snapshot from ActivityUtil and a fading
 * shade in the strip the content uncovers. The drag fields are shared by these handlers across one
 * gesture.
 */
package com.vellefen.core.vender.sliderback;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vellefen.core.BaseActivity;
import com.vellefen.core.utils.ActivityUtil;

/**
 * A screen that the user closes by dragging it to the right. Its layout sits in a frame that
 * follows a rightward drag no view under the finger wants (a pager not on its first page keeps
 * it), showing a snapshot of the screen below behind it; let go past a third of the width, or with
 * a fling, the screen leaves and finishes, else it slides back.
 */
public class SwipeActivity extends BaseActivity {

    @Override
    public void setContentView(int layoutResID) {
        // Only the resource-id form is wrapped. Inflating with attachToRoot true makes the layout
        // child 0 of the frame, which getContent relies on.
        SwipeBackFrame frame = new SwipeBackFrame(this);
        getLayoutInflater().inflate(layoutResID, frame, true);
        super.setContentView(frame);
    }

    /**
     * Runs when a swipe to the right closes the screen, just before it finishes.
     */
    protected void onSlideClose() {
    }

    @Override
    public void initView() {
    }

    @Override
    public void initListener() {
    }

    @Override
    public void initResourceAndColor() {
    }

    private class SwipeBackFrame extends FrameLayout {

        private final int mTouchSlop;
        private final int mMinFlingVelocity;
        private float mDownX;
        private float mDownY;
        private boolean mDragging;
        private VelocityTracker mVelocityTracker;
        private Bitmap mBehind;
        private final int[] mLocation = new int[2];

        SwipeBackFrame(Context context) {
            super(context);
            ViewConfiguration configuration = ViewConfiguration.get(context);
            mTouchSlop = configuration.getScaledTouchSlop();
            // Four times the system fling minimum, so only a quick flick closes a screen that
            // hasn't passed a third of the width.
            mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
        }

        private View getContent() {
            return getChildAt(0);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = ev.getX();
                    mDownY = ev.getY();
                    mDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = ev.getX() - mDownX;
                    float dy = ev.getY() - mDownY;
                    // A drag starts only when the finger has moved right past the slop and at
                    // least twice as far across as up or down. For example, dx 30 with dy 10
                    // qualifies, but dx 30 with dy 20 does not, since 30 < 40.
                    if (!mDragging && dx > mTouchSlop && dx > Math.abs(dy) * 2
                            && !canScrollLeft(this, (int) ev.getX(), (int) ev.getY())) {
                        startDrag();
                    }
                    break;
            }
            // Once this returns true, the children get a cancel and the rest of the gesture goes
            // to onTouchEvent.
            return mDragging;
        }

        /**
         * Whether a view under the point can still scroll towards its left edge.
         */
        private boolean canScrollLeft(View v, int x, int y) {
            if (v instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) v;
                // Children are checked from last to first, topmost first. The point is moved into
                // each child's coordinates by adding the parent's scroll and subtracting the
                // child's left and top.
                for (int i = group.getChildCount() - 1; i >= 0; i--) {
                    View child = group.getChildAt(i);
                    int left = x + v.getScrollX() - child.getLeft();
                    int top = y + v.getScrollY() - child.getTop();
                    if (child.getVisibility() == VISIBLE && left >= 0 && left < child.getWidth()
                            && top >= 0 && top < child.getHeight() && canScrollLeft(child, left, top)) {
                        return true;
                    }
                }
            }
            // The frame itself never counts, so only views inside it can keep the gesture.
            // canScrollHorizontally(-1) is true for a view that can still scroll left.
            return v != this && v.canScrollHorizontally(-1);
        }

        private void startDrag() {
            mDragging = true;
            // The snapshot is fetched once per drag, and settle drops it when its animation ends.
            mBehind = ActivityUtil.getSliderBackBitmap();
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // One tracker serves one gesture. It is obtained on the first event and recycled on up
            // or cancel.
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            }
            mVelocityTracker.addMovement(ev);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = ev.getX();
                    mDownY = ev.getY();
                    // Claiming the down keeps the rest of the gesture coming here when no child
                    // took it.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = ev.getX() - mDownX;
                    if (!mDragging && dx > mTouchSlop) {
                        startDrag();
                    }
                    if (mDragging) {
                        // Clamped at zero, so dragging back past the start leaves the content in
                        // place instead of moving it left.
                        getContent().setTranslationX(Math.max(0, dx));
                        invalidate();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getXVelocity();
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                    if (mDragging) {
                        mDragging = false;
                        // A cancel always slides back. On a 1080-pixel-wide frame, an up closes
                        // the screen only past 360 pixels or with a rightward fling faster than
                        // mMinFlingVelocity.
                        boolean close = ev.getActionMasked() == MotionEvent.ACTION_UP
                                && (getContent().getTranslationX() > getWidth() / 3 || velocity > mMinFlingVelocity);
                        settle(close);
                    }
                    return true;
            }
            return super.onTouchEvent(ev);
        }

        private void settle(final boolean close) {
            getContent().animate().translationX(close ? getWidth() : 0).setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Clearing the listener keeps it from running again for later
                            // animations on the same view.
                            getContent().animate().setListener(null);
                            mBehind = null;
                            if (close) {
                                onSlideClose();
                                finish();
                                // Zero animations stop the system transition from playing after
                                // the slide has already taken the screen off.
                                overridePendingTransition(0, 0);
                            }
                        }
                    }).start();
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            float offset = getChildCount() > 0 ? getContent().getTranslationX() : 0;
            if (offset > 0) {
                if (mBehind != null) {
                    // The snapshot covers the whole window; this frame starts below its top.
                    getLocationInWindow(mLocation);
                    canvas.drawBitmap(mBehind, -mLocation[0], -mLocation[1], null);
                }
                // The screen below darkens less the further this one has moved off.
                int alpha = (int) (0x99 * (1 - offset / getWidth()));
                canvas.drawColor(Color.argb(Math.max(0, alpha), 0, 0, 0));
            }
            // Children are drawn last, so the moved content covers the snapshot and shade except
            // in the strip it has uncovered on the left.
            super.dispatchDraw(canvas);
        }
    }
}
