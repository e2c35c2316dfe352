/*
 * Loads a board's notes page by page from one of two endpoints: the hot list when mIsHot is set,
 * otherwise the regular timeline, which also takes mIsCommon. doLoadNew resets page to 1 and
 * replaces mNotes through loadNewNotes. doLoadMore requests the current page and appends through
 * loadMoreNotes. Each successful response advances page, so after any success page holds the next
 * page to fetch.
 */
package com.vellefen.plus.dataProvider;

import android.text.TextUtils;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.key.Constant;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.data.WPDataCache;
import com.vellefen.plus.model.WPNote;
import com.vellefen.plus.model.jsonModel.TimeLineResponse;
import com.vellefen.plus.network.VellefenPlusApi;
import com.vellefen.plus.system.AccountStore;

import java.util.List;

public class BoardTimeLineProvider extends TimeLineProvider {
    private String mBoardId;
    private boolean mIsHot = false;
    private boolean mIsCommon = false;

    public BoardTimeLineProvider(DataConsumer dataConsumer, String boardId, boolean isHot) {
        super(dataConsumer);
        mBoardId = boardId;
        mIsHot = isHot;
        // mIsCommon is fixed at construction. It is true only if no account is signed in at that
        // moment, and a later sign-in does not change it for this provider.
        mIsCommon = AccountStore.getInstance().getCurrentAccount(WApplication.getContext()) == null;
    }

    /**
     * After page 1 loads successfully this becomes 2, so the first load-more fetches page 2.
     */
    private int page = 1;

    @Override
    public void doLoadNew() {
        super.doLoadNew();
        if (mIsHot) {
            page = 1;
            VellefenPlusApi.getHotBoardTimeLine(page, getLoadCount(), mBoardId, new RequestListener<TimeLineResponse>() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loadFinished(error.getMessage(), 10003);
                }

                @Override
                public void onResponse(TimeLineResponse response) {
                    loadNewNotes(response.getNotes());
                    // page is raised only on success. After a failed request, the next try asks
                    // for the same page.
                    page++;
                }
            });
        } else {
            page = 1;
            VellefenPlusApi.getBoardTimeLine(page, getLoadCount(), mBoardId, mIsCommon, new RequestListener<TimeLineResponse>() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loadFinished(error.getMessage(), 10003);
                }

                @Override
                public void onResponse(TimeLineResponse response) {
                    loadNewNotes(response.getNotes());
                    page++;
                }
            });
        }
    }

    @Override
    protected int getLoadCount() {
        return 20;
    }

    @Override
    protected void loadNewNotes(List<WPNote> notes) {
        // A null note list counts as a failed refresh (10003). An empty list still replaces mNotes
        // and reports success.
        if (notes == null) {
            loadFinished(null, 10003);
        } else {
            int offset = 0;
            for (WPNote note : notes) {
                note.decorateForBoardTimeLine();
                offset++;
            }
            // A refresh replaces the timeline instead of merging, so notes added by earlier
            // load-mores are dropped.
            mNotes.clear();
            mNotes.addAll(0, notes);
            // The cache is written only when there is a non-empty cache key and at least a full
            // page of notes.
            if (mNotes.size() >= getLoadCount() && !TextUtils.isEmpty(getCacheKey())) {
                WPDataCache.getInstance().saveObjectToCacheByKey(mNotes.subList(0, getLoadCount() - 1), getCacheKey());
            }
            resetArgs();
            loadFinished(mNotes, 10001);
        }
    }

    @Override
    protected void loadMoreNotes(List<WPNote> notes) {
        // A null list reports 10004 with no message. An empty page reports Constant.ERROR_NO_DATA.
        // In both cases mNotes is left unchanged.
        if (notes == null) {
            loadFinished(null, 10004);
        } else if (notes.size() == 0) {
            loadFinished(Constant.ERROR_NO_DATA, 10004);
        } else {
            int offset = 0;
            for (WPNote note : notes) {
                note.decorateForBoardTimeLine();
                offset++;
            }
            mNotes.addAll(notes);
            resetArgs();
            loadFinished(mNotes, 10002);
        }
    }

    @Override
    public void doLoadMore() {
        super.doLoadMore();
        // Load-more picks the endpoint the same way doLoadNew does, but does not reset page.
        if (mIsHot) {
            VellefenPlusApi.getHotBoardTimeLine(page, getLoadCount(), mBoardId, new RequestListener<TimeLineResponse>() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loadFinished(error.getMessage(), 10004);
                }

                @Override
                public void onResponse(TimeLineResponse response) {
                    loadMoreNotes(response.getNotes());
                    page++;
                }
            });
        } else {
            VellefenPlusApi.getBoardTimeLine(page, getLoadCount(), mBoardId, mIsCommon, new RequestListener<TimeLineResponse>() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loadFinished(error.getMessage(), 10004);
                }

                @Override
                public void onResponse(TimeLineResponse response) {
                    loadMoreNotes(response.getNotes());
                    page++;
                }
            });

        }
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
