/*
 * Searches boards by text and fetches up to 50 results in one request. The search can be limited
 * to the signed-in user's boards by sending that user's id.
 */
package com.vellefen.plus.dataProvider;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.model.WPBoard;
import com.vellefen.plus.model.jsonModel.BoardsResponse;
import com.vellefen.plus.network.VellefenPlusApi;
import com.vellefen.plus.system.AccountStore;

public class BoardSearchProvider extends AbsSearchProvider<WPBoard> {
    private String user_id;
    private boolean isSelf = false;

    public BoardSearchProvider(DataConsumer dataConsumer) {
        super(dataConsumer);
    }

    public BoardSearchProvider(DataConsumer dataConsumer, boolean isSelf) {
        super(dataConsumer);
        this.isSelf = isSelf;
    }

    @Override
    public void doSearch(String query) {
        // The user id is read on each search, so an account change between searches takes effect.
        // Without isSelf, null is sent instead.
        if (isSelf)
            user_id = AccountStore.getInstance().getCurUserId(WApplication.getContext());
        else
        user_id = null;
        VellefenPlusApi.searchBoard(query, getLoadCount(), null, user_id, new RequestListener<BoardsResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.d(error.getMessage());
                loadSearchFail(error.getMessage());
            }

            @Override
            public void onResponse(BoardsResponse response) {
                // The board list is kept in allDatas. Unlike loadSearch, the consumer receives the
                // whole BoardsResponse, not the list.
                allDatas = response.getBoardList();
                loadFinished(response, 10001);
            }
        });
    }

    @Override
    protected int getLoadCount() {
        return 50;
    }
}
