/*
 * Shows a direct-message conversation with one user: it loads pages of messages, sends new ones
 * and can delete the whole conversation. onCreate reads the other user's id and name from the
 * intent extras and builds the views. initResponse then creates three response callbacks, and
 * getDMDetail asks for the first page. Each callback parses the server JSON, updates
 * mDirectMessages where needed, and posts a what-code to handler. The handler copies that list
 * into DMDetailAdapter and moves the list position. The fields mMaxId, mSinceId and selection
 * carry paging and scroll state between the refresh listener, the callbacks and the handler.
 */
package com.vellefen.plus.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.manager.DirectMessageManager;
import com.vellefen.plus.model.DirectMessage;
import com.vellefen.plus.model.User;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.ui.fragment.DMDetailFragment;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.ContentRendering;
import com.vellefen.plus.util.LogUtil;
import com.vellefen.plus.view.pull.refresh.PullToRefreshBase;
import com.vellefen.plus.view.pull.refresh.PullToRefreshListView;
import com.vellefen.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The lint suppression covers the anonymous Handler subclass held in the handler field, which
 * keeps an implicit reference to this activity. The emoji panel, mInputExt and the keyboard
 * helpers come from BaseEmojiActivity. The scroll-listener callbacks required by the interface are
 * left empty.
 */
@SuppressLint("HandlerLeak")
public class DMDetailActivity extends BaseEmojiActivity implements AbsListView.OnScrollListener {

    /**
     * The what-codes below are the only values the handler's switch dispatches on, so each must
     * stay distinct; any other value falls to the default branch and is ignored.
     */
    private static final int DM_SEND_SUCCEED = 2;
    private static final int DM_DELETE_ALL_SUCCEED = 6;
    private static final int DM_SEND_FAILED = 3;
    private static final int DM_DELETE_FAILED = 5;
    private static final int DM_DOWNLOAD_FAILED = 1;
    private static final int DM_DOWNLOAD_SUCCEED = 0;
    /**
     * Page size passed to every getDMDetail request.
     */
    public static final int DM_COUNT_PER_PAGE = 20;

    private RelativeLayout mRootView;
    ImageView mBackIcon;
    TextView mTitleTxt;
    ImageView mMoreIcon;
    PopupWindow mDMMorePop;
    PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private DMDetailAdapter mDMDetailAdapter;
    /**
     * The activity's own copy of the conversation. The adapter keeps a separate list, so changes
     * here only appear after setDate. Index 0 supplies the max id when older messages are
     * requested.
     */
    private List<DirectMessage> mDirectMessages;
    private ImageView mEmotionImg;
    private Button mSendBut;

    private String mUserName;
    private String mUserId;

    LayoutInflater mInflater;
    /**
     * Blocks a second send until the handler receives DM_SEND_SUCCEED or DM_SEND_FAILED, which
     * reset it.
     */
    boolean mIsSending;
    ClipboardManager mClipboardManager;

    /**
     * These three callbacks are created in initResponse and must exist before any request that
     * receives them is started.
     */
    private ResponseWrapper mDMDetailResponse;
    private ResponseWrapper mDMSendResponse;
    ResponseWrapper mDMDeleteAllResponse;

    /**
     * Paging cursors for getDMDetail. An empty or null mMaxId makes the detail callback treat the
     * response as a full reload rather than an older page.
     */
    String mSinceId;
    String mMaxId;
    /**
     * Text of the message being sent, kept so buildSendDirectMessage can add a local copy once the
     * server confirms the send.
     */
    String mContent;
    /**
     * Row index the handler scrolls to after a successful download; it is set by the detail
     * callback.
     */
    int selection;

    /**
     * Starts this activity for one conversation. The user id and name go in the extras bundle that
     * initArgs reads back, alongside the fragment class name and the animation value.
     */
    public static void show(Activity fromAct, String userId, String userName) {
        Intent it = new Intent(fromAct, DMDetailActivity.class);
        Bundle bundle = new Bundle();
        it.putExtra("class_name", DMDetailFragment.class.getName());
        it.putExtra("show_activity_animation", 11);
        bundle.putString("user_id", userId);
        bundle.putString("user_name", userName);
        it.putExtras(bundle);
        fromAct.startActivity(it);
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is created first because the load callbacks and the keyboard listener both read
        // it.
        mDirectMessages = new ArrayList<DirectMessage>();
        // Arguments are read before initView because initView shows mUserName as the title and
        // starts the first request with mUserId.
        initArgs(getIntent().getExtras());
        setContentView(R.layout.dm_detail);
        // The adapter's getView and showDMMore both inflate through this inflater, so it must be
        // set before rows are drawn.
        mInflater = LayoutInflater.from(DMDetailActivity.this);
        mClipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        initView();
    }

    /**
     * If the bundle is null, both fields stay null.
     */
    public void initArgs(Bundle bundle) {
        if (bundle != null) {
            this.mUserId = bundle.getString("user_id");
            this.mUserName = bundle.getString("user_name");
        }
    }

    /**
     * Order matters here: the adapter is attached and the callbacks are built before getDMDetail
     * runs, because the handler writes into the adapter and the request needs mDMDetailResponse.
     */
    protected void initView() {
        mRootView = (RelativeLayout) this.findViewById(R.id.dm_detail_root);
        mTitleTxt = (TextView) findViewById(R.id.dm_detail_title_txt);
        mTitleTxt.setText(mUserName);

        mBackIcon = (ImageView) findViewById(R.id.dm_detail_title_back_icon);
        mBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DMDetailActivity.this.finish();
                DMDetailActivity.this.overridePendingTransition(R.anim.activity_finish_enter_ani, R.anim.activity_finish_exit_ani);
            }
        });

        mMoreIcon = (ImageView) findViewById(R.id.dm_detail_title_more_icon);
        mMoreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDMMore();
            }
        });

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.dm_detail_listview);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Label shows the abbreviated date and time of this refresh.
                String label = DateUtils.formatDateTime(VellefenPlusApplication.context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull fetches older messages: the max id becomes the id of the oldest loaded
                // entry, at index 0. With 20 loaded messages, the id of entry 0 is sent. With one
                // or zero messages, mMaxId keeps its previous value; on the first pull that is
                // null, so the response replaces the list.
                mSinceId = "";
                if (mDirectMessages.size() > 1)
                    mMaxId = mDirectMessages.get(0).getId();
                LogUtil.debugLog(this, "onRefresh", "onRefresh execute");
                getDMDetail();
            }
        });
        // The scroll listener is set on the inner ListView, not on the pull wrapper; both of its
        // callbacks are empty.
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setOnScrollListener(this);

        mInputExt = (EditText) this.findViewById(R.id.add_comment_ext);
        mInputExt.setHint("发送私信...");
        // On finger-up inside the input, the emoji panel is hidden so it does not sit under the
        // keyboard. The method returns false so the EditText still handles the touch itself and
        // gains focus.
        mInputExt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogUtil.debugLog(this, "onClick", "mInputExt==onTouch execute:" + event.getAction());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (mBottomEMojiLayout.getVisibility() == View.VISIBLE) {
                            mBottomEMojiLayout.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        mEmotionImg = (ImageView) this.findViewById(R.id.add_comment_emotion_but);
        mEmotionImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is asked to hide first. The panel is toggled 400 ms later, so the
                // toggle does not run in the same frame as the keyboard change.
                hideSoftKeyboardNotAlways(DMDetailActivity.this);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mBottomEMojiLayout.getVisibility() == View.VISIBLE) {
                            mBottomEMojiLayout.setVisibility(View.GONE);
                        } else {
                            mBottomEMojiLayout.setVisibility(View.VISIBLE);
                            // Raising the panel keeps it drawn above the list and input inside the
                            // shared root layout.
                            mBottomEMojiLayout.bringToFront();
                        }
                    }
                }, 400);
            }
        });
        // The keyboard listener is registered before the emoji view is built on the root layout.
        initLisener();
        initEMojiView(mRootView);

        mSendBut = (Button) this.findViewById(R.id.add_comment_send_but);
        mSendBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A send goes out only when no send is pending and the input holds text. The text
                // is copied into mContent before the input is cleared, because the local copy of
                // the message is built from mContent after the server replies.
                if (!mIsSending && mInputExt.getText().toString().length() > 0) {
                    mIsSending = true;
                    mContent = mInputExt.getText().toString();
                    DirectMessageManager.getInstance().sendDirectMessage(mUserId, mContent, mDMSendResponse);
                    mInputExt.setText("");
                    mInputExt.clearFocus();
                    hideSoftKeyboardNotAlways(DMDetailActivity.this);
                    if (mBottomEMojiLayout.getVisibility() == View.VISIBLE) {
                        mBottomEMojiLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
        mInputExt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtil.debugLog(this, "onTextChanged", "onTextChanged ,s==" + s + "##");
                // The send button follows the input text: it is enabled only when
                // CommonUtil.checkNull does not treat the text as null.
                sendButEnalble(!CommonUtil.checkNull(s.toString()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mDMDetailAdapter = new DMDetailAdapter();
        mListView.setAdapter(mDMDetailAdapter);

        initResponse();
        getDMDetail();

    }

    /**
     * When the keyboard appears, after a 200 ms delay the list jumps to its last row so the newest
     * entry stays visible above the keyboard. Nothing happens when the keyboard hides.
     */
    public void initLisener() {
        setKeyboradListener(new KeyboradListener() {
            @Override
            public void onShow() {
                LogUtil.debugLog(this, "initLisener", "--mListView==" + mListView + "");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Guards an empty conversation: with zero messages, size - 1 would be -1.
                        if (mListView != null && mDirectMessages.size() > 0)
                            mListView.setSelection(mDirectMessages.size() - 1);
                    }
                }, 200);
            }

            @Override
            public void onHide() {
            }
        });

    }

    /**
     * Besides enabling or disabling the button, this switches its text colour between the white
     * and half-white resources, so the state is visible.
     */
    public void sendButEnalble(boolean enable) {
        mSendBut.setEnabled(enable);
        if (enable) {
            mSendBut.setTextColor(DMDetailActivity.this.getResources().getColor(R.color.white));
        } else {
            mSendBut.setTextColor(DMDetailActivity.this.getResources().getColor(R.color.white_50));
        }
    }

    public void getDMDetail() {
        // The send button stays disabled while a page is loading. Both download outcomes in the
        // handler turn it back on.
        sendButEnalble(false);
        LogUtil.debugLog(this, "getDMDetail", "getDMDetail execute--mSinceId==" + mSinceId + "--mMaxId==" + mMaxId);
        DirectMessageManager.getInstance().getDMDetail(mUserId, DM_COUNT_PER_PAGE, mSinceId, mMaxId, mDMDetailResponse);
    }

    /**
     * Builds the callbacks for loading, sending and deleting. None of them touches views directly;
     * each posts a what-code, and the handler does the UI work.
     */
    private void initResponse() {
        mDMDetailResponse = new HttpResponseWrapper() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jObject = new JSONObject(json);
                    // optJSONArray returns null when "response" is missing or is not an array. The
                    // length() call then throws, and the catch reports DM_DOWNLOAD_FAILED.
                    JSONArray contJArray = jObject.optJSONArray("response");
                    List<DirectMessage> list = new ArrayList<DirectMessage>();
                    int arraySize = contJArray.length();
                    // After clear() has nulled the list during onDestroy, a late response is
                    // dropped and no message is posted.
                    if (mDirectMessages != null) {
                        if (arraySize > 0) {
                            // With no max id, this is a full reload and the old list is discarded.
                            // Otherwise the older page will be prepended, and selection is taken
                            // from the old size first. Example: 20 loaded, 20 fetched gives
                            // selection 19. After the prepend, row 19 is the last fetched entry,
                            // just above the previously first message.
                            if (TextUtils.isEmpty(mMaxId)) {
                                mDirectMessages.clear();
                            } else {
                                selection = mDirectMessages.size() - 1;
                            }

                            // The response array is read from its last element to its first, so
                            // entries end up in the reverse of the server's order.
                            for (int i = arraySize - 1; i > -1; i--) {
                                DirectMessage dm = new DirectMessage(contJArray.optJSONObject(i));
                                if (TextUtils.isEmpty(mMaxId))
                                    mDirectMessages.add(dm);
                                else
                                    list.add(dm);
                            }

                            // A full reload scrolls to the last row; an older page is inserted as
                            // one block at the front.
                            if (TextUtils.isEmpty(mMaxId))
                                selection = mDirectMessages.size() - 1;
                            else
                                mDirectMessages.addAll(0, list);
                        } else {
                            // An empty page leaves the list unchanged and scrolls to the top.
                            selection = 0;
                        }
                        Message mes = handler.obtainMessage();
                        mes.what = DM_DOWNLOAD_SUCCEED;
                        mes.arg1 = arraySize;
                        handler.sendMessage(mes);
                    }
                } catch (Exception e) {
                    Message mes = handler.obtainMessage();
                    mes.what = DM_DOWNLOAD_FAILED;
                    handler.sendMessage(mes);
                }
            }

            @Override
            public void onError(String json) {
                Message mes = handler.obtainMessage();
                mes.what = DM_DOWNLOAD_FAILED;
                handler.sendMessage(mes);
            }

            @Override
            public void onConnectedError(String json) {
                super.onConnectedError(json);
                Message mes = handler.obtainMessage();
                mes.what = DM_DOWNLOAD_FAILED;
                handler.sendMessage(mes);
            }
        };

        mDMSendResponse = new HttpResponseWrapper() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jObject = new JSONObject(json);
                    // Only a response value of -1 counts as a refusal. optInt returns 0 when
                    // "response" is missing or not a number, so that case is reported as success.
                    int responseCode = jObject.optInt("response");
                    if (responseCode != -1) {
                        // 发送成功
                        Message mes = handler.obtainMessage();
                        mes.what = DM_SEND_SUCCEED;
                        handler.sendMessage(mes);
                    } else {
                        // 发送失败,没有私信权限
                        Message mes = handler.obtainMessage();
                        mes.what = DM_SEND_FAILED;
                        // arg1 of -1 makes the handler show the permission message instead of the
                        // generic send failure.
                        mes.arg1 = -1;
                        handler.sendMessage(mes);
                    }
                } catch (Exception e) {
                    Message mes = handler.obtainMessage();
                    mes.what = DM_SEND_FAILED;
                    handler.sendMessage(mes);
                }
            }

            @Override
            public void onError(String json) {
                Message mes = handler.obtainMessage();
                mes.what = DM_SEND_FAILED;
                handler.sendMessage(mes);
            }

            @Override
            public void onConnectedError(String json) {
                Message mes = handler.obtainMessage();
                mes.what = DM_SEND_FAILED;
                handler.sendMessage(mes);
                super.onConnectedError(json);
            }
        };

        // The delete counts as successful only when meta.code is 200. If "meta" is missing,
        // optJSONObject returns null, the call on it throws, and the catch reports
        // DM_DELETE_FAILED.
        mDMDeleteAllResponse = new HttpResponseWrapper() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jObject = new JSONObject(json);
                    JSONObject metaJO = jObject.optJSONObject("meta");
                    Message msg = handler.obtainMessage();
                    if (metaJO.optInt("code") == 200) {
                        msg.what = DM_DELETE_ALL_SUCCEED;
                    } else {
                        msg.what = DM_DELETE_FAILED;
                    }
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    Message msg = handler.obtainMessage();
                    msg.what = DM_DELETE_FAILED;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onError(String json) {
                Message msg = handler.obtainMessage();
                msg.what = DM_DELETE_FAILED;
                handler.sendMessage(msg);
            }
        };

    }

    /**
     * Adds a local copy of the message just confirmed by the server, so no reload is needed. The
     * sender id is the current user's, which makes the adapter draw it on the "mine" side. Because
     * of that, the adapter never reads its receiver, which is not set here.
     */
    public void buildSendDirectMessage() {
        DirectMessage dm = new DirectMessage();
        User sendUser = new User();
        sendUser.setUser_id(StaticCache.currentUserId);
        if (StaticCache.currentUser != null) {
            sendUser.setAvatar(StaticCache.currentUser.getAvatar());
        }
        dm.setSender(sendUser);
        User recieverUser = new User();
        recieverUser.setUser_id(mUserId);
        recieverUser.setName(mUserName);
        dm.setText(mContent);
        // The creation time is stored as seconds in a string, matching the adapter's
        // Long.parseLong. Example: 12345678 ms becomes "12345".
        dm.setCreatedAt(System.currentTimeMillis() / 1000 + "");
        mDirectMessages.add(dm);
        mDMDetailAdapter.setDate(mDirectMessages);
        mListView.setSelection(mDirectMessages.size() - 1);
        // Sets the shared StaticCache flag that records a change to direct messages.
        StaticCache.updateDirectMessage = true;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Once clear() has nulled mPullToRefreshListView, every message is ignored, so nothing
            // touches views after onDestroy.
            super.handleMessage(msg);
            if (mPullToRefreshListView != null) {
                switch (msg.what) {
                    // Re-enables sending, ends the pull animation, copies the list into the
                    // adapter, then scrolls to the row chosen by the callback.
                    case DM_DOWNLOAD_SUCCEED:
                        sendButEnalble(true);
                        mPullToRefreshListView.onRefreshComplete();
                        mDMDetailAdapter.setDate(mDirectMessages);
                        mListView.setSelection(selection);
                        break;
                    // On failure, the current list is shown again and scrolled to its last row.
                    case DM_DOWNLOAD_FAILED:
                        sendButEnalble(true);
                        mPullToRefreshListView.onRefreshComplete();
                        mDMDetailAdapter.setDate(mDirectMessages);
                        mListView.setSelection(mDirectMessages.size() - 1);
                        break;
                    // mIsSending is reset only after the local message has been added.
                    case DM_SEND_SUCCEED:
                        buildSendDirectMessage();
                        CommonUtil.showToast(DMDetailActivity.this, VellefenPlusApplication.context.getResources().getString(R.string.send_success));
                        mIsSending = false;
                        break;
                    case DM_SEND_FAILED:
                        if (msg.arg1 == -1) {
                            CommonUtil.showToast(DMDetailActivity.this, VellefenPlusApplication.context.getResources().getString(R.string.direct_message_permission));
                        } else {
                            CommonUtil.showToast(DMDetailActivity.this, VellefenPlusApplication.context.getResources().getString(R.string.send_failed));
                        }
                        mIsSending = false;
                        break;
                    case DM_DELETE_FAILED:
                        CommonUtil.showToast(DMDetailActivity.this, VellefenPlusApplication.context.getResources().getString(R.string.clear_failed));
                        break;
                    case DM_DELETE_ALL_SUCCEED:
                        CommonUtil.showToast(DMDetailActivity.this, VellefenPlusApplication.context.getResources().getString(R.string.clear_success));
                        // The local list is emptied only after the server reports code 200.
                        mDirectMessages.clear();
                        mDMDetailAdapter.setDate(mDirectMessages);
                        StaticCache.updateDirectMessage = true;
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Inflates a new popup on every tap. The popup is half the screen wide and 56 dp high, with a
     * transparent background. The more icon stays selected until the popup is dismissed.
     */
    private void showDMMore() {
        final RelativeLayout moreLayout = (RelativeLayout) mInflater.inflate(R.layout.dm_detail_more_pop, null);
        TextView deleteAll = (TextView) moreLayout.findViewById(R.id.dm_detail_more_delete_all_dm);
        deleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete request starts and the popup closes at once; the result arrives later
                // through the handler as a toast.
                DirectMessageManager.getInstance().deleteAllDirectMessage(mUserId, mDMDeleteAllResponse);
                mDMMorePop.dismiss();
            }
        });

        mDMMorePop = new PopupWindow(moreLayout, VellefenPlusApplication.screenWidth / 2, CommonUtil.dpToPixels(56));
        mDMMorePop.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
        moreLayout.setPadding(0, 0, 0, 0);
        // 设置自动关闭 (有效值为true，点击popupwindow 之外的区域窗口自动关闭。无效值为false，点击popupwindow之后的区域窗口不自动关闭)
        mDMMorePop.setOutsideTouchable(true);
        // 使popuwindow 弹窗获取焦点，能在其身上操作
        mDMMorePop.setFocusable(true);
        mMoreIcon.setSelected(true);
        mDMMorePop.showAsDropDown(mMoreIcon, CommonUtil.dpToPixels(5), CommonUtil.dpToPixels(5));
        mDMMorePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mMoreIcon.setSelected(false);
            }
        });
    }

    /**
     * Called from onDestroy. Nulling mPullToRefreshListView makes the handler skip late messages,
     * and nulling mDirectMessages makes the detail callback skip late responses. The list is
     * emptied and pushed to the adapter before the adapter reference is dropped.
     */
    public void clear() {
        mRootView = null;
        mPullToRefreshListView = null;
        mDirectMessages.clear();
        mDMDetailAdapter.setDate(mDirectMessages);
        mDMDetailAdapter = null;
        mDirectMessages = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Holds its own copy of the messages. setDate replaces that copy, so the activity's list can
     * change without affecting rows until setDate is called again.
     */
    class DMDetailAdapter extends BaseAdapter {
        List<DirectMessage> list = new ArrayList<DirectMessage>();

        public void setDate(List<DirectMessage> items) {
            this.list.clear();
            this.list.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list == null ? null : list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        /**
         * Each row layout contains both the incoming ("him") and own ("mine") views. The holder is
         * cached in the view tag, so recycled rows skip the findViewById lookups.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.dm_detail_item, null);
                holder.himAvatar = (ImageView) convertView.findViewById(R.id.dm_detail_item_him_avatar);
                holder.himContent = (TextView) convertView.findViewById(R.id.dm_detail_item_him_content);
                holder.himAvatarMask = (TextView) convertView.findViewById(R.id.dm_detail_item_him_avatar_mask);
                holder.himAvatarPress = (TextView) convertView.findViewById(R.id.dm_detail_item_him_avatar_press);
                holder.himTime = (TextView) convertView.findViewById(R.id.dm_detail_item_him_time);

                holder.mineAvatar = (ImageView) convertView.findViewById(R.id.dm_detail_item_mine_avatar);
                holder.mineContent = (TextView) convertView.findViewById(R.id.dm_detail_item_mine_content);
                holder.mineAvatarMask = (TextView) convertView.findViewById(R.id.dm_detail_item_mine_avatar_mask);
                holder.mineAvatarPress = (TextView) convertView.findViewById(R.id.dm_detail_item_mine_avatar_press);
                holder.mineTime = (TextView) convertView.findViewById(R.id.dm_detail_item_mine_time);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            setConvertView(convertView, holder, position);
            return convertView;
        }

        /**
         * The side is chosen by comparing the sender's id with the current user id, then the
         * receiver's id. If neither matches, the row keeps whatever visibility and content its
         * recycled view last had.
         */
        public void setConvertView(View convertView, final ViewHolder holder, int position) {
            final DirectMessage message = list.get(position);
            if (message.getSender().getUser_id().equals(StaticCache.currentUserId)) {
                holder.mineAvatar.setVisibility(View.VISIBLE);
                holder.mineContent.setVisibility(View.VISIBLE);
                holder.mineAvatarMask.setVisibility(View.VISIBLE);
                holder.mineAvatarPress.setVisibility(View.VISIBLE);
                holder.mineTime.setVisibility(View.VISIBLE);

                holder.himAvatar.setVisibility(View.GONE);
                holder.himContent.setVisibility(View.GONE);
                holder.himAvatarMask.setVisibility(View.GONE);
                holder.himAvatarPress.setVisibility(View.GONE);
                holder.himTime.setVisibility(View.GONE);

                String mineUrl = CommonUtil.imageUrlAdapter(message.getSender().getAvatar(), 0);
                if (holder.myTag != null) {
                    holder.myTag.cancelRequest();
                }
                // Own rows show the sender's avatar, which is the current user's.
                RequestManager.loadImage(mineUrl, RequestManager.getImageListener(holder.mineAvatar));
                holder.mineContent.setMovementMethod(LinkMovementMethod.getInstance());
                // The message is HTML-escaped first, so characters such as < in the text are not
                // parsed as markup. Only markup added afterwards by renderHttpText is parsed, by
                // htmlFormat. Expression conversion then runs on the text the view already holds.
                holder.mineContent.setText(htmlFormat(ContentRendering.getInstance().renderHttpText(TextUtils.htmlEncode(message.getText()))));
                holder.mineContent.setText(ContentRendering.convetExpression(holder.mineContent.getText()));
                holder.mineContent.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // A long press copies the displayed text. It returns false, so the long
                        // click is not consumed.
                        mClipboardManager.setText(holder.mineContent.getText());
                        CommonUtil.showToast(DMDetailActivity.this, "复制私信内容");
                        return false;
                    }
                });
                holder.mineAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent(DMDetailActivity.this, ProfileActivity.class);
                        it.putExtra("user_id", message.getSender().getUser_id());
                        startActivity(it);
                    }
                });
                // createdAt must be a numeric string; anything else makes Long.parseLong throw
                // while the row is drawn.
                holder.mineTime.setText(CommonUtil.parseDate(Long.parseLong(message.getCreatedAt()), true));
            } else if (message.getReciever().getUser_id().equals(StaticCache.currentUserId)) {
                holder.mineAvatar.setVisibility(View.GONE);
                holder.mineContent.setVisibility(View.GONE);
                holder.mineAvatarMask.setVisibility(View.GONE);
                holder.mineAvatarPress.setVisibility(View.GONE);
                holder.mineTime.setVisibility(View.GONE);

                holder.himAvatar.setVisibility(View.VISIBLE);
                holder.himContent.setVisibility(View.VISIBLE);
                holder.himAvatarMask.setVisibility(View.VISIBLE);
                holder.himAvatarPress.setVisibility(View.VISIBLE);
                holder.himTime.setVisibility(View.VISIBLE);

                // Incoming rows also use the sender's avatar, here the other user's.
                String himUrl = CommonUtil.imageUrlAdapter(message.getSender().getAvatar(), 0);
                if (holder.himTag != null) {
                    holder.himTag.cancelRequest();
                }
                RequestManager.loadImage(himUrl, RequestManager.getImageListener(holder.himAvatar));
                holder.himContent.setMovementMethod(LinkMovementMethod.getInstance());
                holder.himContent.setText(htmlFormat(ContentRendering.getInstance().renderHttpText(TextUtils.htmlEncode(message.getText()))));
                holder.himContent.setText(ContentRendering.convetExpression(holder.himContent.getText()));
                holder.himTime.setText(CommonUtil.parseDate(Long.parseLong(message.getCreatedAt()), true));
                holder.himContent.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mClipboardManager.setText(holder.himContent.getText());
                        CommonUtil.showToast(DMDetailActivity.this, "复制私信内容");
                        return false;
                    }
                });
                // On incoming rows, the profile opens from the press overlay above the avatar. On
                // own rows, it opens from the avatar itself.
                holder.himAvatarPress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent(DMDetailActivity.this, ProfileActivity.class);
                        it.putExtra("user_id", message.getSender().getUser_id());
                        startActivity(it);
                    }
                });
            }
        }

        class ViewHolder {
            ImageView himAvatar;
            TextView himContent;
            TextView himAvatarMask;
            TextView himAvatarPress;
            TextView himTime;

            ImageView mineAvatar;
            TextView mineContent;
            TextView mineAvatarMask;
            TextView mineAvatarPress;
            TextView mineTime;

            /**
             * Image request handles checked by setConvertView before a new avatar load.
             */
            ImageLoader.ImageContainer himTag;
            ImageLoader.ImageContainer myTag;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Replaces the URLSpan instances made by Html.fromHtml. The link is drawn in white bold with
     * no underline, and a tap is routed by the form of its target.
     */
    private class MyClickSpan extends ClickableSpan {
        String target;

        public MyClickSpan(String target) {
            this.target = target;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.WHITE);
            ds.setTypeface(Typeface.DEFAULT_BOLD);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            // Targets starting with "http" open in a web view. Targets starting with "@" open a
            // profile by name with the "@" removed, so "@name" becomes "name". Any other target is
            // passed to the profile as it is.
            if (target.startsWith("http")) {
                SecondActivity.addWebViewFragment(DMDetailActivity.this, target, "");
            } else if (target.startsWith("@")) {
                Intent it = new Intent(DMDetailActivity.this, ProfileActivity.class);
                it.putExtra("user_name", target.substring(1));
                startActivity(it);
            } else {
                Intent it = new Intent(DMDetailActivity.this, ProfileActivity.class);
                it.putExtra("user_name", target);
                startActivity(it);
            }
        }
    }

    /**
     * Only runs the span swap when Html.fromHtml returns a SpannableStringBuilder; otherwise the
     * parsed text is returned unchanged. getSpans returns arrays, so removing spans inside the
     * loops does not disturb the iteration.
     */
    private Spanned htmlFormat(String html) {
        Spanned spanned = Html.fromHtml(html);
        if (spanned instanceof SpannableStringBuilder) {
            URLSpan[] spans = spanned.getSpans(0, spanned.length(), URLSpan.class);
            for (URLSpan span : spans) {
                // Each new span covers the same range as the URLSpan it replaces, and the original
                // is removed so only MyClickSpan handles the tap.
                MyClickSpan myURLSpan = new MyClickSpan(span.getURL());
                ((Spannable) spanned).setSpan(myURLSpan, spanned.getSpanStart(span), spanned.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ((SpannableStringBuilder) spanned).removeSpan(span);
            }
            ImageSpan[] imageSpans = spanned.getSpans(0, spanned.length(), ImageSpan.class);
            for (ImageSpan span : imageSpans) {
                int start = spanned.getSpanStart(span);
                int end = spanned.getSpanEnd(span);
                // Images are re-wrapped with baseline alignment over the same character range, and
                // the original span is removed.
                final ImageSpan withInBoundSpan = new ImageSpan(span.getDrawable(), DynamicDrawableSpan.ALIGN_BASELINE);
                ((SpannableStringBuilder) spanned).setSpan(withInBoundSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ((SpannableStringBuilder) spanned).removeSpan(span);
            }
        }
        return spanned;
    }

    @Override
    protected void onDestroy() {
        // Clears the state before super.onDestroy, so callbacks or handler messages that arrive
        // afterwards find nulls and stop.
        this.clear();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
