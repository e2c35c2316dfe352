/*
 * Lists board categories in a swipe-refresh list with no paging. On attach it creates the
 * CategoryAdapter and a CategoriesProvider that reports back to this fragment; onCreateView
 * inflates the layout and injects the views, and onViewCreated wires refresh and the list. A pull
 * loads the cache while the list is empty and new data otherwise, and each result replaces all
 * adapter items. onLoadMore and footViewVisible do nothing, and the provider's consumer is cleared
 * on destroy.
 */
package com.vellefen.plus.ui.fragment.discover;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.umeng.analytics.MobclickAgent;
import com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.dataProvider.CategoriesProvider;
import com.vellefen.plus.system.UIManager;
import com.vellefen.plus.ui.adapter.CategoryAdapter;
import com.vellefen.plus.ui.footView.WPNoticeFootView;
import com.vellefen.plus.ui.fragment.BaseFragment;
import com.vellefen.plus.ui.widget.WPListView;

import java.util.List;

public class BoardCategoryFragment extends BaseFragment implements DataConsumer, SwipeRefreshLayout.OnRefreshListener, WPListView.FooterStateListener {


    CategoryAdapter mAdapter;
    @InjectView(R.id.swip)
    SwipeRefreshLayout mSwip;
    @InjectView(R.id.list_view)
    WPListView mListView;
    CategoriesProvider mProvider;

    @Override
    public void tabToRefresh() {
        // Needs the injected views, so this only works once onCreateView has run. It jumps to the
        // first row, then shows the refresh indicator.
        mListView.setSelection(0);
        mSwip.startRefreshing(true);
    }

    @Override
    public void onViewAppearedFirstTime() {
        super.onViewAppearedFirstTime();
        mSwip.startRefreshing(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fragment_category, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Adapter and provider exist from attach onward, before any view, so later callbacks can
        // use them.
        mAdapter = new CategoryAdapter(getActivity());
        mProvider = new CategoriesProvider(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSwip.setOnRefreshListener(this);
        mSwip.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_dark,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light);
        // Clears the background drawable of the whole activity window, not only of this fragment.
        getActivity().getWindow().getDecorView().setBackgroundDrawable(null);
        // A 5dp-high empty FrameLayout serves as a spacer footer below the last category. Footer
        // loading is then disabled and no footer listener is set.
        FrameLayout footerView = new FrameLayout(getActivity());
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                Utils.dpToPix(5));
        footerView.setLayoutParams(params);
        mListView.addFooterView(footerView);
        mListView.setDisableFooterLoading();
        mListView.setAdapter(mAdapter);
        mListView.setFooterListener(null);
    }

    @Override
    public void didFinishedLoadingData(DataProvider provider, Object objects, LoadingType type) {
        // A cache result leaves the spinner as it is, and any other load type stops it. In both
        // cases objects must be a List, and it replaces the whole adapter content.
        if (type != LoadingType.LOAD_CACHE) {
            mSwip.setRefreshing(false);
        }
        mAdapter.setItems((List) objects);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void didLoadDataFail(DataProvider provider, String failMsg, LoadingType type) {
        // A failure stops the spinner and shows the provider's message in a short toast. Items
        // already shown stay.
        mSwip.setRefreshing(false);
        UIManager.getInstance().showNoticeToast(failMsg, Toast.LENGTH_SHORT);
    }

    @Override
    public WPNoticeFootView getEmptyContentFooter() {
        return null;
    }

    @Override
    public void onRefresh() {
        if (mProvider != null) {
            MobclickAgent.onEvent(getActivity(), "UMEDisPullRefresh", "board category");
            // An empty adapter (0 rows) means nothing has shown yet, so the cache is read. With 1
            // or more rows, a pull asks for new data instead.
            if (mAdapter.getCount() == 0)
                mProvider.loadCache();
            else
                mProvider.loadNew();
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mProvider is null only if the fragment was never attached, so the check guards that
        // case.
        if (mProvider != null) {
            mProvider.clearConsumer();
        }
    }

    @Override
    public void footViewVisible() {

    }

    @Override
    public boolean isNotInLoading() {
        // Reports idle only if a provider exists and its isLoading flag is false. Before attach it
        // returns false.
        return (mProvider != null) && (!mProvider.isLoading);
    }

}
