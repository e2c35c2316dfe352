/*
 * Shows a user's profile page: a header view above one list that switches between a photo timeline
 * and a message board, each with its own provider and adapter. initData resolves the user from the
 * launch URI and builds the providers and adapters, then initView wires up the header, the tab
 * buttons, the scroll effects and pull-to-refresh. Providers report back through
 * didFinishedLoadingData and didLoadDataFail, which fill the adapters and stop the spinner once
 * the timeline, the board and the header are all idle. If the URI carries no user id, the user
 * that the header loads reaches setUserIdForNote, which rebuilds both providers with that id and
 * starts loading. The more menu offers blocking and spam reporting through onName.
 */
package com.vellefen.plus.ui.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.umeng.analytics.MobclickAgent;
import com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.core.utils.JsonUtil;
import com.vellefen.core.utils.StringUtil;
import com.vellefen.core.utils.TransactionUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.base.SwipePlusActivity;
import com.vellefen.plus.dataProvider.ProfileTimeLineProvider;
import com.vellefen.plus.dataProvider.TimeLineProvider;
import com.vellefen.plus.dataProvider.UserBoardProvider;
import com.vellefen.plus.model.WPNote;
import com.vellefen.plus.model.WPUser;
import com.vellefen.plus.network.VellefenPlusApi;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.plus.system.UIManager;
import com.vellefen.plus.theme.ThemeStore;
import com.vellefen.plus.ui.adapter.HotBoardAdapter;
import com.vellefen.plus.ui.adapter.PhotosAdapter;
import com.vellefen.plus.ui.footView.WPNoticeFootView;
import com.vellefen.plus.ui.headerView.PhotoDialogView;
import com.vellefen.plus.ui.headerView.WPUserHeaderView;
import com.vellefen.plus.ui.widget.CustomDialog;
import com.vellefen.plus.ui.widget.PopupWindowView;
import com.vellefen.plus.ui.widget.TextClickListener;
import com.vellefen.plus.ui.widget.WPListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人主页
 */
public class UserProfileActivity extends SwipePlusActivity implements DataConsumer, WPListView.FooterStateListener, TextClickListener {
    @InjectView(R.id.swip)
    SwipeRefreshLayout mSwip;
    @InjectView(R.id.list_view)
    WPListView mListView;

    @InjectView(R.id.title_bg)
    RelativeLayout mTitleBg;
    @InjectView(R.id.user_name)
    TextView mUserNameTextView;
    @InjectView(R.id.back)
    ImageView mBack;
    @InjectView(R.id.more)
    ImageView mMore;

    /**
     * 第一个请求数据
     */
    private ProfileTimeLineProvider mProvider;
    /**
     * 第二个请求数据
     */
    private UserBoardProvider mBoardProvider;
    /**
     * 头部
     */
    private WPUserHeaderView mHeader;
    /**
     * 通知
     */
    WPNoticeFootView mFootView;
    /**
     * 朋友圈适配器
     */
    private PhotosAdapter mAdapter;
    /**
     * 留言板适配器
     */
    private HotBoardAdapter mBoardAdapter;
    /**
     * Tab buttons found inside the header view in initView; their selected state is kept in step
     * with isBoard.
     */
    private TextView mBtnBoard;
    private TextView mBtnPhoto;
    /**
     * 类型是否是微板
     */
    boolean isBoard = false;
    /**
     * Saved first visible position and top offset for the board tab, restored by changeAdapter
     * when switching to the board.
     */
    int lastPosition = 0;
    int tempTop = 0;

    /**
     * Same pair for the photo tab.
     */
    int lastPosition2 = 0;
    int tempTop2 = 0;

    @OnClick(R.id.back)
    public void backOnClick() {
        finish();
    }

    /**
     * Does nothing until mUser is known. The option labels are reloaded on every tap, and the
     * first one becomes add-block or remove-block depending on the user's current blocking flag,
     * so onName compares taps against the same labels that are shown. The popup is created once
     * and reused.
     */
    @OnClick(R.id.more)
    public void moreClick() {
        if (mUser != null) {
            Resources res = WApplication.getContext().getResources();
            moreStrings = res.getStringArray(R.array.proflie_other_options);
            if (!mUser.isBlocking())
                moreStrings[0] = WApplication.getContext().getResources().getString(R.string.add_block);
            else
                moreStrings[0] = WApplication.getContext().getResources().getString(R.string.remove_block);
            if (popupWindowView == null) {
                popupWindowView = new PopupWindowView(this);
            }
            popupWindowView.setPopOnClickListener(this);
            popupWindowView.setPopstuffContainer(moreStrings);
            popupWindowView.popShow(this);
        }
    }

    /**
     * Flips isBoard and puts the other tab's adapter into the list. The footer is reset first and
     * then rebuilt from that tab's provider: disabled when it has no more data, left alone while
     * it is loading, otherwise sized from the adapter count. The tab's saved scroll position is
     * restored last, so each tab reopens where the user left it.
     */
    private void changeAdapter() {
        mListView.resetFooterView();
        if (isBoard) {
            isBoard = false;
            mListView.setAdapter(mAdapter);
            if (mProvider.isNoMoreData) {
                mListView.setDisableFooterLoading();
            } else if (!mProvider.isLoading) {
                mListView.changeFooterView(mAdapter.getCount());
            }
            mAdapter.notifyDataSetChanged();

            mListView.setSelectionFromTop(lastPosition2, tempTop2);
        } else {
            isBoard = true;
            mListView.setAdapter(mBoardAdapter);
            if (mBoardProvider.isNoMoreData) {
                mListView.setDisableFooterLoading();
            } else if (!mBoardProvider.isLoading) {
                mListView.changeFooterView(mBoardAdapter.getCount());
            }
            mBoardAdapter.notifyDataSetChanged();
            mListView.setSelectionFromTop(lastPosition, tempTop);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        ButterKnife.inject(this);
        initData();
        initView();
    }

    PopupWindowView popupWindowView;
    private Dialog mPhotoDialog;
    private PhotoDialogView dialogView;

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void initView() {
        super.initView();
        mHeader = WPUserHeaderView.newInstance(this);
        mHeader.setOnAvatarOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog and its view are built only on the first avatar tap; later taps just
                // set the current user's avatar and show the dialog again.
                if (mUser != null) {
                    if (dialogView == null) {
                        dialogView = PhotoDialogView.newInstance(UserProfileActivity.this);
                    }
                    if (mPhotoDialog == null) {
                        mPhotoDialog = new Dialog(UserProfileActivity.this, R.style.CustomDialogTheme);
                        mPhotoDialog.setContentView(dialogView);
                        Window dialogWindow = mPhotoDialog.getWindow();
                        dialogWindow.setBackgroundDrawable(new BitmapDrawable());
                        dialogWindow.setGravity(Gravity.CENTER);
                        dialogView.hidebottom();
                    }
                    dialogView.setmAvatar(mUser);
                    mPhotoDialog.show();
                }
            }
        });


        // The title bar and its name start fully transparent; onScroll fades them in as the header
        // scrolls away.
        mTitleBg.setAlpha(0f);
        mUserNameTextView.setAlpha(0f);

        mHeader.setmCallBackForProfile(mCallBackForProfile);

        mBtnBoard = (TextView) mHeader.findViewById(R.id.btn_board);
        mBtnPhoto = (TextView) mHeader.findViewById(R.id.btn_photo);

        // The header is added before any adapter is set, which ListView required on older platform
        // versions.
        mListView.addHeaderView(mHeader);
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
        if (isBoard) {
            mListView.setAdapter(mBoardAdapter);
        } else {
            mListView.setAdapter(mAdapter);
        }
        mListView.mFooterListener = this;

        // Tapping the photo tab while the board is shown switches tabs; tapping it while photos
        // are already shown reloads the timeline instead.
        mBtnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(UserProfileActivity.this, "UMEProfileMoments");
                if (isBoard) {
                    v.setSelected(true);
                    mBtnBoard.setSelected(false);
                    changeAdapter();
                } else {
                    mProvider.loadNew();
                }
            }
        });
        // Mirror of the photo tab: switches to the board, or reloads the board if it is already
        // shown.
        mBtnBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBoard) {
                    mBoardProvider.loadNew();
                } else {
                    v.setSelected(true);
                    mBtnPhoto.setSelected(false);
                    changeAdapter();
                }
            }
        });
        if (isBoard) {
            mBtnBoard.setSelected(true);
            mBtnPhoto.setSelected(false);
        } else {
            mBtnPhoto.setSelected(true);
            mBtnBoard.setSelected(false);
        }
        // The default and themed icons are loaded once, and the current ones are tracked by
        // reference, so an icon is only replaced when the scroll crosses the threshold, not on
        // every scroll event.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            Drawable back_drawable_default = getResources().getDrawable(R.drawable.wp_profile_icon_back);
            Drawable back_drawable = ThemeStore.getInstance().getDrawableByAttrId(R.attr.icon_nav_back);

            Drawable back_current_drawable = back_drawable_default;


            Drawable more_drawable_default = getResources().getDrawable(R.drawable.wp_navbar_button_icon_more);
            Drawable more_drawable = ThemeStore.getInstance().getDrawableByAttrId(R.attr.icon_nav_more);
            Drawable more_current_drawable = more_drawable_default;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When the header is at the top (position 0), both tabs get the same saved
                // position, so switching tabs then keeps the header where it is. Otherwise only
                // the visible tab's position is saved.
                if (scrollState == SCROLL_STATE_IDLE) {
                    int position = mListView.getFirstVisiblePosition();
                    int top = 0;
                    View v = mListView.getChildAt(0);
                    if (v != null) {
                        top = v.getTop();
                    }
                    if (position == 0) {
                        lastPosition = position;
                        tempTop = top;

                        lastPosition2 = position;
                        tempTop2 = top;
                    } else if (isBoard) {
                        lastPosition = position;
                        tempTop = top;
                    } else {
                        lastPosition2 = position;
                        tempTop2 = top;
                    }

                }

            }

            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View topChild = view.getChildAt(0);
                // Example: with a header height of 400 pixels and 24 dp equal to 48 pixels, the
                // threshold is 200 - 48 = 152 pixels of header scrolled off the top.
                float threshold = mHeader.mHeaderHeight / 2 - Utils.dpToPix(24);
                if (topChild != null) {
                    // Once the header has scrolled out of the list, the top child is a row, so the
                    // title bar is fully opaque.
                    if (topChild != mHeader) {
                        mTitleBg.setAlpha(1);
                        mUserNameTextView.setAlpha(1f);
                    } else {
                        // The scale is how far the header has scrolled up divided by the
                        // threshold. At 1 or more, the header's name sits under the title bar, so
                        // the title bar shows the name and the themed icons; below 1, the default
                        // icons and the header's own name return.
                        float scale = -topChild.getTop() / threshold;
                        if (scale >= 1) {
                            mUserNameTextView.setAlpha(1f);
                            mHeader.mUserName.setVisibility(View.GONE);
                            if (back_current_drawable != back_drawable) {
                                mBack.setImageDrawable(back_drawable);
                                back_current_drawable = back_drawable;
                            }
                            if (more_current_drawable != more_drawable) {
                                mMore.setImageDrawable(more_drawable);
                                more_current_drawable = more_drawable;
                            }
                        } else {
                            if (back_current_drawable != back_drawable_default) {
                                mBack.setImageDrawable(back_drawable_default);
                                back_current_drawable = back_drawable_default;
                            }
                            if (more_current_drawable != more_drawable_default) {
                                mMore.setImageDrawable(more_drawable_default);
                                more_current_drawable = more_drawable_default;
                            }
                            mUserNameTextView.setAlpha(0f);
                            mHeader.mUserName.setVisibility(View.VISIBLE);
                        }
                        // With a threshold of 152, a top of -228 gives a scale of 1.5 and an alpha
                        // of 0.5, and a top of -304 makes the bar opaque; any scale under 1 gives
                        // an alpha of 0 or less.
                        mTitleBg.setAlpha(scale - 1);
                    }
                }

            }
        });
        mSwip.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_dark,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light);
        mSwip.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a user id the providers cannot load. The header reload still runs,
                // resolves the user, and through the callback setUserIdForNote starts the lists.
                if (isIdUser) {
                    mBoardProvider.loadNew();
                    mProvider.loadNew();
                }
                mHeader.setUserId(AccountStore.getCurUid(UserProfileActivity.this), mUserId, mUserName);
            }

            @Override
            public void onLoadMore() {
                // Load-more goes only to the provider of the visible tab.
                if (isBoard) {
                    mBoardProvider.loadMore();
                } else {
                    mProvider.loadMore();
                }
            }
        });

        if (mFootView != null) {
            mListView.addFooterView(mFootView);
        }
        // The header background is cleared until a user is loaded; setUserIdForNote then sets the
        // user's background URL.
        mHeader.changeBgImageWithUrl(null);
        mBack.setImageDrawable(getResources().getDrawable(R.drawable.wp_profile_icon_back));
        // On the signed-in user's own profile the more button is hidden. Otherwise it stays
        // disabled until setUserIdForNote enables it once a user is known.
        if (AccountStore.getCurUid(this).equals(mUserId)) {
            mMore.setVisibility(View.GONE);
        } else {
            mMore.setImageDrawable(getResources().getDrawable(R.drawable.wp_navbar_button_icon_more));
            mMore.setEnabled(false);
        }
    }

    @Override
    public void onViewAppearedFirstTime() {
        super.onViewAppearedFirstTime();
        mSwip.startRefreshing(true);
    }

    @Override
    public void initData() {
        // A JSON "user" query parameter takes precedence; without it, user_id and user_name are
        // read as plain parameters. With no intent data, the id stays null and isIdUser keeps its
        // false default.
        if (getIntent() != null && getIntent().getData() != null) {
            Uri uri = getIntent().getData();
            String userStr = uri.getQueryParameter("user");
            if (!StringUtil.isEmpty(userStr)) {
                mUser = JsonUtil.getInstance().fromJson(userStr, WPUser.class);
                mUserId = mUser.getUserId();
            }
            if (mUser != null) {
                mUserId = mUser.getUserId();
                mUserName = mUser.getName();
            } else {
                mUserId = uri.getQueryParameter("user_id");
                mUserName = uri.getQueryParameter("user_name");
            }

            /**
             * 有用户 id 时可直接加载数据
             */
            if (mUserId != null && !mUserId.equals("")) {
                isIdUser = true;
            } else {
                isIdUser = false;
            }
        }


        // Both providers are built even when mUserId is null or empty; setUserIdForNote replaces
        // them once the header resolves the user.
        mBoardProvider = new UserBoardProvider(this, mUserId);
        mBoardAdapter = new HotBoardAdapter(this);

        mProvider = new ProfileTimeLineProvider(this, this, AccountStore.getCurUid(this), mUserId);
        mAdapter = new PhotosAdapter(this);
        // Before the detail screen opens with the tapped index, the timeline provider is published
        // in UIManager.mTimeLineProvider; onDestroy clears it again.
        mAdapter.mItemSelectListener = new WPNote.itemSelectListener() {
            @Override
            public void onItemSelect(int index) {
                UIManager.mTimeLineProvider = mProvider;
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("KEY_PARAM_INDEX", index);
                intent.setClass(UserProfileActivity.this, NoteDetailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                TransactionUtil.doAnimationWith(UserProfileActivity.this, TransactionUtil.Transaction.GROW_FADE);
            }
        };

    }

    /**
     * Forwards each user the header loads to setUserIdForNote.
     */
    WPUserHeaderView.CallBackForProfile mCallBackForProfile = new WPUserHeaderView.CallBackForProfile() {
        // 让appbar获得用户用
        @Override
        public void callBackForName(WPUser wpUser) {
            setUserIdForNote(wpUser);
        }
    };


    @Override
    public void didFinishedLoadingData(DataProvider provider, Object objects, LoadingType type) {
        checkFinishLoading();
        if (provider instanceof UserBoardProvider) {
            mBoardAdapter.setItems((List) objects);
            if (isBoard) {
                mBoardAdapter.notifyDataSetChanged();
                mListView.changeFooterView(((List<WPNote>) objects).size());
                if (isFirstComing) {
                    if (((List<WPNote>) objects).size() == 0) {
                        mBtnPhoto.setSelected(true);
                        mBtnBoard.setSelected(false);
                        changeAdapter();
                    }
                }
                isFirstComing = false;
            }
        } else if (provider instanceof TimeLineProvider) {
            // The timeline list is copied, so the adapter holds its own list rather than the
            // provider's.
            List<WPNote> data = new ArrayList<>((List<WPNote>) objects);
            mAdapter.setItems(data);
            if (!isBoard) {
                mAdapter.notifyDataSetChanged();
                mListView.changeFooterView(data.size());
            }
        }
    }


    @Override
    public void didLoadDataFail(DataProvider provider, String failMsg, LoadingType type) {
        checkFinishLoading();
        UIManager.getInstance().showNoticeToast(failMsg, Toast.LENGTH_LONG);
        mListView.setNoticeFooter(failMsg, "", null, "", null);
    }

    /**
     * Stops the spinner at once if a provider or the header is missing. Otherwise it waits until
     * all three are idle: if the board finishes while the timeline is still loading, the spinner
     * keeps running.
     */
    public void checkFinishLoading() {
        if (mProvider == null || mBoardProvider == null || mHeader == null) {
            mSwip.setRefreshing(false);
            return;
        }
        if (!mProvider.isLoading && !mBoardProvider.isLoading && !mHeader.headerIsLoading()) {
            mSwip.setRefreshing(false);
        }
    }

    /**
     * 用头部加载到的用户更新标题栏，之前没有用户 id 时开始加载数据
     *
     * @param wpUser
     */
    public void setUserIdForNote(WPUser wpUser) {
        // A null user changes nothing beyond the spinner check. A VIP flag of 3 puts the VIP icon
        // after the title name; any other value clears it.
        checkFinishLoading();
        mUser = wpUser;
        if (mUser != null) {
            mMore.setEnabled(true);
            if (mHeader != null)
                mHeader.changeBgImageWithUrl(mUser.getBackgroundUrl());
            mUserNameTextView.setText(mUser.getName());
            if (wpUser.getVipFlag() == 3)
                mUserNameTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wp_profile_icon_vip, 0);
            else
                mUserNameTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mUserId = mUser.getUserId();
            // If there was no id at launch, the providers built in initData are replaced with ones
            // using the resolved id, and both start loading. Setting isIdUser afterwards stops
            // later header reloads from rebuilding them again.
            if (!isIdUser) {
                mProvider = new ProfileTimeLineProvider(this, this, AccountStore.getCurUid(this), mUserId);
                mProvider.loadNew();
                mBoardProvider = new UserBoardProvider(this, mUserId);
                mBoardProvider.loadNew();
                mSwip.setRefreshing(true);
            }
            isIdUser = true;
        }
    }


    @Override
    public WPNoticeFootView getEmptyContentFooter() {
        WPNoticeFootView wpNoticeFootView = WPNoticeFootView.newInstance(this);
        if (isBoard) {
            wpNoticeFootView.setMsgLine1Text(WApplication.getContext().getString(R.string.no_board));
        } else {
            wpNoticeFootView.setMsgLine1Text(WApplication.getContext().getString(R.string.too_lazy_to_share_picture));
        }
        return wpNoticeFootView;
    }

    @Override
    public void footViewVisible() {
        // Called when the footer becomes visible; loads the next page for the visible tab only.
        if (isBoard) {
            mBoardProvider.loadMore();
        } else {
            mProvider.loadMore();
        }
    }

    @Override
    protected void onDestroy() {
        if (mProvider != null) {
            UIManager.mTimeLineProvider = null;
        }

        if (mHeader != null)
            mHeader.destroyView();
        mHeader = null;

        mListView.mFooterListener = null;

        if (mProvider != null)
            mProvider.clearConsumer();
        if (mBoardProvider != null)
            mBoardProvider.clearConsumer();
        mAdapter.setItems(null);
        mAdapter.mItemSelectListener = null;
        super.onDestroy();
    }

    /**
     * True once a user id is known; it decides whether a refresh loads the lists and whether
     * setUserIdForNote rebuilds the providers.
     */
    private boolean isIdUser;
    private String mUserId;
    private String mUserName;
    private WPUser mUser;
    /**
     * Labels shown in the more popup; onName compares the tapped text against entries 0 and 1.
     */
    private String[] moreStrings;

    @Override
    public void onName(String text) {
        // Entry 0 toggles blocking, and blocking oneself is refused. The flag is updated on the UI
        // thread when the request returns: on success it takes the new state, on failure it keeps
        // the old one, so the next menu label matches the server.
        if (text.equals(moreStrings[0])) {
            if (mUser.getUserId().equals(AccountStore.getInstance().getCurUserId(this))) {
                Toast.makeText(this, "无法添加自己到黑名单", Toast.LENGTH_LONG).show();

                popupWindowView.mPopupWindow.dismiss();
            } else {
                if (!mUser.isBlocking()) {
                    VellefenPlusApi.addBlackList(mUser.getUserId(), new RequestListener<String>() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(UserProfileActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
                                    mUser.setBlocking(false);
                                }
                            });
                        }

                        @Override
                        public void onResponse(String response) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(UserProfileActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                                    mUser.setBlocking(true);
                                }
                            });
                        }
                    });
                } else {
                    VellefenPlusApi.deleteBlackList(mUser.getUserId(), new RequestListener<String>() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(UserProfileActivity.this, "移除失败", Toast.LENGTH_SHORT).show();
                                    mUser.setBlocking(true);
                                }
                            });
                        }

                        @Override
                        public void onResponse(String response) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(UserProfileActivity.this, "移除成功", Toast.LENGTH_SHORT).show();
                                    mUser.setBlocking(false);


                                }
                            });
                        }
                    });
                }
                popupWindowView.mPopupWindow.dismiss();
            }
        } else if (text.equals(moreStrings[1])) {
            // Entry 1 asks for confirmation; "yes" sends a spam report for this user on behalf of
            // the signed-in uid, and the response is ignored.
            if (mUser != null) {
                new CustomDialog.Builder(this).setMessage(getResources().getString(R.string.spam_user)).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String myUid = AccountStore.getCurUid(UserProfileActivity.this);
                        VellefenPlusApi.spamUser(myUid, mUser.getUserId(), new RequestListener<String>() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {

                            }

                            @Override
                            public void onResponse(String response) {

                            }
                        });
                    }
                }).create().show();
                popupWindowView.mPopupWindow.dismiss();
            }
        } else {
            // Any other label just closes the popup.
            popupWindowView.mPopupWindow.dismiss();

        }
    }

    /**
     * True until the first board result arrives while the board tab is shown; used to switch to
     * photos when that first board list is empty.
     */
    private boolean isFirstComing = true;

}
