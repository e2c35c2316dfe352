/*
 * Pages through the list of users that one user follows, 20 per request, and forwards each reply
 * to the inherited loadNewUser or loadMoreUser. doLoadNew empties maxId before it asks. doLoadMore
 * reuses whatever the inherited maxId holds. mUserId is passed in both user-id positions of the
 * request.
 */
package com.vellefen.plus.dataProvider;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.plus.model.jsonModel.UsersResponse;
import com.vellefen.plus.network.VellefenPlusApi;

public class UserFollowingProvider extends UsersProvider {

    private String mUserId;

    public UserFollowingProvider(DataConsumer dataConsumer, String userId) {
        super(dataConsumer);
        mUserId = userId;
    }

    @Override
    protected int getLoadCount() {

        return 20;
    }

    @Override
    public void doLoadNew() {

        // Clearing the cursor is what makes this a request for the first page and not a
        // continuation.
        maxId = "";

        VellefenPlusApi.getUserFollowing(getLoadCount(), mUserId, mUserId, maxId, new RequestListener<UsersResponse>() {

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

        // The cursor is sent as it stands; on error, code 10004 is reported and maxId stays as it
        // was for the next attempt.
        VellefenPlusApi.getUserFollowing(getLoadCount(), mUserId, mUserId, maxId, new RequestListener<UsersResponse>() {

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
