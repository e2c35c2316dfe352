package com.vellefen.plus.view.pull.refresh;

import android.view.View;

/**
 * Keeps two setEmptyView paths separate: one for the pull view itself, one for the wrapped
 * AdapterView.
 */
public interface EmptyViewMethodAccessor {
	
    /**
     * Calls PullToRefreshAdapterViewBase's setEmptyView() method.
     * 
     * @param emptyView - Empty View to set
     */
    public void setEmptyViewInternal(View emptyView);

    /**
     * Calls AdapterView's setEmptyView() method.
     * 
     * @param emptyView - Empty View to set
     */
    public void setEmptyView(View emptyView);

}
