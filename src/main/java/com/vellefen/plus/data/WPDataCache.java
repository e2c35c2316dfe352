/*
 * Process-wide data cache built on DataCache that tells the base class which id and which folder
 * to use. The single instance is created when the class loads and is reached through getInstance.
 * The id is the current user's id when an account is signed in, or a shared public id otherwise,
 * and the folder sits under the app's cache directory. The CACHE_KEY constants are the named keys
 * the app uses for its cached lists and profiles.
 */
package com.vellefen.plus.data;

import com.vellefen.core.data.DataCache;
import com.vellefen.core.utils.FileUtil;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.system.AccountStore;

import java.io.File;

public class WPDataCache extends DataCache {
    private static final String DATA_CACHE_PATH = "data_cache";

    private static WPDataCache ourInstance = new WPDataCache();

    public static WPDataCache getInstance() {
        return ourInstance;
    }

    private WPDataCache() {
    }

    @Override
    public  String getIdString() {
        // Returns "PUBLIC_ID" when there is no current account or the account list is empty; only
        // when both exist does it return the current user's id.
        return AccountStore.getInstance().getCurrentAccount(WApplication.getContext()) == null ||
                AccountStore.getInstance().getAccounts(WApplication.getContext()).size() <= 0 ?
                "PUBLIC_ID" : AccountStore.getInstance().getCurUserId(WApplication.getContext());

    }

    @Override
    public String getCacheFolder() {
        // Builds the folder path under the app cache directory and creates it on demand; mkdir
        // creates only the last directory, so the cache directory itself must already exist.
        String path = FileUtil.getCacheDirectory(WApplication.getContext()).getPath() + "/" + DATA_CACHE_PATH;
        File file = new File(path);
        if(!file.exists()){
            file.mkdir();
        }
        return path;
    }

    /**
     * Each key's value is the same text as its constant name.
     */
    public static final String CACHE_KEY_HOT_BOARDS = "CACHE_KEY_HOT_BOARDS";
    public static final String CACHE_KEY_CATEGORIES = "CACHE_KEY_CATEGORIES";
    public static final String CACHE_KEY_CATEGORIES_WITHOUT_ACTIVITY = "CACHE_KEY_CATEGORIES_WITHOUT_ACTIVITY";
    public static final String CACHE_KEY_PROFILE_BOARDS = "CACHE_KEY_PROFILE_BOARDS";
    public static final String CACHE_KEY_FRIEND_TIME_LINE = "CACHE_KEY_FRIEND_TIME_LINE";
    public static final String CACHE_KEY_HOT_NOTES_TIME_LINE = "CACHE_KEY_HOT_NOTES_TIME_LINE";
    public static final String CACHE_KEY_FRIEND_FEED = "CACHE_KEY_FRIEND_FEED";
    public static final String CACHE_KEY_TOPIC_LIST = "CACHE_KEY_TOPIC_LIST";
    public static final String CACHE_KEY_USER_PROFILE = "CACHE_KEY_USER_PROFILE";
    public static final String CACHE_KEY_USER_TIME_LINE = "CACHE_KEY_USER_TIME_LINE";
    public static final String CACHE_KEY_LIKE_NOTES_TIME_LINE = "CACHE_KEY_LIKE_NOTES_TIME_LINE";
    public static final String CACHE_KEY_USER_SUBSCRIBE= "CACHE_KEY_USER_SUBSCRIBE";
    public static final String CACHE_KEY_USER_DM= "CACHE_KEY_USER_DM";
    public static final String CACHE_KEY_SENDNOTE= "CACHE_KEY_SENDNOTE";
    public static final String CACHE_KEY_TOPIC_NOTES_TIME_LINE = "CACHE_KEY_TOPIC_NOTES_TIME_LINE";
    public static final String CACHE_KEY_TAG_NOTES_TIME_LINE = "CACHE_KEY_TAG_NOTES_TIME_LINE";
    public static final String CACHE_KEY_USER_MSG_AT = "CACHE_KEY_USER_MSG_AT";
    public static final String CACHE_KEY_USER_MSG_ALL = "CACHE_KEY_USER_MSG_ALL";
}
