/*
 * A full-screen dialog for choosing the tags of the note being composed. It lists the user's own
 * tags a page at a time, searches tags as text is typed, and lets typed text become a new
 * free-text tag. Choices are staged in mTempExtendTags (free text) and mTempAddTagIds (tag id to
 * name), and shown as chips in mChooseTags. Only the finish button copies them into the shared
 * SendNote instance. Reply callbacks fill lists and post a message to the handler, which swaps the
 * adapter's rows; show() reseeds the staging from SendNote on each opening.
 */
package com.vellefen.plus.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.manager.TagManager;
import com.vellefen.plus.model.SendNote;
import com.vellefen.plus.model.Tag;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.Request;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.CustomHashMap;
import com.vellefen.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoUploadTagsDialog {
    /**
     * Message codes for the handler: TAG_RESPONSE after any user-tag page reply (success or not),
     * SEARCH_RESPONSE after a parsed or failed search reply.
     */
    private static final int TAG_RESPONSE = 1;
    private static final int SEARCH_RESPONSE = 2;
    private Activity mActivity;
    private Dialog mDialog;
    private LayoutInflater mInflater;
    private View mView;
    private EditText mInput;
    private ListView mListView;
    private TextView mSearchProgressLabel;
    private Button mCancel, mFinish;
    /**
     * Chip area for the staged selections; chips are keyed by tag id for chosen tags and by the
     * text itself for free-text tags.
     */
    private AutomaticLineFeedLayout mChooseTags;
    /**
     * Stays 0 until the first global layout measures the chip area.
     */
    private int mTagsContainerWidth = 0;

    private SendNote mSendNote;
    /**
     * Grows across pages; every kept tag from each user-tag reply is appended, never replaced.
     */
    private List<Tag> mRecentTags;
    /**
     * Replaced wholesale on each search reply; mSearchTagNames holds the same tags' names in the
     * same order for the create-row check.
     */
    private List<Tag> mSearchTags;
    private List<String> mSearchTagNames;
    /**
     * Rows for the recent tags, appended page by page; the adapter copies them on setData, so
     * later appends show only after the next setData.
     */
    private List<Item> mRecentItems;
    private List<Item> mSearchItems;
    private TagsAdapter mAdapter;
    private OnShowListener showListener;
    /**
     * True while the input holds non-empty filtered text; decides whether a page reply may replace
     * the visible rows and whether a search reply is applied at all.
     */
    private boolean searching = false;
    /**
     * Starts true because initData already requests the first page; loadMore does nothing while a
     * page is pending.
     */
    private boolean loading = true;
    /**
     * Paging cursor last requested by loadMore; empty until the first loadMore, since the first
     * page is requested with "0".
     */
    private String max_id = "";
    /**
     * Id of the last tag parsed in the most recent user-tag reply, whether or not that tag was
     * kept; loadMore pages from it.
     */
    private String mLastTagId = "";
    /** The keyword of the latest search sent; a reply for any other keyword is stale. */
    private volatile String mSearchKeyword = "";
    private ResponseWrapper mUserTagResponse;
    private ResponseWrapper mSearchResponse;

    private Window window;
    private View mFootView;
    private OnCancelListener cancelListener;
    /**
     * Staged free-text tags, applied to SendNote only on finish and dropped on cancel.
     */
    private List<String> mTempExtendTags;
    /**
     * Staged chosen tags, tag id to tag name; also drives each row's checkbox.
     */
    private CustomHashMap mTempAddTagIds;

    /**
     * Runs once after the first layout: passes the measured width to the chip area so it can wrap
     * chips into lines, redraws them, then unregisters itself.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mTagsContainerWidth = mChooseTags.getMeasuredWidth();
                    mChooseTags.setContainserWidth(mTagsContainerWidth);
                    mChooseTags.refreshTags();
                    mChooseTags.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener);
                }
            };
    /**
     * Created with no looper, so it runs on the thread that builds the dialog; the reply callbacks
     * post here so that all adapter and view changes happen in handleMessage.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TAG_RESPONSE:
                    // Page replies always clear loading and hide the footer, but during a search
                    // they leave the visible rows alone; the new recent rows appear once the input
                    // is cleared.
                    if (mAdapter != null && mRecentItems != null) {
                        if (!searching) {
                            mAdapter.setData(mRecentItems);
                        }
                        if (mFootView.getVisibility() != View.INVISIBLE) {
                            mFootView.setVisibility(View.INVISIBLE);
                        }
                        loading = false;
                    }
                    break;
                case SEARCH_RESPONSE:
                    // A search reply that arrives after the input was emptied is ignored, so it
                    // cannot replace the recent list.
                    if (searching) {
                        mSearchItems.clear();
                        for (int i = 0; i < mSearchTags.size(); i++) {
                            mSearchItems.add(new Item(Item.TAG, mSearchTags.get(i)));
                        }
                        mSearchProgressLabel.setText("");
                        mAdapter.setData(mSearchItems);
                    }
                    break;
            }
        }
    };

    /**
     * Setup order matters: initView needs mView, initListener needs the views and mDialog, and
     * initData runs last because its request uses mUserTagResponse from initResponse and the reply
     * fills the lists it allocates.
     */
    public PhotoUploadTagsDialog(Activity activity, LayoutInflater inflater) {
        mActivity = activity;
        mInflater = inflater;
        mSendNote = SendNote.getInstance();
        mDialog = new Dialog(mActivity, R.style.fullscreendialog);
        mView = mInflater.inflate(R.layout.send_note_tag_pop, null);
        if (mView != null) {
            mDialog = new Dialog(mActivity, R.style.fullscreendialog);
            mDialog.setContentView(mView);
            window = mDialog.getWindow();
            // Full-screen with a transparent window background; the keyboard stays hidden when the
            // dialog opens and the window pans rather than resizes when it appears.
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
            window.setWindowAnimations(R.style.fullscreendialog_animation);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    if (showListener != null) {
                        showListener.onShow(mDialog);
                    }
                }
            });

            // A cancel through the dialog itself (back key) drops the staged choices just as the
            // cancel button does, so SendNote keeps its previous tags.
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mChooseTags.destory();
                    mTempExtendTags.clear();
                    mTempAddTagIds.clear();
                    if (cancelListener != null) {
                        cancelListener.onCancel(mDialog);
                    }
                }
            });
        }
        initView();
        initResponse();
        initListener();
        initData();
    }

    /**
     * Seeds chips and staging from SendNote so editing starts from the saved state. Free-text tags
     * use their text as both chip key and label; chosen tags use the id as key and the name as
     * label.
     */
    public void show() {
        if (mSendNote.mExtendTags.size() > 0) {
            for (int i = 0; i < mSendNote.mExtendTags.size(); i++) {
                mChooseTags.addTag(mSendNote.mExtendTags.get(i), mSendNote.mExtendTags.get(i));
            }
            mTempExtendTags.addAll(mSendNote.mExtendTags);
        }
        if (mSendNote.mTagIds.size() > 0) {
            for (int i = 0; i < mSendNote.mTagIds.getKeys().size(); i++) {
                mChooseTags.addTag(mSendNote.mTagIds.getKeys().get(i), mSendNote.mTagIds.getTagName(i));
            }
            mTempAddTagIds.putAll(mSendNote.mTagIds);
        }

        // Reattaches the adapter before showing so the list rebuilds its rows against the current
        // staging.
        mListView.setAdapter(mAdapter);
        mDialog.show();
    }

    private void initView() {
        mInput = (EditText) mView.findViewById(R.id.send_note_tag_search_input);
        mListView = (ListView) mView.findViewById(R.id.send_note_tag_list);
        mSearchProgressLabel = (TextView) mView.findViewById(R.id.send_note_tag_progress_label);
        mCancel = (Button) mView.findViewById(R.id.send_note_tag_bottom_1);
        mFinish = (Button) mView.findViewById(R.id.send_note_tag_bottom_2);
        mChooseTags = (AutomaticLineFeedLayout) mView.findViewById(R.id.send_note_tag_title);
        ViewTreeObserver observer = mChooseTags.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(mGlobalLayoutListener);

        // The footer doubles as the loading indicator: shown while the user scrolls and hidden
        // once a page reply is handled or paging stops.
        mFootView = mInflater.inflate(R.layout.listview_foot_view, null);
        mListView.addFooterView(mFootView);
        mAdapter = new TagsAdapter();
        mListView.setAdapter(mAdapter);

    }

    /**
     * Builds the two reply handlers; both only parse into lists and post to the handler, leaving
     * view work to handleMessage.
     */
    private void initResponse() {
        mUserTagResponse = new HttpResponseWrapper() {
            @Override
            public void onSuccess(String successJson) {
                try
                {
                    JSONObject responseJson = new JSONObject(successJson);
                    // If the reply has no "response" array, array is null and length() throws; the
                    // catch below still posts TAG_RESPONSE.
                    JSONArray array = responseJson.optJSONArray("response");
                    List<Tag> tags = new ArrayList<Tag>();
                    for (int i = 0; i < array.length(); i++)
                    {
                        JSONObject tagJson = array.optJSONObject(i);
                        if (tagJson != null)
                        {
                            Tag tag = new Tag(tagJson);
                            // Updated for every parsed entry, even one filtered out below, so the
                            // next page starts after it. Example: a page whose last entry has type
                            // 10 still moves the cursor to that entry's id.
                            mLastTagId = tag.getTagId();
                            // Keeps a tag only if its type is not 10, 11 or 12 and it has at least
                            // one note.
                            if (tag.getTagType() != 10 && tag.getTagType() != 11 && tag.getTagType() != 12 && tag.getNotes() != null && tag.getNotes().size() > 0) {
                                mRecentTags.add(tag);
                                tags.add(tag);
                            }

                        }
                    }

                    // Only this page's kept tags are appended, so earlier pages stay in order
                    // ahead of them.
                    for (int i = 0; i < tags.size(); i++) {
                        mRecentItems.add(new Item(Item.TAG, tags.get(i)));
                    }
                    Message msg = handler.obtainMessage();
                    msg.what = TAG_RESPONSE;
                    handler.sendMessage(msg);
                } catch (Exception e)
                {
                    e.printStackTrace();
                    // Still posts TAG_RESPONSE so the handler clears loading and hides the footer;
                    // otherwise loadMore would stay blocked for good.
                    handler.sendEmptyMessage(TAG_RESPONSE);
                }
            }

            @Override
            public void onError(String errorJson) {
                // Error replies post TAG_RESPONSE for the same reason as a parse failure: loading
                // must be cleared.
                handler.sendEmptyMessage(TAG_RESPONSE);
            }

            @Override
            public void onConnectedError(String exception) {
                super.onConnectedError(exception);
                handler.sendEmptyMessage(TAG_RESPONSE);
            }

        };

        // Search replies pass through the keyword gate in response() before onSuccess runs.
        mSearchResponse = new HttpResponseWrapper() {
            @Override
            public void response(String json, Request request) {
                // A reply to an older keyword than the latest one sent is dropped, so it cannot
                // replace the results for the text now typed.
                if (mSearchKeyword.equals(request.getParams().getValue("keyword"))) {
                    super.response(json, request);
                }
            }

            // Rebuilds both search lists from scratch; the names list lets getView tell whether
            // the typed text already matches a result exactly.
            public void onSuccess(String successJson) {
                try
                {
                    JSONObject responseJson = new JSONObject(successJson);
                    JSONArray array = responseJson.optJSONArray("response");
                    mSearchTags.clear();
                    mSearchTagNames.clear();
                    for (int i = 0; i < array.length(); i++)
                    {
                        JSONObject tagJson = array.optJSONObject(i);
                        Tag tag = new Tag(tagJson);
                        mSearchTags.add(tag);
                        mSearchTagNames.add(tag.getTagName());
                    }
                    Message message = handler.obtainMessage();
                    message.what = SEARCH_RESPONSE;
                    handler.sendMessage(message);
                } catch (Exception e)
                {
                    // On a parse failure the results are emptied but the message is still posted,
                    // so the progress label is cleared and an empty list shows.
                    mSearchTags.clear();
                    mSearchTagNames.clear();
                    handler.sendEmptyMessage(SEARCH_RESPONSE);
                }
            }

            ;

            // Error replies post nothing, so the list stays as cleared by the text watcher and the
            // label keeps its searching text.
            public void onError(String errorJson) {

            }

            ;
        };

    }

    /**
     * Setting empty text fires the text watcher, which ends searching and shows the recent rows
     * again.
     */
    public void clearInput() {
        mInput.setText("");
    }

    /**
     * Removes @, the full-width ＃, #, *, double quotes and single quotes. Example: "#cat's"
     * becomes "cats".
     */
    public String stringFilter(String str) {
        String regEx = "[@＃#\\*\\\"']";
        Pattern p = Pattern.compile(regEx);
        return p.matcher(str).replaceAll("");
    }

    private void initListener() {
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Clears the input when back arrives while the dialog is showing.
                // Returning false leaves the key to the dialog's own handling, so back still
                // cancels it.
                if (keyCode == KeyEvent.KEYCODE_BACK && mDialog.isShowing()) {
                    mInput.setText("");
                }
                return false;
            }
        });

        // Chip removal: drops the entry under the callback's first argument from the chips and
        // from both staging stores, then redraws the rows so checkboxes follow.
        mChooseTags.setOnUploadTagCallBack(new AutomaticLineFeedLayout.OnUploadTagCallBack() {
            @Override
            public void onUploadTagCallBak(String tag, String tagId) {
                mChooseTags.removeTag(tag);
                mTempAddTagIds.remove(tag);
                mTempExtendTags.remove(tag);
                mAdapter.notifyDataSetChanged();
            }
        });

        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Input that is exactly one space is cleared.
                if (s.toString().equals(" ") && s.toString().length() > 0) {
                    mInput.setText("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters the text; when characters were stripped, setText writes the clean text
                // back, which fires this watcher again, and the cursor is moved to the end.
                // Example: typing "a#" leaves "a" in the field.
                String afterchange = stringFilter(s.toString());
                if (afterchange.length() > 0) {
                    if (!s.toString().equals(afterchange)) {
                        mInput.setText(afterchange);
                        mInput.setSelection(mInput.length());
                    }
                    // Each non-empty filtered text empties the rows, shows the searching label and
                    // hides the footer before its search is sent.
                    mAdapter.clearData();
                    mSearchProgressLabel.setText(R.string.searching);
                    searching = true;
                    if (mFootView.getVisibility() != View.INVISIBLE) {
                        mFootView.setVisibility(View.INVISIBLE);
                    }
                    // Set before the request so the reply gate accepts only the answer for this
                    // keyword.
                    mSearchKeyword = afterchange;
                    TagManager.getInstance().searchTag(afterchange, mSearchResponse);
                } else {
                    // Empty text leaves search mode; any later search reply is then ignored by the
                    // handler.
                    searching = false;
                    mAdapter.setData(mRecentItems);
                }
            }
        });

        // The keyboard's action key adds the typed text as a free-text tag unless a chip with that
        // key already exists; the keyboard is hidden whenever text is present. Returning false
        // leaves the default action handling in place.
        mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (mInput.getText().toString().length() > 0) {
                    if (mChooseTags.findViewWithTag(mInput.getText().toString()) == null && mInput.getText().toString().length() > 0) {
                        mChooseTags.addTag(mInput.getText().toString(), mInput.getText().toString());
                        mTempExtendTags.add(mInput.getText().toString());
                        mInput.setText("");
                    }
                    hiddenKeyboard();
                }
                return false;
            }
        });

        // Discards the staged choices and leaves SendNote as it was; clearing the input last also
        // returns the list to recent tags through the watcher.
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                mChooseTags.destory();
                mTempExtendTags.clear();
                mTempAddTagIds.clear();
                if (cancelListener != null) {
                    cancelListener.onCancel(mDialog);
                }
                mInput.setText("");
            }
        });

        // Replaces SendNote's tags with the staged ones, then clears the staging. It calls the
        // same cancel listener as the cancel button, so callers get one callback for both ways of
        // closing.
        mFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                mSendNote.mExtendTags.clear();
                mSendNote.mExtendTags.addAll(mTempExtendTags);
                mSendNote.mTagIds.clear();
                mSendNote.mTagIds.putAll(mTempAddTagIds);
                mChooseTags.destory();
                mTempExtendTags.clear();
                mTempAddTagIds.clear();
                if (cancelListener != null) {
                    cancelListener.onCancel(mDialog);
                }
                mInput.setText("");
            }
        });

        // Paging and keyboard handling are driven by scroll state, not by onScroll.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // The count includes the footer view, so this holds only when the footer
                        // is the last visible row.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            loadMore();
                        }
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        if (mFootView.getVisibility() != View.VISIBLE) {
                            mFootView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case SCROLL_STATE_FLING:
                        // A fling also hides the keyboard so the list can be browsed in full.
                        hiddenKeyboard();
                        if (mFootView.getVisibility() != View.VISIBLE) {
                            mFootView.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * One list row; type picks the rows' visible views. Every Item this class builds is of type
     * TAG; the two label types have no tag.
     */
    private static class Item {
        static final int RECOMMEND_LABEL = 1;
        static final int MINE_LABEL = 2;
        static final int TAG = 3;
        int type;
        Tag tag;

        public Item(int type, Tag tag) {
            this.type = type;
            this.tag = tag;
        }
    }

    /**
     * Lists are allocated before the request because the reply callback appends to them; the first
     * page uses the cursor "0".
     */
    private void initData() {
        mRecentTags = new ArrayList<Tag>();
        mSearchTags = new ArrayList<Tag>();
        mSearchTagNames = new ArrayList<String>();
        mRecentItems = new ArrayList<Item>();
        mSearchItems = new ArrayList<Item>();
        mTempAddTagIds = new CustomHashMap();
        mTempExtendTags = new ArrayList<String>();
        TagManager.getInstance().getUserTagList(StaticCache.currentUserId, 20, "0", 1, mUserTagResponse);
    }

    /**
     * No paging while text is typed, since search results are showing.
     */
    private void loadMore() {
        if (mInput.getText().toString().length() > 0) return;
        if (!loading) {
            // Pages by the id of the last tag in the latest reply, kept or not. If that id equals
            // the max_id already requested, the last reply held nothing new. Paging then stops and
            // the footer is hidden.
            if (mLastTagId != null && mLastTagId.length() > 0 && !max_id.equals(mLastTagId)) {
                loading = true;
                max_id = mLastTagId;
                TagManager.getInstance().getUserTagList(StaticCache.currentUserId, 20, max_id, 1, mUserTagResponse);
            } else {
                loading = false;
                if (mFootView.getVisibility() != View.INVISIBLE) {
                    mFootView.setVisibility(View.INVISIBLE);
                }

            }
        }
    }

    /**
     * Hides the keyboard only when the window has a focused view that is attached and has a window
     * token; otherwise it does nothing.
     */
    private void hiddenKeyboard() {
        if (window != null) {
            View view = window.getCurrentFocus();
            if (view != null) {
                IBinder binder = view.getWindowToken();
                if (binder != null) {
                    InputMethodManager ims = (InputMethodManager) window.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    ims.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    /**
     * Holds its own copy of the rows, filled by setData; after destory items is null and getCount
     * returns 0.
     */
    private class TagsAdapter extends BaseAdapter {
        private List<Item> items;

        public TagsAdapter() {
            items = new ArrayList<Item>();
        }

        public void setData(List<Item> items) {
            if (items != null) {
                this.items.clear();
                this.items.addAll(items);
                notifyDataSetChanged();
            }
        }

        public void clearData() {
            if (items != null) {
                items.clear();
                notifyDataSetChanged();
            }
        }

        public void destory() {
            items = null;
        }

        @Override
        public int getCount() {
            // Adds one extra last row for the create-tag entry. Example: 3 tags give 4 rows, and
            // position 3 is the create row.
            return items != null ? items.size() + 1 : 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // The create row gets type 0 and tag rows type 3, so the 4 view types cover every
            // value returned here.
            return items.size() > 0 && items.size() > position ? items.get(position).type : 0;
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }

        /**
         * Every row uses one layout and toggles its views' visibility; a recycled row may come
         * from any position, so every branch resets the views it uses.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.send_note_tag_pop_item, null);
                holder.image = (ImageView) convertView.findViewById(R.id.send_note_tag_pop_item_avatar);
                holder.mask = (TextView) convertView.findViewById(R.id.send_note_tag_pop_item_avatar_mask);
                holder.name = (TextView) convertView.findViewById(R.id.send_note_tag_pop_item_name);
                holder.number = (TextView) convertView.findViewById(R.id.send_note_tag_pop_item_description);
                holder.sp = (TextView) convertView.findViewById(R.id.send_note_tag_pop_item_sp);
                holder.label = (TextView) convertView.findViewById(R.id.send_note_tag_pop_item_label);
                holder.labelSp = (TextView) convertView.findViewById(R.id.send_note_tag_pop_item_label_sp);
                holder.box = (ImageView) convertView.findViewById(R.id.send_note_tag_pop_item_checkbox);

                /*
                * create
                * */
                holder.create = (TextView) convertView.findViewById(R.id.send_note_tag_pop_item_create);
                holder.createBox = (ImageView) convertView.findViewById(R.id.send_note_tag_pop_item_create_box);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (items.size() > 0 && items.size() > position) {
                final Item item = items.get(position);
                visiable(holder, position);
                switch (getItemViewType(position)) {
                    case Item.RECOMMEND_LABEL:
                        holder.label.setText(R.string.timeline_tag_pop_list_title);
                        break;
                    case Item.MINE_LABEL:
                        holder.label.setText(R.string.my_topic);
                        break;
                    default:
                        holder.image.setBackgroundColor(mActivity.getResources().getColor(R.color.picture_background_color_default));
                        // Cancels the image request left by the row's earlier position so a late
                        // image cannot land in this row.
                        if (holder.tag != null) {
                            holder.tag.cancelRequest();
                            holder.tag = null;
                        }
                        if (item.tag.getNotes() != null && item.tag.getNotes().size() > 0) {
                            // The thumbnail is the first note's photo URL, passed through
                            // CommonUtil.imageUrlAdapter with 1.
                            String url = CommonUtil.imageUrlAdapter(item.tag.getNotes().get(0).getPhoto_url(), 1);
                            holder.tag = RequestManager.loadImage(url, RequestManager.getImageListener(holder.image));
                        } else {
                            holder.image.setImageDrawable(null);
                        }
                        String momentsLabel = mActivity.getResources().getString(R.string.moments);
                        if (item.tag.getNoteCount() > 0) {
                            holder.number.setText(String.valueOf(item.tag.getNoteCount()) + momentsLabel);
                        } else {
                            holder.number.setText("");
                        }
                        holder.name.setText(item.tag.getTagName());

                        // The checkbox shows whether this tag's id is staged.
                        if (mTempAddTagIds.exist(item.tag.getTagId())) {
                            holder.box.setImageResource(R.drawable.compose_icon_selected);
                        } else {
                            holder.box.setImageResource(R.drawable.compose_icon_select);
                        }

                        // Tapping toggles the id in the staging and the matching chip. Adding also
                        // clears typed text, which through the watcher returns the list to recent
                        // tags.
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mTempAddTagIds.exist(item.tag.getTagId())) {
                                    mTempAddTagIds.remove(item.tag.getTagId());
                                    if (mChooseTags.findViewWithTag(item.tag.getTagId()) != null) {
                                        mChooseTags.removeTag(item.tag.getTagId());
                                    }
                                } else {
                                    mTempAddTagIds.put(item.tag.getTagId(), item.tag.getTagName());
                                    if (mChooseTags.findViewWithTag(item.tag.getTagId()) == null) {
                                        mChooseTags.addTag(item.tag.getTagId(), item.tag.getTagName());
                                    }
                                    if (mInput.getText().length() > 0) {
                                        mInput.setText("");
                                        hiddenKeyboard();
                                    }
                                }
                                notifyDataSetChanged();
                            }
                        });
                        break;
                }

                // Tag and label rows hide the create views, which a recycled create row may have
                // left visible.
                holder.createBox.setVisibility(View.GONE);
                holder.create.setVisibility(View.GONE);
            } else {
                // The create row hides all tag and label views.
                holder.image.setVisibility(View.GONE);
                holder.mask.setVisibility(View.GONE);
                holder.name.setVisibility(View.GONE);
                holder.number.setVisibility(View.GONE);
                holder.sp.setVisibility(View.GONE);
                holder.box.setVisibility(View.GONE);
                holder.label.setVisibility(View.GONE);
                holder.labelSp.setVisibility(View.GONE);
                // last row: offer to create the typed tag unless it is already a search result
                if (mSearchTagNames.indexOf(mInput.getText().toString()) != -1) {
                    holder.create.setVisibility(View.GONE);
                    holder.createBox.setVisibility(View.GONE);
                } else {
                    // With no typed text there is nothing to offer, so the create views and their
                    // text are cleared.
                    if (mInput.getText().toString().equals("")) {
                        holder.create.setVisibility(View.GONE);
                        holder.create.setText("");
                        holder.createBox.setVisibility(View.GONE);
                    } else {
                        holder.create.setVisibility(View.VISIBLE);
                        holder.createBox.setVisibility(View.VISIBLE);
                        holder.create.setText(mActivity.getResources().getString(R.string.create_tag) + " #" + mInput.getText().toString() + "#");

                        holder.createBox.setVisibility(View.VISIBLE);

                        // The create checkbox shows selected when the typed text is already staged
                        // as a free-text tag.
                        if (mTempExtendTags.indexOf(mInput.getText().toString()) != -1) {
                            holder.createBox.setImageResource(R.drawable.compose_icon_selected);
                        } else {
                            holder.createBox.setImageResource(R.drawable.compose_icon_select);
                        }

                        // Adds the typed text as a free-text tag unless a chip with that key
                        // exists, then clears the input, which brings back the recent list.
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mChooseTags.findViewWithTag(mInput.getText().toString()) == null && mInput.getText().toString().length() > 0) {
                                    mChooseTags.addTag(mInput.getText().toString(), mInput.getText().toString());
                                    mTempExtendTags.add(mInput.getText().toString());
                                    mInput.setText("");
                                    hiddenKeyboard();
                                }
                            }
                        });
                    }
                }
            }
            return convertView;
        }

        /**
         * Label types show only the label views and tag rows show the tag views; the separator of
         * the last tag row is INVISIBLE, keeping its space. Example: with 3 items, position 2
         * hides its separator.
         */
        private void visiable(ViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                case Item.RECOMMEND_LABEL:
                    holder.image.setVisibility(View.GONE);
                    holder.mask.setVisibility(View.GONE);
                    holder.name.setVisibility(View.GONE);
                    holder.number.setVisibility(View.GONE);
                    holder.sp.setVisibility(View.GONE);
                    holder.box.setVisibility(View.GONE);
                    holder.label.setVisibility(View.VISIBLE);
                    holder.labelSp.setVisibility(View.VISIBLE);

                    break;
                case Item.MINE_LABEL:
                    holder.image.setVisibility(View.GONE);
                    holder.mask.setVisibility(View.GONE);
                    holder.name.setVisibility(View.GONE);
                    holder.number.setVisibility(View.GONE);
                    holder.sp.setVisibility(View.GONE);
                    holder.box.setVisibility(View.GONE);
                    holder.label.setVisibility(View.VISIBLE);
                    holder.labelSp.setVisibility(View.VISIBLE);
                    break;
                case Item.TAG:
                default:
                    holder.image.setVisibility(View.VISIBLE);
                    holder.mask.setVisibility(View.VISIBLE);
                    holder.name.setVisibility(View.VISIBLE);
                    holder.number.setVisibility(View.VISIBLE);
                    if (position == items.size() - 1) {
                        holder.sp.setVisibility(View.INVISIBLE);
                    } else {
                        holder.sp.setVisibility(View.VISIBLE);
                    }
                    holder.box.setVisibility(View.VISIBLE);
                    holder.label.setVisibility(View.GONE);
                    holder.labelSp.setVisibility(View.GONE);
                    break;
            }
        }

        /**
         * The tag field holds the row's pending image request so it can be cancelled when the row
         * is recycled.
         */
        private class ViewHolder {
            ImageView image;
            TextView mask;
            TextView name;
            TextView number;
            TextView sp;
            ImageLoader.ImageContainer tag;
            ImageView box;
            TextView label;
            TextView labelSp;

            TextView create;
            ImageView createBox;
        }
    }

    /**
     * The listener receives the inner Dialog once it is shown.
     */
    public void setOnShowListener(OnShowListener listener) {
        this.showListener = listener;
    }

    /**
     * Called on cancel, on finish and on a dialog cancel, after the staging is handled.
     */
    public void setOnCancelListener(OnCancelListener listener) {
        this.cancelListener = listener;
    }

    /**
     * Nulls the lists, adapter, dialog and views; call only once the dialog is closed, since
     * show(), the listeners and reply callbacks all use these fields.
     */
    public void destory() {
        mRecentTags = null;
        mSearchTags = null;
        mSearchTagNames = null;
        mRecentItems = null;
        mSearchItems = null;
        if (mAdapter != null) {
            mAdapter.destory();
        }
        mAdapter = null;
        mDialog = null;
        mView = null;
        mListView = null;
        mTempExtendTags = null;
        if (mTempAddTagIds != null) {
            mTempAddTagIds.destory();
        }
        mTempAddTagIds = null;

    }

    /**
     * Lets the owner react when the inner Dialog appears.
     */
    public interface OnShowListener {
        void onShow(Dialog dialog);
    }

    /**
     * Single close callback shared by cancel, finish and the dialog's own cancel.
     */
    public interface OnCancelListener {
        void onCancel(Dialog dialog);
    }
}
