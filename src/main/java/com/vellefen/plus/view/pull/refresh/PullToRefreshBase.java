/*
 * Stacks a header (LoadingLayout) above a FrameLayout holding the content view that the subclass
 * creates. The header stays at height 0 until a pull. onInterceptTouchEvent takes over a downward
 * move once the content is at its top, and onTouchEvent sizes the header to half the finger's
 * travel. A release past the header's natural height starts a refresh. startRefresh shows the full
 * header with a spinner and calls the listener, and onRefreshComplete collapses it again.
 * mRefreshing blocks a second refresh and any new pull while one runs.
 */
package com.vellefen.plus.view.pull.refresh;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vellefen.plus.R;

/**
 * A view that can be pulled down from its top to refresh. The header says "pull", "release" or
 * "refreshing"; a refresh, pulled or started from code, calls the OnRefreshListener and lasts
 * until onRefreshComplete (or stopRefresh).
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * A pull is this much longer on the finger than on the screen.
     */
    private static final float FRICTION = 2f;

    private final LoadingLayout mHeader;
    private final FrameLayout mRefreshableViewWrapper;
    private final T mRefreshableView;
    /**
     * The distance the finger must travel down before a move counts as a pull rather than a scroll
     * of the content.
     */
    private final int mTouchSlop;
    private OnRefreshListener<T> mOnRefreshListener;
    /**
     * True from startRefresh until onRefreshComplete. While it is set, startRefresh returns at
     * once and no new pull begins.
     */
    private boolean mRefreshing;
    private boolean mBeingDragged;
    /**
     * The Y of the last ACTION_DOWN. The pull distance is measured from here, with the slop
     * included.
     */
    private float mInitialY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = new LoadingLayout(context);
        addView(mHeader, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mRefreshableViewWrapper = new FrameLayout(context);
        // Called from this constructor, so it runs before the subclass's own field initialisers,
        // and an implementation must not rely on them.
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableViewWrapper.addView(mRefreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Height 0 with weight 1 lets the content take all the space the header leaves.
        addView(mRefreshableViewWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        // Must come after addView, which gave the header its LayoutParams; before that,
        // setHeaderHeight would find none to write into.
        setHeaderHeight(0);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Whether the content is at its top, so a pull down starts a refresh.
     */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public FrameLayout getRefreshableViewWrapper() {
        return mRefreshableViewWrapper;
    }

    public ILoadingLayout getLoadingLayoutProxy() {
        return mHeader;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /**
     * Shows the refreshing header and calls the listener, as a pull does.
     */
    public void startRefresh() {
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        mHeader.showRefreshing();
        // WRAP_CONTENT gives the header its natural height, so the spinner and label show in full.
        setHeaderHeight(LayoutParams.WRAP_CONTENT);
        if (mOnRefreshListener != null) {
            // Called synchronously. The refresh then lasts until onRefreshComplete or stopRefresh
            // is called.
            mOnRefreshListener.onRefresh(this);
        }
    }

    /**
     * A refresh asked for by a tap (on a tab or a title).
     */
    public void refreshByClick() {
        startRefresh();
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        // The label goes back to the pull text before the header collapses, so the next pull
        // starts in the right state.
        mHeader.showPull();
        setHeaderHeight(0);
    }

    public void stopRefresh() {
        onRefreshComplete();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts undragged, and its start Y is kept for the pull distance.
                mInitialY = event.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move beyond the slop becomes a pull, and only with the content
                // at its top and no refresh running. Once mBeingDragged is true, returning it
                // makes this layout take the rest of the gesture from the content.
                if (!mRefreshing && isReadyForPull() && event.getY() - mInitialY > mTouchSlop) {
                    mBeingDragged = true;
                }
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that did not become a pull are left unhandled here.
        if (!mBeingDragged) {
            return false;
        }
        // Half of the finger's travel since ACTION_DOWN, never negative. A 300 px move down gives
        // a 150 px header; a move back above the start gives 0.
        int pulled = (int) Math.max(0, (event.getY() - mInitialY) / FRICTION);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setHeaderHeight(pulled);
                // The release label appears once the header reaches its natural height, the same
                // test the release uses below.
                if (pulled >= mHeader.getFullHeight()) {
                    mHeader.showRelease();
                } else {
                    mHeader.showPull();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                // A release at or past full height starts the refresh. A shorter pull springs back
                // through onRefreshComplete, which also resets the label.
                if (pulled >= mHeader.getFullHeight()) {
                    startRefresh();
                } else {
                    onRefreshComplete();
                }
                return true;
        }
        return true;
    }

    private void setHeaderHeight(int height) {
        mHeader.getLayoutParams().height = height;
        mHeader.requestLayout();
    }

    /**
     * The header: a spinner, the state and the time of the last update.
     */
    private static class LoadingLayout extends LinearLayout implements ILoadingLayout {

        private final ProgressBar mProgress;
        private final TextView mLabel;
        private final TextView mLastUpdated;
        private CharSequence mPullLabel;
        private CharSequence mReleaseLabel;
        private CharSequence mRefreshingLabel;

        LoadingLayout(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            // 10 dp in pixels, used around the header and between the spinner and the texts.
            int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
            setPadding(padding, padding, padding, padding);
            mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            addView(mProgress);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(VERTICAL);
            texts.setPadding(padding, 0, 0, 0);
            mLabel = new TextView(context);
            mLastUpdated = new TextView(context);
            // Hidden until setLastUpdatedLabel gets a non-empty text.
            mLastUpdated.setVisibility(GONE);
            texts.addView(mLabel);
            texts.addView(mLastUpdated);
            addView(texts);
            mPullLabel = context.getString(R.string.pull_to_refresh_pull_label);
            mReleaseLabel = context.getString(R.string.pull_to_refresh_release_label);
            mRefreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
            showPull();
        }

        int getFullHeight() {
            // Measured with no limits, so the result is the header's natural height, whatever
            // height it is laid out at now.
            measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            return getMeasuredHeight();
        }

        void showPull() {
            // The spinner shows only while refreshing. showRelease leaves it hidden as this left
            // it.
            mProgress.setVisibility(GONE);
            mLabel.setText(mPullLabel);
        }

        void showRelease() {
            mLabel.setText(mReleaseLabel);
        }

        void showRefreshing() {
            mProgress.setVisibility(VISIBLE);
            mLabel.setText(mRefreshingLabel);
        }

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            mLastUpdated.setText(label);
            mLastUpdated.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
        }

        @Override
        public void setLoadingDrawable(Drawable drawable) {
            mProgress.setIndeterminateDrawable(drawable);
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            // These setters only store the text; it shows at the next showPull, showRelease or
            // showRefreshing.
            mPullLabel = pullLabel;
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            mRefreshingLabel = refreshingLabel;
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            mReleaseLabel = releaseLabel;
        }

        @Override
        public void setTextTypeface(Typeface tf) {
            mLabel.setTypeface(tf);
            mLastUpdated.setTypeface(tf);
        }
    }
}
