/*
 * Fetches the full topic list in one request of up to 100 items and caches each successful reply
 * under a fixed key. loadCache first reports any cached list with code 10000 and then always
 * starts a network load. The consumer can therefore get two results, the cached one and the fresh
 * one with 10001. There is no paging.
 */
package com.vellefen.plus.dataProvider;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.google.gson.reflect.TypeToken;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.plus.data.WPDataCache;
import com.vellefen.plus.model.WPTopic;
import com.vellefen.plus.model.jsonModel.TopicResponse;
import com.vellefen.plus.network.VellefenPlusApi;

import java.util.ArrayList;
import java.util.List;

public class TopicPlusProvider extends DataProvider {

    public TopicPlusProvider(DataConsumer dataConsumer) {
        super(dataConsumer);
    }

    @Override
    protected int getLoadCount() {
        return 100;
    }

    @Override
    public String getRequestFilterTag() {
        return toString();
    }

    @Override
    public String getCacheKey() {

        return "CACHE_KEY_TOPIC_LIST";
    }
    @Override
    public void doLoadNew() {
        // The base doLoadNew runs before the request is sent.
        super.doLoadNew();

        VellefenPlusApi.getTopicList(getLoadCount(), new RequestListener<TopicResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadFinished(error.getMessage(), 10003);
            }

            @Override
            public void onResponse(TopicResponse topicRes) {
                LogUtil.d(topicRes.toJson());
                @SuppressWarnings("unchecked")
                ArrayList<WPTopic> topicList = (ArrayList<WPTopic>) topicRes.getmTopics();
                // The fresh list overwrites the cache before the consumer is notified.
                WPDataCache.getInstance().saveObjectToCacheByKey(topicList, getCacheKey());
                loadFinished(topicList, 10001);
            }
        });
    }


    @Override
    public void loadCache() {
        super.loadCache();
        // show cached topics first, then refresh from the network
         List<WPTopic> cache = (List<WPTopic>) WPDataCache.getInstance().
                 getDataByKey(getCacheKey(), new TypeToken<List<WPTopic>>(){}.getType());
         // A cached empty list is still reported; only a missing entry is skipped.
         if(cache != null){
             loadFinished(cache, 10000);
        }
        // Runs whether or not a cached list was found.
        loadNew();
    }
}
