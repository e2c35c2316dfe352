/*
 * Loads the select-message-user layout, injects its views, then calls initData and initView. The
 * screen acts as its own data consumer and list footer listener. Both data callbacks and
 * footViewVisible are empty, so building the empty-content footer is the only work it does.
 */
package com.vellefen.plus.ui.activity;

import android.os.Bundle;

import butterknife.ButterKnife;

import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.plus.R;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.base.SwipePlusActivity;
import com.vellefen.plus.ui.footView.WPNoticeFootView;
import com.vellefen.plus.ui.widget.WPListView;

public class SelectMessageUserActivity extends SwipePlusActivity implements DataConsumer,
        WPListView.FooterStateListener{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_messageuser);
        ButterKnife.inject(this);
        initData();
        initView();
    }


    @Override
    public void didFinishedLoadingData(DataProvider dataProvider, Object objects, LoadingType loadingType) {

    }

    @Override
    public void didLoadDataFail(DataProvider dataProvider, String s, LoadingType loadingType) {

    }

    @Override
    public WPNoticeFootView getEmptyContentFooter() {

        // Each call builds a new footer with two text lines; no icon and no action text are set
        // here.
        WPNoticeFootView wpNoticeFootView = WPNoticeFootView.newInstance(this);
        wpNoticeFootView.setMsgLine1Text(WApplication.getContext().getString(R.string.no_data_return));
        wpNoticeFootView.setMsgLine2Text(WApplication.getContext().getString(R.string.no_images));
        return wpNoticeFootView;
    }

    @Override
    public void footViewVisible() {

    }

}
