/*
 * Shows a refreshable list of recommended users. onAttach creates the RecommendUserProvider, with
 * this fragment as consumer, and the adapter. onCreateView binds the views and hands the adapter
 * to the list, and a pull, a tab tap or the first appearance sets the refresh indicator going.
 * onRefresh asks the provider for new data, and its success or failure callback fills the adapter
 * or shows the error, then stops the indicator. Paging is unused: onLoadMore and footViewVisible
 * do nothing.
 */
package com.vellefen.plus.ui.fragment.addfriends;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.dataProvider.RecommendUserProvider;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.plus.system.UIManager;
import com.vellefen.plus.ui.adapter.UsersAdapter;
import com.vellefen.plus.ui.footView.WPNoticeFootView;
import com.vellefen.plus.ui.fragment.BaseFragment;
import com.vellefen.plus.ui.widget.WPListView;

import java.util.List;

public class RecommendFragment extends BaseFragment implements DataConsumer, SwipeRefreshLayout.OnRefreshListener, WPListView.FooterStateListener {


    private UsersAdapter mAdapter;
    private RecommendUserProvider mProvider;

    @InjectView(R.id.swip)
    SwipeRefreshLayout mSwip;
    @InjectView(R.id.list_view)
    WPListView mListView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fragment_recomment, container, false);
        ButterKnife.inject(this, view);
        initView();
        return view;
    }

    //下面这个方法是Fragment已经被添加到Activity之后，所以用的的Context是Activity
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Runs before onCreateView, so mAdapter already exists when initView hands it to the list;
        // the current uid is read once here.
        mProvider = new RecommendUserProvider(this, AccountStore.getCurUid(getActivity()));
        mAdapter = new UsersAdapter(getActivity(), 1);
    }


    private void initView() {
        mListView.setBottomMargin(Utils.dpToPix(0));
        mListView.setAdapter(mAdapter);
        mListView.mFooterListener = this;
        mListView.setDisableFooterLoading();
        //setting reset indicator colors
        mSwip.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_dark,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light);

        mSwip.setProgressBottomMargin(Utils.dpToPix(0));
        mSwip.setOnRefreshListener(this);
    }

    public void tabToRefresh(){
        // mListView and mSwip are only set once onCreateView has run, so the scroll reset and the
        // refresh are skipped before that.
        if(mListView != null)
            mListView.setSelection(0);
        if(mSwip != null)
            mSwip.startRefreshing(true);
    }


    @Override
    public void didFinishedLoadingData(DataProvider provider, Object object, LoadingType type) {
        // Each result replaces the adapter's whole list; the object is cast to a raw List, so a
        // provider delivering anything else throws ClassCastException.
        mAdapter.setmUsers((List) object);
        mAdapter.notifyDataSetChanged();
        mSwip.setRefreshing(false);
        // The footer gets the count of users just loaded, not a running total.
        mListView.changeFooterView(((List) object).size());
    }

    @Override
    public void didLoadDataFail(DataProvider provider, String errMsg, LoadingType type) {
        mSwip.setRefreshing(false);
        UIManager.getInstance().showNoticeToast(errMsg, 1);
        // The error text goes both to a toast and to the list footer.
        mListView.setNoticeFooter(errMsg, "", null, "", null);
    }

    @Override
    public void onRefresh() {
        mProvider.loadNew();
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public WPNoticeFootView getEmptyContentFooter() {

        WPNoticeFootView wpNoticeFootView = WPNoticeFootView.newInstance(getActivity());
        wpNoticeFootView.setIcon(null);
        wpNoticeFootView.setMsgLine1Text(null);
        // Only the second message line is set; icon and first line are cleared so the footer reads
        // just the no-more-users text.
        wpNoticeFootView.setMsgLine2Text(WApplication.getContext().getString(R.string.no_more_user_return));
        return wpNoticeFootView;
    }

    @Override
    public void footViewVisible() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mProvider is only set in onAttach, hence the null check.
        if(mProvider != null)
            mProvider.clearConsumer();
    }

    @Override
    public void onViewAppearedFirstTime() {
        super.onViewAppearedFirstTime();
        // Relies on onCreateView having already bound mSwip.
        mSwip.startRefreshing(true);
    }
}
