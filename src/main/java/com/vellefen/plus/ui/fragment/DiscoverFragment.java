/*
 * Builds the discover screen: a list whose header shows topics, hot notes and one featured popular
 * item, and whose rows show popular items two at a time. Three requests start in loadData, or in
 * onRefresh, which does not request hot notes. Their HttpResponseWrapper callbacks parse JSON into
 * the shared fields and post a message code to MyHandler, which pushes the data into
 * DiscoverHeadView and DiscoverAdapter on the thread that created the handler. The scroll listener
 * drives paging through loadMorePopular, while mPopularLoading and mPopularRefreshing keep popular
 * requests from overlapping. onSaveInstanceState stores the lists, so a recreated view is filled
 * from them without network calls.
 */
package com.vellefen.plus.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.vellefen.plus.BaseFragment;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.manager.NoteManager;
import com.vellefen.plus.manager.PopularManager;
import com.vellefen.plus.manager.TopicManager;
import com.vellefen.plus.model.Note;
import com.vellefen.plus.model.Popular;
import com.vellefen.plus.model.Tag;
import com.vellefen.plus.model.Topic;
import com.vellefen.plus.model.User;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.ui.activity.BaseFragmentActivity;
import com.vellefen.plus.ui.activity.HotNoteActivity;
import com.vellefen.plus.ui.activity.LocationActivity;
import com.vellefen.plus.ui.activity.NoteDetailActivity;
import com.vellefen.plus.ui.activity.PartyActivity;
import com.vellefen.plus.ui.activity.ProfileActivity;
import com.vellefen.plus.ui.activity.RecommendTagActivity;
import com.vellefen.plus.ui.activity.NewUserRecommendActivity;
import com.vellefen.plus.ui.activity.SecondActivity;
import com.vellefen.plus.ui.activity.TagNotesActivity;
import com.vellefen.plus.util.CONSTANT;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.view.DiscoverHeadView;
import com.vellefen.plus.view.PopularView;
import com.vellefen.volley.RequestManager;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mInflater and mActivity are inherited fields. mInflater is assigned in onCreateView and is also
 * used by DiscoverAdapter.getView, so rows can only be built after the view has been created.
 */
public class DiscoverFragment extends BaseFragment {

    /**
     * Bundle keys shared by onSaveInstanceState and the restore branch of onCreateView; each key
     * must match in both places or the restored field comes back null.
     */
    private static final String CACHE_TOPICS = "cache_topics";
    private static final String CACHE_POPULAR = "cache_popular";
    private static final String CACHE_POPULAR_LISTS = "cache_popular_lists";
    private static final String CACHE_POPULAR_LIST = "cache_popular_list";
    private static final String CACHE_HOT_NOTES = "cache_hot_notes";

    /**
     * Message codes for MyHandler, grouped by tens per request: topics use the 10s, popular items
     * the 20s and hot notes the 30s. Within a group, x0 is success, x1 re-issues the request and
     * x2 is an error. Code 23 re-issues the load-more request with the current cursor.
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
     * Created in onCreate, so its messages run on the thread that ran onCreate. The response
     * callbacks only post codes to it and leave all view changes to handleMessage.
     */
    private MyHandler handler;
    private DiscoverAdapter mAdapter;
    private ListView mListView;
    private DiscoverHeadView mHeadView;
    private View mRootView;
    private View mFootView;

    /**
     * Flat list of every popular item currently shown in rows, in order, and the last entry's id
     * becomes the paging cursor. It leaves out the header item at index 0 of the first page and
     * any odd item left over when a page is split into pairs.
     */
    private List<Popular> mPopulars;
    /**
     * Rows of the list. Each inner list holds exactly two items, because the response callbacks
     * never add a shorter group.
     */
    private List<List<Popular>> mPopularLists;
    /**
     * Featured item taken from index 0 of the first-page response. It is shown in the header and
     * never appears in the rows.
     */
    private Popular mPopular;
    private List<Topic> mTopics;
    private List<Note> mHotNotes;
    /**
     * Paging cursor sent to PopularManager, where "0" is the value used for the first page.
     */
    private String mPopularMaxId = "0";
    /**
     * Starts true so the scroll listener cannot request a next page before the first popular
     * response. Every popular outcome sets it false, and so does a restore, because no request is
     * pending then.
     */
    private boolean mPopularLoading = true;
    /**
     * True from onRefresh until MyHandler handles the popular success or error code, so repeated
     * pulls do not stack first-page requests.
     */
    private boolean mPopularRefreshing = false;
    /**
     * Set by MyHandler once hot notes have arrived. onStart restarts the header only after that.
     */
    private boolean canRestart = false;

    /**
     * Built once in initResponse and reused for every request of their kind. Each one writes to
     * the fragment's fields.
     */
    private ResponseWrapper mHotResponse;
    private ResponseWrapper mPopularRresponse;
    private ResponseWrapper mMorePopularResponse;
    private ResponseWrapper mTopicResponse;

    /**
     * Built in onCreate and attached to the ListView in onCreateView.
     */
    private AbsListView.OnScrollListener mScrollListener;

    /**
     * Adds a new instance through the activity's addFragment, passing null as the second argument.
     */
    public static void show(BaseFragmentActivity activity) {
        activity.addFragment(new DiscoverFragment(), null);
    }


    /**
     * Scrolls to the top and reloads topics and the first popular page with the same counts as
     * loadData. Hot notes are not requested again here, so the header keeps its current hot notes.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        mListView.smoothScrollToPosition(0);
        // While a refresh is still in flight, a second call only scrolls.
        if (!mPopularRefreshing) {
            // Setting mPopularLoading blocks load-more while the first page is fetched again,
            // because that response clears the row lists before rebuilding them.
            mPopularLoading = true;
            mPopularRefreshing = true;
            // The cursor goes back to "0" so that a later load-more does not continue from the
            // old list.
            mPopularMaxId = "0";
            // Asks for 12 topics with the same "0" arguments loadData uses, and 12 popular items
            // from the first page.
            TopicManager.getInstance().getTopicList(12, "0", "0", mTopicResponse);
            PopularManager.getInstance().getPopularList(12, "0", mPopularRresponse);
        }
    }

    @Override
    protected void initArgs(Bundle bundle) {

    }

    /**
     * Allocates the data lists and the callbacks before any view exists. The topic callback clears
     * mTopics and the hot callback appends to mHotNotes directly, so both lists must already exist
     * when the first responses arrive.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new MyHandler(this);
        mTopics = null;
        mTopics = new ArrayList<Topic>();
        mHotNotes = null;
        mHotNotes = new ArrayList<Note>();
        mPopularLists = null;
        mPopularLists = new ArrayList<List<Popular>>();
        mPopulars = null;
        mPopulars = new ArrayList<Popular>();
        // initResponse must run before onCreateView, because loadData there hands these wrappers
        // to the managers.
        initResponse();
        initListener();
    }

    /**
     * Inflates the list and adds the footer and header. It then either restores saved data into
     * the header or starts loadData, and setAdapter is called last, after both decorations are in
     * place.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        mRootView = null;
        mRootView = mInflater.inflate(R.layout.discover_fragment_1, null);
        mListView = (ListView) mRootView.findViewById(R.id.discover_fragment_1_listview);
        // The footer is the loading row. The scroll listener shows it when a next page is
        // requested, and MyHandler hides it on any popular success or error.
        mFootView = mInflater.inflate(R.layout.listview_foot_view, null);
        mListView.setOnScrollListener(mScrollListener);
        // Header and footer are added before setAdapter, which older ListView versions require.
        // The footer is added first, and the header follows below.
        mListView.addFooterView(mFootView);
        mHeadView = null;
        mHeadView = new DiscoverHeadView(mActivity, this, mActivity);
        // Each header tap opens a screen and logs the shared tab-click event. The topic, more and
        // hot paths also log an event of their own.
        mHeadView.setHeadCallBack(new DiscoverHeadView.HeadCallBack() {
            @Override
            public void onTopicCallBack(Topic topic) {
                MobclickAgent.onEvent(mActivity, CONSTANT.addNewLabl("UM_DISCOVER_TAB_CLICK_NUM"));
                // The topic name is attached as the single attribute of the party-tapped event.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("派对名称", topic.getTopicName());
                MobclickAgent.onEvent(mActivity, CONSTANT.addNewLabl("UMENG_EVENT_DISCOVER_PARTY_TAPPED"), map);
                Intent intent = new Intent(mActivity, PartyActivity.class);
                Bundle bundle = new Bundle();
                // PartyActivity receives the topic's id and name under the party_id and party_name
                // keys, the same keys the row callbacks use.
                bundle.putString("party_id", topic.getTopicId());
                bundle.putString("party_name", topic.getTopicName());
                intent.putExtras(bundle);
                mActivity.startActivity(intent);
            }

            @Override
            public void onRecommendCallBack() {
                Intent intent = new Intent(mActivity, NewUserRecommendActivity.class);
                mActivity.startActivity(intent);
                MobclickAgent.onEvent(mActivity, CONSTANT.addNewLabl("UM_DISCOVER_TAB_CLICK_NUM"));
            }

            @Override
            public void onMoreCallBack() {
                Intent intent = new Intent(mActivity, RecommendTagActivity.class);
                mActivity.startActivity(intent);
                MobclickAgent.onEvent(mActivity, CONSTANT.addNewLabl("UMENG_EVENT_DISCOVER_TOPIC_TAPPED"));
                MobclickAgent.onEvent(mActivity, CONSTANT.addNewLabl("UM_DISCOVER_TAB_CLICK_NUM"));
            }

            @Override
            public void onHotCallBack() {
                Intent intent = new Intent(mActivity, HotNoteActivity.class);
                Bundle bundle = new Bundle();
                // The hot-note list travels as a Serializable extra. The cast succeeds at runtime
                // because ArrayList implements Serializable.
                bundle.putSerializable("note_list", (Serializable) mHotNotes);
                intent.putExtras(bundle);
                mActivity.startActivity(intent);
                MobclickAgent.onEvent(mActivity, CONSTANT.addNewLabl("UMENG_EVENT_DISCOVER_HOT_PHOTOS_TAPPED"));
                MobclickAgent.onEvent(mActivity, CONSTANT.addNewLabl("UM_DISCOVER_TAB_CLICK_NUM"));
            }
        });

        // An empty click listener makes the header clickable, so taps on its background are
        // consumed and do nothing.
        mHeadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The header is added after its callback is set and before setAdapter, which runs below.
        mListView.addHeaderView(mHeadView);
        mAdapter = new DiscoverAdapter();
        // On recreation, the saved lists replace the ones made in onCreate and go straight into
        // the header. No request is sent, so the screen shows the saved content until the user
        // refreshes.
        if (savedInstanceState != null) {
            mPopularLists = (List<List<Popular>>) savedInstanceState.getSerializable(CACHE_POPULAR_LISTS);
            mPopulars = (List<Popular>) savedInstanceState.getSerializable(CACHE_POPULAR_LIST);
            mPopular = (Popular) savedInstanceState.getSerializable(CACHE_POPULAR);

            mTopics = (List<Topic>) savedInstanceState.getSerializable(CACHE_TOPICS);
            mHotNotes = (List<Note>) savedInstanceState.getSerializable(CACHE_HOT_NOTES);

            mHeadView.stuffHotContainer(mHotNotes);
            mHeadView.stuffPopularContainer(mPopular);
            mHeadView.stuffTopicContainer(mTopics);

            // No request is pending after a restore, so paging has to be allowed again here.
            mPopularLoading = false;
        } else {
            loadData();
        }

        // On a fresh create, mPopularLists is still empty here, so the adapter starts empty and is
        // filled when POPULAR_RESPONSE arrives. setData copies the row references into the
        // adapter's own list, so clearing mPopularLists later does not change what is shown until
        // setData runs again.
        mAdapter.setData(mPopularLists);
        mListView.setAdapter(mAdapter);
        return mRootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(CACHE_POPULAR, mPopular);
        outState.putSerializable(CACHE_POPULAR_LIST, (Serializable) mPopulars);
        outState.putSerializable(CACHE_POPULAR_LISTS, (Serializable) mPopularLists);
        outState.putSerializable(CACHE_TOPICS, (Serializable) mTopics);
        outState.putSerializable(CACHE_HOT_NOTES, (Serializable) mHotNotes);
    }

    /**
     * Starts the three initial requests. Their responses can arrive in any order, and each one
     * updates only its own part of the screen through MyHandler.
     */
    private void loadData() {
        // 获取话题信息
        TopicManager.getInstance().getTopicList(12, "0", "0", mTopicResponse);
        // 获取热门图片
        TopicManager.getInstance().getHotNotes(18, "0", "0", mHotResponse);
        // 获取精选信息
        PopularManager.getInstance().getPopularList(12, "0", mPopularRresponse);
    }

    /**
     * Each wrapper parses its JSON, updates fields and posts one message code. A bad body, a
     * server error and a connection error of the same request all post that request's single error
     * code, so MyHandler sees one failure path per request.
     */
    private void initResponse() {
        mTopicResponse = new HttpResponseWrapper() {
            @Override
            public void onSuccess(String result) {
                try {
                    // getJSONArray throws JSONException when the key is missing, which sends
                    // control to the catch below.
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("response");
                    // Parsing starts at index 2, so the first two entries of the response array
                    // never become topics. mTopics is cleared first, so each response replaces
                    // the earlier topics.
                    mTopics.clear();
                    for (int i = 2; i < jsonArray.length(); i++) {
                        mTopics.add(new Topic(jsonArray.optJSONObject(i)));
                    }
                    // The parsed topics are also handed to TopicManager as its party cache.
                    TopicManager.getInstance().setPartyCache(mTopics);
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
            public void onError(String ex) {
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

        mHotResponse = new HttpResponseWrapper() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optJSONArray returns null when the key is missing. The call to length() then
                    // throws, and the broad catch below turns that into HOT_ERROR_RESPONSE.
                    JSONArray jsonArray = jsonObject.optJSONArray("response");
                    // Each element wraps its note under a "note" key. Notes are appended rather
                    // than replacing the list, and each one is given the type hot_cache first.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Note note = new Note(jsonArray.optJSONObject(i).optJSONObject("note"));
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
            public void onError(String ex) {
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

        mPopularRresponse = new HttpResponseWrapper() {
            @Override
            public void onSuccess(String result) {
                try {
                    // cache the newest popular list
                    CommonUtil.insertPopularCache(result);
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing response key throws here, before any field is cleared, so the old
                    // rows stay intact.
                    JSONArray jsonArray = jsonObject.getJSONArray("response");
                    // mPopular is reset and both lists are cleared, or rebuilt if onDestroy nulled
                    // them, so a first-page response always replaces the old rows.
                    mPopular = null;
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
                    // Index 0 is the header item, and the later indexes are grouped in pairs: row
                    // j takes indexes 2j+1 and 2j+2. With 12 items, the rows hold 1-2, 3-4, 5-6,
                    // 7-8 and 9-10; at j=5 only index 11 fits, so it is dropped and the loop
                    // stops. With a single item, j=0 gives an empty group, and the loop ends with
                    // no rows.
                    int length = jsonArray.length();
                    for (int j = 0; j < length; j++) {
                        List<Popular> list = new ArrayList<Popular>();
                        // This reads index 0 on every pass, so mPopular is always the first
                        // element; with an empty array the loop never runs and mPopular stays
                        // null.
                        mPopular = new Popular(jsonArray.optJSONObject(0));
                        for (int i = j * 2 + 1; (i < (j + 1) * 2 + 1 && i < length); i++) {
                            list.add(new Popular(jsonArray.optJSONObject(i)));
                            mPopulars.add(new Popular(jsonArray.optJSONObject(i)));
                        }
                        // A full pair becomes a row, and any shorter group ends the loop, so every
                        // row holds two items.
                        if (list.size() > 1) {
                            mPopularLists.add(list);
                        } else {
                            // The lone item was already appended to mPopulars, so it is taken out
                            // again. This keeps the last entry of mPopulars equal to the last item
                            // actually shown, which loadMorePopular uses as the next
                            // mPopularMaxId.
                            if (list.size() == 1) {
                                //精选总数减少一.
                                mPopulars.remove(mPopulars.size() - 1);
                            }
                            break;
                        }
                    }
                    Message message = handler.obtainMessage();
                    message.what = POPULAR_RESPONSE;
                    handler.sendMessage(message);
                    // mPopularLoading is cleared here and again in MyHandler, while
                    // mPopularRefreshing is cleared only when the handler runs.
                    mPopularLoading = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure also clears mPopularLoading, so paging is not left blocked.
                    mPopularLoading = false;
                    Message message = handler.obtainMessage();
                    message.what = POPULAR_ERROR_RESOPONSE;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onError(String ex) {
                // Server errors clear mPopularRefreshing here as well, and MyHandler clears it
                // again when it handles the error code.
                mPopularLoading = false;
                mPopularRefreshing = false;
                Message message = handler.obtainMessage();
                message.what = POPULAR_ERROR_RESOPONSE;
                handler.sendMessage(message);
            }

            @Override
            public void onConnectedError(String exception) {
                super.onConnectedError(exception);
                mPopularLoading = false;
                Message message = handler.obtainMessage();
                message.what = POPULAR_ERROR_RESOPONSE; // a connection failure ends like a server error
                handler.sendMessage(message);
            }
        };

        // Appends the next page. No header item is taken and pairing starts at index 0, so row j
        // takes indexes 2j and 2j+1. With 7 items, the rows are 0-1, 2-3 and 4-5, and index 6 is
        // dropped from both lists. Nothing is cleared, so these rows accumulate after the first
        // page.
        mMorePopularResponse = new HttpResponseWrapper() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing response key throws here, before anything is appended.
                    JSONArray jsonArray = jsonObject.getJSONArray("response");
                    int length = jsonArray.length();
                    for (int j = 0; j < length; j++) {
                        List<Popular> list = new ArrayList<Popular>();
                        for (int i = j * 2; (i < (j + 1) * 2) && i < length; i++) {
                            list.add(new Popular(jsonArray.optJSONObject(i)));
                            mPopulars.add(new Popular(jsonArray.optJSONObject(i)));
                        }
                        if (list.size() > 1) {
                            mPopularLists.add(list);
                        } else {
                            if (list.size() == 1) {
                                //精选总数减少一.
                                mPopulars.remove(mPopulars.size() - 1);
                            }
                            break;
                        }
                    }
                    // On success, mPopularLoading stays true until MyHandler handles
                    // POPULAR_RESPONSE, which hides the footer and allows the next page.
                    Message message = handler.obtainMessage();
                    message.what = POPULAR_RESPONSE;
                    handler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mPopularLoading = false;
                    Message message = handler.obtainMessage();
                    message.what = POPULAR_ERROR_RESOPONSE;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onError(String ex) {
                mPopularLoading = false;
                Message message = handler.obtainMessage();
                message.what = POPULAR_ERROR_RESOPONSE;
                handler.sendMessage(message);
            }

            @Override
            public void onConnectedError(String exception) {
                super.onConnectedError(exception);
                mPopularLoading = false;
                Message message = handler.obtainMessage();
                message.what = POPULAR_ERROR_RESOPONSE; // a connection failure ends like a server error
                handler.sendMessage(message);
            }
        };
    }


    /**
     * Builds the scroll listener that drives paging and passes a flag to RequestManager.setLoad.
     * The flag is false only during a fling and true while touching or idle.
     */
    private void initListener() {
        mScrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        //手指滑动看到下一张
                        RequestManager.setLoad(true);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        //手指滑动，看到的不是下一张
                        RequestManager.setLoad(false);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        //不滑动
                        if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                            //滚动到了最后一行
                            if (!mPopularLoading) {
                                //如果没有正在加载，则加载更多精选
                                loadMorePopular();
                                // The footer is shown even when loadMorePopular sends nothing
                                // because mPopulars is empty.
                                if (mFootView.getVisibility() != View.VISIBLE)
                                    mFootView.setVisibility(View.VISIBLE);
                            }
                        }
                        RequestManager.setLoad(true);
                        // Redraws the rows once the flag is true again after a fling.
                        mAdapter.notifyDataSetChanged();
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }


    /**
     * Rechecks mPopularLoading and needs at least one kept popular item, because that item's id is
     * the cursor. For example, after a 12-item first page the last kept item is index 10, and its
     * id becomes mPopularMaxId for a request of 12 more.
     */
    private void loadMorePopular() {
        if (!mPopularLoading && (mPopulars != null && mPopulars.size() > 0)) {
            mPopularLoading = true;
            mPopularMaxId = mPopulars.get(mPopulars.size() - 1).getId();
            PopularManager.getInstance().getPopularList(12, mPopularMaxId, mMorePopularResponse);
        }
    }


    @Override
    public void initTitleBar() {
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mListView.getAdapter() == null)
            mListView.setAdapter(mAdapter);
        // Restarting the header waits until hot notes have set canRestart. onStop pauses the
        // header again.
        if (canRestart)
            mHeadView.restart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking starts here and is ended in onPause under the same page name, so the two
        // calls stay paired.
        MobclickAgent.onPageStart("发现页");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("发现页");
    }

    @Override
    public void onStop() {
        // The header is stopped before the fragment's own stop runs.
        mHeadView.onStop();
        super.onStop();
    }

    /**
     * Kills the header's timer and drops the data fields. Clearing handler.reference makes
     * MyHandler ignore any message that arrives afterwards. The popular callbacks rebuild their
     * lists if they find them null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mHeadView.killTimerTask();
        mHeadView = null;
        mHotNotes = null;
        mPopular = null;
        mPopularLists = null;
        mPopulars = null;
        handler.reference = null;
    }


    private class CacheTask extends AsyncTask<String, Integer, Boolean> {

        private List<Note> notes;
        private List<Popular> populars;
        private List<Popular[]> popularList;
        private Popular popular;

        public CacheTask() {
            notes = new ArrayList<Note>();
            populars = new ArrayList<Popular>();
            popularList = new ArrayList<Popular[]>();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            notes = getCacheHotNotes();
            try {
                JSONObject jsonObject = new JSONObject(CommonUtil.getPopularCache());
                JSONArray jsonArray = jsonObject.optJSONArray("response");
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (i == 0) {
                        popular = new Popular(jsonArray.optJSONObject(i));
                    }
                    populars.add(new Popular(jsonArray.optJSONObject(i)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mHeadView != null) {
                mHeadView.stuffHotContainer(notes);
                mHeadView.stuffPopularContainer(popular);
            }
            loadData();
            super.onPostExecute(result);
        }

        /**
         * @desp get note's cache .
         */
        private List<Note> getCacheHotNotes() {
            HashMap<String, Object> searchMap = new HashMap<String, Object>();
            searchMap.put("currentUserId", StaticCache.currentUserId);
            searchMap.put("type", "hot_cache");
            return NoteManager.getInstance().queryByFields(searchMap);
        }

    }


    /**
     * Applies every view update for the response callbacks. It checks its weak fragment reference
     * first, and onDestroy nulls that reference, so messages after destruction do nothing. Codes
     * 12 and 32 have no case, so topic and hot-note errors change nothing on screen.
     */
    private class MyHandler extends Handler {
        private WeakReference<Fragment> reference;

        public MyHandler(Fragment fragment) {
            reference = new WeakReference<Fragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (reference == null || reference.get() == null)
                return;
            super.handleMessage(msg);
            switch (msg.what) {
                case HOT_NOTE_RESPONSE:
                    // Hot notes refill the header and allow onStart to restart it.
                    if (mHeadView != null && mHotNotes != null) {
                        mHeadView.stuffHotContainer(mHotNotes);
                    }
                    canRestart = true;
                    break;
                case TOPIC_RESPONSE:
                    if (mHeadView != null && mTopics != null) {
                        mHeadView.stuffTopicContainer(mTopics);
                    }
                    break;
                // Handles success for both the first page and later pages. setData copies the
                // whole accumulated row list, then the footer hides and both flags clear.
                case POPULAR_RESPONSE:
                    if (mAdapter != null
                            && mPopularLists != null) {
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
                // Errors hide the footer. Each callback that posts this code has already cleared
                // mPopularLoading, so only mPopularRefreshing is left to clear.
                case POPULAR_ERROR_RESOPONSE:
                    if (mFootView != null) {
                        mFootView.setVisibility(View.INVISIBLE);
                    }
                    mPopularRefreshing = false;
                    break;
                // Not sent: a connection failure ends as the request's error message, as re-issuing
                // at once would loop for as long as the device is offline.
                case POPULAR_TIMEOUT_RESPONSE:
                    PopularManager.getInstance().getPopularList(12, "0", mPopularRresponse);
                    break;
                case TOPIC_TIMEOUT_RESPONSE:
                    TopicManager.getInstance().getTopicList(12, "0", "0", mTopicResponse);
                    break;
                case HOT_TIMEOUT_RESPONSE:
                    TopicManager.getInstance().getHotNotes(18, "0", "0", mHotResponse);
                    break;
                case POPULAR_MORE_TIMEOUT_RESPONSE:
                    PopularManager.getInstance().getPopularList(12, mPopularMaxId, mMorePopularResponse);
                    break;
            }
        }
    }


    /**
     * Shows one list row per pair, taken from its own copy of the row list. getItem and getItemId
     * both return the position, not the data.
     */
    private class DiscoverAdapter extends BaseAdapter {

        private List<List<Popular>> popularLists;

        public DiscoverAdapter() {
            super();
            popularLists = new ArrayList<List<Popular>>();
        }

        /**
         * A null argument leaves the current rows unchanged. Otherwise the adapter's list is
         * refilled with references to the given inner lists, so those inner lists are shared with
         * the fragment.
         */
        public void setData(List<List<Popular>> populars) {
            if (populars != null) {
                this.popularLists.clear();
                this.popularLists.addAll(populars);
            }
        }


        @Override
        public int getCount() {
            return popularLists != null ? popularLists.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates rows with the mInflater set in onCreateView and reuses them through the
         * ViewHolder tag. Element 0 of a row goes to the left view and every later element to the
         * right; since rows always hold two items, both sides are filled.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.discover_fragment_1_item, null);
                viewHolder.leftPopularView = (PopularView) convertView.findViewById(R.id.discover_fragment_1_item_left);
                viewHolder.rightPopularView = (PopularView) convertView.findViewById(R.id.discover_fragment_1_item_right);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Each bind sets a fresh callback, so taps on a recycled view act on the item it shows
            // now.
            List<Popular> populars = popularLists.get(position);
            for (int i = 0; i < populars.size(); i++) {
                final Popular popular = populars.get(i);
                if (i == 0) {
                    viewHolder.leftPopularView.stuffContainer(popular);
                    // Each branch opens a screen with the item's ids in the extras and logs the
                    // tab-click event. A tag tap logs one extra event, chosen by the tag type.
                    viewHolder.leftPopularView.setPopularCallBack(new PopularView.PopularCallBack() {
                        @Override
                        public void onWebCallBack(String url, String name) {
                            SecondActivity.addWebViewFragment(mActivity, url, name);
                            MobclickAgent.onEvent(mActivity, CONSTANT.addNewLabl("UM_DISCOVER_TAB_CLICK_NUM"));
                        }

                        @Override
                        public void onUserTagCallBack(Tag tag, User user) {
                            Intent intent = new Intent(mActivity, TagNotesActivity.class);
                            Bundle bundle = new Bundle();
                            // USER_TAG_TIMELINE marks a tag scoped to one user, which is why
                            // user_id is added. The plain tag path below uses TAG_TIMELINE
                            // without a user.
                            bundle.putInt("type", TagNotesActivity.USER_TAG_TIMELINE);
                            bundle.putString("tag_id", tag.getTagId());
                            bundle.putString("tag", tag.getTagName());
                            // The user id sent is that of the user passed with the tag, not the
                            // current user.
                            bundle.putString("user_id", user.getUser_id());
                            intent.putExtras(bundle);
                            mActivity.startActivity(intent);
                            MobclickAgent.onEvent(mActivity, CONSTANT.addNewLabl("UM_DISCOVER_TAB_CLICK_NUM"));
                        }

                        @Override
                        public void onUserCallBack(User user) {
                            Intent intent = new Intent(mActivity, ProfileActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("user_id", user.getUser_id());
                            intent.putExtras(bundle);
                            mActivity.startActivity(intent);
                            MobclickAgent.onEvent(mActivity, CONSTANT.addNewLabl("UM_DISCOVER_TAB_CLICK_NUM"));
                        }

                        @Override
                        public void onTopicCallBack(Topic topic) {
                            Intent intent = new Intent(mActivity, PartyActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("party_id", topic.getTopicId());
                            bundle.putString("party_name", topic.getTopicName());
                            intent.putExtras(bundle);
                            mActivity.startActivity(intent);
                            MobclickAgent.onEvent(mActivity, CONSTANT.addNewLabl("UM_DISCOVER_TAB_CLICK_NUM"));
                        }


                        @Override
                        public void onTagCallBack(Tag tag) {
                            // Tag type 10 opens LocationActivity and reports the geo event. Any
                            // other type opens TagNotesActivity with TAG_TIMELINE.
                            if (tag.getTagType() == 10) {
                                Intent intent = new Intent(mActivity, LocationActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("tag", tag);
                                bundle.putInt("type", 10);
                                intent.putExtras(bundle);
                                mActivity.startActivity(intent);
                                MobclickAgent.onEvent(mActivity, CONSTANT.addNewLabl("UMENG_EVENT_DISCOVER_PHOTO_DETAIL_WITH_GEO_TAPPED"));
                            } else {
                                Intent intent = new Intent(mActivity, TagNotesActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("type", TagNotesActivity.TAG_TIMELINE);
                                bundle.putString("tag_id", tag.getTagId());
                                bundle.putString("tag", tag.getTagName());
                                intent.putExtras(bundle);
                                mActivity.startActivity(intent);
                                MobclickAgent.onEvent(mActivity, CONSTANT.addNewLabl("UMENG_EVENT_DISCOVER_PHOTO_DETAIL_WITH_TAG_TAPPED"));
                            }
                            MobclickAgent.onEvent(mActivity, CONSTANT.addNewLabl("UM_DISCOVER_TAB_CLICK_NUM"));
                        }

                        @Override
                        public void onNoteCallBack(Note note) {
                            Intent intent = new Intent(mActivity, NoteDetailActivity.class);
                            Bundle bundle = new Bundle();
                            // The whole note object is passed as a Serializable extra rather than
                            // just its id.
                            bundle.putSerializable("note", note);
                            intent.putExtras(bundle);
                            mActivity.startActivity(intent);
                            MobclickAgent.onEvent(mActivity, CONSTANT.addNewLabl("UM_DISCOVER_TAB_CLICK_NUM"));
                        }
                    });
                } else {
                    viewHolder.rightPopularView.stuffContainer(popular);
                    // Same routing as the left view, applied to the second item of the row.
                    viewHolder.rightPopularView.setPopularCallBack(new PopularView.PopularCallBack() {
                        @Override
                        public void onWebCallBack(String url, String name) {
                            SecondActivity.addWebViewFragment(mActivity, url, name);
                            MobclickAgent.onEvent(mActivity, CONSTANT.addNewLabl("UM_DISCOVER_TAB_CLICK_NUM"));
                        }

                        @Override
                        public void onUserTagCallBack(Tag tag, User user) {
                            Intent intent = new Intent(mActivity, TagNotesActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", TagNotesActivity.USER_TAG_TIMELINE);
                            bundle.putString("tag_id", tag.getTagId());
                            bundle.putString("tag", tag.getTagName());
                            bundle.putString("user_id", user.getUser_id());
                            intent.putExtras(bundle);
                            mActivity.startActivity(intent);
                            MobclickAgent.onEvent(mActivity, CONSTANT.addNewLabl("UM_DISCOVER_TAB_CLICK_NUM"));
                        }

                        @Override
                        public void onUserCallBack(User user) {
                            Intent intent = new Intent(mActivity, ProfileActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("user_id", user.getUser_id());
                            intent.putExtras(bundle);
                            mActivity.startActivity(intent);
                            MobclickAgent.onEvent(mActivity, CONSTANT.addNewLabl("UM_DISCOVER_TAB_CLICK_NUM"));
                        }

                        @Override
                        public void onTopicCallBack(Topic topic) {
                            Intent intent = new Intent(mActivity, PartyActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("party_id", topic.getTopicId());
                            bundle.putString("party_name", topic.getTopicName());
                            intent.putExtras(bundle);
                            mActivity.startActivity(intent);
                            MobclickAgent.onEvent(mActivity, CONSTANT.addNewLabl("UM_DISCOVER_TAB_CLICK_NUM"));
                        }


                        @Override
                        public void onTagCallBack(Tag tag) {
                            if (tag.getTagType() == 10) {
                                Intent intent = new Intent(mActivity, LocationActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("tag", tag);
                                bundle.putInt("type", 10);
                                intent.putExtras(bundle);
                                mActivity.startActivity(intent);
                                MobclickAgent.onEvent(mActivity, CONSTANT.addNewLabl("UMENG_EVENT_DISCOVER_PHOTO_DETAIL_WITH_GEO_TAPPED"));
                            } else {
                                Intent intent = new Intent(mActivity, TagNotesActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("type", TagNotesActivity.TAG_TIMELINE);
                                bundle.putString("tag_id", tag.getTagId());
                                bundle.putString("tag", tag.getTagName());
                                intent.putExtras(bundle);
                                mActivity.startActivity(intent);
                                MobclickAgent.onEvent(mActivity, CONSTANT.addNewLabl("UMENG_EVENT_DISCOVER_PHOTO_DETAIL_WITH_TAG_TAPPED"));
                            }
                            MobclickAgent.onEvent(mActivity, CONSTANT.addNewLabl("UM_DISCOVER_TAB_CLICK_NUM"));
                        }

                        @Override
                        public void onNoteCallBack(Note note) {
                            Intent intent = new Intent(mActivity, NoteDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("note", note);
                            intent.putExtras(bundle);
                            mActivity.startActivity(intent);
                            MobclickAgent.onEvent(mActivity, CONSTANT.addNewLabl("UM_DISCOVER_TAB_CLICK_NUM"));
                        }
                    });
                }
            }
            // An empty listener makes the row clickable, so taps outside the two item views are
            // consumed and do nothing.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            return convertView;
        }

        /**
         * Holds the two item views, looked up once per inflated row and reused on every later
         * bind.
         */
        private class ViewHolder {
            PopularView leftPopularView;
            PopularView rightPopularView;
        }
    }


}
