/*
 * Loads the notes of one tag, identified by both name and id, and passes each page through the
 * shared TimeLineProvider handling. Alongside the notes it keeps the id list from each response: a
 * new load replaces it and a load-more appends to it. The constructor takes the shared request
 * queue, and clearConsumer releases it.
 */
package com.vellefen.plus.dataProvider;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.plus.model.jsonModel.TagTimeLineResponse;
import com.vellefen.plus.network.RequestManager;
import com.vellefen.plus.network.VellefenPlusApi;

import java.util.ArrayList;
import java.util.List;

public class TagNotesTimelIneProvider extends TimeLineProvider {
    /**
     * Ids from the tag responses, kept in the order the pages were received.
     */
    private List<String> mIds = new ArrayList<String>();
    private String mTagId;
    private String mTagName;

    public TagNotesTimelIneProvider(DataConsumer dataConsumer, String TagName,String TagId){
        super(dataConsumer);
        // The queue is fetched here and set back to null in clearConsumer.
        mQueue=RequestManager.getRequestQueue();
        mTagName=TagName;
        mTagId = TagId;
    }

    @Override
    public void doLoadNew() {
        // The fourth and fifth arguments are empty strings, so the first page is requested without
        // a cursor.
        VellefenPlusApi.getTagNotes(mTagName, mTagId, getLoadCount(), "", "",
                new RequestListener<TagTimeLineResponse>() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadFinished(error.getMessage(), 10003);
                    }

                    @Override
                    public void onResponse(TagTimeLineResponse response) {
                        loadNewNotes(response.getNotes());
                        List<String> newIds = response.getIds();
                        // The refreshed ids replace the old ones, after loadNewNotes has already
                        // notified the consumer.
                        mIds.clear();
                        mIds.addAll(newIds);
                    }
                });
    }

    @Override
    @SuppressWarnings("unchecked")
    public void doLoadMore(){
        // The fifth argument is maxId, the id of the last held note, so the timeline continues
        // after it.
        VellefenPlusApi.getTagNotes(mTagName, mTagId, getLoadCount(),
                "", maxId,
                new RequestListener<TagTimeLineResponse>() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadFinished(error.getMessage(), 10004);
                    }

                    @Override
                    public void onResponse(TagTimeLineResponse response) {
                        loadMoreNotes(response.getNotes());
                        // Ids are appended after loadMoreNotes has already notified the consumer,
                        // in the same order of steps as doLoadNew.
                        mIds.addAll(response.getIds());
                    }
                });
    }

    /**
     * The key includes the tag id and name, so each tag timeline reads and writes its own cache
     * entry, also when a tag is opened by name only.
     */
    @Override
    public String getCacheKey() {
        return "CACHE_KEY_TAG_NOTES_TIME_LINE" + mTagId + "_" + mTagName;
    }

    @Override
    public void loadCache(){
        // Uses the base loadCache unchanged, with the per-tag key below.
        super.loadCache();
    }

    @Override
    public void clearConsumer() {
        super.clearConsumer();
        mQueue=null;
    }
}
