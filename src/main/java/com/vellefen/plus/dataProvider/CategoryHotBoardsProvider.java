/*
 * Pages through the recommended boards of one category. A refresh asks for the first page, and
 * each load-more passes the stored maxId so the server continues after it. Both callbacks store
 * the response cursors in the inherited sinceId and maxId before handing the board list to
 * loadNewBoard or loadMoreBoard.
 */
package com.vellefen.plus.dataProvider;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.plus.model.jsonModel.BoardsResponse;
import com.vellefen.plus.network.VellefenPlusApi;

public class CategoryHotBoardsProvider extends BoardsProvider {

    /**
     * The category sent with every request; it is fixed for the life of this provider.
     */
    String mCategoryId;

    public CategoryHotBoardsProvider(DataConsumer consumer,String categoryId) {
        super(consumer);
        this.mCategoryId = categoryId;
    }

    boolean isHot = false;

    @Override
    public void doLoadNew() {
        super.doLoadNew();
        // The maxId argument is null here, so a refresh never depends on the cursor left by
        // earlier pages.
        VellefenPlusApi.getRecommendBoards(mCategoryId, null, null, getLoadCount(), new RequestListener<BoardsResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadFinished(error.getMessage(), 10003);
            }

            @Override
            public void onResponse(BoardsResponse response) {
                // Both cursors are replaced by the response values, so the next load-more
                // continues from this page.
                sinceId = response.getSinceId();
                maxId = response.getMaxId();
                loadNewBoard(response.getBoardList());
            }
        });

    }

    @Override
    public void doLoadMore() {
        super.doLoadMore();
        // Passes the maxId saved by the last response, so this page continues where the list
        // ended.
        VellefenPlusApi.getRecommendBoards(mCategoryId, null, maxId, getLoadCount(), new RequestListener<BoardsResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadFinished(error.getMessage(), 10003);
            }

            @Override
            public void onResponse(BoardsResponse response) {
                sinceId = response.getSinceId();
                maxId = response.getMaxId();
                loadMoreBoard(response.getBoardList());
            }
        });
    }

    @Override
    protected int getLoadCount() {
        return 20;
    }

    @Override
    public String getRequestFilterTag() {
        // The tag is built from this instance's toString, tying requests to this particular
        // provider object.
        return this.toString();
    }

    @Override
    public String getCacheKey() {
        return null;
    }
}
