/*
 * Pages through the boards of one category for the current user id, sending page as a string.
 * doLoadNew resets page to 1 and replaces the list through loadNewBoard. doLoadMore sends the
 * current page and appends through loadMoreBoard. Only a successful response raises page by one,
 * so a failed request is retried with the same page.
 */
package com.vellefen.plus.dataProvider;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.model.jsonModel.BoardsResponse;
import com.vellefen.plus.network.VellefenPlusApi;
import com.vellefen.plus.system.AccountStore;

public class CategoryBoardsProvider extends BoardsProvider {
    String mCategoryId;
    boolean isHot = false;

    public CategoryBoardsProvider(DataConsumer dataConsumer, String categoryId) {
        super(dataConsumer);
        mCategoryId = categoryId;
    }

    /**
     * After page 1 loads successfully this becomes 2, the page the first load-more asks for.
     */
    int page = 1;

    @Override
    public void doLoadNew() {
        super.doLoadNew();
        page = 1;
        // The user id is read on each request, so a change of account shows from the next page on.
        VellefenPlusApi.getCategoryPageBoards("" + page, mCategoryId, getLoadCount(), AccountStore.getCurUid(WApplication.getContext()), new RequestListener<BoardsResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadFinished(error.getMessage(), 10003);
            }

            @Override
            public void onResponse(BoardsResponse response) {
                sinceId = response.getSinceId();
                // A refresh sets maxId only while it is still unset. After that, load-more
                // responses overwrite it.
                if (maxId == null)
                    maxId = response.getMaxId();
                loadNewBoard(response.getBoardList());
                page++;
            }
        });
    }

    @Override
    protected int getLoadCount() {
        return 20;
    }

    @Override
    public void doLoadMore() {
        super.doLoadMore();
        VellefenPlusApi.getCategoryPageBoards("" + page, mCategoryId, getLoadCount(), AccountStore.getCurUid(WApplication.getContext()), new RequestListener<BoardsResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadFinished(error.getMessage(), 10004);
            }

            @Override
            public void onResponse(BoardsResponse response) {
                maxId = response.getMaxId();
                loadMoreBoard(response.getBoardList());
                page++;
            }
        });
    }

    @Override
    public String getRequestFilterTag() {
        return this.toString();
    }

    @Override
    public String getCacheKey() {
        return null;
    }
}
