/*
 * Keeps one direct-message conversation between two user ids in a single list, with the newest
 * message last. Each response page is reversed before it is merged. A refresh appends messages
 * newer than the last entry, and load-more prepends older ones fetched below the first entry's id.
 * Both paths report the whole accumulated list, and reset drops it so the next refresh starts from
 * nothing.
 */
package com.vellefen.plus.dataProvider;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.plus.model.WPDirectMessage;
import com.vellefen.plus.model.jsonModel.DirectMessageResponse;
import com.vellefen.plus.network.VellefenPlusApi;

import java.util.Collections;
import java.util.List;

public class DMConversationProvider extends DataProvider {
    private String fromId;
    private String toId;

    public DMConversationProvider(DataConsumer consumer, String fromId, String toId) {
        super(consumer);
        this.fromId = fromId;
        this.toId = toId;
    }

    /**
     * Null until a response arrives. Its last element is read as sinceId and its first as maxId,
     * so merges must keep the newest message at the end.
     */
    private List<WPDirectMessage> directMessageList;

    @Override
    public void doLoadNew() {
        // The newest message's id becomes sinceId, so only messages after it are requested; with
        // nothing loaded the literal "0" is sent instead.
        String sinceId = "0";
        if (directMessageList != null && directMessageList.size() > 0) {
            sinceId = directMessageList.get(directMessageList.size() - 1).getId();
        }
        VellefenPlusApi.userDMConversation(fromId, toId, getLoadCount(), sinceId, "0",
                new RequestListener<DirectMessageResponse>() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadFinished(error.getMessage(), 10003);
                    }

                    @Override
                    public void onResponse(DirectMessageResponse response) {
                        // An existing list is extended in place: the page is reversed and appended
                        // after the current newest message. An empty or null page leaves the list
                        // unchanged but still reports it.
                        if (directMessageList != null && !directMessageList.isEmpty()) {
                            List<WPDirectMessage> newDirectMessageList = response.mDirectMessage;
                            if (newDirectMessageList != null && newDirectMessageList.size() > 0) {
                                if (newDirectMessageList.size() > 1) {
                                    Collections.reverse(newDirectMessageList);
                                }
                                directMessageList.addAll(newDirectMessageList);
                            }
                        } else {
                            // With no list yet, the response's own list becomes the store, so
                            // later appends and removals modify that object.
                            directMessageList = response.mDirectMessage;
                            if (directMessageList != null && directMessageList.size() > 1) {
                                Collections.reverse(directMessageList);
                            }
                        }
                        // Reported even when nothing new arrived; the list is still null here if
                        // the first response carried no messages.
                        loadFinished(directMessageList, 10001);
                    }
                });
    }

    @Override
    public void doLoadMore() {
        // The oldest loaded message's id bounds the request from above, so only earlier messages
        // come back; with an empty list "0" is sent.
        String maxId = "0";
        if (directMessageList != null && directMessageList.size() > 0) {
            maxId = directMessageList.get(0).getId();
        }
        VellefenPlusApi.userDMConversation(fromId, toId, getLoadCount(), "0", maxId,
                new RequestListener<DirectMessageResponse>() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadFinished(error.getMessage(), 10003);
                    }

                    @Override
                    public void onResponse(DirectMessageResponse response) {
                        List<WPDirectMessage> moredirectMessageList = response.mDirectMessage;
                        if (moredirectMessageList != null && !moredirectMessageList.isEmpty()) {
                            Collections.reverse(moredirectMessageList);
                            // With 20 per page the threshold is 12, so a page of 13 or more keeps
                            // hasMore true, and 12 or fewer ends paging.
                            hasMore = moredirectMessageList.size() > getLoadCount() * 0.6;
                            if (directMessageList == null) {
                                directMessageList = moredirectMessageList;
                            } else {
                                // Older messages go in front, keeping the newest message at the
                                // end.
                                directMessageList.addAll(0, moredirectMessageList);
                            }
                            loadFinished(directMessageList, 10002);
                        } else {
                            // An empty page re-reports the unchanged list and then clears hasMore.
                            loadFinished(directMessageList, 10002);
                            hasMore = false;
                        }
                    }
                });
    }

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
        return "";
    }

    @Override
    public void reset() {
        // The list is emptied as well as dropped, so the next refresh sends "0" and rebuilds it
        // from a fresh response.
        super.reset();
        if (directMessageList != null) {
            directMessageList.clear();
            directMessageList = null;
        }
    }

    /**
     * Removes by equals from the accumulated list. Because the cursors read its ends, removing the
     * first or last message shifts the next request's bounds.
     */
    public void removeItem(WPDirectMessage dm) {
        directMessageList.remove(dm);
    }
}
