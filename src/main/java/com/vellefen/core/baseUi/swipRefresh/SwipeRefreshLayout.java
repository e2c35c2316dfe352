/*
 * Touch handling and drawing share the pull state. onInterceptTouchEvent watches the child's
 * gesture and claims it once startPullIfAllowed picks a direction. onTouchEvent then follows the
 * finger, sliding the child by half the pull, and on release either triggers the work or springs
 * back. dispatchDraw paints over the children: a growing bar while pulling, and a sweeping bar
 * while refreshing or loading more. drawSweep invalidates the view, so the sweep keeps redrawing
 * until both flags are cleared. No new pull starts while either kind of work runs.
 */
package com.vellefen.core.baseUi.swipRefresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;

/**
 * Pull-to-refresh container around one scrolling view (its first child). Pulling down while the
 * child is at its top asks for a refresh (onRefresh), pulling up while it is at its bottom asks for
 * more (onLoadMore). While either runs, a bar in the four scheme colours sweeps along the top
 * (refresh) or the bottom (load more) edge, each inset by its progress margin, until
 * setRefreshing(false).
 */
public class SwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * The direction of the gesture in progress; it stays PULL_NONE until a move passes the touch
     * slop towards an edge the child has reached.
     */
    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;
    /**
     * One sweep period in milliseconds; in that time the colours move one full width.
     */
    private static final long SWEEP_DURATION = 2000;

    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    private long mSweepStart;

    private int mPullMode = PULL_NONE;
    private float mDownY;
    /**
     * Finger travel since the down event, clamped to the pull's direction: zero or more for
     * PULL_DOWN, zero or less for PULL_UP.
     */
    private float mPull;
    private final int mTouchSlop;
    /**
     * 120 dp in pixels, the cap on the trigger distance.
     */
    private final int mMaxTrigger;

    private int mProgressTopMargin;
    private int mProgressBottomMargin;
    private final int mBarHeight;
    private final Paint mPaint = new Paint();
    private int[] mColors = {0xFF33B5E5, 0xFF669900, 0xFF0099CC, 0xFF99CC00};

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMaxTrigger = (int) (120 * density);
        mBarHeight = (int) (4 * density);
        setWillNotDraw(false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * The four colours of the bar, as colour resource ids.
     */
    public void setColorScheme(int colorRes1, int colorRes2, int colorRes3, int colorRes4) {
        // Each argument is looked up as a colour resource, so passing a raw ARGB value here would
        // not be found.
        mColors = new int[]{getResources().getColor(colorRes1), getResources().getColor(colorRes2),
                getResources().getColor(colorRes3), getResources().getColor(colorRes4)};
        invalidate();
    }

    public void setProgressTopMargin(int px) {
        mProgressTopMargin = px;
        invalidate();
    }

    public void setProgressBottomMargin(int px) {
        mProgressBottomMargin = px;
        invalidate();
    }

    public boolean isRefreshing() {
        return mRefreshing || mLoadingMore;
    }

    /**
     * Shows or hides the bar; false also ends a load-more. Nobody is notified.
     */
    public void setRefreshing(boolean refreshing) {
        setRefreshing(refreshing, false);
    }

    /**
     * Like setRefreshing(boolean); with notify, turning the refresh on also calls onRefresh.
     */
    public void setRefreshing(boolean refreshing, boolean notify) {
        // Only a change from off to on restarts the sweep and notifies the listener. Calling
        // setRefreshing(true) again keeps the current sweep phase and calls nobody.
        boolean changed = refreshing != mRefreshing;
        if (!refreshing) {
            // Clearing both flags lets one call end either a refresh or a load-more.
            mLoadingMore = false;
        }
        mRefreshing = refreshing;
        if (refreshing && changed) {
            mSweepStart = SystemClock.uptimeMillis();
        }
        invalidate();
        if (refreshing && changed && notify && mListener != null) {
            mListener.onRefresh();
        }
    }

    /**
     * Starts a refresh as a pull would: shows the bar and, with notify, calls onRefresh even when
     * the bar is already showing.
     */
    public void startRefreshing(boolean notify) {
        // Unlike setRefreshing, the listener is notified even when the bar was already showing.
        if (!mRefreshing) {
            mRefreshing = true;
            mSweepStart = SystemClock.uptimeMillis();
            invalidate();
        }
        if (notify && mListener != null) {
            mListener.onRefresh();
        }
    }

    /**
     * Reached only when a pull up is released past the trigger. startPullIfAllowed refuses pulls
     * while a refresh runs, so a pull-started load-more does not overlap one.
     */
    private void startLoadingMore() {
        mLoadingMore = true;
        mSweepStart = SystemClock.uptimeMillis();
        invalidate();
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private View getTarget() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    /**
     * For a list, a first visible position above 0, or a first row whose top is above the top
     * padding, means it is not at its top. An empty list counts as at its top. Other views answer
     * through canScrollVertically(-1).
     */
    private boolean canChildScrollUp(View target) {
        if (target instanceof AbsListView) {
            AbsListView list = (AbsListView) target;
            return list.getChildCount() > 0 && (list.getFirstVisiblePosition() > 0
                    || list.getChildAt(0).getTop() < list.getPaddingTop());
        }
        return target.canScrollVertically(-1);
    }

    /**
     * An empty list counts as at its bottom, so a pull up is allowed on it.
     */
    private boolean canChildScrollDown(View target) {
        if (target instanceof AbsListView) {
            AbsListView list = (AbsListView) target;
            int last = list.getChildCount() - 1;
            return last >= 0 && (list.getLastVisiblePosition() < list.getCount() - 1
                    || list.getChildAt(last).getBottom() > list.getHeight() - list.getPaddingBottom());
        }
        return target.canScrollVertically(1);
    }

    /**
     * Starts a pull once the finger has moved past the touch slop towards an edge the child has
     * reached.
     */
    private boolean startPullIfAllowed(float y) {
        View target = getTarget();
        // No pull starts while the view is disabled, while either kind of work runs, or when no
        // listener is set to notify.
        if (target == null || !isEnabled() || mRefreshing || mLoadingMore || mListener == null) {
            return false;
        }
        float dy = y - mDownY;
        // For example, with a slop of 16 px, a move 20 px down on a list at its top gives
        // PULL_DOWN. A move towards an edge the child can still scroll to leaves PULL_NONE, so the
        // child scrolls instead.
        if (dy > mTouchSlop && !canChildScrollUp(target)) {
            mPullMode = PULL_DOWN;
        } else if (dy < -mTouchSlop && !canChildScrollDown(target)) {
            mPullMode = PULL_UP;
        }
        return mPullMode != PULL_NONE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPullMode = PULL_NONE;
                mPull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPullMode == PULL_NONE) {
                    startPullIfAllowed(ev.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPullMode = PULL_NONE;
                break;
        }
        // Returning true takes the rest of the gesture from the child: the child gets
        // ACTION_CANCEL, and later events come to onTouchEvent.
        return mPullMode != PULL_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPullMode = PULL_NONE;
                mPull = 0;
                // This is reached when no child took the down event; the gesture is claimed only
                // while the view is enabled.
                return isEnabled();
            case MotionEvent.ACTION_MOVE:
                // While the move is still within the slop, or heads towards an edge the child can
                // scroll to, the event is consumed and nothing moves.
                if (mPullMode == PULL_NONE && !startPullIfAllowed(ev.getY())) {
                    return true;
                }
                float dy = ev.getY() - mDownY;
                // A pull down dragged back above its start point stays at 0 instead of turning
                // into a pull up.
                mPull = mPullMode == PULL_DOWN ? Math.max(0, dy) : Math.min(0, dy);
                // The child moves half as far as the finger, so a 200 px pull shows it 100 px
                // lower. A pull mode is set only when startPullIfAllowed found a target.
                getTarget().setTranslationY(mPull / 2);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int mode = mPullMode;
                // Only a real lift can trigger; a cancel just springs back. The mode is read
                // before the reset below clears it.
                boolean triggered = ev.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(mPull) >= getTriggerDistance();
                mPullMode = PULL_NONE;
                mPull = 0;
                if (getTarget() != null) {
                    getTarget().animate().translationY(0).setDuration(200).start();
                }
                invalidate();
                if (triggered && mode == PULL_DOWN) {
                    // mRefreshing was false, because pulls are refused during a refresh, so this
                    // call counts as a change and notifies onRefresh.
                    setRefreshing(true, true);
                } else if (triggered && mode == PULL_UP) {
                    startLoadingMore();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private float getTriggerDistance() {
        // The trigger is 60% of the height, capped at 120 dp. For example, a 400 px tall layout at
        // density 2 gives min(240, 240) = 240 px.
        return Math.min(getHeight() * 0.6f, mMaxTrigger);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int top = mProgressTopMargin;
        // The bar's top edge, placed so that its lower edge sits mProgressBottomMargin above the
        // bottom.
        int bottom = getHeight() - mProgressBottomMargin - mBarHeight;
        if (mRefreshing) {
            drawSweep(canvas, top);
        } else if (mPullMode == PULL_DOWN) {
            drawPull(canvas, top);
        }
        if (mLoadingMore) {
            drawSweep(canvas, bottom);
        } else if (mPullMode == PULL_UP) {
            drawPull(canvas, bottom);
        }
    }

    /**
     * While pulling, a bar in the first colour grows from the middle; it spans the width when
     * letting go would trigger.
     */
    private void drawPull(Canvas canvas, int top) {
        // For example, a 120 px pull against a 240 px trigger draws a bar half the width, centred.
        float fraction = Math.min(1f, Math.abs(mPull) / getTriggerDistance());
        float half = getWidth() * fraction / 2;
        mPaint.setColor(mColors[0]);
        canvas.drawRect(getWidth() / 2f - half, top, getWidth() / 2f + half, top + mBarHeight, mPaint);
    }

    /**
     * The four colours in equal bands, moving right one width per sweep period.
     */
    private void drawSweep(Canvas canvas, int top) {
        int width = getWidth();
        if (width == 0) {
            return;
        }
        long elapsed = (SystemClock.uptimeMillis() - mSweepStart) % SWEEP_DURATION;
        // For example, width 1000 and 500 ms into a period give a shift of 250 px.
        float shift = width * elapsed / (float) SWEEP_DURATION;
        float band = width / (float) mColors.length;
        for (int i = 0; i < mColors.length; i++) {
            mPaint.setColor(mColors[i]);
            // A band that runs past the right edge is split and wraps to the left. With width
            // 1000, band 250 and shift 300, band 2 starts at 800, ends at 1050, and is drawn as
            // 800–1000 plus 0–50.
            float left = (shift + i * band) % width;
            float right = left + band;
            canvas.drawRect(left, top, Math.min(right, width), top + mBarHeight, mPaint);
            if (right > width) {
                canvas.drawRect(0, top, right - width, top + mBarHeight, mPaint);
            }
        }
        // Invalidating from inside drawing schedules the next frame. The loop stops on its own
        // once both flags are cleared, because dispatchDraw then no longer calls drawSweep.
        invalidate();
    }
}
