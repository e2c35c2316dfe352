/*
 * Pages through the signed-in user's topic tags, keeping only tags that are not of type 10, 11 or
 * 12 and that have at least one recent note. doLoadNew resets the maxId cursor and replaces the
 * list, while doLoadMore sends the current cursor and appends. After each load the cursor becomes
 * the id of the last kept tag, so a load-more continues after it. The context is used only to read
 * the current user id for each request.
 */
package com.vellefen.plus.dataProvider;

import android.content.Context;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.key.Constant;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.plus.model.WPNoteTag;
import com.vellefen.plus.model.jsonModel.TagResponse;
import com.vellefen.plus.network.VellefenPlusApi;
import com.vellefen.plus.system.AccountStore;

import java.util.ArrayList;
import java.util.List;

public class TopicProvider extends DataProvider {
    /**
     * An empty string requests the first page; after a load it holds the id of the last kept tag.
     */
    protected String maxId = "";
    protected List<WPNoteTag> mTopic = new ArrayList<>();
    private Context mContext;

    public TopicProvider(DataConsumer dataConsumer,Context context) {
        super(dataConsumer);
        mContext=context;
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

    @Override
    public void doLoadNew() {
        maxId = "";
        // The fourth argument is 1 on both the first-page and the next-page request.
        VellefenPlusApi.getUserTopicList(AccountStore.getCurUid(mContext),maxId, getLoadCount(),1, new RequestListener<TagResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadFinished(error.getMessage(), 10003);
            }

            @Override
            public void onResponse(TagResponse response) {
                // An empty or missing tag list reports the current list unchanged with 10001,
                // without clearing it.
                if (response.mTags == null || response.mTags.isEmpty()){
                    loadFinished(mTopic, 10001);
                }else {
                    loadNewTopic(response);
                }
            }
        });
    }

    private void loadNewTopic(TagResponse response) {
        // Only doLoadNew calls this, and only with a non-empty tag list, so the old topics are
        // always cleared here.
        if(response.mTags.size()!=0){
            mTopic.clear();
        }
        // Filtering runs on the reply before anything is added, so the list can end up shorter
        // than the reply, or empty.
        List<WPNoteTag> keptTopics = new ArrayList<WPNoteTag>();
        for (WPNoteTag tag : response.mTags) {
            int tagType = tag.getTagType();
            if (tagType == 10 || tagType == 11 || tagType == 12
                    || tag.getTagRecentNotes() == null
                    || tag.getTagRecentNotes().size() <= 0)
                continue;
            keptTopics.add(tag);
        }
        mTopic.addAll(0, keptTopics);
        // the last tag's id is the cursor for the next page
        if (!mTopic.isEmpty()) {
            maxId = mTopic.get(mTopic.size() - 1).getTagID();
        }
        loadFinished(mTopic, 10001);
        // A second callback follows when fewer than 20 tags were kept; for example, 20 tags with 5
        // filtered out leave 15, so the consumer gets the list with 10001 and then ERROR_NO_DATA
        // with 10003. An empty result sends no second callback.
        if(mTopic!=null&&mTopic.size() < getLoadCount() && mTopic.size()>0){
            loadFinished(Constant.ERROR_NO_DATA, 10003);
        }
    }


    @Override
    public void doLoadMore() {
        VellefenPlusApi.getUserTopicList(AccountStore.getCurUid(mContext),maxId, getLoadCount(),1,
                new RequestListener<TagResponse>() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadFinished(error.getMessage(), 10004);
                    }

                    @Override
                    public void onResponse(TagResponse response) {
                        loadMoreTopic(response);
                    }
                });
    }

    private void loadMoreTopic(TagResponse response) {
        // An empty reply is reported as no more data without touching the list or the cursor.
        if (response.mTags == null || response.mTags.size() == 0) {
            loadFinished(Constant.ERROR_NO_DATA, 10004);
        } else {
            List<WPNoteTag> keptTopics = new ArrayList<WPNoteTag>();
            for (WPNoteTag tag : response.mTags) {
                int tagType = tag.getTagType();
                if (tagType == 10 || tagType == 11 || tagType == 12
                        || tag.getTagRecentNotes() == null
                        || tag.getTagRecentNotes().size() <= 0)
                    continue;
                keptTopics.add(tag);
            }
            // Kept tags go after the existing ones, and the whole list is reported with 10002.
            mTopic.addAll(keptTopics);
            if (!mTopic.isEmpty()) {
                maxId = mTopic.get(mTopic.size() - 1).getTagID();
            }
            loadFinished(mTopic, 10002);
        }
    }
}
