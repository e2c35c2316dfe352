/*
 * Loads the friends' note timeline 24 notes at a time and mixes in up to three boards from a
 * separate board request, attaching them to the notes at positions 0, 9 and 16. A refresh sends
 * the notes request and the boards request together. loadNewNotes attaches whatever boards are
 * already held, and the boards callback re-attaches them to the loaded notes when more than ten
 * are held. So the later of the two responses usually decides the attachments. Load-more fetches
 * notes only. Refreshed notes are cached under a fixed key, and clearConsumer drops the queue and
 * context.
 */
package com.vellefen.plus.dataProvider;

import android.content.Context;

import com.android.wpvolley.RequestQueue;
import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.plus.data.WPDataCache;
import com.vellefen.plus.model.WPBoard;
import com.vellefen.plus.model.WPNote;
import com.vellefen.plus.model.jsonModel.BoardsResponse;
import com.vellefen.plus.model.jsonModel.TimeLineResponse;
import com.vellefen.plus.network.RequestManager;
import com.vellefen.plus.network.VellefenPlusApi;

import java.util.List;

public class FriendTimeLineProvider extends TimeLineProvider {
    /**
     * Zero-based positions in the note list that receive the first, second and third board.
     */
    private static final int boardIndex1 = 0;
    private static final int boardIndex2 = 9;
    private static final int boardIndex3 = 16;

    private RequestQueue mQueue;
    private Context mContext;
    /**
     * Boards from the latest board response. They are kept between refreshes, so new notes can get
     * an earlier refresh's boards until a new board response arrives.
     */
    private List<WPBoard> mBoards;

    public FriendTimeLineProvider(DataConsumer consumer, Context context) {
        super(consumer);
        mContext = context;
        mQueue = RequestManager.getRequestQueue();
    }

    @Override
    public void doLoadNew() {
        VellefenPlusApi.getFriendsNoteTimeLine(null, null, getLoadCount(), mQueue, mContext,
                new RequestListener<TimeLineResponse>() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadFinished(error.getMessage(), 10003);
                    }

                    @Override
                    public void onResponse(TimeLineResponse response) {
                        loadNewNotes(response.getNotes());
                    }
                });

        // Sent alongside the notes request; a failure is ignored and leaves mBoards as it was.
        VellefenPlusApi.getBoardAdTimeLine(new RequestListener<BoardsResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }

            @Override
            public void onResponse(BoardsResponse response) {
                mBoards = response.getBoardList();
                // Boards are mixed in only when more than ten notes are loaded; otherwise only
                // mBoards is updated, for the next loadNewNotes to apply.
                if (!(mNotes != null && mNotes.size() > 10)) {
                    return;
                }
                int notifyIndex = 0;
                for (WPNote note : mNotes) {
                    // Clears any earlier attachment on each note the loop reaches; a target
                    // position stays empty when its board is missing or null.
                    note.setAttachBoard(null);
                    if (notifyIndex == boardIndex1 && mBoards != null && mBoards.size() > 0 && mBoards.get(0) != null) {
                        LogUtil.d("attach1");
                        note.setAttachBoard(mBoards.get(0));
                    }

                    if (notifyIndex == boardIndex2 && mBoards != null && mBoards.size() > 1 && mBoards.get(1) != null) {
                        LogUtil.d("attach2");
                        note.setAttachBoard(mBoards.get(1));
                    }

                    if (notifyIndex == boardIndex3 && mBoards != null && mBoards.size() > 2 && mBoards.get(2) != null) {
                        LogUtil.d("attach3");
                        note.setAttachBoard(mBoards.get(2));

                        // Stops after position 16 only when a third board exists; otherwise the
                        // loop runs to the end, clearing every later note.
                        break;
                    }
                    ++notifyIndex;
                }
            }
        });
    }

    @Override
    public void doLoadMore() {
        // Continues from maxId. No board request is made for later pages, so boards appear only
        // among the refreshed notes.
        VellefenPlusApi.getFriendsNoteTimeLine(null, maxId, getLoadCount(), mQueue, mContext,
                new RequestListener<TimeLineResponse>() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadFinished(error.getMessage(), 10004);
                    }

                    @Override
                    public void onResponse(TimeLineResponse response) {
                        loadMoreNotes(response.getNotes());
                    }
                });
    }

    @Override
    protected void loadNewNotes(List<WPNote> notes) {
        // A null page is reported as a failure and leaves mNotes untouched.
        if (notes == null) {
            loadFinished(null, 10003);
            return;
        }

        int num = 0;
        for (WPNote note : notes) {
            note.decorateContent();
            // Cleared first, so a note never keeps a board from an earlier pass unless its
            // position gets one again.
            note.setAttachBoard(null);
            if (num == boardIndex1 && mBoards != null && mBoards.size() > 0 && mBoards.get(0) != null) {
                LogUtil.d("attach1");
                note.setAttachBoard(mBoards.get(0));
            }

            if (num == boardIndex2 && mBoards != null && mBoards.size() > 1 && mBoards.get(1) != null) {
                LogUtil.d("attach2");
                note.setAttachBoard(mBoards.get(1));
            }

            if (num == boardIndex3 && mBoards != null && mBoards.size() > 2 && mBoards.get(2) != null) {
                LogUtil.d("attach3");
                note.setAttachBoard(mBoards.get(2));
            }
            num++;
            // 在接近列表末尾的条目上注册监听，用于触发自动加载更多
            if (num == notes.size() - AUTO_LOAD_ITEM_OFFSET && notes.size() >= getLoadCount()) {
                // num has already been incremented, so this matches the note at 1-based position
                // notes.size() - AUTO_LOAD_ITEM_OFFSET. It happens only when this page is a full
                // page of at least 24 notes.
                note.addPropertyChangeListener(mPropertyChangeListener);
                mNotifyNote = note;
            }
        }

        if (mNotes != null) {
            mNotes.clear();
        }
        mNotes.addAll(0, notes);
        // Only the refreshed page is cached; pages added by load-more are not.
        WPDataCache.getInstance().saveObjectToCacheByKey(notes, getCacheKey());
        resetArgs();
        loadFinished(mNotes, 10001);
    }

    @Override
    protected int getLoadCount() {
        return 24;
    }

    @Override
    public String getCacheKey() {
        return "CACHE_KEY_FRIEND_TIME_LINE";
    }

    @Override
    public void loadCache() {
        super.loadCache();
    }

    @Override
    public void clearConsumer() {
        super.clearConsumer();
        // Drops the context and request queue after the consumer is cleared; a later refresh or
        // load-more would pass these nulls to the API.
        mQueue = null;
        mContext = null;
    }

}
