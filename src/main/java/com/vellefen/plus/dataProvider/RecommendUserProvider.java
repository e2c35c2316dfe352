/*
 * Fetches one list of recommended hot users for a user id and reports it to the consumer in a
 * single callback, with no paging and no cache key.
 */
package com.vellefen.plus.dataProvider;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.plus.model.WPUser;
import com.vellefen.plus.model.jsonModel.AddFriendsUserResponse;
import com.vellefen.plus.network.VellefenPlusApi;

import java.util.ArrayList;
import java.util.List;

public class RecommendUserProvider extends DataProvider{
    private String mUserId;
    /**
     * Keeps the most recent non-empty list of hot users; the next non-empty response replaces it.
     */
    protected List<WPUser> mUsers=new ArrayList<WPUser>();
    public RecommendUserProvider(DataConsumer dataConsumer, String userId){
        super(dataConsumer);

        this.mUserId=userId;
    }



    @Override
    protected int getLoadCount() {
        return 20;
    }

    @Override
    public String getRequestFilterTag() {
        return null;
    }

    @Override
    public String getCacheKey() {

        return null;
    }

    @Override
    public void doLoadNew() {
        VellefenPlusApi.getRecommendHotUsers(mUserId, new RequestListener<AddFriendsUserResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadFinished(error.getMessage(), 10003);
            }

            @Override
            public void onResponse(AddFriendsUserResponse response) {
                loadNewUser(response);
            }
        });
    }

    /**
     * The list is cleared only when the reply has users, so an empty reply re-reports whatever was
     * held before; with 5 held users and 12 returned, the consumer gets exactly the 12.
     */
    protected void loadNewUser(AddFriendsUserResponse response) {
        if(response.mUser.size()!=0){
            mUsers.clear();
        }
        mUsers.addAll(0,response.mUser);
        loadFinished(mUsers, 10001);
    }
}
