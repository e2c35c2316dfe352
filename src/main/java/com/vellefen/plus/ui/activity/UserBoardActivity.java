/*
 * Shows the user's boards and lets them search boards or create a new one, then either returns the
 * chosen board to the caller or binds a note to it. onCreate injects views, reads note_id and
 * from_note_compose from the launching intent, and builds the main list, the search list and the
 * two creation dialogs. Two swipe layouts share the screen, and doSearch switches between them
 * depending on whether the search key is empty. The main and category providers report to this
 * activity's DataConsumer callbacks, while the search provider reports to searchConsumer. Creating
 * a board passes through a name dialog and then a category dialog before createTempBoard or
 * createNewBoard runs.
 */
package com.vellefen.plus.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.wpvolley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.core.provider.UIRequestListener;
import com.vellefen.core.utils.KeyBoardUtil;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.core.utils.StringUtil;
import com.vellefen.core.utils.TransactionUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.base.BasePlusActivity;
import com.vellefen.plus.dataProvider.BoardSearchProvider;
import com.vellefen.plus.dataProvider.CategoriesWithOutActivityProvider;
import com.vellefen.plus.dataProvider.UserBoardProvider;
import com.vellefen.plus.model.Category;
import com.vellefen.plus.model.WPBoard;
import com.vellefen.plus.model.jsonModel.BoardsResponse;
import com.vellefen.plus.model.jsonModel.WPBoardCreate;
import com.vellefen.plus.network.VellefenPlusApi;
import com.vellefen.plus.network.watcher.WPWatcherManager;
import com.vellefen.plus.system.UIManager;
import com.vellefen.plus.theme.ThemeStore;
import com.vellefen.plus.ui.adapter.CategorySelectAdapter;
import com.vellefen.plus.ui.adapter.UserBoardAdapter;
import com.vellefen.plus.ui.footView.WPNoticeFootView;
import com.vellefen.plus.ui.itemView.CateGorySelectView;
import com.vellefen.plus.ui.widget.CustomDialog;
import com.vellefen.plus.ui.widget.WPListView;

import java.util.List;

public class UserBoardActivity extends BasePlusActivity implements DataConsumer {

    /**
     * Filled by ButterKnife.inject in onCreate; each one stays null until that call and becomes
     * null again after the injector's reset.
     */
    @InjectView(R.id.user_board_cancel) TextView       mCancel;
    @InjectView(R.id.user_board_new) ImageView         mNew;
    @InjectView(R.id.user_board_list) WPListView       mList;
    @InjectView(R.id.user_board_swip) SwipeRefreshLayout
                                                       mSwipeRefreshLayout;
    @InjectView(R.id.search_board_input) EditText       mInput;
    @InjectView(R.id.user_board_container) ViewGroup mContainer;
    @InjectView(R.id.user_search_board_list) WPListView mSearchList;
    @InjectView(R.id.user_search_board_swip) SwipeRefreshLayout mSearchSwipeRefreshLayout;

    /**
     * Holds the trimmed search text. Starting as an empty string rather than null lets doSearch
     * call length() safely, and an empty key means the main list is shown.
     */
    private String mSearchKey = "";

    /**
     * The creation dialog and the category dialog are built once in initView and reused for every
     * creation attempt.
     */
    private CustomDialog mCreateDialog;
    private CustomDialog mCategoryDialog;
    private EditText     mBoardCreateInput;
    private View boardCreateInputView;
    private View boardSelectCategoryView;
    /**
     * Set only by the creation input's text watcher, so it stays null until that watcher first
     * fires.
     */
    private String mNewBoardName;

    private CategorySelectAdapter mCategoryAdapter;
    private UserBoardAdapter      mSearchAdapter;
    private UserBoardProvider     mProvider;
    private BoardSearchProvider   mBoardProvider;
    private WPListView            mCategoryList;
    private UserBoardAdapter      mAdapter;
    /**
     * Created lazily in showCategoryDialog, so it can still be null in onDestroy.
     */
    private CategoriesWithOutActivityProvider mCategoryProvider;
    /**
     * Non-null only when the launching intent carries a non-empty note_id query parameter.
     * bindBoard uses this to choose between returning a result and binding through the API.
     */
    private String mNoteId;
    /**
     * Read only when the intent has a data URI; otherwise it stays false and new boards are
     * created on the server.
     */
    private boolean mFromCompose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_board);
        // Injection must come first because every init method dereferences injected views.
        // initView must run before initListener, which uses the dialog views and lists that
        // initView creates.
        ButterKnife.inject(this);
        initData();
        initView();
        initSearchView();
        initListener();

        MobclickAgent.onEvent(me, "UMEAlbumList", "user boards");
    }

    @Override
    public void initData() {
        super.initData();
        if (getIntent() != null) {

            Uri data = getIntent().getData();

            if (data != null) {
                mFromCompose = getIntent().getBooleanExtra("from_note_compose", false);
                String id = data.getQueryParameter("note_id");
                if (!StringUtil.isEmpty(id)) {
                    mNoteId = id;
                }
            }

        }
    }

    @OnClick(R.id.user_board_cancel)
    public void onCancel() {
        onBackPressed();
    }

    @OnClick(R.id.user_board_new)
    public void createNew() {
        LogUtil.d("new");
        mBoardCreateInput.setText("");
        mCreateDialog.show();
    }

    /**
     * The search list gets its own adapter and provider, and its results go to searchConsumer
     * rather than to this activity. That keeps search results out of the main list.
     */
    public void initSearchView() {
        mBoardProvider = new BoardSearchProvider(searchConsumer, true);
        mSearchAdapter = new UserBoardAdapter(this);
        mSearchList.setAdapter(mSearchAdapter);
        mSearchSwipeRefreshLayout.setProgressTopMargin(0);
        mSearchSwipeRefreshLayout.setProgressBottomMargin(0);
        mSearchSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_dark, android.R.color.holo_blue_light,
                android.R.color.holo_green_light);

        mSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WPBoard board = mSearchAdapter.getItem(position);
                bindBoard(board);
            }
        });
        // Whenever the footer scrolls into view, the search provider loads the next page for the
        // current key.
        mSearchList.setFooterListener(new WPListView.FooterStateListener() {
            @Override
            public WPNoticeFootView getEmptyContentFooter() {
                WPNoticeFootView f = WPNoticeFootView.newInstance(UserBoardActivity.this);
                f.setIcon(null);
                f.setActionBtnText(null, null);
                f.setMsgLine2Text(null);
                f.setMsgLine1Text(WApplication.getContext().getString(R.string.no_data));
                return f;
            }

            @Override
            public void footViewVisible() {
                mBoardProvider.loadMore();
            }
        });
    }

    /**
     * Each successful search replaces all adapter items with the response's board list and passes
     * the item count to changeFooterView before stopping the refresh indicator. A failure shows
     * the message as the list footer and stops the indicator, leaving the previous items in place.
     */
    DataConsumer searchConsumer = new DataConsumer() {
        @Override
        public void didFinishedLoadingData(DataProvider provider, Object objects,
                                           LoadingType type) {
            BoardsResponse response = (BoardsResponse) objects;
            List<WPBoard> items = response.getBoardList();
            mSearchAdapter.setItems(items);
            mSearchAdapter.notifyDataSetChanged();
            mSearchList.changeFooterView(items.size());
            mSearchSwipeRefreshLayout.setRefreshing(false);

        }

        @Override
        public void didLoadDataFail(DataProvider provider, String failMsg, LoadingType type) {
            mSearchList.setNoticeFooter(failMsg, "", null, "", null);
            mSearchAdapter.notifyDataSetChanged();
            mSearchSwipeRefreshLayout.setRefreshing(false);
        }
    };

    /**
     * Builds the main list with a UserBoardProvider that reports back to this activity, then
     * prepares both creation dialogs.
     */
    @Override
    public void initView() {
        mProvider = new UserBoardProvider(this);
        mAdapter = new UserBoardAdapter(this);
        mList.setAdapter(mAdapter);
        int loadTopMargin = 0;
        int loadBottomMargin = 0;
        mSwipeRefreshLayout.setProgressTopMargin(loadTopMargin);
        mSwipeRefreshLayout.setProgressBottomMargin(loadBottomMargin);
        mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_dark, android.R.color.holo_blue_light,
                android.R.color.holo_green_light);

        // The dialog layouts are inflated against mContainer with attachToRoot false. This gives
        // them layout params without adding them to the screen, because CustomDialog hosts them
        // instead.
        boardCreateInputView = LayoutInflater.from(this).inflate(R.layout.popwin_board_create,
                mContainer, false);
        mCreateDialog = new CustomDialog.Builder(this).setCustomContentView(boardCreateInputView)
                .create();
        mBoardCreateInput = (EditText) boardCreateInputView.findViewById(R.id.board_create_input);

        boardSelectCategoryView = LayoutInflater.from(this).inflate(R.layout.popwin_board_select,
                mContainer, false);
        mCategoryDialog = new CustomDialog.Builder(this).setCustomContentView(
                boardSelectCategoryView).create();
        mCategoryList = (WPListView) boardSelectCategoryView.findViewById(R.id.board_selected_list);
        // Footer paging is disabled for the category list, which matches its empty footViewVisible
        // handler in initListener.
        mCategoryList.setDisableFooterLoading();
        mCategoryAdapter = new CategorySelectAdapter(this);
        mCategoryList.setAdapter(mCategoryAdapter);

        // Draws a one-pixel divider in the theme's twenty_pers_white colour between category rows.
        mCategoryList.setDivider(new ColorDrawable(ThemeStore.getInstance()
                .getColorByAttrId(R.attr.twenty_pers_white)));
        mCategoryList.setDividerHeight(1);
    }

    /**
     * A non-empty key hides the main swipe layout, shows the search one, cancels the pending
     * search and starts a new one. An empty key only swaps the layouts back and sends no request.
     * For example, typing "ab" searches for "a" and then for "ab", and deleting both letters
     * brings the main list back.
     */
    private void doSearch() {
        LogUtil.d("doSearch " + mSearchKey);
        if (mSearchKey.length() > 0) {
            if (mSwipeRefreshLayout.getVisibility() == View.VISIBLE) {
                mSwipeRefreshLayout.setVisibility(View.INVISIBLE);
            }
            if (mSearchSwipeRefreshLayout.getVisibility() == View.INVISIBLE) {
                mSearchSwipeRefreshLayout.setVisibility(View.VISIBLE);
            }
            mBoardProvider.cancelRequest();
            mBoardProvider.doSearch(mSearchKey);
        } else {
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            mSearchSwipeRefreshLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void initListener() {
        // afterTextChanged runs after every edit, so searching happens on each keystroke rather
        // than only on submit.
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newInput = UserBoardActivity.this.mInput.getText().toString().trim();
                mSearchKey = newInput;
                doSearch();
            }
        });

        // On Enter the soft keyboard is hidden and the search runs again with the trimmed text.
        // Returning false lets the key event continue to the EditText's own handling.
        mInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keycode, KeyEvent event) {
                if (keycode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mInput.getWindowToken(), 0);

                    mSearchKey = mInput.getText().toString().trim();
                    doSearch();
                }
                return false;
            }
        });

        // Tapping a main-list board goes through bindBoard, the same path as search results and
        // newly created boards.
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WPBoard board = mAdapter.getItem(position);
                bindBoard(board);
            }
        });
        mList.setFooterListener(new WPListView.FooterStateListener() {
            @Override
            public WPNoticeFootView getEmptyContentFooter() {
                WPNoticeFootView footView = WPNoticeFootView.newInstance(UserBoardActivity.this);
                footView.setIcon(null);
                footView.setActionBtnText(null, null);
                footView.setMsgLine2Text(null);
                footView.setMsgLine1Text(WApplication.getContext().getString(R.string.no_data));
                return footView;
            }

            @Override
            public void footViewVisible() {
                mProvider.loadMore();
            }
        });
        // The category list shows a "no data" footer when empty, and its visible-footer callback
        // does nothing because paging is disabled for it.
        mCategoryList.setFooterListener(new WPListView.FooterStateListener() {
            @Override
            public WPNoticeFootView getEmptyContentFooter() {
                WPNoticeFootView footView = WPNoticeFootView.newInstance(UserBoardActivity.this);
                footView.setIcon(null);
                footView.setActionBtnText(null, null);
                footView.setMsgLine2Text(null);
                footView.setMsgLine1Text(WApplication.getContext().getString(R.string.no_data));
                return footView;
            }

            @Override
            public void footViewVisible() {
            }
        });

        boardCreateInputView.findViewById(R.id.board_create_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCreateDialog.dismiss();
                    }
                });

        // Rejects an empty name, then any name longer than 15 characters after trimming and emoji
        // removal. A 16-character name gets the no_more_than_15 toast, while a 15-character name
        // hides the keyboard and moves on to the category dialog.
        boardCreateInputView.findViewById(R.id.board_create_next).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtil.d("next");
                        if (StringUtil.isEmpty(mNewBoardName)) {
                            UIManager.getInstance().showNoticeToast(
                                    WApplication.getContext().getString(R.string.board_name_empty),
                                    0);
                        } else if (mNewBoardName.length() > 15) {
                            UIManager.getInstance().showNoticeToast(
                                    getString(R.string.no_more_than_15), 0);
                        } else {
                            KeyBoardUtil.hideSoftKeyboardNotAlways(UserBoardActivity.this,
                                    mBoardCreateInput.getWindowToken());
                            showCategoryDialog();
                        }
                    }
                });
        // Going back dismisses the category dialog and shows the creation dialog again, which
        // showCategoryDialog only hid, so the typed name is still there.
        boardSelectCategoryView.findViewById(R.id.board_selected_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCategoryDialog.dismiss();
                        mCreateDialog.show();
                    }
                });
        // Skipping category selection closes both dialogs and creates the board with the fixed
        // category 4, as a long for a temporary board or as a string for a server board.
        boardSelectCategoryView.findViewById(R.id.board_selected_pass).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCategoryDialog.dismiss();
                        mCreateDialog.dismiss();

                        String boardName = mNewBoardName;
                        if(mFromCompose) {
                            createTempBoard(boardName, 4L);
                        }else {
                            createNewBoard(boardName, "4");
                        }
                    }
                });
        // The selected category's string id goes straight to createNewBoard but is parsed with
        // Long.parseLong for createTempBoard, where a non-numeric id would throw
        // NumberFormatException.
        mCategoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((CateGorySelectView) view).setSelected(true);
                mCategoryDialog.dismiss();
                mCreateDialog.dismiss();

                String boardName = mNewBoardName;
                String categoryId = mCategoryAdapter.getItem(position).getId();
                if(mFromCompose) {
                    createTempBoard(boardName, Long.parseLong(categoryId));
                }else {
                    createNewBoard(boardName, categoryId);
                }
            }
        });

        // If the list already has items, a pull reloads from the network; if it is empty it reads
        // the cache first. didFinishedLoadingData then chains a network load after any cache load.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mAdapter.getCount() > 0) {
                    mProvider.loadNew();
                } else {
                    mProvider.loadCache();
                }
            }

            @Override
            public void onLoadMore() {
                mProvider.loadMore();
            }
        });
        // Pulling the search list re-runs the search for the current key, and reaching its end
        // loads the next page.
        mSearchSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mBoardProvider.doSearch(mSearchKey);
            }

            @Override
            public void onLoadMore() {
                mBoardProvider.loadMore();
            }
        });
        // Keeps mNewBoardName in step with the creation input, trimmed and stripped of emoji, so
        // the Next button validates exactly what will be sent.
        mBoardCreateInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mNewBoardName = StringUtil.removeEmoji(s.toString().trim());
            }
        });
    }

    /**
     * Without a note id, the board's JSON is returned under "result" with RESULT_OK and the
     * activity finishes. With a note id, the note is bound on the server: success finishes and
     * then notifies WPWatcherManager of the binding, while failure shows a toast and keeps the
     * screen open.
     */
    public void bindBoard(WPBoard board) {
        if (mNoteId == null) {
            Intent data = new Intent();
            data.putExtra("result", board.toJson());
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        VellefenPlusApi.bindNote2Board(board.getBoardId(), board.getCategoryId(), mNoteId,
                new UIRequestListener<String>() {
                    @Override
                    public void UIResponse(String response) {
                        finish();
                        WPWatcherManager.getInstance().bindBoardEvent(mNoteId,board);
                    }

                    @Override
                    public void UIErrorResponse(VolleyError error) {
                        UIManager.getInstance().showNoticeToast(
                                getResources().getString(R.string.bind_board_fail), 0);
                    }
                });
    }

    /**
     * On success it shows a toast, reloads the main list and passes the converted board to
     * bindBoard. The new board is therefore either returned to the caller or bound to the note,
     * just like a tapped board. On failure it logs the error and shows a toast, with both dialogs
     * already closed.
     */
    public void createNewBoard(String boardName, String categoryId) {
        VellefenPlusApi.createBoard(categoryId, null, boardName, null,
                new UIRequestListener<WPBoardCreate>() {
                    @Override
                    public void UIResponse(WPBoardCreate response) {
                        LogUtil.d(response.toJson());
                        UIManager.getInstance().showNoticeToast(
                                WApplication.getContext().getString(R.string.create_board_success),
                                0);
                        mProvider.loadNew();
                        bindBoard(response.convert2Board());
                    }

                    @Override
                    public void UIErrorResponse(VolleyError error) {
                        LogUtil.e(error);
                        UIManager.getInstance().showNoticeToast(
                                WApplication.getContext().getString(R.string.create_board_fail), 0);
                    }
                });
    }

    /**
     * Sends no network request: it builds a board holding only a name and category id and returns
     * its JSON under the same "result" key that bindBoard uses. The caller receives a board with
     * no server id.
     */
    private void createTempBoard(String boardName, long categoryId) {
        WPBoard board = new WPBoard();
        board.setBoardName(boardName);
        board.setCategoryId(categoryId);
        Intent data = new Intent();
        data.putExtra("result", board.toJson());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Categories are requested only while the adapter is empty, and each such call creates a fresh
     * provider whose results arrive in didFinishedLoadingData. The creation dialog is hidden
     * rather than dismissed so the back button can show it again.
     */
    private void showCategoryDialog() {
        LogUtil.d("" + mCategoryAdapter.getCount());
        if (mCategoryAdapter.getCount() < 1) {
            mCategoryProvider = new CategoriesWithOutActivityProvider(this);
            mCategoryProvider.loadNew();
        }
        mCreateDialog.hide();
        mCategoryDialog.show();
    }

    @Override
    public void initResourceAndColor() {

    }

    /**
     * Every finish call, including those in bindBoard and createTempBoard, closes the screen with
     * the PRESENT_DOWN transition.
     */
    @Override
    public void finish() {
        finishWithAnim(TransactionUtil.Transaction.PRESENT_DOWN);
    }

    /**
     * Results are sorted by provider type. A non-empty category list replaces the dialog's items,
     * while an empty one sets the footer for zero items. Board results replace the main list.
     * After a cache load, the same provider immediately loads from the network and the refresh
     * indicator keeps spinning. For example, on an empty list a pull runs loadCache, the
     * LOAD_CACHE callback starts loadNew, and only that second callback stops the indicator.
     */
    @Override
    public void didFinishedLoadingData(DataProvider provider, Object objects, LoadingType type) {
        if (provider instanceof CategoriesWithOutActivityProvider) {
            List<Category> categoryList = (List<Category>) objects;
            if (categoryList.size() > 0) {
                mCategoryAdapter.setItems(categoryList);
                mCategoryAdapter.notifyDataSetChanged();
            }else {
                mCategoryList.changeFooterView(0);
            }

        } else {
            List<WPBoard> items = (List<WPBoard>) objects;
            mAdapter.setItems(items);
            mAdapter.notifyDataSetChanged();
            mList.changeFooterView(items.size());
            if (type == LoadingType.LOAD_CACHE) {
                provider.loadNew();
            } else {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void didLoadDataFail(DataProvider provider, String failMsg, LoadingType type) {
        LogUtil.d(failMsg);
        UIManager.getInstance().Toast(failMsg);
        if (provider instanceof CategoriesWithOutActivityProvider) {
            mCategoryList.setNoticeFooter(failMsg, "", null, "", null);
        } else {
            mList.setNoticeFooter(failMsg, "", null, "", null);
            mAdapter.notifyDataSetChanged();
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onDestroy() {
        mProvider.clearConsumer();
        mBoardProvider.clearConsumer();
        if (mCategoryProvider != null) {
            mCategoryProvider.clearConsumer();
        }
        mCreateDialog.dismiss();
        mCategoryDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onViewAppearedFirstTime() {
        super.onViewAppearedFirstTime();
        mSwipeRefreshLayout.startRefreshing(true);
    }
}
