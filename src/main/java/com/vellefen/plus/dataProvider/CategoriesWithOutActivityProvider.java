/*
 * Fetches the category list over the network, keeps a filtered subset, saves it to the shared
 * cache under this class's own key and reports it to the consumer with code 10001; a failed
 * request reports the error message with code 10003 instead.
 */
package com.vellefen.plus.dataProvider;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.plus.data.WPDataCache;
import com.vellefen.plus.model.Category;
import com.vellefen.plus.model.jsonModel.CategoryResponse;
import com.vellefen.plus.network.VellefenPlusApi;

import java.util.ArrayList;

/**
 * Same category list without id 1, cached under its own key so it does not overwrite the full
 * list.
 */
public class CategoriesWithOutActivityProvider extends CategoriesProvider {
    public CategoriesWithOutActivityProvider(DataConsumer dataConsumer) {
        super(dataConsumer);
    }

    @Override
    public void doLoadNew() {
        VellefenPlusApi.getCategory(new RequestListener<CategoryResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The message may be null, and nothing is written to the cache on failure, so the
                // previously cached list stays.
                loadFinished(error.getMessage(), 10003);
            }

            @Override
            public void onResponse(CategoryResponse response) {
                LogUtil.d(response.toJson());
                ArrayList<Category> list = new ArrayList<>();
                // Integer.parseInt throws on a non-numeric id, which would end this callback
                // before anything is cached or reported.
                for (Category c : response.mCategories) {
                    // category id 1 is the activity category
                    if (Integer.parseInt(c.getId()) != 1 && !c.isVisible())
                        list.add(c);
                }
                // An empty filtered list is still saved, replacing any earlier cached list.
                WPDataCache.getInstance().saveObjectToCacheByKey(list, getCacheKey());
                loadFinished(list, 10001);
            }
        });
    }

    @Override
    public String getCacheKey() {
        return "CACHE_KEY_CATEGORIES_WITHOUT_ACTIVITY";
    }
}
