/*
 * Boards tab of the discovery pager, backed by HotBoardsProvider. A pull loads cached boards while
 * the list is empty and new ones otherwise, and paging is off because footer loading is disabled
 * and footViewVisible does nothing.
 */
package com.vellefen.plus.ui.fragment.discover;

import com.umeng.analytics.MobclickAgent;
import com.vellefen.plus.dataProvider.BoardsProvider;
import com.vellefen.plus.dataProvider.HotBoardsProvider;
import com.vellefen.plus.ui.footView.WPNoticeFootView;
import com.vellefen.plus.ui.fragment.BoardFragment;

public class NormalBoardFragment extends BoardFragment {

    @Override
    public void tabToRefresh() {
        mListView.setSelection(0);
        mSwip.startRefreshing(true);
    }

    @Override
    public BoardsProvider getProvider() {
        // Each call builds a new HotBoardsProvider bound to this fragment.
        return new HotBoardsProvider( this);
    }

    @Override
    public void initView() {
        // The base setup runs first, so mListView is configured before its margin and footer
        // behaviour are changed.
        super.initView();
        mListView.setBottomMargin(0);
        mListView.setDisableFooterLoading();
    }

    @Override
    public WPNoticeFootView getEmptyContentFooter() {
        return null;
    }

    @Override
    public void onRefresh() {
        if (mProvider != null){
            MobclickAgent.onEvent(getActivity(), "UMEDisPullRefresh", "hot board");
            // The pull event always fires. The album-refresh event fires only when loadNew is
            // used, that is when at least one board is shown.
            if (mAdapter.getCount() == 0)
                mProvider.loadCache();
            else {
                mProvider.loadNew();
                MobclickAgent.onEvent(getActivity(), "UMEDiscoverAlbumRefresh");
            }
        }
    }

    @Override
    public void footViewVisible() {

    }

    @Override
    public boolean isNotInLoading() {
        // Returns false when there is no provider or while it is loading.
        return (mProvider != null) && (!mProvider.isLoading);
    }
}
