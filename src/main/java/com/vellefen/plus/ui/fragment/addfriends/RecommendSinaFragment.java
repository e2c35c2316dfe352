/*
 * Lists recommended users together with Sina friends of the current account, and lets the user
 * follow them or invite a Sina-only user by a Sina post. A refresh first loads Sina users through
 * SinaUserProvider and sinaDataConsumer, then, whether that worked or not, loads recommendations
 * through RecommendSinaUserProvider; didFinishedLoadingData merges both into mAllList,
 * recommendations first. Paging only asks the Sina provider for more. Binding a Sina account and
 * renewing an expired session both go through SinaAuthManagerActivity with request code 10013,
 * whose OK result starts a fresh refresh.
 */
package com.vellefen.plus.ui.fragment.addfriends;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.core.utils.StringUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.dataProvider.RecommendSinaUserProvider;
import com.vellefen.plus.dataProvider.SinaUserProvider;
import com.vellefen.plus.model.WPUser;
import com.vellefen.plus.network.VellefenPlusApi;
import com.vellefen.plus.manager.ThirdShareManager;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.plus.system.UIManager;
import com.vellefen.plus.ui.activity.SinaAuthManagerActivity;
import com.vellefen.plus.ui.activity.SinaShareDialogActivity;
import com.vellefen.plus.ui.adapter.UsersAdapter;
import com.vellefen.plus.ui.footView.WPNoticeFootView;
import com.vellefen.plus.ui.fragment.BaseFragment;
import com.vellefen.plus.ui.popwin.SharePopWindow;
import com.vellefen.plus.ui.widget.CustomDialog;
import com.vellefen.plus.ui.widget.WPListView;

import java.util.ArrayList;
import java.util.List;

public class RecommendSinaFragment extends BaseFragment implements DataConsumer,SwipeRefreshLayout.OnRefreshListener, WPListView.FooterStateListener {
    /**
     * Latest recommendation results; replaced, not appended, on each load.
     */
    private List<WPUser> mRecommendList = new ArrayList<WPUser>();
    /**
     * Latest Sina user list; keeps its previous value when a Sina load fails.
     */
    private List<WPUser> mSinaList = new ArrayList<WPUser>();
    /**
     * The list the adapter shows and item clicks index into: rebuilt in place as recommendations
     * followed by Sina users.
     */
    private List<WPUser> mAllList = new ArrayList<WPUser>();
    private RecommendSinaUserProvider mProvider;
    private SinaUserProvider mSinaProvider;

    private UsersAdapter mAdapter;
    /**
     * Sina uid and token of the current account, re-read from its settings on attach and on each
     * refresh that finds a valid session.
     */
    long sinaId;
    String accessToken;

    @InjectView(R.id.swip)
    SwipeRefreshLayout mSwip;
    @InjectView(R.id.list_view)
    WPListView mListView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recomment, container, false);
        ButterKnife.inject(this, view);
        initView();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Without a valid session mSinaProvider stays null until a later onRefresh finds one.
        if(SinaAuthManagerActivity.isSessionValid()) {
            // The stored uid is a string; Long.parseLong throws NumberFormatException if it is not
            // numeric.
            sinaId = Long.parseLong(AccountStore.getInstance().getCurrentAccount(getActivity()).getUserSettings().getSinaAccessToken().getUid());
            accessToken = AccountStore.getInstance().getCurrentAccount(getActivity()).getUserSettings().getSinaAccessToken().getToken();
            mSinaProvider = new SinaUserProvider(sinaDataConsumer,sinaId,accessToken);
        }
        mProvider = new RecommendSinaUserProvider(this,AccountStore.getCurUid(getActivity()));
        mAdapter = new UsersAdapter(getActivity(),3);
    }


    private void initView() {
        mListView.setBottomMargin(Utils.dpToPix(56));
        mListView.setAdapter(mAdapter);
        mListView.mFooterListener = this;
        //setting reset indicator colors
        mSwip.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_dark,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light);

        mSwip.setProgressBottomMargin(Utils.dpToPix(56));
        mSwip.setOnRefreshListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes mAllList directly, which matches the adapter because the
                // adapter was given mAllList.
                final WPUser item = mAllList.get(position);
                // user type 1 is a Sina user without an account here: invite instead of follow
                if(!(item.getUserType() == 1)){
                    // The add button is hidden before the request is sent and shown again if the
                    // request fails.
                    final View addBtn = view.findViewById(R.id.userlist_add_friends);
                    addBtn.setVisibility(View.GONE);
                    // For a blocked user no request is sent, only a toast is shown, and the button
                    // hidden above stays hidden.
                    if (!item.isBlocked()) {
                        // Only the error path acts on the button; a successful follow just logs
                        // and leaves it hidden.
                        VellefenPlusApi.followUser(AccountStore.getCurUid(getActivity()), item.getUserId(), "follow", 0, new RequestListener<String>() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Utils.syso("1");
                                addBtn.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onResponse(String response) {
                                Utils.syso("2");
                            }
                        });
                    }else{
                        Toast.makeText(getActivity(), getResources().getString(R.string.be_blocked), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // The invite reads '@' plus the chosen user's name, a space, the invite text
                    // and the current account's name; for a user named N it starts '@N '.
                    final String content = "@"+mAdapter.getItems().get(position).getName()+" "+getResources().getString(R.string.invite_sina_user_content)+
                            AccountStore.getInstance().getCurrentAccount(getActivity()).getName();

                    // Cancel just closes the dialog; confirm hands the text to clickOnSend, which
                    // checks it before posting.
                    new CustomDialog.Builder(getActivity())
                            .setMessage(content)
                            .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            clickOnSend(content);
                                        }
                                    }
                            ).create().show();
                }
            }
        });
    }

    public void tabToRefresh(){
        if(mListView != null)
            mListView.setSelection(0);
        // Unlike mListView, mSwip is used without a check, so this must run after onCreateView.
        mSwip.startRefreshing(true);
    }


    @Override
    public void didFinishedLoadingData(DataProvider provider, Object object, LoadingType type) {
        // Recommendations are the last step of a refresh, so by now mSinaList holds the Sina
        // result or, after a Sina failure, the previous one.
        mRecommendList = (List<WPUser>) object;
        if(mAllList!=null){
            mAllList.clear();
        }
        // Example: 3 recommendations and 5 Sina users give 8 rows, recommendations at positions 0
        // to 2 and Sina users at 3 to 7, and the footer is told 8.
        mAllList.addAll(mRecommendList);
        mAllList.addAll(mSinaList);
        mAdapter.setmUsers(mAllList);
        mAdapter.notifyDataSetChanged();
        mSwip.setRefreshing(false);
        mListView.changeFooterView(mAllList.size());
    }

    @Override
    public void didLoadDataFail(DataProvider provider, String errMsg, LoadingType type) {
        // A failed recommendation load ends the refresh: indicator off, error shown as a toast and
        // in the footer.
        mSwip.setRefreshing(false);
        UIManager.getInstance().showNoticeToast(errMsg, 1);
        mListView.setNoticeFooter(errMsg,"",null,"",null);
    }

    /**
     * Receives SinaUserProvider results and picks the next step by LoadingType; other types are
     * ignored.
     */
    private DataConsumer sinaDataConsumer = new DataConsumer() {
        @Override
        public void didFinishedLoadingData(DataProvider provider, Object object , LoadingType type) {
            // On a new load, success and failure both continue with the recommendation load, so
            // recommendations still appear when Sina fails.
            if (type == LoadingType.LOAD_NEW) {
                mSinaList = (List<WPUser>) object;
                mProvider.loadNew();
            } else if (type == LoadingType.LOAD_MORE) {
                // The list returned for the next page replaces mSinaList before mAllList is
                // rebuilt from both lists.
                mSinaList = (List<WPUser>) object;
                if(mAllList!=null){
                    mAllList.clear();
                }
                mAllList.addAll(mRecommendList);
                mAllList.addAll(mSinaList);
                mAdapter.setmUsers(mAllList);
                mAdapter.notifyDataSetChanged();
                mSwip.setRefreshing(false);
                // The footer is told the size of the Sina page just received, not of the merged
                // list.
                mListView.changeFooterView(((List<WPUser>) object).size());
            }
        }

        @Override
        public void didLoadDataFail(DataProvider provider, String errMsg , LoadingType type) {
            if (type == LoadingType.LOAD_NEW) {
                mProvider.loadNew();
            } else if (type == LoadingType.LOAD_MORE) {
                // Only a failed page load reports the error; the rows already in mAllList stay in
                // the adapter.
                mSwip.setRefreshing(false);
                UIManager.getInstance().showNoticeToast(errMsg, 1);
                mListView.setNoticeFooter(errMsg, "", null, "", null);
            }
        }
    };

    @Override
    public void onRefresh() {
        // Both the account's bind flag and a valid session are required; otherwise the indicator
        // stops, the footer is told 0, and no recommendation load starts.
        boolean isBindSina = AccountStore.getInstance().getCurrentAccount(getActivity()).getUserSettings().isBindSina();
        if(isBindSina && SinaAuthManagerActivity.isSessionValid()) {
            sinaId = Long.parseLong(AccountStore.getInstance().getCurrentAccount(getActivity()).getUserSettings().getSinaAccessToken().getUid());
            accessToken = AccountStore.getInstance().getCurrentAccount(getActivity()).getUserSettings().getSinaAccessToken().getToken();
            // A new provider per refresh picks up the token just read.
            mSinaProvider = new SinaUserProvider(sinaDataConsumer,sinaId,accessToken);
            mSinaProvider.loadNew();
        }else{
            mSwip.setRefreshing(false);
            mListView.changeFooterView(0);
        }
    }

    @Override
    public void onLoadMore() {
        // Only the Sina list pages; this needs mSinaProvider, which exists only once onAttach or
        // onRefresh saw a valid session.
        mSinaProvider.loadMore();
    }

    @Override
    public WPNoticeFootView getEmptyContentFooter() {
        // An unbound account gets a bind button instead of the no-more-users text; its result
        // comes back to onActivityResult under request code 10013.
        boolean isBindSina = AccountStore.getInstance().getCurrentAccount(getActivity()).getUserSettings().isBindSina();
        WPNoticeFootView wpNoticeFootView;
        if(isBindSina){
            wpNoticeFootView = WPNoticeFootView.newInstance(getActivity());
            wpNoticeFootView.setIcon(null);
            wpNoticeFootView.setMsgLine1Text(null);
            wpNoticeFootView.setMsgLine2Text(WApplication.getContext().getString(R.string.no_more_user_return));
        }else{
            wpNoticeFootView = WPNoticeFootView.newInstance(getActivity());
            wpNoticeFootView.setIcon(null);
            wpNoticeFootView.setMsgLine1Text(null);
            wpNoticeFootView.setMsgLine2Text(WApplication.getContext().getString(R.string.no_bind_account));
            wpNoticeFootView.setActionBtnText(WApplication.getContext().getString(R.string.bind_sina_account), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(getActivity(), SinaAuthManagerActivity.class),10013);
                }
            });

        }
        return wpNoticeFootView;
    }

    @Override
    public void footViewVisible() {
        // Reaching the footer also pages the Sina list, with the same need for mSinaProvider as
        // onLoadMore.
        mSinaProvider.loadMore();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Either provider may be missing: mProvider if onAttach never ran, mSinaProvider if no
        // valid session was seen.
        if(mProvider != null)
            mProvider.clearConsumer();
        if(mSinaProvider != null)
            mSinaProvider.clearConsumer();
    }

    @Override
    public void onViewAppearedFirstTime() {
        super.onViewAppearedFirstTime();
        mSwip.startRefreshing(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        // Only an OK result for request 10013 acts: the footer loading view is removed and
        // tabToRefresh scrolls to the top and restarts the refresh.
        if (resultCode == activity.RESULT_OK) {
            if(requestCode == 10013){
                mListView.removeFooterLoadingView();
                tabToRefresh();
            }
        }
    }

    public void clickOnSend(String contentStr){
        String content = contentStr;
        // Checks run in the order empty, too long, session valid; the first that fails shows its
        // toast and stops.
        if(StringUtil.isEmpty(content)){
            UIManager.getInstance().showNoticeToast(WApplication.getContext().getString(R.string.content_no_empty), 0);
            return;
        }
        // Length is measured with Utils.getContentCount and compared with
        // SinaShareDialogActivity.MAX_SIZE; a count equal to the limit passes.
        if(Utils.getContentCount(content) > SinaShareDialogActivity.MAX_SIZE){
            UIManager.getInstance().showNoticeToast(WApplication.getContext().getString(R.string.content_too_long), 0);
            return;
        }

        if(!SinaAuthManagerActivity.isSessionValid()){
            UIManager.getInstance().showNoticeToast(WApplication.getContext().getString(R.string.sina_auth_overtime), 0);
            // After re-authorising, onActivityResult refreshes the list but the invite is not sent
            // again; the user must pick it once more.
            this.startActivityForResult(new Intent(getActivity(), SinaAuthManagerActivity.class), 10013);
            return;
        }
        // The result listener is set before share2Sina so it is in place when this share reports
        // back.
        ThirdShareManager.getInstance().setShareResultListener(
                new SharePopWindow.SimpleShareItemClickListener.MyShareResultListener());
        ThirdShareManager.getInstance().share2Sina(content);
    }
}
