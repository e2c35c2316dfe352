/*
 * Shows a user's favourited notes, for one favourite or for all of them, as a paged list that can
 * switch between a three-per-row photo wall and a timeline. onCreate reads the intent, builds the
 * views, adapter and callbacks, then requests the first page of 20 through FavourManager. Each
 * response is parsed into notes, grouped into rows by cutList and appended to the shared mNotes
 * and mNoteList. MyHandler then pushes both lists to PhotosAdapter and clears the loading flag.
 * Scrolling to the end while idle asks for the next page, using the id of the last loaded note as
 * the cursor, and adapter callbacks open other screens or update a note's likes in place.
 */
package com.vellefen.plus.ui.activity;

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
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.adapter.PhotosAdapter;
import com.vellefen.plus.manager.FavourManager;
import com.vellefen.plus.manager.NoteManager;
import com.vellefen.plus.manager.TopicManager;
import com.vellefen.plus.model.Note;
import com.vellefen.plus.model.Tag;
import com.vellefen.plus.model.Topic;
import com.vellefen.plus.model.User;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.ui.TimeLineAction;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.view.CircleProgress;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotosActivity extends BaseActivity1 implements View.OnClickListener {
    /**
     * Message codes for MyHandler; the response callbacks send NOTE_RESPONE for a parsed page and
     * NOTE_ERROR_RESPONSE for any failure.
     */
    private static final int NOTE_RESPONE = 10;
    private static final int NOTE_TIMEOUT_RESPONSE = 20;
    private static final int NOTE_ERROR_RESPONSE = 30;

    private ImageView mBackIcon;

    private TextView mTitleLabel;

    private ImageView mModeWall;

    private ImageView mModeTimeline;

    private ListView mListView;

    private PhotosAdapter mAdapter;

    /**
     * Every loaded note in page order; like updates index into this list by position, and its last
     * entry's id is the paging cursor.
     */
    private List<Note> mNotes;

    /**
     * The same notes grouped into rows of at most three for the wall layout, appended page by
     * page.
     */
    private List<List<Note>> mNoteList;

    private LayoutInflater mInflater;

    /**
     * Footer row made visible when a further page is requested and hidden again by MyHandler once
     * that page or an error arrives.
     */
    private View mFootView;

    /**
     * This starts true so scrolling cannot request a second page before the first one arrives. It
     * is cleared when a page has been shown or a request fails, or when a message arrives after the
     * activity is gone.
     */
    private boolean loading = true;  // 是否处于加载更过的模式

    /**
     * Paging cursor: empty until loadMoreData sets it to the id of the last note in mNotes.
     */
    private String mMaxId = "";

    /**
     * Favourite id from the intent; the value "0" selects all favourites instead of one.
     */
    private String mFavourId;

    private String mFavourName;

    private String mUserId;

    private ResponseWrapper mNoteResponse;

    private AbsListView.OnScrollListener mScrollListener;

    private TimeLineAction mMoreAction;

    private MyHandler handler;

    private TimeLineAction.MoreActionCallBack mMoreActionCallBack;

    private CircleProgress mProgress;

    private ImageView mCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_photos_activity_layout);

        // Intent data is read first because initView shows mFavourName and loadData needs
        // mFavourId and mUserId.
        getIntentData();

        // Both lists exist before any request is sent, because the response callback appends to
        // them.
        mNoteList = new ArrayList<List<Note>>();
        mNotes = new ArrayList<Note>();

        mInflater = LayoutInflater.from(this);

        // The handler must exist before mMoreAction is built and before any request, since both
        // post messages to it.
        handler = new MyHandler(this);

        mBackIcon = (ImageView) findViewById(R.id.profile_photos_activity_title_back_icon);
        mBackIcon.setOnClickListener(this);

        mMoreAction = new TimeLineAction(this, mInflater, handler, mBackIcon);

        // initListener creates mMoreActionCallBack, so it has to run before setActionCallBack;
        // otherwise a null callback would be set.
        initListener();
        mMoreAction.setActionCallBack(mMoreActionCallBack);

        // The adapter is built before initView, which attaches it to the list view.
        initAdapter();

        initView();

        // mNoteResponse has to be built before loadData passes it to FavourManager.
        initResponse();

        loadData();
    }

    private void getIntentData() {
        // Missing keys default to an empty string; with no extras at all the three fields stay
        // null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.mFavourId = bundle.getString("favour_id", "");
            this.mFavourName = bundle.getString("favour_name", "");
            this.mUserId = bundle.getString("user_id", "");
        }
    }

    private void initListener() {

        mScrollListener = new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes the header and footer rows, so the test passes when the
                // footer, the last item, is visible as scrolling stops.
                if (!loading) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                            && view.getLastVisiblePosition() == view.getCount() - 1) {
                        loadMoreData();
                        // 显示更多的提示底部view
                        if (mFootView.getVisibility() != View.VISIBLE) {
                            mFootView.setVisibility(View.VISIBLE);
                        }
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        };

        mMoreActionCallBack = new TimeLineAction.MoreActionCallBack() {

            @Override
            public void downloadCallBack(String picUrl, String location, String noteId) {
                // Starts the download for the note chosen in the more menu, passing it the
                // progress ring and cancel icon from this layout.
                if (mMoreAction != null) {
                    mMoreAction.downloadImageview(picUrl, location, noteId, mProgress, mCancel);
                }
            }
        };
    }

    private void initResponse() {

        // Shared by the first load and every later page: each success appends rather than
        // replaces, so pages accumulate in arrival order.
        mNoteResponse = new HttpResponseWrapper() {

            @Override
            public void onSuccess(String successJson) {
                try {
                    JSONObject object = new JSONObject(successJson);
                    // Each entry of the response array carries the item id at its top level and
                    // the note body under "note".
                    JSONArray respose = object.optJSONArray("response");

                    List<Note> noteTemp = new ArrayList<Note>();

                    for (int i = 0; i < respose.length(); i++) {
                        JSONObject note = respose.optJSONObject(i);
                        if (note != null) {
                            String id = note.optString("id");
                            Note data = new Note(note.optJSONObject("note"));

                            // The outer id is stored on the note; loadMoreData later sends it as
                            // the cursor.
                            data.setId(id);

                            noteTemp.add(data);
                        }
                    }

                    // With a page of 20 notes, the remainder is 2, so the last 2 are dropped and
                    // 18 notes form 6 rows. A page of 1 to 3 notes becomes a single row, and an
                    // empty page adds no row.
                    mNoteList.addAll(cutList(noteTemp));
                    // cutList trims noteTemp in place, so mNotes receives only the notes that were
                    // put into rows and the two lists stay in step.
                    mNotes.addAll(noteTemp);

                    // The lists are filled here, and the adapter is refreshed only when the
                    // handler processes this message.
                    Message msg = handler.obtainMessage();
                    msg.what = NOTE_RESPONE;
                    handler.sendMessage(msg);

                } catch (JSONException e) {
                    // Malformed JSON is treated like a server error, so the footer is hidden and
                    // paging can resume.
                    e.printStackTrace();
                    Message msg = handler.obtainMessage();
                    msg.what = NOTE_ERROR_RESPONSE;
                    handler.sendMessage(msg);
                }

            }

            @Override
            public void onError(String errorJson) {
                Message msg = handler.obtainMessage();
                msg.what = NOTE_ERROR_RESPONSE;
                handler.sendMessage(msg);
            }

            @Override
            public void onConnectedError(String exception) {
                // The base handling runs first; the failure is then reported to the handler as an
                // ordinary error.
                super.onConnectedError(exception);
                Message msg = handler.obtainMessage();
                msg.what = NOTE_ERROR_RESPONSE;
                handler.sendMessage(msg);
            }
        };
    }

    private void initAdapter() {
        mAdapter = new PhotosAdapter(this);
        mAdapter.setWallClickCallBack(new PhotosAdapter.WallClickCallBack() {

            @Override
            public void onClickCallBack(String noteId, String favourId) {
                Intent intent = new Intent(PhotosActivity.this, NoteDetailActivity.class);
                Bundle bundle = new Bundle();

                Note data = null;

                // Looks up the clicked note by note id across all loaded notes; if several match,
                // the last one is used, and if none does, a null note is sent.
                for (int i = 0; i < mNotes.size(); i++) {
                    if (mNotes.get(i).getNote_id().equals(noteId)) {
                        data = mNotes.get(i);
                    }
                }

                bundle.putSerializable("note", data);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        mAdapter.setTimeLineClickCallBack(new PhotosAdapter.TimeLineClickCallBack() {
            @Override
            public void onWithUserMoreClickCallBack(String userId, String noteId) {
                Intent intent = new Intent(PhotosActivity.this, UserListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", UserListActivity.WITH_USERS);
                bundle.putString("user_id", userId);
                bundle.putString("note_id", noteId);
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void onWithUserClickCallBack(String user_id) {
                Intent intent = new Intent(PhotosActivity.this, ProfileActivity.class);
                intent.putExtra("user_id", user_id);
                startActivity(intent);
            }

            @Override
            public void onWebClickCallBack(String url) {
                SecondActivity.addWebViewFragment(PhotosActivity.this, url, "");
            }

            @Override
            public void onVideoClickCallBack(String picUrl, String videoUrl, int width, int height) {
                Intent intent = new Intent(PhotosActivity.this, ShowVideoActivity.class);
                intent.putExtra("video_url", videoUrl);
                intent.putExtra("picture_url", picUrl);
                startActivity(intent);
            }

            @Override
            public void onUserNameClickCallBack(String user_name) {
                Intent intent = new Intent(PhotosActivity.this, ProfileActivity.class);
                intent.putExtra("user_name", user_name);
                startActivity(intent);
            }

            @Override
            public void onTagsClickCallBack(String tag, String tag_id, String tagTypeId) {
                // A tag whose text matches a cached topic opens that topic's party screen; any
                // other tag opens the tag's timeline.
                Topic topic = TopicManager.getInstance().getSimplePartyCache(tag);
                if (topic != null) {
                    Intent intent = new Intent(PhotosActivity.this, PartyActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("party_id", topic.getTopicId());
                    bundle.putString("party_name", topic.getTopicName());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(PhotosActivity.this, TagNotesActivity.class);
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

                Intent intent = new Intent(PhotosActivity.this, LocationActivity.class);
                Bundle data = new Bundle();
                data.putInt("type", type);
                data.putSerializable("tag", tag);
                intent.putExtras(data);
                startActivity(intent);
            }

            @Override
            public void onLikeUserClickCallBack(String user_id) {
                Intent intent = new Intent(PhotosActivity.this, ProfileActivity.class);
                intent.putExtra("user_id", user_id);
                startActivity(intent);
            }

            @Override
            public void onLikeClickCallBack(String noteId, int position, String action) {

                // position indexes mNotes, the flat list, not the rows in mNoteList.
                Note note = mNotes.get(position);

                // Any action other than "like" counts as an unlike. The note changes locally
                // before the request: unlike clears the favour flag, removes the first liker with
                // the current user's id and lowers the count, e.g. 5 to 4; like sets the flag,
                // appends the current user and raises the count, e.g. 5 to 6.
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

                    int like_count = note.getLike_count() - 1;
                    note.setLike_count(like_count);
                } else {
                    note.setFavour(1);

                    List<User> users = note.getLikeUsers();

                    User user = new User();
                    user.setName(StaticCache.currentUser.getName());
                    user.setUser_id(StaticCache.currentUserId);
                    users.add(user);

                    note.setLikeUsers(users);

                    int like_count = note.getLike_count() + 1;
                    note.setLike_count(like_count);
                }

                // The rows hold the same Note objects as mNotes, so one refresh shows the change
                // in either layout.
                mAdapter.setData(mNotes, mNoteList);
                mAdapter.notifyDataSetChanged();

                // Both outcomes are ignored, so the local change stays as shown whatever the
                // server returns.
                NoteManager.getInstance().likeOneNote(noteId, action, new HttpResponseWrapper() {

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
                BigImageActivity.show(PhotosActivity.this, url);
            }

            @Override
            public void onCommentClickCallBack(Note note, int position) {
                // Passes true, while onAllCommentClickCallBack opens the same screen with false.
                CommentListActivity.show(PhotosActivity.this, note, true);
            }

            @Override
            public void onAvatarClickCallBack(String user_id) {
                Intent intent = new Intent(PhotosActivity.this, ProfileActivity.class);
                intent.putExtra("user_id", user_id);
                startActivity(intent);
            }

            @Override
            public void onAllLikerClickCallBack(String userId, String noteId) {

                // Same screen as the with-users list, opened with LIKE_USERS instead of
                // WITH_USERS.
                Intent intent = new Intent(PhotosActivity.this, UserListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", UserListActivity.LIKE_USERS);
                bundle.putString("user_id", userId);
                bundle.putString("note_id", noteId);
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void onAllCommentClickCallBack(Note note) {
                CommentListActivity.show(PhotosActivity.this, note, false);
            }
        });

    }

    private void initView() {

        mTitleLabel = (TextView) findViewById(R.id.profile_photos_activity_title_label);
        mTitleLabel.setText(mFavourName);

        mModeWall = (ImageView) findViewById(R.id.profile_photos_activity_mode_wall);
        mModeWall.setOnClickListener(this);
        mModeTimeline = (ImageView) findViewById(R.id.profile_photos_activity_mode_timeline);
        mModeTimeline.setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.profile_photos_activity_listview);

        // A blank header of the mode bar height sits above the first row; its click reaches
        // onClick but matches no case there, since the header has no id.
        LinearLayout head = new LinearLayout(this);
        TextView headView = new TextView(this);
        int topSize = this.getResources().getDimensionPixelSize(R.dimen.mode_bar_height);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(VellefenPlusApplication.screenWidth, topSize);

        head.addView(headView, params);
        head.setOnClickListener(this);

        mListView.addHeaderView(head);

        // Header and footer are added before setAdapter, which older ListView versions require.
        mFootView = mInflater.inflate(R.layout.listview_foot_view, null);
        mFootView.setOnClickListener(this);
        mListView.addFooterView(mFootView);

        mListView.setAdapter(mAdapter);

        mProgress = (CircleProgress) findViewById(R.id.profile_photos_activity_download_progressbar);
        mCancel = (ImageView) findViewById(R.id.profile_photos_activity_download_cancel_icon);
        mCancel.setOnClickListener(this);

        mListView.setOnScrollListener(mScrollListener);

        // The wall layout is selected at start; onClick keeps exactly one of the two icons
        // selected.
        mModeWall.setSelected(true);
        mModeTimeline.setSelected(false);
    }

    private void loadData() {
        // A favour id of "0" selects all favourites, which start from cursor "0". A single
        // favourite starts from an empty cursor. mFavourId is only set when the intent carries
        // extras.
        if (mFavourId.equals("0")) {
            // 全部收藏
            FavourManager.getInstance().getFavourAllNotes(mUserId, 20, "0", mNoteResponse);
        } else {
            FavourManager.getInstance().getFavourNotes(mUserId, mFavourId, 20, "", mNoteResponse);
        }
    }

    private void loadMoreData() {
        // With no notes loaded there is no cursor, so nothing is requested and loading stays
        // false.
        if (mNotes != null && mNotes.size() > 0) {
            loading = true;
            // After trimming by cutList, this is the last note that made it into a row.
            mMaxId = mNotes.get(mNotes.size() - 1).getId();

            // Same page size of 20 as loadData; only the cursor differs from the first request.
            if (mFavourId.equals("0")) {
                // 全部收藏
                FavourManager.getInstance().getFavourAllNotes(mUserId, 20, mMaxId, mNoteResponse);
            } else {
                // 普通收藏
                FavourManager.getInstance().getFavourNotes(mUserId, mFavourId, 20, mMaxId, mNoteResponse);
            }
        }
    }

    // Groups notes into rows of three; with more than three notes the trailing remainder is dropped
    private List<List<Note>> cutList(List<Note> list) {
        List<List<Note>> data;

        // A null list yields null rather than an empty list.
        if (list == null)
            return null;

        data = new ArrayList<List<Note>>();

        // Example with 7 notes: residue is 1, index 6 is removed, leaving 6; rows are notes 0-2
        // and 3-5, and at i = 2 the row comes out empty so the loop stops. The removal changes the
        // caller's list.
        if (list.size() > 3) {
            int residue = list.size() % 3;
            int originalSize = list.size();
            // Removing from the end keeps earlier indexes valid: with 8 notes, residue 2 removes
            // index 7, then index 6.
            for (int i = 0; i < residue; i++) {
                list.remove(originalSize - i - 1);
            }
            int size = list.size();
            for (int i = 0; i < size; i++) {
                List<Note> items = new ArrayList<Note>();
                // Row i takes indexes from i*3 up to but not including (i+1)*3, capped at size.
                for (int l = i * 3; l < (i + 1) * 3 && l < size; l++) {
                    items.add(list.get(l));
                }
                if (items.size() > 0) {
                    data.add(items);
                } else
                    break;
            }
        } else if (!list.isEmpty()) {
            // With one to three notes the list itself becomes the single row, so that row is the
            // same object as the caller's list.
            data.add(list);
        }

        return data;
    }

    /**
     * Created with the default constructor in onCreate, it runs on the main thread's looper, so
     * adapter and view changes happen there.
     */
    private class MyHandler extends Handler {

        private WeakReference<Activity> reference;

        public MyHandler(Activity activity) {
            reference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages are acted on only while the weak reference still yields the activity.
            if (reference != null && reference.get() != null) {
                super.handleMessage(msg);
                switch (msg.what) {

                    case NOTE_RESPONE:
                        // 添加数据
                        mAdapter.setData(mNotes, mNoteList);
                        // Hiding the footer and clearing loading lets the next scroll to the end
                        // request another page.
                        mAdapter.notifyDataSetChanged();
                        // 隐藏更多的提示底部view
                        mFootView.setVisibility(View.INVISIBLE);
                        loading = false;
                        break;
                    case NOTE_TIMEOUT_RESPONSE:
                        // Not sent: a connection failure ends as NOTE_ERROR_RESPONSE, as
                        // re-sending at once would loop for as long as the device is offline.
                        if (mFavourId.equals("0")) {
                            // 全部收藏
                            FavourManager.getInstance().getFavourAllNotes(mUserId, 20, mMaxId.isEmpty() ? "0" : mMaxId, mNoteResponse);
                        } else {
                            // 普通收藏
                            FavourManager.getInstance().getFavourNotes(mUserId, mFavourId, 20, mMaxId, mNoteResponse);
                        }
                        break;
                    case NOTE_ERROR_RESPONSE:
                        // An error clears loading without adding notes, so the same cursor is sent
                        // again on the next scroll to the end.
                        mFootView.setVisibility(View.INVISIBLE);
                        loading = false;
                        break;
                    // Code 2 is not sent from this class. The handler is also handed to
                    // mMoreAction. arg1 is an index into mNotes, and out-of-range indexes are
                    // ignored. The note is removed from mNotes and from its row.
                    case 2:
                        int position = msg.arg1;
                        if (mNotes.size() > position) {
                            mAdapter.removeNote(mNotes, mNoteList, position);
                        }
                        break;
                }
            } else {
                loading = false;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same page name goes to onPageStart here and to onPageEnd in onPause, so the two
        // calls pair up in Umeng analytics.
        MobclickAgent.onPageStart("\u6536\u85cf\u9875");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("\u6536\u85cf\u9875");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_photos_activity_title_back_icon:
                finish();
                // overridePendingTransition comes right after finish so the closing animation
                // replaces the default one.
                overridePendingTransition(R.anim.activity_finish_enter_ani, R.anim.activity_finish_exit_ani);
                break;
            case R.id.profile_photos_activity_mode_wall:
                // Tapping the mode that is already selected does nothing, so changeMode runs only
                // on a real switch.
                if (!mModeWall.isSelected()) {
                    mModeWall.setSelected(true);
                    mModeTimeline.setSelected(false);
                    mAdapter.changeMode(PhotosAdapter.MODE_WALL);
                }
                break;
            case R.id.profile_photos_activity_mode_timeline:
                if (!mModeTimeline.isSelected()) {
                    mModeWall.setSelected(false);
                    mModeTimeline.setSelected(true);
                    mAdapter.changeMode(PhotosAdapter.MODE_TIMELINE);
                }
                break;

            case R.id.profile_photos_activity_download_cancel_icon:

                // Only the two views are hidden here; nothing in this method stops a download.
                mProgress.setVisibility(View.GONE);
                mCancel.setVisibility(View.GONE);

                break;

        }
    }
}
