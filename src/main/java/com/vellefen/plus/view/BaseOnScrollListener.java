/*
 * Keeps the image loader's pause-on-scroll behaviour and also calls a load-more callback once the
 * list's last row comes into view. The public loadingMore flag blocks further callbacks until the
 * owner sets it back to false after its load.
 */
package com.vellefen.plus.view;

import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.vellefen.plus.util.LogUtil;

public class BaseOnScrollListener extends PauseOnScrollListener
{
    private int pageCount;
    /**
     * Set here when a load is triggered and cleared only by the owner, so it must be reset after
     * each load for paging to continue.
     */
    public boolean loadingMore = false;
    public boolean isFlingLoad = false;
    public LoadMoreListViewListener loadMoreListViewListener;
    HideSoftKeyboardListener hideSoftKeyboardListener;

    public BaseOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling)
    {
        super(imageLoader, pauseOnScroll, pauseOnFling);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        super.onScrollStateChanged(view, scrollState);
    }

    public void setLoadMoreListener(LoadMoreListViewListener loadMoreListViewListener)
    {
        this.loadMoreListViewListener = loadMoreListViewListener;
    }

    public void setHideSoftKeyboardListener(HideSoftKeyboardListener listener)
    {
        hideSoftKeyboardListener = listener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        LogUtil.debugLog(this, "onScroll", "--first=" + firstVisibleItem
                + "-visible=" + visibleItemCount + "--total=" + totalItemCount
                + "--loadingMore==" + loadingMore
                + "view.getBottom==" + view.getHeight());

        // Triggers when the last adapter row is on screen, and only for more than 10 rows.
        // Example: first 5, visible 6, total 11 gives 11 == 11, so it loads; with total 10 nothing
        // happens and loadingMore stays false.
        if (firstVisibleItem + visibleItemCount == totalItemCount && !loadingMore)
        {
            if (totalItemCount > 10)
            {
                LogUtil.debugLog(this, "onScroll", "--execute loadingMore");
                // Set before the callback and even with no listener registered, which then blocks
                // later triggers until reset.
                loadingMore = true;
                if (loadMoreListViewListener != null)
                {
                    loadMoreListViewListener.onLoadMore();
                }
            }
        }
    }

    public interface LoadMoreListViewListener
    {
        void onLoadMore();
    }

    public interface HideSoftKeyboardListener
    {
        void hide();
    }
}
