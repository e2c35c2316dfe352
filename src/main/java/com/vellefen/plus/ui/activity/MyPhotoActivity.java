/*
 * Shows a pull-to-refresh list of photo notes from MyLikePhotoProvider for the current account's
 * uid, and opens a paged detail screen when one is tapped. onCreate binds the views, builds the
 * provider and adapter in initData, then hooks them to the list and refresh layout in initView.
 * The provider reports back through the DataConsumer callbacks, which replace the adapter's items
 * and stop the spinner. Pulling, the load-more gesture and a visible footer all ask the provider
 * for data, and a tap hands the provider on to NoteDetailActivity through
 * UIManager.mTimeLineProvider.
 */
package com.vellefen.plus.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.core.utils.TransactionUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.base.SwipePlusActivity;
import com.vellefen.plus.dataProvider.MyLikePhotoProvider;
import com.vellefen.plus.model.WPNote;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.plus.system.UIManager;
import com.vellefen.plus.ui.adapter.PhotosAdapter;
import com.vellefen.plus.ui.footView.WPNoticeFootView;
import com.vellefen.plus.ui.widget.WPListView;

import java.util.List;

/**
 * 展现自己喜欢的照片
 */
public class MyPhotoActivity extends SwipePlusActivity implements DataConsumer, WPListView.FooterStateListener {

    @InjectView(R.id.title_name)
    TextView mTitleName;
    @InjectView(R.id.back)
    ImageView mBack;
    @InjectView(R.id.swip)
    SwipeRefreshLayout mSwip;
    @InjectView(R.id.list_view)
    WPListView mListView;
    /**
     * Created in initData with this activity as its consumer; it is lent to NoteDetailActivity on
     * a tap and drops this consumer in onDestroy.
     */
    private MyLikePhotoProvider mProvider;
    private PhotosAdapter mAdapter;

    @OnClick(R.id.back)
    public void backClick() {
        finish();
    }

    /**
     * Order matters here: ButterKnife.inject fills the view fields that initView touches, and
     * initData must come before initView, or setAdapter would be handed a null mAdapter.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myphoto);
        ButterKnife.inject(this);
        initData();
        initView();
    }



    @Override
    public void onViewAppearedFirstTime() {
        super.onViewAppearedFirstTime();
        // The refresh layout is started once, when the view first shows; both provider callbacks
        // end it with setRefreshing(false).
        mSwip.startRefreshing(true);
    }

    @Override
    public void initView() {
        super.initView();
        mListView.setBottomMargin(Utils.dpToPix(0));
        mListView.setAdapter(mAdapter);
        // Registers this activity in its FooterStateListener role with the list; onDestroy clears
        // it again.
        mListView.mFooterListener = this;
        mSwip.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_dark,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light);
        mSwip.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(mProvider != null) mProvider.loadNew();
            }
            @Override
            public void onLoadMore() {
                if(mProvider != null) mProvider.loadMore();
            }

        } );
    }

    @Override
    public void initData() {
        mProvider = new MyLikePhotoProvider( this, this, null, AccountStore.getCurUid(this));
        mAdapter = new PhotosAdapter(this);
        mAdapter.mItemSelectListener = new WPNote.itemSelectListener() {
            @Override
            public void onItemSelect(int index) {
                // Publishes the provider in a static that NoteDetailActivity takes over, becoming
                // its consumer and clearing the static; the index picks the starting page, so
                // index 3 opens the fourth note.
                UIManager.mTimeLineProvider = mProvider;
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt(NoteDetailActivity.KEY_PARAM_INDEX, index);
                intent.setClass(MyPhotoActivity.this, NoteDetailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                TransactionUtil.doAnimationWith(MyPhotoActivity.this, TransactionUtil.Transaction.GROW_FADE);
            }
        };
    }


    @Override
    public void didFinishedLoadingData(DataProvider provider, Object objects, DataConsumer.LoadingType loadingType) {
        // Every successful load, new or more, replaces the adapter's items with the list the
        // provider sends; its size then goes to the footer, so an empty result passes 0 to
        // changeFooterView.
        mAdapter.setItems((List<WPNote>) objects);
        mAdapter.notifyDataSetChanged();
        mSwip.setRefreshing(false);
        mListView.changeFooterView(((List<WPNote>) objects).size());
    }

    @Override
    public void didLoadDataFail(DataProvider provider, String failMsg, DataConsumer.LoadingType loadingType) {
        mSwip.setRefreshing(false);
        UIManager.getInstance().showNoticeToast(failMsg, 1);
        // The failure message is shown twice: in a toast and as the list's footer notice.
        mListView.setNoticeFooter(failMsg, "", null, "", null);
    }

    @Override
    public WPNoticeFootView getEmptyContentFooter() {
        WPNoticeFootView wpNoticeFootView = WPNoticeFootView.newInstance(this);
        wpNoticeFootView.setMsgLine2Text(WApplication.getContext().getString(R.string.notice_no_like_photo));
        return wpNoticeFootView;
    }

    @Override
    public void footViewVisible() {
        // Reaching the footer asks for the next page, just like the refresh layout's load-more
        // callback.
        if(mProvider != null) mProvider.loadMore();
    }

    @Override
    protected void onDestroy() {
        // Clears the handoff static in case no detail screen took the provider, then detaches this
        // activity as consumer so later loads no longer reach its destroyed views.
        if(mProvider != null) UIManager.mTimeLineProvider = null;
        mListView.mFooterListener = null;
        if(mProvider != null) mProvider.clearConsumer();
        mAdapter.setItems(null);
        mAdapter.mItemSelectListener = null;
        super.onDestroy();
    }
}
