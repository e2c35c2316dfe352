/*
 * Sends a keyword search to the following-search endpoint for up to 20 results. currentSearchKey
 * records the latest key, and each callback checks its own key against it, so a reply to an older
 * search is dropped and does not overwrite newer results. An empty key is still recorded, but no
 * request is sent for it.
 */
package com.vellefen.plus.dataProvider;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.lightroom.core.util.StringUtil;
import com.vellefen.plus.model.UserSearchVo;
import com.vellefen.plus.model.jsonModel.UserSearchResponse;
import com.vellefen.plus.network.VellefenPlusApi;

public class UserFollowingSearchProvider extends AbsSearchProvider<UserSearchVo> {

    public UserFollowingSearchProvider(DataConsumer dataConsumer) {
        super(dataConsumer);
    }

    public String currentSearchKey;

    @Override
    public void doSearch(final String searchKey) {

        // The key is recorded before the emptiness check. Clearing the field therefore also makes
        // any reply still in flight for an older key be ignored: after searching "ab" and then "",
        // the "ab" reply no longer matches.
        currentSearchKey = searchKey;

        if (!StringUtil.isEmpty(searchKey)) {

            VellefenPlusApi.searchUserFollowing(searchKey, 20, new RequestListener<UserSearchResponse>() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // 保证searchKey的一致性，否则不进行更新
                    if (searchKey.equals(currentSearchKey)) {

                        loadSearchFail(error.getMessage());
                    }
                }

                @Override
                public void onResponse(UserSearchResponse response) {

                    LogUtil.d(response.toJson());

                    // The same check is applied on success, so only the reply for the latest key
                    // reaches loadSearch.
                    if (searchKey.equals(currentSearchKey)) {

                        loadSearch(response.getUserSearchList());
                    }
                }
            });
        }

    }

}
