package com.vellefen.plus.dataProvider;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.plus.network.VellefenPlusApi;

/**
 * Search provider whose results are plain strings.
 */
public class AddressSearchProvider extends AbsSearchProvider<String> {
    public AddressSearchProvider(DataConsumer dataConsumer) {
        super(dataConsumer);
    }

    @Override
    public void doSearch(String query) {
        // Places named by the query anywhere, as no position is known here.
        VellefenPlusApi.getFourSquareLocations(0, 0, query, 20, new RequestListener<String>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // error.getMessage() can be null; it is logged and passed on unchanged as the
                // failure message.
                LogUtil.d(error.getMessage());
                loadSearchFail(error.getMessage());
            }

            @Override
            public void onResponse(String response) {
                LogUtil.d(response);
                // The address tab has no result rows yet (SearchAddressAdapter.newView gives none),
                // so no list is handed on.
                loadSearch(null);
            }
        });
    }
}
