/*
 * Loads the notes timeline for one user id and tag id, and passes each reply to the inherited
 * loadNewNotes or loadMoreNotes. A refresh sends both cursor arguments empty. Load-more sends the
 * inherited maxId as the last cursor and keeps the other one empty. The cache key is built from
 * both ids. clearConsumer also sets the inherited mQueue to null.
 */
package com.vellefen.plus.dataProvider;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.plus.model.jsonModel.UserTagTimeLineResponse;
import com.vellefen.plus.network.VellefenPlusApi;

public class UserTagsTimeLineProvider extends TimeLineProvider {

    private String mTagId;
    private String mUserId;

    public UserTagsTimeLineProvider(DataConsumer dataConsumer, String tag_id, String user_id) {
        super(dataConsumer);

        mTagId = tag_id;
        mUserId = user_id;
    }

    @Override
    public void doLoadNew() {

        // Both cursor arguments are empty strings, so no position is sent and the refresh is not
        // tied to earlier pages.
        VellefenPlusApi.getUserTagTimeLine(mUserId, mTagId, getLoadCount(), "", "", new RequestListener<UserTagTimeLineResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {

                loadFinished(error.getMessage(), 10003);
            }

            @Override
            public void onResponse(UserTagTimeLineResponse response) {

                loadNewNotes(response.getNotes());

            }
        });

    }

    @Override
    public void doLoadMore() {

        // Only the second cursor carries a value; a failure reports code 10004 and leaves maxId
        // for a retry.
        VellefenPlusApi.getUserTagTimeLine(mUserId, mTagId, getLoadCount(), "", maxId, new RequestListener<UserTagTimeLineResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {

                loadFinished(error.getMessage(), 10004);
            }

            @Override
            public void onResponse(UserTagTimeLineResponse response) {

                loadMoreNotes(response.getNotes());
            }
        });
    }

    /**
     * For user "u1" and tag "t2" the key is CACHE_KEY_TAG_NOTES_TIME_LINE_u1_t2; a null id is
     * written as "null" by string concatenation.
     */
    @Override
    public String getCacheKey() {

        // The key is per user and tag, so each timeline keeps its own cache entry.
        return "CACHE_KEY_TAG_NOTES_TIME_LINE_" + mUserId + "_" + mTagId;
    }

    @Override
    public void loadCache() {

        super.loadCache();
    }


    @Override
    public void clearConsumer() {

        super.clearConsumer();

        // mQueue is set to null only after the superclass has cleared the consumer.
        mQueue = null;
    }

}
