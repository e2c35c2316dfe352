/*
 * Lists the notes under one tag in a single ListView that can show them as a wall of three-note
 * rows or as a timeline, and lets the user post a photo under that tag. onCreate reads the type
 * and tag extras, builds the views and PhotosAdapter, then calls loadData. Each reply is parsed
 * into mTimelineNotes and cut into rows in mWallNotes, and a message to MyHandler hands both lists
 * to the adapter on the main thread. Scrolling to the footer calls loadMoreData, which pages with
 * mMaxId, the id of the last loaded note; the loading flag keeps a second page request from
 * starting. A camera or library pick passes through onActivityResult, optionally through
 * CutImageActivity, then FilterActivity, with the SendNote singleton carrying paths and the extra
 * tag between steps; a publish clears both lists and loads again.
 */
package com.vellefen.plus.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.adapter.PhotosAdapter;
import com.vellefen.plus.manager.NoteManager;
import com.vellefen.plus.manager.TagManager;
import com.vellefen.plus.manager.TopicManager;
import com.vellefen.plus.model.ChangeStatus;
import com.vellefen.plus.model.Note;
import com.vellefen.plus.model.SendNote;
import com.vellefen.plus.model.Tag;
import com.vellefen.plus.model.Topic;
import com.vellefen.plus.model.User;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.ui.TimeLineAction;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.util.CONSTANT;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.view.CircleProgress;
import com.vellefen.plus.view.TakePhotographDialog;
import com.vellefen.volley.RequestManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 标签下的图片
 */
public class TagNotesActivity extends BaseActivity1 implements View.OnClickListener {

    //来源为用户的话题
    public static final int USER_TAG_TIMELINE = 1;
    //来源为话题页下的话题
    public static final int TAG_TIMELINE = 2;
    //来源为banner的话题
    public static final int BANNER_TAG_TIMELINE = 3;

    // 调用本地相机请求码
    private static final int CAMERA_REQUEST = 1;
    /**
     * Request codes for startActivityForResult, with CAMERA_REQUEST above. The first three cover
     * getting a photo (camera, library, cut), and the last three cover the FilterActivity step
     * that follows each one. onActivityResult switches on them, so each value must stay distinct.
     */
    private static final int LIBRARY_REQUEST = 2;
    private static final int CUT_REQUEST = 3;
    /**
     * A RESULT_OK from FilterActivity under any PUBLISH_ code reloads the list. Any other result
     * deletes leftover files, and which files depends on the code.
     */
    private static final int PUBLISH_CAMERA_REQUEST = 4;
    private static final int PUBLISH_LIBRARY_REQUEST = 5;
    private static final int PUBLISH_CUT_REQUEST = 6;

    /**
     * Messages for MyHandler. The error paths below send a plain obtainMessage() with what 0, which
     * MyHandler handles as a failed load.
     */
    private static final int LOAD_DATA_RESPONSE = 10;
    /**
     * MyHandler answers this one by asking again for the page after mMaxId with the current mType.
     * Only the onConnectedError callbacks inside that case send it.
     */
    private static final int LOAD_DATA_TIMEOUT_RESPONSE = 11;
    private static final int LOAD_DATA_ERROR_RESPONSE = 12;

    private static final String CACHE_USER_ID = "cache_user_id";
    private static final String CACHE_TAG_ID = "cache_tag_id";
    private static final String CACHE_TAG_NAME = "cache_tag_name";
    private static final String CACHE_TYPE = "cache_type";
    private static final String CACHE_NOTE_LIST = "cache_note_list";
    private static final String CACHE_NOTES = "cache_notes";

    /**
     * Path of the file the camera app is told to write. takePhotograph sets it. onActivityResult
     * fills it again from SendNote.cachePhotoPath or SharedPreferences before using it, so the
     * field is not the only copy.
     */
    private String mTakePhotoPath = "";

    /**
     * Created in onCreate on the main thread, so its messages are handled there. The response
     * callbacks post to it rather than touching the adapter or views themselves. It is also handed
     * to TimeLineAction.
     */
    private MyHandler handler;

    private TextView mTitleLabel;
    private ListView mListView;
    private ImageView mTitleCamera;
    /**
     * initView makes only one of mModeUsers and mAllNotesBtn visible, and mType decides which.
     */
    private ImageView mModeUsers;
    private LinearLayout mAllNotesBtn;
    /**
     * mModeWall and mModeTimeline work as a pair, and exactly one of them is selected at any time.
     * initView selects the wall, and onClick flips both together.
     */
    private ImageView mModeWall;
    private ImageView mModeTimeline;
    private ImageView mTitleBack;

    private LayoutInflater mInflater;
    private ImageLoader mImageLoader;
    /**
     * Built in onCreate with the handler and the back icon. The more-actions callback and the
     * download callback both route to it.
     */
    private TimeLineAction mMoreAction;
    private ImageView mCancel;
    /**
     * mProgress and mCancel are passed to mMoreAction.downloadImageview. Tapping the cancel icon
     * hides both.
     */
    private CircleProgress mProgress;

    private AbsListView.OnScrollListener mScrollListener;
    private TimeLineAction.MoreActionCallBack mMoreActionCallBack;
    /**
     * Gets both note lists through setData and is redrawn with notifyDataSetChanged after each
     * change.
     */
    private PhotosAdapter mAdapter;

    /**
     * Rows for wall mode: mTimelineNotes cut into consecutive groups of up to three, in the same
     * order. Each place that adds notes adds them to both lists together. Removing a note rebuilds
     * this list from mTimelineNotes.
     */
    private List<List<Note>> mWallNotes;
    /**
     * Flat list of every loaded note, in load order. The position from the like callback indexes
     * into it, and the id of its last note is the paging cursor.
     */
    private List<Note> mTimelineNotes;

    /**
     * Footer under the list. It is shown while a next page is requested and hidden when the reply
     * or the failure arrives.
     */
    private View mFootView;
    /**
     * True while a page request is out. It starts true, so the scroll listener cannot ask for a
     * next page before the first page has come back or failed.
     */
    private boolean loading = true;

    /**
     * Cursor sent with next-page requests: the id of the last note at the time the last such
     * request went out. It is "0" at start and again after a failed load.
     */
    private String mMaxId = "0";

    /**
     * Set from the intent extras in onCreate. mTagId may later be replaced from a loaded note's
     * tags, while mUserId, mTagName and mType are not changed after onCreate.
     */
    private String mUserId;
    private String mTagId;
    private String mTagName;
    private int mType;

    /**
     * Runs the photo-posting flow. A camera or library pick goes to CutImageActivity when
     * CommonUtil.needCut asks for it, otherwise straight to FilterActivity. A cut result goes on
     * to FilterActivity, and a filter result either reloads the list or deletes leftover files.
     * Before any FilterActivity launch, this screen's tag name, passed through
     * CommonUtil.stringFilter, is added to SendNote.mExtendTags.
     */
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data
    ) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri originalUri;
        switch (requestCode) {
            case CAMERA_REQUEST:
                // The path is recovered before resultCode is checked, so the stored copies are
                // cleared even when the capture is cancelled. If the field is empty and SendNote
                // still has a path, that copy is used and blanked. Otherwise the SharedPreferences
                // copy written by takePhotograph is read and blanked, and it replaces any value
                // already in the field.
                if (mTakePhotoPath.equals("") && SendNote.getInstance().cachePhotoPath.length() > 0) {
                    mTakePhotoPath = SendNote.getInstance().cachePhotoPath;
                    SendNote.getInstance().cachePhotoPath = "";
                } else {
                    SharedPreferences preferences = getSharedPreferences("cache_picture_path_key", MODE_PRIVATE);
                    mTakePhotoPath = preferences.getString("cache_picture_path", "");
                    preferences.edit().putString("cache_picture_path", "").commit();
                }
                if (resultCode == Activity.RESULT_OK) {
                    // An empty path means neither stored copy held a value, and nothing more
                    // happens.
                    if (mTakePhotoPath.length() > 0) {
                        // Image requests are cleared and a garbage collection is requested before
                        // a full-size photo is passed to the next screen.
                        RequestManager.clear();
                        System.gc();
                        if (CommonUtil.needCut(mTakePhotoPath)) {
                            Intent intent = new Intent(this, CutImageActivity.class);
                            // The same three extras are used for every cut launch. Library picks
                            // also pass MODE_CAMERA.
                            intent.putExtra("camera_cut_type", CutImageActivity.MODE_CAMERA);
                            intent.putExtra("camera_cut_original_path", mTakePhotoPath);
                            intent.putExtra("cut_photo_size", true);
                            startActivityForResult(intent, CUT_REQUEST);
                        } else {
                            String tag_name = CommonUtil.stringFilter(mTagName);
                            // indexOf keeps the tag from being added a second time when the flow
                            // is repeated within one SendNote session.
                            if (SendNote.getInstance().mExtendTags.indexOf(tag_name) == -1)
                                SendNote.getInstance().mExtendTags.add(tag_name);
                            Intent intent = new Intent(this, FilterActivity.class);
                            intent.putExtra("publish_picture_path", mTakePhotoPath);
                            startActivityForResult(intent, PUBLISH_CAMERA_REQUEST);
                        }
                        // SendNote.CAMERA marks a camera photo. The library path sets SendNote.LIBRARY.
                        SendNote.getInstance().mSource = SendNote.CAMERA;
                    }
                }
                break;
            case LIBRARY_REQUEST:
                // A null result intent counts as no pick, even with RESULT_OK.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    SendNote.getInstance().mSource = SendNote.LIBRARY;
                    originalUri = data.getData();        //获得图片的uri
                    if (originalUri.toString().startsWith("file://")) {
                        String path = data.getDataString();
                        path = Uri.decode(path);
                        path = path.replace("file://", "");
                        if (CommonUtil.needCut(path)) {
                            RequestManager.clear();
                            System.gc();
                            Intent intent = new Intent(this, CutImageActivity.class);
                            intent.putExtra("camera_cut_type", CutImageActivity.MODE_CAMERA);
                            intent.putExtra("camera_cut_original_path", path);
                            intent.putExtra("cut_photo_size", true);
                            startActivityForResult(intent, CUT_REQUEST);
                        } else {
                            RequestManager.clear();
                            System.gc();
                            String tag_name = CommonUtil.stringFilter(mTagName);
                            if (SendNote.getInstance().mExtendTags.indexOf(tag_name) == -1)
                                SendNote.getInstance().mExtendTags.add(tag_name);
                            Intent intent = new Intent(this, FilterActivity.class);
                            intent.putExtra("publish_picture_path", path);
                            startActivityForResult(intent, PUBLISH_LIBRARY_REQUEST);
                        }
                    } else {

                        //使用ContentProvider通过URI获取原始图片
                        Cursor cursor = this.managedQuery(originalUri, new String[]{MediaStore.Images.Media.DATA}, null,
                                null, null);
                        // Any other Uri is looked up through the content resolver for its DATA
                        // column. A null or empty cursor ends the case with no message.
                        // managedQuery ties the cursor to this activity, so it is not closed here.
                        if (cursor == null || !cursor.moveToFirst()) {
                            break;
                        }
                        // getColumnIndexOrThrow throws IllegalArgumentException if the provider's
                        // cursor has no DATA column, and nothing here catches it.
                        final String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

                        // A missing path or one that starts with "http" is refused with a toast,
                        // and no further screen opens.
                        if (path == null || path.startsWith("http")) {
                            Toast.makeText(this, R.string.do_not_select_internet_picture, Toast.LENGTH_SHORT).show();
                        } else {
                            if (CommonUtil.needCut(path)) {
                                Intent intent = new Intent(this, CutImageActivity.class);
                                intent.putExtra("camera_cut_type", CutImageActivity.MODE_CAMERA);
                                intent.putExtra("camera_cut_original_path", path);
                                intent.putExtra("cut_photo_size", true);
                                startActivityForResult(intent, CUT_REQUEST);
                            } else {
                                String tag_name = CommonUtil.stringFilter(mTagName);
                                if (SendNote.getInstance().mExtendTags.indexOf(tag_name) == -1)
                                    SendNote.getInstance().mExtendTags.add(tag_name);
                                Intent intent = new Intent(this, FilterActivity.class);
                                intent.putExtra("publish_picture_path", path);
                                startActivityForResult(intent, PUBLISH_LIBRARY_REQUEST);
                            }
                        }
                    }
                }
                break;
            case CUT_REQUEST:
                // A cut result carries the new file's path in the camera_cut_result extra. That
                // path goes to FilterActivity under PUBLISH_CUT_REQUEST.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String tag_name = CommonUtil.stringFilter(mTagName);
                    if (SendNote.getInstance().mExtendTags.indexOf(tag_name) == -1)
                        SendNote.getInstance().mExtendTags.add(tag_name);
                    String cutPath = data.getExtras().getString("camera_cut_result");
                    Intent intent = new Intent(this, FilterActivity.class);
                    intent.putExtra("publish_picture_path", cutPath);
                    startActivityForResult(intent, PUBLISH_CUT_REQUEST);
                } else {
                    // When the cut is abandoned, the file at SendNote.mOriginalPath is deleted if
                    // it exists. A null or empty path skips the delete.
                    if (SendNote.getInstance().mOriginalPath != null && SendNote.getInstance().mOriginalPath.length() > 0) {
                        File file = new File(SendNote.getInstance().mOriginalPath);
                        if (file.exists()) file.delete();
                    }
                }
                break;
            case PUBLISH_CAMERA_REQUEST:
                // After a publish, ChangeStatus is told that notes and tags changed. Both lists
                // are then cleared before loadData, because loadData appends rather than replaces.
                if (resultCode == Activity.RESULT_OK) {
                    ChangeStatus.getInstance().setNoteChange(true);
                    ChangeStatus.getInstance().setTagChange(true);
                    mTimelineNotes.clear();
                    mWallNotes.clear();
                    loadData();
                } else {
                    // Leaving the filter after a camera shot removes both the cut copy and the
                    // original file, each only if its path is set and the file exists.
                    if (SendNote.getInstance().mCutPath != null && SendNote.getInstance().mCutPath.length() > 0) {
                        File file = new File(SendNote.getInstance().mCutPath);
                        if (file.exists()) file.delete();
                    }
                    if (SendNote.getInstance().mOriginalPath != null && SendNote.getInstance().mOriginalPath.length() > 0) {
                        File file = new File(SendNote.getInstance().mOriginalPath);
                        if (file.exists()) file.delete();
                    }
                }
                break;
            case PUBLISH_LIBRARY_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    ChangeStatus.getInstance().setNoteChange(true);
                    ChangeStatus.getInstance().setTagChange(true);
                    mTimelineNotes.clear();
                    mWallNotes.clear();
                    loadData();
                } else {
                    // After a library pick without a cut, only mCutPath is deleted, and the file
                    // at mOriginalPath is left in place.
                    if (SendNote.getInstance().mCutPath != null && SendNote.getInstance().mCutPath.length() > 0) {
                        File file = new File(SendNote.getInstance().mCutPath);
                        if (file.exists()) file.delete();
                    }
                }
                break;
            case PUBLISH_CUT_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    ChangeStatus.getInstance().setNoteChange(true);
                    ChangeStatus.getInstance().setTagChange(true);
                    mTimelineNotes.clear();
                    mWallNotes.clear();
                    loadData();
                } else {
                    // Leaving the filter after a cut removes both files, as in the camera case.
                    if (SendNote.getInstance().mCutPath != null && SendNote.getInstance().mCutPath.length() > 0) {
                        File file = new File(SendNote.getInstance().mCutPath);
                        if (file.exists()) file.delete();
                    }
                    if (SendNote.getInstance().mOriginalPath != null && SendNote.getInstance().mOriginalPath.length() > 0) {
                        File file = new File(SendNote.getInstance().mOriginalPath);
                        if (file.exists()) file.delete();
                    }
                }
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A restored instance finishes at once instead of showing the screen again from saved
        // state.
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The set-up order matters. The handler must exist before TimeLineAction receives it.
     * initListener must build mMoreActionCallBack before it is given to mMoreAction. initAdapter
     * must create mAdapter before initView sets it on the list. The views must exist before a
     * loadData reply reaches the handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_notes_activity);
        // The window background is removed, so only the layout draws behind the list.
        getWindow().setBackgroundDrawable(null);

        Bundle data = getIntent().getExtras();
        if (data != null) {
            // A missing "type" extra means TAG_TIMELINE. With no extras at all, mType stays 0,
            // loadData takes the tag id branch, and mTagId, mTagName and mUserId stay null.
            mType = data.getInt("type", TAG_TIMELINE);
            mTagId = data.getString("tag_id", "");
            mTagName = data.getString("tag", "");
            // user_id has no default, so it is null unless the caller sets it. Only the
            // USER_TAG_TIMELINE requests send it.
            mUserId = data.getString("user_id");
        }

        handler = new MyHandler(this);
        mTimelineNotes = new ArrayList<Note>();
        mWallNotes = new ArrayList<List<Note>>();

        mInflater = LayoutInflater.from(this);
        mTitleBack = (ImageView) findViewById(R.id.tag_notes_activity_title_back_icon);
        mTitleBack.setOnClickListener(this);
        mMoreAction = new TimeLineAction(this, mInflater, handler, mTitleBack);
        //监听
        initListener();
        mMoreAction.setActionCallBack(mMoreActionCallBack);
        //适配器
        initAdapter();
        //初始化View
        initView();

        loadData();
    }

    /**
     * 初始化View
     */
    private void initView() {
        // Finds the title, mode and download views and sends their clicks to onClick. It then
        // gives the list a header, a footer, the adapter and the scroll listener, and sets the
        // mode buttons and title from mType and mTagName.
        mTitleCamera = (ImageView) findViewById(R.id.tag_notes_activity_title_camera_icon);
        mTitleCamera.setOnClickListener(this);
        mTitleLabel = (TextView) findViewById(R.id.tag_notes_activity_title_label);

        mAllNotesBtn = (LinearLayout) findViewById(R.id.tag_notes_activity_mode_all_notes_layout);
        mAllNotesBtn.setOnClickListener(this);
        mModeWall = (ImageView) findViewById(R.id.tag_notes_activity_mode_wall);
        mModeWall.setOnClickListener(this);
        mModeTimeline = (ImageView) findViewById(R.id.tag_notes_activity_mode_timeline);
        mModeTimeline.setOnClickListener(this);
        mModeUsers = (ImageView) findViewById(R.id.tag_notes_activity_mode_user);
        mModeUsers.setOnClickListener(this);

        mProgress = (CircleProgress) findViewById(R.id.tag_notes_activity_download_progressbar);
        mCancel = (ImageView) findViewById(R.id.tag_notes_activity_download_cancel_icon);
        mCancel.setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.tag_notes_activity_listview);
        // The header is a blank row, screen-wide and 49 dp tall, so the first item starts below
        // that space. Its click goes to onClick, but the header has no id, so no case there
        // matches.
        LinearLayout head = new LinearLayout(this);
        head.setOnClickListener(this);
        TextView view = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(VellefenPlusApplication.screenWidth, CommonUtil.dpToPixels(49));
        head.addView(view, params);
        // Header and footer are added before setAdapter, which older platform versions require.
        // They make the ListView count two more than the adapter's own, so the last position is
        // the footer.
        mListView.addHeaderView(head);

        mFootView = mInflater.inflate(R.layout.listview_foot_view, null);
        mListView.addFooterView(mFootView);

        // Only the user tag timeline shows the all-notes button. Every other type, including 0,
        // shows the users button.
        if (mType == USER_TAG_TIMELINE) {
            mAllNotesBtn.setVisibility(View.VISIBLE);
        } else {
            mModeUsers.setVisibility(View.VISIBLE);
        }
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(mScrollListener);
        // With a null or empty tag name the title keeps its layout text. Otherwise the name is
        // shown between # signs, such as #travel#.
        if (!TextUtils.isEmpty(mTagName))
            mTitleLabel.setText("#" + mTagName + "#");
        // Wall mode is the starting selection of the pair.
        mModeWall.setSelected(true);
        mModeTimeline.setSelected(false);
    }

    //监听
    private void initListener() {
        // While the list flings, RequestManager loading is switched off. It is switched back on
        // when the user drags or the list comes to rest.
        mScrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_FLING:
                        RequestManager.setLoad(false);
                        break;
                    case SCROLL_STATE_IDLE:
                        // Idle with the last position visible means the footer is on screen. A
                        // next page is requested unless one is already out.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            if (!loading)
                                loadMoreData();
                        }
                        RequestManager.setLoad(true);
                        // The adapter is redrawn after loading is switched back on, so rows shown
                        // during the fling are bound again.
                        mAdapter.notifyDataSetChanged();
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        RequestManager.setLoad(true);
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        };

        // Download requests from the more-actions menu come back here. They are passed on to
        // mMoreAction together with the progress ring and the cancel icon.
        mMoreActionCallBack = new TimeLineAction.MoreActionCallBack() {
            @Override
            public void downloadCallBack(String url, String name, String id) {
                if (mMoreAction != null)
                    mMoreAction.downloadImageview(url, name, id, mProgress, mCancel);
            }
        };
    }

    /**
     * Loads the first page of 40 notes. The request depends on mType: user and tag id, tag name
     * only (banner), or tag id only. Each note list is appended, so callers clear both lists first
     * when they want a fresh list.
     */
    private void loadData() {
        if (mType == USER_TAG_TIMELINE) {
            // User tag timeline: the request needs both mUserId and mTagId, starting from "0".
            TagManager.getInstance().getUserTagTimeline(mUserId, mTagId, 40, "0", new HttpResponseWrapper() {
                @Override
                public void onSuccess(String successJson) {
                    try {
                        // optJSONArray returns null when "response" is missing or is not an array.
                        // array.length() then throws, and the catch reports a failed load.
                        JSONArray array = new JSONObject(successJson).optJSONArray("response");
                        List<Note> tempNotes = new ArrayList<Note>();
                        int length = array.length();
                        // Elements that are not JSON objects are skipped, so tempNotes can be
                        // shorter than length.
                        for (int i = 0; i < length; i++) {
                            JSONObject object = array.optJSONObject(i);
                            if (object != null) {
                                Note note = new Note(object);
                                tempNotes.add(note);
                            }
                        }
                        // mTagId is taken again from the first note's tag whose name equals
                        // mTagName. This fills it in for a banner tag that arrived by name only,
                        // which the user-list button needs. If no tag matches, mTagId is kept.
                        if (length > 0) {
                            Note note = new Note(array.optJSONObject(0));
                            int size = note.getTags().size();
                            for (int i = 0; i < size; i++) {
                                Tag tag = note.getTags().get(i);
                                if (tag.getTagName().equals(mTagName)) {
                                    mTagId = tag.getTagId();
                                    break;
                                }
                            }
                        }
                        //处理
                        if (tempNotes.size() > 3) {
                            // A page of more than three notes is cut to a whole number of rows by
                            // dropping its last size % 3 notes. For example, 40 notes leave 39,
                            // which is 13 rows, and 4 leave 3. Three or fewer notes are kept as
                            // they are, so a page of 2 becomes one short row.
                            int residue = tempNotes.size() % 3;
                            int tempSize = tempNotes.size();
                            for (int i = 0; i < residue; i++) {
                                // Removal runs from the highest index down, so each index is still
                                // valid when its turn comes. With 20 notes, indexes 19 and then 18
                                // go.
                                tempNotes.remove(tempSize - i - 1);
                            }
                        }
                        // Dropped notes never reach mTimelineNotes, so the next page's cursor is
                        // taken from the last note kept.
                        mTimelineNotes.addAll(tempNotes);
                        int size = tempNotes.size();
                        // Row i takes notes i*3 to i*3+2. The outer loop stops at the first empty
                        // row: for 39 notes, rows 0 to 12 are filled and i = 13 breaks.
                        for (int i = 0; i < size; i++) {
                            List<Note> notes = new ArrayList<Note>();
                            for (int j = i * 3; j < (i + 1) * 3; j++) {
                                if (j >= size)
                                    break;
                                notes.add(tempNotes.get(j));
                            }
                            if (notes.size() > 0)
                                mWallNotes.add(notes);
                            else
                                break;
                        }

                        // 调用方法来设置值
                        Message message = handler.obtainMessage();
                        // The message moves the adapter update onto the main thread. The lists
                        // were filled on the callback's thread before it is sent.
                        message.what = LOAD_DATA_RESPONSE;
                        handler.sendMessage(message);
                        // loading is cleared here after sending, and the handler clears it again
                        // when it runs.
                        loading = false;
                    } catch (Exception e) {
                        // Any failure while parsing ends as a plain message, which has what 0, the
                        // failed-load case. This includes a missing response array and a bad JSON
                        // body.
                        e.printStackTrace();
                        loading = false;
                        handler.sendMessage(handler.obtainMessage());
                    }
                }

                @Override
                public void onError(String errorJson) {
                    // A server error sends the same what-0 message. loading is left for MyHandler
                    // to clear.
                    handler.sendMessage(handler.obtainMessage());
                }

                @Override
                public void onConnectedError(String exception) {
                    // The base onConnectedError runs before the failure message is sent.
                    super.onConnectedError(exception);
                    Message message = handler.obtainMessage();
                    message.what = 0; // a connection failure ends like onError, as a failed load
                    handler.sendMessage(message);
                }
            });
        } else if (mType == BANNER_TAG_TIMELINE) {
            // Banner tag: the request uses only mTagName, because mTagId may still be empty.
            // Parsing and row building are the same as above.
            TagManager.getInstance().getTagTimeline("",mTagName, 40, "0", new HttpResponseWrapper() {
                @Override
                public void onSuccess(String successJson) {
                    try {
                        // The banner reply is parsed in the same way as the user reply. Whether a
                        // banner tag gets an id depends on the tag match below.
                        JSONArray array = new JSONObject(successJson).optJSONArray("response");
                        List<Note> tempNotes = new ArrayList<Note>();
                        int length = array.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject object = array.optJSONObject(i);
                            if (object != null) {
                                Note note = new Note(object);
                                tempNotes.add(note);
                            }
                        }
                        // For a banner tag, this is where mTagId first gets a value. The match is
                        // tried only on the first note of the page.
                        if (length > 0) {
                            Note note = new Note(array.optJSONObject(0));
                            int size = note.getTags().size();
                            for (int i = 0; i < size; i++) {
                                Tag tag = note.getTags().get(i);
                                if (tag.getTagName().equals(mTagName)) {
                                    mTagId = tag.getTagId();
                                    break;
                                }
                            }
                        }
                        //处理
                        if (tempNotes.size() > 3) {
                            int residue = tempNotes.size() % 3;
                            int tempSize = tempNotes.size();
                            for (int i = 0; i < residue; i++) {
                                tempNotes.remove(tempSize - i - 1);
                            }
                        }
                        mTimelineNotes.addAll(tempNotes);
                        int size = tempNotes.size();
                        for (int i = 0; i < size; i++) {
                            List<Note> notes = new ArrayList<Note>();
                            for (int j = i * 3; j < (i + 1) * 3; j++) {
                                if (j >= size)
                                    break;
                                notes.add(tempNotes.get(j));
                            }
                            if (notes.size() > 0)
                                mWallNotes.add(notes);
                            else
                                break;
                        }

                        // 调用方法来设置值
                        Message message = handler.obtainMessage();
                        message.what = LOAD_DATA_RESPONSE;
                        handler.sendMessage(message);
                        loading = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        loading = false;
                        handler.sendMessage(handler.obtainMessage());
                    }
                }

                @Override
                public void onError(String errorJson) {
                    handler.sendMessage(handler.obtainMessage());
                }

                @Override
                public void onConnectedError(String exception) {
                    super.onConnectedError(exception);
                    Message message = handler.obtainMessage();
                    message.what = 0; // a connection failure ends like onError, as a failed load
                    handler.sendMessage(message);
                }
            });
        } else {
            // Tag timeline by mTagId alone. Parsing and row building are the same as above.
            TagManager.getInstance().getTagTimeline(mTagId, "", 40, "0", new HttpResponseWrapper() {
                @Override
                public void onSuccess(String successJson) {
                    try {
                        JSONArray array = new JSONObject(successJson).optJSONArray("response");
                        List<Note> tempNotes = new ArrayList<Note>();
                        int length = array.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject object = array.optJSONObject(i);
                            if (object != null) {
                                Note note = new Note(object);
                                tempNotes.add(note);
                            }
                        }
                        // When the first note carries a tag with the name from the intent, its id
                        // replaces the one that was passed in.
                        if (length > 0) {
                            Note note = new Note(array.optJSONObject(0));
                            int size = note.getTags().size();
                            for (int i = 0; i < size; i++) {
                                Tag tag = note.getTags().get(i);
                                if (tag.getTagName().equals(mTagName)) {
                                    mTagId = tag.getTagId();
                                    break;
                                }
                            }
                        }
                        //处理
                        if (tempNotes.size() > 3) {
                            // With 40 notes, 40 % 3 = 1, so one note is dropped, and 39 notes are
                            // added to both lists.
                            int residue = tempNotes.size() % 3;
                            int tempSize = tempNotes.size();
                            for (int i = 0; i < residue; i++) {
                                tempNotes.remove(tempSize - i - 1);
                            }
                        }
                        mTimelineNotes.addAll(tempNotes);
                        int size = tempNotes.size();
                        for (int i = 0; i < size; i++) {
                            List<Note> notes = new ArrayList<Note>();
                            for (int j = i * 3; j < (i + 1) * 3; j++) {
                                if (j >= size)
                                    break;
                                notes.add(tempNotes.get(j));
                            }
                            if (notes.size() > 0)
                                mWallNotes.add(notes);
                            else
                                break;
                        }

                        // 调用方法来设置值
                        Message message = handler.obtainMessage();
                        message.what = LOAD_DATA_RESPONSE;
                        handler.sendMessage(message);
                        loading = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        loading = false;
                        handler.sendMessage(handler.obtainMessage());
                    }
                }

                @Override
                public void onError(String errorJson) {
                    handler.sendMessage(handler.obtainMessage());
                }

                @Override
                public void onConnectedError(String exception) {
                    super.onConnectedError(exception);
                    Message message = handler.obtainMessage();
                    message.what = 0; // a connection failure ends like onError, as a failed load
                    handler.sendMessage(message);
                }
            });
        }
    }

    /**
     * Asks for the 20 notes after the last loaded one, with the same three request forms as
     * loadData. An empty or null list returns at once without touching loading.
     */
    private void loadMoreData() {
        if (mTimelineNotes == null || mTimelineNotes.size() <= 0)
            return;
        loading = true;
        // If the last note id equals mMaxId, the previous page added nothing new, and the request
        // would repeat the same page.
        if (!mMaxId.equals(mTimelineNotes.get(mTimelineNotes.size() - 1).getNote_id())) {
            // The footer shows only while a request is out.
            if (mFootView.getVisibility() != View.VISIBLE) {
                mFootView.setVisibility(View.VISIBLE);
            }
            // mMaxId moves forward before the request is sent. A failed load sets it back to "0",
            // so the next scroll to the bottom asks for this same page again.
            mMaxId = mTimelineNotes.get(mTimelineNotes.size() - 1).getNote_id();
            if (mType == USER_TAG_TIMELINE) {
                // Next pages ask for 20 notes after mMaxId. After trimming, a full page keeps 18,
                // which is six rows, appended after the rows already shown.
                TagManager.getInstance().getUserTagTimeline(mUserId, mTagId, 20, mMaxId, new HttpResponseWrapper() {
                    @Override
                    public void onSuccess(String successJson) {
                        try {
                            JSONArray array = new JSONObject(successJson).optJSONArray("response");
                            List<Note> tempNotes = new ArrayList<Note>();
                            int length = array.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject object = array.optJSONObject(i);
                                if (object != null) {
                                    Note note = new Note(object);
                                    tempNotes.add(note);
                                }
                            }
                            // The tag match is tried again on each page, so a later page can also
                            // set mTagId.
                            if (length > 0) {
                                Note note = new Note(array.optJSONObject(0));
                                int size = note.getTags().size();
                                for (int i = 0; i < size; i++) {
                                    Tag tag = note.getTags().get(i);
                                    if (tag.getTagName().equals(mTagName)) {
                                        mTagId = tag.getTagId();
                                        break;
                                    }
                                }
                            }
                            //处理
                            if (tempNotes.size() > 3) {
                                int residue = tempNotes.size() % 3;
                                int tempSize = tempNotes.size();
                                for (int i = 0; i < residue; i++) {
                                    tempNotes.remove(tempSize - i - 1);
                                }
                            }
                            // New notes go after the old ones in both lists, so wall rows from
                            // earlier pages stay as they were.
                            mTimelineNotes.addAll(tempNotes);
                            int size = tempNotes.size();
                            for (int i = 0; i < size; i++) {
                                List<Note> notes = new ArrayList<Note>();
                                for (int j = i * 3; j < (i + 1) * 3; j++) {
                                    if (j >= size)
                                        break;
                                    notes.add(tempNotes.get(j));
                                }
                                if (notes.size() > 0)
                                    mWallNotes.add(notes);
                                else
                                    break;
                            }

                            // 调用方法来设置值
                            Message message = handler.obtainMessage();
                            message.what = LOAD_DATA_RESPONSE;
                            handler.sendMessage(message);
                            loading = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                            loading = false;
                            handler.sendMessage(handler.obtainMessage());
                        }
                    }

                    @Override
                    public void onError(String errorJson) {
                        handler.sendMessage(handler.obtainMessage());
                    }

                    @Override
                    public void onConnectedError(String exception) {
                        super.onConnectedError(exception);
                        Message message = handler.obtainMessage();
                        message.what = 0; // a connection failure ends like onError, as a failed load
                        handler.sendMessage(message);
                    }
                });
            } else if (mType == BANNER_TAG_TIMELINE) {
                // Banner paging still goes by name, even after mTagId has been filled in.
                TagManager.getInstance().getTagTimeline("",mTagName, 20, mMaxId, new HttpResponseWrapper() {
                    @Override
                    public void onSuccess(String successJson) {
                        try {
                            JSONArray array = new JSONObject(successJson).optJSONArray("response");
                            List<Note> tempNotes = new ArrayList<Note>();
                            int length = array.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject object = array.optJSONObject(i);
                                if (object != null) {
                                    Note note = new Note(object);
                                    tempNotes.add(note);
                                }
                            }
                            if (length > 0) {
                                Note note = new Note(array.optJSONObject(0));
                                int size = note.getTags().size();
                                for (int i = 0; i < size; i++) {
                                    Tag tag = note.getTags().get(i);
                                    if (tag.getTagName().equals(mTagName)) {
                                        mTagId = tag.getTagId();
                                        break;
                                    }
                                }
                            }
                            //处理
                            if (tempNotes.size() > 3) {
                                int residue = tempNotes.size() % 3;
                                int tempSize = tempNotes.size();
                                for (int i = 0; i < residue; i++) {
                                    tempNotes.remove(tempSize - i - 1);
                                }
                            }
                            mTimelineNotes.addAll(tempNotes);
                            int size = tempNotes.size();
                            for (int i = 0; i < size; i++) {
                                List<Note> notes = new ArrayList<Note>();
                                for (int j = i * 3; j < (i + 1) * 3; j++) {
                                    if (j >= size)
                                        break;
                                    notes.add(tempNotes.get(j));
                                }
                                if (notes.size() > 0)
                                    mWallNotes.add(notes);
                                else
                                    break;
                            }

                            // 调用方法来设置值
                            Message message = handler.obtainMessage();
                            message.what = LOAD_DATA_RESPONSE;
                            handler.sendMessage(message);
                            loading = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                            loading = false;
                            handler.sendMessage(handler.obtainMessage());
                        }
                    }

                    @Override
                    public void onError(String errorJson) {
                        handler.sendMessage(handler.obtainMessage());
                    }

                    @Override
                    public void onConnectedError(String exception) {
                        super.onConnectedError(exception);
                        Message message = handler.obtainMessage();
                        message.what = 0; // a connection failure ends like onError, as a failed load
                        handler.sendMessage(message);
                    }
                });
            } else {
                // The tag-id form of the next-page request. mTagId is sent as it stands, whatever
                // its value.
                TagManager.getInstance().getTagTimeline(mTagId, "", 20, mMaxId, new HttpResponseWrapper() {
                    @Override
                    public void onSuccess(String successJson) {
                        try {
                            JSONArray array = new JSONObject(successJson).optJSONArray("response");
                            List<Note> tempNotes = new ArrayList<Note>();
                            int length = array.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject object = array.optJSONObject(i);
                                if (object != null) {
                                    Note note = new Note(object);
                                    tempNotes.add(note);
                                }
                            }
                            if (length > 0) {
                                Note note = new Note(array.optJSONObject(0));
                                int size = note.getTags().size();
                                for (int i = 0; i < size; i++) {
                                    Tag tag = note.getTags().get(i);
                                    if (tag.getTagName().equals(mTagName)) {
                                        mTagId = tag.getTagId();
                                        break;
                                    }
                                }
                            }
                            //处理
                            if (tempNotes.size() > 3) {
                                int residue = tempNotes.size() % 3;
                                int tempSize = tempNotes.size();
                                for (int i = 0; i < residue; i++) {
                                    tempNotes.remove(tempSize - i - 1);
                                }
                            }
                            mTimelineNotes.addAll(tempNotes);
                            int size = tempNotes.size();
                            for (int i = 0; i < size; i++) {
                                List<Note> notes = new ArrayList<Note>();
                                for (int j = i * 3; j < (i + 1) * 3; j++) {
                                    if (j >= size)
                                        break;
                                    notes.add(tempNotes.get(j));
                                }
                                if (notes.size() > 0)
                                    mWallNotes.add(notes);
                                else
                                    break;
                            }

                            // 调用方法来设置值
                            Message message = handler.obtainMessage();
                            message.what = LOAD_DATA_RESPONSE;
                            handler.sendMessage(message);
                            loading = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                            loading = false;
                            handler.sendMessage(handler.obtainMessage());
                        }
                    }

                    @Override
                    public void onError(String errorJson) {
                        handler.sendMessage(handler.obtainMessage());
                    }

                    @Override
                    public void onConnectedError(String exception) {
                        super.onConnectedError(exception);
                        Message message = handler.obtainMessage();
                        message.what = 0; // a connection failure ends like onError, as a failed load
                        handler.sendMessage(message);
                    }
                });
            }
        } else {
            // With the last note id equal to mMaxId, no request goes out and only the footer is
            // hidden.
            mFootView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Creates the adapter and connects its wall and timeline callbacks. Most callbacks open
     * another screen with ids from the tapped row. The like callback changes the note in place.
     */
    private void initAdapter() {
        mAdapter = new PhotosAdapter(this);
        //设置墙样式点击事件
        mAdapter.setWallClickCallBack(new PhotosAdapter.WallClickCallBack() {
            @Override
            public void onClickCallBack(String note_id, String user_id) {
                Intent intent = new Intent(TagNotesActivity.this, NoteDetailActivity.class);
                Bundle bundle = new Bundle();
                Note note = null;
                // The note is found by id in mTimelineNotes. With duplicate ids the last match
                // wins, and with no match null goes into the note extra.
                for (int i = 0; i < mTimelineNotes.size(); i++) {
                    if (mTimelineNotes.get(i).getNote_id().equals(note_id)) {
                        note = mTimelineNotes.get(i);
                    }
                }
                bundle.putSerializable("note", note);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        //设置TimeLine样式
        mAdapter.setTimeLineClickCallBack(new PhotosAdapter.TimeLineClickCallBack() {
            @Override
            public void onWithUserMoreClickCallBack(String userId, String noteId) {
                // The co-user and liker lists both open UserListActivity and differ only in type:
                // WITH_USERS here, LIKE_USERS further down.
                Intent intent = new Intent(TagNotesActivity.this, UserListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", UserListActivity.WITH_USERS);
                bundle.putString("user_id", userId);
                bundle.putString("note_id", noteId);
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void onWithUserClickCallBack(String user_id) {
                // Avatar, co-user and liker taps all open ProfileActivity by user id. A name tap
                // opens it by user name.
                Intent intent = new Intent(TagNotesActivity.this, ProfileActivity.class);
                intent.putExtra("user_id", user_id);
                startActivity(intent);
            }

            @Override
            public void onWebClickCallBack(String url) {
                    SecondActivity.addWebViewFragment(TagNotesActivity.this,url,"");
            }

            @Override
            public void onVideoClickCallBack(String picUrl, String videoUrl, int width, int height) {
                // Only the video and picture URLs are passed on to the player screen.
                Intent intent = new Intent(TagNotesActivity.this, ShowVideoActivity.class);
                intent.putExtra("video_url", videoUrl);
                intent.putExtra("picture_url", picUrl);
                startActivity(intent);
            }

            @Override
            public void onUserNameClickCallBack(String user_name) {
                Intent intent = new Intent(TagNotesActivity.this, ProfileActivity.class);
                intent.putExtra("user_name", user_name);
                startActivity(intent);
            }

            @Override
            public void onTagsClickCallBack(String tag, String tag_id, String user_id) {
                // A tag that TopicManager has cached as a topic opens PartyActivity. Any other tag
                // opens a new instance of this screen as a TAG_TIMELINE, stacked above this one.
                Topic topic = TopicManager.getInstance().getSimplePartyCache(tag);
                if (topic != null) {
                    Intent intent = new Intent(TagNotesActivity.this, PartyActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("party_id", topic.getTopicId());
                    bundle.putString("party_name",topic.getTopicName());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(TagNotesActivity.this, TagNotesActivity.class);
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
                // The more-actions menu is handed the note and its position. MyHandler case 2
                // removes a note by a position in arg1.
                mMoreAction.actionMore(note, position);
            }

            @Override
            public void onLocationClickCallBack(Tag tag, int Type) {
                // The location type and tag are passed through unchanged.
                Intent intent = new Intent(TagNotesActivity.this, LocationActivity.class);
                Bundle data = new Bundle();
                data.putInt("type", Type);
                data.putSerializable("tag", tag);
                intent.putExtras(data);
                startActivity(intent);
            }

            @Override
            public void onLikeUserClickCallBack(String user_id) {
                Intent intent = new Intent(TagNotesActivity.this, ProfileActivity.class);
                intent.putExtra("user_id", user_id);
                startActivity(intent);
            }

            @Override
            public void onLikeClickCallBack(String note_id, int position, String action) {
                // position indexes mTimelineNotes directly, so it must be a position in the
                // timeline list.
                final Note note = mTimelineNotes.get(position);
                // Any action other than "like" counts as an unlike. favour goes to 0, the current
                // user's first entry leaves the like users, and the count drops by one, for
                // example from 5 to 4.
                if (!"like".equals(action)) {
                    note.setFavour(0);
                    List<User> users = note.getLikeUsers();
                    for (int i = 0; i < users.size(); i++) {
                        User user = users.get(i);
                        // Entries with a null id are skipped, and the loop stops after the first
                        // entry whose id equals StaticCache.currentUserId.
                        if (user.getUser_id() != null && user.getUser_id().equals(StaticCache.currentUserId)) {
                            users.remove(i);
                            break;
                        }
                    }
                    note.setLikeUsers(users);
                    int count = note.getLike_count();
                    count--;
                    note.setLike_count(count);
                } else {
                    // A like appends a new User with the current user's name and id and raises the
                    // count, for example from 4 to 5. The list is not checked for an existing
                    // entry first.
                    note.setFavour(1);
                    List<User> users = note.getLikeUsers();
                    User user = new User();
                    user.setName(StaticCache.currentUser.getName());
                    user.setUser_id(StaticCache.currentUserId);
                    users.add(user);
                    note.setLikeUsers(users);
                    int count = note.getLike_count();
                    count++;
                    note.setLike_count(count);
                }
                // The list is redrawn before the request is sent, so the change shows at once.
                // Both reply callbacks are empty, so what is shown stays as it was set here.
                mAdapter.setData(mTimelineNotes, mWallNotes);
                mAdapter.notifyDataSetChanged();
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
                Intent intent = new Intent(TagNotesActivity.this, BigImageActivity.class);
                intent.putExtra("photo_url", url);
                startActivity(intent);
            }

            @Override
            public void onCommentClickCallBack(Note note, int position) {
                // The comment icon calls show with true and the all-comments link with false. The
                // flag is passed through unchanged.
                CommentListActivity.show(TagNotesActivity.this,note,true);
            }

            @Override
            public void onAvatarClickCallBack(String user_id) {
                Intent intent = new Intent(TagNotesActivity.this, ProfileActivity.class);
                intent.putExtra("user_id", user_id);
                startActivity(intent);
            }

            @Override
            public void onAllLikerClickCallBack(String userId, String noteId) {
                Intent intent = new Intent(TagNotesActivity.this, UserListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", UserListActivity.LIKE_USERS);
                bundle.putString("user_id", userId);
                bundle.putString("note_id", noteId);
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void onAllCommentClickCallBack(Note note) {
                CommentListActivity.show(TagNotesActivity.this,note,false);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Picks a new file under CONSTANT.PICTURE_PATH and asks a camera app to write the photo there.
     * The path is kept in the field, in SendNote.cachePhotoPath and in SharedPreferences, the two
     * places onActivityResult falls back on.
     */
    private void takePhotograph() {
        // SendNote is reset before the camera opens. The later steps then add this screen's tag
        // and record the source.
        SendNote.getInstance().reset();
        File folder = new File(CONSTANT.PICTURE_PATH);
        // The picture folder is created, with any missing parents, on first use.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // The file name is CommonUtil.nowTime() followed by .jpeg.
        String photoName = CommonUtil.nowTime() + ".jpeg";
        File photoFile = new File(CONSTANT.PICTURE_PATH, photoName);
        mTakePhotoPath = photoFile.getAbsolutePath();
        SendNote.getInstance().cachePhotoPath = mTakePhotoPath;
        SharedPreferences preferences = getSharedPreferences("cache_picture_path_key", MODE_PRIVATE);
        // commit writes synchronously, so the stored path is saved before the camera app starts.
        preferences.edit().putString("cache_picture_path", mTakePhotoPath).commit();
        // EXTRA_OUTPUT gets a file Uri for the chosen file. The CAMERA_REQUEST case reads only the
        // stored path, never the result intent.
        Uri photoUri = Uri.fromFile(photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        startActivityForResult(intent, CAMERA_REQUEST);
    }

    /**
     * Opens any app that can return an image through ACTION_GET_CONTENT. The returned Uri, either
     * a file Uri or a content Uri, is handled under LIBRARY_REQUEST.
     */
    private void takeLibrary() {
        SendNote.getInstance().reset();
        Intent intent = new Intent();
        /* 开启Pictures画面 Type设定为image */
        intent.setType("image/*");
        /* 使用Intent.ACTION_GET_CONTENT这个Action */
        intent.setAction(Intent.ACTION_GET_CONTENT);
        /* 取得相片后返回本画面 */
        startActivityForResult(intent, LIBRARY_REQUEST);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume and onPause must use the same page name, so both choose it by mType in the same
        // way.
        if (mType == USER_TAG_TIMELINE)
            MobclickAgent.onPageStart("用户话题页");
        else
            MobclickAgent.onPageStart("话题页");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mType == USER_TAG_TIMELINE)
            MobclickAgent.onPageEnd("用户话题页");
        else
            MobclickAgent.onPageEnd("话题页");
        // The page end is recorded before the session pause, in the reverse order of onResume.
        MobclickAgent.onPause(this);
    }

    /**
     * Dispatches on the clicked view's id. A view whose id matches no case, such as the list
     * header, does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tag_notes_activity_title_back_icon:
                finish();
                // The transition override must follow finish() to replace the default exit
                // animation.
                overridePendingTransition(R.anim.activity_finish_enter_ani, R.anim.activity_finish_exit_ani);
                break;
            case R.id.tag_notes_activity_title_camera_icon:
                // The dialog offers the camera or the library. Each choice starts the request
                // whose result comes back to onActivityResult.
                TakePhotographDialog dialog = new TakePhotographDialog(this, mInflater);
                dialog.setCallBack(new TakePhotographDialog.TakePhotoCallBack() {
                    @Override
                    public void onTakeCallBack() {
                        takePhotograph();
                    }

                    @Override
                    public void onLibraryCallBack() {
                        takeLibrary();
                    }
                });
                dialog.show();
                break;
            case R.id.tag_notes_activity_mode_all_notes_layout:
                // Shown only for USER_TAG_TIMELINE, this button leads to the tag's own page. A
                // cached topic opens PartyActivity; otherwise a TAG_TIMELINE instance opens with
                // the same name and id.
                Topic topic = TopicManager.getInstance().getSimplePartyCache(mTagName);
                if (topic != null) {
                    Intent partyintent = new Intent(this, PartyActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("party_id", topic.getTopicId());
                    bundle.putString("party_name",topic.getTopicName());
                    partyintent.putExtras(bundle);
                    startActivity(partyintent);
                } else {
                    Intent intent = new Intent(this, TagNotesActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", TagNotesActivity.TAG_TIMELINE);
                    bundle.putString("tag", mTagName);
                    bundle.putString("tag_id", mTagId);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case R.id.tag_notes_activity_mode_user:
                // mTagId can be empty for a banner tag until a loaded note supplies it. Until then
                // the button does nothing.
                if (!TextUtils.isEmpty(mTagId)) {
                    Intent intent = new Intent(this, UserListActivity.class);
                    Bundle data = new Bundle();
                    data.putInt("type", UserListActivity.TAG_USERS);
                    data.putString("tag", mTagName);
                    data.putString("tag_id", mTagId);
                    intent.putExtras(data);
                    startActivity(intent);
                }
                break;
            case R.id.tag_notes_activity_mode_wall:
                // The adapter mode changes only when the tapped button was not already selected,
                // so a repeated tap does nothing.
                if (!mModeWall.isSelected()) {
                    mModeWall.setSelected(true);
                    mModeTimeline.setSelected(false);
                    mAdapter.changeMode(PhotosAdapter.MODE_WALL);
                }
                break;
            case R.id.tag_notes_activity_mode_timeline:
                if (!mModeTimeline.isSelected()) {
                    mModeWall.setSelected(false);
                    mModeTimeline.setSelected(true);
                    mAdapter.changeMode(PhotosAdapter.MODE_TIMELINE);
                }
                break;
            case R.id.tag_notes_activity_download_cancel_icon:
                // The two views are hidden.
                mProgress.setVisibility(View.GONE);
                mCancel.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Applies load results on the thread that created it, the main thread, since onCreate builds
     * it. As an inner class it reads and changes the activity's fields directly. The weak
     * reference is only checked to decide whether to act.
     */
    private class MyHandler extends Handler {

        private WeakReference<Activity> reference;

        public MyHandler(Activity activity) {
            reference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // When the reference has been cleared, only loading is reset.
            if (reference != null && reference.get() != null) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case LOAD_DATA_RESPONSE:
                        // A page arrived: both lists go to the adapter again, the list is redrawn
                        // and the footer is hidden.
                        loading = false;
                        mAdapter.setData(mTimelineNotes, mWallNotes);
                        mAdapter.notifyDataSetChanged();
                        mFootView.setVisibility(View.INVISIBLE);
                        break;
                    case LOAD_DATA_TIMEOUT_RESPONSE:
                        // Not sent: a connection failure ends as a failed load (what 0), as
                        // re-issuing at once would loop for as long as the device is offline.
                        if (mType == USER_TAG_TIMELINE) {
                            // The retry uses mMaxId as it stands when the message is handled. A
                            // successful reply is parsed and trimmed like any other next page.
                            TagManager.getInstance().getUserTagTimeline(mUserId, mTagId, 20, mMaxId, new HttpResponseWrapper() {
                                @Override
                                public void onSuccess(String successJson) {
                                    try {
                                        JSONArray array = new JSONObject(successJson).optJSONArray("response");
                                        List<Note> tempNotes = new ArrayList<Note>();
                                        int length = array.length();
                                        for (int i = 0; i < length; i++) {
                                            JSONObject object = array.optJSONObject(i);
                                            if (object != null) {
                                                Note note = new Note(object);
                                                tempNotes.add(note);
                                            }
                                        }
                                        if (length > 0) {
                                            Note note = new Note(array.optJSONObject(0));
                                            int size = note.getTags().size();
                                            for (int i = 0; i < size; i++) {
                                                Tag tag = note.getTags().get(i);
                                                if (tag.getTagName().equals(mTagName)) {
                                                    mTagId = tag.getTagId();
                                                    break;
                                                }
                                            }
                                        }
                                        //处理
                                        if (tempNotes.size() > 3) {
                                            int residue = tempNotes.size() % 3;
                                            int tempSize = tempNotes.size();
                                            for (int i = 0; i < residue; i++) {
                                                tempNotes.remove(tempSize - i - 1);
                                            }
                                        }
                                        mTimelineNotes.addAll(tempNotes);
                                        int size = tempNotes.size();
                                        for (int i = 0; i < size; i++) {
                                            List<Note> notes = new ArrayList<Note>();
                                            for (int j = i * 3; j < (i + 1) * 3; j++) {
                                                if (j >= size)
                                                    break;
                                                notes.add(tempNotes.get(j));
                                            }
                                            if (notes.size() > 0)
                                                mWallNotes.add(notes);
                                            else
                                                break;
                                        }

                                        // 调用方法来设置值
                                        Message message = handler.obtainMessage();
                                        message.what = LOAD_DATA_RESPONSE;
                                        handler.sendMessage(message);
                                        loading = false;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        loading = false;
                                        handler.sendMessage(handler.obtainMessage());
                                    }
                                }

                                @Override
                                public void onError(String errorJson) {
                                    handler.sendMessage(handler.obtainMessage());
                                }

                                @Override
                                public void onConnectedError(String exception) {
                                    super.onConnectedError(exception);
                                    Message message = handler.obtainMessage();
                                    message.what = LOAD_DATA_TIMEOUT_RESPONSE;
                                    handler.sendMessage(message);
                                }
                            });
                        } else if (mType == BANNER_TAG_TIMELINE) {
                            // The banner form of the retry goes by name, as banner paging does.
                            TagManager.getInstance().getTagTimeline("", mTagName, 20, mMaxId, new HttpResponseWrapper() {
                                @Override
                                public void onSuccess(String successJson) {
                                    try {
                                        JSONArray array = new JSONObject(successJson).optJSONArray("response");
                                        List<Note> tempNotes = new ArrayList<Note>();
                                        int length = array.length();
                                        for (int i = 0; i < length; i++) {
                                            JSONObject object = array.optJSONObject(i);
                                            if (object != null) {
                                                Note note = new Note(object);
                                                tempNotes.add(note);
                                            }
                                        }
                                        if (length > 0) {
                                            Note note = new Note(array.optJSONObject(0));
                                            int size = note.getTags().size();
                                            for (int i = 0; i < size; i++) {
                                                Tag tag = note.getTags().get(i);
                                                if (tag.getTagName().equals(mTagName)) {
                                                    mTagId = tag.getTagId();
                                                    break;
                                                }
                                            }
                                        }
                                        //处理
                                        if (tempNotes.size() > 3) {
                                            int residue = tempNotes.size() % 3;
                                            int tempSize = tempNotes.size();
                                            for (int i = 0; i < residue; i++) {
                                                tempNotes.remove(tempSize - i - 1);
                                            }
                                        }
                                        mTimelineNotes.addAll(tempNotes);
                                        int size = tempNotes.size();
                                        for (int i = 0; i < size; i++) {
                                            List<Note> notes = new ArrayList<Note>();
                                            for (int j = i * 3; j < (i + 1) * 3; j++) {
                                                if (j >= size)
                                                    break;
                                                notes.add(tempNotes.get(j));
                                            }
                                            if (notes.size() > 0)
                                                mWallNotes.add(notes);
                                            else
                                                break;
                                        }

                                        // 调用方法来设置值
                                        Message message = handler.obtainMessage();
                                        message.what = LOAD_DATA_RESPONSE;
                                        handler.sendMessage(message);
                                        loading = false;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        loading = false;
                                        handler.sendMessage(handler.obtainMessage());
                                    }
                                }

                                @Override
                                public void onError(String errorJson) {
                                    handler.sendMessage(handler.obtainMessage());
                                }

                                @Override
                                public void onConnectedError(String exception) {
                                    super.onConnectedError(exception);
                                    Message message = handler.obtainMessage();
                                    message.what = LOAD_DATA_TIMEOUT_RESPONSE;
                                    handler.sendMessage(message);
                                }
                            });
                        } else {
                            // The tag-id form of the retry, with the name sent empty.
                            TagManager.getInstance().getTagTimeline(mTagId, "", 20, mMaxId, new HttpResponseWrapper() {
                                @Override
                                public void onSuccess(String successJson) {
                                    try {
                                        JSONArray array = new JSONObject(successJson).optJSONArray("response");
                                        List<Note> tempNotes = new ArrayList<Note>();
                                        int length = array.length();
                                        for (int i = 0; i < length; i++) {
                                            JSONObject object = array.optJSONObject(i);
                                            if (object != null) {
                                                Note note = new Note(object);
                                                tempNotes.add(note);
                                            }
                                        }
                                        if (length > 0) {
                                            Note note = new Note(array.optJSONObject(0));
                                            int size = note.getTags().size();
                                            for (int i = 0; i < size; i++) {
                                                Tag tag = note.getTags().get(i);
                                                if (tag.getTagName().equals(mTagName)) {
                                                    mTagId = tag.getTagId();
                                                    break;
                                                }
                                            }
                                        }
                                        //处理
                                        if (tempNotes.size() > 3) {
                                            int residue = tempNotes.size() % 3;
                                            int tempSize = tempNotes.size();
                                            for (int i = 0; i < residue; i++) {
                                                tempNotes.remove(tempSize - i - 1);
                                            }
                                        }
                                        mTimelineNotes.addAll(tempNotes);
                                        int size = tempNotes.size();
                                        for (int i = 0; i < size; i++) {
                                            List<Note> notes = new ArrayList<Note>();
                                            for (int j = i * 3; j < (i + 1) * 3; j++) {
                                                if (j >= size)
                                                    break;
                                                notes.add(tempNotes.get(j));
                                            }
                                            if (notes.size() > 0)
                                                mWallNotes.add(notes);
                                            else
                                                break;
                                        }

                                        // 调用方法来设置值
                                        Message message = handler.obtainMessage();
                                        message.what = LOAD_DATA_RESPONSE;
                                        handler.sendMessage(message);
                                        loading = false;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        loading = false;
                                        handler.sendMessage(handler.obtainMessage());
                                    }
                                }

                                @Override
                                public void onError(String errorJson) {
                                    handler.sendMessage(handler.obtainMessage());
                                }

                                @Override
                                public void onConnectedError(String exception) {
                                    super.onConnectedError(exception);
                                    Message message = handler.obtainMessage();
                                    message.what = LOAD_DATA_TIMEOUT_RESPONSE;
                                    handler.sendMessage(message);
                                }
                            });
                        }
                        break;
                    case 0:
                        // A failed load: the flag is cleared, the footer hidden, and the next
                        // scroll to the bottom may ask again from the last note.
                        loading = false;
                        mMaxId = "0";
                        mFootView.setVisibility(View.INVISIBLE);
                        Toast.makeText(TagNotesActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        // Message what 2 carries a timeline position in arg1. The note there is
                        // removed only when the index is below the list size.
                        int position = msg.arg1;
                        if (mTimelineNotes.size() > position) {
                            mTimelineNotes.remove(position);
                            // The wall rows are rebuilt from the timeline list so both modes
                            // drop the removed note.
                            mWallNotes.clear();
                            // Rows are rebuilt in groups of three, and the last row may be short.
                            // For example, 7 notes give rows of 3, 3 and 1. Unlike a load, nothing
                            // is trimmed here. Each row is copied into its own ArrayList, so rows
                            // do not share the timeline list.
                            for (int i = 0; i < mTimelineNotes.size(); i += 3)
                                mWallNotes.add(new ArrayList<Note>(mTimelineNotes.subList(i, Math.min(i + 3, mTimelineNotes.size()))));
                            mAdapter.setData(mTimelineNotes, mWallNotes);
                            mAdapter.notifyDataSetChanged();
                        }
                        break;
                }
            } else {
                // The activity is gone from the reference, so the message is dropped after loading
                // is cleared.
                loading = false;
            }
        }
    }
}
