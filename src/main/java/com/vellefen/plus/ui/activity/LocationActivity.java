/*
 * Shows the notes of one tag, with a map header when the type is 10, in a list that switches
 * between a wall of three-note rows and a timeline. onCreate reads the type and tag extras, builds
 * the views and requests the first page through TagManager. Each server callback appends the
 * parsed notes to mNoteList and mNotes, then posts a message to MyHandler, which hands both lists
 * to PhotosAdapter and clears the loading flag. An idle scroll to the bottom fetches the next page
 * after the last note's id. Two pairs of mode buttons are kept in step, and the scroll listener
 * decides which pair shows.
 */
package com.vellefen.plus.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.adapter.PhotosAdapter;
import com.vellefen.plus.manager.NoteManager;
import com.vellefen.plus.manager.TagManager;
import com.vellefen.plus.manager.TopicManager;
import com.vellefen.plus.model.Note;
import com.vellefen.plus.model.Tag;
import com.vellefen.plus.model.Topic;
import com.vellefen.plus.model.User;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.ui.TimeLineAction;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.view.CircleProgress;
import com.vellefen.volley.RequestManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * location activity
 */
public class LocationActivity extends BaseActivity1 implements View.OnClickListener {

    private ImageView mBackIcon, mTitleMoreIcon;
    private TextView mTitleLabel;
    private PhotosAdapter mAdapter;
    /**
     * The root bar comes from the activity layout. The head bar lives inside the map header and
     * exists only when mType is 10; otherwise it stays null.
     */
    private RelativeLayout mRootModeBar, mHeadModeBar;
    private ImageView mRootModeWall, mRootModeTimeline, mHeadModeWall, mHeadModeTimeline, mHeadImage;
    private ListView mListView;
    private View mHeadView, mFootView;
    private TextView mCity, mCountry;
    /**
     * Pixel height read from the mode_bar_height dimension. The scroll listener compares the map
     * header's bottom edge with it, and the non-map spacer header uses it as its height.
     */
    private int mModeBarHeight;
    private LayoutInflater mInflater;
    /**
     * Handles the per-note "more" menu and image downloads. It is given the handler, so it can
     * post messages such as the case 2 handled in MyHandler.
     */
    private TimeLineAction mMoreAction;
    private TimeLineAction.MoreActionCallBack mMoreActionCallBack;
    private AbsListView.OnScrollListener mScrollListener;
    private CircleProgress mProgress;
    private ImageView mCancel;

    /**
     * Comes from the "type" extra and defaults to 10 when the extra is absent. Only 10 builds the
     * map header with its own mode bar; any other value gets a blank spacer header instead.
     */
    private int mType = 10;
    /**
     * Starts true so the scroll-to-bottom check cannot ask for more data before the first page has
     * arrived. It is cleared only when the handler gets NOTE_RESPONSE or NOTE_ERROR_RESPONSE, or
     * finds the activity gone.
     */
    private boolean loading = true;
    /**
     * While false and mType is 10, the header's mode buttons count as visible: mode clicks update
     * both button pairs, and the scroll listener swaps the bars.
     */
    private boolean hiddenMap = false;

    /**
     * Values for Message.what that the response callbacks post to MyHandler. MyHandler also
     * handles what == 2, which is not one of these constants.
     */
    private static final int NOTE_RESPONSE = 10;
    private static final int NOTE_TIMEOUT_RESPONSE = 20;
    private static final int NOTE_ERROR_RESPONSE = 30;

    /**
     * Built in onCreate on the main thread, so its messages are handled there. Each network
     * callback posts to it, and MyHandler then touches the adapter and views.
     */
    private MyHandler handler;
    /**
     * The same notes as mNotes, grouped into rows of up to three by cutList for the wall mode. The
     * two lists are always appended together and passed to the adapter together.
     */
    private List<List<Note>> mNoteList;
    /**
     * The flat list of notes in arrival order. Click callbacks look notes up in it by id or by
     * position, and its last note's id becomes the paging key.
     */
    private List<Note> mNotes;

    /**
     * Empty means no page key is in use. loadMoreData sets it to the id of the last loaded note,
     * and an error response resets it to empty.
     */
    private String mMaxId = "";
    /**
     * Read from the "tag" extra. loadData and loadMoreData dereference it, and its lat/lon place
     * the map image.
     */
    private Tag mTag;

    /**
     * Setup order matters. The inflater and handler must exist before TimeLineAction is built.
     * initListener must run before setActionCallBack, or a null callback would be handed over.
     * initAdapter must run before initView, which installs mAdapter on the list. loadData comes
     * last and needs mTag from the extras.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_activity_layout);

        mModeBarHeight = getResources().getDimensionPixelSize(
                R.dimen.mode_bar_height);
        mInflater = LayoutInflater.from(this);
        mNoteList = new ArrayList<>();
        mNotes = new ArrayList<>();
        handler = new MyHandler(this);
        // Without extras, mType stays 10 and mTag stays null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mType = bundle.getInt("type", 10);
            mTag = (Tag) bundle.getSerializable("tag");
        }
        mBackIcon = (ImageView) findViewById(R.id.location_activity_title_back_icon);
        mBackIcon.setOnClickListener(this);
        mMoreAction = new TimeLineAction(this, mInflater, handler, mBackIcon);
        initListener();
        mMoreAction.setActionCallBack(mMoreActionCallBack);
        initAdapter();
        initView();
        loadData();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * init listener
     */
    private void initListener() {
        mScrollListener = new AbsListView.OnScrollListener() {

            // FLING sets the RequestManager load flag to false, and TOUCH_SCROLL and IDLE set it
            // back to true. On IDLE the adapter is notified so the visible rows bind again once
            // the flag is true.
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // getCount includes the header and footer rows, so this holds when the
                        // footer is the last visible row. The loading flag keeps a second page
                        // request from starting while one is pending.
                        if (view.getLastVisiblePosition() == view.getCount() - 1 && !loading) {
                            loadMoreData();
                        }
                        RequestManager.setLoad(true);
                        mAdapter.notifyDataSetChanged();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        RequestManager.setLoad(true);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        RequestManager.setLoad(false);
                        break;
                }
            }

            // Makes the header's mode bar and the root bar stand in for each other: the header bar
            // shows while the header is still on screen and taller than the bar, and the root bar
            // shows otherwise.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only the map header, built when mType is 10, has its own mode bar. For other
                // types both head fields stay null and the root bar is left as it is.
                if (null == mHeadView || hiddenMap || null == mRootModeBar || null == mHeadModeBar) {
                    return;
                }
                // For example, with a 48 px bar, a header bottom at 50 px while position 0 is
                // visible keeps the header bar. Once that bottom scrolls to 40 px, or the header
                // leaves the first position, the root bar shows instead.
                if (mHeadView.getBottom() > mModeBarHeight
                        && view.getFirstVisiblePosition() < 1) {
                    // The visibility checks skip setVisibility calls when nothing would change,
                    // because this runs on every scroll frame.
                    if (mHeadModeBar.getVisibility() != View.VISIBLE) {
                        mHeadModeBar.setVisibility(View.VISIBLE);
                    }
                    if (mRootModeBar.getVisibility() != View.INVISIBLE) {
                        mRootModeBar.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (mHeadModeBar.getVisibility() != View.INVISIBLE) {
                        mHeadModeBar.setVisibility(View.INVISIBLE);
                    }
                    if (mRootModeBar.getVisibility() != View.VISIBLE) {
                        mRootModeBar.setVisibility(View.VISIBLE);
                    }
                }
            }

        };

        // Forwards download requests to TimeLineAction along with the progress view and cancel
        // icon. These fields are read when the callback fires, so initView may assign them after
        // this is created.
        mMoreActionCallBack = new TimeLineAction.MoreActionCallBack() {

            @Override
            public void downloadCallBack(String url, String name, String id) {
                if (mMoreAction != null) {
                    mMoreAction.downloadImageview(url, name, id, mProgress, mCancel);
                }
            }
        };
    }

    /**
     * init adapter
     */
    private void initAdapter() {
        mAdapter = new PhotosAdapter(this);
        // Finds the clicked note by a linear scan of mNotes. If several notes share the id, the
        // last match is used. If none matches, a null "note" extra is sent to NoteDetailActivity.
        mAdapter.setWallClickCallBack(new PhotosAdapter.WallClickCallBack() {
            @Override
            public void onClickCallBack(String note_id, String user_id) {
                Intent intent = new Intent(LocationActivity.this, NoteDetailActivity.class);
                Bundle bundle = new Bundle();
                Note note = null;
                for (int i = 0; i < mNotes.size(); i++) {
                    if (mNotes.get(i).getNote_id().equals(note_id)) {
                        note = mNotes.get(i);
                    }
                }
                bundle.putSerializable("note", note);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        mAdapter.setTimeLineClickCallBack(new PhotosAdapter.TimeLineClickCallBack() {
            @Override
            public void onWithUserMoreClickCallBack(String userId, String noteId) {
                Intent intent = new Intent(LocationActivity.this,
                        UserListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", UserListActivity.WITH_USERS);
                bundle.putString("user_id", userId);
                bundle.putString("note_id", noteId);
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void onWithUserClickCallBack(String user_id) {
                Intent intent = new Intent(LocationActivity.this,
                        ProfileActivity.class);
                intent.putExtra("user_id", user_id);
                startActivity(intent);
            }

            @Override
            public void onWebClickCallBack(String url) {
                SecondActivity.addWebViewFragment(LocationActivity.this, url, "");
            }

            @Override
            public void onVideoClickCallBack(String picUrl, String videoUrl, int width, int height) {
                Intent intent = new Intent(LocationActivity.this, ShowVideoActivity.class);
                intent.putExtra("video_url", videoUrl);
                intent.putExtra("picture_url", picUrl);
                startActivity(intent);
            }

            @Override
            public void onUserNameClickCallBack(String user_name) {
                Intent intent = new Intent(
                        LocationActivity.this,
                        ProfileActivity.class);
                intent.putExtra("user_name", user_name);
                startActivity(intent);
            }

            @Override
            public void onTagsClickCallBack(String tag, String tag_id, String user_id) {
                // A tag that TopicManager has cached as a topic opens PartyActivity with the
                // topic's id and name. Any other tag opens TagNotesActivity in tag-timeline mode.
                Topic topic = TopicManager.getInstance().getSimplePartyCache(tag);
                if (topic != null) {
                    Intent intent = new Intent(LocationActivity.this, PartyActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("party_id", topic.getTopicId());
                    bundle.putString("party_name", topic.getTopicName());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(LocationActivity.this, TagNotesActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", TagNotesActivity.TAG_TIMELINE);
                    bundle.putString("tag", tag);
                    bundle.putString("tag_id", tag_id);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }

            @Override
            public void onMoreClickCallBack(Note note, int position) {
                mMoreAction.actionMore(note, position);
            }

            @Override
            public void onLocationClickCallBack(Tag tag, int type) {
                // Opens another instance of this activity for the clicked place, passing the type
                // and tag just as onCreate reads them.
                Intent intent = new Intent(LocationActivity.this,
                        LocationActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", type);
                bundle.putSerializable("tag", tag);
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void onLikeUserClickCallBack(String user_id) {
                Intent intent = new Intent(LocationActivity.this, ProfileActivity.class);
                intent.putExtra("user_id", user_id);
                startActivity(intent);
            }

            // Applies the like or unlike to the local note first, refreshes the adapter, and only
            // then sends the request. Both response handlers are empty, so the local change stays
            // whatever the server answers.
            @Override
            public void onLikeClickCallBack(final String note_id, final int position, final String action) {
                // A position at or beyond the end of mNotes is ignored, so an index past the
                // loaded notes never reaches get.
                if (mNotes.size() <= position) {
                    return;
                }
                Note note = mNotes.get(position);
                // Any action other than "like" counts as an unlike. It removes only the first
                // liker whose id equals the current user's id, and it lowers the count by one even
                // when no such liker was found.
                if (!"like".equals(action)) {
                    note.setFavour(0);
                    List<User> users = note.getLikeUsers();
                    for (int i = 0; i < users.size(); i++) {
                        User user = users.get(i);
                        if (user.getUser_id() != null && user.getUser_id().equals(StaticCache.currentUserId)) {
                            users.remove(i);
                            break;
                        }
                    }
                    note.setLikeUsers(users);
                    note.setLike_count(note.getLike_count() - 1);
                } else {
                    // A like appends a new User built from the cached current user's name and id,
                    // then raises the count by one.
                    note.setFavour(1);
                    List<User> users = note.getLikeUsers();
                    User user = new User();
                    user.setName(StaticCache.currentUser.getName());
                    user.setUser_id(StaticCache.currentUserId);
                    users.add(user);
                    note.setLikeUsers(users);
                    note.setLike_count(note.getLike_count() + 1);
                }
                // Passes both lists again so the adapter redraws the changed counts and liker
                // names before the request is sent.
                mAdapter.setData(mNotes, mNoteList);
                NoteManager.getInstance().likeOneNote(note_id, action, new HttpResponseWrapper() {
                    @Override
                    public void onSuccess(String successJson) {

                    }

                    @Override
                    public void onError(String errorJson) {
                    }
                });

            }

            @Override
            public void onImageViewClickCallBack(String url) {
                Intent intent = new Intent(LocationActivity.this, BigImageActivity.class);
                intent.putExtra("photo_url", url);
                startActivity(intent);
            }

            @Override
            public void onCommentClickCallBack(Note note, int position) {
                CommentListActivity.show(LocationActivity.this, note, true);
            }

            @Override
            public void onAvatarClickCallBack(final String user_id) {
                Intent intent = new Intent(LocationActivity.this, ProfileActivity.class);
                intent.putExtra("user_id", user_id);
                startActivity(intent);
            }

            @Override
            public void onAllLikerClickCallBack(final String userId, final String noteId) {
                Intent intent = new Intent(LocationActivity.this,
                        UserListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", UserListActivity.LIKE_USERS);
                bundle.putString("user_id", userId);
                bundle.putString("note_id", noteId);
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void onAllCommentClickCallBack(Note note) {
                CommentListActivity.show(LocationActivity.this, note, false);
            }
        });
    }

    /**
     * init view
     */
    private void initView() {
        // The title shows the tag name only when a tag was passed in the extras.
        mTitleMoreIcon = (ImageView) findViewById(R.id.location_activity_title_more_icon);
        mTitleMoreIcon.setOnClickListener(this);
        mTitleLabel = (TextView) findViewById(R.id.location_activity_title_label);
        if (mTag != null) {
            mTitleLabel.setText(mTag.getTagName());
        }
        mRootModeBar = (RelativeLayout) findViewById(R.id.location_activity_root_mode_bar_layout);
        mRootModeWall = (ImageView) findViewById(R.id.location_activity_root_mode_wall);
        mRootModeWall.setOnClickListener(this);
        // The wall mode starts selected in both button pairs, matching the adapter's initial mode
        // that these buttons toggle.
        mRootModeWall.setSelected(true);
        mRootModeTimeline = (ImageView) findViewById(R.id.location_activity_root_mode_timeline);
        mRootModeTimeline.setOnClickListener(this);
        mRootModeTimeline.setSelected(false);
        mListView = (ListView) findViewById(R.id.location_activity_listview);
        // The footer is hidden by MyHandler on each response or error.
        mFootView = mInflater.inflate(R.layout.listview_foot_view, null);
        mListView.addFooterView(mFootView);
        mProgress = (CircleProgress) findViewById(R.id.location_activity_download_progressbar);
        mCancel = (ImageView) findViewById(R.id.location_activity_download_cancel_icon);
        mCancel.setOnClickListener(this);

        // Type 10 inflates the map header, wires its mode buttons, and loads a map image sized to
        // the screen width by 128 dp at the tag's coordinates.
        if (mType == 10) {
            mHeadView = mInflater.inflate(R.layout.location_activity_head_layout, null);
            mHeadModeBar = (RelativeLayout) mHeadView.findViewById(R.id.location_activity_head_mode_bar_layout);
            mHeadModeWall = (ImageView) mHeadView.findViewById(R.id.location_activity_head_mode_wall);
            mHeadModeWall.setOnClickListener(this);
            mHeadModeWall.setSelected(true);
            mHeadModeTimeline = (ImageView) mHeadView.findViewById(R.id.location_activity_head_mode_timeline);
            mHeadModeTimeline.setOnClickListener(this);
            mHeadModeTimeline.setSelected(false);
            mHeadImage = (ImageView) mHeadView.findViewById(R.id.location_activity_head_mapview);
            mCity = (TextView) mHeadView.findViewById(R.id.location_activity_head_city);
            mCity.setOnClickListener(this);
            mCountry = (TextView) mHeadView.findViewById(R.id.location_activity_head_country);
            mCountry.setOnClickListener(this);
            mHeadView.setOnClickListener(this);
            mListView.addHeaderView(mHeadView);
            if (mTag != null) {
                String url = CommonUtil.getMapUrl(VellefenPlusApplication.screenWidth, CommonUtil.dpToPixels(128),
                        mTag.getLat(), mTag.getLon());
                RequestManager.loadImage(url, RequestManager.getImageListener(mHeadImage));
            }
        } else {
            // Any other type has no header mode bar, so the root bar is shown from the start. A
            // blank row as wide as the screen and as tall as the bar stands in as the header.
            mRootModeBar.setVisibility(View.VISIBLE);
            LinearLayout head = new LinearLayout(this);
            head.setOnClickListener(this);
            TextView view = new TextView(this);
            android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                    VellefenPlusApplication.screenWidth, mModeBarHeight);
            head.addView(view, params);
            mListView.addHeaderView(head);
        }
        // The scroll listener is set before the adapter, and both come after the header and footer
        // have been added.
        mListView.setOnScrollListener(mScrollListener);
        mListView.setAdapter(mAdapter);
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Requests the first page of 20 notes with an empty id, meaning no page key. Every outcome
        // posts exactly one message: NOTE_RESPONSE after parsing, or NOTE_ERROR_RESPONSE on bad
        // JSON, a server error, or a connection failure.
        TagManager.getInstance().getTagTimeline(mTag.getTagId(), mTag.getTagName(), 20, "", new HttpResponseWrapper() {
            @Override
            public void onSuccess(String successJson) {
                try {
                    // Each element of the "response" array becomes one Note, and they keep the
                    // array's order.
                    JSONArray json = new JSONObject(successJson).optJSONArray("response");
                    List<Note> notes = new ArrayList<>();
                    for (int i = 0; i < json.length(); i++) {
                        Note note = new Note(json.optJSONObject(i));
                        notes.add(note);
                    }
                    // cutList is called before addAll on purpose. It trims notes from the end of
                    // the same list when there are more than three, so both collections receive
                    // exactly the notes that fit into the rows.
                    mNoteList.addAll(cutList(notes));
                    mNotes.addAll(notes);
                    Message message = handler.obtainMessage();
                    message.what = NOTE_RESPONSE;
                    handler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Message message = handler.obtainMessage();
                    message.what = NOTE_ERROR_RESPONSE;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onError(String errorJson) {
                Message message = handler.obtainMessage();
                message.what = NOTE_ERROR_RESPONSE;
                handler.sendMessage(message);
            }

            @Override
            public void onConnectedError(String exception) {
                super.onConnectedError(exception);
                Message message = handler.obtainMessage();
                message.what = NOTE_ERROR_RESPONSE; // a connection failure ends like a server error
                handler.sendMessage(message);
            }
        });
    }

    /**
     * 加载更多的数据
     */
    private void loadMoreData() {
        // Nothing is requested until at least one note has loaded, because the page key is the
        // last note's id.
        if (null != mNotes && mNotes.size() > 0) {
            loading = true;
            // mMaxId is the id of the last note shown so far. This check stops the same page from
            // being requested twice in a row when the list has not grown since the last request.
            if (!mMaxId.equals(mNotes.get(mNotes.size() - 1).getNote_id())) {
                // The key is the id of the last note in mNotes. For example, if the last of 18
                // loaded notes has id "n18", the next request asks for 20 notes after "n18".
                mMaxId = mNotes.get(mNotes.size() - 1).getNote_id();
                TagManager.getInstance().getTagTimeline(mTag.getTagId(), mTag.getTagName(), 20, mMaxId, new HttpResponseWrapper() {
                    @Override
                    public void onSuccess(String successJson) {
                        try {
                            // Parsed and split exactly as in loadData. The new rows and notes are
                            // appended after the ones already loaded.
                            JSONArray json = new JSONObject(successJson).optJSONArray("response");
                            List<Note> notes = new ArrayList<>();
                            for (int i = 0; i < json.length(); i++) {
                                Note note = new Note(json.optJSONObject(i));
                                notes.add(note);
                            }
                            mNoteList.addAll(cutList(notes));
                            mNotes.addAll(notes);
                            Message message = handler.obtainMessage();
                            message.what = NOTE_RESPONSE;
                            handler.sendMessage(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Message message = handler.obtainMessage();
                            message.what = NOTE_ERROR_RESPONSE;
                            handler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onError(String errorJson) {
                        Message message = handler.obtainMessage();
                        message.what = NOTE_ERROR_RESPONSE;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onConnectedError(String exception) {
                        super.onConnectedError(exception);
                        Message message = handler.obtainMessage();
                        message.what = NOTE_ERROR_RESPONSE; // a connection failure ends like a server error
                        handler.sendMessage(message);
                    }
                });
            }
        }

    }

    /**
     * 对list进行截取
     *
     * @param list 需要截取的list
     * @return 每三条一组的列表
     */
    private List<List<Note>> cutList(List<Note> list) {
        // Groups notes into rows of three for the wall mode. A null list returns null, and an
        // empty list returns an empty list of rows.
        if (null != list) {
            List<List<Note>> rows = new ArrayList<>();
            if (list.size() > 3) {
                // 瀑布流显示需要对文章列表进行拆分，分别添加到三列中去
                int remainder = list.size() % 3;
                int n = list.size();
                // More than three notes are first cut down to a multiple of three by dropping the
                // last size % 3 notes. For example, 20 notes lose the two at indices 19 and 18,
                // leaving 18 notes.
                for (int j = 0; j < remainder; j++) {
                    list.remove(n - j - 1);
                }
            }
            int size = list.size();
            // Row j holds indices 3j to 3j+2. The 18 notes above make six rows of three, while a
            // list of two notes, which is never trimmed, makes one row of two.
            for (int j = 0; j < size; j++) {
                List<Note> items = new ArrayList<>();
                for (int k = j * 3; k < (j + 1) * 3 && k < size; k++) {
                    items.add(list.get(k));
                }
                // The outer loop can run up to size times, but it stops at the first row whose
                // start index is past the end.
                if (items.size() <= 0) {
                    break;
                }
                rows.add(items);
            }
            return rows;
        } else {
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Each mode button acts only when it is not already selected, so pressing the current mode
        // does nothing. Clicks from views that match no case fall through untouched.
        switch (v.getId()) {
            case R.id.location_activity_head_mode_wall:// 模式按钮
                if (!mHeadModeWall.isSelected()) {
                    // With the map header present, both pairs are set so that whichever bar the
                    // scroll listener shows reflects the current mode. Without the header, only
                    // the root pair exists.
                    if (mType == 10
                            && !hiddenMap) {//如果头部模式按钮可见,两对模式按钮需同步状态
                        mRootModeWall.setSelected(true);
                        mRootModeTimeline.setSelected(false);
                        mHeadModeWall.setSelected(true);
                        mHeadModeTimeline.setSelected(false);
                    } else {
                        mRootModeWall.setSelected(true);
                        mRootModeTimeline.setSelected(false);
                    }
                    // Switching the adapter's mode is what changes the list's layout; the selected
                    // states only change the buttons' look.
                    mAdapter.changeMode(PhotosAdapter.MODE_WALL);
                }
                break;
            case R.id.location_activity_head_mode_timeline:// 模式按钮
                if (!mHeadModeTimeline.isSelected()) {
                    if (mType == 10
                            && !hiddenMap) {//如果头部模式按钮可见,两对模式按钮需同步状态
                        mRootModeWall.setSelected(false);
                        mRootModeTimeline.setSelected(true);
                        mHeadModeWall.setSelected(false);
                        mHeadModeTimeline.setSelected(true);
                    } else {
                        mRootModeWall.setSelected(false);
                        mRootModeTimeline.setSelected(true);
                    }
                    mAdapter.changeMode(PhotosAdapter.MODE_TIMELINE);
                }
                break;
            case R.id.location_activity_title_back_icon:// 回退按钮
                finish();
                // The exit animation is applied right after finish so it replaces the default
                // transition.
                overridePendingTransition(R.anim.activity_finish_enter_ani,
                        R.anim.activity_finish_exit_ani);
                break;
            case R.id.location_activity_root_mode_wall:// 模式按钮
                if (!mRootModeWall.isSelected()) {
                    if (mType == 10
                            && !hiddenMap) {//如果头部模式按钮可见,两对模式按钮需同步状态
                        mRootModeWall.setSelected(true);
                        mRootModeTimeline.setSelected(false);
                        mHeadModeWall.setSelected(true);
                        mHeadModeTimeline.setSelected(false);
                    } else {
                        mRootModeWall.setSelected(true);
                        mRootModeTimeline.setSelected(false);
                    }
                    mAdapter.changeMode(PhotosAdapter.MODE_WALL);
                }
                break;
            case R.id.location_activity_root_mode_timeline:// 模式按钮
                if (!mRootModeTimeline.isSelected()) {
                    if (mType == 10
                            && !hiddenMap) {//如果头部模式按钮可见,两对模式按钮需同步状态
                        mRootModeWall.setSelected(false);
                        mRootModeTimeline.setSelected(true);
                        mHeadModeWall.setSelected(false);
                        mHeadModeTimeline.setSelected(true);
                    } else {
                        mRootModeWall.setSelected(false);
                        mRootModeTimeline.setSelected(true);
                    }
                    mAdapter.changeMode(PhotosAdapter.MODE_TIMELINE);
                }
                break;
            case R.id.location_activity_download_cancel_icon:
                // Hides the download progress ring and its cancel icon.
                mProgress.setVisibility(View.GONE);
                mCancel.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Keeps the activity through a WeakReference. When the activity is gone, a message only clears
     * the loading flag and is otherwise dropped.
     */
    @SuppressLint("HandlerLeak")
    private class MyHandler extends Handler {
        WeakReference<Activity> reference;

        public MyHandler(Activity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            if (reference != null && reference.get() != null) {
                super.handleMessage(msg);
            } else {
                loading = false;
                return;
            }
            switch (msg.what) {
                // After a page arrives, both full lists go to the adapter and the footer is
                // hidden. Clearing loading lets the next idle scroll to the bottom fetch again.
                case NOTE_RESPONSE:// 获取到文章之后
                    loading = false;
                    mAdapter.setData(mNotes, mNoteList);
                    mFootView.setVisibility(View.INVISIBLE);
                    break;
                case NOTE_ERROR_RESPONSE:
                    // The page did not come, so the next scroll to the bottom asks for it again
                    // from the same last note.
                    loading = false;
                    // Resetting the key makes the duplicate check in loadMoreData pass again, even
                    // though the last note is unchanged.
                    mMaxId = "";
                    mFootView.setVisibility(View.INVISIBLE);
                    break;
                case NOTE_TIMEOUT_RESPONSE:
                    // Not sent: a connection failure ends as NOTE_ERROR_RESPONSE, as re-issuing
                    // at once would loop for as long as the device is offline.
                    TagManager.getInstance().getTagTimeline(mTag.getTagId(), mTag.getTagName(), 20, mMaxId, new HttpResponseWrapper() {
                        @Override
                        public void onSuccess(String successJson) {
                            try {
                                JSONArray json = new JSONObject(successJson).optJSONArray("response");
                                List<Note> notes = new ArrayList<>();
                                for (int i = 0; i < json.length(); i++) {
                                    Note note = new Note(json.optJSONObject(i));
                                    notes.add(note);
                                }
                                mNoteList.addAll(cutList(notes));
                                mNotes.addAll(notes);
                                Message message = handler.obtainMessage();
                                message.what = NOTE_RESPONSE;
                                handler.sendMessage(message);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Message message = handler.obtainMessage();
                                message.what = NOTE_ERROR_RESPONSE;
                                handler.sendMessage(message);
                            }
                        }

                        @Override
                        public void onError(String errorJson) {
                            Message message = handler.obtainMessage();
                            message.what = NOTE_ERROR_RESPONSE;
                            handler.sendMessage(message);
                        }

                        // A connection failure inside this repeated request posts
                        // NOTE_TIMEOUT_RESPONSE rather than NOTE_ERROR_RESPONSE, so it leads back
                        // into this case.
                        @Override
                        public void onConnectedError(String exception) {
                            super.onConnectedError(exception);
                            Message message = handler.obtainMessage();
                            message.what = NOTE_TIMEOUT_RESPONSE;
                            handler.sendMessage(message);
                        }
                    });
                    break;
                // arg1 carries the position of the deleted note. Positions beyond the list are
                // ignored. The note is removed from mNotes and from its three-per-row group.
                case 2:// 删除Note之后的处理
                    // The bound check compares arg1 with the current size of mNotes, so a message
                    // for a list that has since shrunk does nothing.
                    int position = msg.arg1;
                    if (mNotes.size() > position) {
                        mAdapter.removeNote(mNotes, mNoteList, position);
                    }
                    break;
            }
        }
    }
}
