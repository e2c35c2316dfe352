/*
 * Shows a note's comments and the users who liked it, with an input bar that swaps between a
 * read-only placeholder text view and an editable field, plus an emotion panel sized to the last
 * measured keyboard height. onCreate reads the note from the intent Uri, as JSON or as a bare id
 * fetched over the network. Once a note is present, initView builds the adapter and two providers,
 * then initListener attaches layout, text, list and refresh listeners; both must run before the
 * first refresh and before any provider callback. Comment loads report to this class's
 * DataConsumer methods and liker loads report to the inner dataConsumer, and each callback stops
 * the spinner only when neither provider is still loading. Comment count deltas go out through
 * WPCommentCountWatcher and return to an observer that updates the header text.
 */
package com.vellefen.plus.ui.activity;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.key.Constant;
import com.vellefen.core.BaseActivity;
import com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.core.utils.JsonUtil;
import com.vellefen.core.utils.KeyBoardUtil;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.core.utils.StringUtil;
import com.vellefen.core.utils.TransactionUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.dataProvider.LikeCmtProvider;
import com.vellefen.plus.dataProvider.UsersProvider;
import com.vellefen.plus.emotion.EmotionUtil;
import com.vellefen.plus.emotion.view.ExpressionView;
import com.vellefen.plus.model.Account;
import com.vellefen.plus.model.WPComment;
import com.vellefen.plus.model.WPNote;
import com.vellefen.plus.model.WPUser;
import com.vellefen.plus.network.VellefenPlusApi;
import com.vellefen.plus.network.watcher.WPCommentCountWatcher;
import com.vellefen.plus.preferences.WLPreferences;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.plus.system.UIManager;
import com.vellefen.plus.ui.adapter.LikeCmtsAdapter;
import com.vellefen.plus.ui.footView.WPNoticeFootView;
import com.vellefen.plus.ui.widget.HorizontalImageListView;
import com.vellefen.plus.ui.widget.WPListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class LikeCmtsActivity extends BaseActivity implements DataConsumer {

    @InjectView(R.id.like_cmt_title)
    TextView mTitle;
    @InjectView(R.id.like_cmt_close)
    ImageView mClose;
    @InjectView(R.id.comment_list)
    WPListView mCommentList;

    private LikeCmtsAdapter mAdapter;
    @InjectView(R.id.like_cmt_bottom)
    View mBottom;

    @InjectView(R.id.like_cmt_container)
    RelativeLayout mContainer;

    @InjectView(R.id.like_cmt_input)
    AutoCompleteTextView mAutoCompleteInput;

    @InjectView(R.id.like_cmt_input_disable)
    TextView mDisabledInput;

    @InjectView(R.id.blur_bg)
    ImageView mImageView;

    @InjectView(R.id.emotion_view)
    ExpressionView mEmotionView;//显示表情
    @InjectView(R.id.list_cmt_swip)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like_cmts);
        // Injection must follow setContentView, because every bound id is looked up in the layout
        // just set; a missing id throws here.
        ButterKnife.inject(LikeCmtsActivity.this);

        // initData can leave both the note and its id null, for instance when the intent carries
        // no data Uri, which the next branch handles by closing the screen.
        this.initData();
        if (mNote == null && mNoteId == null) {
            UIManager.getInstance().Toast("note" + WApplication.getContext().getString(R.string.date_cannot_empty));
            finish();
        } else if (mNote == null) {
            // Only the id was given: the note is loaded by its id, as the detail page does, and the
            // screen is built from it once it is here.
            VellefenPlusApi.getNoteDetail(mNoteId, new RequestListener<WPNote>() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed detail request closes the screen, so initView never runs and the
                    // providers stay null; onDestroy checks for that.
                    finish();
                }

                @Override
                public void onResponse(WPNote note) {
                    // The screen may have been closed while the request was running; in that case
                    // nothing is built and the id from the intent is kept.
                    if (note == null || isFinishing()) {
                        return;
                    }
                    mNote = note;
                    initView();
                    initListener();
                    // "0" is the reply id used whenever no reply target is chosen; clickOnSend
                    // resets to it after each send and setReplay replaces it.
                    mReplayId = "0";
                    mSwipeRefreshLayout.startRefreshing(true);
                }
            });
        } else {
            this.initView();
            this.initListener();
            mReplayId = "0";
            mSwipeRefreshLayout.startRefreshing(true);
        }


    }

    private boolean mShowKeyboard;

    private int cStatusHeight;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        //获取状态栏高度
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system dimension is absent, leaving the height at 0 so
        // the keyboard math in the layout listener subtracts nothing.
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            cStatusHeight = getResources().getDimensionPixelSize(resourceId);
        }
    }

    /**
     * Static, so a height measured on one visit to this screen also sizes the emotion panel on
     * later visits. It is 0 until the first keyboard is measured.
     */
    private static int cStoreKeyBoardHeight = 0;//存储键盘高度。
    /**
     * hiddenKeyBoard zeroes it at once, ahead of the layout pass, so clickOnEmotion and
     * onBackPressed treat the keyboard as closed right away.
     */
    private int cKeyBoardHeight = 0;//每次更新键盘高度的时候存储，如果>0说明键盘弹出，否则说明键盘收起
    /**
     * Window height above the keyboard, meaning root height minus keyboard minus status bar; for
     * example 1920 - 800 - 60 = 1060.
     */
    private int mVisibleHeight;
    /**
     * Becomes true once the editable field has been positioned above the keyboard; it is never
     * cleared, so the margin is set once per activity.
     */
    private boolean isLayoutAutoInput;

    /**
     * Runs from the layout listener when a keyboard height appears. The first time, it sets the
     * field's top margin to the visible height minus the bar height plus 5dp. With a visible
     * height of 1060 and a 120px bar, that gives 940px + 5dp. It then opens the emotion panel at
     * the stored keyboard height. Later calls only make the field visible.
     */
    private void adjustViewOnKeyBoardShow() {
        LogUtil.d("keyboard show" + cKeyBoardHeight);
        // Both heights must be known; without them the margin would be computed from a zero
        // visible height.
        if (cStoreKeyBoardHeight == 0 || cKeyBoardHeight == 0) {
            return;
        }
        mDisabledInput.setVisibility(View.INVISIBLE);
        if (isLayoutAutoInput) {
            mAutoCompleteInput.setVisibility(View.VISIBLE);
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mAutoCompleteInput.getLayoutParams();
            lp.topMargin = mVisibleHeight - mBottom.getHeight() + Utils.dpToPix(5);
            mAutoCompleteInput.setLayoutParams(lp);
            isLayoutAutoInput = true;
            showEmotion();
        }
    }

    /**
     * Swaps the placeholder for the editable field and requests the keyboard. Once the field has
     * been laid out, it first reopens the emotion panel at the stored height.
     */
    @OnClick(R.id.like_cmt_input_disable)
    public void clickOnDisabledInput() {
        mAutoCompleteInput.setVisibility(View.VISIBLE);
        if (isLayoutAutoInput) {
            showEmotion();
        }
        showKeyBoard();
    }

    @OnClick(R.id.like_cmt_btn_emotion)
    public void clickOnEmotion() {
        LogUtil.d("mIsKeyBoardShow" + cKeyBoardHeight);
        // A nonzero height means the keyboard is open, and then the button only hides it and
        // leaves the panel as it is; otherwise the button toggles the panel.
        if (cKeyBoardHeight != 0) {
            hiddenKeyBoard();
        } else if (mIsEmotionShow) {
            hideEmotion();
        } else {
            showEmotion();
        }
    }


    /**
     * Adds the comment optimistically. The item is built from the current account and inserted at
     * the top of the list, the count is raised by one, and then the provider sends it. A failure
     * comes back as "send fail" in didLoadDataFail, which reports -1.
     */
    @OnClick(R.id.like_cmt_btn_send)
    public void clickOnSend() {
        // A note given only by its id has nothing to comment on until it is loaded.
        if (mNote == null) {
            // A note given only by its id has nothing to comment on until it is loaded.
            return;
        }
        if (mNote.getUser().isBlocked()) {
            UIManager.getInstance().showNoticeToast(getString(R.string.be_blocked), 0);
            return;
        }
        String comment = mAutoCompleteInput.getText().toString();
        if (StringUtil.isEmpty(comment)) {
            UIManager.getInstance().showNoticeToast(WApplication.getContext().getString(R.string.comment_cannnot_empty), 0);
            return;
        }
        if (!StringUtil.isEmpty(mReplayName)) {
            // A reply is sent as "@name text"; for example, name "Ann" and text "hi" give "@Ann
            // hi".
            comment = String.format("@%s %s", mReplayName, comment);
        }

        WPComment wpComment = new WPComment();
        Account currentAccount = AccountStore.getInstance().getCurrentAccount(this);
        wpComment.setUser_id(currentAccount.getUserId());
        wpComment.setUser(currentAccount.getUser());
        wpComment.setContent(comment);
        wpComment.setNote_id(mNoteId);
        wpComment.getUser().setAvatar(currentAccount.getUser().getAvatar());
        // Creation time is whole seconds since the epoch, written as a string.
        wpComment.setCreated_at("" + System.currentTimeMillis() / 1000);
        LogUtil.d("avatar " + currentAccount.getUser().getAvatar() + " " + wpComment.getSquareAvatar());
        mAdapter.getItems().add(0, wpComment);
        mAdapter.notifyDataSetChanged();
        notifyCommentCountChange(1);
        hiddenKeyBoard();
        // The provider receives the reply id along with the inserted item and the adapter, so it
        // can act on that same row once the send completes.
        mDataProvider.sendComment(comment, mReplayId, wpComment, mAdapter);
        mAutoCompleteInput.setText("");
        mAutoCompleteInput.setHint(WApplication.getContext().getString(R.string.write_comment) + "...");
        mDisabledInput.setHint(WApplication.getContext().getString(R.string.write_comment) + "...");

        mReplayName = null;
        mReplayId = "0";
        // The panel closes after 200 ms and the adapter is set again after 400 ms, both on fresh
        // Handlers of the main thread that run after the keyboard-hide request above.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideEmotion();
            }
        }, 200);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mCommentList.setAdapter(mAdapter);
            }
        }, 400);
    }

    private void notifyCommentCountChange(int commentCount) {
        // Broadcasts the delta for this note id. The observer registered in initListener adds it
        // to the note's count and rewrites the header, so even a delta of 0 refreshes the text.
        WPCommentCountWatcher.getInstance().notifyCommentCountChange(mNoteId, commentCount);
    }

    /**
     * emotion view
     */
    private boolean mIsEmotionShow;
    /**
     * Panel height used until a keyboard has been measured, converted from dp once when the class
     * loads.
     */
    private static final int EMOTION_DEFAULT_HEIGHT = Utils.dpToPix(200);

    /**
     * Collapses the panel to zero height and swaps back to the placeholder. The typed text is
     * copied into it so the closed bar still shows the draft.
     */
    @TargetApi(17)
    public void hideEmotion() {
        mIsEmotionShow = false;
        ViewGroup.LayoutParams lp = mEmotionView.getLayoutParams();
        lp.height = 0;
        mEmotionView.setLayoutParams(lp);
        LogUtil.d("hideEmotion");
        //交换操作
        mDisabledInput.setVisibility(View.VISIBLE);
        mAutoCompleteInput.setVisibility(View.INVISIBLE);
        mDisabledInput.setText(mAutoCompleteInput.getText());
    }

    public void showEmotion() {
        // Prefers the stored keyboard height so the panel takes the same space the keyboard did,
        // and falls back to 200dp.
        int emotionHeight = EMOTION_DEFAULT_HEIGHT;
        if (cStoreKeyBoardHeight != 0) {
            emotionHeight = cStoreKeyBoardHeight;
        }
        LogUtil.d("" + emotionHeight);
        mIsEmotionShow = true;
        ViewGroup.LayoutParams lp = mEmotionView.getLayoutParams();
        lp.height = emotionHeight;
        mEmotionView.setLayoutParams(lp);
    }


    public void showKeyBoard() {
        KeyBoardUtil.showSoftKeyboard(this, mAutoCompleteInput);
    }

    private void hiddenKeyBoard() {
        cKeyBoardHeight = 0;
        KeyBoardUtil.hideSoftKeyboardNotAlways(this, mAutoCompleteInput.getWindowToken());
    }

    private String mNoteId;
    private WPNote mNote;

    /**
     * Reads the Uri query. A "note" parameter holding JSON becomes mNote and supplies its id;
     * otherwise only "note_id" is taken and the note is fetched in onCreate. "flag" equal to "1"
     * sets mShowKeyboard.
     */
    @Override
    public void initData() {
        if (getIntent() == null || getIntent().getData() == null) {
            return;
        }
        Uri uri = getIntent().getData();
        String noteJson = uri.getQueryParameter("note");
        mShowKeyboard = "1".equals(uri.getQueryParameter("flag"));
        if (!StringUtil.isEmpty(noteJson)) {
            LogUtil.d(noteJson);
            mNote = JsonUtil.getInstance().fromJson(noteJson, WPNote.class);
            mNoteId = mNote.getNoteId();
        }
        if (mNote == null) {
            mNoteId = uri.getQueryParameter("note_id");
        }


    }

    TextView mCommentDescription;
    /**
     * User id of the comment being replied to, or "0"; mReplayName is null whenever no reply is
     * pending.
     */
    private String mReplayId;
    private String mReplayName;

    private LikeCmtProvider mDataProvider;
    private UsersProvider mUserProvider;
    private Observer mCommentCountObserver;


    @OnClick(R.id.like_cmt_close)
    public void onClickCloseBtn() {
        // Goes through the overridden finish, so closing uses the slide-down animation.
        finish();
    }

    @OnClick(R.id.like_cmt_bottom)
    public void onClickBottom() {

    }


    /**
     * Requires mNote to be non-null. It inflates the list header with the likers row hidden until
     * likers arrive, and shows the current comment count. The comment provider reports to this
     * activity and the user provider to the inner dataConsumer. The header is added before
     * setAdapter, which ListView requires on older Android versions.
     */
    @Override
    public void initView() {
        //初始化HeadView
        View headView = LayoutInflater.from(this).inflate(R.layout.head_list_cmt_list, mCommentList, false);
        mLikeLayout = (RelativeLayout) headView.findViewById(R.id.like_layout);
        mLikeAvatarList = (HorizontalImageListView) headView.findViewById(R.id.like_image_list);
        mCommentDescription = (TextView) headView.findViewById(R.id.comment_description);
        mLikeMore = (ImageView) headView.findViewById(R.id.like_image_more);

        mLikeLayout.setVisibility(View.GONE);
        mCommentDescription.setText(mNote.getCommentCount() + WApplication.getContext().getString(R.string.comment));
        mDataProvider = new LikeCmtProvider(this, mNoteId);
        mUserProvider = new UsersProvider(dataConsumer, 3, mNote.getUser().getUserId(), AccountStore.getCurUid(this), mNoteId);
        mAdapter = new LikeCmtsAdapter(this, mDataProvider, new ArrayList<WPComment>(), mNote.getUser().getUserId());
        mCommentList.addHeaderView(headView);
        mCommentList.setAdapter(mAdapter);
        // A fully transparent selector, so pressed rows show no highlight.
        mCommentList.setSelector(new ColorDrawable(0));
        mEmotionView.setEditText(mAutoCompleteInput);
        mEmotionView.show();
        mSwipeRefreshLayout.setProgressTopMargin(0);
        mSwipeRefreshLayout.setProgressBottomMargin(0);

        mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_dark, android.R.color.holo_blue_light, android.R.color.holo_green_light);

    }


    HorizontalImageListView mLikeAvatarList;
    private RelativeLayout mLikeLayout;
    private ImageView mLikeMore;

    /**
     * expression item on click
     *
     * @param editText  触发监听的EditText
     * @param content   表情名称
     * @param emtionType 表情类型
     */
    private void clickExpressionItem(EditText editText, String content, ExpressionView.EmotionType emtionType) {
        int index = editText.getSelectionStart();
        if (emtionType == ExpressionView.EmotionType.PIC) {
            if (TextUtils.isEmpty(content)) return;
            Editable editable = editText.getEditableText();
            SpannableString s = new SpannableString(content);
            Drawable drawable = getResources().getDrawable(EmotionUtil.getResidFromSEmontion(content));
            if (drawable == null) return;
            //parse emoj
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
            s.setSpan(span, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (index != editable.toString().length()) editable.insert(index, s);
            else editable.append(s);
        } else {
            Editable editable = editText.getEditableText();
            if (index != editable.toString().length()) editable.insert(index, content);
            else editable.append(content);
        }
    }

    @Override
    public void initListener() {
        // Detects the keyboard from layout changes. With a 1920px root, a visible frame from 60 to
        // 1120 and a 60px status bar, the difference is 1920 - 1060 - 60 = 800, meaning open. A
        // frame from 60 to 1920 gives 0, meaning closed. Only a changed value is acted on:
        // positive values are stored, saved under "G_keyboard_height" and used to adjust the
        // input, and every change sets the adapter again.
        mContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                mContainer.getWindowVisibleDisplayFrame(r);

                //获取根布局高度
                int screenHeight = mContainer.getRootView().getHeight();
                int heightDifference = screenHeight - (r.bottom - r.top);
                heightDifference -= cStatusHeight;//减去状态栏高度
                if (cKeyBoardHeight != heightDifference) {
                    //根据“两次高度不一致则视为键盘显示或隐藏”的逻辑，获取键盘高度
                    cKeyBoardHeight = heightDifference;
                    if (cKeyBoardHeight > 0) {
                        cStoreKeyBoardHeight = cKeyBoardHeight;
                        mVisibleHeight = screenHeight - cStoreKeyBoardHeight - cStatusHeight;
                        adjustViewOnKeyBoardShow();
                        WLPreferences.setInt("G_keyboard_height", heightDifference);

                    }
                    mCommentList.setAdapter(mAdapter);
                }
            }
        });


        mLikeAvatarList.setOnImageListClickListener(new HorizontalImageListView.OnImageListClickListener() {
            @Override
            public void onClick(WPUser user, View view) {
                ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getProfileUrl(user.getUserId(), user.getName()), TransactionUtil.Transaction.PUSH_IN);
            }
        });
        mLikeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getUserListUrl(UsersProvider.USER_TYPE_LIKERS, mNote.getUser().getUserId(), mNoteId));
            }
        });
        mAutoCompleteInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors every edit into the placeholder so the two views show the same text
                // whichever one is visible.
                mDisabledInput.setText(s);
            }
        });
        mAutoCompleteInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keycode, KeyEvent event) {
                // Sends on Enter key release and consumes the event; the key press and other keys
                // pass through.
                if (event.getAction() == KeyEvent.ACTION_UP && keycode == KeyEvent.KEYCODE_ENTER) {
                    clickOnSend();
                    return true;
                }
                return false;
            }
        });
        // An empty list gets a footer with the comment icon and a no-comment message, and the
        // footer scrolling into view loads the next page.
        mCommentList.setFooterListener(new WPListView.FooterStateListener() {

            @Override
            public WPNoticeFootView getEmptyContentFooter() {
                WPNoticeFootView result = WPNoticeFootView.newInstance(LikeCmtsActivity.this);
                result.setIcon(R.drawable.wp_empty_icon_comment);
                result.setActionBtnText(null, null);
                result.setMsgLine2Text(WApplication.getContext().getString(R.string.no_comment));
                result.setMsgLine1Text(null);
                return result;
            }

            @Override
            public void footViewVisible() {
                mDataProvider.loadMore();
            }
        });
        mCommentCountObserver = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                // Watcher data is a pair of note id and count delta; deltas for other notes are
                // ignored.
                Pair<String, Integer> dataPair = (Pair<String, Integer>) data;
                if (mNoteId.equals(dataPair.first)) {
                    int newCount = mNote.getCommentCount() + dataPair.second;
                    mNote.setCommentCount(newCount);
                    mCommentDescription.setText(mNote.getCommentCount() + WApplication.getContext().getString(R.string.comment));

                }
            }
        };
        WPCommentCountWatcher.getInstance().addObserver(mCommentCountObserver);
        // Pull-to-refresh reloads both comments and likers. The spinner stops only after both
        // report, through checkIsFinishLoading.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                mDataProvider.loadNew();
                mUserProvider.loadNew();
            }

            @Override
            public void onLoadMore() {
                LogUtil.d("load more");
                mDataProvider.loadMore();
            }

        });
        mEmotionView.setExpressionItemClickListener(new ExpressionView.ExpressionItemClickListener() {

            @Override
            public void onExpressionItemClick(String content, ExpressionView.EmotionType emtionType) {
            }

            @Override
            public void onDeleteExpression() {
            }

            @Override
            public void onHideExpressionLayout() {
                // Closing the expression layout brings the keyboard back for the editable field.
                showKeyBoard();
            }
        });
    }

    @Override
    public void initResourceAndColor() {

    }


    /**
     * Receives the likers list. A null or empty list hides the likers row, and any other list
     * fills the avatar strip.
     */
    private DataConsumer dataConsumer = new DataConsumer() {
        @Override
        public void didFinishedLoadingData(DataProvider provider, Object objects, LoadingType type) {
            checkIsFinishLoading();
            List<WPUser> likeUsers = (List<WPUser>) objects;
            if (StringUtil.isEmpty(likeUsers)) {
                mLikeLayout.setVisibility(View.GONE);
            } else {
                mLikeLayout.setVisibility(View.VISIBLE);
                mLikeAvatarList.setUsers(likeUsers);
            }
        }

        @Override
        public void didLoadDataFail(DataProvider provider, String failMsg, LoadingType type) {
            checkIsFinishLoading();
        }
    };

    /**
     * release
     */
    @Override
    protected void onDestroy() {
        // Recycles the background bitmap, then unregisters the observer from the watcher singleton
        // and detaches both providers. The null checks cover the case where the note never loaded,
        // so initView and initListener did not run.
        super.onDestroy();
        Drawable drawable = mImageView.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            ((BitmapDrawable) drawable).getBitmap().recycle();
            System.gc();
        }
        if (mCommentCountObserver != null) {
            WPCommentCountWatcher.getInstance().deleteObserver(mCommentCountObserver);
        }
        if (mDataProvider != null) {
            mDataProvider.clearConsumer();
        }
        if (mUserProvider != null) {
            mUserProvider.clearConsumer();
        }
    }


    @Override
    public void onBackPressed() {
        // Back closes things in order: first the keyboard, then the panel, and only then the
        // screen. While the keyboard is up, the panel is marked shown so the next back press goes
        // through hideEmotion.
        if (cKeyBoardHeight > 0) {
            KeyBoardUtil.hideSoftKeyboardNotAlways(this);
            mIsEmotionShow = true;
        } else if (mIsEmotionShow) {
            hideEmotion();
        } else {
            finish();
        }
    }

    /**
     * Stores the reply target, shows "reply to" plus the name as the hint on both input views, and
     * opens the input.
     */
    public void setReplay(String userId, String userName) {
        mReplayId = userId;
        mReplayName = userName;
        mDisabledInput.setHint(getString(R.string.reply_to) + mReplayName);
        mAutoCompleteInput.setHint(getString(R.string.reply_to) + mReplayName);
        clickOnDisabledInput();
    }

    @Override
    public void finish() {
        // Every close, including those in onCreate and on close click, runs through this
        // slide-down animation.
        finishWithAnim(TransactionUtil.Transaction.PRESENT_DOWN);
    }

    public void checkIsFinishLoading() {
        // Reads both providers, so it may only run after initView has created them.
        if (!mDataProvider.isLoading && !mUserProvider.isLoading) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void didFinishedLoadingData(DataProvider provider, Object objects, LoadingType type) {
        checkIsFinishLoading();
        if (objects == null) {
            mCommentList.changeFooterView(mAdapter.getCount());
        } else {
            List<WPComment> wpComments = (List<WPComment>) objects;
            if (wpComments == null) {
                wpComments = new ArrayList<>();
            }
            mAdapter.setItems(wpComments);
            mAdapter.notifyDataSetChanged();
            mCommentList.changeFooterView(mAdapter.getCount());

            // If the loaded list exceeds the note's count, the count is raised and a 0 delta lets
            // the observer redraw; for example, 5 becomes 8. Otherwise the header is set directly;
            // for example, a count of 10 with 8 loaded shows 8.
            if (mNote.getCommentCount() < wpComments.size()) {
                mNote.setCommentCount(wpComments.size());

                notifyCommentCountChange(0);
            } else {
                mCommentDescription.setText(wpComments.size() + WApplication.getContext().getString(R.string.comment));
                mNote.setCommentCount(wpComments.size());
            }
        }
    }


    @Override
    public void didLoadDataFail(DataProvider provider, String failMsg, LoadingType type) {
        checkIsFinishLoading();
        // When loading more fails with no further data, a no-data footer replaces the loading one.
        if (type == DataConsumer.LoadingType.LOAD_MORE && mDataProvider.isNoMoreData) {
            mCommentList.setNoticeFooter(Constant.ERROR_NO_DATA, null, null, null, null);
        }
        // Fail messages are matched by exact text. "send fail" reports -1 against the earlier +1
        // and redraws the list, "delete fail" reports +1, and "load fail" resets the footer for an
        // empty list.
        if (failMsg.equals("send fail")) {
            mAdapter.notifyDataSetChanged();
            notifyCommentCountChange(-1);
        }
        if (failMsg.equals("delete fail")) {
            mAdapter.notifyDataSetChanged();
            notifyCommentCountChange(1);

        }
        if (failMsg.equals("load fail")) {
            mCommentList.changeFooterView(0);
        }

    }

}
