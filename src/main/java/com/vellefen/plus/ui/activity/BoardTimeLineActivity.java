/*
 * Shows one board's timeline of notes in a pull-to-refresh list under a board header, and lets the
 * user add a photo to that board or share it. onCreate restores any pending camera file path.
 * initData then reads the board id and name from the launch Uri and builds the providers and
 * adapter, before initView and initListener attach them to the views. Load results return through
 * didFinishedLoadingData, which separates the board result from the note list by provider
 * identity. Watchers registered in initData close or rename the page when the board is deleted or
 * edited, and onDestroy removes them.
 */
package com.vellefen.plus.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;
import com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.core.utils.ActivityUtil;
import com.vellefen.core.utils.FileUtil;
import com.vellefen.core.utils.JsonUtil;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.core.utils.StringUtil;
import com.vellefen.core.utils.TransactionUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.base.SwipePlusActivity;
import com.vellefen.plus.dataProvider.BoardProvider;
import com.vellefen.plus.dataProvider.BoardTimeLineProvider;
import com.vellefen.plus.model.ShareAbleNote;
import com.vellefen.plus.model.WPBoard;
import com.vellefen.plus.model.WPNote;
import com.vellefen.plus.network.postDraft.NoteDraft;
import com.vellefen.plus.network.postDraft.PlusPosts;
import com.vellefen.plus.network.watcher.WPWatcherManager;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.plus.system.UIManager;
import com.vellefen.plus.ui.activity.album.ActivityAlbum;
import com.vellefen.plus.ui.adapter.PhotosAdapter;
import com.vellefen.plus.ui.footView.WPNoticeFootView;
import com.vellefen.plus.ui.headerView.BoardHeaderView;
import com.vellefen.plus.ui.popwin.SharePopWindow;
import com.vellefen.plus.ui.widget.CustomDialog;
import com.vellefen.plus.ui.widget.WPListView;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The activity is the DataConsumer for every provider it creates, so each load result and each
 * failure lands in the two callbacks further down.
 */
public class BoardTimeLineActivity extends SwipePlusActivity implements DataConsumer {
    @InjectView(R.id.title_name)
    TextView mTitleName;

    @InjectView(R.id.back)
    ImageView mBack;


    @InjectView(R.id.swip)
    SwipeRefreshLayout mSwip;

    @InjectView(R.id.list_view)
    WPListView mListView;
    private BoardHeaderView mHeaderView;
    private BoardTimeLineProvider mProvider;
    private PhotosAdapter mAdapter;
    /**
     * Set only in didFinishedLoadingData once mBoardProvider delivers a board. While it is null,
     * the header, the share popup, new drafts and the update watcher skip their board-specific
     * work.
     */
    private WPBoard mBoard;
    /**
     * Read from the launch Uri. When it is null, initData creates no provider, adapter or watcher,
     * and the refresh, load-more and footer callbacks find mProvider null and do nothing.
     */
    private String mBoardId;
    private BoardProvider mBoardProvider;
    private String mBoardName;
    private BoardTimeLineProvider mHotProvider;
    private String mBoardType;
    boolean isHotTab;
    /**
     * Holds the file the camera is asked to write to. It is saved in onSaveInstanceState and
     * restored in onCreate, so onActivityResult still knows the file if the activity is recreated
     * while the camera is in front.
     */
    private String mPhotoFilePath = "";

    @OnClick(R.id.back)
    public void backClick() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The empty-string default matches the field's initial value when nothing was saved.
            mPhotoFilePath = savedInstanceState.getString("photo_file_path", "");
        }
        setContentView(R.layout.activity_tag_detail);
        ButterKnife.inject(this);
        initData();
        initView();
        initListener();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read back in onCreate.
        outState.putString("photo_file_path", mPhotoFilePath);
    }

    @Override
    public void onViewAppearedFirstTime() {
        super.onViewAppearedFirstTime();
        // The first refresh is started here, once the view has appeared, rather than in onCreate.
        mSwip.startRefreshing(true);
    }

    @Override
    public void initView() {
        super.initView();
        // The header starts without a board, because mBoard is assigned only in
        // didFinishedLoadingData; this check covers a board that has already loaded.
        mHeaderView = BoardHeaderView.newInstance(this);
        if (mBoard != null) mHeaderView.setBoard(mBoard);
        // The header is added before setAdapter, the order ListView requires on older platform
        // versions.
        mListView.addHeaderView(mHeaderView);
        mListView.setAdapter(mAdapter);

        mListView.disableSepLine();
        mSwip.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_dark,
                android.R.color.holo_blue_light, android.R.color.holo_green_light);

        mSwip.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both callbacks check mProvider because it stays null when the launch Uri carried
                // no board id.
                if (mProvider != null) {
                    MobclickAgent.onEvent(me, "UMEAlbumRefresh");
                    mProvider.loadNew();
                }
            }

            @Override
            public void onLoadMore() {
                if (mProvider != null) mProvider.loadMore();
            }
        });


        // addPhoto is looked up directly rather than injected.
        TextView view = (TextView) findViewById(R.id.addPhoto);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any earlier draft first, so if mBoard is still null the album or camera
                // flow starts with no editing draft at all.
                PlusPosts.getInstance().setEditingDraft(null);
                new CustomDialog.Builder(BoardTimeLineActivity.this).setItems(
                        new String[]{getResources().getString(R.string.camera),
                                getResources().getString(R.string.album)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                                // Which is 1 for the album entry and 0 for the camera entry,
                                // matching the order of the two strings passed to setItems.
                                if (which == 1) {
                                    if (mBoard != null) {
                                        // The draft is keyed by the current time in milliseconds
                                        // and bound to this board, so a post started from here
                                        // targets the board.
                                        NoteDraft draft = new NoteDraft(new Date().getTime());
                                        draft.setBoard(mBoard);
                                        PlusPosts.getInstance().setEditingDraft(draft);
                                    }

                                    ActivityUtil.getTopActivity().startActivity(
                                            new Intent(ActivityUtil.getTopActivity(), ActivityAlbum.class)
                                    );
                                    MobclickAgent.onEvent(BoardTimeLineActivity.this, "UMFPhotoSelect", "相册");

                                } else {
                                    if (mBoard != null) {
                                        NoteDraft draft = new NoteDraft(new Date().getTime());
                                        draft.setBoard(mBoard);
                                        PlusPosts.getInstance().setEditingDraft(draft);
                                    }
                                    File photoFile = new File(Utils.getPlusDir(), FileUtil.getPhotoFileName());
                                    mPhotoFilePath = photoFile.getPath();
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                            Uri.fromFile(photoFile));
                                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

                                    // Request code 10001 is matched in onActivityResult, which
                                    // then opens the filter screen for mPhotoFilePath.
                                    startActivityForResult(intent, 10001);
                                    MobclickAgent.onEvent(BoardTimeLineActivity.this, "UMFPhotoSelect", "相机");
                                }
                            }
                        }).create().show();
            }
        });
    }

    @OnClick(R.id.share)
    public void shareBoard(){
        // Without a signed-in account, the login dialog opens with request code 10017 and sharing
        // stops. A successful login comes back through onActivityResult, which passes the result
        // on and closes this page.
        if (AccountStore.getInstance().getCurrentAccount(this) == null){
            ActivityUrlMap.startActivityForResultWithUrl(ActivityUrlMap.getLoginDialog(), 10017 , null, TransactionUtil.Transaction.PRESENT_UP);
            return ;
        }
        MobclickAgent.onEvent(me, "UMEAlbumMore");

        // 截取列表画面用于分享
        mListView.setDrawingCacheEnabled(true);
        // The drawing cache is enabled only while the bitmap is taken and disabled right after.
        Bitmap shareBitmap = ActivityUtil.getViewBitmap(mListView);
        mListView.setDrawingCacheEnabled(false);
        SharePopWindow sharePopwindow = SharePopWindow.getInstance(this);
        // The screenshot is taken even when mBoard is null, but the popup only shows once a board
        // has loaded.
        if (mBoard != null)
            sharePopwindow.show(ShareAbleNote.fromWPBoard(mBoard, shareBitmap));
    }



    @Override
    public void initData() {

        // The Uri carries either a JSON board in the board parameter or separate board_id and
        // board_name parameters. The JSON form wins whenever it parses to a board.
        if (getIntent() != null && getIntent().getData() != null) {
            Uri uri = getIntent().getData();
            String boardJson = uri.getQueryParameter("board");
            WPBoard board = JsonUtil.getInstance().fromJson(boardJson, WPBoard.class);
            if (board != null) {
                mBoardId = board.getBoardId();
                mBoardName = board.getBoardName();
            } else {
                mBoardId = uri.getQueryParameter("board_id");
                mBoardName = uri.getQueryParameter("board_name");
            }
        }


        if (mBoardName != null) {
            mTitleName.setText("" + mBoardName);
        }

        if (mBoardId != null) {
            mProvider = new BoardTimeLineProvider(this, mBoardId, false);
            mHotProvider = new BoardTimeLineProvider(this, mBoardId, true);
            mBoardProvider = new BoardProvider(this, mBoardId);
            // Board details are fetched only for a signed-in user. For a signed-out user, mBoard
            // stays null and the title keeps the name from the Uri.
            if (AccountStore.getInstance().getCurrentAccount(this) != null)
                mBoardProvider.loadNew();

            mAdapter = new PhotosAdapter(this);
            mAdapter.setMode(1);
            mAdapter.mItemSelectListener = new WPNote.itemSelectListener() {
                @Override
                public void onItemSelect(int position) {
                    // The provider is handed to the detail screen through the static UIManager
                    // field and the tapped position through KEY_PARAM_INDEX, instead of putting
                    // the notes in the Intent.
                    UIManager.mTimeLineProvider = mProvider;
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("KEY_PARAM_INDEX", position);
                    intent.setClass(BoardTimeLineActivity.this, NoteDetailActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    TransactionUtil.doAnimationWith(BoardTimeLineActivity.this, TransactionUtil.Transaction.GROW_FADE);
                }
            };

            // Watchers are registered with this activity as owner so onDestroy can remove them in
            // one call. The delete message carries the board id as a String, and empty ids are
            // ignored.
            WPWatcherManager.getInstance().addBoardDeleteWatcher(this, new Observer() {
                @Override
                public void update(Observable observable, Object data) {
                    String boardId = (String) data;
                    LogUtil.d("接收到board删除的消息,关闭board timeline 页面");
                    if (StringUtil.isEmpty(boardId))
                        return;
                    if (boardId.equals(mBoardId)) {
                        finish();
                    }
                }
            });
            WPWatcherManager.getInstance().addBoardUpdateWatcher(this, new Observer() {
                @Override
                public void update(Observable observable, Object data) {
                    // The payload is a String array of board id, new name and category id as text.
                    // A category id that is not an integer makes parseInt throw.
                    String[] arrays = (String[]) data;
                    if (arrays == null) {
                        return;
                    }
                    String boardId = arrays[0];
                    // mBoardId cannot be null here, because this watcher is registered only inside
                    // the mBoardId != null branch.
                    if (!mBoardId.equals(boardId)) {
                        return;
                    }
                    String boardName = arrays[1];
                    String categoryId = arrays[2];
                    int newCategoryId = Integer.parseInt(categoryId);

                    LogUtil.d(boardId + " " + boardName + " " + newCategoryId);

                    mTitleName.setText(boardName);
                    // The title is renamed even before the board loads; the model is updated only
                    // once mBoard exists.
                    if (mBoard != null) {
                        mBoard.setCategoryId(newCategoryId);
                        mBoard.setBoardName(boardName);
                    }
                }
            });
        }

    }

    @Override
    public void initListener() {
        // When the list ends up empty, the footer shows a board-deleted notice. When the footer
        // becomes visible, the next page is requested.
        mListView.setFooterListener(new WPListView.FooterStateListener() {
            @Override
            public WPNoticeFootView getEmptyContentFooter() {
                WPNoticeFootView wpNoticeFootView = WPNoticeFootView.newInstance(BoardTimeLineActivity.this);
                wpNoticeFootView.setMsgLine1Text(WApplication.getContext().getString(R.string.board_deleted));
                wpNoticeFootView.setMsgLine2Text(null);
                return wpNoticeFootView;
            }

            @Override
            public void footViewVisible() {
                if (mProvider != null) mProvider.loadMore();
            }
        });

    }

    @Override
    public void didFinishedLoadingData(DataProvider provider, Object data, DataConsumer.LoadingType loadingType) {

        // Results are told apart by provider identity. Only mBoardProvider yields a WPBoard; any
        // other provider's data is cast to a list of notes.
        if (provider == mBoardProvider) {
            WPBoard board = (WPBoard) data;
            if (board != null) {
                mTitleName.setText(board.getBoardName());
                mBoard = board;
                mHeaderView.setBoard(board);
            }
        } else {
            mAdapter.setItems((List<WPNote>) data);
            mAdapter.notifyDataSetChanged();
            mSwip.setRefreshing(false);
            // The note count decides which footer changeFooterView shows.
            mListView.changeFooterView(((List<WPNote>) data).size());
        }
    }

    @Override
    public void didLoadDataFail(DataProvider provider, String errorString, LoadingType loadingType) {
        // A failure from any provider, including the board lookup, stops the spinner, shows a long
        // toast and puts the error text into the list footer.
        mSwip.setRefreshing(false);
        UIManager.getInstance().showNoticeToast(errorString, Toast.LENGTH_LONG);
        mListView.setNoticeFooter(errorString, "", null, "", null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so a cancelled camera shot leaves
        // mPhotoFilePath set but opens nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10001:
                    ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getUrlFilterByFilterPath(mPhotoFilePath));
                    break;
                case 10017:
                    // After a login started from shareBoard, the login result is passed to this
                    // page's caller and the page closes instead of resuming.
                    setResult(resultCode,data);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Removes every watcher registered with this activity as owner before the superclass tears
        // down, so later board deletes or renames no longer reach a finished page.
        WPWatcherManager.getInstance().removeListener(this);
        super.onDestroy();
    }
}
