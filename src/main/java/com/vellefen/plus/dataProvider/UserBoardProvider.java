/*
 * Loads a user's boards page by page, marks every returned board with hiddenUser, and keeps the
 * first page in a local cache when the provider was built for the signed-in account. doLoadNew
 * resets page to 1, stores and caches the reply, then hands it to loadNewBoard. doLoadMore asks
 * for the page after the last one that returned boards. loadCache reads the cached list on a
 * worker thread. The page counter and allDatas are shared by these callbacks, and page moves
 * forward only when a later page actually has boards.
 */
package com.vellefen.plus.dataProvider;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.google.gson.reflect.TypeToken;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.core.utils.StringUtil;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.data.WPDataCache;
import com.vellefen.plus.model.WPBoard;
import com.vellefen.plus.model.jsonModel.BoardsResponse;
import com.vellefen.plus.network.VellefenPlusApi;
import com.vellefen.plus.system.AccountStore;

import java.util.ArrayList;
import java.util.List;

public class UserBoardProvider extends BoardsProvider {

    /**
     * Holds the latest first page or cached list; doLoadNew's reply and loadCache set it, and
     * load-more never extends it.
     */
    private List<WPBoard> allDatas;
    /**
     * Number of the last page loaded: 1 after a refresh, and incremented only by a non-empty
     * load-more reply.
     */
    private int page = 1;
    private long theNewTime;
    String userId;
    /**
     * Only the one-argument constructor sets this, so only a provider built for the current
     * account reads or writes the cache; the two-argument constructor leaves it false.
     */
    boolean isMainUser;

    public UserBoardProvider(DataConsumer dataConsumer) {
        super(dataConsumer);
        // Takes the user id from the current account, which is what makes isMainUser true a
        // correct claim for this instance.
        userId = AccountStore.getCurUid(WApplication.getContext());
        isMainUser = true;
    }

    public UserBoardProvider(DataConsumer dataConsumer, String userId) {
        super(dataConsumer);
        this.userId = userId;
    }

    @Override
    public void doLoadNew() {
        super.doLoadNew();

        page = 1;

        // page was just reset, so this always requests page 1 with getLoadCount() items, which is
        // 20.
        VellefenPlusApi.getUserBoards(page, getLoadCount(), userId, new RequestListener<BoardsResponse>() {

            @Override
            public void onErrorResponse(VolleyError error) {

                loadFinished(error.getMessage(), 10003);
            }

            @Override
            public void onResponse(BoardsResponse response) {

                LogUtil.d(response.toJson());

                List<WPBoard> boards = response.getBoardList();

                // 隐藏板块的所有者
                if (!StringUtil.isEmpty(boards)) {

                    // Changes the boards in place, so the cached copy and the list passed to
                    // loadNewBoard both carry hiddenUser set to true.
                    for (int i = 0, size = boards.size(); i < size; i++) {
                        boards.get(i).hiddenUser = true;
                    }
                }

                allDatas = boards;

                // Each refresh overwrites the cached entry with this page; doCache does nothing
                // when getCacheKey() is null, as it is for another user.
                doCache(allDatas);

                loadNewBoard(boards);
            }
        });
    }

    @Override
    public void doLoadMore() {
        super.doLoadMore();

        // Asks for page + 1 without changing page yet; for example, after a refresh page is 1, so
        // this asks for page 2, and a failed or empty reply leaves page at 1 so the next attempt
        // asks for page 2 again.
        VellefenPlusApi.getUserBoards(page + 1, getLoadCount(), userId, new RequestListener<BoardsResponse>() {

            @Override
            public void onErrorResponse(VolleyError error) {

                loadFinished(error.getMessage(), 10004);
            }

            @Override
            public void onResponse(BoardsResponse response) {

                List<WPBoard> boards = response.getBoardList();

                // 隐藏板块的所有者
                if (!StringUtil.isEmpty(boards)) {

                    for (int i = 0, size = boards.size(); i < size; i++) {
                        boards.get(i).hiddenUser = true;
                    }

                    // Advanced only inside the non-empty branch, so an empty page does not move
                    // the counter past the end.
                    page++;
                }

                // Null or empty lists are still passed to loadMoreBoard.
                loadMoreBoard(boards);
            }
        });
    }

    @Override
    protected int getLoadCount() {

        return 20;
    }

    @Override
    public void loadCache() {
        super.loadCache();

        // 缓存的数据只针对当前用户
        new Thread(new Runnable() {

            @Override
            public void run() {

                // The check runs on the worker thread; for another user's provider nothing is read
                // and no result is delivered.
                if (isMainUser && !StringUtil.isEmpty(getCacheKey())) {

                    isLoading = true;

                    List<WPBoard> boards = (List<WPBoard>) WPDataCache.getInstance().getDataByKey(
                            UserBoardProvider.this.getCacheKey(), new TypeToken<List<WPBoard>>() {}.getType());

                    // A missing or empty cache entry is turned into an empty list, so the consumer
                    // gets a non-null list with code 10000.
                    if (StringUtil.isEmpty(boards)) {
                        boards = new ArrayList<WPBoard>();
                    }

                    allDatas = boards;

                    // This delivery happens on the worker thread, not on the thread that called
                    // loadCache.
                    loadFinished(allDatas, 10000);
                }
            }
        }).start();
    }

    public void doCache(List<WPBoard> newData) {

        if (!StringUtil.isEmpty(getCacheKey())) {

            WPDataCache.getInstance().saveObjectToCacheByKey(newData, getCacheKey());
        }
    }

    @Override
    public String getRequestFilterTag() {
        return toString();
    }

    @Override
    public String getCacheKey() {

        // A fixed key for the signed-in account's own boards; returning null for anyone else
        // switches off both doCache and loadCache.
        return isMainUser ? "CACHE_KEY_PROFILE_BOARDS" : null;
    }

}
