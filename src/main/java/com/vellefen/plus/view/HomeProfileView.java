/*
 * Builds a profile screen as a ListView whose header shows the avatar, counts, description, VIP
 * badge, web and Sina binding, and tag previews, with notes listed below it through PhotosAdapter.
 * loadData fires three requests for the profile, the tag list and the first 18 notes, all keyed by
 * StaticCache.currentUserId. Each request reports to a callback made by initResponse. That
 * callback parses the JSON into mUser, mTags, or mNotes and mNoteLists, then posts a message code
 * to MyHandler. MyHandler makes every view change on the looper of the thread that built this
 * object, and also accepts code 2 to delete a note by position.
 */
package com.vellefen.plus.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.adapter.PhotosAdapter;
import com.vellefen.plus.manager.NoteManager;
import com.vellefen.plus.manager.TagManager;
import com.vellefen.plus.manager.UserManager;
import com.vellefen.plus.model.Note;
import com.vellefen.plus.model.Tag;
import com.vellefen.plus.model.User;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.ui.activity.TagNotesActivity;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeProfileView implements View.OnClickListener{

    /**
     * Message codes are grouped by request: 10s for the profile, 20s for tags, 30s for notes. The
     * bare code 2 that the handler uses for deletion falls outside all three groups.
     */
    private static final int USER_RESPONSE = 10;
    private static final int USER_TIMELINE_RESPONSE = 11;
    private static final int USER_ERROR_RESPONSE = 12;

    private static final int TAG_RESPONSE = 20;
    private static final int TAG_TIMEOUT_RESOINSE = 21;
    private static final int TAG_ERROR_RESPONSE = 22;

    private static final int NOTE_RESPONSE = 30;
    private static final int NOTE_TIMEOUT_RESPONSE = 31;
    private static final int NOTE_ERROR_RESPONSE = 32;
    private static final int NOTE_MORE_TIMEOUT_RESPONSE = 33;

    private User mUser;

    /**
     * mNotes holds the notes as a flat list, and mNoteLists holds them in rows of at most three.
     * The two are always handed to the adapter together.
     */
    private List<Note> mNotes = new ArrayList<Note>();
    private List<List<Note>> mNoteLists = new ArrayList<List<Note>>();
    private List<Tag> mTags = new ArrayList<Tag>();

    /**
     * The handler is created with Handler's no-argument constructor, so it binds to the Looper of
     * the thread running the constructor. Every handleMessage view update runs there.
     */
    private MyHandler handler;
    private Context mContext;


    private ListView mListView;
    private PhotosAdapter mAdapter;
    private View mHeadView;
    private ImageView mAvatar;
    private ImageView mVipIcon;
    private TextView mName;
    private TextView mLocation;
    private TextView mAvatarLayoutPress;
    private RelativeLayout mPhotoNumLayout;
    private RelativeLayout mFollowingNumLayout;
    private RelativeLayout mFollowerNumLayout;
    private RelativeLayout mFavourNumLayout;
    private TextView mPhotoNum;
    private TextView mFollowingNum;
    private TextView mFollowerNum;
    private TextView mFavourNum;


    private TextView mVipDesc;
    private TextView mDescription;
    private RelativeLayout mBindLayout;
    private TextView mWebAddress;
    private ImageView mSinaIcon;
    private TextView mOnlyBind;
    private RelativeLayout mTagLayout;
    private TextView mTagPress;
    private TextView mTagLabel;
    private DiscoverHorizontalScrollView mTagPreviews;
    private TextView mHeadModeTopSp;
    private RelativeLayout mHeadModeBar;
    private TextView mHeadModeLabel;
    private ImageView mHeadModeWall;
    private ImageView mHeadModeTimeline;


    private ResponseWrapper mUserResponse;
    private ResponseWrapper mTagResponse;
    private ResponseWrapper mNoteResponse;
    private ResponseWrapper mNoteMoreResponse;


    /**
     * Starts true and is set to false once a note page is handled, either by a note callback or by
     * the NOTE_RESPONSE and NOTE_ERROR_RESPONSE cases.
     */
    private boolean loading = true;


    /**
     * Inflates the header with no parent, looks up its views, and registers this object as the
     * click listener for the tappable ones. It then attaches the header and adapter and builds the
     * response callbacks. No request is sent until loadData is called.
     */
    public HomeProfileView(final Context mContext) {
        this.mContext = mContext;
        handler = new MyHandler();
        mListView = new ListView(mContext);
        mHeadView = LayoutInflater.from(mContext).inflate(R.layout.profile_fragment_head_layout, null);

        mAvatar = (ImageView) mHeadView.findViewById(R.id.profile_fragment_avatar);
        mVipIcon = (ImageView) mHeadView.findViewById(R.id.profile_fragment_vip_icon);
        mName = (TextView) mHeadView.findViewById(R.id.profile_fragment_name);
        mLocation = (TextView) mHeadView.findViewById(R.id.profile_fragment_location);
        mAvatarLayoutPress = (TextView) mHeadView.findViewById(R.id.profile_fragment_avatar_layout_press);
        mAvatarLayoutPress.setOnClickListener(this);
        mPhotoNumLayout = (RelativeLayout)mHeadView.findViewById(R.id.profile_fragment_photonum_layout);
        mPhotoNumLayout.setOnClickListener(this);
        mFollowingNumLayout = (RelativeLayout) mHeadView.findViewById(R.id.profile_fragment_following_layout);
        mFollowingNumLayout.setOnClickListener(this);
        mFollowerNumLayout = (RelativeLayout) mHeadView.findViewById(R.id.profile_fragment_follower_layout);
        mFollowerNumLayout.setOnClickListener(this);
        mFavourNumLayout = (RelativeLayout) mHeadView.findViewById(R.id.profile_fragment_favour_layout);
        mFavourNumLayout.setOnClickListener(this);
        mPhotoNum = (TextView) mHeadView.findViewById(R.id.profile_fragment_photonum_num);
        mFollowingNum = (TextView) mHeadView.findViewById(R.id.profile_fragment_following_num);
        mFollowerNum = (TextView) mHeadView.findViewById(R.id.profile_fragment_follower_num);
        mFavourNum = (TextView) mHeadView.findViewById(R.id.profile_fragment_favour_num);

        mVipDesc = (TextView)mHeadView.findViewById(R.id.profile_fragment_vip_description);
        mDescription = (TextView) mHeadView.findViewById(R.id.profile_fragment_description);
        mBindLayout = (RelativeLayout) mHeadView.findViewById(R.id.profile_fragment_bind_layout);
        mBindLayout.setOnClickListener(this);
        mWebAddress = (TextView)mHeadView.findViewById(R.id.profile_fragment_bind_web);
        mWebAddress.setOnClickListener(this);
        mSinaIcon = (ImageView) mHeadView.findViewById(R.id.profile_fragment_bind_sina_icon);
        mSinaIcon.setOnClickListener(this);
        mOnlyBind = (TextView) mHeadView.findViewById(R.id.profile_fragment_bind_only);


        mTagLayout = (RelativeLayout) mHeadView.findViewById(R.id.profile_fragment_tag_container);
        mTagPress = (TextView) mHeadView.findViewById(R.id.profile_fragment_tag_container_press);
        mTagPress.setOnClickListener(this);
        mTagLabel = (TextView) mHeadView.findViewById(R.id.profile_fragment_tag_label);
        mTagPreviews = (DiscoverHorizontalScrollView) mHeadView.findViewById(R.id.profile_fragment_tag_previews);

        mHeadModeTopSp = (TextView) mHeadView.findViewById(R.id.profile_fragment_head_mode_top_sp);
        mHeadModeBar = (RelativeLayout) mHeadView.findViewById(R.id.profile_fragment_head_mode_layout);
        mHeadModeLabel = (TextView) mHeadView.findViewById(R.id.profile_fragment_head_mode_label);
        mHeadModeWall = (ImageView) mHeadView.findViewById(R.id.profile_fragment_head_mode_wall);
        mHeadModeWall.setOnClickListener(this);
        mHeadModeTimeline = (ImageView) mHeadView.findViewById(R.id.profile_fragment_head_mode_timeline);
        mHeadModeTimeline.setOnClickListener(this);
        mHeadView.setOnClickListener(this);

        // The header is added before setAdapter because older ListView versions throw if a header
        // is added after an adapter is set.
        mListView.addHeaderView(mHeadView);
        mAdapter = new PhotosAdapter(mContext);
        mListView.setAdapter(mAdapter);
        // mode 1 is the wall mode
        if(mAdapter.getCurrentMode() == PhotosAdapter.MODE_WALL){
            // The wall and timeline icons start with their selected states matching whatever mode
            // the new adapter reports.
            mHeadModeWall.setSelected(true);
            mHeadModeTimeline.setSelected(false);
        }else{
            mHeadModeWall.setSelected(false);
            mHeadModeTimeline.setSelected(true);
        }

        initResponse();
    }

    /**
     * Returns the list, header included, for the caller to attach to its own layout.
     */
    public View getView(){
        return mListView;
    }

    /**
     * Runs once from the constructor. The four callbacks are reused for every later request, so
     * loadData can be called again without rebuilding them.
     */
    private void initResponse() {
        mUserResponse = new HttpResponseWrapper() {
            @Override
            public void onSuccess(String s) {
                try {
                    // Expects a body shaped like {"response": {"user": {...}}}. If "response" is
                    // missing, jo is null and the next line throws a NullPointerException. The
                    // catch below turns that into USER_ERROR_RESPONSE.
                    JSONObject jo = new JSONObject(s).optJSONObject("response");
                    User user = new User(jo.optJSONObject("user"));
                    if (mUser != null) {
                        // On a reload the existing mUser is updated in place through copy rather
                        // than replaced.
                        mUser.copy(user);
                    } else {
                        mUser = new User(jo.optJSONObject("user"));
                    }
                    Message message = handler.obtainMessage();
                    message.what = USER_RESPONSE;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = handler.obtainMessage();
                    message.what = USER_ERROR_RESPONSE;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onError(String s) {
                Message message = handler.obtainMessage();
                message.what = USER_ERROR_RESPONSE;
                handler.sendMessage(message);
            }

            // The connection-error branches in this class end like a server error; the handler's
            // retry messages are not sent, as re-issuing at once would loop for as long as the
            // device is offline.
            @Override
            public void onConnectedError(String s) {
                super.onConnectedError(s);
                Message message = handler.obtainMessage();
                message.what = USER_ERROR_RESPONSE; // a connection failure ends like a server error
                handler.sendMessage(message);
            }
        };

        mNoteResponse = new HttpResponseWrapper() {
            @Override
            public void onSuccess(String s) {
                try {
                    // Expects {"response": [...]}. A missing array makes jArr null, and the
                    // resulting exception is caught and reported as NOTE_ERROR_RESPONSE.
                    JSONArray jArr = new JSONObject(s).optJSONArray("response");
                    String notesStr = jArr.toString();
                    // The raw array is stored on mUser only if the profile callback has already
                    // run. The three requests from loadData may finish in any order.
                    if(mUser != null){
                        mUser.setNotesStr(notesStr);
                    }
                    int length = jArr.length();
                    List<Note> tempList = new ArrayList<Note>();
                    // At most 18 notes are parsed, which matches the page size of 18 that loadData
                    // requests.
                    for (int i = 0; i < length && i < 18; i++) {
                        JSONObject jo = jArr.optJSONObject(i);
                        Note note = new Note(jo);
                        tempList.add(note);
                    }

                    // cutList trims tempList in place before it becomes mNotes, so both fields end
                    // up with the same notes. For example, 17 parsed notes lose their last two,
                    // leaving 15 notes in five rows.
                    mNoteLists = cutList(tempList);
                    // This replaces the whole list, so a fresh first page discards any notes
                    // appended earlier by mNoteMoreResponse.
                    mNotes = tempList;
                    Message msg  = handler.obtainMessage();
                    msg.what = NOTE_RESPONSE;
                    handler.sendMessage(msg);

                    loading = false;

                } catch (Exception e) {
                    e.printStackTrace();
                    loading = false;
                    Message message = handler.obtainMessage();
                    message.what = NOTE_ERROR_RESPONSE;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onError(String s) {

            }

            @Override
            public void onConnectedError(String s) {
                super.onConnectedError(s);
                Message message = handler.obtainMessage();
                message.what = NOTE_ERROR_RESPONSE; // a connection failure ends like a server error
                handler.sendMessage(message);
            }
        };
        // Handles a further page of notes. Unlike mNoteResponse, it appends to the current lists
        // instead of replacing them.
        mNoteMoreResponse = new HttpResponseWrapper() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONArray jArr = new JSONObject(s).optJSONArray("response");
                    int length = jArr.length();
                    List<Note> tempList = new ArrayList<Note>();
                    for (int i = 0; i < length && i < 18; i++) {
                        JSONObject jo = jArr.optJSONObject(i);
                        Note note = new Note(jo);
                        tempList.add(note);
                    }
                    // Each page is trimmed on its own before appending. For example, a page of 10
                    // keeps 9 notes, which adds three rows to mNoteLists and nine notes to mNotes.
                    mNoteLists.addAll(cutList(tempList));
                    mNotes.addAll(tempList);
                    Message msg  = handler.obtainMessage();
                    msg.what = NOTE_RESPONSE;
                    handler.sendMessage(msg);
                    loading = false;

                } catch (JSONException e) {
                    e.printStackTrace();
                    loading = false;
                    Message message = handler.obtainMessage();
                    message.what = NOTE_ERROR_RESPONSE;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onError(String s) {

            }

            @Override
            public void onConnectedError(String s) {
                super.onConnectedError(s);
                Message message = handler.obtainMessage();
                message.what = NOTE_ERROR_RESPONSE; // a connection failure ends like a server error
                handler.sendMessage(message);
            }
        };

        // Parses the tag list and keeps only the tags whose type is not 10, 11 or 12. The
        // surviving list replaces mTags and is shown through TAG_RESPONSE.
        mTagResponse = new HttpResponseWrapper() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONArray jArr = new JSONObject(s).optJSONArray("response");
                    String tagsStr = jArr.toString();
                    if (mUser != null) {
                        mUser.setTagsStr(tagsStr);
                    }
                    List<Tag> tempList = new ArrayList<Tag>();
                    // Null entries in the array are skipped instead of being turned into tags.
                    for (int i = 0; i < jArr.length(); i++) {
                        JSONObject jo = jArr.optJSONObject(i);
                        if (jo != null) {
                            Tag tag = new Tag(jo);
                            // Tags of type 10, 11 or 12 are left out of mTags and never reach the
                            // previews.
                            if (tag.getTagType() == 10 || tag.getTagType() == 11 || tag.getTagType() == 12) {
                                continue;
                            } else {
                                tempList.add(tag);
                                if (tag.isExistPic()) {
                                }
                            }
                        }
                    }
                    mTags = tempList;
                    Message msg  = handler.obtainMessage();
                    msg.what = TAG_RESPONSE;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    // Any parse failure ends in TAG_ERROR_RESPONSE, and the handler then hides the
                    // tag section.
                    Message message = handler.obtainMessage();
                    message.what = TAG_ERROR_RESPONSE;
                    handler.sendMessage(message);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String s) {

            }

            @Override
            public void onConnectedError(String s) {
                super.onConnectedError(s);
                Message message = handler.obtainMessage();
                message.what = TAG_ERROR_RESPONSE; // a connection failure ends like a server error
                handler.sendMessage(message);
            }
        };
    }

    // Drops trailing notes that don't fill a row of three, then groups the rest in rows of three.
    private List<List<Note>> cutList(List<Note> mNotes) {
        // Trimming only applies to lists of more than three notes. Lists of one to three are kept
        // whole as a single row; for example, two notes give one row of two. The caller's list is
        // modified in place.
        if (mNotes != null) {
            List<List<Note>> ret = new ArrayList<List<Note>>();
            if (mNotes.size() > 3) {
                // tail is the remainder after dividing by three, and that many notes are removed
                // from the end. For 17 notes, tail is 2, so indexes 16 and then 15 are removed,
                // leaving 15.
                int tail = mNotes.size() % 3;
                int len = mNotes.size();
                for (int i = 0; i < tail; i++) {
                    mNotes.remove(len - i - 1);
                }
            }

            int length = mNotes.size();
            // The outer loop can run once per note, but the first empty row ends it. With 15
            // notes, i = 5 starts at j = 15, finds nothing, and breaks after five rows.
            for (int i = 0; i < length; i++) {
                List<Note> res = new ArrayList<Note>();
                for (int j = i * 3; j < (i + 1) * 3 && j < length; j++) {
                    res.add(mNotes.get(j));
                }
                if (res.size() > 0) {
                    ret.add(res);
                }else{
                    break;
                }
            }
            return ret;
        }
        // A null list returns null, not an empty list.
        return null;
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case USER_RESPONSE:
                    // By now mUser has been filled in by the profile callback.
                    stuffUserContainer(mUser);
                    break;
                case USER_TIMELINE_RESPONSE:
                    // Sends the same profile request as loadData, with the results going back to
                    // mUserResponse.
                    UserManager.getInstance().getUserProfile(StaticCache.currentUserId, 1, mUserResponse);
                    break;
                case USER_ERROR_RESPONSE:
                    break;
                case TAG_RESPONSE:
                    // The tag list is read from the mTags field that the tag callback has just
                    // set.
                    stuffTagPreviews(mTags);
                    break;
                case TAG_TIMEOUT_RESOINSE:
                    // Sends the same tag request as loadData.
                    TagManager.getInstance().getUserTagList(StaticCache.currentUserId, 8, "0", 1, mTagResponse);
                    break;
                case TAG_ERROR_RESPONSE:
                    // On a tag failure the tag block is hidden. mHeadModeTopSp keeps its current
                    // visibility, unlike the empty-list case in stuffTagPreviews.
                    mTagLayout.setVisibility(View.GONE);
                    mTagPreviews.setVisibility(View.GONE);
                    break;
                case NOTE_RESPONSE:
                    mAdapter.setData(mNotes,mNoteLists);
                    loading = false;
                    break;
                case NOTE_TIMEOUT_RESPONSE:
                    // Sends the first-page request again. Its result replaces the lists, not
                    // appends to them.
                    NoteManager.getInstance().getUserNotes(StaticCache.currentUserId, 18, "0", mNoteResponse);
                    break;
                case NOTE_ERROR_RESPONSE:
                    loading = false;
                    break;
                case NOTE_MORE_TIMEOUT_RESPONSE:
                    // Asks for 10 notes and sends them to mNoteMoreResponse, which appends them to
                    // the lists.
                    NoteManager.getInstance().getUserNotes(StaticCache.currentUserId, 10, "0", mNoteMoreResponse);
                    break;
                // delete the note at position arg1
                case 2:
                    // A position at or past the end of the list is ignored. mNoteLists is rebuilt
                    // from the flat note list, so both hold the same notes.
                    int position = msg.arg1;
                    if(mNotes.size()>position){
                        mNotes.remove(position);
                        mNoteLists.clear();
                        for(int i=0;i<mNotes.size();i+=3)
                            mNoteLists.add(new ArrayList<Note>(mNotes.subList(i, Math.min(i+3, mNotes.size()))));
                        mAdapter.setData(mNotes,mNoteLists);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Fills the header from user; a null user changes nothing. Views that are hidden here, such as
     * the description or the bind layout, are not made visible again by later calls.
     */
    private void stuffUserContainer(User user) {

        if (user != null) {

            // The avatar URL comes from CommonUtil.imageUrlAdapter, and the image is loaded
            // asynchronously into mAvatar through RequestManager.
            String url = CommonUtil.imageUrlAdapter(user.getAvatar(), 0);
            RequestManager.loadImage(url, RequestManager.getImageListener(mAvatar));
            mName.setText(user.getName());
            mLocation.setText(user.getLocation());
            // Counts of zero or below are all shown as "0". For example, a count of -1 displays as
            // 0.
            if(user.getNote_c()>0){
                mPhotoNum.setText(String.valueOf(user.getNote_c()));
            }else{
                mPhotoNum.setText(String.valueOf(0));
            }
            if(user.getFollowing_c()>0){
                mFollowingNum.setText(String.valueOf(user.getFollowing_c()));
            }else{
                mFollowingNum.setText(String.valueOf(0));
            }
            if(user.getFollowers_c()>0){
                mFollowerNum.setText(String.valueOf(user.getFollowers_c()));
            }else{
                mFollowerNum.setText(String.valueOf(0));
            }
            if(user.getFavour_c()>0){
                mFavourNum.setText(String.valueOf(user.getFavour_c()));
            }else{
                mFavourNum.setText(String.valueOf(0));
            }
            if (!TextUtils.isEmpty(user.getDescription())) {
                mDescription.setText(user.getDescription());
            } else {
                mDescription.setVisibility(View.GONE);
            }
            // A VIP flag of 1, 2 or 3 shows a matching badge and the VIP description. Any other
            // non-zero flag hides both, just as a flag of 0 does.
            if (user.getVipFlag() != 0) {
                switch (user.getVipFlag()) {
                    case 1:
                        mVipIcon.setVisibility(View.VISIBLE);
                        mVipIcon.setImageResource(R.drawable.profile_icon_vip_yellow_s);
                        mVipDesc.setText(user.getVipDescription());
                        break;
                    case 2:
                        mVipIcon.setVisibility(View.VISIBLE);
                        mVipIcon.setImageResource(R.drawable.profile_icon_vip_blue_s);
                        mVipDesc.setText(user.getVipDescription());
                        break;
                    case 3:
                        mVipIcon.setVisibility(View.VISIBLE);
                        mVipIcon.setImageResource(R.drawable.profile_icon_daren_s);
                        mVipDesc.setText(user.getVipDescription());
                        break;
                    default:
                        mVipIcon.setVisibility(View.INVISIBLE);
                        mVipDesc.setVisibility(View.GONE);
                        break;
                }
                // The tag label is chosen by gender in the same way in both branches: "m" and "f"
                // get their own strings, and any other value gets the third string.
                if (user.getGender().equals("m")) {
                    mTagLabel.setText(R.string.his_topic);
                } else if (user.getGender().equals("f")) {
                    mTagLabel.setText(R.string.her_topic);
                } else {
                    mTagLabel.setText(R.string.tade_topic);
                }
            } else {
                if (user.getGender().equals("m")) {
                    mTagLabel.setText(R.string.his_topic);
                    mVipIcon.setVisibility(View.INVISIBLE);
                    mVipDesc.setVisibility(View.GONE);
                } else if (user.getGender().equals("f")) {
                    mTagLabel.setText(R.string.her_topic);
                    mVipIcon.setVisibility(View.INVISIBLE);
                    mVipDesc.setVisibility(View.GONE);
                } else {
                    mTagLabel.setText(R.string.tade_topic);
                    mVipIcon.setVisibility(View.INVISIBLE);
                    mVipDesc.setVisibility(View.GONE);
                }
            }

            // If any of the four bind views is missing from the header layout, the bind section is
            // left untouched.
            if (mWebAddress == null || mSinaIcon == null || mBindLayout == null || mOnlyBind == null) {
                return;
            }
            // Four cases are handled. With both web and Sina, the web text and the icon are shown.
            // With Sina only, the layout is restyled and the "only bind" text is shown. With web
            // only, just the web text is shown. With neither, the whole bind layout is hidden.
            if (user.getWeb().length() > 0 && user.getSina_id().length() > 0) {
                mWebAddress.setVisibility(View.VISIBLE);
                mSinaIcon.setVisibility(View.VISIBLE);
                mWebAddress.setText(user.getWeb());
            } else {
                if (user.getSina_id().length() > 0) {
                    mBindLayout.setBackgroundResource(R.drawable.profile_head_info_button_selector);
                    mBindLayout.setPadding(0, 0, 0, 0);
                    mOnlyBind.setVisibility(View.VISIBLE);
                } else {
                    if (user.getWeb().length() > 0) {
                        mWebAddress.setVisibility(View.VISIBLE);
                        mWebAddress.setText(user.getWeb());
                    } else {
                        mBindLayout.setVisibility(View.GONE);
                    }
                }
            }

        }
    }

    /**
     * A non-empty list shows the tag block and fills the previews. A null or empty list hides the
     * block along with the spacer above the mode bar.
     */
    private void stuffTagPreviews(List<Tag> tags) {
        if (tags != null && tags.size() > 0) {
            mTagLayout.setVisibility(View.VISIBLE);
            mTagPreviews.setVisibility(View.VISIBLE);
            mHeadModeTopSp.setVisibility(View.VISIBLE);
            // This passes mTags rather than the parameter. The two are the same list, since the
            // handler calls this method with mTags.
            mTagPreviews.stuffTagsContainer(mTags, 100, 75, R.drawable.mask_profile_tag, new DiscoverHorizontalScrollView.TagClickCallBack() {
                @Override
                public void onTagClick(Tag tag) {
                    // Opens the tag's notes with USER_TAG_TIMELINE, the tag's name and id, and the
                    // profile owner's id; before the profile arrives that is the current user's
                    // id, which loadData asks for.
                    Intent intent = new Intent(mContext, TagNotesActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", TagNotesActivity.USER_TAG_TIMELINE);
                    bundle.putString("tag", tag.getTagName());
                    bundle.putString("tag_id", tag.getTagId());
                    bundle.putString("user_id", mUser != null ? mUser.getUser_id() : StaticCache.currentUserId);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            });
        } else {
            mTagLayout.setVisibility(View.GONE);
            mTagPreviews.setVisibility(View.GONE);
            mHeadModeTopSp.setVisibility(View.GONE);
        }
    }


    /**
     * Sends three independent requests whose callbacks can complete in any order. The first note
     * page size of 18 matches the parse limit in mNoteResponse.
     */
    public void loadData() {
        UserManager.getInstance().getUserProfile(StaticCache.currentUserId, 1, mUserResponse);
        TagManager.getInstance().getUserTagList(StaticCache.currentUserId, 8, "0", 1, mTagResponse);
        NoteManager.getInstance().getUserNotes(StaticCache.currentUserId, 18, "0", mNoteResponse);
    }

    /**
     * Every view registered as clickable in the constructor routes its clicks here, and this body
     * does nothing with them.
     */
    @Override
    public void onClick(View v) {

    }
}
