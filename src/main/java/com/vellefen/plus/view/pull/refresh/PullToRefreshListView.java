/*
 * Supplies a ListView as the pull-to-refresh content, along with the test for when it is scrolled
 * to its top. A footer row for loading more is built on first use by footer() and added to the
 * list. startLoadMore, stopLoadMore and endLoadMore then only switch its visibility, spinner and
 * text.
 */
package com.vellefen.plus.view.pull.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vellefen.plus.R;

/**
 * A ListView to pull down for a refresh, with a footer for loading more: startLoadMore shows it
 * loading, stopLoadMore hides it, endLoadMore says there is nothing more.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private LinearLayout mFooter;
    private ProgressBar mFooterProgress;
    private TextView mFooterLabel;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The layout's attributes go to the ListView too, so XML list settings apply to it. It
        // also gets the platform list id.
        ListView listView = new ListView(context, attrs);
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected boolean isReadyForPull() {
        ListView list = getRefreshableView();
        // An empty list, or one not laid out yet, counts as at the top, so a pull works on it.
        if (list.getCount() == 0 || list.getChildCount() == 0) {
            return true;
        }
        // At the top only when the first item is shown and its top is not above the padding. A
        // first child at top 0 with padding 0 passes; one scrolled to -5 does not.
        return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }

    /**
     * Marks a page as loading; with showFooter the footer at the end of the list shows it.
     */
    public void startLoadMore(boolean showFooter) {
        // With showFooter false the footer stays hidden, but its spinner and text are still set to
        // loading.
        footer().setVisibility(showFooter ? View.VISIBLE : View.GONE);
        mFooterProgress.setVisibility(View.VISIBLE);
        mFooterLabel.setText(R.string.pull_to_refresh_loading_more);
    }

    public void stopLoadMore() {
        footer().setVisibility(View.GONE);
    }

    /**
     * The last page has come: the footer says there is no more.
     */
    public void endLoadMore() {
        footer().setVisibility(View.VISIBLE);
        mFooterProgress.setVisibility(View.GONE);
        mFooterLabel.setText(R.string.pull_to_refresh_no_more);
    }

    /**
     * Built once and then reused. mFooterProgress and mFooterLabel exist only after this has run,
     * so each public method calls it first.
     */
    private View footer() {
        if (mFooter == null) {
            Context context = getContext();
            int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
            mFooter = new LinearLayout(context);
            mFooter.setGravity(Gravity.CENTER);
            mFooter.setPadding(padding, padding, padding, padding);
            mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            mFooterLabel = new TextView(context);
            mFooterLabel.setPadding(padding, 0, 0, 0);
            mFooter.addView(mFooterProgress);
            mFooter.addView(mFooterLabel);
            // The holder stays in the list as the footer row, so hiding mFooter collapses the row
            // without removing it.
            LinearLayout holder = new LinearLayout(context);
            holder.addView(mFooter, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Added as a footer that carries no data and cannot be selected.
            getRefreshableView().addFooterView(holder, null, false);
        }
        return mFooter;
    }
}
