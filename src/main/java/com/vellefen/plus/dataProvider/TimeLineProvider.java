/*
 * Holds a notes timeline and the logic that timeline providers share: subclasses fetch pages and
 * hand them to loadNewNotes or loadMoreNotes. loadNewNotes replaces the list, saves the page under
 * getCacheKey and reports it, while loadMoreNotes appends and reports. After each, resetArgs sets
 * sinId and maxId from the first and last notes, and subclasses use these as paging cursors. A
 * property-change listener is attached to one note near the end of a page, so a change on that
 * note triggers loadMore while on WiFi.
 */
package com.vellefen.plus.dataProvider;

import com.android.wpvolley.RequestQueue;
import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.google.gson.reflect.TypeToken;
import com.key.Constant;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.core.utils.JsonUtil;
import com.vellefen.core.utils.NetWorkUtils;
import com.vellefen.lightroom.core.util.StringUtil;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.data.WPDataCache;
import com.vellefen.plus.model.WPNote;
import com.vellefen.plus.model.jsonModel.TimeLineResponse;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class TimeLineProvider extends DataProvider {
    protected List<WPNote> mNotes = new ArrayList<>();
    /**
     * Id of the first held note, set by resetArgs.
     */
    protected String sinId = null;
    protected String maxId = null;
    /**
     * The note currently carrying the auto-load listener; loadMoreNotes detaches it before arming
     * a new one.
     */
    protected WPNote mNotifyNote;
    protected RequestQueue mQueue;
    // auto-loads the next page when the watched note changes while on WiFi
    protected PropertyChangeListener mPropertyChangeListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (NetWorkUtils.isWiFiUsed(WApplication.getContext())) {
                loadMore();
            }
        }
    };
    private int selectIndex;
    /**
     * How far from the end of the page the watched note sits; with 24 notes and offset 2 the
     * counter target is 22, so the 22nd note is watched.
     */
    public int AUTO_LOAD_ITEM_OFFSET=2;
    protected TimeLineProvider(DataConsumer dataConsumer) {
        super(dataConsumer);
    }

    @Override
    protected int getLoadCount() {
        return 24;
    }

    public List<WPNote> getTimeLineNotes() {
        return mNotes;
    }

    @Override
    public String getRequestFilterTag() {
        return toString();
    }

    /**
     * Any subclass that uses loadNewNotes, loadCache or removeCache must override this, since each
     * of them calls it.
     */
    @Override
    public String getCacheKey() {
        throw new UnsupportedOperationException(
                "should implement in sub class");
    }

    protected void loadNewNotes(List<WPNote> list) {
        if (list == null) {
            // A null page is reported with code 10003 and leaves the current list untouched.
            loadFinished(null, 10003);
        } else {
            int i=0;
            // In pages of two notes or fewer the counter can never equal size minus 2, so no
            // watcher is armed for them.
            for (WPNote note : list) {
                note.decorateContent();
                // The watcher is armed only if this page is a full page.
                if (++i== list.size()-AUTO_LOAD_ITEM_OFFSET) {
                    if (list.size() >= getLoadCount()) {
                        note.addPropertyChangeListener(mPropertyChangeListener);
                        mNotifyNote = note;
                    }
                }
            }
            if (mNotes != null) {
                mNotes.clear();
            }
            //noinspection unchecked
            mNotes.addAll(0, list);
            // Only this page is cached, not the accumulated list, so the cache holds the latest
            // first page.
            WPDataCache.getInstance().saveObjectToCacheByKey(list, getCacheKey());
            resetArgs();
            loadFinished(mNotes, 10001);
        }

    }

    protected void loadMoreNotes(List<WPNote> list) {
        if (list == null) {
            loadFinished(null, 10004);
        } else if (list.size() == 0 && mNotes.size() > 0) {
            loadFinished(Constant.ERROR_NO_DATA, 10004);
        } else {
            if (mNotifyNote != null) {
                mNotifyNote.removePropertyChangeListener(mPropertyChangeListener);
            }

            int i = 0;
            for (WPNote note : list) {
                note.decorateContent();
                if (++i == list.size()-AUTO_LOAD_ITEM_OFFSET) {
                    // The check uses the held list before the new page is added, so once 24 notes
                    // are held, any later page of more than two notes arms the watcher.
                    if (mNotes != null && mNotes.size() >= getLoadCount()) {
                        note.addPropertyChangeListener(mPropertyChangeListener);
                        mNotifyNote = note;
                    }
                }
            }
            //noinspection unchecked
            mNotes.addAll(list);
            resetArgs();
            loadFinished(mNotes, 10002);
        }
    }

    /**
     * An empty list resets both cursors to null, so the next fetch starts from the top.
     */
    public void resetArgs() {
        if (mNotes.size() > 0) {
            sinId = mNotes.get(0).getNoteId();
            maxId = mNotes.get(mNotes.size() - 1).getNoteId();
        } else {
            sinId = null;
            maxId = null;
        }

    }

    public String toJson() {
        return JsonUtil.getInstance().toJson(this);
    }

    public void removeCache(String noteId) {
        if (!StringUtil.isEmpty(noteId)) {
            List<WPNote> timeLineCache = (List<WPNote>) WPDataCache.getInstance().getDataByKey(getCacheKey(), new TypeToken<List<WPNote>>() {
            }.getType());
            if (timeLineCache != null && timeLineCache.size() != 0) {
                for (WPNote note : timeLineCache) {
                    if (noteId.equals(note.getNoteId())) {
                        // The break right after the removal stops the for-each over the modified
                        // list, which would otherwise throw ConcurrentModificationException; only
                        // the first matching note is removed.
                        timeLineCache.remove(note);
                        WPDataCache.getInstance().saveObjectToCacheByKey(timeLineCache, getCacheKey());
                        break;
                    }
                }
            }
        }
    }

    public void clearCacheByKey(String key) {
        // Overwrites the entry with an empty string instead of a list.
        WPDataCache.getInstance().saveObjectToCacheByKey("", key);
    }

    public void setDataChangeNotify(int index) {
        selectIndex = index;
        // The index is stored before notifying, so the consumer can read it back through
        // getSelectIndex.
        loadFinished(mNotes, 10008);
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    @Override
    public void loadCache() {
        super.loadCache();

        List<WPNote> cache = (List<WPNote>) WPDataCache.getInstance().getDataByKey(getCacheKey(), new TypeToken<List<WPNote>>() {
        }.getType());
        // An empty cached list counts as missing: isLoading is cleared and a network load starts.
        // Otherwise the cached notes go through loadNewNotes, which saves them again and re-arms
        // the watcher.
        if (cache == null || cache.isEmpty()) {
            isLoading = false;
            loadNew();
        } else {
            loadNewNotes(cache);
        }


    }

    @Override
    public void clearConsumer() {
        super.clearConsumer();
    }

    /**
     * Shared listener for first-page requests: failures report 10003 and successes replace the
     * list through loadNewNotes.
     */
    protected class CommonRequestListener implements RequestListener<TimeLineResponse> {

        @Override
        public void onErrorResponse(VolleyError error) {
            loadFinished(error.getMessage(), 10003);
        }

        @Override
        public void onResponse(TimeLineResponse response) {
            loadNewNotes(response.getNotes());
        }

    }

}
