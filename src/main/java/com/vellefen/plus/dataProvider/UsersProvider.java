/*
 * Loads a user list page by page through VellefenPlusApi and reports each outcome to the
 * DataProvider base through loadFinished with a numeric code. doLoadNew clears the maxId cursor,
 * asks for the first page, replaces mUsers and stores the response's since and max ids. doLoadMore
 * sends the stored maxId and appends the next page. Without an earlier successful new load, maxId
 * is empty, so a load-more sends the same empty cursor a new load would.
 */
package com.vellefen.plus.dataProvider;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.key.Constant;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.plus.model.WPUser;
import com.vellefen.plus.model.jsonModel.UsersResponse;
import com.vellefen.plus.network.VellefenPlusApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages one user list of a USER_TYPE_* kind through VellefenPlusApi, twenty per request, collecting
 * every page in mUsers.
 */
public class UsersProvider extends DataProvider {

    public static final int USER_TYPE_FOLLOWER = 1;
    public static final int USER_TYPE_FOLLOWING = 2;
    public static final int USER_TYPE_LIKERS = 3;
    public static final int USER_TYPE_BLACKLIST = 4;


    protected UsersResponse mUserResponse = new UsersResponse();
    protected List<WPUser> mUsers = new ArrayList<WPUser>();
    /**
     * Only loadNewUser writes this, copying the response's since id.
     */
    protected String sinId = "0";
    /**
     * Paging cursor: empty asks for the first page, and each successful page replaces it with the
     * response's max id.
     */
    protected String maxId = "";
    private int mType;//get users type
    private String mUserId;
    private String mFromId;
    private String mNoteId;//from Note


    /**
     * Leaves mType at 0, which matches none of the USER_TYPE_* constants until setmType is called.
     */
    public UsersProvider(DataConsumer consumer) {
        super(consumer);
    }

    public UsersProvider(DataConsumer consumer, int type, String userId, String fromId, String noteId) {
        super(consumer);
        mType = type;
        mUserId = userId;
        mFromId = fromId;
        mNoteId = noteId;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    public void setmNoteId(String mNoteId) {
        this.mNoteId = mNoteId;
    }

    @Override
    protected int getLoadCount() {
        // Sent as the count on every request.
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

    /**
     * An empty page is reported as ERROR_NO_DATA with 10004 and leaves mUsers and maxId as they
     * were, so the next load-more asks for the same cursor again. Otherwise the consumer gets the
     * whole accumulated list, not just the new page.
     */
    protected void loadMoreUser(UsersResponse response) {
        if (response.getUsers().size() == 0) {
            loadFinished(Constant.ERROR_NO_DATA, 10004);
        } else {
            mUsers.addAll(response.getUsers());
            maxId = response.getMaxId();
            loadFinished(mUsers, 10002);
            resetArgs();
        }
    }

    /**
     * Unlike loadMoreUser, an empty response is not an error here: the consumer gets an empty list
     * with 10001.
     */
    protected void loadNewUser(UsersResponse response) {
        mUsers.clear();
        mUsers.addAll(0, response.getUsers());
        sinId = response.getSinceId();
        maxId = response.getMaxId();
        loadFinished(mUsers, 10001);
        resetArgs();
        if (mUsers == null || mUsers.size() >= getLoadCount() || mUsers.size() <= 0) {
            return;
        }
    }

    /**
     * Empty hook run after every successful load.
     */
    public void resetArgs() {
    }

    @Override
    public void cancelRequest() {
        super.cancelRequest();
    }

    @Override
    public void doLoadNew() {
        // Cleared before the request so the first page is fetched, and later load-mores continue
        // from this response's cursor.
        maxId = "";
        VellefenPlusApi.getUserWithType(mType, mFromId, mUserId, getLoadCount(), maxId, mNoteId, new RequestListener<UsersResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures of a new load use 10003.
                loadFinished(error.getMessage(), 10003);
            }

            @Override
            public void onResponse(UsersResponse response) {
                loadNewUser(response);
            }
        });
    }

    @Override
    public void doLoadMore() {
        VellefenPlusApi.getUserWithType(mType, mFromId, mUserId, getLoadCount(), maxId, mNoteId, new RequestListener<UsersResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Uses 10004, the same code loadMoreUser gives an empty page, so the consumer sees
                // a failure and the end of the list alike.
                loadFinished(error.getMessage(), 10004);
            }

            @Override
            public void onResponse(UsersResponse response) {
                loadMoreUser(response);
            }
        });
    }

}
