/*
 * Shows a direct-message conversation between the current account (fromId) and one other user
 * (toId), both read from the intent's data URI. DMConversationProvider loads pages of messages and
 * reports back through the DataConsumer callbacks, where loaded messages are merged with locally
 * failed sends and handed to the adapter. A send first adds a local message with status 1
 * (sending) to the adapter and calls the API. Its callback sets status 0 or -1, records the result
 * in cSendedOk or cSendedFailed, and reloads the newest page once no listed message is still
 * sending. An emoji popup sized to the last measured keyboard height opens over the input area,
 * and a global layout listener tracks keyboard visibility and height. Deleting one message or the
 * whole conversation goes through a confirm dialog, and success is reported to the caller with
 * setResult.
 */
package com.vellefen.plus.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.core.utils.JsonUtil;
import com.vellefen.core.utils.KeyBoardUtil;
import com.vellefen.core.utils.TransactionUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.base.SwipePlusActivity;
import com.vellefen.plus.dataProvider.DMConversationProvider;
import com.vellefen.plus.emotion.view.ExpressionView;
import com.vellefen.plus.model.WPDirectMessage;
import com.vellefen.plus.model.WPUser;
import com.vellefen.plus.network.PlusVolleyError;
import com.vellefen.plus.network.VellefenPlusApi;
import com.vellefen.plus.preferences.WLPreferences;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.plus.system.UIManager;
import com.vellefen.plus.theme.ThemeStore;
import com.vellefen.plus.ui.adapter.DMConversationAdapter;
import com.vellefen.plus.ui.widget.CustomDialog;
import com.vellefen.plus.ui.widget.WPListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements DataConsumer, so provider results arrive in didFinishedLoadingData and
 * didLoadDataFail.
 */
public class DMConversationActivity extends SwipePlusActivity implements DataConsumer {

    /**
     * 默认字符串颜色
     */
    private static int COLOR_GRAY;

    /**
     * 输入了字符串的颜色
     */
    private static int COLOR_GREEN;
    /**
     * 键盘是否显示
     */
    private boolean isKeyBoardVisible;

    /**
     * 表情与输入法切换的弹出框
     */
    private PopupWindow popupWindow;


    /**
     * 显示的表情窗口
     */
    private ExpressionView mExpressionLayout;

    /**
     * 键盘高度
     */
    private int keyboardHeight;

    private static int cStoreKeyBoardHeight;

    private int cKeyBoardHeight;

    /**
     * These fields are public and non-final so the injector can assign them. They are null until
     * ButterKnife.inject runs in onCreate.
     */
    @InjectView(R.id.dm_conversation_list_view)
    public WPListView mListView;
    @InjectView(R.id.dm_conversation_swip)
    public SwipeRefreshLayout mSwipLayout;

    @InjectView(R.id.dm_conversation_title_name)
    public TextView mTitleName;
    @InjectView(R.id.dm_conversation_edittext)
    public EditText mEditText;
    @InjectView(R.id.dm_conversation_send)
    public TextView mDmSend;
    /**
     * Created in initData from this activity and both ids. Every page load, the reset after
     * deleting all messages and single-item removal go through it.
     */
    private DMConversationProvider dmConversationProvider;
    private DMConversationAdapter dmConversationAdapter;


    /**
     * Footer view whose height changeKeyboardHeight sets to the keyboard height. It is made
     * visible behind the emoji popup when the keyboard is hidden, and the popup's dismiss listener
     * sets it back to GONE.
     */
    private View emoticonsCover;

    /**
     * Parsed from the "user" extra and may be null. When it is null, the blocked check in
     * sendMessage is skipped and the message is sent.
     */
    private WPUser mWpUser;
    //这里有两个id，fromID为自己的ID，toId为对方的ID
    private String fromId;
    /**
     * Also handed back to the caller as the user_id extra in initData.
     */
    private String toId;
    private String userName;
    /**
     * When true, initListener removes the dm_conversation_following view from the parent layout.
     */
    private boolean following;

    // 发送成功的私信
    private ArrayList<WPDirectMessage> cSendedOk = new ArrayList<WPDirectMessage>();
    /**
     * Counts send callbacks that finished with a recorded result. A blocked-user error is not
     * counted. Reset to 0 once no send is pending.
     */
    private int cSendingCount;

    // 发送失败的私信
    private ArrayList<WPDirectMessage> cSendedFailed = new ArrayList<WPDirectMessage>();

    private boolean mIsEmotionShow;

    /**
     * Last gap measured between the root view height and the bottom of the visible frame. A shrink
     * of more than 50 px from this value is taken as the keyboard closing, and the emoji popup is
     * dismissed.
     */
    private int previousHeightDiffrence = 0;

    /**
     * Order matters here. The colors must be resolved before initView paints the send button.
     * initData must build the adapter before initView attaches it to the list, and must read
     * following before initListener uses it. initView must create popupWindow and
     * mExpressionLayout before initListener registers listeners on them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dm_conversation_layout_v2);
        ButterKnife.inject(this);
        // COLOR_GRAY and COLOR_GREEN are static, so every instance shares the theme colors last
        // resolved here.
        COLOR_GRAY = getResources().getColor(ThemeStore.getInstance().getResIdByAttrId(R.attr.color_font_5));
        COLOR_GREEN = getResources().getColor(ThemeStore.getInstance().getResIdByAttrId(R.attr.color_font_4));

        initData();
        initView();
        initListener();
    }

    @Override
    public void onViewAppearedFirstTime() {
        super.onViewAppearedFirstTime();

        // The refresh indicator is shown on first appearance and cleared after 200 ms if no load
        // callback has already cleared it.
        mSwipLayout.setRefreshing(true, true);
        mSwipLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mSwipLayout.isRefreshing()) {
                    mSwipLayout.setRefreshing(false);
                }
            }
        }, 200);
    }


    /**
     * onRefresh asks the provider for loadMore and onLoadMore asks for loadNew.
     * didFinishedLoadingData positions the list differently for LOAD_NEW and for the other load
     * type.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            dmConversationProvider.loadMore();
        }

        @Override
        public void onLoadMore() {
            dmConversationProvider.loadNew();
        }
    };

    @Override
    protected void onDestroy() {
        dmConversationProvider.clearConsumer();
        // The emoji popup is dismissed because it was shown over this activity's layout.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Without a data URI, fromId, toId and userName stay null and the provider is still built with
     * them. setResult(1) hands the partner id back even if the user just leaves, and later
     * setResult(RESULT_OK) calls replace this result. The closing loadNew starts the first fetch
     * before any view is set up.
     */
    @Override
    public void initData() {
        Uri uri = getIntent().getData();
        mWpUser = JsonUtil.getInstance().fromJson(getIntent().getStringExtra("user"), WPUser.class);
        if (uri != null) {
            fromId = uri.getQueryParameter("from_id");
            toId = uri.getQueryParameter("to_id");
            userName = uri.getQueryParameter("user_name");
            following = Boolean.parseBoolean(uri
                    .getQueryParameter("following").trim());
            Intent data = new Intent();
            data.putExtra("user_id", toId);
            setResult(1, data);
        }
        dmConversationProvider = new DMConversationProvider(this, fromId, toId);
        dmConversationAdapter = new DMConversationAdapter(this, mResendCallback);

        dmConversationProvider.loadNew();
    }


    @Override
    public void initView() {
        ((TextView) findViewById(R.id.dm_conversation_title_name))
                .setText(userName);
        // The initial send-button state follows the same rule as afterTextChanged: gray and
        // disabled while the input is empty.
        mDmSend.setTextColor(mEditText.getText().length() == 0 ? COLOR_GRAY
                : COLOR_GREEN);
        enableSendBtn(mEditText.getText().length() != 0);
        mEditText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        mListView.setBottomMargin(0);
        mListView.setAdapter(dmConversationAdapter);
        mListView.setDisableFooterLoading();
        mSwipLayout.setOnRefreshListener(onRefreshListener);
        mSwipLayout.setProgressBottomMargin(0);
        mSwipLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_dark,
                android.R.color.holo_blue_light, android.R.color.holo_green_light);
        emoticonsCover = findViewById(R.id.footer_for_emoticons);

        mExpressionLayout = new ExpressionView(this);
        mExpressionLayout.setEditText(mEditText);
        // keyboardHeight is still 0 at this point, so the popup is created with zero height.
        // clickEmotion sets the real height before each show.
        popupWindow = new PopupWindow(mExpressionLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                keyboardHeight, false);

        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00FFFF00));
        // This local shadows the field. It reads the saved height, defaulting to 230 dp, and
        // changeKeyboardHeight copies it into the field only if it exceeds 100 px.
        int keyboardHeight = WLPreferences.getInt("G_keyboard_height", (int) (float) Utils.dpToPix(230));

        changeKeyboardHeight(keyboardHeight);

    }

    @Override
    public void initListener() {
        super.initListener();

        findViewById(R.id.dm_conversation_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishWithAnim(TransactionUtil.Transaction.POP_OUT);
                    }
                });

        // The emoji button, send button, options view and edit text all share onClickListener,
        // which dispatches on the view id.
        findViewById(R.id.dm_conversation_emoji).setOnClickListener(
                onClickListener);

        mDmSend.setOnClickListener(onClickListener);
        View moreOption = findViewById(R.id.messagechat_activity_options);
        moreOption.setOnClickListener(onClickListener);

        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a zero length counts as empty, so whitespace-only text still enables
                // sending.
                boolean isEmpty = (s.length() == 0);
                mDmSend.setTextColor(isEmpty ? COLOR_GRAY: COLOR_GREEN);
                enableSendBtn(!isEmpty);
            }
        });

        mEditText.setOnClickListener(onClickListener);

        // The IME send action returns true even while the button is disabled, so empty input is
        // consumed without being sent. All other actions return false and are left to the default
        // handling.
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean result = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (mDmSend.isEnabled()) {
                        sendMessage();
                    }
                    result = true;
                }
                return result;
            }
        });
        // Only the hide callback acts here: it closes the popup and shows the keyboard for the
        // focused view. The item-click and delete callbacks do nothing in this class.
        mExpressionLayout.setExpressionItemClickListener(new ExpressionView.ExpressionItemClickListener() {
            @Override
            public void onExpressionItemClick(String expressionName, ExpressionView.EmotionType emotionType) {

            }

            @Override
            public void onDeleteExpression() {

            }

            @Override
            public void onHideExpressionLayout() {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                showKeyBoard();
            }
        });
        final LinearLayout parentLayout = (LinearLayout) findViewById(R.id.dm_conversation_parent_layout);
        // When already following, the view is removed from the layout outright rather than hidden.
        if (following) {
            parentLayout.removeView(findViewById(R.id.dm_conversation_following));
        }
        // Example: a root height of 1920 and a visible bottom of 1100 give a difference of 820.
        // That is above 100, so the keyboard counts as shown and 820 becomes the stored keyboard
        // height. If the next pass gives 0, the drop of 820 exceeds 50, so the popup is dismissed
        // and the keyboard counts as hidden.
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                parentLayout.getWindowVisibleDisplayFrame(r);//r will be populated with the coordinates of your view that area still visible.
                int screenHeight = parentLayout.getRootView().getHeight();

                int heightDifference = screenHeight - (r.bottom);
                if (previousHeightDiffrence - heightDifference > 50) {
                    popupWindow.dismiss();
                }
                previousHeightDiffrence = heightDifference;
                if (heightDifference > 100) {
                    isKeyBoardVisible = true;
                    changeKeyboardHeight(heightDifference);
                } else {
                    isKeyBoardVisible = false;
                }
            }
        });
        // Rows still sending cannot be deleted. Returning false leaves the long-press unconsumed.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                if (!isDMSending(position)) {
                    showDeleteConfirm(position);
                }
                return false;
            }
        });

        // Every dismissal, whichever path triggers it, hides the cover again.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                emoticonsCover.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The provider's list is copied into a new ArrayList, so appending failed sends does not touch
     * the provider's own list. newCount is loaded rows plus recorded sends minus the rows the
     * adapter showed before. Example: the adapter showed 20, one send failed and none succeeded,
     * and the provider returns 30. That gives 30 + 1 - 20 = 11, so a non-LOAD_NEW load selects row
     * 11.
     */
    @Override
    public void didFinishedLoadingData(final DataProvider provider, Object objects,
                                       final LoadingType type) {
        if (objects != null) {
            final List<WPDirectMessage> dmList = new ArrayList<>((List) objects);
            int newCount = dmList.size() + getSendedCount()
                    - dmConversationAdapter.getCount();
            // 将发送失败的私信放在后面
            if (!cSendedFailed.isEmpty()) {
                dmList.addAll(cSendedFailed);
            }

            dmConversationAdapter.setItems(dmList);
            dmConversationAdapter.notifyDataSetChanged();
            // LOAD_NEW jumps to the last row, which is the last of any appended failed sends.
            if (type == LoadingType.LOAD_NEW) {
                mListView.setSelection(dmConversationAdapter.getCount() - 1);
            } else {
                mListView.setSelection(newCount);
            }
        }
        mSwipLayout.setRefreshing(false);
        // Runs after every load callback, even with null data. It empties the successful send
        // records; failed sends are kept so they stay listed.
        onAfterLoadNewFinish();
    }

    /**
     * Stops the refresh indicator, keeps the last row in view for LOAD_NEW, and shows failMsg both
     * as a toast and as the list footer notice. cSendedOk is not cleared on this path, so
     * successful sends still count toward the next load's newCount.
     */
    @Override
    public void didLoadDataFail(final DataProvider provider, String failMsg, final LoadingType type) {
        mSwipLayout.setRefreshing(false);
        if (type == LoadingType.LOAD_NEW) {
            mListView.setSelection(dmConversationAdapter.getCount() - 1);
        }
        UIManager.getInstance().showNoticeToast(failMsg, Toast.LENGTH_LONG);
        mListView.setNoticeFooter(failMsg, "", null, "", null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super is skipped while the emoji popup is open, so this back press only closes the
        // popup.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The edit-text case closes the emoji popup, so tapping the field goes back to keyboard input.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.messagechat_activity_options:
                    showMoreOptions();
                    break;
                case R.id.dm_conversation_edittext:
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    break;
                case R.id.dm_conversation_send:
                    sendMessage();
                    break;
                case R.id.dm_conversation_emoji:
                    clickEmotion();
                    break;
            }
        }
    };

    /**
     * Does nothing when no view has focus.
     */
    private void showKeyBoard() {
        View view = getCurrentFocus();
        if (view != null) {
            KeyBoardUtil.showSoftKeyboard(this, view);
        }
    }

    /**
     * @return item at position are sending?
     */
    private boolean isDMSending(int position) {
        // 1: 发送中
        return getDMStatus(position) == 1;
    }

    /**
     * Status values used in this class are 1 for sending, 0 for sent and -1 for failed. The
     * position must be within the adapter's range and its item non-null.
     */
    private int getDMStatus(int position) {
        return dmConversationAdapter.getItem(position).status;
    }

    /**
     * Synchronized with setOkDM on this activity. contains uses WPDirectMessage.equals, so a
     * message that fails again after a resend is not listed twice.
     */
    private synchronized void setFailedDM(final WPDirectMessage dm) {
        if (!cSendedFailed.contains(dm))
            cSendedFailed.add(dm);
    }

    /**
     * A resend that now succeeds moves from the failed list to the ok list. cSendedOk itself is
     * not checked for duplicates.
     */
    private synchronized void setOkDM(final WPDirectMessage dm) {
        if (cSendedFailed.contains(dm)) {
            cSendedFailed.remove(dm);
        }
        cSendedOk.add(dm);
    }

    /**
     * clear the successful send records after loading finished
     */
    private void onAfterLoadNewFinish() {
        cSendedOk.clear();
    }

    /**
     * send a dm
     */
    private void sendMessage() {
        // The blocked check uses only the user passed in the intent. All fields below are filled
        // locally before any server reply.
        if (mWpUser != null && mWpUser.isBlocked()) {
            UIManager.getInstance().showNoticeToast(getString(R.string.be_blocked), Toast.LENGTH_SHORT);
        } else {

            String content = mEditText.getText().toString();
            WPDirectMessage dm = new WPDirectMessage();
            dm.setId("0");
            dm.setText(content);
            dm.setSender(AccountStore.getInstance().getCurrentAccount(this).getUser());
            // createdAt is set in seconds, not milliseconds.
            dm.setCreatedAt(System.currentTimeMillis() / 1000);
            dm.decorateContent();
            dm.dmType = 1;
            // 1: 发送中
            dm.status = 1;
            sendMessage(dm);
        }
    }

    /**
     * Shared by first sends and resends. The request is issued first, then the message is added
     * only if the adapter lacks it, so a resend keeps its existing row. The input is cleared in
     * both cases.
     */
    private void sendMessage(final WPDirectMessage dm) {
        VellefenPlusApi.createDirectmessage(fromId, toId, dm.getText(), new RequestListener<String>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // PlusVolleyError is handled as the blocked case. The row is removed, nothing is
                // recorded or counted, and doAfterSendComplete is not called, so no reload follows
                // from this send.
                if (error instanceof PlusVolleyError) {
                    mEditText.post(new Runnable() {
                        @Override
                        public void run() {
                            dmConversationAdapter.remove(dm);
                            dmConversationAdapter.notifyDataSetChanged();
                            UIManager.getInstance().showNoticeToast(getString(R.string.be_blocked), Toast.LENGTH_SHORT);
                        }
                    });
                } else {
                    // Any other error marks the message -1, which lets mResendCallback resend it.
                    cSendingCount++;
                    // -1: 发送失败
                    dm.status = -1;
                    setFailedDM(dm);
                    doAfterSendComplete();
                    UIManager.getInstance().showNoticeToast(getString(R.string.send_fail), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onResponse(String response) {
                cSendingCount++;
                // An empty body counts as a failed send and any non-empty body as success.
                if (TextUtils.isEmpty(response)) {
                    dm.status = -1;
                    setFailedDM(dm);
                    UIManager.getInstance().showNoticeToast(getString(R.string.send_fail), Toast.LENGTH_SHORT);
                } else {
                    // 0: 发送成功
                    dm.status = 0;
                    setOkDM(dm);
                }
                doAfterSendComplete();
            }
        });
        // A resent message is already in the adapter, so only a fresh one is appended.
        if (!dmConversationAdapter.containsItem(dm)) {
            dmConversationAdapter.addItem(dm);
        }
        dmConversationAdapter.notifyDataSetChanged();
        mEditText.setText("");
    }

    /**
     * The clicked view's tag must hold the message. Only failed messages (status -1) are resent,
     * so taps on sending or sent rows do nothing.
     */
    private View.OnClickListener mResendCallback = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final WPDirectMessage dm = (WPDirectMessage) v.getTag();
            if (dm != null && dm.status == -1) {
                resendMessage(dm);
            }
        }
    };

    /**
     * resend
     */
    private void resendMessage(final WPDirectMessage dm) {
        // Status goes back to 1 before the request, so checkAllSendingFinish waits for it and
        // long-press delete is blocked while it runs.
        dm.status = 1;
        sendMessage(dm);
    }


    /**
     * update view after send complete
     */
    private void doAfterSendComplete() {
        // Posting through mEditText runs the adapter and provider work on the UI thread.
        mEditText.post(new Runnable() {
            @Override
            public void run() {
                dmConversationAdapter.notifyDataSetChanged();
                // The reload runs only when no listed message is still sending. RESULT_OK is set
                // only if at least one send succeeded.
                if (checkAllSendingFinish()) {
                    // Example: two sends are in flight. The first reply still sees the other row
                    // at status 1, so nothing reloads. The second reply finds none sending, so it
                    // resets the count and calls loadNew.
                    cSendingCount = 0;
                    dmConversationProvider.loadNew();
                    if (cSendedOk.size() > 0) {
                        setResult(RESULT_OK);
                    }
                }
            }
        });
    }

    private boolean checkAllSendingFinish() {
        // Scans every row, so an empty adapter counts as finished.
        for (int i = 0; i < dmConversationAdapter.getCount(); i++) {
            if (isDMSending(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sends recorded since the last load callback cleared cSendedOk. Failed ones stay counted
     * until a resend succeeds.
     */
    private int getSendedCount() {
        return cSendedFailed.size() + cSendedOk.size();
    }

    private void deleteMessage(int position) {
        final WPDirectMessage directMessage = dmConversationAdapter.getItem(position);
        // A null item skips the request. On success the row is removed from both the adapter and
        // the provider, and the list is redrawn only if the adapter actually held it. A failure
        // only shows a toast.
        if (directMessage != null) {
            VellefenPlusApi.deleteMessageById(fromId, toId, directMessage.getId(), new RequestListener<String>() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    UIManager.getInstance().showNoticeToast(getString(R.string.delete_fail), Toast.LENGTH_SHORT);
                }

                @Override
                public void onResponse(String response) {
                    mListView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dmConversationAdapter.remove(directMessage)) {
                                dmConversationAdapter.notifyDataSetChanged();
                            }
                            dmConversationProvider.removeItem(directMessage);
                            setResult(RESULT_OK);
                        }
                    });
                }
            });
        }
    }

    private void deleteMessages() {
        VellefenPlusApi.deleteAllMessageById(fromId, toId, new RequestListener<String>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UIManager.getInstance().showNoticeToast(getString(R.string.delete_fail), Toast.LENGTH_SHORT);
            }

            @Override
            public void onResponse(String response) {
                // The provider is reset on the callback thread, while the adapter is emptied in
                // the posted runnable. cSendedFailed is not cleared here, so failed sends come
                // back on the next load.
                dmConversationProvider.reset();
                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        dmConversationAdapter.cleanItems();
                        dmConversationAdapter.notifyDataSetChanged();
                        setResult(RESULT_OK);
                    }
                });
            }
        });
    }

    /**
     * position -1 means delete all the messages.
     */
    private void showDeleteConfirm(final int position) {
        // Position -1 chooses the clean-all message and action. Any other value deletes that
        // single row.
        boolean deleteAll = position == -1;
        // A final copy lets the anonymous click listener capture it.
        final boolean cleanAll = deleteAll;
        CustomDialog dialog = new CustomDialog.Builder(this).setNegativeButton(
                R.string.alert_dialog_cancel, null)
                .setMessage(deleteAll ? R.string.confirm_clean : R.string.confirm_delete)
                .setPositiveButton(R.string.alert_dialog_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (cleanAll) {
                                    deleteMessages();
                                } else {
                                    deleteMessage(position);
                                }
                            }
                        }).create();
        dialog.show();
    }

    /**
     * show clean all messages option menu
     */
    private void showMoreOptions() {
        // This local shadows the emoji popup field. It is dismissed right after the confirm dialog
        // is opened.
        final PopupWindow popupWindow = Utils.createDefaultPopupwindow(this);
        TextView view = (TextView) popupWindow.getContentView().findViewById(
                R.id.dm_con_single_option);
        view.setBackgroundResource(ThemeStore.getInstance().getResIdByAttrId(R.attr.list_press_bg));
        view.setTextColor(ThemeStore.getInstance().getColorByAttrId(R.attr.color_font_1));
        view.setText(R.string.clean_conversion);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteConfirm(-1);
                popupWindow.dismiss();
            }
        });
        View parentView = findViewById(R.id.dm_conversation_title);
        // Anchored below the title bar, shifted right by half the screen width and down by 2 dp.
        popupWindow.showAsDropDown(parentView, WApplication.requestScreenWidth() / 2, Utils.dpToPix(2));
    }


    private void clickEmotion() {
        // The input takes focus first, so showKeyBoard, called from the hide callback, finds
        // mEditText focused.
        mEditText.requestFocus();
        mEditText.requestFocusFromTouch();
        if (!popupWindow.isShowing()) {
            final LinearLayout parentLayout = (LinearLayout) findViewById(R.id.dm_conversation_parent_layout);
            // Uses the latest keyboardHeight, which starts from the saved value or 230 dp and
            // follows each measured keyboard taller than 100 px.
            popupWindow.setHeight(keyboardHeight);
            // With the keyboard up the popup lies over the keyboard's area, so the cover stays
            // hidden. Without it, the cover takes the same height in the layout under the popup.
            if (isKeyBoardVisible) {
                emoticonsCover.setVisibility(View.GONE);
            } else {
                emoticonsCover.setVisibility(View.VISIBLE);
            }
            popupWindow.showAtLocation(parentLayout, Gravity.BOTTOM, 0, 0);
            // show() is posted, so it runs on a later pass of the UI loop after showAtLocation
            // returns.
            mExpressionLayout.post(new Runnable() {
                @Override
                public void run() {
                    mExpressionLayout.show();
                }
            });
        } else {
            popupWindow.dismiss();
        }
    }

    private void changeKeyboardHeight(int height) {
        // Heights of 100 px or less are ignored, the same threshold the layout listener uses. An
        // accepted height updates the field, resizes the cover and saves the preference that
        // initView reads next time.
        if (height > 100) {
            keyboardHeight = height;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight);
            emoticonsCover.setLayoutParams(params);
            WLPreferences.setInt("G_keyboard_height", height);
        }
    }

    /**
     *
     * @param isEnable 根据内容是否为空，发送按键是否可用
     */
    private void enableSendBtn(boolean isEnable) {
        // Only toggles the enabled state. Callers set the text color separately.
        mDmSend.setEnabled(isEnable);
    }

}
