/*
 * Loads one board by mBoardId in a single request. It reports the WPBoard itself, or the error
 * message on failure. It keeps no paging, cache key or request filter tag.
 */
package com.vellefen.plus.dataProvider;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.plus.model.WPBoard;
import com.vellefen.plus.network.VellefenPlusApi;

public class BoardProvider extends DataProvider {
    private String mBoardId;

    public BoardProvider(DataConsumer dataConsumer, String boardId) {
        super(dataConsumer);
        mBoardId = boardId;
    }

    @Override
    public void doLoadNew() {
        super.doLoadNew();
        VellefenPlusApi.getBoard(mBoardId, new RequestListener<WPBoard>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadFinished(error.getMessage(), 10003);
            }

            @Override
            public void onResponse(WPBoard response) {
                loadFinished(response, 10001);
            }
        });
    }
    
    @Override
    protected int getLoadCount() {
        // The single-board request takes no count, so this value is not sent.
        return 0;
    }

    @Override
    public String getRequestFilterTag() {
        return null;
    }

    @Override
    public String getCacheKey() {
        return null;
    }
    
}
