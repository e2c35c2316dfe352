/*
 * Builds the discover screen as a ListView: a DiscoverHeadView header shows topics, hot notes and
 * one featured popular item, and the rows below show popular items two per row. loadData starts
 * three requests through TopicManager and PopularManager. Each response wrapper made in
 * initResponse parses the JSON into shared fields (mTopics, mHotNotes, mPopular, mPopulars,
 * mPopularLists) and posts a code to MyHandler, which pushes that data into the header or the
 * adapter. The constructor must run before loadData, because it creates the wrappers that loadData
 * passes. Taps on a header topic or inside a row cell start activities with Bundle extras and
 * record MobclickAgent events.
 */
package com.vellefen.plus.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.vellefen.plus.R;
import com.vellefen.plus.manager.PopularManager;
import com.vellefen.plus.manager.TopicManager;
import com.vellefen.plus.model.Note;
import com.vellefen.plus.model.Popular;
import com.vellefen.plus.model.Tag;
import com.vellefen.plus.model.Topic;
import com.vellefen.plus.model.User;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.ui.activity.LocationActivity;
import com.vellefen.plus.ui.activity.NoteDetailActivity;
import com.vellefen.plus.ui.activity.PartyActivity;
import com.vellefen.plus.ui.activity.ProfileActivity;
import com.vellefen.plus.ui.activity.TagNotesActivity;
import com.vellefen.plus.util.CONSTANT;
import com.vellefen.plus.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the controller for the discover list rather than as a View itself: it owns the ListView
 * returned by getView, fills it from the managers' responses and routes taps to activities.
 */
public class HomeDiscoverView implements AbsListView.OnScrollListener {

    /**
     * The list this object builds; the header is added in the constructor and the host gets the
     * list through getView.
     */
    private ListView mListView;
    private Context mContext;
    /**
     * Created with the default Handler constructor, so it is bound to the Looper of the thread
     * that runs this class's constructor. Every header and adapter update triggered by a response
     * therefore runs on that thread, wherever the response callback itself ran.
     */
    private MyHandler handler;
    /**
     * Filled only by the topic response, which appends to it and then hands the whole list to
     * TopicManager.setPartyCache.
     */
    private List<Topic> mTopics = new ArrayList<>();
    /**
     * Appended to by each successful hot-notes response and handed whole to the header.
     */
    private List<Note> mHotNotes = new ArrayList<>();
    /**
     * Flat list of the popular items placed in rows, kept in step with mPopularLists: an item
     * dropped from an unpaired row is also removed here.
     */
    private List<Popular> mPopulars = new ArrayList<>();
    /**
     * Rows of exactly two items. The first-page response rebuilds it from scratch and the
     * later-page response appends to it; the adapter shows a copy taken on each POPULAR_RESPONSE.
     */
    private List<List<Popular>> mPopularLists = new ArrayList<>();
    private DiscoverHeadView mHeadView;
    private View mFootView;
    private DiscoverAdapter mAdapter;

    /**
     * The four wrappers are created by initResponse in the constructor. loadData and the handler's
     * retry branches pass them to the managers, so they must exist before any request is made.
     */
    private ResponseWrapper mTopicResponse;
    private ResponseWrapper mHotResponse;
    private ResponseWrapper mPopularRresponse;
    private ResponseWrapper mMorePopularResponse;
    /**
     * The featured item for the header: entry 0 of the last first-page popular response, or null
     * when that response had no entries.
     */
    private Popular mPopular;

    /**
     * Starts true before any request is made; the popular wrappers' onSuccess and onError methods
     * and the POPULAR_RESPONSE branch set it to false.
     */
    private boolean mPopularLoading = true;
    private boolean mPopularRefreshing = false;

    /**
     * Set to true once hot notes have been handed to the header; nothing in this class sets it
     * back to false.
     */
    private boolean canRestart = false;

    /**
     * Message codes for MyHandler. Each feed has its own decade (10s topics, 20s popular items,
     * 30s hot notes), and the last digit is 0 for success, 1 for timeout and 2 for error; 23 is
     * the retry for a later page of popular items.
     */
    private static final int TOPIC_RESPONSE = 10;
    private static final int TOPIC_TIMEOUT_RESPONSE = 11;
    private static final int TOPIC_ERROR_RESPONSE = 12;

    private static final int HOT_NOTE_RESPONSE = 30;
    private static final int HOT_TIMEOUT_RESPONSE = 31;
    private static final int HOT_ERROR_RESPONSE = 32;

    private static final int POPULAR_RESPONSE = 20;
    private static final int POPULAR_TIMEOUT_RESPONSE = 21;
    private static final int POPULAR_ERROR_RESOPONSE = 22;
    private static final int POPULAR_MORE_TIMEOUT_RESPONSE = 23;

    /**
     * "0" is the same value loadData passes for the first page.
     */
    private String mPopularMaxId = "0";

    /**
     * Returns the ListView with its header for the host to add to its layout; rows and header
     * content appear only after loadData's responses arrive.
     */
    public View getView() {
        return mListView;
    }

    /**
     * Builds the list, the header and the adapter, then the response wrappers. A topic tap in the
     * header opens PartyActivity with the topic's id and name, and the other three header
     * callbacks do nothing.
     */
    public HomeDiscoverView(Context context) {
        this.mContext = context;
        mListView = new ListView(mContext);
        handler = new MyHandler();
        mHeadView = new DiscoverHeadView(mContext, null, null);
        mHeadView.setHeadCallBack(new DiscoverHeadView.HeadCallBack() {

            @Override
            public void onTopicCallBack(Topic topic) {
                // Uses the same extras as the topic callback in the row cells, "party_id" and
                // "party_name", so PartyActivity gets the same input from either place.
                Intent intent = new Intent(mContext, PartyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("party_id", topic.getTopicId());
                bundle.putString("party_name", topic.getTopicName());
                intent.putExtras(bundle);

                mContext.startActivity(intent);
            }

            @Override
            public void onRecommendCallBack() {
            }

            @Override
            public void onMoreCallBack() {
            }

            @Override
            public void onHotCallBack() {
            }
        });
        // The header is added before setAdapter, because ListView on older platform versions
        // rejects a header added after an adapter has been set.
        mListView.addHeaderView(mHeadView);
        mAdapter = new DiscoverAdapter();
        mListView.setAdapter(mAdapter);
        // Must run before loadData, since the wrappers created here are what loadData passes to
        // the managers.
        initResponse();
    }

    /**
     * Starts three independent requests, and nothing here depends on the order in which their
     * responses arrive: each one updates only its own part of the screen through MyHandler.
     * Calling it again re-requests all three feeds. Popular items are replaced, while topics and
     * hot notes are appended to what is already held.
     */
    public void loadData() {
        TopicManager.getInstance().getTopicList(12, "0", "0", mTopicResponse);
        TopicManager.getInstance().getHotNotes(18, "0", "0", mHotResponse);
        PopularManager.getInstance().getPopularList(12, "0", mPopularRresponse);
    }

    /**
     * Applies the wrappers' results to the screen. Success codes copy parsed data into the header
     * or the adapter, timeout codes repeat the original request with the same arguments, and error
     * codes change nothing.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TOPIC_RESPONSE:
                    // Hands the header the whole accumulated topic list, not only the topics from
                    // the latest response.
                    if (mHeadView != null && mTopics != null) {
                        mHeadView.stuffTopicContainer(mTopics);
                    }
                    break;
                case TOPIC_TIMEOUT_RESPONSE:
                    // Not sent: a connection failure ends as the request's error message, as
                    // re-issuing at once would loop for as long as the device is offline.
                    TopicManager.getInstance()
                            .getTopicList(12, "0", "0", mTopicResponse);
                    break;
                case TOPIC_ERROR_RESPONSE:
                    break;
                // Gives the adapter a fresh copy of the rows and refreshes the list. It updates
                // the header's featured item only if the response had one, hides the footer if one
                // is set, and clears both loading flags.
                case POPULAR_RESPONSE:
                    if (mAdapter != null && mPopularLists != null) {
                        mAdapter.setData(mPopularLists);
                        mAdapter.notifyDataSetChanged();
                    }

                    if (mHeadView != null && mPopular != null) {
                        mHeadView.stuffPopularContainer(mPopular);
                    }

                    if (mFootView != null) {
                        mFootView.setVisibility(View.INVISIBLE);
                    }
                    mPopularLoading = false;
                    mPopularRefreshing = false;
                    break;
                // Retries from mPopularMaxId. The result goes through mPopularRresponse, which
                // clears mPopulars and mPopularLists and rebuilds them from index 0 with the first
                // item in the header.
                case POPULAR_MORE_TIMEOUT_RESPONSE:
                    PopularManager.getInstance().getPopularList(12,
                            mPopularMaxId, mPopularRresponse);
                    break;
                // If posted, repeats loadData's popular request with cursor "0", so its result
                // replaces the current rows and header item.
                case POPULAR_TIMEOUT_RESPONSE:
                    PopularManager.getInstance().getPopularList(12, "0",
                            mPopularRresponse);
                    break;
                // The error codes for all three feeds leave what is on screen unchanged and issue
                // no retry.
                case POPULAR_ERROR_RESOPONSE:
                    break;
                case HOT_NOTE_RESPONSE:
                    if (mHeadView != null && mHotNotes != null) {
                        mHeadView.stuffHotContainer(mHotNotes);
                    }
                    // Set only on a successful hot-notes response; error codes leave it as it was.
                    canRestart = true;
                    break;
                // If posted, repeats loadData's hot-notes request. A success appends to mHotNotes,
                // so notes from an earlier success stay in the list.
                case HOT_TIMEOUT_RESPONSE:
                    TopicManager.getInstance().getHotNotes(18, "0", "0",
                            mHotResponse);
                    break;
                case HOT_ERROR_RESPONSE:
                    break;
            }
        }
    }

    /**
     * Creates the four response wrappers. Every callback first parses into the shared fields and
     * then posts a code to handler, so the wrappers never touch the header or the adapter
     * directly. Each onConnectedError calls super before posting, keeping the base wrapper's own
     * handling.
     */
    private void initResponse() {
        mTopicResponse = new HttpResponseWrapper() {

            @Override
            public void onSuccess(String successJson) {
                try {
                    // The body must be an object with a "response" array. getJSONArray throws
                    // JSONException when that key is missing, and the catch below turns the
                    // exception into TOPIC_ERROR_RESPONSE.
                    JSONObject responseJson = new JSONObject(successJson);
                    JSONArray responseArray = responseJson.getJSONArray("response");
                    // Starts at index 2, so the first two entries never become topics. An array of
                    // 5 entries yields topics from entries 2, 3 and 4; an array of 2 or fewer
                    // yields none but still posts TOPIC_RESPONSE.
                    for (int i = 2; i < responseArray.length(); i++) {
                        JSONObject itemJson = responseArray.optJSONObject(i);
                        Topic partyBean = new Topic(itemJson);
                        // Topics are appended and the list is never cleared here, so a repeated
                        // success adds to the topics already held.
                        mTopics.add(partyBean);
                    }
                    // The cache receives the accumulated list object itself, after this response's
                    // topics have been appended.
                    TopicManager.getInstance().setPartyCache(mTopics);
                    // obtainMessage takes a Message from the shared pool already targeted at
                    // handler, so sendMessage queues it for handleMessage.
                    Message message = handler.obtainMessage();
                    message.what = TOPIC_RESPONSE;
                    handler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Message message = handler.obtainMessage();
                    message.what = TOPIC_ERROR_RESPONSE;
                    handler.sendMessage(message);
                }

            }

            @Override
            public void onError(String errorJson) {
                Message message = handler.obtainMessage();
                message.what = TOPIC_ERROR_RESPONSE;
                handler.sendMessage(message);
            }

            @Override
            public void onConnectedError(String exception) {
                super.onConnectedError(exception);
                Message message = handler.obtainMessage();
                message.what = TOPIC_ERROR_RESPONSE; // a connection failure ends like a server error
                handler.sendMessage(message);
            }
        };

        // Hot notes. Unlike the topic wrapper, the catch takes any Exception rather than only
        // JSONException, so a failure while building a Note also ends as HOT_ERROR_RESPONSE.
        mHotResponse = new HttpResponseWrapper() {

            @Override
            public void onSuccess(String successJson) {
                try {
                    JSONObject responseJson = new JSONObject(successJson);
                    JSONArray responseArray = responseJson.optJSONArray("response");
                    // Each entry wraps its note under the key "note". If "response" is missing,
                    // responseArray is null and the broad catch below turns that into
                    // HOT_ERROR_RESPONSE.
                    for (int i = 0; i < responseArray.length(); i++) {
                        JSONObject itemJson = responseArray.optJSONObject(i);
                        JSONObject noteJson = itemJson
                                .optJSONObject("note");
                        Note note = new Note(noteJson);
                        // Every note from this feed is marked "hot_cache" before it is stored, so
                        // the header only receives notes carrying that type.
                        note.setType("hot_cache");
                        mHotNotes.add(note);
                    }
                    Message message = handler.obtainMessage();
                    message.what = HOT_NOTE_RESPONSE;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = handler.obtainMessage();
                    message.what = HOT_ERROR_RESPONSE;
                    handler.sendMessage(message);
                }

            }

            @Override
            public void onError(String errorJson) {
                Message message = handler.obtainMessage();
                message.what = HOT_ERROR_RESPONSE;
                handler.sendMessage(message);
            }

            @Override
            public void onConnectedError(String exception) {
                super.onConnectedError(exception);
                Message message = handler.obtainMessage();
                message.what = HOT_ERROR_RESPONSE; // a connection failure ends like a server error
                handler.sendMessage(message);
            }
        };

        // First page of popular items. The raw body goes to CommonUtil.insertPopularCache before
        // any parsing, so a body that later fails to parse has still been passed to the cache. The
        // previous rows and header item are cleared first and then rebuilt from this response
        // alone.
        mPopularRresponse = new HttpResponseWrapper() {

            @Override
            public void onSuccess(String successJson) {
                try {
                    CommonUtil.insertPopularCache(successJson);
                    JSONObject responseJson = new JSONObject(successJson);
                    JSONArray responseArray = responseJson.getJSONArray("response");

                    // Reset so that a response with no entries leaves mPopular null, which makes
                    // POPULAR_RESPONSE leave the header's featured item untouched.
                    mPopular = null;
                    // Both lists start out as empty ArrayLists, so the null branches only run if a
                    // field was set to null somewhere else.
                    if (mPopulars != null) {
                        mPopulars.clear();
                    } else {
                        mPopulars = new ArrayList<Popular>();
                    }
                    if (mPopularLists != null) {
                        mPopularLists.clear();
                    } else {
                        mPopularLists = new ArrayList<List<Popular>>();
                    }

                    // The first item goes to the header; the rest fill rows of two,
                    // and an unpaired last item is dropped.
                    int size = responseArray.length();
                    // Row i takes entries 2i+1 and 2i+2. With 6 entries: entry 0 is the header
                    // item, row 0 is entries 1 and 2, row 1 is entries 3 and 4, and row 2 finds
                    // only entry 5 and stops, dropping it. With 5 entries, rows (1,2) and (3,4)
                    // are built and row 2 finds nothing. With 1 entry, no row is built but
                    // mPopular is still set.
                    for (int i = 0; i < size; i++) {
                        List<Popular> list = new ArrayList<Popular>();
                        // Rebuilt on each pass from the same entry 0, so once the loop has run,
                        // mPopular holds entry 0; with 0 entries the loop never runs and it stays
                        // null.
                        mPopular = new Popular(responseArray.optJSONObject(0));
                        for (int j = i * 2 + 1; j < (i + 1) * 2 + 1
                                && j < size; j++) {
                            // The row and mPopulars receive separate Popular objects built from
                            // the same JSON, so the row shown and the flat list do not share
                            // instances.
                            list.add(new Popular(responseArray.optJSONObject(j)));
                            mPopulars.add(new Popular(responseArray.optJSONObject(j)));
                        }
                        if (list.size() > 1) {
                            mPopularLists.add(list);
                        } else if (list.size() == 1) {
                            // The lone item was also added to mPopulars, so it is removed again to
                            // keep mPopulars equal to the items held in rows.
                            mPopulars.remove(mPopulars.size() - 1);
                            break;
                        } else {
                            // An empty row means the entries ran out exactly at a row boundary, so
                            // no later row can have items.
                            break;
                        }
                    }

                    Message message = handler.obtainMessage();
                    message.what = POPULAR_RESPONSE;
                    handler.sendMessage(message);
                    // Cleared after the message is queued; the POPULAR_RESPONSE branch clears it
                    // again along with mPopularRefreshing.
                    mPopularLoading = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                    mPopularLoading = false;
                    Message message = handler.obtainMessage();
                    message.what = POPULAR_ERROR_RESOPONSE;
                    handler.sendMessage(message);
                }
            }

            // A server error clears the loading flag here. The connection-error callback below
            // posts the same code without touching the flag.
            @Override
            public void onError(String errorJson) {
                mPopularLoading = false;
                Message message = handler.obtainMessage();
                message.what = POPULAR_ERROR_RESOPONSE;
                handler.sendMessage(message);
            }

            @Override
            public void onConnectedError(String exception) {
                super.onConnectedError(exception);
                Message message = handler.obtainMessage();
                message.what = POPULAR_ERROR_RESOPONSE; // a connection failure ends like a server error
                handler.sendMessage(message);
            }
        };

        // Later pages of popular items. Unlike the first-page wrapper, it clears nothing and
        // reserves no header item: its rows are appended to mPopularLists and mPopulars and shown
        // through the same POPULAR_RESPONSE code.
        mMorePopularResponse = new HttpResponseWrapper() {

            @Override
            public void onSuccess(String successJson) {
                try {
                    JSONObject responseJson = new JSONObject(successJson);
                    JSONArray responseArray = responseJson.optJSONArray("response");

                    // Rows of two; an unpaired last item is dropped.
                    int size = responseArray.length();
                    for (int i = 0; i < size; i++) {
                        List<Popular> list = new ArrayList<Popular>();
                        // Row i takes entries 2i and 2i+1, because entry 0 is not set aside here.
                        // With 5 entries, rows (0,1) and (2,3) are built, and entry 4 is alone and
                        // dropped.
                        for (int j = i * 2; j < (i + 1) * 2 && j < size; j++) {
                            list.add(new Popular(responseArray.optJSONObject(j)));
                            mPopulars.add(new Popular(responseArray.optJSONObject(j)));
                        }
                        if (list.size() > 1) {
                            mPopularLists.add(list);
                        } else if (list.size() == 1) {
                            mPopulars.remove(mPopulars.size() - 1);
                            break;
                        } else {
                            break;
                        }

                    }

                    Message message = handler.obtainMessage();
                    message.what = POPULAR_RESPONSE;
                    handler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Message message = handler.obtainMessage();
                    message.what = POPULAR_ERROR_RESOPONSE;
                    handler.sendMessage(message);
                }
            }

            // Both popular wrappers post the same error code, so POPULAR_ERROR_RESOPONSE does not
            // tell a first-page failure from a later-page one.
            @Override
            public void onError(String errorJson) {
                mPopularLoading = false;
                Message message = handler.obtainMessage();
                message.what = POPULAR_ERROR_RESOPONSE;
                handler.sendMessage(message);
            }

            @Override
            public void onConnectedError(String exception) {
                super.onConnectedError(exception);
                Message message = handler.obtainMessage();
                message.what = POPULAR_ERROR_RESOPONSE; // a connection failure ends like a server error
                handler.sendMessage(message);
            }
        };
    }

    /**
     * Both scroll callbacks are empty, so scrolling changes no state in this class.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    /**
     * Shows mPopularLists one row per pair. Adapter position n is row n; the ListView places the
     * header before position 0 and does not pass it to this adapter.
     */
    private class DiscoverAdapter extends BaseAdapter {
        /**
         * The adapter's own copy. Clearing mPopularLists during a later response does not alter
         * the rows on screen until the next POPULAR_RESPONSE calls setData and
         * notifyDataSetChanged.
         */
        private List<List<Popular>> popularLists = new ArrayList<List<Popular>>();

        public DiscoverAdapter() {

        }

        /**
         * A null argument is ignored and the current rows stay. Callers must call
         * notifyDataSetChanged afterwards, as the POPULAR_RESPONSE branch does.
         */
        public void setData(List<List<Popular>> lists) {
            if (lists != null) {
                popularLists.clear();
                popularLists.addAll(lists);
            }
        }

        @Override
        public int getCount() {
            return popularLists != null ? popularLists.size() : 0;
        }

        /**
         * Returns the position boxed as an Integer, not the row's items.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Holds the row's two cells so a recycled row skips the findViewById lookups.
         */
        private class ViewHolder {
            PopularView leftPopularView;
            PopularView rightPopularView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row inflates the two-cell layout and stores its holder as the view's tag; a
            // recycled row reads the holder back from that tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.discover_fragment_1_item, null);
                holder.leftPopularView = (PopularView) convertView
                        .findViewById(R.id.discover_fragment_1_item_left);
                holder.rightPopularView = (PopularView) convertView
                        .findViewById(R.id.discover_fragment_1_item_right);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Rows built by the response wrappers always hold two items, since rows of one are
            // dropped before they reach mPopularLists.
            List<Popular> temp = popularLists.get(position);

            // Item 0 goes to the left cell and any later item to the right. Each cell gets fresh
            // content and a fresh callback on every bind, whether the row is new or recycled.
            for (int i = 0; i < temp.size(); i++) {
                final Popular popular = temp.get(i);
                if (i == 0) {
                    holder.leftPopularView.stuffContainer(popular);
                    holder.leftPopularView
                            .setPopularCallBack(new PopularView.PopularCallBack() {
                                @Override
                                public void onWebCallBack(String url, String name) {
                                    // Only records the analytics event, with the label built by
                                    // CONSTANT.addNewLabl; url and name are not used here.
                                    MobclickAgent.onEvent(
                                            mContext,
                                            CONSTANT.addNewLabl("UM_DISCOVER_TAB_CLICK_NUM"));
                                }

                                @Override
                                public void onUserTagCallBack(Tag tag, User user) {
                                    Intent intent = new Intent(mContext,
                                            TagNotesActivity.class);
                                    Bundle bundle = new Bundle();
                                    // USER_TAG_TIMELINE carries user_id alongside the tag. The
                                    // plain tag path below uses TAG_TIMELINE and sends no user_id.
                                    bundle.putInt("type", TagNotesActivity.USER_TAG_TIMELINE);
                                    bundle.putString("tag_id", tag.getTagId());
                                    bundle.putString("tag", tag.getTagName());
                                    bundle.putString("user_id",
                                            user.getUser_id());
                                    intent.putExtras(bundle);
                                    mContext.startActivity(intent);

                                    MobclickAgent.onEvent(
                                            mContext,
                                            CONSTANT.addNewLabl("UM_DISCOVER_TAB_CLICK_NUM"));
                                }

                                // Opens ProfileActivity with the user's id under "user_id", then
                                // records the shared click event.
                                @Override
                                public void onUserCallBack(User user) {
                                    Intent intent = new Intent(mContext,
                                            ProfileActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("user_id",
                                            user.getUser_id());
                                    intent.putExtras(bundle);
                                    mContext.startActivity(intent);

                                    MobclickAgent.onEvent(
                                            mContext,
                                            CONSTANT.addNewLabl("UM_DISCOVER_TAB_CLICK_NUM"));
                                }

                                @Override
                                public void onTopicCallBack(Topic topic) {
                                    Intent intent = new Intent(mContext,
                                            PartyActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("party_id",
                                            topic.getTopicId());
                                    bundle.putString("party_name",
                                            topic.getTopicName());
                                    intent.putExtras(bundle);
                                    mContext.startActivity(intent);

                                    MobclickAgent.onEvent(
                                            mContext,
                                            CONSTANT.addNewLabl("UM_DISCOVER_TAB_CLICK_NUM"));
                                }

                                @Override
                                public void onTagCallBack(Tag tag) {
                                    // Type 10 tags open LocationActivity with the whole Tag
                                    // serialized. Every other tag opens TagNotesActivity by id and
                                    // name with TAG_TIMELINE.
                                    if (tag.getTagType() == 10) {
                                        Intent intent = new Intent(mContext,
                                                LocationActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("tag", tag);
                                        bundle.putInt("type", 10);
                                        intent.putExtras(bundle);
                                        mContext.startActivity(intent);
                                        MobclickAgent.onEvent(
                                                mContext,
                                                CONSTANT.addNewLabl("UMENG_EVENT_DISCOVER_PHOTO_DETAIL_WITH_GEO_TAPPED"));
                                    } else {
                                        Intent intent = new Intent(mContext,
                                                TagNotesActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("type", TagNotesActivity.TAG_TIMELINE);
                                        bundle.putString("tag_id",
                                                tag.getTagId());
                                        bundle.putString("tag", tag.getTagName());
                                        intent.putExtras(bundle);
                                        mContext.startActivity(intent);
                                        MobclickAgent.onEvent(
                                                mContext,
                                                CONSTANT.addNewLabl("UMENG_EVENT_DISCOVER_PHOTO_DETAIL_WITH_TAG_TAPPED"));
                                    }
                                    // Recorded after the branch, so each tag tap records two
                                    // events: the type-specific one and the general click count.
                                    MobclickAgent.onEvent(
                                            mContext,
                                            CONSTANT.addNewLabl("UM_DISCOVER_TAB_CLICK_NUM"));
                                }

                                // NoteDetailActivity receives the whole Note as a Serializable
                                // extra under "note", not just an id.
                                @Override
                                public void onNoteCallBack(Note note) {
                                    Intent intent = new Intent(mContext,
                                            NoteDetailActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("note", note);
                                    intent.putExtras(bundle);
                                    mContext.startActivity(intent);

                                    MobclickAgent.onEvent(
                                            mContext,
                                            CONSTANT.addNewLabl("UM_DISCOVER_TAB_CLICK_NUM"));
                                }
                            });
                } else {
                    // The right cell repeats the left cell's routing and events for every
                    // callback, so a change to one cell's handling has to be made to the other as
                    // well.
                    holder.rightPopularView.stuffContainer(popular);
                    holder.rightPopularView
                            .setPopularCallBack(new PopularView.PopularCallBack() {
                                @Override
                                public void onWebCallBack(String url, String name) {
                                    MobclickAgent.onEvent(
                                            mContext,
                                            CONSTANT.addNewLabl("UM_DISCOVER_TAB_CLICK_NUM"));
                                }

                                @Override
                                public void onUserTagCallBack(Tag tag, User user) {
                                    Intent intent = new Intent(mContext,
                                            TagNotesActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("type", TagNotesActivity.USER_TAG_TIMELINE);
                                    bundle.putString("tag_id", tag.getTagId());
                                    bundle.putString("tag", tag.getTagName());
                                    bundle.putString("user_id",
                                            user.getUser_id());
                                    intent.putExtras(bundle);
                                    mContext.startActivity(intent);

                                    MobclickAgent.onEvent(
                                            mContext,
                                            CONSTANT.addNewLabl("UM_DISCOVER_TAB_CLICK_NUM"));

                                }

                                @Override
                                public void onUserCallBack(User user) {
                                    Intent intent = new Intent(mContext,
                                            ProfileActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("user_id",
                                            user.getUser_id());
                                    intent.putExtras(bundle);
                                    mContext.startActivity(intent);

                                    MobclickAgent.onEvent(
                                            mContext,
                                            CONSTANT.addNewLabl("UM_DISCOVER_TAB_CLICK_NUM"));
                                }

                                @Override
                                public void onTopicCallBack(Topic topic) {
                                    Intent intent = new Intent(mContext,
                                            PartyActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("party_id",
                                            topic.getTopicId());
                                    bundle.putString("party_name",
                                            topic.getTopicName());
                                    intent.putExtras(bundle);
                                    mContext.startActivity(intent);

                                    MobclickAgent.onEvent(
                                            mContext,
                                            CONSTANT.addNewLabl("UM_DISCOVER_TAB_CLICK_NUM"));
                                }

                                @Override
                                public void onTagCallBack(Tag tag) {
                                    // Same routing as the left cell: type 10 goes to
                                    // LocationActivity, anything else to TagNotesActivity with
                                    // TAG_TIMELINE.
                                    if (tag.getTagType() == 10) {
                                        Intent intent = new Intent(mContext,
                                                LocationActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("tag", tag);
                                        bundle.putInt("type", 10);
                                        intent.putExtras(bundle);
                                        mContext.startActivity(intent);
                                        MobclickAgent.onEvent(
                                                mContext,
                                                CONSTANT.addNewLabl("UMENG_EVENT_DISCOVER_PHOTO_DETAIL_WITH_GEO_TAPPED"));
                                    } else {
                                        Intent intent = new Intent(mContext,
                                                TagNotesActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("type", TagNotesActivity.TAG_TIMELINE);
                                        bundle.putString("tag_id",
                                                tag.getTagId());
                                        bundle.putString("tag", tag.getTagName());
                                        intent.putExtras(bundle);
                                        mContext.startActivity(intent);
                                        MobclickAgent.onEvent(
                                                mContext,
                                                CONSTANT.addNewLabl("UMENG_EVENT_DISCOVER_PHOTO_DETAIL_WITH_TAG_TAPPED"));
                                    }
                                    MobclickAgent.onEvent(
                                            mContext,
                                            CONSTANT.addNewLabl("UM_DISCOVER_TAB_CLICK_NUM"));
                                }

                                @Override
                                public void onNoteCallBack(Note note) {

                                    Intent intent = new Intent(mContext,
                                            NoteDetailActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("note", note);
                                    intent.putExtras(bundle);
                                    mContext.startActivity(intent);

                                    MobclickAgent.onEvent(
                                            mContext,
                                            CONSTANT.addNewLabl("UM_DISCOVER_TAB_CLICK_NUM"));
                                }
                            });
                }
            }
            // Giving the row a click listener makes it clickable, so a tap on the row outside its
            // cells is consumed here and does nothing.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            return convertView;
        }
    }
}
