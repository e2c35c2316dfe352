/*
 * Abstract list screen that shows boards from a BoardsProvider in a pull-to-refresh list. The
 * lifecycle fixes the order: onAttach gets the provider from the subclass and builds the adapter,
 * onCreateView inflates, binds and wires the list, and the first appearance starts the refresh
 * layout. Pull-down calls loadNew and the list's footer listener calls loadMore. Results come back
 * through the DataConsumer callbacks, which either replace the adapter's items or show the error
 * in a toast and in the list footer, and both end the refresh indicator. onDestroy clears the
 * provider's consumer.
 */
package com.vellefen.plus.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.plus.R;
import com.vellefen.plus.dataProvider.BoardsProvider;
import com.vellefen.plus.system.UIManager;
import com.vellefen.plus.ui.adapter.HotBoardAdapter;
import com.vellefen.plus.ui.widget.WPListView;

import java.util.List;

public abstract class BoardFragment extends BaseFragment implements DataConsumer,
        SwipeRefreshLayout.OnRefreshListener, WPListView.FooterStateListener{

    /**
     * 错误显示在footView上的BoardFragment使用。
     */

    @InjectView(R.id.swip)
    public SwipeRefreshLayout mSwip;
    @InjectView(R.id.list_view)
    public WPListView mListView;
    protected BoardsProvider mProvider;
    protected HotBoardAdapter mAdapter;

    @Override
    public void tabToRefresh() {
        // Jumps the list to its first row, then starts the refresh indicator the same way the
        // first appearance does.
        mListView.setSelection(0);
        mSwip.startRefreshing(true);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View v = inflater.inflate(R.layout.fragment_board, viewGroup, false);
        ButterKnife.inject(this, v);
        initView();
        return v;
    }

    @Override
    public void onViewAppearedFirstTime(){
        super.onViewAppearedFirstTime();
        // This runs only on first appearance, as BaseFragment counts it, so later appearances keep
        // the items already loaded.
        mSwip.startRefreshing(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView, so mAdapter already exists when initView hands it to
        // the list.
        mProvider = getProvider();
        mAdapter = new HotBoardAdapter(getActivity());
    }

    public abstract BoardsProvider getProvider();

    public void initView(){
        mListView.setAdapter(mAdapter);
        mListView.setFooterListener(this);
        mSwip.setOnRefreshListener(this);
        mSwip.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_dark, android.R.color.holo_blue_light,
                android.R.color.holo_green_light);
    }

    @Override
    public void didFinishedLoadingData(DataProvider provider, Object object, LoadingType type) {
        // The type argument is not consulted, so new and more results both go through setItems.
        // object must be a List, or the cast throws ClassCastException.
        mAdapter.setItems((List) object);
        mAdapter.notifyDataSetChanged();
        mSwip.setRefreshing(false);
    }

    @Override
    public void didLoadDataFail(DataProvider provider, String errorMsg, LoadingType type) {
        UIManager.getInstance().showNoticeToast(errorMsg, Toast.LENGTH_LONG);
        // Besides the toast, the error text also goes to the list footer, with empty strings and
        // null listeners for the other arguments.
        mListView.setNoticeFooter(errorMsg, "", null, "", null);
        mSwip.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // mProvider is null before onAttach or when getProvider returned null, and then refresh
        // and load-more do nothing.
        if(mProvider != null){
            mProvider.loadNew();
        }
    }

    @Override
    public void onLoadMore() {
        if(mProvider != null){
            mProvider.loadMore();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The callbacks use mSwip, mListView and mAdapter, so the provider's consumer link is
        // cleared when the fragment is destroyed.
        if(mProvider != null){
            mProvider.clearConsumer();
        }
    }
}
