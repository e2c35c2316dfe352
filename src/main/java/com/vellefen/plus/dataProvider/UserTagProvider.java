/*
 * Pages through a user's tag list, keeps every loaded tag in mTag, and uses the id of the last
 * held tag as the cursor for the next request. A refresh sends the cursor "0", replaces mTag with
 * the returned tags and delivers them with 10001. Load-more appends and delivers the whole list
 * with 10002. A null tag list from either request is reported without touching mTag or the cursor.
 * The provider has no cache key and no request filter tag.
 */
package com.vellefen.plus.dataProvider;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.plus.model.WPNoteTag;
import com.vellefen.plus.model.jsonModel.TagResponse;
import com.vellefen.plus.network.VellefenPlusApi;

import java.util.ArrayList;
import java.util.List;

public class UserTagProvider extends DataProvider {

    protected String mFromId;
    protected String mUserId;
    /**
     * This cursor is the tag id of the last held tag, or null when mTag is empty, and resetArgs
     * recomputes it after every successful load.
     */
    protected String mMaxId;
    protected List<WPNoteTag> mTag;


    public UserTagProvider(DataConsumer dataConsumer,String fromId, String user_id) {
        super(dataConsumer);
        mFromId = fromId;
        mUserId = user_id;
        mTag = new ArrayList<>();
    }

    @Override
    public void doLoadNew() {
        // A refresh always starts from "0" rather than from mMaxId; the final argument is 1 in
        // both requests.
        VellefenPlusApi.getUserTagList(mFromId, mUserId, "0", getLoadCount(), 1, new RequestListener<TagResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {

                loadFinished(error.getMessage(), 10003);
            }

            @Override
            public void onResponse(TagResponse response) {

                loadNewTags(response.mTags);
            }
        });

    }

    @Override
    public void doLoadMore() {

        // mMaxId stays null until a load succeeds with at least one tag.
        VellefenPlusApi.getUserTagList(mFromId, mUserId, mMaxId, getLoadCount(), 1, new RequestListener<TagResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {

                loadFinished(error.getMessage(), 10004);
            }

            @Override
            public void onResponse(TagResponse response) {

                loadMoreTags(response.mTags);
            }
        });

    }

    @Override
    protected int getLoadCount() {
        return 20;
    }

    @Override
    public String getRequestFilterTag() {
        return null;
    }

    @Override
    public String getCacheKey() {
        return null;
    }


    public void loadNewTags(List<WPNoteTag> mtag) {

        if (mtag == null) {

            // A null list is passed on as null data with the same code as a network failure, and
            // mTag keeps what it held.
            loadFinished(null, 10003);

        } else {

            // The first page replaces the held tags, whatever its size, so a refresh never
            // repeats them.
            mTag.clear();

            // The list was just cleared, so inserting at index 0 gives the same order as a plain
            // addAll.
            mTag.addAll(0, mtag);

            resetArgs();

            loadFinished(mTag, 10001);

        }
    }

    public void resetArgs() {

        // For example, after tags A, B and C are loaded the cursor becomes C's id; after an empty
        // refresh it becomes null.
        if (mTag.size() > 0) {

            mMaxId = mTag.get(mTag.size() - 1).getTagID();

        } else {

            mMaxId = null;
        }
    }

    public void loadMoreTags(List<WPNoteTag> mtag) {

        if (mtag == null) {

            loadFinished(null, 10004);

        } else {

            // Tags are appended in the order the server returns them; a tag that appears in two
            // pages is kept twice.
            mTag.addAll(mtag);

            resetArgs();

            loadFinished(mTag, 10002);

        }
    }
}
