/*
 * Base for search providers. Subclasses run doSearch(query) and pass the results to loadSearch, or
 * an error text to loadSearchFail; both report through loadFinished. A search returns everything
 * in one page, so load-more always reports Constant.ERROR_NO_DATA.
 */
package com.vellefen.plus.dataProvider;

import com.key.Constant;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;

import java.util.List;

public abstract class AbsSearchProvider<T> extends DataProvider {
    List<T> allDatas;
    protected AbsSearchProvider(DataConsumer dataConsumer) {
        super(dataConsumer);
    }

    public abstract void doSearch(String query);
    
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
        return null;
    }
    
    /**
     * A null result gets the same status as a failure, 10003. Otherwise the list is kept in
     * allDatas and reported with 10001.
     */
    protected void loadSearch(List<T> searchResult) {
        if (searchResult == null) {
            loadFinished(null, 10003);
        } else {
            allDatas = searchResult;
            loadFinished(searchResult, 10001);
        }
    }
    
    protected void loadSearchFail(String msg) {
        loadFinished(msg, 10003);
    }
    
    @Override
    public void doLoadMore() {
        super.doLoadMore();
        loadFinished(Constant.ERROR_NO_DATA, 10004);
    }
    
    @Override
    public void cancelRequest() {
        super.cancelRequest();
    }
}
