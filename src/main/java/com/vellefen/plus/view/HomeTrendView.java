/*
 * Shows a pull-to-refresh list of friends-feed messages, message type 4. A CacheTask first fills
 * the adapter from the local store and then clears loading. After that, a pull or loadData fetches
 * 20 items and replaces both mMessages and the stored type-4 messages. Each refresh posts
 * FIRST_RESPONSE to MyHandler, which stops the spinner and redraws. While loading is true, a pull
 * sends no request and only stops the spinner.
 */
package com.vellefen.plus.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.vellefen.plus.adapter.FriendsFeedAdapter;
import com.vellefen.plus.manager.MessageManager;
import com.vellefen.plus.model.Message;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.view.pull.refresh.PullToRefreshBase;
import com.vellefen.plus.view.pull.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeTrendView implements AbsListView.OnScrollListener {

    private static final int FIRST_RESPONSE      = 1;
    private static final int LOADMORE_RESPONSE   = 2;

    private ListView          mListView;
    public PullToRefreshListView mPullToRefreshListView;
    /**
     * Starts true and is cleared by CacheTask; it is true again while a refresh request is out,
     * which blocks overlapping refreshes.
     */
    private boolean loading  = true;
    private FriendsFeedAdapter mAdapter;
    /**
     * Replaced in full on each successful refresh.
     */
    private List<Message>       mMessages         = new ArrayList<Message>();
    private String max_id = "0";
    private MyHandler handler;

    public HomeTrendView(final Context context) {
        // The adapter starts with null data; CacheTask supplies the cached messages.
        mAdapter = new FriendsFeedAdapter(null, LayoutInflater.from(context));
        mPullToRefreshListView = new PullToRefreshListView(context);
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setAdapter(mAdapter);

        handler = new MyHandler();

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // If the cache is still loading or a request is out, the pull only stops its
                // spinner through FIRST_RESPONSE.
                if (!loading) {
                    ResponseWrapper response = new HttpResponseWrapper() {
                        @Override
                        public void onSuccess(String successJson) {
                            try {

                                JSONObject wrapper = new JSONObject(successJson);
                                JSONArray friendsFeedArray = wrapper.optJSONArray("response");

                                // Items are parsed into a separate list first, so a JSONException
                                // partway through leaves both mMessages and the store untouched.
                                List<com.vellefen.plus.model.Message> downloadFriendsFeedList = new ArrayList<Message>();

                                // message type 4: friends feed
                                for (int i = 0; i < friendsFeedArray.length(); i++) {
                                    // getJSONObject throws on an element that is not an object,
                                    // which drops the whole page.
                                    Message each = new Message(friendsFeedArray.getJSONObject(i), 4);
                                    downloadFriendsFeedList.add(each);
                                }

                                mMessages.clear();
                                mMessages.addAll(downloadFriendsFeedList);

                                // The stored type-4 messages are replaced even when the page is
                                // empty, so an empty answer also empties the cache.
                                MessageManager.getInstance().clearByType(Message.class, 4);
                                MessageManager.getInstance().insert(downloadFriendsFeedList);

                                mAdapter.setData(mMessages);

                                android.os.Message msg = handler.obtainMessage();
                                msg.what = FIRST_RESPONSE;
                                handler.sendMessage(msg);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            loading = false;
                        }

                        @Override
                        public void onError(String errorJson) {
                            loading = false;
                            handler.sendEmptyMessage(FIRST_RESPONSE);
                        }

                        @Override
                        public void onConnectedError(String exception) {
                            super.onConnectedError(exception);
                            // A connection error ends like a server error, instead of resending
                            // at once while offline.
                            onError(exception);
                        }
                    };
                    // Always requests the first 20 items with cursor "0"; max_id is not used.
                    MessageManager.getInstance().getFriendsTrend(20, "0", response);
                    loading = true;
                } else {
                    handler.sendEmptyMessage(FIRST_RESPONSE);
                }
            }
        });

        new CacheTask().execute();
    }

    public View getView() {
        return mPullToRefreshListView;
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case FIRST_RESPONSE:
                mPullToRefreshListView.stopRefresh();
                mAdapter.notifyDataSetChanged();
                break;
            case LOADMORE_RESPONSE:
                mPullToRefreshListView.stopLoadMore();
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * getCache runs off the main thread, and the adapter receives its data there. onPostExecute
     * then notifies the adapter on the main thread and clears loading so refreshes can start.
     */
    private class CacheTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            List<Message> messages = getCache();
            mAdapter.setData(messages);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            mAdapter.notifyDataSetChanged();
            loading = false;
        }

    }

    private List<Message> getCache() {
        List<Message> friendsFeeds = MessageManager.getInstance().queryByType(Message.FRIENDSFEED_TYPE);
        // A null or empty result is returned as it is, without parsing.
        if (friendsFeeds != null && friendsFeeds.size() > 0) {
            int size = friendsFeeds.size();
            for (int i = 0; i < size; i++) {
                Message each = friendsFeeds.get(i);
                each.parserObject();
            }
        }

        return friendsFeeds;
    }

    /**
     * Public entry that puts the list into its refresh state.
     */
    public void loadData() {
        mPullToRefreshListView.startRefresh();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

}
