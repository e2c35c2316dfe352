/*
 * Pages through the hot boards list, with a flag set when no account is signed in at construction.
 * A refresh stores both cursors, caches the first page and hands it to loadNewBoard. Load-more
 * continues from maxId and appends through loadMoreBoard. loadCache reports any cached boards on
 * the calling thread and then starts a refresh at once.
 */
package com.vellefen.plus.dataProvider;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.google.gson.reflect.TypeToken;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.data.WPDataCache;
import com.vellefen.plus.model.WPBoard;
import com.vellefen.plus.model.jsonModel.BoardsResponse;
import com.vellefen.plus.network.VellefenPlusApi;
import com.vellefen.plus.system.AccountStore;

import java.util.List;

public class HotBoardsProvider extends BoardsProvider {
    public HotBoardsProvider(DataConsumer consumer) {
        super(consumer);
        // Decided once here, so an account that signs in or out later does not change this flag
        // for this provider.
        mIsCommon = AccountStore.getInstance().getCurrentAccount(WApplication.getContext()) == null;
    }

    boolean mIsCommon = false;

    @Override
    public void doLoadNew() {
        super.doLoadNew();
        // The current user id is read on each call, while the flag stays as the constructor set
        // it.
        VellefenPlusApi.getBoardsHots(null, null, mIsCommon, getLoadCount(), AccountStore.getCurUid(WApplication.getContext())
                , new RequestListener<BoardsResponse>() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadFinished(error.getMessage(), 10003);
                    }

                    @Override
                    public void onResponse(BoardsResponse response) {
                        sinceId = response.getSinceId();
                        // A refresh shows the first page again, so the cursor restarts from it.
                        maxId = response.getMaxId();
                        // The raw board list is cached before loadNewBoard receives it, so the
                        // cache holds only the latest first page.
                        WPDataCache.getInstance().saveObjectToCacheByKey(response.getBoardList(), getCacheKey());
                        loadNewBoard(response.getBoardList());
                    }
                });
    }

    @Override
    public void doLoadMore() {
        super.doLoadMore();
        VellefenPlusApi.getBoardsHots(null, maxId, mIsCommon, getLoadCount(), AccountStore.getCurUid(WApplication.getContext())
                , new RequestListener<BoardsResponse>() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadFinished(error.getMessage(), 10004);
                    }

                    @Override
                    public void onResponse(BoardsResponse response) {
                        // Load-more updates only maxId; sinceId keeps the value from the last
                        // refresh.
                        maxId = response.getMaxId();
                        loadMoreBoard(response.getBoardList());
                    }
                });
    }

    @Override
    public void loadCache() {
        super.loadCache();
        // Read synchronously on the calling thread, unlike the cache reads that run on a worker
        // thread.
        List<WPBoard> boards = (List<WPBoard>) WPDataCache.getInstance().getDataByKey(getCacheKey(), new TypeToken<List<WPBoard>>() {
        }.getType());
        // Nothing is reported when the cache is empty, but loadNew runs either way, so any cached
        // boards are reported first and the network result follows.
        if (boards != null) {
            loadFinished(boards, 10000);
        }
        loadNew();
    }

    @Override
    protected int getLoadCount() {
        return 20;
    }

    @Override
    public String getRequestFilterTag() {
        return this.toString();
    }

    @Override
    public String getCacheKey() {
        return "CACHE_KEY_HOT_BOARDS";
    }
}
