/*
 * Loads the timeline of messages that mention a user, with a cached first page, refresh and
 * paging. loadCache reads the saved list on a background thread. doLoadNew fetches from mSinceId
 * and replaces both mAtmeMessageList and the cache. doLoadMore fetches below maxId and appends.
 * loadComplete decorates each fetched message and moves maxId to the id of the last one, which the
 * next doLoadMore sends.
 */
package com.vellefen.plus.dataProvider;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.google.gson.reflect.TypeToken;
import com.key.Constant;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.plus.data.WPDataCache;
import com.vellefen.plus.model.WPMessage;
import com.vellefen.plus.model.jsonModel.MessageResponse;
import com.vellefen.plus.network.VellefenPlusApi;

import java.util.List;

public class AtmeMsgTimelineProvider extends DataProvider {
    /**
     * mSinceId is sent as the since id on every doLoadNew. Only maxId is advanced, by
     * loadComplete.
     */
    private String mSinceId = "0";
    private String maxId = "0";
    private List<WPMessage> mAtmeMessageList;

    private String mUserId;

    public AtmeMsgTimelineProvider(String userId, DataConsumer dataConsumer) {
        super(dataConsumer);
        mUserId = userId;
    }

    @Override
    public void loadCache() {
        super.loadCache();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Cached messages are decorated before they are shown, the same as fetched ones.
                // An absent or empty cache reports nothing.
                List<WPMessage> list = (List<WPMessage>) WPDataCache.getInstance().getDataByKey(getCacheKey(), new TypeToken<List<WPMessage>>() {
                }.getType());
                if (list != null && !list.isEmpty()) {
                    for (WPMessage msg : list) {
                        msg.decorateContent();
                    }
                    loadFinished(list, 10000);
                }
            }
        }).start();
    }


    @Override
    public void doLoadNew() {
        VellefenPlusApi.getAtmeNotifyMessage(mUserId, getLoadCount(), mSinceId, "0", new RequestListener<MessageResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadFinished(error.getMessage(), 10003);
            }

            @Override
            public void onResponse(final MessageResponse response) {
                final List<WPMessage> msgList = response.messageList;
                // An empty refresh reports the list already held again, with status 10001, and
                // leaves the cache untouched. Before any successful load that list is null.
                if (msgList != null && !msgList.isEmpty()) {
                    loadComplete(msgList);
                    mAtmeMessageList = msgList;
                    loadFinished(msgList, 10001);
                    // Only the newest page is saved, so the cache holds just the page from the
                    // last non-empty refresh.
                    WPDataCache.getInstance().saveObjectToCacheByKey(msgList, getCacheKey());
                } else loadFinished(mAtmeMessageList, 10001);
            }
        });
    }

    @Override
    public void doLoadMore() {
        VellefenPlusApi.getAtmeNotifyMessage(mUserId, getLoadCount(), "0", maxId, new RequestListener<MessageResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadFinished(error.getMessage(), 10004);
            }

            @Override
            public void onResponse(MessageResponse response) {
                final List<WPMessage> msgList = response.messageList;
                if (msgList != null && !msgList.isEmpty()) {
                    loadComplete(msgList);
                    // A page that arrives before any refresh becomes the list. Later pages are
                    // appended to it, so the list grows with each load-more.
                    if (mAtmeMessageList == null) mAtmeMessageList = msgList;
                    else
                        mAtmeMessageList.addAll(msgList);
                    loadFinished(mAtmeMessageList, 10002);
                } else {
                    // An empty page ends paging: hasMore is cleared and Constant.ERROR_NO_DATA is
                    // reported.
                    hasMore = false;
                    loadFinished(Constant.ERROR_NO_DATA, 10004);
                }
            }
        });
    }

    @Override
    protected int getLoadCount() {
        return 20;
    }

    @Override
    public String getRequestFilterTag() {
        return this.toString();
    }

    @Override
    public String getCacheKey() {
        return "CACHE_KEY_USER_MSG_AT";
    }

    private void loadComplete(List<WPMessage> notes) {
        for (WPMessage msg : notes) msg.decorateContent();
        if (notes.size() <= 0) {
            hasMore = false;
        } else {
            hasMore = true;
            // The last message's id becomes the bound for the next page. For a page of 20, the id
            // of element 19 becomes maxId.
            maxId = notes.get(notes.size() - 1).getMsgId();
        }
    }
}
