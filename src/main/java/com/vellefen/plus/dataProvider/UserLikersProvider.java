/*
 * Pages through the liker list that getUserLikers returns for the note given by mNoteId, 20 per
 * request, together with the from id and user id supplied at construction. A refresh clears maxId
 * and passes the reply to loadNewUser. Load-more resends the current maxId and passes the reply to
 * loadMoreUser. Both failure paths report the error message, with 10003 for a refresh and 10004
 * for load-more.
 */
package com.vellefen.plus.dataProvider;

import android.content.Context;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.plus.model.jsonModel.UsersResponse;
import com.vellefen.plus.network.VellefenPlusApi;

public class UserLikersProvider extends UsersProvider {

    private String mUserId;
    private String mNoteId ;

    private String mFromId;
    private Context mContext;

    /**
     * The constructor takes its arguments in the order userId, context, fromId, noteId, but the
     * request takes fromId, noteId, userId, so callers must keep the order straight.
     */
    public UserLikersProvider(DataConsumer dataConsumer, String userId, Context context,
            String mFromId, String mNoteId) {
        super(dataConsumer);
        mUserId = userId;
        this.mContext = context;
        this.mFromId = mFromId;
        this.mNoteId = mNoteId;
    }

    @Override
    protected int getLoadCount() {

        return 20;
    }

    @Override
    public void doLoadNew() {

        // An empty cursor asks for the first page of likers.
        maxId = "";

        VellefenPlusApi.getUserLikers(mFromId,mNoteId,
                mUserId, getLoadCount(), maxId, new RequestListener<UsersResponse>() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        loadFinished(error.getMessage(), 10003);
                    }

                    @Override
                    public void onResponse(UsersResponse response) {

                        loadNewUser(response);
                    }
                });

    }

    @Override
    public void doLoadMore() {

        // Uses the same from, note and user ids as the refresh; only maxId differs between the two
        // requests.
        VellefenPlusApi.getUserLikers(mFromId,mNoteId,
                mUserId, getLoadCount(), maxId, new RequestListener<UsersResponse>() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        loadFinished(error.getMessage(), 10004);
                    }

                    @Override
                    public void onResponse(UsersResponse response) {

                        loadMoreUser(response);
                    }
                });

    }

}
