/*
 * Shows a list of Sina users from SinaUserProvider; tapping one confirms and posts an invitation
 * weibo that mentions them, and a separate button shares an invitation to WeChat. onCreate
 * inflates the layout, injects views and runs initView, which reads the current account's Sina uid
 * and token and builds the provider, adapter and refresh layout. Refreshes go through onRefresh to
 * loadNew, and a visible footer goes to loadMore; the provider answers through
 * didFinishedLoadingData or didLoadDataFail. When Sina authorization is missing or expired,
 * SinaAuthManagerActivity is started with request code 10013, and a RESULT_OK reply restarts the
 * refresh.
 */
package com.vellefen.plus.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.key.Constant;
import com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.core.utils.StringUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.base.SwipePlusActivity;
import com.vellefen.plus.dataProvider.SinaUserProvider;
import com.vellefen.plus.model.WPUser;
import com.vellefen.plus.manager.ThirdShareManager;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.plus.system.UIManager;
import com.vellefen.plus.ui.adapter.UsersAdapter;
import com.vellefen.plus.ui.footView.WPNoticeFootView;
import com.vellefen.plus.ui.popwin.SharePopWindow;
import com.vellefen.plus.ui.widget.CustomDialog;
import com.vellefen.plus.ui.widget.WPListView;

import java.util.List;

/**
 * Acts as the provider's consumer, the refresh layout's listener and the list's footer listener,
 * so all loading callbacks arrive here.
 */
public class InviteSinaUserActivity extends SwipePlusActivity implements DataConsumer, SwipeRefreshLayout.OnRefreshListener, WPListView.FooterStateListener {

    @InjectView(R.id.swip)
    SwipeRefreshLayout mSwip;

    @InjectView(R.id.list_view)
    WPListView mListView;

    private SinaUserProvider mProvider;
    private UsersAdapter mAdapter;
    /**
     * Filled once in initView from the current account's Sina token and passed to the provider;
     * later re-authorization does not update them.
     */
    long sinaId;
    String accessToken;

    @OnClick(R.id.back)
    public void backOnClick() {
        finish();
    }

    @OnClick(R.id.add_weixin)
    public void addWeiXin() {

        // Replaces the share listener held by the ThirdShareManager singleton, so any listener set
        // earlier, such as the one set in clickOnSend, stops receiving results.
        ThirdShareManager.getInstance().setShareResultListener(new ThirdShareManager.ShareResultListener() {
            @Override
            public void onSuccess(int type, String typeStr, String callback) {
            }

            @Override
            public void onError(int what, String from, String errorMsg) {
                //分享失败
                UIManager.getInstance().showNoticeToast(errorMsg, 0);
            }
        });

        // The message names the current account and links to Constant.WEICOPLUS_URL; the second
        // argument is passed as an empty string.
        ThirdShareManager.getInstance().share2Weixin("这里有很多想和你分享的瞬间，还有我亲手拍的视频。来看看我的Weico+(微可拍)吧！(我的ID:@" + AccountStore.getInstance().getCurrentAccount(this.getApplicationContext()).getName() + " ) 下载: ", "", Constant.WEICOPLUS_URL);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_sina_user);
        ButterKnife.inject(this);
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 10013 is the request code used both by clickOnSend and by the empty footer's bind
            // button, so both auth flows end here.
            case 10013:
                switch (resultCode) {
                    case RESULT_OK:
                        mListView.removeFooterLoadingView();
                        if (mListView != null){
                            mListView.setSelection(0);
                        }
                        // mSwip has this activity as its refresh listener, so a successful
                        // authorization reloads the list from the top.
                        mSwip.startRefreshing(true);
                        break;
                    case RESULT_CANCELED:
                        UIManager.getInstance().showNoticeToast(WApplication.getContext().getString(R.string.auth_cancel),
                                0);
                        break;
                    case RESULT_FIRST_USER:
                        UIManager.getInstance().showNoticeToast(WApplication.getContext().getString(R.string.authrize_fail),
                                0);
                        break;

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void initView() {

        // parseLong throws NumberFormatException if the stored uid is not a decimal long.
        sinaId = Long.parseLong(AccountStore.getInstance().getCurrentAccount(this).getUserSettings().getSinaAccessToken().getUid());
        accessToken = AccountStore.getInstance().getCurrentAccount(this).getUserSettings().getSinaAccessToken().getToken();

        mProvider = new SinaUserProvider(this, sinaId, accessToken);
        mAdapter = new UsersAdapter(this, 3);
        // The list and the refresh progress (see setProgressBottomMargin below) both keep a 56dp
        // bottom margin.
        mListView.setBottomMargin(Utils.dpToPix(56));
        mListView.setAdapter(mAdapter);
        mListView.mFooterListener = this;

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // Message is "@" plus the tapped user's name, the invitation text, then the
                // current account's name; position indexes the adapter's current item list.
                final String content = "@" + mAdapter.getItems().get(position).getName() + " " + getResources().getString(R.string.invite_sina_user_content) + AccountStore.getInstance().getCurrentAccount(InviteSinaUserActivity.this).getName();
                new CustomDialog.Builder(InviteSinaUserActivity.this)
                        .setMessage(content)
                        .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //Do nothing
                            }
                        })
                        .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //邀请发微博
                                clickOnSend(content);
                            }
                        }).create().show();
            }
        });

        mSwip.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_dark,
                android.R.color.holo_blue_light, android.R.color.holo_green_light);
        mSwip.setProgressBottomMargin(Utils.dpToPix(56));
        mSwip.setOnRefreshListener(this);
        // Turning the layout off blocks the pull gesture, so refreshes start only from
        // onViewAppearedFirstTime and from onActivityResult.
        mSwip.setEnabled(false);
    }

    /**
     * 校验内容并分享到新浪微博
     */
    public void clickOnSend(String content) {
        // Checks run in order: empty text, then too long, then expired session; each shows a toast
        // and returns without sharing.
        if (StringUtil.isEmpty(content)) {
            UIManager.getInstance().showNoticeToast(WApplication.getContext().getString(R.string.content_no_empty),
                    0);
            return;
        }

        // Length is measured by Utils.getContentCount, not String.length, and must not exceed
        // SinaShareDialogActivity.MAX_SIZE.
        if (Utils.getContentCount(content) > SinaShareDialogActivity.MAX_SIZE) {
            UIManager.getInstance().showNoticeToast(WApplication.getContext().getString(R.string.content_too_long),
                    0);
            return;
        }

        if (!SinaAuthManagerActivity.isSessionValid()) {
            UIManager.getInstance().showNoticeToast(WApplication.getContext().getString(R.string.sina_auth_overtime),
                    0);
            // The content is not kept, so after authorization the user must tap a user again to
            // send.
            startActivityForResult(new Intent(this, SinaAuthManagerActivity.class), 10013);
            return;
        }
        ThirdShareManager.getInstance().setShareResultListener(new SharePopWindow.SimpleShareItemClickListener.MyShareResultListener());
        ThirdShareManager.getInstance().share2Sina(content);

    }

    @Override
    public void didFinishedLoadingData(DataProvider provider, Object objects, LoadingType type) {
        // Each result replaces the adapter's whole list whatever the LoadingType; the cast assumes
        // the provider delivers a List of WPUser.
        mAdapter.setmUsers((List<WPUser>) objects);
        mAdapter.notifyDataSetChanged();
        mSwip.setRefreshing(false);
        // The footer is given the size of the list just set.
        mListView.changeFooterView(((List<WPUser>) objects).size());
    }

    @Override
    public void didLoadDataFail(DataProvider provider, String failMsg, LoadingType type) {
        mSwip.setRefreshing(false);
        UIManager.getInstance().showNoticeToast(failMsg, 1);
        // The failure text is shown both in a toast and in the list footer.
        mListView.setNoticeFooter(failMsg, "", null, "", null);
    }

    @Override
    public WPNoticeFootView getEmptyContentFooter() {
        // A bound account that has run out of users gets a plain notice; an unbound one gets a
        // notice plus a button that opens Sina authorization.
        boolean isbind = AccountStore.getInstance().getCurrentAccount(this).getUserSettings().isBindSina();
        WPNoticeFootView wpNoticeFootView;
        if (isbind) {
            wpNoticeFootView =
                    WPNoticeFootView.newInstance(this);
            wpNoticeFootView.setIcon(null);
            wpNoticeFootView.setMsgLine1Text(null);
            wpNoticeFootView.setMsgLine2Text(WApplication.getContext().getString(R.string.no_more_user_return));
        } else {
            wpNoticeFootView =
                    WPNoticeFootView.newInstance(this);
            wpNoticeFootView.setIcon(null);
            wpNoticeFootView.setMsgLine1Text(null);
            wpNoticeFootView.setMsgLine2Text(WApplication.getContext().getString(R.string.no_bind_account));
            wpNoticeFootView.setActionBtnText(WApplication.getContext().getString(R.string.bind_sina_account), new View.OnClickListener
                    () {
                @Override
                public void onClick(View view) {
                    // Uses the same request code 10013, so a successful bind triggers the refresh
                    // in onActivityResult.
                    startActivityForResult(new Intent(InviteSinaUserActivity.this, SinaAuthManagerActivity.class)
                            , 10013);
                }
            });
        }

        return wpNoticeFootView;
    }

    @Override
    public void footViewVisible() {
        // A visible footer and onLoadMore both lead to loadMore.
        mProvider.loadMore();
    }

    @Override
    public void onRefresh() {
        boolean isbind = AccountStore.getInstance().getCurrentAccount(this).getUserSettings().isBindSina();
        // Without a bound account or a valid session, nothing is fetched: the indicator stops and
        // the footer is set for zero items.
        if (!isbind || !SinaAuthManagerActivity.isSessionValid()) {

            mSwip.setRefreshing(false);
            mListView.changeFooterView(0);
        } else {
            mProvider.loadNew();
        }
    }

    @Override
    public void onLoadMore() {
        mProvider.loadMore();
    }

    @Override
    protected void onDestroy() {
        if (mProvider != null) {
            // Detaches this activity from the provider before destruction; the null check covers
            // an onCreate that failed before initView set mProvider.
            mProvider.clearConsumer();
        }
        super.onDestroy();
    }

    @Override
    public void onViewAppearedFirstTime() {
        super.onViewAppearedFirstTime();
        // The first list load starts here, because the pull gesture is turned off in initView.
        mSwip.startRefreshing(true);
    }
}
