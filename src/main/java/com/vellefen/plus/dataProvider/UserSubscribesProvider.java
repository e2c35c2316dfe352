/*
 * Lists the boards a user has subscribed to, ten per page, and caches the first page only for the
 * signed-in account. loadCache delivers the cached list first and then starts a refresh; for other
 * users it only refreshes. doLoadNew replaces allDatas and the cache with page 1. doLoadMore
 * appends the next page to allDatas and delivers the whole list. page counts the last page that
 * returned boards.
 */
package com.vellefen.plus.dataProvider;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.google.gson.reflect.TypeToken;
import com.key.Constant;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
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

public class UserSubscribesProvider extends DataProvider {

    private final String mUserId;

    /**
     * This list is replaced by a refresh or a cache load and extended by load-more, so doLoadMore
     * needs an earlier refresh or cache load to have set it.
     */
    private List<WPBoard> allDatas;

    /**
     * Starts at 0 and becomes 1 only after a refresh returns boards, so a load-more before any
     * non-empty refresh asks for page 1.
     */
    private int page;

    public UserSubscribesProvider(DataConsumer dataConsumer, String userId) {
        super(dataConsumer);
        mUserId = userId;
    }

    @Override
    public void doLoadNew() {
        super.doLoadNew();

        VellefenPlusApi.getUserSubscribedBoard(mUserId, 1, getLoadCount(), new RequestListener<BoardsResponse>() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(error);
                loadFinished(error.getMessage(), 10003);
            }

            @Override
            public void onResponse(BoardsResponse response) {

                // An empty first page leaves page unchanged; for example, a provider that had
                // reached page 3 still holds 3 after an empty refresh.
                if (!StringUtil.isEmpty(response.getBoardList())) {
                    UserSubscribesProvider.this.page = 1;
                }

                allDatas = response.getBoardList();

                // The cache holds only this first page; pages added later are appended in memory
                // and never saved.
                doCache(allDatas);

                // The list delivered here is the same object that load-more later appends to.
                loadFinished(allDatas, 10001);
            }
        });
    }

    @Override
    public void doLoadMore() {
        super.doLoadMore();

        VellefenPlusApi.getUserSubscribedBoard(mUserId, page + 1, getLoadCount(), new RequestListener<BoardsResponse>() {

            @Override
            public void onErrorResponse(VolleyError error) {

                LogUtil.e(error);
                loadFinished(error.getMessage(), 10004);
            }

            @Override
            public void onResponse(BoardsResponse response) {

                if (!StringUtil.isEmpty(response.getBoardList())) {

                    page++;

                    allDatas.addAll(response.getBoardList());

                    loadFinished(allDatas, 10002);

                } else {

                    // An empty next page is reported as Constant.ERROR_NO_DATA with code 10004,
                    // the same code a network failure uses, and page does not change.
                    loadFinished(Constant.ERROR_NO_DATA, 10004);
                }
            }
        });
    }

    @Override
    protected int getLoadCount() {

        return 10;
    }

    @Override
    public String getRequestFilterTag() {

        return toString();
    }

    @Override
    public void loadCache() {

        // Unlike UserBoardProvider, the cache is read on the calling thread.
        if (isCurrentUser() && !StringUtil.isEmpty(getCacheKey())) {

            List<WPBoard> boards = (List<WPBoard>) WPDataCache.getInstance().getDataByKey(getCacheKey(),
                    new TypeToken<List<WPBoard>>() {}.getType());

            if (StringUtil.isEmpty(boards)) {
                boards = new ArrayList<WPBoard>();
            }

            allDatas = boards;

            loadFinished(allDatas, 10000);

            // The consumer first receives the cached data with code 10000, and then loadNew
            // fetches fresh data.
            loadNew();

        }else{

            // For another user, or when there is no key, the cache is skipped and only a refresh
            // starts.
            super.loadNew();
        }

    }

    public void doCache(List<WPBoard> newData) {

        if (!StringUtil.isEmpty(getCacheKey())) {

            LogUtil.d(newData.toString() + " 新的数据");

            WPDataCache.getInstance().saveObjectToCacheByKey(newData, getCacheKey());

        }
    }

    @Override
    public String getCacheKey() {

        // Null for other users turns off writes in doCache and the cache branch of loadCache.
        return isCurrentUser() ? "CACHE_KEY_USER_SUBSCRIBE" : null;
    }

    /**
     * 是否是当前登录用户
     */
    private boolean isCurrentUser() {

        // Evaluated on every call, so a change of signed-in account switches the same provider
        // between cached and uncached behaviour; a null mUserId throws NullPointerException here.
        return mUserId.equals(AccountStore.getCurUid(WApplication.getContext()));
    }

}
