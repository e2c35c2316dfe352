/*
 * Stand-in for the support library's ViewDragHelper, which slidinguppanel 1.0.1 (the note detail
 * screen's panel) calls and the served support-v4 r7 lacks. It drags a child of the parent
 * vertically as the callback allows and settles it at once, without an animation.
 */
package android.support.v4.widget;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class ViewDragHelper {

    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;

    /** What the helper asks of its owner and tells it while a child is dragged. */
    public static abstract class Callback {
        public abstract boolean tryCaptureView(View child, int pointerId);

        public void onViewDragStateChanged(int state) {
        }

        public void onViewCaptured(View capturedChild, int activePointerId) {
        }

        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
        }

        public void onViewReleased(View releasedChild, float xvel, float yvel) {
        }

        public int getViewVerticalDragRange(View child) {
            return 0;
        }

        public int clampViewPositionVertical(View child, int top, int dy) {
            return 0;
        }
    }

    private final ViewGroup mParent;
    private final Callback mCallback;
    private final int mTouchSlop;
    private float mMinVelocity;
    private int mState = STATE_IDLE;
    private View mCaptured;
    private View mDownView;
    private int mPointerId;
    private float mDownY;
    private float mLastY;
    private VelocityTracker mVelocityTracker;

    private ViewDragHelper(ViewGroup parent, float sensitivity, Callback callback) {
        mParent = parent;
        mCallback = callback;
        mTouchSlop = (int) (ViewConfiguration.get(parent.getContext()).getScaledTouchSlop() / sensitivity);
    }

    public static ViewDragHelper create(ViewGroup forParent, float sensitivity, Callback cb) {
        return new ViewDragHelper(forParent, sensitivity, cb);
    }

    public void setMinVelocity(float minVel) {
        mMinVelocity = minVel;
    }

    public int getTouchSlop() {
        return mTouchSlop;
    }

    public int getViewDragState() {
        return mState;
    }

    public void cancel() {
        mCaptured = null;
        setState(STATE_IDLE);
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Here abort only cancels. The support library's abort also ends a running settle by moving
     * the view to its final spot, but in this stub nothing ever settles over time.
     */
    public void abort() {
        cancel();
    }

    /** Settling ends at once, so there is never more of it to run. */
    public boolean continueSettling(boolean deferCallbacks) {
        return false;
    }

    /**
     * The child jumps to the spot in one step, and false tells the caller that no frames follow.
     * The support library's helper animates with a scroller and returns true while it still has
     * distance to cover.
     */
    public boolean smoothSlideViewTo(View child, int finalLeft, int finalTop) {
        moveTo(child, finalLeft, finalTop);
        setState(STATE_IDLE);
        return false;
    }

    public boolean settleCapturedViewAt(int finalLeft, int finalTop) {
        return smoothSlideViewTo(mCaptured, finalLeft, finalTop);
    }

    public boolean shouldInterceptTouchEvent(MotionEvent ev) {
        track(ev);
        return mState == STATE_DRAGGING;
    }

    public void processTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            track(ev);
            capture(mDownView);
        } else {
            track(ev);
        }
    }

    private void track(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPointerId = ev.getPointerId(0);
                mDownY = mLastY = ev.getY();
                mDownView = childAt((int) ev.getX(), (int) ev.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                if (mState != STATE_DRAGGING && Math.abs(y - mDownY) > mTouchSlop && mDownView != null
                        && mCallback.getViewVerticalDragRange(mDownView) > 0) {
                    capture(mDownView);
                }
                if (mState == STATE_DRAGGING) {
                    int dy = (int) (y - mLastY);
                    int top = mCallback.clampViewPositionVertical(mCaptured, mCaptured.getTop() + dy, dy);
                    moveTo(mCaptured, mCaptured.getLeft(), top);
                }
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mState == STATE_DRAGGING) {
                    float yvel = 0;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        mVelocityTracker.computeCurrentVelocity(1000);
                        yvel = mVelocityTracker.getYVelocity(mPointerId);
                        if (Math.abs(yvel) < mMinVelocity) {
                            yvel = 0;
                        }
                    }
                    // The horizontal velocity is always passed as 0 because this stub drags only
                    // vertically. The support library's helper also reports horizontal velocity.
                    mCallback.onViewReleased(mCaptured, 0, yvel);
                }
                cancel();
                break;
        }
    }

    private void capture(View child) {
        if (child != null && child != mCaptured && mCallback.tryCaptureView(child, mPointerId)) {
            mCaptured = child;
            mCallback.onViewCaptured(child, mPointerId);
            setState(STATE_DRAGGING);
        }
    }

    private void moveTo(View child, int left, int top) {
        int dx = left - child.getLeft();
        int dy = top - child.getTop();
        child.offsetLeftAndRight(dx);
        child.offsetTopAndBottom(dy);
        if (dx != 0 || dy != 0) {
            mCallback.onViewPositionChanged(child, left, top, dx, dy);
        }
    }

    private void setState(int state) {
        if (mState != state) {
            mState = state;
            mCallback.onViewDragStateChanged(state);
        }
    }

    /** The topmost child under the point. */
    private View childAt(int x, int y) {
        for (int i = mParent.getChildCount() - 1; i >= 0; i--) {
            View child = mParent.getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return child;
            }
        }
        return null;
    }
}
