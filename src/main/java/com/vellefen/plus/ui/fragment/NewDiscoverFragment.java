/*
 * Builds a discovery screen: a header with hot-note photos and a party count sits above a
 * pull-to-refresh list of tag rows and rows of two recommended users. onCreate starts four
 * requests. Their response wrappers parse JSON into shared fields (mTagList, mUsers,
 * mRecommendUsers, mHotNotes, party_count) and then post a what-code to the handler, which touches
 * the views only while the fragment is visible. Once a tag reply and a user reply have both been
 * parsed, computer() appends rows to mListItems, and the handler copies that list into the
 * adapter. Pull-to-refresh clears the rows and fetches tags again. Stopping at the bottom fetches
 * more tags, up to three times, and follow buttons send requests whose replies update the shared
 * User objects.
 */
package com.vellefen.plus.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.vellefen.plus.BaseFragment;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.manager.TagManager;
import com.vellefen.plus.manager.TopicManager;
import com.vellefen.plus.manager.UserManager;
import com.vellefen.plus.model.ChangeStatus;
import com.vellefen.plus.model.Note;
import com.vellefen.plus.model.Tag;
import com.vellefen.plus.model.Topic;
import com.vellefen.plus.model.User;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.net.ThirdHttpResponseWrapper;
import com.vellefen.plus.ui.activity.BaseFragmentActivity;
import com.vellefen.plus.ui.activity.SecondActivity;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.LocationUtil;
import com.vellefen.plus.view.NewDiscoverHead;
import com.vellefen.plus.view.NewDiscoverItem;
import com.vellefen.plus.view.pull.refresh.PullToRefreshBase;
import com.vellefen.plus.view.pull.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewDiscoverFragment extends BaseFragment {
    /**
     * Each what-code is posted to the handler by the wrapper that parsed the matching reply.
     */
    private static final int TAG_RESPONSE = 1;
    private static final int USER_REPONSE = 2;
    private static final int HOT_NOTE_RESPONSE = 3;
    private static final int FOLLOW_RESPONSE = 7;
    private static final int PARTY_COUNT_RESPONSE = 8;
    private static final int LOCATION_RESPONSE = 6;
    private List<ListItem> mListItems;
    private NewDiscoverAdapter mAdapter;
    private ListView mListView;
    private LocationUtil mLocationUtil;
    private double mLat = 0.0;
    private double mLon = 0.0;
    private ResponseWrapper mUserResponse;
    private ResponseWrapper mTagResponse;
    private ResponseWrapper mHotNoteResponse;
    private ResponseWrapper mFollowResponse;
    private ResponseWrapper mPartyResponse;
    private NewDiscoverHead mHead;
    /**
     * Holds every recommended user received so far. Each user reply appends to it, and only the
     * users added by that reply are grouped into rows.
     */
    private List<User> mUsers;
    private List<Note> mHotNotes;
    private List<String> mHotNotesUrls;
    private View mRootView;
    private TagList mTagList;
    /**
     * Holds rows of at most two users that are not yet placed in the list, in arrival order;
     * computer() takes them from the front.
     */
    private List<List<User>> mRecommendUsers;
    /**
     * Holds rows already placed in the list, so computer() can refill mRecommendUsers from them
     * once it runs empty.
     */
    private List<List<User>> mUsedRecommendUsers;
    /**
     * The tag and user wrappers set these once their reply is parsed. Only tagFinish is reset, by
     * the handler, so after the first user reply a tag reply alone is enough to run computer().
     */
    private boolean tagFinish = false;
    private boolean userFinish = false;
    private boolean loading = true;
    private String address_name = "";
    private int party_count = 0;
    /**
     * Counts stops at the bottom since the last refresh; the scroll listener reads it.
     */
    private int loadmore_count = 0;
    private AbsListView.OnScrollListener mScrollListener;


    /**
     * Hands a new instance and the bundle to the activity's addFragment.
     */
    public static void show(BaseFragmentActivity activity, Bundle bundle) {
        activity.addFragment(new NewDiscoverFragment(), bundle);
    }

    /**
     * Order matters here: the wrappers must exist before loadData passes them to the managers, and
     * the scroll listener is built here so onCreateView can attach it. Data is requested once per
     * fragment, not once per created view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDataMemory();
        initResponse();
        loadData();

        initListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        mRootView = mInflater.inflate(R.layout.discover_fragment, null);
        mPullToRefreshListView = (PullToRefreshListView) mRootView.findViewById(R.id.discover_listview_1);

        // A refresh restarts the feed. Users are fetched again only when no unplaced user rows
        // remain, and tags are always fetched again. Load-more is enabled again, and the rows and
        // seen tag ids are dropped, so the next tag reply rebuilds the list through computer()'s
        // first branch. The adapter keeps its own copy, so the old rows stay on screen until the
        // handler pushes the new list.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (mRecommendUsers.size() <= 0) {
                    UserManager.getInstance().recommendHotUserList(mUserResponse);
                }
                TagManager.getInstance().exploreTags(8, 4, mTagResponse);
                loadmore_count = 0;
                loading = true;
                mListItems.clear();
                mTagList.clear();
            }
        });
        mListView = mPullToRefreshListView.getRefreshableView();
        // The header is built once and kept when the view is created again, so what was set on it
        // stays. Its callbacks open other screens through SecondActivity.
        if (mHead == null) {
            mHead = new NewDiscoverHead(mActivity);
            mHead.initContainer(mImageLoader);
            mHead.setOnHeadCallBcak(new NewDiscoverHead.HeadCallBack() {
                @Override
                public void onPartyCallBack() {
                    SecondActivity.addPartyFragment(mActivity);
                }

                @Override
                public void onNearbyCallBack() {

                }

                @Override
                public void onHotCallBack(List<Note> notes) {
                    // mHotNotes is null only after onDestroy; the notes handed in by the header
                    // are what gets opened.
                    if (mHotNotes != null) {
                        SecondActivity.addPhotosWallFragment(mActivity, notes);
                    }
                }

            });
            mHead.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
        }
        // A View can have only one parent, so a reused header is detached from the old list before
        // it is added to the new one.
        if (mHead.getParent() instanceof ViewGroup) {
            ((ViewGroup) mHead.getParent()).removeViewInLayout(mHead);
        }
        // The header is added before setAdapter, which older Android versions require for
        // addHeaderView.
        mListView.addHeaderView(mHead);
        // mAdapter is null only after onDestroy.
        if (mAdapter != null) {
            mListView.setAdapter(mAdapter);
        }
        // The listener was built in onCreate; attaching it here ties load-more to this view's
        // list.
        mListView.setOnScrollListener(mScrollListener);
        // Hot notes that arrived before this view existed are shown now, since the handler fills
        // the header only while the fragment is visible.
        if (mHotNotes != null && mHotNotes.size() > 0) {
            mHead.setNotes(mHotNotesUrls, mHotNotes, mImageLoader);

        }
        return mRootView;

    }

    /**
     * Shows a private copy of the rows, so changes to mListItems appear only after setData. Every
     * row inflates the same NewDiscoverItem layout and fills it as either a tag row or a user row.
     */
    private class NewDiscoverAdapter extends BaseAdapter {

        private List<ListItem> listItems = new ArrayList<ListItem>();

        public NewDiscoverAdapter() {

        }

        /**
         * A null list is ignored and the old rows stay.
         */
        public void setData(List<ListItem> listItems) {
            if (listItems != null) {
                this.listItems.clear();
                this.listItems.addAll(listItems);

                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return listItems != null && listItems.size() > 0 ? listItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        /**
         * Returns the row's mode, 1 for tags or 2 for users; both lie inside the 0 to 3 range that
         * getViewTypeCount allows.
         */
        @Override
        public int getItemViewType(int position) {

            return listItems.get(position).getCurrentMode();
        }

        @Override
        public int getViewTypeCount() {

            return 4;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A recycled view is refilled on every call and its callbacks are replaced, so they always
         * refer to the row now bound to it.
         */
        @Override
        public View getView(int position, View converView, ViewGroup parent) {

            final ViewHolder holder;
            if (converView == null) {
                holder = new ViewHolder();
                converView = mInflater.inflate(R.layout.new_discover_item, null);
                holder.item = (NewDiscoverItem) converView.findViewById(R.id.new_discover_item);
                converView.setTag(holder);
            } else {
                holder = (ViewHolder) converView.getTag();
            }
            final ListItem item = listItems.get(position);
            if (getItemViewType(position) == ListItem.MODE_TAG) {
                // Tag rows pass a different second argument to stuffTagContainer by position: even
                // positions pass 2 and odd positions pass 3.
                if (position % 2 == 0) {
                    holder.item.stuffTagContainer(item.getTag(), 2, mImageLoader);
                } else {
                    holder.item.stuffTagContainer(item.getTag(), 3, mImageLoader);
                }
                holder.item.setOnDiscoverItemTagCallBack(new NewDiscoverItem.OnDiscoverItemTagCallBack() {

                    @Override
                    public void onTagLabelCallBack(String tag, String tag_id) {

                        SecondActivity.addTagTimeLineFragment(mActivity, tag, tag_id, StaticCache.currentUserId, false);
                    }

                    @Override
                    public void onPhotoCallBack(String note_id) {
                        // Opens the tag screen for this row's tag, starting from the tapped note
                        // id.
                        SecondActivity.addDiscoverTagTimeLineFragment(mActivity, item.getTag().getTagName(), item.getTag().getTagId(), note_id);
                    }
                });
            } else {
                // User rows hand the whole row of up to two users to the item.
                holder.item.stuffUserContainer(item.getUser(), mImageLoader);
                holder.item.setOnDiscoverItemUserCallBack(new NewDiscoverItem.OnDiscoverItemUserCallBak() {

                    @Override
                    public void onFollowCallBack(String user_id, int status) {

                        // A status of 1 means the user is followed now, so the button sends
                        // unfollow; any other value sends follow. The reply goes to
                        // mFollowResponse, which updates the shared User objects.
                        if (status == 1) {
                            UserManager.getInstance().toFollowUser(user_id, "unfollow", 0, mFollowResponse);
                        } else {
                            UserManager.getInstance().toFollowUser(user_id, "follow", 0, mFollowResponse);
                        }
                    }

                    @Override
                    public void onAvatarCallBack(String user_id) {
                        SecondActivity.addProfileFragment(mActivity, user_id);
                    }

                    @Override
                    public void onAllUserCallBack() {
                        SecondActivity.addDiscoverRecommendFragment(mActivity);
                    }
                });
            }
            converView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
            return converView;
        }

        private class ViewHolder {
            NewDiscoverItem item;
        }
    }


    /**
     * Allocates every list before any request starts, so the wrappers and the handler can append
     * without null checks.
     */
    private void initDataMemory() {
        mAdapter = new NewDiscoverAdapter();
        mUsers = new ArrayList<User>();
        mHotNotes = new ArrayList<Note>();
        mHotNotesUrls = new ArrayList<String>();
        mListItems = new ArrayList<ListItem>();
        mTagList = new TagList();
        mListItems = new ArrayList<ListItem>();
        mRecommendUsers = new ArrayList<List<User>>();
        mUsedRecommendUsers = new ArrayList<List<User>>();
    }

    /**
     * Only the idle state matters here; load-more runs each time scrolling stops with the last row
     * in view.
     */
    private void initListener() {
        mScrollListener = new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // loadmore_count goes up only on stops at the bottom. With the check below,
                    // load-more stops after the third stop at the end since the last refresh.
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // getCount and getLastVisiblePosition both count the header, so this
                        // compares positions in the same index space.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            loadmore_count++;
                            if (loadmore_count < 4) {
                                loading = true;
                                // Each load-more asks for tags only. When mListItems already has
                                // rows, the reply appends up to five tag rows through computer()'s
                                // second branch.
                                TagManager.getInstance().exploreTags(8, 16, mTagResponse);
                                mPullToRefreshListView.startLoadMore(false);
                            } else {
                                mPullToRefreshListView.stopLoadMore();
                            }
                        }

                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }

        };
    }

    /**
     * Walks a geocoding JSON reply. It takes the first result whose first type is street_address,
     * then the first address component whose first type is route, and keeps that component's
     * short_name. address_name keeps its old value when nothing matches, and LOCATION_RESPONSE is
     * posted either way.
     */
    ResponseWrapper googleAddressResponse = new ThirdHttpResponseWrapper() {
        @Override
        public void response(String json) {
            try {
                JSONObject baseObject = new JSONObject(json);
                JSONArray responseArray = baseObject.optJSONArray("results");
                JSONArray addressComponents = null;
                int i = 0;
                for (i = 0; i < responseArray.length(); i++) {
                    JSONObject result = responseArray.optJSONObject(i);
                    if (result.optJSONArray("types").optString(0).equals("street_address")) {
                        addressComponents = result.optJSONArray("address_components");
                        break;
                    }
                }
                if (addressComponents != null) {
                    for (i = 0; i < addressComponents.length(); i++) {
                        JSONObject component = addressComponents.optJSONObject(i);
                        if (component.optJSONArray("types").get(0).equals("route")) {
                            address_name = component.optString("short_name");
                            break;
                        }
                    }
                }
                Message message = handler.obtainMessage();
                message.what = LOCATION_RESPONSE;
                handler.sendMessage(message);
            } catch (JSONException e) {
                CommonUtil.showToast(mActivity, e.getMessage());
                e.printStackTrace();
            }
        }

        @Override
        public void onSuccess(String successJson) {
        }

        @Override
        public void onError(String errorJson) {
        }

        @Override
        public void onConnectedError(String exception) {
        }
    };

    /**
     * Built when the fragment is constructed, so it runs on that thread's Looper. Messages that
     * arrive while the fragment is not visible are dropped, including the one that would end a
     * refresh.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isVisible()) {
                loading = false;
                switch (msg.what) {
                    case TAG_RESPONSE:
                        // Rows are pushed only once both replies are in. Clearing tagFinish means
                        // the next push waits for another tag reply. Only this case stops the
                        // refresh spinner; a user reply does not.
                        if (tagFinish && userFinish) {
                            tagFinish = false;
                            mAdapter.setData(mListItems);
                            mAdapter.notifyDataSetChanged();
                            mPullToRefreshListView.onRefreshComplete();
                        }
                        break;
                    case LOCATION_RESPONSE:
                        if (address_name != null && address_name.length() > 0 && mHead != null) {

                        }
                        break;
                    case USER_REPONSE:
                        if (tagFinish && userFinish) {
                            tagFinish = false;
                            mAdapter.setData(mListItems);
                            mAdapter.notifyDataSetChanged();
                        }
                        break;
                    case HOT_NOTE_RESPONSE:
                        if (mHead != null) {
                            mHead.setNotes(mHotNotesUrls, mHotNotes, mImageLoader);
                        }
                        break;

                    case FOLLOW_RESPONSE:
                        if (msg.obj != null) {
                            // msg.obj is true after a follow, false after an unfollow, and null
                            // when the reply matched neither, in which case no toast is shown.
                            // Setting the data again redraws rows whose User objects changed.
                            if ((Boolean) msg.obj) {
                                mAdapter.setData(mListItems);
                                Toast.makeText(mActivity, "关注", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mActivity, "取消关注", Toast.LENGTH_SHORT).show();
                                mAdapter.setData(mListItems);
                            }
                        }
                        break;
                    // Falls through to default, which only breaks.
                    case PARTY_COUNT_RESPONSE:
                        if (mHead != null) {
                            mHead.setPartyCount(party_count);
                        }
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Starts the first four loads; the list gets its first rows only after both the tag and the
     * user reply are parsed.
     */
    private void loadData() {
        TagManager.getInstance().exploreTags(8, 4, mTagResponse);
        UserManager.getInstance().recommendHotUserList(mUserResponse);
        TopicManager.getInstance().getHotNotes(24, "0", "0", mHotNoteResponse);
        TopicManager.getInstance().getTopicList(20, "0", "0", mPartyResponse);
    }

    /**
     * Each wrapper parses its reply off the UI path and reports back only through a handler
     * message, so the views are touched in handleMessage.
     */
    private void initResponse() {
        mTagResponse = new HttpResponseWrapper() {

            @Override
            public void onSuccess(String successJson) {
                try {
                    JSONObject baseObject = new JSONObject(successJson);
                    // Any parse error is caught and printed, so no TAG_RESPONSE is posted and
                    // tagFinish stays as it was.
                    final JSONArray response = baseObject.optJSONArray("response");
                    final int size = response.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject object = response.optJSONObject(i);
                        Tag cacheTag = new Tag(object);
                        // Tags with fewer than three notes are skipped, and TagList.put also
                        // ignores ids already seen since the last refresh.
                        if (cacheTag.getNotes() != null && cacheTag.getNotes().size() >= 3) {
                            mTagList.put(cacheTag.getTagId(), cacheTag);
                        }

                    }
                    tagFinish = true;
                    // tagFinish was just set, so this runs computer() whenever a user reply has
                    // ever been parsed.
                    if (tagFinish && userFinish) {
                        computer();
                    }
                    Message message = handler.obtainMessage();
                    message.what = TAG_RESPONSE;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorJson) {

            }

        };
        mUserResponse = new HttpResponseWrapper() {

            @Override
            public void onSuccess(String successJson) {
                // Any failure in this block is dropped silently, so userFinish stays as it was and
                // no USER_REPONSE is posted.
                try {
                    JSONObject response = new JSONObject(successJson);
                    final JSONArray responseArray = response.optJSONArray("response");
                    final int size = responseArray.length();
                    // start is the size before this reply, so the grouping below covers only the
                    // newly added users.
                    final int start = mUsers.size();
                    for (int i = 0; i < size; i++) {
                        JSONObject object = responseArray.optJSONObject(i);
                        User user = new User(object);
                        // The recommend reason prefers shared users: for example, 3 common users
                        // give "3" followed by the recommend_common string. Next comes a non-empty
                        // sina name in parentheses, and otherwise the recommend_hot string.
                        if (user.getCommonUser() != null && user.getCommonUser().size() > 0) {

                            user.setRecommendReason(user.getCommonUser().size() + getResources().getString(R.string.recommend_common));

                        } else if (user.getSina_name().length() > 0) {

                            user.setRecommendReason(getResources().getString(R.string.recommend_sina) + "(" + user.getSina_name() + ")");

                        } else {

                            user.setRecommendReason(getResources().getString(R.string.recommend_hot));

                        }
                        mUsers.add(user);
                    }

                    // group the recommended users into rows of two
                    for (int i = 0; i < mUsers.size(); i++) {

                        List<User> users = new ArrayList<User>();

                        // Splits this reply's users, from index start, into rows of two. For
                        // example, 5 new users give [0,1], [2,3], [4] past start, and i = 3 then
                        // produces an empty row and stops the loop.
                        for (int j = start + i * 2; j < start + (i + 1) * 2 && j < mUsers.size(); j++) {
                            users.add(mUsers.get(j));
                        }

                        if (users.size() > 0) {
                            mRecommendUsers.add(users);
                        } else {
                            break;
                        }
                    }


                    userFinish = true;
                    if (tagFinish && userFinish) {

                        computer();
                    }

                    Message message = handler.obtainMessage();
                    message.what = USER_REPONSE;
                    handler.sendMessage(message);

                } catch (Exception e) {
                }
            }

            @Override
            public void onError(String errorJson) {

            }

        };
        mHotNoteResponse = new HttpResponseWrapper() {

            @Override
            public void onSuccess(String successJson) {
                try {
                    JSONObject baseObject = new JSONObject(successJson);
                    JSONArray notesArray = baseObject.optJSONArray("response");
                    final int size = notesArray.length();
                    // mHotNotes and mHotNotesUrls grow in step, so index i of one matches index i
                    // of the other; each reply appends to both.
                    for (int i = 0; i < size; i++) {
                        JSONObject object = notesArray.optJSONObject(i);
                        object = object.optJSONObject("note");
                        Note note = new Note(object);
                        mHotNotes.add(note);
                        String url = CommonUtil.imageUrlAdapter(note.getPhoto_url(), 4);
                        mHotNotesUrls.add(url);
                    }
                    Message message = handler.obtainMessage();
                    message.what = HOT_NOTE_RESPONSE;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String errorJson) {

            }

        };
        mPartyResponse = new HttpResponseWrapper() {

            @Override
            public void onSuccess(String successJson) {
                try {
                    JSONObject baseObject = new JSONObject(successJson);
                    JSONArray respnse = baseObject.optJSONArray("response");
                    List<Topic> parties = new ArrayList<Topic>();
                    for (int i = 0; i < respnse.length(); i++) {
                        JSONObject object = respnse.optJSONObject(i);
                        Topic party = new Topic(object);
                        parties.add(party);
                    }
                    // party_count is the number of topics in this reply; for example, 7 entries
                    // show 7 on the header.
                    CommonUtil.cachePartyIds(mActivity, parties);
                    party_count = parties.size();
                    Message message = handler.obtainMessage();
                    message.what = PARTY_COUNT_RESPONSE;
                    handler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(String errorJson) {
            }
        };

        mFollowResponse = new HttpResponseWrapper() {

            @Override
            public void onSuccess(String successJson) {
                try {
                    Message msg = handler.obtainMessage();
                    JSONObject respnse = new JSONObject(successJson);
                    JSONObject responseObject = respnse.optJSONObject("response");
                    // Only a successful unfollow changes state, and it marks the matching user as
                    // not followed.
                    if (responseObject.optString("action").equals("unfollow")) {
                        if (responseObject.optString("status").equals("success")) {
                            msg.obj = false;
                            String to_id = responseObject.optString("to_id");
                            int matchedIndex = -1;
                            int user_list_size = mUsers.size();

                            User matchedUser = null;

                            for (int k = 0; k < user_list_size; k++) {
                                matchedUser = mUsers.get(k);
                                // mUsers is matched by exact id, like the list rows below.
                                if (matchedUser.getUser_id().equals(to_id)) {
                                    matchedIndex = k;
                                    matchedUser.setFollowed(0);
                                    break;
                                }
                            }
                            // setFollowed already changed the object in place, so this set stores
                            // the same reference back.
                            if (matchedIndex != -1) {
                                mUsers.set(matchedIndex, matchedUser);

                            }


                            // The list rows hold the same User objects as mUsers, taken through
                            // mRecommendUsers, so the flag is usually already updated. This loop
                            // still stops at the first row with a matching id.
                            boolean isbreak = false;
                            int size = mListItems.size();
                            for (int i = 0; i < size && isbreak == false; i++) {

                                ListItem item = mListItems.get(i);

                                if (item.getCurrentMode() == ListItem.MODE_TAG) {
                                    continue;
                                }
                                int innerSize = item.getUser().size();

                                for (int j = 0; j < innerSize; j++) {
                                    User user = item.getUser().get(j);

                                    if (user.getUser_id().equals(to_id)) {
                                        user.setFollowed(0);
                                        isbreak = true;
                                        mListItems.get(i).getUser().set(j, user);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (responseObject.optString("action").equals("follow")) {

                        // followed_before counts as success, so the row shows followed even when
                        // the server already had the follow.
                        if (responseObject.optString("status").equals("followed_before") ||
                                responseObject.optString("status").equals("success")) {
                            msg.obj = true;
                            String to_id = responseObject.optString("to_id");
                            int matchedIndex = -1;
                            int user_list_size = mUsers.size();

                            User matchedUser = null;

                            for (int k = 0; k < user_list_size; k++) {
                                matchedUser = mUsers.get(k);
                                if (matchedUser.getUser_id().equals(to_id)) {
                                    matchedIndex = k;
                                    matchedUser.setFollowed(1);
                                    break;
                                }
                            }
                            if (matchedIndex != -1) {
                                mUsers.set(matchedIndex, matchedUser);

                            }

                            boolean isbreak = false;
                            int size = mListItems.size();
                            for (int i = 0; i < size && isbreak == false; i++) {
                                ListItem item = mListItems.get(i);
                                if (item.getCurrentMode() == ListItem.MODE_TAG) {
                                    continue;
                                }
                                int innerSize = item.getUser().size();
                                for (int j = 0; j < innerSize; j++) {
                                    User user = item.getUser().get(j);
                                    if (user.getUser_id().equals(to_id)) {
                                        user.setFollowed(1);
                                        isbreak = true;
                                        mListItems.get(i).getUser().set(j, user);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // Set for every parsed reply, whether or not the action succeeded.
                    ChangeStatus.getInstance().setAccountChange(true);
                    msg.what = FOLLOW_RESPONSE;
                    handler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onError(String errorJson) {


            }

        };

    }

    @Override
    protected void initArgs(Bundle bundle) {

    }

    @Override
    public void initTitleBar() {
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Releases the header and drops the references to lists, rows and wrappers. Handler messages
     * posted after this do nothing, since isVisible() is false.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHead != null) {
            mHead.destory();
            mHead = null;
        }
        if (mRootView != null) {
            mRootView = null;
        }
        if (mListView != null) {
            mListView = null;
        }
        if (mAdapter != null) {
            mAdapter = null;
        }
        mUsers = null;
        mHotNotes = null;
        mHotNotesUrls = null;
        if (mListItems != null) {
            for (int i = 0; i < mListItems.size(); i++) {
                // Each row drops its user list before the list itself is released.
                mListItems.get(i).clear();
            }
            mListItems = null;
        }
        if (mTagList != null) {
            mTagList.destory();
        }
        mRecommendUsers = null;
        mUsedRecommendUsers = null;
        mScrollListener = null;
        mUserResponse = null;
        mTagResponse = null;
        mHotNoteResponse = null;

        mFollowResponse = null;
    }

    /**
     * Turns parsed data into rows. On an empty list, at first load or after a refresh, it adds up
     * to five tag rows and then one user row; otherwise it only appends up to five more tag rows.
     * For example, with 7 queued tags and 2 pending user rows, a first call gives 5 tag rows and
     * one user row, leaving 2 tags and 1 user row. The next call then appends the 2 remaining
     * tags.
     */
    private void computer() {
        if (mListItems.size() <= 0) {

            for (int i = 0; i < 5 && mTagList.size() > 0; i++) {
                ListItem item = new ListItem(mTagList.get(), null);
                item.setCurrentMode(ListItem.MODE_TAG);
                mListItems.add(item);

            }
            // Then one row of two users is moved from mRecommendUsers into mUsedRecommendUsers, so it can
            // be used again once the others run out.
            if (mRecommendUsers.size() > 0) {
                ListItem item = new ListItem(null, mRecommendUsers.get(0));
                item.setCurrentMode(ListItem.MODE_USER);
                mListItems.add(item);
                mUsedRecommendUsers.add(mRecommendUsers.get(0));
                mRecommendUsers.remove(0);
            } else if (mRecommendUsers.size() == 0 && mUsedRecommendUsers.size() > 0) {
                // When no unplaced user rows remain, the placed ones are put back but no user row
                // is added in this call; the next build on an empty list uses them.
                mRecommendUsers.addAll(mUsedRecommendUsers);
                mUsedRecommendUsers.clear();
            }
        } else {

            for (int i = 0; i < 5 && mTagList.size() > 0; i++) {
                ListItem item = new ListItem(mTagList.get(), null);

                item.setCurrentMode(ListItem.MODE_TAG);

                mListItems.add(item);
            }
        }
    }

    /**
     * A row holds either a tag, with users null, or one row of users, with tag null. currentMode
     * says which, and the adapter reads the matching field.
     */
    private class ListItem {
        static final int MODE_TAG = 1;
        static final int MODE_USER = 2;

        int currentMode;
        int nextMode;
        Tag tag;
        List<User> users;

        public ListItem(Tag tag, List<User> users) {
            this.tag = tag;
            this.users = users;
        }

        public void setNextMode(int next_mode) {
            this.nextMode = next_mode;
        }

        public int getNextMode() {
            return nextMode;
        }

        public void setCurrentMode(int current_mode) {
            this.currentMode = current_mode;
        }

        public int getCurrentMode() {
            return currentMode;
        }

        public Tag getTag() {
            return tag;
        }

        public List<User> getUser() {
            return users;
        }

        public void clear() {
            users = null;
        }
    }

    /**
     * A queue of tags keyed by id in insertion order. allKey remembers every id put since the last
     * clear, so a tag already returned by get() is not queued again by a later reply, while keys
     * holds the ids still waiting.
     */
    private class TagList {
        private List<String> allKey = new ArrayList<String>();
        private List<String> keys = new ArrayList<String>();
        private HashMap<String, Tag> values = new HashMap<String, Tag>();

        public TagList() {

        }

        public void clear() {
            allKey.clear();
            keys.clear();
            values.clear();
        }

        public void destory() {
            clear();
            allKey = null;
            keys = null;
            values = null;
        }

        public int size() {
            return keys.size();
        }

        public void put(String key, Tag value) {
            // A repeated id is ignored even after it has been taken: put(a), get(), put(a) leaves
            // the queue empty.
            if (allKey.indexOf(key) == -1) {
                allKey.add(key);
                keys.add(key);
                values.put(key, value);
            }
        }

        /**
         * Removes and returns the oldest waiting tag, or null when none are waiting.
         */
        public Tag get() {
            Tag value;
            String key;
            if (keys.size() <= 0) {
                return null;
            } else {
                key = keys.get(0);
                value = values.get(key);
            }
            keys.remove(key);
            values.remove(key);
            return value;
        }
    }

    private void registLocationListener() {
    }

    private void removeLocationListener() {
    }

}
