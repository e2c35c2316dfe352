/*
 * Loads the direct-message list for fromId page by page into mMessages and caches the latest first
 * page. A refresh clears the maxId cursor, replaces mMessages with the response and saves that
 * page under a fixed key. Load-more passes the cursor and appends. After each successful merge,
 * resetArgs takes the id of the last entry as the next cursor. loadCache reads the saved page on a
 * separate thread and decorates each message before reporting it.
 */
package com.vellefen.plus.dataProvider;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.google.gson.reflect.TypeToken;
import com.key.Constant;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.plus.data.WPDataCache;
import com.vellefen.plus.model.WPDirectMessage;
import com.vellefen.plus.model.jsonModel.DirectMessageResponse;
import com.vellefen.plus.network.VellefenPlusApi;

import java.util.ArrayList;
import java.util.List;

public class DirectMessageProvider extends DataProvider {
    protected String fromId;
    protected String maxId = "";
    protected ArrayList<WPDirectMessage> mMessages = new ArrayList<WPDirectMessage>();

    public DirectMessageProvider(DataConsumer consumer, String from_id, String max_id) {
        super(consumer);
        fromId = from_id;
        maxId = max_id;
    }

    @Override
    public void doLoadNew() {
        // Because the cursor is cleared here, the constructor's max_id is only used by a load-more
        // that runs before any refresh.
        maxId = "";
        VellefenPlusApi.directMessageList(fromId, getLoadCount(), maxId, new RequestListener<DirectMessageResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A null error is ignored, so nothing is reported for that request.
                if (error != null) {
                    loadFinished(error.getMessage(), 10003);
                }
            }

            @Override
            public void onResponse(DirectMessageResponse response) {
                loadNewWPDirectMessage(response.mDirectMessage);
            }
        });
    }

    @Override
    public void doLoadMore() {
        VellefenPlusApi.directMessageList(fromId, getLoadCount(), maxId, new RequestListener<DirectMessageResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    loadFinished(error.getMessage(), 10004);
                }
            }

            @Override
            public void onResponse(DirectMessageResponse response) {
                loadMoreWPDirectMessage(response.mDirectMessage);
            }
        });
    }

    @Override
    public void loadCache() {
        super.loadCache();
        new Thread() {
            @Override
            public void run() {
                // Runs on a new worker thread, so loadFinished is called from that thread, not the
                // caller's.
                List<WPDirectMessage> cacheWPMessageList = (List<WPDirectMessage>) WPDataCache.getInstance().getDataByKey(getCacheKey(), new TypeToken<List<WPDirectMessage>>() {
                }.getType());

                // A missing entry is still reported, as null, with the same code as a hit.
                if (cacheWPMessageList == null) {
                    loadFinished(cacheWPMessageList, 10000);
                } else {
                    for (WPDirectMessage dm : cacheWPMessageList) {
                        dm.decorateContent();
                    }
                    loadFinished(cacheWPMessageList, 10000);
                }
            }
        }.start();
    }

    @Override
    protected int getLoadCount() {
        return 20;
    }

    @Override
    public String getRequestFilterTag() {
        return null;
    }

    @Override
    public String getCacheKey() {
        return "CACHE_KEY_USER_DM";
    }

    /**
     * 加载最新的私信，并将数据缓存下来
     */
    protected void loadNewWPDirectMessage(List<WPDirectMessage> response) {
        // A null response is reported with a null payload and leaves mMessages and the cursor
        // unchanged.
        if (mMessages == null || response == null) {
            loadFinished(null, 10003);
            return;
        }
        for (WPDirectMessage dm : response) {
            dm.decorateContent();
        }
        // A refresh replaces instead of merging: older pages are dropped before the new page is
        // added.
        mMessages.clear();
        mMessages.addAll(0, response);
        resetArgs();
        loadFinished(mMessages, 10001);

        // Written after the consumer is notified, and only the response page is saved, not pages
        // appended later by load-more.
        WPDataCache.getInstance().saveObjectToCacheByKey(response, getCacheKey());
    }

    /**
     * 加载更多的私信
     */
    protected void loadMoreWPDirectMessage(List<WPDirectMessage> response) {
        if (mMessages == null || response == null) {
            loadFinished(null, 10004);
            return;
        }
        for (WPDirectMessage dm : response) {
            dm.decorateContent();
        }
        // An empty page reports Constant.ERROR_NO_DATA and leaves both mMessages and maxId as they
        // were.
        if (response.size() == 0) {
            loadFinished(Constant.ERROR_NO_DATA, 10004);
            return;
        }
        mMessages.addAll(response);
        resetArgs();
        loadFinished(mMessages, 10002);
    }

    /**
     * Called after each successful merge. For example, after appending messages with ids a, b and
     * c, the next load-more asks from c's id.
     */
    public void resetArgs() {
        if (mMessages.size() > 0) {
            maxId = mMessages.get(mMessages.size() - 1).getId();
        } else {
            maxId = null;
        }
    }
}
