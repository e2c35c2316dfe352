/*
 * Loads one user's profile, either by name or by id. doLoadNew searches by name when mUserName is
 * not blank, and otherwise requests the profile of mUserId as seen by mFromId. loadCache first
 * delivers a cached profile if it matches this id lookup, then always starts a network load.
 * loadUserInfo writes only the logged-in user's profile to the shared cache key, so a cached
 * profile can only come from an earlier load of that user.
 */
package com.vellefen.plus.dataProvider;

import android.content.Context;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.google.gson.reflect.TypeToken;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.plus.data.WPDataCache;
import com.vellefen.plus.model.WPUser;
import com.vellefen.plus.network.VellefenPlusApi;
import com.vellefen.plus.system.AccountStore;

public class ProfileProvider extends DataProvider {

    protected String mFromId;
    protected String mUserId;
    protected String mUserName;
    protected WPUser mUser;
    protected Context mContext;

    public ProfileProvider(DataConsumer dataConsumer, String FromId, String userId, String userName, Context context) {
        super(dataConsumer);
        this.mFromId = FromId;
        this.mUserId = userId;
        this.mUserName = userName;
        this.mContext = context;
    }

    @Override
    protected int getLoadCount() {
        return 0;
    }

    @Override
    public String getRequestFilterTag() {
        return null;
    }

    @Override
    public String getCacheKey() {
        return "CACHE_KEY_USER_PROFILE";
    }

    @Override
    public void doLoadNew() {
        // A name that is null, empty or only whitespace, such as "  ", makes the id route run.
        if (mUserName != null && !mUserName.trim().equals("")) {
            VellefenPlusApi.searchUserByName(mUserName, new RequestListener<WPUser>() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loadFinished(error.getMessage(), 10003);
                }

                @Override
                public void onResponse(WPUser response) {
                    loadUserInfo(response);
                }
            });
        } else
            VellefenPlusApi.getUserProfile(mFromId, mUserId, 1, new RequestListener<WPUser>() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loadFinished(error.getMessage(), 10003);
                }

                @Override
                public void onResponse(WPUser response) {
                    loadUserInfo(response);
                }
            });
    }

    @Override
    public void loadCache() {
        super.loadCache();
        WPUser user = (WPUser) WPDataCache.getInstance().getDataByKey(getCacheKey(), new TypeToken<WPUser>() {
        }.getType());
        boolean byName = mUserName != null && !mUserName.trim().equals("");
        // The cached profile is shown only for an id lookup whose id matches. When another user is
        // viewed, the cached profile of the logged-in user is skipped.
        if (user != null && !byName && user.getUserId().equals(mUserId)) {
            loadUserInfo(user);
        }
        // The flag is reset so that the loadNew that follows can proceed, whether or not a cached
        // profile was just delivered.
        isLoading = false;
        loadNew();
    }

    protected void loadUserInfo(WPUser mUser) {
        this.mUser = mUser;
        //只缓存当前登录用户的资料
        if (mUser.getUserId().equals(AccountStore.getInstance().getCurUserId(mContext))) {
            WPDataCache.getInstance().saveObjectToCacheByKey(mUser, getCacheKey());
        }

        // Cached and network results both pass through here, so a consumer can receive code 10001
        // twice: once from loadCache, then once from the network.
        loadFinished(mUser, 10001);
    }
}
