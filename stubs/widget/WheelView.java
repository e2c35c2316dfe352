/*
 * Stand-in for the wheel picker library of package "widget" (not served): a column of rows
 * centred on the current item; dragging or tapping a row moves the current item and tells the
 * changing listeners. Edge shadows and the centre frame are drawn over the rows.
 */
package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import widget.adapters.AbstractWheelTextAdapter;

public class WheelView extends LinearLayout {

    private AbstractWheelTextAdapter mAdapter;
    private int mVisibleItems = 5;
    private int mCurrentItem;
    private final List<OnWheelChangedListener> mListeners = new ArrayList<OnWheelChangedListener>();
    private Drawable mForeground;
    private GradientDrawable mTopShadow;
    private GradientDrawable mBottomShadow;
    private float mDownY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        fill();
    }

    public void setWheelBackground(int resource) {
        setBackgroundResource(resource);
    }

    public void setWheelForeground(int resource) {
        mForeground = getResources().getDrawable(resource);
        invalidate();
    }

    public void setShadowColor(int start, int middle, int end) {
        int[] colors = new int[]{start, middle, end};
        mTopShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        mBottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        invalidate();
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        mAdapter = adapter;
        fill();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * An index outside the items is clamped to the nearest end here, while the real wheel, when
     * not cyclic, leaves the current item unchanged for such an index.
     */
    public void setCurrentItem(int index) {
        if (mAdapter == null || mAdapter.getItemsCount() == 0) {
            return;
        }
        index = Math.max(0, Math.min(index, mAdapter.getItemsCount() - 1));
        if (index != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = index;
            fill();
            for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mListeners)) {
                listener.onChanged(this, old, index);
            }
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mListeners.add(listener);
    }

    /** Lays out the visible rows, the current item in the middle. */
    private void fill() {
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        mCurrentItem = Math.max(0, Math.min(mCurrentItem, mAdapter.getItemsCount() - 1));
        for (int i = mCurrentItem - mVisibleItems / 2; i <= mCurrentItem + mVisibleItems / 2; i++) {
            View row = mAdapter.getItem(i, null, this);
            addView(row != null ? row : new View(getContext()), new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    /**
     * Rows do not follow the finger and nothing flings. On release the current item jumps by the
     * whole rows dragged, or to the tapped row, whereas the real wheel scrolls smoothly while
     * dragged.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && getHeight() > 0) {
            float rowHeight = getHeight() / (float) mVisibleItems;
            int steps = Math.round((mDownY - event.getY()) / rowHeight);
            if (steps == 0) {
                steps = (int) (event.getY() / rowHeight) - mVisibleItems / 2;
            }
            setCurrentItem(mCurrentItem + steps);
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int rowHeight = getHeight() / Math.max(mVisibleItems, 1);
        int middle = getHeight() / 2;
        if (mTopShadow != null) {
            mTopShadow.setBounds(0, 0, getWidth(), middle - rowHeight / 2);
            mTopShadow.draw(canvas);
            mBottomShadow.setBounds(0, middle + rowHeight / 2, getWidth(), getHeight());
            mBottomShadow.draw(canvas);
        }
        if (mForeground != null) {
            mForeground.setBounds(0, middle - rowHeight / 2, getWidth(), middle + rowHeight / 2);
            mForeground.draw(canvas);
        }
    }
}
