/*
 * Shows one note's comments beneath a header built from the note's photo, author and rendered
 * description, and lets the user post top-level comments or replies from an input box with an
 * emoji panel. The list starts from the comments carried inside the Note extra. It is fetched from
 * the server when no list is present, when the screen is opened from a message comment, or when
 * the note's comment count exceeds the cached list. Network callbacks only post Message codes to
 * mHandler, which does all view work. Each send queues its text in mPendingComments so that a
 * confirmed create can be appended locally without a reload.
 */
package com.vellefen.plus.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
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
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellefen.plus.HttpVellefenPlusService;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.adapter.CommentAdapter;
import com.vellefen.plus.model.Comment;
import com.vellefen.plus.model.Note;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.ContentRendering;
import com.vellefen.plus.util.LogUtil;
import com.vellefen.plus.view.pull.refresh.PullToRefreshBase;
import com.vellefen.plus.view.pull.refresh.PullToRefreshListView;
import com.vellefen.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HandlerLeak is suppressed for the anonymous mHandler below, an inner class that keeps a
 * reference to this activity until its queued messages are handled.
 */
@SuppressLint("HandlerLeak")
public class CommentListActivity extends BaseEmojiActivity implements AbsListView.OnScrollListener {

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {}

    /**
     * Page size sent with every fetch; no since or max id is ever passed, so each fetch asks for
     * at most the first 100 comments.
     */
    static final int COUNT_PER_PAGE = 100;
    PullToRefreshListView mPullToRefreshListView;
    ListView mListView;
    TextView mTitleTxt;
    RelativeLayout mCommentLayout;
    ImageView mBackIcon;
    /**
     * Backing list for the adapter. initArgs may replace it with the note's own comment list
     * object, so adds, removes and clears here also change mNote.getComments(). clear() sets it to
     * null.
     */
    List<Comment> mCommentList = new ArrayList<Comment>();
    ImageView mEmotionImg;
    Button mSendBut;
    CommentAdapter mCommentAdapter;
    Note mNote;
    /**
     * mMaxId is only ever reset and tested; while it is null or empty, a successful fetch clears
     * the list before appending, so fetches replace rows rather than extend them.
     */
    String mSinceId,mMaxId;
    /**
     * Id of the comment being replied to, set by atClickAction and sent with the create request;
     * postCommentAction resets it to empty, making the next send a top-level comment.
     */
    String mReplyId;
    public String mFromCommentId;
    public String mFromCommentName;
    public boolean mIsFromMessageComment;
    String atNameStr = "";
    String sendStr = "";
    /**
     * Texts of sent comments still awaiting an answer, oldest first; a success takes the head to
     * build the local row, and a failure discards the head.
     */
    List<String> mPendingComments = new ArrayList<String>();
    LayoutInflater mInflater;
    private static final int COMMENT_GET_SUCCEED = 0;
    private static final int COMMENT_GET_FAILED = 1;
    private static final int COMMENT_CREATE_SUCCEED = 2;
    private static final int COMMENT_CREATE_FAILED = 3;
    private static final int COMMENT_NETWORK_EXCEPTION = 4;
    /**
     * The handler is created with the activity on the main thread, so network callbacks reach the
     * views only through these codes. The null check drops any message that arrives after clear()
     * has released the views in onDestroy.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(null == mPullToRefreshListView ){
                return;
            }
            switch (msg.what) {
            // The adapter receives the refreshed list, and the view scrolls to the end after a
            // delay.
            case COMMENT_GET_SUCCEED:
                mPullToRefreshListView.onRefreshComplete();
                mCommentAdapter.setData(mCommentList);
                setListViewBottom();
                break;
            case COMMENT_GET_FAILED:
                mPullToRefreshListView.onRefreshComplete();
                break;
            // Create confirmed: show a toast, append the queued text as a local row, hide the
            // keyboard and collapse the emoji panel.
            case COMMENT_CREATE_SUCCEED:
                CommonUtil.showToast(CommentListActivity.this,VellefenPlusApplication.
                        context.getResources().getString(R.string.comment_success));
                buildNewComment();
                hideSoftKeyboardNotAlways(CommentListActivity.this);
                if (mBottomEMojiLayout.getVisibility() == View.VISIBLE) {
                    mBottomEMojiLayout.setVisibility(View.GONE);
                }
                break;
            // Only the head of the queue is dropped, matching the oldest outstanding send. arg1 is
            // -1 only when the server body carried response -1; every other failure leaves arg1 at
            // 0 and shows the generic failure toast.
            case COMMENT_CREATE_FAILED:
                if (!mPendingComments.isEmpty()) {
                    mPendingComments.remove(0);
                }
                if (msg.arg1 == -1) {
                    CommonUtil.showToast(CommentListActivity.this,VellefenPlusApplication.
                            context.getResources().getString(R.string.comment_permission));
                } else
                CommonUtil.showToast(CommentListActivity.this,VellefenPlusApplication.
                        context.getResources().getString(R.string.comment_failed));
                break;
            case COMMENT_NETWORK_EXCEPTION:
                mPullToRefreshListView.onRefreshComplete();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Opens the list for a note with no reply context; isShowKeyBoard reaches the base activity
     * through initArgs.
     */
    public static void show(Activity activity, Note note, boolean isShowKeyBoard) {
        show(activity, note, isShowKeyBoard, false, null, null);
    }

    /**
     * The comment id, the name and the message-comment flag are stored only when
     * isFromMessageComment is true, so otherwise initArgs reads null ids and a false flag. A note
     * must be supplied, because initView and addHeader dereference mNote.
     */
    public static void show(Activity activity, Note note,boolean isShowKeyBoard,
            boolean isFromMessageComment,String commentId,String commentName) {
        Bundle args = new Bundle();
        args.putSerializable("note", note);
        args.putBoolean("is_show_keyboard", isShowKeyBoard);
        if (isFromMessageComment) {
            args.putString("comment_id", commentId);
            args.putString("comment_name", commentName);
            args.putBoolean("is_from_messagecomment", isFromMessageComment);
        }
        args.putBoolean("dont_show_fragment_animation", true);
        Intent intent = new Intent(activity, CommentListActivity.class);
        intent.putExtras(args);
        activity.startActivity(intent);
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read before the layout and initView because initView reads mNote and
        // mCommentList to build the header and to decide whether to fetch.
        initArgs(getIntent().getExtras());
        setContentView(R.layout.comment_list);
        mInflater = LayoutInflater.from(this);
        initView();
    }

    /**
     * If the note already carries comments, that list object itself becomes mCommentList, not a
     * copy. A null bundle leaves every field at its default.
     */
    public void initArgs(Bundle args) {
        if (args == null) {
            return;
        }
        mNote = (Note) args.getSerializable("note");
        if (mNote.getComments() != null) {
            mCommentList = mNote.getComments();
        }
        mIsFromMessageComment = args.getBoolean("is_from_messagecomment");
        mFromCommentId = args.getString("comment_id");
        mFromCommentName = args.getString("comment_name");
        isShowKeyboard = args.getBoolean("is_show_keyboard");
    }

    /**
     * Finds the views, wires the send, input, refresh and emoji handlers, and adds the note
     * header. It then decides whether the cached comments suffice or a fetch is needed.
     */
    protected void initView() {
        mCommentLayout = (RelativeLayout) findViewById(R.id.comment_list_root);
        mBackIcon = (ImageView) findViewById(R.id.comment_list_title_back_icon);
        mBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboardNotAlways(CommentListActivity.this);
                finish();
                overridePendingTransition(R.anim.activity_finish_enter_ani, R.anim.activity_finish_exit_ani);
            }
        });
        mTitleTxt = (TextView) findViewById(R.id.comment_list_title_txt);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.comment_list);
        mInputExt = (EditText) findViewById(R.id.add_comment_ext);
        mEmotionImg = (ImageView) findViewById(R.id.add_comment_emotion_but);
        mBottomEMojiLayout = (RelativeLayout) findViewById(R.id.send_note_bottom_emoji_layout);
        mSendBut = (Button) findViewById(R.id.add_comment_send_but);
        mSendBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "@name " prefix from atClickAction is prepended here, not typed into the
                // field. sendStr keeps the full text and is queued so buildNewComment can show it
                // once the server confirms.
                sendStr = atNameStr + mInputExt.getText().toString();
                mPendingComments.add(sendStr);
                // The request carries mReplyId, which is null or empty for a top-level comment;
                // the result arrives in createCommentResponse.
                HttpVellefenPlusService.getInstance().commentCreate(mNote.getNote_id(),
                        StaticCache.currentUserId,sendStr,mReplyId,
                        createCommentResponse);
                // Input and reply state are reset as soon as the request is issued, not when it is
                // answered; the sent text then lives only in mPendingComments and sendStr.
                postCommentAction();
            }
        });
        // Returning false lets the EditText still handle the touch for focus and cursor. On
        // release the emoji panel is closed and the list jumps to its last comment.
        mInputExt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogUtil.debugLog(this, "onClick", "mInputExt==onTouch execute:" + event.getAction());
                switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    if (mBottomEMojiLayout.getVisibility() == View.VISIBLE) {
                        mBottomEMojiLayout.setVisibility(View.GONE);
                    }
                    if (mListView != null) {
                        mListView.setSelection(mCommentList.size() - 1);
                    }
                    break;
                default:
                    break;
                }
                return false;
            }
        });
        mInputExt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                LogUtil.debugLog(this, "onTextChanged", "onTextChanged ,s==" + s);
                // Send stays enabled only while CommonUtil.checkNull returns false for the field's
                // text. The "@name " prefix is not in the field, so a reply with nothing typed
                // cannot be sent.
                if (CommonUtil.checkNull(s.toString()) ) {
                    mSendBut.setTextColor(getResources().getColor(R.color.white_50));
                    mSendBut.setEnabled(false);
                }else {
                    mSendBut.setTextColor(getResources().getColor(R.color.white));
                    mSendBut.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {}

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mCommentAdapter = new CommentAdapter(this, mInflater, mNote);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // A pull-down stamps the current date and time as the last-updated label. It then
                // empties mMaxId so that the fetch result replaces the list instead of appending
                // to it.
                String label = DateUtils.formatDateTime(VellefenPlusApplication.context,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                mMaxId = "";
                getCommentList(true);
            }
        });
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setOnScrollListener(this);
        // The header is added before setAdapter, which older Android versions require for ListView
        // header views.
        addHeader();
        mListView.setAdapter(mCommentAdapter);
        // Fetch when there is no list or when opened from a message comment. Otherwise show the
        // cached comments at once and fetch only if the note reports more; for example, a count of
        // 12 with 3 cached triggers a fetch of up to 100.
        if (mCommentList == null || mIsFromMessageComment) {
            getCommentList(true);
        }else {
            mCommentAdapter.setData(mCommentList);
            mListView.setSelection(mCommentList.size() - 1);
            if (mNote != null && mNote.getComment_count() > mCommentList.size()) {
                getCommentList(true);
            }
        }
        // Opening from a message comment starts a reply to that comment; the flag is then cleared
        // so this setup happens only once.
        if (mIsFromMessageComment) {
            atClickAction(mFromCommentId ,mFromCommentName);
            mIsFromMessageComment = false;
        }
        mCommentAdapter.setListener(new CommentCallBack());
        mEmotionImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboardNotAlways(CommentListActivity.this);
                // The toggle runs 400 ms after the keyboard hide request, so the panel is switched
                // after the keyboard has started closing.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (mBottomEMojiLayout.getVisibility() == View.VISIBLE) {
                            mBottomEMojiLayout.setVisibility(View.GONE);
                        }else
                            mBottomEMojiLayout.setVisibility(View.VISIBLE);
                    }
                }, 400L);
            }
        });
        initLisener();
        initEMojiView(mCommentLayout);
    }

    /**
     * Scrolls to the newest comment each time the soft keyboard is reported shown; hiding does
     * nothing.
     */
    public void initLisener() {
        setKeyboradListener(new KeyboradListener() {

            @Override
            public void onShow() {
                setListViewBottom();
            }

            @Override
            public void onHide() {

            }
        });
    }

    /**
     * Delays the jump by 400 ms and reads the list size only when it runs, so rows added in the
     * meantime are included. The jump is skipped once clear() has set mListView to null.
     */
    public void setListViewBottom() {
        LogUtil.debugLog(this, "initLisener", "--onShow execute ==");
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mListView != null) {
                    mListView.setSelection(mCommentList.size() - 1);
                }
            }
        }, 400L);
    }


    public void addHeader() {
        RelativeLayout header = (RelativeLayout) mInflater.inflate(R.layout.comment_list_head,
                null);
        ImageView photo = (ImageView) header.findViewById(R.id.comment_item_header_photo);
        RequestManager.loadImage(
                CommonUtil.imageUrlAdapter(mNote.getPhoto_url(), 1),
                RequestManager.getImageListener(photo));
        TextView name = (TextView) header.findViewById(R.id.comment_item_header_name);
        name.setText(mNote.getAuthor().getName());
        header.setOnClickListener(null);
        TextView descriptionTxt = (TextView) header
                .findViewById(R.id.comment_item_header_description);
        // LinkMovementMethod makes the clickable spans produced by htmlFormat react to taps.
        descriptionTxt.setMovementMethod(LinkMovementMethod.getInstance());
        // The raw description is HTML-escaped first so that its own markup shows literally.
        // renderHttpText then produces HTML that htmlFormat turns into spans, and convetExpression
        // is applied last to the spanned result.
        String desc = ContentRendering.getInstance().renderHttpText(TextUtils.htmlEncode(mNote.getDescription()));
        descriptionTxt.setText(htmlFormat(desc));
        descriptionTxt.setText(ContentRendering.convetExpression(descriptionTxt.getText()));
        mListView.addHeaderView(header);

    }

    /**
     * Receives row actions from the adapter.
     */
    class CommentCallBack implements CommentAdapter.CallBackListener {
        @Override
        public void atUser(Comment item) {
            atClickAction(item.getId(), item.getName());
        }

        @Override
        public void deleteComment(int position) {
            // position is an index into mCommentList as reported by the adapter; this method
            // removes the row and refreshes the view but sends no request itself.
            mCommentList.remove(position);
            mCommentAdapter.setData(mCommentList);
        }
    }

    public void atClickAction(String commentId ,String commentUserName) {
        mReplyId = commentId;
        mInputExt.setHint("@" + commentUserName);
        atNameStr = mInputExt.getHint().toString() + " ";
        mInputExt.setHintTextColor(VellefenPlusApplication.context.getResources().
                getColor(R.color.message_list_title_text_color));
        showSoftKeyboard(CommentListActivity.this);
    }

    /**
     * Returns the input to top-level mode by emptying the text, hint, reply id and prefix.
     */
    public void postCommentAction() {
        mInputExt.setText("");
        mInputExt.setHint("");
        mInputExt.clearFocus();
        mReplyId = "";
        atNameStr = "";
    }

    /**
     * Every call here passes true, so the condition holds and the request is always sent; the
     * empty-list test matters only for a false flag.
     */
    private void getCommentList(boolean refresh) {
        if (refresh || (mCommentList == null || mCommentList.size() <= 0 )) {
            HttpResponseWrapper getCommentResponse = new HttpResponseWrapper() {
                @Override
                public void onSuccess(String successJson) {
                    // Results that arrive after clear() has set the list to null are ignored.
                    if (null != mCommentList) {
                        JSONObject jsonResponse;
                        try {
                            jsonResponse = new JSONObject(successJson);
                            JSONObject response = jsonResponse.getJSONObject("response");
                            JSONArray comments = response.getJSONArray("comments");
                            int length = comments.length();
                            LogUtil.debugLog(this, "onSuccess",
                                    "---mCommentList.size==" + mCommentList.size()
                                    + "--download length==" + length);
                            // mMaxId is null or empty on every shown path, so the old rows,
                            // including the note's cached ones, are cleared before the fetched
                            // ones are appended.
                            if (TextUtils.isEmpty(mMaxId)) {
                                mCommentList.clear();
                            }
                            for (int i = 0; i < length; i++) {
                                // A JSONException at any element leaves the list partly filled and
                                // reports a get failure, so the adapter is not refreshed.
                                Comment each = new Comment(comments.getJSONObject(i));
                                mCommentList.add(each);
                            }
                            Message msg = mHandler.obtainMessage(COMMENT_GET_SUCCEED);
                            msg.arg1 = length;
                            mHandler.sendMessage(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Message msg = mHandler.obtainMessage(COMMENT_GET_FAILED);
                            mHandler.sendMessage(msg);
                        }
                    }
                }

                @Override
                public void onError(String errorJson) {
                    Message msg = mHandler.obtainMessage(COMMENT_GET_FAILED);
                    mHandler.sendMessage(msg);
                    LogUtil.warnLog(CommentListActivity.this, "onError", "errorJson==" + errorJson);
                }

                @Override
                public void onConnectedError(String exception) {
                    Message msg = mHandler.obtainMessage(COMMENT_NETWORK_EXCEPTION);
                    mHandler.sendMessage(msg);
                    super.onConnectedError(exception);
                }
            };
            HttpVellefenPlusService.getInstance().commentList(mNote.getNote_id(), COUNT_PER_PAGE,
                    null, null, getCommentResponse);
        }
    }
    /**
     * A single callback shared by every create request; each of its outcomes posts exactly one
     * message.
     */
    ResponseWrapper createCommentResponse = new HttpResponseWrapper() {

        @Override
        public void onSuccess(String successJson) {
            try {
                JSONObject jsonResponse = new JSONObject(successJson);
                // optInt yields 0 when "response" is missing or not numeric, so only an explicit
                // -1 counts as a refusal. {"response":-1} gives the permission toast, while
                // {"response":7} or {} count as success. A body that is not JSON, an error reply
                // or a connection failure all report a generic create failure.
                int response = jsonResponse.optInt("response");
                if (response != -1) {
                    Message msg = mHandler.obtainMessage(COMMENT_CREATE_SUCCEED);
                    mHandler.sendMessage(msg);
                }else {
                    Message msg = mHandler.obtainMessage(COMMENT_CREATE_FAILED);
                    msg.arg1 = -1;
                    mHandler.sendMessage(msg);
                }
            } catch (JSONException e) {
                Message msg = mHandler.obtainMessage(COMMENT_CREATE_FAILED);
                mHandler.sendMessage(msg);
                e.printStackTrace();
            }

        }

        @Override
        public void onError(String errorJson) {
            Message msg = mHandler.obtainMessage(COMMENT_CREATE_FAILED);
            mHandler.sendMessage(msg);
        }

        @Override
        public void onConnectedError(String exception) {
            Message msg = mHandler.obtainMessage(COMMENT_CREATE_FAILED);
            mHandler.sendMessage(msg);
        }
    };

    /**
     * After a successful create, the comment is appended locally from the queued text rather than reloaded
     * from the server. With no current user, name and avatar fall back to empty strings.
     */
    public void buildNewComment() {
        Comment newComment;
        // The oldest queued text is used; sendStr, the last text sent, is the fallback when the
        // queue is empty.
        String text = mPendingComments.isEmpty() ? sendStr : mPendingComments.remove(0);
        if (StaticCache.currentUser != null) {
            newComment = new Comment(StaticCache.currentUserId,
                    StaticCache.currentUser.getName(),text,StaticCache.currentUser.getAvatar());
        }else {
            newComment = new Comment(StaticCache.currentUserId,"",text,"");
        }
        // The new comment is also left in StaticCache.newComment for other screens to read.
        StaticCache.newComment = newComment;
        mCommentList.add(newComment);
        mCommentAdapter.setData(mCommentList);
    }

    /**
     * Rewrites the spans from Html.fromHtml in place when the result is a SpannableStringBuilder;
     * any other Spanned is returned unchanged.
     */
    private Spanned htmlFormat(String content) {
        Spanned spanned = Html.fromHtml(content);
        if (spanned instanceof SpannableStringBuilder) {
            URLSpan[] urls = spanned.getSpans(0, spanned.length(), URLSpan.class);
            for (URLSpan url : urls) {
                // Each link span is replaced by a MyClickSpan over the same range, so taps go to
                // the in-app handling below instead of the default URL action.
                MyClickSpan myURLSpan = new MyClickSpan(url.getURL());

                ((Spannable) spanned).setSpan(myURLSpan, spanned.getSpanStart(url),
                        spanned.getSpanEnd(url),
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                ((SpannableStringBuilder) spanned).removeSpan(url);
            }
            ImageSpan[] imageSpans = spanned.getSpans(0, spanned.length(), ImageSpan.class);
            for (ImageSpan imageSpan : imageSpans) {
                int start = spanned.getSpanStart(imageSpan);
                int end = spanned.getSpanEnd(imageSpan);
                // Image spans are rebuilt with the same drawable but aligned to the text baseline.
                ImageSpan newImageSpan = new ImageSpan(imageSpan.getDrawable(), ImageSpan.ALIGN_BASELINE);
                ((SpannableStringBuilder) spanned).setSpan(newImageSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                ((SpannableStringBuilder) spanned).removeSpan(imageSpan);
            }
        }
        return spanned;
    }

    /**
     * Draws links white and bold without an underline, and routes taps by the target's prefix.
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
            if (target.startsWith("http")) {// 连接
                SecondActivity.addWebViewFragment(CommentListActivity.this, target, "");

            } else if (target.startsWith("@")) {// @其他用户
                Intent intent = new Intent(CommentListActivity.this, ProfileActivity.class);
                // A target of "@ann" opens the profile for "ann"; any other target is passed as
                // the user name unchanged.
                intent.putExtra("user_name", target.substring(1));
                startActivity(intent);
            } else {
                Intent intent = new Intent(CommentListActivity.this, ProfileActivity.class);
                intent.putExtra("user_name", target);
                startActivity(intent);
            }
        }
    }

    /**
     * Nothing beyond the default is saved; on recreation the state is rebuilt from the launch
     * intent's extras.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Setting mPullToRefreshListView to null makes mHandler ignore later messages, and setting
     * mCommentList to null makes fetch callbacks skip their work. Because mCommentList may be the
     * note's own list, clearing it first empties that list too.
     */
    void clear() {
        mListView = null;
        mPullToRefreshListView = null;
        if (null != mCommentList) {
            mCommentList.clear();
            mCommentAdapter.setData(mCommentList);
        }
        mCommentList = null;
        mCommentLayout = null;
    }

    @Override
    protected void onDestroy() {
        clear();
        super.onDestroy();
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    protected void onStop() {
        // The keyboard is closed whenever the activity leaves the screen.
        hideSoftKeyboardNotAlways(CommentListActivity.this);
        super.onStop();
    }
}
