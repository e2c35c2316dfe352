/*
 * Fetches the detailed profile of user_id as requested by from_id. It uses one request per
 * doLoadNew, with no paging (load count 0) and no cache key. Every successful response passes
 * through loadUserInfo, which subclasses can override, and lands in mUser before loadFinished
 * reports it with code 10001.
 */
package com.vellefen.plus.dataProvider;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.plus.model.WPUser;
import com.vellefen.plus.network.VellefenPlusApi;

public class ProfileDetailProvider extends DataProvider {

    protected String from_id;
    protected String user_id;
    protected WPUser mUser;


    public ProfileDetailProvider(DataConsumer dataConsumer, String FromId, String UserId) {
        super(dataConsumer);
        this.from_id = FromId;
        this.user_id = UserId;
    }

    @Override
    protected int getLoadCount() {
        return 0;
    }

    @Override
    public String getRequestFilterTag() {
        return toString();
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public void doLoadNew() {
        VellefenPlusApi.getUserProfileDetail(from_id, user_id, new RequestListener<WPUser>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadFinished(error.getMessage(), 10003);
            }

            @Override
            public void onResponse(WPUser response) {
                loadUserInfo(response);
            }
        });
    }

    /**
     * The response is stored and reported as it is, so a null body is delivered as null with code
     * 10001.
     */
    protected void loadUserInfo(WPUser response) {
        mUser = response;
        loadFinished(mUser, 10001);
    }
}
