/*
 * Loads the notes of one party topic for a given user. doLoadNew asks for the first page with
 * empty cursors. doLoadMore sends the inherited maxId. resetArgs sets that maxId, together with
 * sinId, from the getMaxId values of the first and last inherited notes. The notes go to the
 * inherited loadNewNotes and loadMoreNotes.
 */
package com.vellefen.plus.dataProvider;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.plus.model.jsonModel.PartyNotesResponse;
import com.vellefen.plus.network.VellefenPlusApi;

public class PartyTimeLineProvider extends TimeLineProvider {

    private String mTopicId;
    private String mUserId;

    public PartyTimeLineProvider(DataConsumer dataConsumer, String topicId, String userId) {
        super(dataConsumer);
        mTopicId = topicId;
        mUserId = userId;
    }

    @Override
    public void doLoadNew() {
        // The 0 and the first empty string stay fixed in both loads. Only the last string carries
        // a cursor, in doLoadMore.
        VellefenPlusApi.partyTopNotes(mUserId, mTopicId, 0, getLoadCount(),
                "", "", new RequestListener<PartyNotesResponse>() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadFinished(error.getMessage(), 10003);
                    }

                    @Override
                    public void onResponse(PartyNotesResponse response) {
                        loadNewNotes(response.getNotes());
                    }
                });
    }

    @Override
    public void doLoadMore() {
        VellefenPlusApi.partyTopNotes(mUserId, mTopicId, 0, getLoadCount(),
                "", maxId, new RequestListener<PartyNotesResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadFinished(error.getMessage(), 10004);
            }

            @Override
            public void onResponse(PartyNotesResponse response) {
                loadMoreNotes(response.getNotes());
            }
        });
    }

    @Override
    public String getCacheKey() {
        // The key does not contain mTopicId, so every topic uses the same cache entry.
        return "CACHE_KEY_TOPIC_NOTES_TIME_LINE";
    }

    @Override
    public void loadCache() {
        super.loadCache();
    }


    @Override
    public void clearConsumer() {
        super.clearConsumer();
        // Besides the inherited cleanup, this drops the inherited request-queue reference.
        mQueue = null;
    }

    @Override
    public void resetArgs() {
        // The cursors come from the notes' own getMaxId values. For example, notes whose values
        // are "90" … "40" give sinId "90" and maxId "40", and an empty list gives null for both.
        if (mNotes.size() > 0) {
            sinId = mNotes.get(0).getMaxId();
            maxId = mNotes.get(mNotes.size() - 1).getMaxId();
        } else {
            sinId = null;
            maxId = null;
        }
    }

}
