/*
 * Shows a pull-to-refresh list of timeline notes. On creation, a CacheTask fills the adapter from
 * the notes stored for the current user. One second later it starts a network refresh and requests
 * a banner url. A refresh replaces both mNotes and the stored timeline with the first page. Coming
 * to rest at the bottom of the list fetches the next page, using the last note's id as max_id, and
 * appends it. Network callbacks change the list, then post a message to MyHandler, which notifies
 * the adapter and stops the matching indicator. The shared loading flag stops a load-more from
 * starting while any request is out.
 */
package com.vellefen.plus.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.vellefen.plus.HttpVellefenPlusService;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.adapter.FriendsTimelineAdapter;
import com.vellefen.plus.adapter.PhotosAdapter;
import com.vellefen.plus.manager.NoteManager;
import com.vellefen.plus.model.Note;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.ui.TimeLineAction;
import com.vellefen.plus.view.pull.refresh.PullToRefreshBase;
import com.vellefen.plus.view.pull.refresh.PullToRefreshListView;
import com.vellefen.volley.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeTimelineView implements AbsListView.OnScrollListener {

    /**
     * Message codes handled by MyHandler; it also handles the literal codes 2, 100 and -100.
     */
    private static final int REFRESH_RESPONSE   = 10;
    private static final int LOADMORE_RESPONSE  = 11;


    public PullToRefreshListView            mPullToRefreshListView;

    private ListView						mListView;
    private FriendsTimelineAdapter mAdapter;
    /**
     * The list that a refresh replaces and a load-more appends to; it is handed to the adapter
     * with setData and shortened by message 2.
     */
    private List<Note>						mNotes              = new ArrayList<Note>();
    private Context							mContext;
    /**
     * True while a refresh or load-more request is out; onScrollStateChanged only loads more while
     * it is false. It starts true, so no load-more can begin until the first refresh answers.
     */
    private boolean							loading             = true;
    /**
     * Paging cursor sent to getFriendsTimeline: "0" for the first page, otherwise the id of the
     * last note held.
     */
    private String							max_id              = "0";
    /**
     * Passed unchanged to getFriendsTimeline on both paths; nothing here changes it from 0.
     */
    private int								special             = 0;
    private TimeLineAction					mMoreAction;
    private PhotosAdapter.TimeLineClickCallBack		    mCallBack;
    private BannerView                      mBannerView;
    private String                          mBannerUrl          = "";
    /**
     * Created in the constructor, so its messages run on the constructing thread's looper; the
     * network callbacks post here rather than touching the indicators themselves.
     */
    private MyHandler						handler;

    public HomeTimelineView(Context context) {

        mContext = context;

        handler = new MyHandler();

        mPullToRefreshListView = new PullToRefreshListView(context);

        mListView = mPullToRefreshListView.getRefreshableView();

        mAdapter = new FriendsTimelineAdapter(context, mCallBack);
        // Scroll state changes on the list drive load-more through onScrollStateChanged.
        mListView.setOnScrollListener(this);
        mBannerView = new BannerView(context);

        mListView.setAdapter(mAdapter);

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Set at once, so a scroll to the bottom during this request does not also start a
                // load-more.
                loading = true;

                ResponseWrapper response = new HttpResponseWrapper() {
                    @Override
                    public void onSuccess(String successJson) {
                        try {

                            // The list is cleared before parsing, so a JSONException partway
                            // through leaves only the notes parsed so far.
                            mNotes.clear();

                            // optJSONArray returns null when "response" is missing or is not an
                            // array; length() then throws a NullPointerException. The empty
                            // handler below catches it, so the refresh message is not sent, but
                            // loading is still cleared.
                            JSONArray response = new JSONObject(successJson).optJSONArray("response");
                            int length = response.length();
                            for (int i = 0; i < length; i++) {
                                Note note = new Note(response.optJSONObject(i));
                                mNotes.add(note);
                            }

                            // The stored timeline is replaced only when the page has at least one
                            // note, so an empty answer keeps the old cache while the list on
                            // screen becomes empty.
                            if (mNotes.size() > 0) {
                                NoteManager.getInstance().clearByType(Note.class, "timeline");
                                NoteManager.getInstance().insert(mNotes);
                            }

                            mAdapter.setData(mNotes);

                            // Notifying the adapter and calling stopRefresh happen in MyHandler,
                            // not in this callback.
                            Message message = handler.obtainMessage();
                            message.what = REFRESH_RESPONSE;
                            handler.sendMessage(message);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {

                        }
                        // Reached after success or after either caught exception, which lets
                        // load-more run again.
                        loading = false;
                    }

                    @Override
                    public void onError(String errorJson) {
                        loading = false;
                        // Stops the refresh spinner even though the list is unchanged.
                        handler.sendEmptyMessage(REFRESH_RESPONSE);
                    }

                    @Override
                    public void onConnectedError(String exception) {
                        super.onConnectedError(exception);
                        // A connection error ends like a server error: loading is cleared and
                        // the spinner stops, instead of resending at once while offline.
                        onError(exception);
                    }
                };
                // Asks for 20 notes with max_id "0", the same cursor this view uses for the first
                // page.
                NoteManager.getInstance().getFriendsTimeline(20, special, "0", response);
                // Resets the cursor; loadMoreData recomputes it from the last note before each
                // use.
                max_id = "0";
            }
        });

        // Cached notes are shown first; the network refresh is started from this task's
        // onPostExecute.
        new CacheTask().execute();
    }

    /**
     * Reads the current user's stored timeline notes off the main thread. On the main thread it
     * then hands them to the adapter and, after 1000 ms, starts the refresh and the banner
     * request.
     */
    private class CacheTask extends AsyncTask<Void, Void, Void> {

        private List<Note> mCachedNotes;

        @Override
        protected Void doInBackground(Void... params) {

            Map<String, Object> args = new HashMap<String, Object>();
            args.put("type", "timeline");
            args.put("currentUserId", StaticCache.currentUserId);
            List<Note> notes = NoteManager.getInstance().queryByFields(args);
            int size = notes.size();
            for (int i = 0; i < size; i++) {
                Note note = notes.get(i);
                // parserObject runs for every stored note before any of them is shown.
                note.parserObject();
            }

            mCachedNotes = notes;

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The adapter gets mCachedNotes, not mNotes. mNotes stays empty until the first
            // refresh succeeds, so loadMoreData returns early until then.
            mAdapter.setData(mCachedNotes);
            mAdapter.notifyDataSetChanged();

            // A handler on the main looper, so startRefresh and the banner request run on the UI
            // thread after the delay.
            Handler refreshHandler = new Handler(Looper.getMainLooper());
            refreshHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshListView.startRefresh();
                    // 请求广告
                    HttpVellefenPlusService.getInstance().getTimelineBannerList(StaticCache.currentUserId,
                            new HttpResponseWrapper() {
                        @Override
                        public void onSuccess(String successJson) {
                            try {
                                // Takes the url of the first banner. An empty array makes
                                // getJSONObject(0) throw a JSONException, which is reported as
                                // message -100.
                                String url = new JSONObject(successJson).optJSONArray("response").getJSONObject(0)
                                        .getString("url");

                                // Message 100 carries the url to MyHandler, which stores it in
                                // mBannerUrl.
                                Message msg = handler.obtainMessage(100);
                                msg.obj = url;
                                handler.sendMessage(msg);

                            } catch (JSONException e) {

                                // Message -100 makes MyHandler show a short "failed" toast; the
                                // error paths below send the same message.
                                Message msg = handler.obtainMessage(-100);
                                handler.sendMessage(msg);

                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(String errorJson) {

                            Message msg = handler.obtainMessage(-100);
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onConnectedError(String exception) {
                            super.onConnectedError(exception);

                            Message msg = handler.obtainMessage(-100);
                            handler.sendMessage(msg);
                        }
                    });
                    refreshHandler.removeCallbacks(this);
                }
            }, 1000);

        }
    }

    public View getView() {
        return mPullToRefreshListView;
    }

    /**
     * Dispatches on msg.what. REFRESH_RESPONSE and LOADMORE_RESPONSE stop the matching indicator,
     * 2 removes the note at index arg1, 100 stores the banner url and -100 shows a toast.
     */
    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case REFRESH_RESPONSE:
            if (mAdapter != null && mPullToRefreshListView != null) {
                mAdapter.notifyDataSetChanged();
                mPullToRefreshListView.stopRefresh();
            }

                break;
            case LOADMORE_RESPONSE:
                if (mPullToRefreshListView != null) {
                    mPullToRefreshListView.stopLoadMore();
                }
                break;
            case 2:
                // An index at or beyond the size is ignored. For example, with 5 notes arg1 4
                // removes the last note and arg1 5 does nothing.
                if (mNotes != null && mAdapter != null && mNotes.size() > msg.arg1) {
                    mNotes.remove(msg.arg1);
                    mAdapter.setData(mNotes);
                    mAdapter.notifyDataSetChanged();
                }
                break;

            case 100:
                mBannerUrl = msg.obj.toString();
                break;
            case -100:
                Toast.makeText(mContext, "failed", Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }

    private void loadMoreData() {
        // With no notes there is no last id to page from, so no request is made.
        if (mNotes == null || mNotes.size() < 1) {
            return;
        }

        // Shows the footer indicator; LOADMORE_RESPONSE in MyHandler stops it.
        mPullToRefreshListView.startLoadMore(true);
        loading = true;
        // The cursor is the id of the last note held. For example, with 20 notes it is the id of
        // the note at index 19, and the up to 20 notes returned are appended after it.
        max_id = mNotes.get(mNotes.size() - 1).getNote_id();
        ResponseWrapper response = new HttpResponseWrapper() {
            @Override
            public void onSuccess(String successJson) {
                try {
                    JSONArray response = new JSONObject(successJson).optJSONArray("response");
                    int length = response.length();
                    for (int i = 0; i < length; i++) {
                        Note note = new Note(response.optJSONObject(i));
                        // Notes are appended without a duplicate check, so a note returned on two
                        // pages is listed twice.
                        mNotes.add(note);
                    }

                    mAdapter.setData(mNotes);
                    Message message = handler.obtainMessage();
                    message.what = LOADMORE_RESPONSE;
                    handler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // After a JSONException no LOADMORE_RESPONSE is sent, so the footer indicator is
                // not stopped here.
                loading = false;
            }

            @Override
            public void onError(String errorJson) {
                loading = false;
                handler.sendEmptyMessage(LOADMORE_RESPONSE);
            }

            @Override
            public void onConnectedError(String exception) {
                super.onConnectedError(exception);
                onError(exception);
            }
        };
        NoteManager.getInstance().getFriendsTimeline(20, special, max_id, response);

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
        // RequestManager.setLoad is true while touch scrolling or at rest and false during a
        // fling.
        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            RequestManager.setLoad(true);
            break;
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            if (!loading) {
                // Load-more runs only when the list comes to rest with its last row visible and no
                // request is out. For example, getCount() 20 with last visible position 19
                // triggers it.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    loadMoreData();
                }
            }
            RequestManager.setLoad(true);
            // Rows are rebound once scrolling stops, after setLoad(true) has been set again.
            mAdapter.notifyDataSetChanged();
            break;
        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            RequestManager.setLoad(false);
            break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

}
