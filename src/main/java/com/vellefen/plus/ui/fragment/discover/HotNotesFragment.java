/*
 * Shows hot notes in a swipe-refresh list. A pull asks HotNotesProvider for new data, and the
 * results reach an inner DataConsumer that fills a PhotosAdapter. Provider and adapter are created
 * in onCreate, before the view; views are injected in onViewCreated and then set up in initView.
 * Tapping a note passes the provider to UIManager and opens NoteDetailActivity at that index. Only
 * one page is shown: each result marks the provider as having no more data, and footer loading is
 * disabled.
 */
package com.vellefen.plus.ui.fragment.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.umeng.analytics.MobclickAgent;
import com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.core.utils.TransactionUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.dataProvider.HotNotesProvider;
import com.vellefen.plus.model.WPNote;
import com.vellefen.plus.system.UIManager;
import com.vellefen.plus.ui.activity.NoteDetailActivity;
import com.vellefen.plus.ui.adapter.PhotosAdapter;
import com.vellefen.plus.ui.fragment.BaseFragment;
import com.vellefen.plus.ui.widget.WPListView;

import java.util.List;

public class HotNotesFragment extends BaseFragment {

    @InjectView(R.id.common_swip)
    public SwipeRefreshLayout mSwip;
    @InjectView(R.id.common_list_view)
    public WPListView mListView;
    protected PhotosAdapter mAdapter;
    protected HotNotesProvider mProvider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mDataConsumer is an instance field initialised in the constructor, so it is already
        // non-null when passed here.
        mProvider = new HotNotesProvider(mDataConsumer);
        mAdapter = new PhotosAdapter(getActivity());
        mAdapter.mItemSelectListener = new WPNote.itemSelectListener() {

            @Override
            public void onItemSelect(int index) {
                MobclickAgent.onEvent(getActivity(),"UMEHotTimelineTap");
                // The provider is shared through a static UIManager field, and the tapped position
                // travels in the extras as KEY_PARAM_INDEX.
                UIManager.mTimeLineProvider = mProvider;
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("KEY_PARAM_INDEX", index);
                intent.setClass(getActivity(), NoteDetailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                // Called right after startActivity to apply the PRESENT_UP transition.
                TransactionUtil.doAnimationWith(getActivity(), TransactionUtil.Transaction.PRESENT_UP);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_swiprefresh_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // There is no null check here because onCreate always sets mProvider.
        mProvider.clearConsumer();
    }

    @Override
    public void tabToRefresh() {
        // Scrolls to the top and starts the spinner. The injected views must already exist.
        mListView.setSelection(0);
        mSwip.startRefreshing(true);
    }

    @Override
    public void onViewAppearedFirstTime() {
        super.onViewAppearedFirstTime();
        mSwip.startRefreshing(true);
    }

    @Override
    public boolean isNotInLoading() {
        // Reports false before onCreate and while the provider's isLoading flag is set.
        return (mProvider != null) && (!mProvider.isLoading);
    }

    private void initView() {
        mListView.setAdapter(mAdapter);
        // A zero bottom margin and disabled footer loading leave the list without a load-more
        // footer.
        mListView.setBottomMargin(0);
        mListView.setDisableFooterLoading();
        mSwip.setOnRefreshListener(mOnRefreshListener);
        mSwip.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_dark,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light);
    }

    private DataConsumer mDataConsumer = new DataConsumer() {

        @SuppressWarnings("unchecked")
        @Override
        public void didFinishedLoadingData(DataProvider provider, Object obj, LoadingType type) {
            // Every result, cache or not, stops the spinner and sets isNoMoreData, so this list
            // never pages. A null or empty list keeps the current items, so an empty refresh
            // leaves the old notes on screen.
            mSwip.setRefreshing(false);
            mProvider.isNoMoreData = true;
            if (obj != null && !((List) obj).isEmpty()) {
                mAdapter.setItems((List) obj);
                mAdapter.notifyDataSetChanged();

            }
        }

        @Override
        public void didLoadDataFail(DataProvider provider, String failMsg, LoadingType type) {
            // A failure shows a long toast and also writes the message into the list's notice
            // footer, with empty texts and null for the other arguments.
            mSwip.setRefreshing(false);
            UIManager.getInstance().showNoticeToast(failMsg, Toast.LENGTH_LONG);
            mListView.setNoticeFooter(failMsg, "", null, "", null);
        }
    };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            if (mProvider != null) {
                // Each pull calls loadNew. Unlike the board lists, there is no cache-first path.
                mProvider.loadNew();
                MobclickAgent.onEvent(getActivity(),"UMEDiscoverHotRefresh");
            }
        }

        @Override
        public void onLoadMore() {

        }

    };
}
