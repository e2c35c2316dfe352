/*
 * Shared list handling for board providers. Subclasses fetch boards and pass them to loadNewBoard,
 * which replaces the held list, or to loadMoreBoard, which appends. sinceId and maxId are public
 * fields that subclasses can set from responses.
 */
package com.vellefen.plus.dataProvider;

import com.key.Constant;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.plus.model.WPBoard;

import java.util.List;

public abstract class BoardsProvider extends DataProvider {
    @Override
    protected int getLoadCount() {
        return 10;
    }

    private List<WPBoard> allDatas;
    public String sinceId, maxId;

    protected BoardsProvider(DataConsumer dataConsumer) {
        super(dataConsumer);
    }

    public void loadNewBoard(List<WPBoard> newBoards) {
        // The given list is kept as is. A null list is reported unchanged with 10001.
        allDatas = newBoards;
        loadFinished(allDatas, 10001);
    }

    public void loadMoreBoard(List<WPBoard> boards) {
        // A missing or empty list reports Constant.ERROR_NO_DATA. A page that comes before any
        // loadNewBoard starts allDatas.
        if (boards == null || boards.size() == 0) {
            loadFinished(Constant.ERROR_NO_DATA, 10004);
        } else {
            if (allDatas == null) {
                allDatas = boards;
            } else {
                allDatas.addAll(boards);
            }
            loadFinished(allDatas, 10002);
        }
    }
}
