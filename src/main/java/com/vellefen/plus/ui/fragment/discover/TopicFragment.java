/*
 * Shows a pull-to-refresh list of topics filled by a TopicPlusProvider that reports back through
 * the DataConsumer callbacks. onAttach builds the adapter and provider, onCreateView binds the
 * views with ButterKnife, and onViewCreated wires the refresh layout and the list. A pull, a tap
 * on the active tab or the first appearance starts a refresh, and the delivered items replace the
 * adapter's contents. Paging is off: the footer listener is null and the load-more hooks are
 * empty.
 */
package com.vellefen.plus.ui.fragment.discover;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.umeng.analytics.MobclickAgent;
import com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.dataProvider.TopicPlusProvider;
import com.vellefen.plus.system.UIManager;
import com.vellefen.plus.ui.adapter.TopicPlusAdapter;
import com.vellefen.plus.ui.footView.WPNoticeFootView;
import com.vellefen.plus.ui.fragment.BaseFragment;
import com.vellefen.plus.ui.widget.WPListView;

import java.util.List;

public class TopicFragment extends BaseFragment implements DataConsumer,
        SwipeRefreshLayout.OnRefreshListener, WPListView.FooterStateListener {

    @InjectView(R.id.swip)
    SwipeRefreshLayout mSwip;

    @InjectView(R.id.list_view)
    WPListView mListView;

    TopicPlusAdapter mAdapter;

    TopicPlusProvider mProvider;

    /**
     * 在tab处于激活状态时,再次点击tab
     */
    @Override
    public void tabToRefresh() {
        // Scrolls back to the top before refreshing so the new items are seen from the first row.
        mListView.setSelection(0);
        mSwip.startRefreshing(true);
    }

    /**
     * 该fragment是第一次被看到
     */
    @Override
    public void onViewAppearedFirstTime() {
        super.onViewAppearedFirstTime();
        mSwip.startRefreshing(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topic, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Adapter and provider are rebuilt on every attach, so a reattached fragment starts with
        // an empty list and a fresh provider.
        mAdapter = new TopicPlusAdapter(getActivity());
        mProvider = new TopicPlusProvider(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSwip.setOnRefreshListener(this);
        mSwip.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_dark,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light);

        getActivity().getWindow().getDecorView().setBackgroundDrawable(null);

        FrameLayout footer = new FrameLayout(getActivity());
        // A blank spacer as the list footer: full width and 5dp high.
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dpToPix(5)));
        mListView.addFooterView(footer);
        // With footer loading disabled and no footer listener, reaching the end of the list never
        // asks for more pages; the footer only adds 5dp of padding.
        mListView.setDisableFooterLoading();
        mListView.setAdapter(mAdapter);
        mListView.setFooterListener(null);

    }

    @Override
    public void didFinishedLoadingData(DataProvider provider, Object objects,
                                       DataConsumer.LoadingType type) {
        // A cache result keeps the spinner running; only results of the other load types stop it.
        if (type != DataConsumer.LoadingType.LOAD_CACHE) {
            mSwip.setRefreshing(false);
        }

        // Replaces the adapter's items with the delivered list rather than appending to them.
        mAdapter.setItems((List) objects);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void didLoadDataFail(DataProvider provider, String failMsg,
                                DataConsumer.LoadingType type) {
        mSwip.setRefreshing(false);
        UIManager.getInstance().showNoticeToast(failMsg, 0);
    }

    @Override
    public boolean isNotInLoading() {
        // Reports false while no provider exists, so callers treat the fragment as busy before
        // onAttach.
        return mProvider != null && !mProvider.isLoading;
    }

    @Override
    public WPNoticeFootView getEmptyContentFooter() {
        /**
         * 不用Footer展示没有数据
         * */
        return null;
    }

    @Override
    public void footViewVisible() {

    }

    @Override
    public void onRefresh() {
        if (mProvider != null) {
            MobclickAgent.onEvent(getActivity(), "UMEDisPullRefresh", "board category");
            // An empty adapter means nothing has been shown yet, so the first pull reads the
            // cache. For example, a count of 0 leads to loadCache, and a count of 12 leads to
            // loadNew.
            if (mAdapter.getCount() == 0) {
                //是不是首次加载
                mProvider.loadCache();
            } else {
                mProvider.loadNew();
            }
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The provider only exists once onAttach has run, which is why the same null check appears
        // in isNotInLoading.
        if (mProvider != null) {
            mProvider.clearConsumer();
        }
    }

}
