/*
 * Loads the notification messages of one user in pages of 20. loadCache reads the last saved list
 * on a worker thread. doLoadNew fetches the newest page, replaces mAllMessageList and saves that
 * page to WPDataCache. doLoadMore pages backwards from maxId and appends. loadComplete decorates
 * each message and moves maxId to the last message of the page; it runs before a page is
 * published, so every load after the first continues from the end of what is already shown.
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

public class MessageTimelineProvider extends DataProvider {

    /**
     * Null until the first non-empty page arrives. doLoadNew replaces it, doLoadMore extends it,
     * and the same object is passed to loadFinished.
     */
    private List<WPMessage> mAllMessageList;
    /**
     * Nothing in this class changes this value, so doLoadNew always asks for the newest page.
     */
    private String mSinceId = "0";
    /**
     * Starts at "0" and is then set by loadComplete to the id of the last message of the latest
     * page.
     */
    private String maxId = "0";
    private String mUserId;

    public MessageTimelineProvider(String userId, DataConsumer dataConsumer) {
        super(dataConsumer);
        mUserId = userId;
    }

    @Override
    public void loadCache() {
        super.loadCache();
        // The cache is read off the calling thread, and loadFinished is called from this worker
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<WPMessage> cacheWPMessageList =
                        (List<WPMessage>) WPDataCache.getInstance()
                                .getDataByKey(getCacheKey(), new TypeToken<List<WPMessage>>() {
                                }.getType());
                // A missing or empty cache is still reported with code 10000, so the consumer gets
                // an answer either way. Only a non-empty list needs decorating first.
                if (cacheWPMessageList == null || cacheWPMessageList.isEmpty()) {
                    loadFinished(cacheWPMessageList, 10000);
                    return;
                } else {
                    for (WPMessage notifyFeed : cacheWPMessageList) {
                        notifyFeed.decorateContent();
                    }
                }
                loadFinished(cacheWPMessageList, 10000);
            }
        }).start();
    }

    @Override
    public void doLoadNew() {
        VellefenPlusApi.getAllNotifyMessage(mUserId,
                getLoadCount(), mSinceId, "0", new RequestListener<MessageResponse>() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loadFinished(error.getMessage(), 10003);
            }

            @Override
            public void onResponse(MessageResponse response) {
                List<WPMessage> messageList = response.messageList;
                // An empty refresh reports the existing list unchanged, possibly null, and leaves
                // the cache as it was.
                if (messageList == null || messageList.isEmpty()) {
                    loadFinished(mAllMessageList, 10001);
                    return;
                }
                // This runs before the list is published. For example, a page ending with message
                // id "812" makes the next doLoadMore send "812" as the max id.
                loadComplete(messageList);
                mAllMessageList = messageList;
                loadFinished(messageList, 10001);

                //缓存新数据
                WPDataCache.getInstance().saveObjectToCacheByKey(messageList, getCacheKey());
            }
        });
    }

    @Override
    public void doLoadMore() {
        VellefenPlusApi.getAllNotifyMessage(mUserId,
                getLoadCount(), "0", maxId, new RequestListener<MessageResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadFinished(error.getMessage(), 10004);
            }

            @Override
            public void onResponse(MessageResponse response) {
                List<WPMessage> messageList = response.messageList;
                if (messageList == null || messageList.isEmpty()) {
                    // An empty page ends paging and reports Constant.ERROR_NO_DATA with code
                    // 10004.
                    hasMore = false;
                    loadFinished(Constant.ERROR_NO_DATA, 10004);
                    return;
                }
                loadComplete(messageList);

                // If no refresh has filled the list yet, this page becomes the whole list.
                if (mAllMessageList == null) {
                    mAllMessageList = messageList;
                } else {
                    mAllMessageList.addAll(messageList);
                }
                loadFinished(mAllMessageList, 10002);
            }
        });
    }


    @Override
    protected int getLoadCount() {
        return 20;
    }

    @Override
    public String getRequestFilterTag() {
        return toString();
    }

    @Override
    public String getCacheKey() {
        return "CACHE_KEY_USER_MSG_ALL";
    }


    /**
     * Every message is decorated first. Then hasMore and maxId are set from the page size and its
     * last element.
     */
    private void loadComplete(List<WPMessage> messageList) {
        for (WPMessage notifyFeed : messageList) {
            notifyFeed.decorateContent();
        }

        if (messageList.size() <= 0) {
            hasMore = false;
        } else {
            hasMore = true;
            maxId = messageList.get(messageList.size() - 1).getMsgId();
        }
    }


}
