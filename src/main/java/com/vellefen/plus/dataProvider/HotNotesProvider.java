/*
 * Loads the hot-notes timeline. doLoadNew requests the current account's hot notes, 18 per
 * request, and passes the returned notes to the inherited loadNewNotes. A failed request or a null
 * response ends the load through loadFinished with code 10003 instead. Cached data is stored under
 * its own fixed key.
 */
package com.vellefen.plus.dataProvider;

import android.content.Context;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.model.jsonModel.HotTimeLineResponse;
import com.vellefen.plus.network.VellefenPlusApi;
import com.vellefen.plus.system.AccountStore;

public class HotNotesProvider extends TimeLineProvider {

    private Context mContext;

    public HotNotesProvider(DataConsumer dataConsumer) {
        super(dataConsumer);
    }


    @Override
    public void doLoadNew() {
        // The uid is read from AccountStore on every call to doLoadNew, so each refresh uses the
        // account that is current at that moment.
        VellefenPlusApi.getHotNotes(AccountStore.getCurUid(WApplication.getContext())
                , getLoadCount()
                , new RequestListener<HotTimeLineResponse>() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error's message is passed as the data argument, so a consumer
                        // receives a String in this case.
                        loadFinished(error.getMessage(), 10003);
                    }

                    @Override
                    public void onResponse(HotTimeLineResponse response) {
                        if (response == null) {
                            // A null body takes the same code as a network failure but carries no
                            // message.
                            loadFinished(null, 10003);
                        } else {
                            loadNewNotes(response.getNotes());
                        }
                    }
                });

    }

    //立即重置加载状态，不阻塞之后的加载
    @Override
    public void doLoadMore() {
        super.doLoadMore();
        isLoading = false;
    }

    @Override
    public String getCacheKey() {
        // This fixed key keeps hot notes apart from the other timelines, such as the liked-notes
        // key in MyLikePhotoProvider.
        return "CACHE_KEY_HOT_NOTES_TIME_LINE";
    }

    @Override
    public void loadCache() {
        super.loadCache();
    }

    @Override
    protected int getLoadCount() {
        // This page size is sent as the count argument in doLoadNew.
        return 18;
    }
}
