/*
 * Loads the notes that the user mFromId has liked. Each response carries an id list next to its
 * notes; mIds mirrors those ids in load order, replaced on a refresh and extended on load-more.
 * resetArgs derives the inherited sinId and maxId from the first and last entries of mIds, and
 * doLoadMore sends maxId as its cursor. The notes themselves are handed to the inherited
 * loadNewNotes and loadMoreNotes.
 */
package com.vellefen.plus.dataProvider;

import android.content.Context;

import com.android.wpvolley.RequestQueue;
import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.plus.model.jsonModel.HotTimeLineResponse;
import com.vellefen.plus.network.RequestManager;
import com.vellefen.plus.network.VellefenPlusApi;

import java.util.ArrayList;
import java.util.List;

public class MyLikePhotoProvider extends TimeLineProvider {

    /**
     * The 24 is replaced in the constructor by getLoadCount(), which this class does not override,
     * so the inherited value is the one sent.
     */
    private int count = 24;
    private Context mContext;
    private RequestQueue mQueue;
    private String mFromId;
    private List<String> mIds;

    public MyLikePhotoProvider(DataConsumer dataConsumer, Context mContext, RequestQueue mQueue, String fromId) {
        super(dataConsumer);
        mIds = new ArrayList<>();
        this.mContext = mContext;
        this.mQueue = mQueue;
        this.mFromId = fromId;
        count = getLoadCount();
        mQueue = RequestManager.getRequestQueue();
    }


    @Override
    public void doLoadNew() {
        VellefenPlusApi.getLikeNotes(mFromId, count, null, null, new RequestListener<HotTimeLineResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadFinished(error.getMessage(), 10003);
            }

            @Override
            public void onResponse(HotTimeLineResponse response) {
                // The cast requires getIds to return an ArrayList, or a ClassCastException is
                // thrown.
                ArrayList<String> newIds = (ArrayList<String>) response.getIds();
                mIds.clear();
                // Since the list was just cleared, inserting at index 0 gives the same order as
                // appending.
                mIds.addAll(0, newIds);
                loadNewNotes(response.getNotes());
            }
        });
    }

    @Override
    public void doLoadMore() {
        VellefenPlusApi.getLikeNotes(mFromId, count, null, maxId, new RequestListener<HotTimeLineResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadFinished(error.getMessage(), 10004);
            }

            @Override
            public void onResponse(HotTimeLineResponse response) {
                // Ids are appended, so the last entry of mIds belongs to the most recent page.
                mIds.addAll(response.getIds());
                loadMoreNotes(response.getNotes());
            }
        });
    }


    @Override
    public void clearConsumer() {
        super.clearConsumer();
    }

    @Override
    public void loadCache() {
        super.loadCache();
    }

    @Override
    public String getCacheKey() {
        return "CACHE_KEY_LIKE_NOTES_TIME_LINE";
    }

    //以已加载 id 列表的首尾作为分页参数
    @Override
    public void resetArgs() {
        // For example, mIds ["a","b","c"] gives sinId "a" and maxId "c". An empty list sets both
        // to null, and doLoadMore then sends null as its cursor.
        if (mIds.size() > 0) {
            sinId = mIds.get(0);
            maxId = mIds.get(mIds.size() - 1);
        } else {
            sinId = null;
            maxId = null;
        }
    }


}
