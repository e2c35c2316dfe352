/*
 * Shows one note's comment thread as a pull-to-refresh list, with a header for the note's photo,
 * author and description, and an input bar with an emoji panel for posting comments or replies.
 * show and initArgs supply the note and any comments it already holds. onCreateView shows those
 * comments and fetches from the server when the local list is incomplete or the screen was opened
 * from a message. The list fetch and the comment post both report through mHandler with the
 * COMMENT_* codes, and its handleMessage refreshes the list, shows toasts and hides the keyboard.
 * Reply state lives in mReplyId and atNameStr: atClickAction sets it and postCommentAction resets
 * it after each send.
 */
package com.vellefen.plus.ui.fragment;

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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellefen.plus.HttpVellefenPlusService;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.adapter.CommentAdapter;
import com.vellefen.plus.model.Comment;
import com.vellefen.plus.model.Note;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.ui.activity.BaseFragmentActivity;
import com.vellefen.plus.ui.activity.SecondActivity;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.ContentRendering;
import com.vellefen.plus.util.LogUtil;
import com.vellefen.plus.view.BaseOnScrollListener;
import com.vellefen.plus.view.pull.refresh.PullToRefreshBase;
import com.vellefen.plus.view.pull.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListFragment extends BaseEmojiFragment {
    public static final String TAG = "CommentListFragment";

    ListView mListView;
    RelativeLayout mCommentLayout;
    ImageView mEmotionImg;
    CommentAdapter mCommentAdapter;

    /**
     * Rows shown by the adapter. initArgs may swap in the note's comments, fetches rebuild it, a
     * successful post appends to it, and clear() sets it to null.
     */
    List<Comment> mCommentList = new ArrayList<Comment>();
    Note mNote;
    /**
     * When set, onCreateView uses mFromCommentId and mFromCommentName to start a reply to that
     * comment.
     */
    public boolean mIsFromMessageComment;
    public String mFromCommentId;
    public String mFromCommentName;

    /**
     * Count passed with every comment list request.
     */
    static final int COUNT_PER_PAGE = 100;
    /**
     * Null or empty means the next successful fetch clears mCommentList before adding to it;
     * onRefresh resets it to empty.
     */
    String mMaxId;
    String mSinceId;
    /**
     * Id of the comment being replied to, sent with each new comment; postCommentAction sets it
     * back to empty.
     */
    String mReplyId;

    Button mSendBut;
    private ImageLoader mImageLoader;
    BaseOnScrollListener mOnScrollListener;
    String atNameStr = "";
    /**
     * Text of the last send, kept after the input is cleared so buildNewComment can show it once
     * the server accepts it.
     */
    String sendStr = "";

    /**
     * Message codes for mHandler; the network callbacks send these so that list and toast updates
     * happen inside handleMessage.
     */
    private final static int COMMENT_GET_SUCCEED = 0;
    private final static int COMMENT_GET_FAILED = 1;
    private final static int COMMENT_CREATE_SUCCEED = 2;
    private final static int COMMENT_CREATE_FAILED = 3;
    private final static int COMMENT_NETWORK_EXCEPTION = 4;

    /**
     * Puts the note in a bundle under the "note" key that initArgs reads, then adds a new instance
     * of this fragment to the activity.
     */
    public static void show(BaseFragmentActivity from, Note note) {
        Bundle args = new Bundle();
        args.putSerializable("note", note);
        show(from, args);
    }

    public static void show(BaseFragmentActivity from, Bundle args) {
        from.addFragment(new CommentListFragment(), args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageLoader = ImageLoader.getInstance();
    }

    @Override
    public void initArgs(Bundle args) {
        // args must hold a non-null "note" because its comments are read at once; the other keys
        // fall back to false or null when absent.
        if (args != null) {
            mNote = (Note) args.getSerializable("note");
            // The note's list is taken only when present, so mCommentList otherwise keeps its
            // empty non-null list.
            if (mNote.getComments() != null) {
                mCommentList = mNote.getComments();
            }
            mIsFromMessageComment = args.getBoolean("is_from_messagecomment");
            mFromCommentId = args.getString("comment_id");
            mFromCommentName = args.getString("comment_name");
            isShowKeyboard = args.getBoolean("is_show_keyboard");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        mCommentLayout = (RelativeLayout) mInflater.inflate(R.layout.comment_list, null);
        mPullToRefreshListView = (PullToRefreshListView) mCommentLayout.findViewById(R.id.comment_list);
        mInputExt = (EditText) mCommentLayout.findViewById(R.id.add_comment_ext);
        mEmotionImg = (ImageView) mCommentLayout.findViewById(R.id.add_comment_emotion_but);
        mBottomEMojiLayout = (RelativeLayout) mCommentLayout.findViewById(R.id.send_note_bottom_emoji_layout);
        mSendBut = (Button) mCommentLayout.findViewById(R.id.add_comment_send_but);
        // Builds the outgoing text from the reply prefix and the input, e.g. atNameStr "@Ann "
        // plus "hi" gives "@Ann hi". It posts that text with the current mReplyId and resets the
        // input straight away, without waiting for the server.
        mSendBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendStr = atNameStr + mInputExt.getText().toString();
                HttpVellefenPlusService.getInstance().commentCreate(mNote.getNote_id(), StaticCache.currentUserId,
                        sendStr, mReplyId, createCommentResponse);
                postCommentAction();
            }
        });
        mInputExt.setOnTouchListener(new View.OnTouchListener() {//判断发布评论文字输入框的点击事件
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogUtil.debugLog(this, "onClick", "mInputExt==onTouch execute:" + event.getAction());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (mBottomEMojiLayout.getVisibility() == View.VISIBLE) {
                            mBottomEMojiLayout.setVisibility(View.GONE);
                        }
                        break;
                }
                // Returning false leaves the touch to the EditText, so it still takes focus after
                // the emoji panel is hidden.
                return false;
            }
        });
        mInputExt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtil.debugLog(this, "onTextChanged", "onTextChanged ,s==" + s);
                // The send button is white and enabled only while CommonUtil.checkNull rejects the
                // text; otherwise it is dimmed and disabled.
                if (!CommonUtil.checkNull(s.toString())) {
                    mSendBut.setTextColor(mActivity.getResources().getColor(R.color.white));
                    mSendBut.setEnabled(true);

                } else {
                    mSendBut.setTextColor(mActivity.getResources().getColor(R.color.white_50));
                    mSendBut.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mCommentAdapter = new CommentAdapter(mActivity, mInflater, mImageLoader, mNote);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(mActivity.getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // An empty mMaxId makes the fetch's onSuccess clear the local list, so a pull
                // refresh replaces the comments instead of appending them a second time.
                mMaxId = "";
                getCommentList(true);
            }
        });
        mOnScrollListener = new BaseOnScrollListener(ImageLoader.getInstance(), false, true);
        mPullToRefreshListView.setOnScrollListener(mOnScrollListener);
        // Scrolling the list hides both the soft keyboard and the emoji panel.
        mOnScrollListener.setHideSoftKeyboardListener(new BaseOnScrollListener.HideSoftKeyboardListener() {
            @Override
            public void hide() {
                LogUtil.debugLog(this, "setHideSoftKeyboardListener", "----hide execute==");
                hideSoftKeyboardNotAlways(mActivity);
                if (mBottomEMojiLayout.getVisibility() == View.VISIBLE) {
                    mBottomEMojiLayout.setVisibility(View.GONE);
                }
            }
        });
        mListView = mPullToRefreshListView.getRefreshableView();

        // The header is added before setAdapter, which older ListView versions require.
        addHeader();
        mListView.setAdapter(mCommentAdapter);
        // mCommentList starts non-null and initArgs only swaps in a non-null list, so the
        // fetch-only branch runs when the fragment was opened from a message comment. Otherwise
        // the local comments show first, scrolled to the end. A fetch follows only when the note's
        // comment_count is larger, e.g. 12 against 5 local comments.
        if (mCommentList != null && !mIsFromMessageComment) {
            mCommentAdapter.setData(mCommentList);
            mListView.setSelection(mCommentList.size() - 1);
            if (mNote != null && mNote.getComment_count() > mCommentList.size())
                getCommentList(true);  //本地评论不全时重新拉取
        } else {
            getCommentList(true);
        }
        if (mIsFromMessageComment) {
            atClickAction(mFromCommentId, mFromCommentName);
            // Reset so the reply from the message is set up once and later calls of onCreateView
            // take the local list branch.
            mIsFromMessageComment = false;
        }
        mCommentAdapter.setListener(new CommentCallBack());
        mEmotionImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard, then toggles the emoji panel 400 ms later.
                hideSoftKeyboardNotAlways(mActivity);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mBottomEMojiLayout.getVisibility() == View.VISIBLE) {
                            mBottomEMojiLayout.setVisibility(View.GONE);
                        } else {
                            mBottomEMojiLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }, 400);
            }
        });
        initLisener();
        initEMojiView(mCommentLayout);
        return mCommentLayout;
    }

    public void initLisener() {
        // Each time the keyboard opens, the list scrolls to the newest comment.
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

    public void setListViewBottom() {
        LogUtil.debugLog(this, "initLisener", "--onShow execute ==");
        // Scrolls to the last comment 400 ms later. The null check covers a runnable that fires
        // after clear() has dropped the list view.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mListView != null)
                    mListView.setSelection(mCommentList.size() - 1);
            }
        }, 400);
    }

    /**
     * Inflates a header with the note's photo, author name and description, and adds it at the top
     * of the list.
     */
    public void addHeader() {
        RelativeLayout header = (RelativeLayout) mInflater.inflate(R.layout.comment_list_head, null);
        ImageView photo = (ImageView) header.findViewById(R.id.comment_item_header_photo);
        mImageLoader.displayImage(CommonUtil.imageUrlAdapter(mNote.getPhoto_url(), 1), photo);
        TextView name = (TextView) header.findViewById(R.id.comment_item_header_name);
        name.setText(mNote.getAuthor().getName());
        header.setOnClickListener(null);
        TextView descriptionTxt = (TextView) header.findViewById(R.id.comment_item_header_description);
        // LinkMovementMethod lets the MyClickSpan links set by htmlFormat receive taps.
        descriptionTxt.setMovementMethod(LinkMovementMethod.getInstance());
        // The raw description is HTML-escaped before ContentRendering handles it, so characters
        // such as < in the note text reach Html.fromHtml as entities. The result then goes through
        // htmlFormat and convetExpression, in that order.
        String desc = ContentRendering.getInstance().renderHttpText(TextUtils.htmlEncode(mNote.getDescription()));
        descriptionTxt.setText(htmlFormat(desc));
        descriptionTxt.setText(ContentRendering.convetExpression(descriptionTxt.getText()));
        mListView.addHeaderView(header);
    }

    public void atClickAction(String commentId, String commentUserName) {
        mReplyId = commentId;
        mInputExt.setHint("@" + commentUserName);
        atNameStr = mInputExt.getHint().toString() + " ";
        mInputExt.setHintTextColor(VellefenPlusApplication.context.getResources().getColor(R.color.message_list_title_text_color));
        showSoftKeyboard(mActivity);
    }

    /**
     * Resets the input and the reply state right after a send; sendStr is left as it is so a later
     * success can still use it.
     */
    public void postCommentAction() {
        mInputExt.setText("");
        mInputExt.setHint("");
        mInputExt.clearFocus();
        mReplyId = "";
        atNameStr = "";
    }

    //获取评论列表
    private void getCommentList(boolean refresh) {
        // Every caller here passes refresh as true, so a request is always made. No maxId is sent,
        // and the count is COUNT_PER_PAGE.
        int count = COUNT_PER_PAGE;
        String maxId = null;
        if (refresh || mCommentList == null || mCommentList.size() <= 0) {
            HttpResponseWrapper getCommentResponse = new HttpResponseWrapper() {
                @Override
                public void onSuccess(String successJson) {
                    // Parses response.comments. If mMaxId is null or empty the list is cleared
                    // first. Each parsed Comment is then appended, and the number received goes to
                    // the handler in arg1.
                    if (mCommentList != null) {
                        try {
                            JSONObject selializedPostList = new JSONObject(successJson);
                            JSONArray commentlistjson = selializedPostList.optJSONObject("response").getJSONArray("comments");
                            int length = commentlistjson.length();
                            LogUtil.debugLog(this, "onSuccess", "---mCommentList.size==" + mCommentList.size() + "--download length==" + length);
                            if (TextUtils.isEmpty(mMaxId)) {//第一次下拉刷新
                                mCommentList.clear();//删除所有本地数据
                            }
                            for (int i = 0; i < length; i++) {
                                Comment comment = new Comment(commentlistjson.getJSONObject(i));
                                mCommentList.add(comment);
                            }
                            Message msg = mHandler.obtainMessage(COMMENT_GET_SUCCEED);
                            msg.arg1 = length;
                            mHandler.sendMessage(msg);
                        } catch (JSONException e) {
                            // A malformed body is reported as COMMENT_GET_FAILED, which only stops
                            // the refresh indicator.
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
                    LogUtil.warnLog(CommentListFragment.this, "onError", "errorJson==" + errorJson);
                }

                @Override
                public void onConnectedError(String exception) {
                    // Connection failures get their own code, and the base wrapper's handling
                    // still runs afterwards.
                    Message msg = mHandler.obtainMessage(COMMENT_NETWORK_EXCEPTION);
                    mHandler.sendMessage(msg);
                    super.onConnectedError(exception);
                }
            };
            HttpVellefenPlusService.getInstance().commentList(mNote.getNote_id(), count, maxId, null, getCommentResponse);
        }
    }

    /**
     * Result handler for commentCreate. A "response" of -1 means the server refused the comment,
     * and arg1 = -1 tells handleMessage to show the permission toast instead of the generic
     * failure toast.
     */
    ResponseWrapper createCommentResponse = new HttpResponseWrapper() {
        @Override
        public void onSuccess(String successJson) {
            try {
                JSONObject jsonObj = (new JSONObject(successJson));
                // optInt yields 0 when "response" is missing or not a number, and that case is
                // treated as success.
                int result = jsonObj.optInt("response");
                if (result != -1) {
                    Message msg = mHandler.obtainMessage(COMMENT_CREATE_SUCCEED);
                    mHandler.sendMessage(msg);
                } else {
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
     * Handles every COMMENT_* message on the thread that created the fragment. Messages that
     * arrive after clear() has nulled mPullToRefreshListView are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mPullToRefreshListView != null) {
                switch (msg.what) {
                    // A successful fetch stops the spinner, hands the rebuilt list to the adapter
                    // and scrolls to its end.
                    case COMMENT_GET_SUCCEED:
                        mPullToRefreshListView.onRefreshComplete();
                        mCommentAdapter.setData(mCommentList);
                        setListViewBottom();
                        break;
                    case COMMENT_GET_FAILED:
                        mPullToRefreshListView.onRefreshComplete();
                        break;
                    case COMMENT_NETWORK_EXCEPTION:
                        mPullToRefreshListView.onRefreshComplete();
                        break;
                    // A successful post appends a local copy of the sent text instead of fetching
                    // again, then closes the keyboard and the emoji panel.
                    case COMMENT_CREATE_SUCCEED:
                        CommonUtil.showToast(mActivity, VellefenPlusApplication.context.getResources().getString(R.string.comment_success));
                        buildNewComment();
                        hideSoftKeyboardNotAlways(mActivity);
                        if (mBottomEMojiLayout.getVisibility() == View.VISIBLE) {
                            mBottomEMojiLayout.setVisibility(View.GONE);
                        }
                        break;
                    case COMMENT_CREATE_FAILED:
                        // arg1 is 0 on every failure path except the -1 response, so only a
                        // refusal shows the permission message.
                        if (msg.arg1 == -1)
                            CommonUtil.showToast(mActivity, VellefenPlusApplication.context.getResources().getString(R.string.comment_permission));
                        else
                            CommonUtil.showToast(mActivity, VellefenPlusApplication.context.getResources().getString(R.string.comment_failed));
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Builds a Comment from the current user id, name, avatar and sendStr; without a cached user,
     * the name and avatar are empty strings. The comment is stored in StaticCache.newComment and
     * appended to the list, so the adapter shows it at the end.
     */
    public void buildNewComment() {
        Comment newComment;
        if (StaticCache.currentUser != null)
            newComment = new Comment(StaticCache.currentUserId, StaticCache.currentUser.getName(), sendStr, StaticCache.currentUser.getAvatar());
        else
            newComment = new Comment(StaticCache.currentUserId, "", sendStr, "");
        StaticCache.newComment = newComment;
        mCommentList.add(newComment);
        mCommentAdapter.setData(mCommentList);
    }

    /**
     * Parses the HTML. When the result is a SpannableStringBuilder, each URLSpan is swapped for a
     * MyClickSpan over the same range, and each ImageSpan for a baseline-aligned copy of its
     * drawable. Other Spanned results are returned as parsed.
     */
    private Spanned htmlFormat(String content) {
        Spanned spanned = Html.fromHtml(content);
        if (spanned instanceof SpannableStringBuilder) {
            URLSpan[] urls = spanned.getSpans(0, spanned.length(), URLSpan.class);
            for (URLSpan url : urls) {
                MyClickSpan myURLSpan = new MyClickSpan(url.getURL());
                ((Spannable) spanned).setSpan(myURLSpan, spanned.getSpanStart(url), spanned.getSpanEnd(url),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ((SpannableStringBuilder) spanned).removeSpan(url);
            }
            //重新设置ImageSpan对齐方式
            ImageSpan[] imageSpans = spanned.getSpans(0, spanned.length(), ImageSpan.class);
            for (ImageSpan imageSpan : imageSpans) {
                int start = spanned.getSpanStart(imageSpan);
                int end = spanned.getSpanEnd(imageSpan);
                ImageSpan newImageSpan = new ImageSpan(imageSpan.getDrawable(), ImageSpan.ALIGN_BASELINE);
                ((SpannableStringBuilder) spanned).setSpan(newImageSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ((SpannableStringBuilder) spanned).removeSpan(imageSpan);
            }
        }
        return spanned;
    }

    /**
     * Link span drawn in bold white without underline, which routes taps by its link text.
     */
    private class MyClickSpan extends ClickableSpan {
        String name;

        public MyClickSpan(String name) {
            this.name = name;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.WHITE);
            ds.setTypeface(Typeface.DEFAULT_BOLD);
            ds.setUnderlineText(false);//设置没有下划线
        }

        @Override
        public void onClick(View widget) {
            // Text starting with "http" opens in a web view. Any other text is treated as a user
            // name with a leading @ dropped, e.g. "@ann" opens the profile of "ann".
            if (name.startsWith("http")) {
                SecondActivity.addWebViewFragment(mActivity, name, "");
            } else {
                if (name.startsWith("@")) {
                    SecondActivity.addProfileFragmentByName(mActivity, name.substring(1));
                } else {
                    SecondActivity.addProfileFragmentByName(mActivity, name);
                }
            }
        }
    }

    /**
     * Tears down views and data. The list is emptied and passed to the adapter before the field is
     * nulled, so the adapter keeps no rows. After this, mHandler ignores messages and the delayed
     * scroll does nothing.
     */
    @Override
    public void clear() {
        super.clear();
        mListView = null;
        mPullToRefreshListView = null;
        if (mCommentList != null) {
            mCommentList.clear();
            mCommentAdapter.setData(mCommentList);
        }
        mCommentList = null;
        mCommentLayout = null;
    }

    @Override
    public void initTitleBar() {
        // The host activity must be a SecondActivity or the cast throws. The method sets the title
        // and removes the views on the right side of the title bar.
        SecondActivity mSecondActivity = (SecondActivity) mActivity;
        TextView title = (TextView) mSecondActivity.findViewById(R.id.second_titlebar_title);
        title.setText(mSecondActivity.getResources().getString(R.string.title_timeline_comment));
        mSecondActivity.mSecondIndexRightLayout.removeAllViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Adapter callbacks: tapping a user starts a reply to that comment, and a delete removes the
     * entry at that position and refreshes the adapter.
     */
    class CommentCallBack implements CommentAdapter.CallBackListener {

        @Override
        public void atUser(Comment item) {
            atClickAction(item.getId(), item.getName());
        }

        @Override
        public void deleteComment(int position) {
            // position indexes mCommentList, the same list that was given to the adapter.
            mCommentList.remove(position);
            mCommentAdapter.setData(mCommentList);
        }
    }
}
