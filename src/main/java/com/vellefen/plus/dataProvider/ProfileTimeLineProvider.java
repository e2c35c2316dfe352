/*
 * Loads one user's notes timeline through the notes API and feeds each page into the shared
 * TimeLineProvider handling, which decorates notes, stores them and notifies the consumer.
 * doLoadNew fetches the first page with no cursor, and doLoadMore fetches the page after maxId,
 * the id of the last note currently held. Only the signed-in user's own timeline gets a cache key.
 * loadCache reads that entry on a background thread before deciding whether to go to the network.
 */
package com.vellefen.plus.dataProvider;

import android.content.Context;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.google.gson.reflect.TypeToken;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.plus.data.WPDataCache;
import com.vellefen.plus.model.WPNote;
import com.vellefen.plus.model.jsonModel.TimeLineResponse;
import com.vellefen.plus.network.VellefenPlusApi;
import com.vellefen.plus.system.AccountStore;

import java.util.List;

public class ProfileTimeLineProvider extends TimeLineProvider{

    /**
     * The user whose notes are requested; it is also compared with the signed-in uid to decide
     * whether to cache.
     */
    private String mUserId;
    /**
     * Passed unchanged as the first argument of every getUserNotes call.
     */
    private String mFromId;
    private Context mContext;

    public ProfileTimeLineProvider(DataConsumer consumer, Context context, String from, String uid){
        super(consumer);
        mContext=context;
        mFromId=from;
        mUserId=uid;
    }

    @Override
    public void doLoadNew() {
        // Both cursor arguments are null, so the request asks for the newest page, and a success
        // replaces the whole list through loadNewNotes.
        VellefenPlusApi.getUserNotes(mFromId, mUserId, null,
                null, getLoadCount(), new RequestListener<TimeLineResponse>() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadFinished(error.getMessage(), 10003);
                    }
                    @Override
                    public void onResponse(TimeLineResponse response) {
                        loadNewNotes(response.getNotes());
                    }
                });
    }

    @Override
    public void doLoadMore() {
        // maxId is set by resetArgs after each load, so each call continues from the last note
        // already held.
        VellefenPlusApi.getUserNotes(mFromId, mUserId, null,
                maxId, getLoadCount(),
                new RequestListener<TimeLineResponse>() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadFinished(error.getMessage(), 10004);
                    }

                    @Override
                    public void onResponse(TimeLineResponse response) {
                        loadMoreNotes(response.getNotes());
                    }
                });
    }


    protected int getLoadCount(){
        return 24;
    }

    @Override
    public String getCacheKey() {
        // only the current user's own timeline is cached
        if(mUserId.equals(AccountStore.getCurUid(mContext))){
            return "CACHE_KEY_USER_TIME_LINE";
        }
        return null;
    }

    @Override
    public void loadCache(){
        // Runs off the calling thread, and unlike the base loadCache, an empty cached list is not
        // treated as missing: it is passed to loadNewNotes as is.
        new Thread(new Runnable() {
            @Override
            public void run() {
                isLoading=true;
                List<WPNote> cache=(List<WPNote>) WPDataCache.getInstance().getDataByKey(getCacheKey(), new TypeToken<List<WPNote>>(){}.getType());
                // Only a null result clears isLoading and starts a network load.
                if (cache == null){
                    isLoading = false;
                    loadNew();
                }else {
                    loadNewNotes(cache);
                }
            }
        }).start();

    }

    @Override
    public void clearConsumer() {
        super.clearConsumer();
        // Drops the context reference once the consumer is detached.
        mContext=null;
    }
}
