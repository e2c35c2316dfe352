/*
 * Pages through a user's friend list from the Sina friends endpoint and turns each JSON entry into
 * a WPUser. doLoadNew resets the cursor to 0, replaces the list with the first page and stores
 * next_cursor from the reply. doLoadMore sends that stored cursor, appends the next page and
 * stores the new cursor. The page field is the only state the two calls share, so doLoadMore
 * depends on a doLoadNew having run first.
 */
package com.vellefen.plus.dataProvider;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.key.Constant;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.plus.model.WPUser;
import com.vellefen.plus.network.VellefenPlusApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SinaUserProvider extends DataProvider {
    /**
     * Account id sent with every friends request, together with the access token.
     */
    private long uid;
    private String accessToken;
    /**
     * Holds the server's next_cursor rather than a page counter; 0 both starts a fresh load and
     * marks the end of the list.
     */
    private int page;
    protected List<WPUser> mUsers = new ArrayList<WPUser>();

    public SinaUserProvider(DataConsumer dataConsumer, long uid, String accessToken) {
        super(dataConsumer);
        this.uid = uid;
        this.accessToken = accessToken;
        this.page = 0;
    }

    @Override
    protected int getLoadCount() {
        // Up to 50 friends are requested per call.
        return 50;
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
        page = 0;
        // The fifth argument is false on both the first-page and the next-page request.
        VellefenPlusApi.getSinaFriends(uid, accessToken, getLoadCount(), page, false, new RequestListener<String>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadFinished(error.getMessage(), 10003);
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject json = new JSONObject(response);
                        JSONArray jsonArray = json.getJSONArray("users");
                        int len = jsonArray.length();
                        // Clearing happens only after the users array was read, so a reply without
                        // a users key keeps the previous list.
                        mUsers.clear();
                        for (int i = 0; i < len; i++) {
                            JSONObject jsonObject=jsonArray.getJSONObject(i);
                            // optString returns an empty string for a missing key, so an entry
                            // with no picture, name or id is still added.
                            String userPic=jsonObject.optString("profile_image_url");
                            String screenName=jsonObject.optString("name");
                            String userID=jsonObject.optString("id");
                            WPUser user = new WPUser();
                            user.setAvatar(userPic);
                            user.setName(screenName);
                            user.setUserId(userID);
                            // Every user built from this response is given type 1.
                            user.setUserType(1);
                            mUsers.add(user);
                        }
                        // This value decides whether doLoadMore sends a request. On any
                        // JSONException the consumer gets an error callback.
                        page = json.getInt("next_cursor");
                        loadFinished(mUsers, 10001);
                    } catch (JSONException e) {

                        e.printStackTrace();
                        loadFinished(e.getMessage(), 10003);
                    }
                }
            }
        });
    }

    @Override
    public void doLoadMore() {
        // a cursor of 0 means there are no further pages
        if(page==0){
            // No request is sent; the consumer is told there is no more data, with the load-more
            // code 10004.
            loadFinished(Constant.ERROR_NO_DATA, 10004);
        }else{
            VellefenPlusApi.getSinaFriends(uid, accessToken, getLoadCount(), page, false, new RequestListener<String>() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loadFinished(error.getMessage(), 10004);
                }

                @Override
                public void onResponse(String response) {
                    if (response != null) {
                        try {
                            JSONObject json = new JSONObject(response);
                            JSONArray jsonArray = json.getJSONArray("users");
                            int len = jsonArray.length();
                            // Entries are appended after the existing ones, so the consumer
                            // receives the whole accumulated list; for example, 50 users from the
                            // first page plus 30 here report 80 users with code 10002.
                            for (int i = 0; i < len; i++) {
                                JSONObject jsonObject=jsonArray.getJSONObject(i);
                                String userPic=jsonObject.optString("profile_image_url");
                                String screenName=jsonObject.optString("name");
                                String userID=jsonObject.optString("id");
                                WPUser user = new WPUser();
                                user.setAvatar(userPic);
                                user.setName(screenName);
                                user.setUserId(userID);
                                user.setUserType(1);
                                mUsers.add(user);
                            }
                            // A returned cursor of 0 makes the next doLoadMore stop without
                            // sending a request.
                            page = json.getInt("next_cursor");
                            loadFinished(mUsers, 10002);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loadFinished(e.getMessage(), 10004);
                        }
                    }
                }
            });
        }

    }


}
