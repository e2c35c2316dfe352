/*
 * Pages through a user's friend feed of notifications, 30 per request, and keeps the pages
 * gathered so far in mExitNotifyFeedList. A refresh requests from "0", replaces the list with the
 * first page and caches it. Load-more requests from maxId and appends. loadComplete decorates each
 * item and advances maxId only for pages of at least 18 items. loadCache reads the cached first
 * page on a worker thread.
 */
package com.vellefen.plus.dataProvider;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.google.gson.reflect.TypeToken;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.plus.data.WPDataCache;
import com.vellefen.plus.model.WPNotifyFeed;
import com.vellefen.plus.model.jsonModel.FriendFeedResponse;
import com.vellefen.plus.network.VellefenPlusApi;

import java.util.List;

public class FriendFeedTimelineProvider extends DataProvider {
    private String mUserId;
    /**
     * Starts at "0"; only loadComplete moves it, to the id of the last item of a page with 18 or
     * more entries.
     */
    private String maxId = "0";
    /**
     * Holds the items shown so far. A refresh replaces it with the response list itself, and
     * load-more appends to that list.
     */
    private List<WPNotifyFeed> mExitNotifyFeedList;

    public FriendFeedTimelineProvider(DataConsumer consumer, String userId) {
        super(consumer);
        mUserId = userId;
    }

    @Override
    public void loadCache() {
        super.loadCache();
        new Thread(new Runnable() {

            @Override
            public void run() {
                List<WPNotifyFeed> cacheNotifyFeedList = (List<WPNotifyFeed>) WPDataCache.getInstance()
                        .getDataByKey(getCacheKey(), new TypeToken<List<WPNotifyFeed>>() {
                        }.getType());

                // Cached items are decorated before they are reported; an empty or missing cache
                // is reported as it is, with the same code.
                if (cacheNotifyFeedList != null && !cacheNotifyFeedList.isEmpty()) {
                    for (WPNotifyFeed notifyFeed : cacheNotifyFeedList) {
                        notifyFeed.decorateContent();
                    }
                    loadFinished(cacheNotifyFeedList, 10000);
                } else {
                    loadFinished(cacheNotifyFeedList, 10000);
                }

            }
        }).start();

    }

    @Override
    public void doLoadNew() {
        VellefenPlusApi.getFriendFeedTimeLine(mUserId, getLoadCount(), "0", new RequestListener<FriendFeedResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadFinished(error.getMessage(), 10003);
            }

            @Override
            public void onResponse(FriendFeedResponse response) {
                List<WPNotifyFeed> notifyFeedList = response.notifyFeedList;
                if (notifyFeedList != null && !notifyFeedList.isEmpty()) {
                    loadComplete(notifyFeedList);
                    // This replaces the value loadComplete just set: a page must exceed 18 items
                    // (30 × 0.6) to keep hasMore true.
                    hasMore = notifyFeedList.size() > getLoadCount() * 0.6;
                    mExitNotifyFeedList = notifyFeedList;
                    loadFinished(notifyFeedList, 10001);
                    // Only the refreshed first page is written to the cache, after the consumer
                    // has been told.
                    WPDataCache.getInstance().saveObjectToCacheByKey(notifyFeedList, getCacheKey());
                } else {
                    // An empty refresh keeps the earlier list and reports it again; that list is
                    // null if no page has arrived yet.
                    loadFinished(mExitNotifyFeedList, 10001);
                }
            }
        });
    }

    @Override
    public void doLoadMore() {
        VellefenPlusApi.getFriendFeedTimeLine(mUserId, getLoadCount(), maxId, new RequestListener<FriendFeedResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadFinished(error.getMessage(), 10004);
            }

            @Override
            public void onResponse(FriendFeedResponse response) {
                List<WPNotifyFeed> notifyFeedList = response.notifyFeedList;
                if (notifyFeedList != null && !notifyFeedList.isEmpty()) {
                    loadComplete(notifyFeedList);
                    // The first page to arrive becomes the list itself, and later pages are
                    // appended to it.
                    if (mExitNotifyFeedList == null)
                        mExitNotifyFeedList = notifyFeedList;
                    else
                        mExitNotifyFeedList.addAll(notifyFeedList);
                    hasMore = notifyFeedList.size() > getLoadCount() * 0.6;
                    loadFinished(mExitNotifyFeedList, 10002);
                } else {
                    // An empty page stops further paging and re-reports the existing list.
                    hasMore = false;
                    loadFinished(mExitNotifyFeedList, 10002);
                }
            }
        });
    }

    @Override
    protected int getLoadCount() {
        return 30;
    }

    @Override
    public String getRequestFilterTag() {
        return this.toString();
    }

    @Override
    public String getCacheKey() {
        return "CACHE_KEY_FRIEND_FEED";
    }

    /**
     * Runs before a page is stored, so every item kept in the list has been decorated.
     */
    private void loadComplete(List<WPNotifyFeed> notifyFeedList) {
        for (WPNotifyFeed notifyFeed : notifyFeedList) {
            notifyFeed.decorateContent();
        }
        // For example, 17 items sets hasMore false and keeps maxId, while 18 or more sets it true
        // and takes the last item's id as the next cursor.
        if (notifyFeedList.size() < getLoadCount() * 0.6) {
            hasMore = false;
        } else {
            hasMore = true;
            maxId = notifyFeedList.get(notifyFeedList.size() - 1).id;
        }
    }

}
