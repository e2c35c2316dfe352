/*
 * Runs a search screen with three tabs: user, address and board. Each tab has its own adapter and
 * provider, and this activity is the DataConsumer for all three providers. Tab taps, the search
 * view, the Enter key, the clear button and history taps all set mSearchKey and call doSearch.
 * doSearch cancels requests on every provider and hands the current tab's pair to _doSearch. For
 * an empty key, _doSearch shows that adapter's history, and otherwise it shows mLoading and asks
 * the provider to search. Results come back through didFinishedLoadingData or didLoadDataFail,
 * which read the shared mSearchAdpater set by the last _doSearch. The list footer asks
 * mCurrentProvider for more pages.
 */
package com.vellefen.plus.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.core.utils.TransactionUtil;
import com.vellefen.lightroom.core.util.StringUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.base.BasePlusActivity;
import com.vellefen.plus.dataProvider.AbsSearchProvider;
import com.vellefen.plus.dataProvider.AddressSearchProvider;
import com.vellefen.plus.dataProvider.BoardSearchProvider;
import com.vellefen.plus.dataProvider.UserSearchProvider;
import com.vellefen.plus.model.SearchHistory;
import com.vellefen.plus.model.UserSearchVo;
import com.vellefen.plus.model.WPBoard;
import com.vellefen.plus.model.WPUser;
import com.vellefen.plus.model.jsonModel.BoardsResponse;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.plus.theme.ThemeStore;
import com.vellefen.plus.ui.adapter.SearchAdapter;
import com.vellefen.plus.ui.adapter.SearchAddressAdapter;
import com.vellefen.plus.ui.adapter.SearchBoardAdapter;
import com.vellefen.plus.ui.adapter.SearchUserAdapter;
import com.vellefen.plus.ui.footView.WPNoticeFootView;
import com.vellefen.plus.ui.widget.WPListView;

import java.util.List;

/**
 * 搜索
 *
 */
public class SearchActivity extends BasePlusActivity implements DataConsumer {

    /**
     * Despite the field name, tapping this view runs clickOnSearch with the input's current text.
     */
    @InjectView(R.id.search_search)
    TextView mCancel;

    @InjectView(R.id.search_input)
    EditText mInput;

    @InjectView(R.id.search_clear)
    ImageView mClear;

    /**
     * tab
     */
    @InjectView(R.id.search_tabs)
    LinearLayout mTabs;

    @InjectView(R.id.search_tab_user)
    TextView mTabUser;

    @InjectView(R.id.search_tab_address)
    TextView mTabAddress;

    @InjectView(R.id.search_tab_board)
    TextView mTabBoard;

    /**
     * 结果
     */
    @InjectView(R.id.search_list)
    WPListView mList;

    /**
     * 类型
     */
    private int mSearchType;
    /**
     * The dialog is shown before every provider search in _doSearch. Both load callbacks dismiss
     * it.
     */
    private Dialog mLoading;
    /**
     * mSearchType holds one of these three values. The switches in doSearch and on item click do
     * nothing for any other value.
     */
    public static final int SEARCH_TYPE_USER = 1;
    public static final int SEARCH_TYPE_ADDRESS = 2;
    public static final int SEARCH_TYPE_BOARD = 3;
    /**
     * Trimming depends on the path: tab changes and the search tap store the raw text, while the
     * Enter key stores trimmed text. _doSearch trims before testing or sending the key.
     */
    private String mSearchKey;

    private SearchUserAdapter mUserAdapter;
    private SearchAddressAdapter mAddressAdapter;
    private SearchBoardAdapter mBoardAdapter;

    /**
     * This adapter is set by _doSearch and read by the text watcher, the item-click handler and
     * both callbacks. The changeTab call at the end of onCreate sets it before any of these can
     * fire.
     */
    private SearchAdapter mSearchAdpater;
    private UserSearchProvider mUserProvider;
    private AddressSearchProvider mAddressProvider;
    private BoardSearchProvider mBoardProvider;
    /**
     * This is the provider the footer asks for more pages. It changes only in _doSearch.
     */
    private AbsSearchProvider mCurrentProvider;

    /**
     * 头部布局
     */
    @InjectView(R.id.search_head_view)
    TextView mHeaderView;

    @InjectView(R.id.search_head_view_line)
    ImageView mHeadViewLine;

    private boolean attachHead2List;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Injection has to come before initListener, because initListener reads mList, mInput and
        // mClear.
        ButterKnife.inject(this);
        this.initView();
        this.initListener();

        // Footer paging stays off until a result reports that more data remains.
        mList.setDisableFooterLoading();
        mUserAdapter = new SearchUserAdapter(this);
        mAddressAdapter = new SearchAddressAdapter(this);
        mBoardAdapter = new SearchBoardAdapter(this);

        // Each provider gets this activity so its results reach didFinishedLoadingData.
        mUserProvider = new UserSearchProvider(this);
        mAddressProvider = new AddressSearchProvider(this);
        mBoardProvider = new BoardSearchProvider(this);

        // Board is the starting tab. changeTab then runs the first search with whatever the input
        // holds.
        mSearchType = SEARCH_TYPE_BOARD;

        mLoading = Utils.createProgressDialog(this, R.string.searching, false);
        changeTab();
    }


    @Override
    protected void onDestroy() {
        // All three providers were given this activity in onCreate, so all three are cleared here,
        // not only the current one.
        mUserProvider.clearConsumer();
        mAddressProvider.clearConsumer();
        mBoardProvider.clearConsumer();
        super.onDestroy();
    }

    private void changeTab() {
        // Only the tab that matches mSearchType is marked selected. The input is re-read on every
        // switch, so the new tab searches the same text.
        mTabUser.setSelected(mSearchType == SEARCH_TYPE_USER);
        mTabAddress.setSelected(mSearchType == SEARCH_TYPE_ADDRESS);
        mTabBoard.setSelected(mSearchType == SEARCH_TYPE_BOARD);

        mSearchKey = mInput.getText().toString();
        doSearch();
    }

    private void doSearch() {
        // Requests are cancelled on all three providers, not only the current one, before a new
        // search starts.
        this.cancelRequest();
        switch (mSearchType) {
            case SEARCH_TYPE_USER:
                _doSearch(mUserAdapter, mUserProvider);
                break;
            case SEARCH_TYPE_ADDRESS:
                _doSearch(mAddressAdapter, mAddressProvider);
                break;
            case SEARCH_TYPE_BOARD:
                _doSearch(mBoardAdapter, mBoardProvider);
                break;
        }

    }

    private void _doSearch(SearchAdapter adapter, AbsSearchProvider provider) {
        // The footer is reset before the adapter is swapped, so the state left by the previous tab
        // does not carry over.
        mList.resetFooterView();
        mSearchAdpater = adapter;
        mSearchAdpater.setShowHistory(true);
        mList.setAdapter(adapter);
        // If an earlier search on this provider reached the end, loading stays disabled when
        // returning to this tab.
        if (provider.isNoMoreData) {
            mList.setDisableFooterLoading();
        }
        mCurrentProvider = provider;

        // The key is trimmed first, so whitespace-only input such as "  " becomes "" and shows
        // history instead of searching.
        if (StringUtil.isEmpty(mSearchKey.trim())) {
            mList.setDisableFooterLoading();
            mHeaderView.setVisibility(View.VISIBLE);
            mHeaderView.setText(R.string.recent_search);
            mHeadViewLine.setVisibility(View.VISIBLE);
            adapter.setShowHistory(true);
            adapter.loadHistory();
            LogUtil.d("" + adapter.getCount());
            // The footer is sized from the history count. An empty history also gets the
            // no_history notice.
            mList.changeFooterView(adapter.getCount());
            adapter.notifyDataSetChanged();
            if (adapter.getCount() == 0) {
                mList.setNoticeFooter(me.getString(R.string.no_history), null, null, null, null);
            }
        } else {
            mLoading.show();
            mHeaderView.setVisibility(View.GONE);
            mHeadViewLine.setVisibility(View.GONE);
            // The trimmed key is sent. mLoading stays up until one of the callbacks dismisses it.
            provider.doSearch(mSearchKey.trim());
        }
    }


    private void cancelRequest() {
        mUserProvider.cancelRequest();
        mAddressProvider.cancelRequest();
        mBoardProvider.cancelRequest();
    }


    private void _ClickOnTab(int type) {
        // Tapping the tab that is already active does nothing, so the search is not repeated.
        if (mSearchType != type) {
            mSearchType = type;
            changeTab();
        }

    }

    @OnClick(R.id.search_tab_user)
    public void clickOnTabUser() {
        _ClickOnTab(SEARCH_TYPE_USER);
    }

    @OnClick(R.id.search_tab_address)
    public void clickOnTabAddress() {

    }

    @OnClick(R.id.search_tab_board)
    public void clickOnTabBoard() {
        _ClickOnTab(SEARCH_TYPE_BOARD);
    }

    @OnClick(R.id.search_clear)
    public void clickOnClear() {
        // Setting the text to "" fires the watcher, which hides mClear. doSearch then takes the
        // empty-key path and shows history.
        mInput.setText("");
        mSearchKey = "";
        doSearch();
    }

    @OnClick(R.id.search_search)
    public void clickOnSearch() {
        // The raw text is stored here. _doSearch trims it before use.
        mSearchKey = mInput.getText().toString();
        doSearch();
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {
        this.mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The branch follows the input text, not the adapter's history flag. Typed text
                // that has not been searched yet therefore treats the rows as results.
                if (isHistoryShow()) {
                    //展示历史记录
                    SearchHistory history = mSearchAdpater.getHistoryItem(position);
                    mSearchKey = history.getSearchName();
                    // The search runs before the input is filled in. Once filled, the text is
                    // non-empty, so the watcher does not switch back to history.
                    doSearch();

                    mInput.setText(mSearchKey);
                    // The cursor moves to the end of the restored key.
                    mInput.setSelection(mInput.length());

                } else {
                    //判断跳转到那儿页面
                    switch (mSearchType) {
                        case SEARCH_TYPE_ADDRESS:
                            redirectToWhere(mAddressAdapter.getItem(position));
                            break;
                        case SEARCH_TYPE_BOARD:
                            redirecToWhereOnTab(mBoardAdapter.getItem(position));
                            break;
                        case SEARCH_TYPE_USER:
                            redirectToWhere(mUserAdapter.getItem(position));
                            break;
                    }
                }
            }
        });


        this.mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (StringUtil.isEmpty(charSequence.toString())) {
                    // INVISIBLE hides the clear button but keeps its layout space.
                    mClear.setVisibility(View.INVISIBLE);
                } else {
                    mClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Emptying the input by typing switches the adapter to history and redraws it,
                // without calling doSearch.
                if (TextUtils.isEmpty(editable)) {
                    mSearchAdpater.setShowHistory(true);
                    mSearchAdpater.notifyDataSetChanged();
                }
            }
        });


        this.mInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // 隐藏软键盘
                    inputMethodManager.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
                    // Unlike the tap path, this path trims the key before storing it.
                    mSearchKey = mInput.getText().toString().trim();

                    doSearch();
                }
                // Returning false leaves the key event for the EditText's own handling too.
                return false;
            }
        });

        // The drawable is read from the theme once and reused by every empty-result footer built
        // below.
        final Drawable searchDrawable = ThemeStore.getInstance().getDrawableByAttrId(R.attr.wp_empty_icon_search);

        this.mList.setFooterListener(new WPListView.FooterStateListener() {
            @Override
            public WPNoticeFootView getEmptyContentFooter() {
                // The empty-result footer shows only the no_result_find line and the search icon.
                // It has no action button and no second line.
                WPNoticeFootView footView = WPNoticeFootView.newInstance(SearchActivity.this);
                footView.setActionBtnText(null, null);
                footView.setMsgLine1Text(WApplication.getContext().getString(R.string.no_result_find));
                footView.setIcon(searchDrawable);
                footView.setMsgLine2Text(null);
                return footView;
            }

            @Override
            public void footViewVisible() {
                // The footer coming into view triggers the next page on whichever provider
                // _doSearch chose last.
                mCurrentProvider.loadMore();
            }
        });
    }

    @Override
    public void initResourceAndColor() {

    }

    @Override
    public void didFinishedLoadingData(DataProvider provider, Object object, LoadingType type) {
        // The dialog is dismissed before the null check, so it closes even when no data came back.
        mLoading.dismiss();

        // A null object changes neither the adapters nor the footer.
        if (object != null) {
            mSearchAdpater.setShowHistory(false);

            // The adapter to fill is picked by the provider's class, not by mSearchType.
            if (provider instanceof UserSearchProvider) {
                //用户搜索
                this.mUserAdapter.setItems((List) object);
                mUserAdapter.notifyDataSetChanged();

            } else if (provider instanceof AddressSearchProvider) {
                //地点搜索
                mAddressAdapter.setItems((List) object);
                mAddressAdapter.notifyDataSetChanged();
            } else if (provider instanceof BoardSearchProvider) {
                //画板搜索
                BoardsResponse response = (BoardsResponse) object;

                this.mHeaderView.setVisibility(View.VISIBLE);
                this.mHeadViewLine.setVisibility(View.VISIBLE);

                // The header puts the total count in front of the board_count text. For example,
                // 12 is shown as "12" followed by that string.
                mHeaderView.setText(response.getTotalNumber() + getString(R.string.board_count));
                mBoardAdapter.setItems(response.getBoardList());
                mBoardAdapter.notifyDataSetChanged();
            }

            // Paging stays enabled only while the provider says more data remains. The footer is
            // sized from the current adapter's count.
            if (provider.isNoMoreData) {
                mList.setDisableFooterLoading();
            } else {
                mList.changeFooterView(mSearchAdpater.getCount());
                mList.enableFooterLoading();
            }


            // Only a non-empty key is recorded. It is recorded as stored, which is untrimmed on
            // the tap paths.
            if (!TextUtils.isEmpty(mSearchKey)) {
                mSearchAdpater.record(mSearchKey);
            }
        }
    }

    @Override
    public void didLoadDataFail(DataProvider provider, String msg, LoadingType type) {
        mLoading.dismiss();
        // On failure the provider's message replaces the footer, and the adapter keeps its earlier
        // items.
        mList.setNoticeFooter(msg, null, null, null, null);
    }

    /**
     * 跳转到画板
     *
     * @param board
     */
    private void redirecToWhereOnTab(WPBoard board) {
        if (board != null) {
            // A null board does nothing. Otherwise the board timeline opens by URL with the
            // push-in transition.
            ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getUrlBoardTimeLineUrl(board.getBoardId(),board.getBoardName()), TransactionUtil.Transaction.PUSH_IN);
        }
    }

    /**
     * 跳转到用户主页
     *
     * @param user
     */
    private void redirectToWhere(UserSearchVo user) {
        if (user != null) {
            // A null user does nothing. Otherwise the profile opens by URL with the default
            // transition.
            ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getProfileUrl(user.getUserId(), user.getName()));
        }
    }

    /**
     * 地点结果，暂不跳转
     *
     * @param user
     */
    private void redirectToWhere(WPUser user) {
        if (user != null) {

        }
    }

    @Override
    public void finish() {
        // Every finish goes through finishWithAnim with the pop-out transition.
        finishWithAnim(TransactionUtil.Transaction.POP_OUT);
    }

    private boolean isHistoryShow() {
        // History counts as showing when the trimmed input is empty. For example, "  " counts as
        // empty.
        return TextUtils.isEmpty(mInput.getText().toString().trim());
    }
}
