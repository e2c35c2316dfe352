/*
 * Lists topics with pull-to-refresh and paging. onCreate injects the views, then builds a
 * TopicProvider that reports to this activity and a TopicAdapter, and initView wires both into the
 * list and refresh layout. The activity is itself the refresh listener and the footer listener: a
 * refresh calls loadNew, while load-more and a visible footer both call loadMore. Each successful
 * load replaces the adapter's topics with the provider's list and updates the footer from its
 * size; a failure stops the spinner and shows the message.
 */
package com.vellefen.plus.ui.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.plus.R;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.base.SwipePlusActivity;
import com.vellefen.plus.dataProvider.TopicProvider;
import com.vellefen.plus.system.UIManager;
import com.vellefen.plus.ui.activity.filter.adapter.TopicAdapter;
import com.vellefen.plus.ui.footView.WPNoticeFootView;
import com.vellefen.plus.ui.widget.WPListView;

import java.util.List;

public class TopicsActivity extends SwipePlusActivity implements DataConsumer, SwipeRefreshLayout.OnRefreshListener, WPListView.FooterStateListener {

	@InjectView(R.id.list_view)
	WPListView mListView;
	@InjectView(R.id.swip)
	SwipeRefreshLayout mSwipLayout;
	@InjectView(R.id.title_name)
	TextView mTitleName;
	@InjectView(R.id.back)
	ImageView mBack;

	private TopicProvider mProvider;
	private TopicAdapter mTopicAdapter;

	@OnClick(R.id.back)
	public void backOnClick() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topics);
		ButterKnife.inject(this);

		// The provider and adapter must exist before initView attaches them; the listener methods
		// below call mProvider without a null check.
		mProvider = new TopicProvider(this, this);
		mTopicAdapter = new TopicAdapter(this);

		initView();
	}

	@Override
	public void initView() {
		mListView.setBackgroundDrawable(null);
		mListView.mFooterListener = this;
		mListView.setAdapter(mTopicAdapter);

		mSwipLayout.setOnRefreshListener(this);
		mSwipLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_dark,
				android.R.color.holo_blue_light,
				android.R.color.holo_green_light);
		initListener();
	}

	@Override
	public void didFinishedLoadingData(DataProvider provider, Object objects, DataConsumer.LoadingType type) {
		// Every load replaces the whole topic list, whatever its loading type, and objects must be
		// a List or the cast fails.
		mTopicAdapter.setTopics((List) objects);
		mTopicAdapter.notifyDataSetChanged();
		mSwipLayout.setRefreshing(false);
		mListView.changeFooterView(((List) objects).size());
	}

	@Override
	public void didLoadDataFail(DataProvider provider, String failMsg, DataConsumer.LoadingType type) {
		mSwipLayout.setRefreshing(false);
		UIManager.getInstance().showNoticeToast(failMsg, 0);
		mListView.setNoticeFooter(failMsg, "", null, "", null);
	}

	@Override
    public WPNoticeFootView getEmptyContentFooter() {
        WPNoticeFootView wpNoticeFootView = WPNoticeFootView.newInstance(this);
        // The icon, first line and action button are all set to null, leaving the no-result string
        // as the only content supplied.
        wpNoticeFootView.setIcon(null);
        wpNoticeFootView.setMsgLine1Text(null);
        wpNoticeFootView.setMsgLine2Text(WApplication.getContext().getString(R.string.no_result_find));
        wpNoticeFootView.setActionBtnText(null, null);
        return wpNoticeFootView;
    }

	@Override
	public void footViewVisible() {
		// Both this and onLoadMore end in the same loadMore call, so paging can be requested from
		// either path.
		mProvider.loadMore();
	}

	@Override
	public void onRefresh() {
		mProvider.loadNew();
	}

	@Override
	public void onLoadMore() {
		mProvider.loadMore();
	}

    @Override
    public void onViewAppearedFirstTime() {
        super.onViewAppearedFirstTime();
        mSwipLayout.startRefreshing(true);
    }

}
