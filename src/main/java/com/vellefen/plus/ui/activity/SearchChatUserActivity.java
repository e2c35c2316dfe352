/*
 * Lets the user search among the accounts they follow and open a chat with one. Two providers
 * report back to the activity as a DataConsumer. UsersProvider loads the full following list for
 * refresh and paging, and UserFollowingSearchProvider returns keyword matches.
 * didFinishedLoadingData tells them apart by type and fills one SearchUserAdapter. Text typed in
 * mInput drives doSearch, which uses the shared state mNoMoreResult and followingList to skip a
 * request or reuse the cached list. Views must be injected before initView, initListener and
 * initAdapter run.
 */
package com.vellefen.plus.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.core.utils.TransactionUtil;
import com.vellefen.lightroom.core.util.StringUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.base.BasePlusActivity;
import com.vellefen.plus.dataProvider.UserFollowingSearchProvider;
import com.vellefen.plus.dataProvider.UsersProvider;
import com.vellefen.plus.model.UserSearchVo;
import com.vellefen.plus.model.WPUser;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.plus.system.UIManager;
import com.vellefen.plus.ui.adapter.SearchUserAdapter;
import com.vellefen.plus.ui.footView.WPNoticeFootView;
import com.vellefen.plus.ui.widget.WPListView;

import java.util.ArrayList;
import java.util.List;

public class SearchChatUserActivity extends BasePlusActivity implements
        SwipeRefreshLayout.OnRefreshListener, DataConsumer {


    @InjectView(R.id.search_chatuser_cancel)
    TextView mCancel;
    @InjectView(R.id.search_chatuser_input)
    EditText mInput;
    @InjectView(R.id.search_chatuser_list)
    WPListView mListView;
    @InjectView(R.id.search_chatuser_swip)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @InjectView(R.id.search_loading)
    RelativeLayout mLoading;
    /**
     * Protected so that a subclass can supply its own adapter from initAdapter. Both result
     * branches in didFinishedLoadingData write into it.
     */
    protected SearchUserAdapter mUserAdapter;
    protected UsersProvider mUserFollowingProvider;
    protected UserFollowingSearchProvider mUserFollowingSearchProvider;
    /**
     * Following list converted to UserSearchVo. It is null until the first UsersProvider result
     * arrives, and doSearch reuses it when the key is cleared.
     */
    private List<UserSearchVo> followingList;
    /**
     * Starts empty rather than null, so the length comparison and the isEmpty checks work before
     * the first keystroke.
     */
    private String mSearchKey = "";
    /**
     * True when the last keyword search returned zero rows. It is cleared when the cached
     * following list is shown again.
     */
    private boolean mNoMoreResult;
    private String currentUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Goes through the overridable hook, so SearchFriendActivity can supply a layout that also
        // has the selected strip and the OK view.
        setContentView();
        // Must come after the layout is set and before initView and initListener use the injected
        // fields, which would otherwise still be null.
        ButterKnife.inject(this);
        initView();
        initListener();
        currentUserId = AccountStore.getCurUid(this);
        // type 2: users followed by the current account
        mUserFollowingProvider = new UsersProvider(this, 2, currentUserId, currentUserId, null);
        // The listeners registered above read the provider fields only when an event fires, so the
        // providers can be created after initListener.
        mUserFollowingSearchProvider = new UserFollowingSearchProvider(this);
        // mListView has no adapter until this call.
        initAdapter();
    }

    protected void initAdapter() {
        mUserAdapter = new SearchUserAdapter(this);
        mListView.setAdapter(mUserAdapter);
    }

    protected void setContentView() {
        setContentView(R.layout.activity_search_chatuser);
    }


    @Override
    public void initView() {
        int loadTopMargin = 0;
        int loadBottomMargin = 0;
        mListView.setBackgroundDrawable(null);
        mSwipeRefreshLayout.setProgressTopMargin(loadTopMargin);
        mSwipeRefreshLayout.setProgressBottomMargin(loadBottomMargin);
        mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_dark, android.R.color.holo_blue_light,
                android.R.color.holo_green_light);
    }

    /**
     * With an empty key, this shows the cached following list if there is one; otherwise it shows
     * the loading overlay and the refresh spinner. In both cases it also asks the search provider
     * with a null key. With a non-empty key it turns footer paging off and runs a keyword search.
     * For example, clearing "ann" after a search shows followingList again right away.
     */
    private void doSearch() {
        LogUtil.d("doSearch " + mSearchKey);
        mUserFollowingSearchProvider.cancelRequest();
        mUserFollowingProvider.cancelRequest();
        if(StringUtil.isEmpty(mSearchKey)){
            mListView.enableFooterLoading();
            // Nothing is cached yet, so the loading overlay and the spinner stay up until a
            // provider reports back.
            if(followingList == null || followingList.size() == 0){
                mLoading.setVisibility(View.VISIBLE);
                mSwipeRefreshLayout.startRefreshing(true);
            }else{
                mLoading.setVisibility(View.GONE);
                // Showing the full list again resets the no-result flag, so the next key the user
                // types triggers a real search.
                mNoMoreResult = false;
                mUserAdapter.setItems(followingList);
                mUserAdapter.notifyDataSetChanged();
            }
            mUserFollowingSearchProvider.doSearch(null);
        }else{
            // Keyword results are not paged. With the footer loading still on, footViewVisible
            // would call UsersProvider.loadMore under the search results.
            mListView.setDisableFooterLoading();
            LogUtil.d("搜索"+mSearchKey);
            mLoading.setVisibility(View.VISIBLE);
            mUserFollowingSearchProvider.doSearch(mSearchKey);
        }
    }

    @Override
    public void initListener() {
        // getEmptyContentFooter creates one WPNoticeFootView on its first call and reuses it. Each
        // time, it rewrites the message from the current key: no_friends when the key is empty,
        // and no_search_result otherwise.
        mListView.setFooterListener(new WPListView.FooterStateListener() {
            WPNoticeFootView wpNoticeFootView;

            @Override
            public WPNoticeFootView getEmptyContentFooter() {
                if (wpNoticeFootView == null) {
                    wpNoticeFootView = WPNoticeFootView.newInstance(SearchChatUserActivity.this);
                }
                if (StringUtil.isEmpty(mSearchKey)) {
                    wpNoticeFootView.setActionBtnText(null, null);
                    wpNoticeFootView.setIcon(null);
                    wpNoticeFootView.setMsgLine1Text(WApplication.getContext().getString(R.string.no_friends));
                    wpNoticeFootView.setMsgLine2Text(null);
                } else {
                    wpNoticeFootView.setActionBtnText(null, null);
                    wpNoticeFootView.setIcon(null);
                    wpNoticeFootView.setMsgLine1Text(WApplication.getContext().getString(R.string.no_search_result));
                    wpNoticeFootView.setMsgLine2Text(null);
                }
                return wpNoticeFootView;
            }

            @Override
            public void footViewVisible() {
                // Paging always goes to the following list, never to the keyword search.
                mUserFollowingProvider.loadMore();
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Reads the trimmed text from the field, so surrounding spaces never change the
                // key. Example: with mNoMoreResult true and key "ab", typing "abc" only updates
                // the key and sends no request, while deleting back to "a" searches again.
                String newInput = mInput.getText().toString().trim();
                // a longer key cannot match anything when the shorter one found nothing
                if (newInput.length() > mSearchKey.length() && mNoMoreResult) {
                    mSearchKey = newInput;
                } else {
                    mSearchKey = newInput;
                    doSearch();
                }
            }
        });
        mInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keycode, KeyEvent keyEvent) {
                // Enter hides the keyboard and forces a search even when the key is unchanged.
                // Returning false lets the EditText handle the key as well.
                if (keycode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
                    mSearchKey = mInput.getText().toString().trim();
                    doSearch();
                }
                return false;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id){
                // Opens the chat timeline between the current account and the tapped user, with
                // the push-in transition.
                UserSearchVo userSearchVo = mUserAdapter.getItem(position);
                ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getChatTimeLine(currentUserId, userSearchVo.getUserId(), userSearchVo.getName(), true), TransactionUtil.Transaction.PUSH_IN);
            }
        });
    }

    @Override
    public void initResourceAndColor() {

    }


    @OnClick(R.id.search_chatuser_cancel)
    public void onCancelClick(){
        finish();
    }

    @Override
    public void finish(){
        finishWithAnim(TransactionUtil.Transaction.PRESENT_DOWN);
    }


    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads only the following list and never reruns a keyword search.
        mUserFollowingProvider.loadNew();
    }

    @Override
    public void onLoadMore() {
        mUserFollowingProvider.loadMore();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void didFinishedLoadingData(DataProvider provider, Object objects, LoadingType type) {
        int resultSize = ((List) objects).size();
        if (provider instanceof UsersProvider) {
            // Replaces the cache with whatever list this result carries.
            followingList = new ArrayList<>();
            for (WPUser wpUser : (List<WPUser>) objects) {
                UserSearchVo vo = new UserSearchVo();
                vo.setUserId(wpUser.getUserId());
                vo.setAvatar(wpUser.getAvatar());
                vo.setName(wpUser.getName());
                followingList.add(vo);
            }
            mUserAdapter.setItems(followingList);
        } else {
            mUserAdapter.setItems((List<UserSearchVo>)objects);
            // Refresh would reload the following list, so it is turned off while keyword results
            // are on screen and turned back on when the key is empty.
            mSwipeRefreshLayout.setEnabled(StringUtil.isEmpty(mSearchKey));
            // Example: a search for "zz" that returns 0 rows sets the flag, so typing "zzz" next
            // sends no request.
            mNoMoreResult = resultSize == 0;
        }
        mLoading.setVisibility(View.GONE);
        mSwipeRefreshLayout.setRefreshing(false);
        mListView.changeFooterView(mUserAdapter.isEmpty());
        mUserAdapter.notifyDataSetChanged();
    }

    @Override
    public void didLoadDataFail(DataProvider provider, String failMsg, LoadingType type) {
        // A failure from either provider shows a toast and puts the message into the list footer.
        // The adapter's current items stay in place.
        UIManager.getInstance().showNoticeToast(failMsg, 0);
        mSwipeRefreshLayout.setRefreshing(false);
        mLoading.setVisibility(View.GONE);
        mListView.setNoticeFooter(failMsg, "", null, "", null);
    }

    @Override
    public void onViewAppearedFirstTime() {
        super.onViewAppearedFirstTime();
        mSwipeRefreshLayout.startRefreshing(true);
    }

}
