/*
 * Fetches the category list, filters it by isVisible(), saves the kept categories under
 * CACHE_KEY_CATEGORIES and reports them. loadCache shows any cached list first and then always
 * starts a network load.
 */
package com.vellefen.plus.dataProvider;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.google.gson.reflect.TypeToken;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.plus.data.WPDataCache;
import com.vellefen.plus.model.Category;
import com.vellefen.plus.model.jsonModel.CategoryResponse;
import com.vellefen.plus.network.VellefenPlusApi;

import java.util.ArrayList;
import java.util.List;

public class CategoriesProvider extends DataProvider {
    public CategoriesProvider(DataConsumer dataConsumer) {
        super(dataConsumer);
    }

    @Override
    public void doLoadNew() {
        super.doLoadNew();
        VellefenPlusApi.getCategory(new RequestListener<CategoryResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadFinished(error.getMessage(), 10003);
            }

            @Override
            public void onResponse(CategoryResponse response) {
                LogUtil.d(response.toJson());
                ArrayList<Category> list = new ArrayList<>();
                // The filtered list is cached instead of the full response, so a later loadCache
                // shows the same selection.
                for (Category c : response.mCategories) {
                    if (!c.isVisible())
                        list.add(c);
                }
                WPDataCache.getInstance().saveObjectToCacheByKey(list, getCacheKey());
                loadFinished(list, 10001);
            }
        });
    }

    @Override
    public void loadCache() {
        super.loadCache();
        List<Category> categories = (List<Category>) WPDataCache.getInstance().getDataByKey(getCacheKey(), new TypeToken<List<Category>>() {
        }.getType());
        // A cached list is shown with 10000 even when it is empty. Only a null cache is skipped,
        // and loadNew follows in both cases.
        if (categories != null)
            loadFinished(categories, 10000);
        loadNew();
    }

    @Override
    protected int getLoadCount() {
        // getCategory takes no count, so this class never sends this value.
        return 100;
    }

    @Override
    public String getRequestFilterTag() {
        return this.toString();
    }

    @Override
    public String getCacheKey() {
        return "CACHE_KEY_CATEGORIES";
    }
}
