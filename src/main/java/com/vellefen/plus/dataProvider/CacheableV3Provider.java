/*
 * Keeps two lists: allDatas, which the consumer is shown, and cacheDatas, which is stored under
 * getCacheKey. Once merged, cacheDatas is trimmed to getLoadCount items. loadCache shows the cache
 * and then calls reload. Subclasses implement doReload and finish it by calling doReload(list);
 * new items go through loadNew(list).
 */
package com.vellefen.plus.dataProvider;

import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.core.utils.StringUtil;
import com.vellefen.plus.data.WPDataCache;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 约束常规的缓存加载方式：
 * 首先从cacheKey中读取缓存，如果缓存为空，则调用loadNew()
 * 如果缓存不为空，则首先显示缓存，然后reload()
 * 增加新数据时，如果条数不等于LOAD_COUNT且已有缓存，则合并到缓存中保存，否则只保存新数据
 */
public abstract class CacheableV3Provider<T> extends DataProvider {
    protected List<T> allDatas = new ArrayList<>();
    protected List<T> cacheDatas = new ArrayList<>();

    protected CacheableV3Provider(DataConsumer dataConsumer) {
        super(dataConsumer);
    }

    public abstract void doReload();

    protected abstract Type getCacheTypeToken();

    public void loadNew(List<T> newParty) {
        if (!StringUtil.isEmpty(newParty)) {
            allDatas.addAll(0, newParty);
            if (newParty.size() > 0 && !StringUtil.isEmpty(getCacheKey())) {
                LogUtil.d(newParty.toString() + " 新的数据");
                // A batch of exactly getLoadCount items, or having no prior cache, replaces the
                // cache; a smaller batch is merged in front. With a load count of 20, 5 new plus
                // 20 cached gives 25, trimmed to the first 20.
                if (newParty.size() != getLoadCount() && !StringUtil.isEmpty(cacheDatas)) {
                    // Copying first leaves allDatas untouched when both names point to the same
                    // list, as they do after loadCache.
                    cacheDatas = new ArrayList<>(cacheDatas);
                    cacheDatas.addAll(0, newParty);
                    if (cacheDatas.size() > getLoadCount()) {
                        cacheDatas = new ArrayList<>(cacheDatas.subList(0, getLoadCount()));
                    }
                    WPDataCache.getInstance().saveObjectToCacheByKey(cacheDatas, getCacheKey());
                } else {
                    // cacheDatas now shares the caller's list. When there is no prior cache, a
                    // batch of any size is saved whole, without trimming.
                    cacheDatas = newParty;
                    WPDataCache.getInstance().saveObjectToCacheByKey(newParty, getCacheKey());
                }
            }
        }
        // Success is reported even for a null or empty batch, with allDatas unchanged.
        loadFinished(allDatas, 10001);
    }

    @Override
    public void loadCache() {
        cacheDatas = (List<T>) WPDataCache.getInstance().getDataByKey(getCacheKey(), getCacheTypeToken());
        if (StringUtil.isEmpty(cacheDatas)) {
            loadNew();
        } else {
            LogUtil.d(cacheDatas.toString());
            allDatas = cacheDatas;
            loadFinished(allDatas, 10000);
            reload();
        }
    }

    final public void reload() {
        // A reload is skipped while isLoading is set or when checkArgs fails. isLoading is set
        // here, before doReload runs.
        if (!isLoading && checkArgs()) {
            isLoading = true;
            LogUtil.d("reload");
            doReload();
        }
    }

    public void doReload(List<T> newParty) {
        if (!StringUtil.isEmpty(newParty)) {
            // A reload replaces the list outright and overwrites the cache even when the result is
            // empty, so an empty result clears the stored items.
            allDatas = newParty;
        } else allDatas = new ArrayList<>();
        cacheDatas = allDatas;
        WPDataCache.getInstance().saveObjectToCacheByKey(cacheDatas, getCacheKey());
        loadFinished(allDatas, 10001);
    }

    @Override
    public String getRequestFilterTag() {
        return this.toString();
    }
}
