/*
 * Runs a user search for a keyword, asking for up to 30 results with a null second argument, and
 * forwards either the user list or the error message to the inherited search callbacks. No current
 * key is kept, so every reply is delivered, including a late reply for an earlier keyword.
 */
package com.vellefen.plus.dataProvider;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.plus.model.UserSearchVo;
import com.vellefen.plus.model.jsonModel.UserSearchNewResponse;
import com.vellefen.plus.network.VellefenPlusApi;

public class UserSearchProvider extends AbsSearchProvider<UserSearchVo> {

    public UserSearchProvider(DataConsumer dataConsumer) {
        super(dataConsumer);
    }

    @Override
    public void doSearch(final String searchKey) {

        VellefenPlusApi.searchUserNew(searchKey, null, 30, new RequestListener<UserSearchNewResponse>() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.d(error.getMessage());
                loadSearchFail(error.getMessage());
            }

            @Override
            public void onResponse(UserSearchNewResponse response) {

                loadSearch(response.getUserList());
            }
        });

    }

}
