/*
 * Shows one board's photo timeline as two feeds, hot and new. Each feed has its own
 * BoardTimeLineProvider and adapter, and buttons in the list header switch between them. onCreate
 * restores the camera file path and binds the views, then runs initData, which reads the board
 * from the intent's data URI and builds the providers and adapters, before initView, which sets up
 * the header, the listeners and the first load. The shared isHot flag sends refresh, load-more,
 * footer and item-tap events to whichever feed is visible. Provider results come back through
 * didFinishedLoadingData and didLoadDataFail. The join button starts a post from the album or the
 * camera, and a camera result is passed on by its file path.
 */
package com.vellefen.plus.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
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
import com.vellefen.plus.model.WPUser;
import com.vellefen.plus.network.postDraft.NoteDraft;
import com.vellefen.plus.network.postDraft.PlusPosts;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.plus.system.UIManager;
import com.vellefen.plus.ui.activity.album.ActivityAlbum;
import com.vellefen.plus.ui.adapter.HotPhotosAdapter;
import com.vellefen.plus.ui.adapter.PhotosAdapter;
import com.vellefen.plus.ui.footView.WPNoticeFootView;
import com.vellefen.plus.ui.headerView.PublicBoardHeaderView;
import com.vellefen.plus.ui.popwin.SharePopWindow;
import com.vellefen.plus.ui.widget.CustomDialog;
import com.vellefen.plus.ui.widget.WPListView;

import java.io.File;
import java.util.Date;
import java.util.List;

public class PublicBoardTimeLineActivity extends SwipePlusActivity implements DataConsumer, WPListView.FooterStateListener {
    @InjectView(R.id.title_name)
    TextView mTitleName;

    @InjectView(R.id.back)
    ImageView mBack;
    @InjectView(R.id.swip)
    SwipeRefreshLayout mSwip;
    @InjectView(R.id.list_view)
    WPListView mListView;


    /**
     * Adapter for the new feed, filled by mProvider; mHotAdapter is the hot-feed counterpart
     * filled by mHotProvider.
     */
    private PhotosAdapter mAdapter;
    private HotPhotosAdapter mHotAdapter;
    //标签
    private WPBoard mBoard;
    private BoardTimeLineProvider mProvider;
    private BoardTimeLineProvider mHotProvider;
    private BoardProvider mBoardProvider;
    private PublicBoardHeaderView mHeaderView;
    /**
     * Stays null when the intent carries neither a parsable board nor a board_id; the providers
     * are then never created, which is why provider calls are null-checked.
     */
    private String mBoardId;
    private String mBoardName;
    /**
     * Starts true, so the hot feed is the one first attached and shown.
     */
    private boolean isHot = true;
    private TextView mBtnHot;
    private TextView mBtnNew;
    /**
     * Target file of the last camera capture, saved in onSaveInstanceState so the result can still
     * be routed after the activity is recreated.
     */
    private String mPhotoFilePath = "";


    @OnClick(R.id.back)
    public void backClick() {
        finish();
    }

    @OnClick(R.id.share)
    public void shareBoard() {
        // A user who is not logged in gets the login dialog instead of the share sheet; if the
        // user is logged in and mBoard is still null, nothing happens.
        if (AccountStore.getInstance().getCurrentAccount(this) == null) {
            ActivityUrlMap.startActivityForResultWithUrl(ActivityUrlMap.getLoginDialog()
                    , 10017, null, TransactionUtil.Transaction.PRESENT_UP);
        } else if (mBoard != null) {

            // The drawing cache is on only while the list is captured as the share image, and is
            // switched off right after.
            mListView.setDrawingCacheEnabled(true);
            Bitmap shareBitmap = ActivityUtil.getViewBitmap(mListView);


            mListView.setDrawingCacheEnabled(false);
            if (mBoard.getUser() == null) {
                mBoard.setUser(new WPUser());
            }
            //设置分享用户为官方用户
            mBoard.getUser().setUserId("-1");
            ShareAbleNote shareAbleNote = ShareAbleNote.fromWPBoard(mBoard, shareBitmap);
            SharePopWindow.getInstance(this).show(shareAbleNote);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The path is restored before any views exist, so a camera result that arrives after
        // recreation still finds its file.
        if (savedInstanceState != null) {
            mPhotoFilePath = savedInstanceState.getString("photo_file_path", "");
        }
        setContentView(R.layout.activity_tag_detail);
        // The order matters: views must be bound before initData writes the title, and initData
        // must fill mBoard, the providers and the adapters before initView reads them.
        butterknife.ButterKnife.inject(this);
        initData();
        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photo_file_path", mPhotoFilePath);
    }

    @Override
    public void onViewAppearedFirstTime() {
        super.onViewAppearedFirstTime();
        // Shows the refresh spinner the first time the screen appears.
        mSwip.startRefreshing(true);
    }

    /**
     * list view take to response when click the hot or new btn
     */
    private void changeAdapter() {
        // Toggles between the feeds. Each feed keeps its own scroll pair, lastPosition/tempTop for
        // hot and lastPosition2/tempTop2 for new, restored with setSelectionFromTop. For example,
        // if hot was left at item 5 with top -40, switching back from new calls
        // setSelectionFromTop(5, -40). The footer is disabled when the incoming provider reports
        // no more data; otherwise it is re-enabled and given the adapter's current count.
        if (isHot) {
            isHot = false;
            mAdapter.setMode(0);
            mListView.setAdapter(mAdapter);
            if (mProvider.isNoMoreData) {
                mListView.setDisableFooterLoading();
            } else {
                mListView.enableFooterLoading();
                mListView.changeFooterView(mAdapter.getCount());
            }
            mListView.setSelectionFromTop(lastPosition2, tempTop2);
            mAdapter.notifyDataSetChanged();
        } else {
            isHot = true;
            mListView.setAdapter(mHotAdapter);
            if (mHotProvider.isNoMoreData) {
                mListView.setDisableFooterLoading();
            } else {
                mListView.enableFooterLoading();
                mListView.changeFooterView(mHotAdapter.getCount());
            }
            mListView.setSelectionFromTop(lastPosition, tempTop);
            mHotAdapter.notifyDataSetChanged();
        }
        setBtnState();
    }


    /**
     * Keeps exactly one button selected; the header click listeners rely on this to ignore taps on
     * the already active button.
     */
    private void setBtnState() {
        mBtnNew.setSelected(!isHot);
        mBtnHot.setSelected(isHot);
    }

    @Override
    public void initView() {
        super.initView();
        mHeaderView = PublicBoardHeaderView.newInstance(this);
        // A board passed in the intent is shown at once. Otherwise it is fetched by id through
        // BoardProvider, and the result arrives in didFinishedLoadingData.
        if (mBoard != null) {
            mHeaderView.setBoard(mBoard);
        } else {
            mBoardProvider = new BoardProvider(this, mBoardId);
            mBoardProvider.loadNew();
        }
        mBtnHot = (TextView) mHeaderView.findViewById(R.id.btn_hot);
        mBtnNew = (TextView) mHeaderView.findViewById(R.id.btn_new);

        mBtnHot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the already selected button does nothing, so a repeated tap cannot flip
                // to the other feed.
                if (!v.isSelected()) {
                    changeAdapter();
                }
            }
        });
        mBtnNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isSelected()) {
                    changeAdapter();
                }
            }
        });
        setBtnState();
        // The header goes in before any setAdapter call; ListView required this order before API
        // 19. Both feeds share this one header.
        mListView.addHeaderView(mHeaderView);
        // The hidden feed is loaded here; the shown one loads through the first refresh.
        if (isHot) {
            mListView.setAdapter(mHotAdapter);
            if (mProvider != null)
                mProvider.loadNew();
        } else {
            mListView.setAdapter(mAdapter);
            mListView.enableFooterLoading();
            if (mHotProvider != null)
                mHotProvider.loadNew();
        }
        // Lets the list call footViewVisible when its footer comes into view, which drives paging
        // for the visible feed.
        mListView.mFooterListener = this;
        mSwip.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_dark,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light);
        mSwip.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh and load-more both go only to the visible feed's provider; the hidden
                // feed is left as it is.
                if (isHot) {
                    if (mHotProvider != null)
                        mHotProvider.loadNew();
                } else {
                    if (mProvider != null)
                        mProvider.loadNew();
                }
            }

            @Override
            public void onLoadMore() {
                if (isHot) {
                    if (mHotProvider != null)
                        mHotProvider.loadMore();
                } else {
                    if (mProvider != null)
                        mProvider.loadMore();
                }
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Positions are recorded only when scrolling stops. When the header row at
                // position 0 is first visible, both feeds' saved positions are reset to it,
                // because the header is shared; otherwise only the visible feed's pair is updated.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    int position = mListView.getFirstVisiblePosition();
                    View v = mListView.getChildAt(0);
                    // An empty list has no child to measure, so the offset falls back to 0.
                    int top = v == null ? 0 : v.getTop();
                    if (position == 0) {
                        lastPosition2 = lastPosition = position;
                        tempTop2 = tempTop = top;
                    } else if (isHot) {
                        lastPosition = position;
                        tempTop = top;
                    } else {
                        lastPosition2 = position;
                        tempTop2 = top;
                    }
                }
            }

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        TextView view = (TextView) findViewById(R.id.btn_join);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any draft left over from an earlier post, so a post started without a
                // known board carries no stale draft.
                PlusPosts.getInstance().setEditingDraft(null);
                (new CustomDialog.Builder(PublicBoardTimeLineActivity.this))
                        .setItems(new String[]{getResources().getString(R.string.album), getResources().getString(R.string.camera)}, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Item 0 is the album entry and any other index is the camera.
                                // Both paths first attach a new draft, stamped with the current
                                // time in milliseconds, to this board when the board is known.
                                if (which == 0) {
                                    if (mBoard != null) {
                                        NoteDraft draft = new NoteDraft(new Date().getTime());
                                        draft.setBoard(mBoard);
                                        PlusPosts.getInstance().setEditingDraft(draft);
                                    }
                                    // The album is launched from the current top activity, not
                                    // directly from this one.
                                    ActivityUtil.getTopActivity().startActivity(new Intent(ActivityUtil.getTopActivity(), ActivityAlbum.class));
                                    MobclickAgent.onEvent(PublicBoardTimeLineActivity.this, "UMFPhotoSelect", "相册");
                                } else {
                                    if (mBoard != null) {
                                        NoteDraft draft = new NoteDraft(new Date().getTime());
                                        draft.setBoard(mBoard);
                                        PlusPosts.getInstance().setEditingDraft(draft);
                                    }
                                    File photoFile = new File(Utils.getPlusDir(), FileUtil.getPhotoFileName());
                                    // The path is stored before the camera starts so that
                                    // onActivityResult can hand this exact file on under request
                                    // code 10001.
                                    mPhotoFilePath = photoFile.getPath();
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                            Uri.fromFile(photoFile));
                                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                                    startActivityForResult(intent, 10001);
                                    MobclickAgent.onEvent(PublicBoardTimeLineActivity.this, "UMFPhotoSelect", "相机");
                                }
                            }
                        }).create().show();
            }
        });
    }

    /**
     * Saved scroll state for each feed: the first visible position and the pixel top of its view.
     * The unsuffixed pair belongs to hot and the 2 pair to new.
     */
    int lastPosition = 0;
    int tempTop = 0;
    int lastPosition2 = 0;
    int tempTop2 = 0;


    @Override
    public void initData() {
        // Board JSON in the "board" query parameter takes priority; only if it parses to null are
        // board_id and board_name read directly. For example, a name of "cats" gives the title "#
        // cats #".
        if (getIntent() != null && getIntent().getData() != null) {
            Uri uri = getIntent().getData();
            String boardJson = uri.getQueryParameter("board");
            mBoard = JsonUtil.getInstance().fromJson(boardJson, WPBoard.class);
            if (mBoard != null) {
                mBoardId = mBoard.getBoardId();
                mBoardName = mBoard.getBoardName();
            } else {
                mBoardId = uri.getQueryParameter("board_id");
                mBoardName = uri.getQueryParameter("board_name");
            }
        }
        if (mBoardName != null) {
            mTitleName.setText("# " + mBoardName + " #");
        }

        // Both providers share the board id and differ only in the boolean flag: false for
        // mProvider, true for mHotProvider.
        if (mBoardId != null) {
            mProvider = new BoardTimeLineProvider(this, mBoardId, false);
            mHotProvider = new BoardTimeLineProvider(this, mBoardId, true);
        }
        mAdapter = new PhotosAdapter(this);
        mHotAdapter = new HotPhotosAdapter(this);
        // One listener is shared by both adapters. It stores the visible feed's provider in the
        // static UIManager.mTimeLineProvider, then starts NoteDetailActivity with the tapped index
        // under KEY_PARAM_INDEX.
        mAdapter.mItemSelectListener = new WPNote.itemSelectListener() {
            @Override
            public void onItemSelect(int index) {
                if (isHot) {
                    UIManager.mTimeLineProvider = mHotProvider;
                } else {
                    UIManager.mTimeLineProvider = mProvider;
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("KEY_PARAM_INDEX", index);
                intent.setClass(PublicBoardTimeLineActivity.this, NoteDetailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                TransactionUtil.doAnimationWith(PublicBoardTimeLineActivity.this, TransactionUtil.Transaction.GROW_FADE);
            }
        };
        mHotAdapter.mItemSelectListener = mAdapter.mItemSelectListener;
    }

    @Override
    public void didFinishedLoadingData(DataProvider provider, Object objects, LoadingType type) {
        // Results are routed by comparing the provider's identity. Items are always stored in the
        // matching adapter, but the list is refreshed only when that feed is visible; a hidden
        // feed's data appears later through changeAdapter's notifyDataSetChanged.
        if (provider == mProvider) {
            mAdapter.setItems((List<WPNote>) objects);
            if (!isHot) {
                mAdapter.notifyDataSetChanged();
                //刷新footer
                mListView.changeFooterView(((List<WPNote>) objects).size());
            }
            mSwip.setRefreshing(false);
        } else if (provider == mBoardProvider) {
            WPBoard board = (WPBoard) objects;
            // mBoard is overwritten even when the result is null, and in that case the header and
            // title are left unchanged.
            mBoard = board;
            if (board == null)
                return;
            mBoardName = board.getBoardName();
            mHeaderView.setBoard(board);
            mTitleName.setText("# " + mBoardName + " #");
        } else if (provider == mHotProvider) {
            mHotAdapter.setItems((List<WPNote>) objects);
            if (isHot) {
                mHotAdapter.notifyDataSetChanged();
                mListView.changeFooterView(((List<WPNote>) objects).size());
            }
            mSwip.setRefreshing(false);
        }
    }

    @Override
    public void didLoadDataFail(DataProvider provider, String failMsg, LoadingType type) {
        // Any failure, including one from the hidden feed or from the board fetch, stops the
        // spinner, shows a toast and puts the message in the footer of whichever list is showing.
        mSwip.setRefreshing(false);
        UIManager.getInstance().showNoticeToast(failMsg, Toast.LENGTH_LONG);
        mListView.setNoticeFooter(failMsg, "", null, "", null);
    }

    @Override
    public WPNoticeFootView getEmptyContentFooter() {
        WPNoticeFootView wpNoticeFootView = WPNoticeFootView.newInstance(this);
        wpNoticeFootView.setMsgLine1Text(WApplication.getContext().getString(R.string.no_data_return));
        wpNoticeFootView.setMsgLine2Text(WApplication.getContext().getString(R.string.no_images));
        return wpNoticeFootView;
    }

    @Override
    public void footViewVisible() {
        // Uses the same routing as onLoadMore, so only the visible feed pages further.
        if (isHot) {
            if (mHotProvider != null)
                mHotProvider.loadMore();
        } else {
            if (mProvider != null)
                mProvider.loadMore();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored. Only the camera request, 10001, is handled, by
        // opening the filter screen for the saved file path.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 10001:
                ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getUrlFilterByFilterPath(mPhotoFilePath));
                break;
        }
    }
}
