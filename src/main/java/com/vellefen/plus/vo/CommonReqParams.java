/*
 * Collects the string keys that name request parameters as compile-time constants, loosely grouped
 * by the block comments; AccountRegistReqParams extends it and inherits every key. Because the
 * values are constants, the compiler copies them into the classes that use them, so a changed
 * string takes effect there only after those classes are recompiled. All keys share one flat
 * namespace except the nested ACCOUNT_BIND group.
 */
package com.vellefen.plus.vo;

public class CommonReqParams {
    public final static String USER_ID = "user_id";
    public static final String TYPE_ID = "type_id";
    public final static String NOTE_ID = "note_id";
    /**
     * TO_UID and TO_ID are different keys ("to_uid" versus "to_id"), so check which one a request
     * expects.
     */
    public final static String TO_UID = "to_uid";
    public final static String REPLY_ID = "reply_id";
    public final static String COMMENT = "comment";
    /**
     * Separate from USER_ID: this key is the bare "uid", so the two constants are not
     * interchangeable.
     */
    public final static String UID = "uid";
    public final static String RESET = "reset";
    public final static String FROM_ID = "from_id";
    public final static String TO_ID = "to_id";
    public final static String TAG = "tag";
    public final static String ACTION = "action";

    public final static String MAX_ID = "max_id";
    public final static String SINCE_ID = "since_id";
    /**
     * The name and string both lack an underscore, unlike HORIZONTALCOUNT below, whose string is
     * "horizontal_count".
     */
    public final static String COUNTPERPAGE = "countperpage";
    /**
     * Holds "count", the same string as CommonRespParams.MESSAGE.COUNT.
     */
    public static final String COUNT = "count";

    /*装饰ID*/
    public static final String FILTER_ID = "filter_id";
    public static final String CONTENT = "content";
    public final static String CAT_ID = "cat_id";
    public static final String LAT = "lat";
    public static final String LON = "lon";
    public static final String ADDRESS = "address";
    /**
     * TAG, TAGS, TAG_ID and TAG_IDS are four distinct strings; a plural name maps to a plural key.
     */
    public final static String TAGS = "tags";
    public final static String POS = "pos";
    public static final String TAG_ID = "tag_id";
    public static final String TOPIC_ID = "topic_id";
    public static final String VERSION = "version";
    public static final String KEYWORD = "keyword";
    public static final String FILEUPLOAD = "fileupload";
    public static final String TAG_IDS = "tag_ids";
    public static final String MIN_TAG_COUNT = "min_tag_count";
    public static final String EXTEND_TAGS = "extend_tags";
    /**
     * The constant name drops the underscore that the string keeps.
     */
    public static final String BELONGID = "belong_id";
    public static final String SHOW_DETAIL = "show_detail";
    public static final String APPID = "appid";

    /*location*/
    public static final String COUNTRY = "country";
    public static final String CITY = "city";

    /*follow*/
    public static final String FOLLOW = "follow";
    public static final String LIKE = "like";
    public static final String FOLLOWING_IDS = "following_ids";

    /*share*/
    public static final String SHARE_CONFIG = "share_config";
    public static final String WEB = "web";
    public static final String URL = "url";
    public static final String DESC = "desc";

    /*comment and dm*/
    public static final String COMMENT_CONFIG = "comment_config";
    public static final String COMMENT_ID = "comment_id";
    public static final String DM_CONFIG = "dm_config";
    public static final String DM_ID = "dm_id";

    /*report*/
    public static final String TYPE = "type";
    public static final String NAME = "name";//姓名（选填）
    public static final String TEL = "tel";//手机（选填）
    public static final String EMAIL = "email";//邮箱
    public static final String DESCRIPTION = "description";//描述


   /*upload*/
    public static final String EXIF = "exif";
    public static final String LOCATION_NAME = "location_name";
    public static final String LOCATION_DESC = "location_desc";
    public static final String LOCATION_TYPE = "location_type";
    public static final String LOCATION_VISIBLE = "location_visible";
    public static final String TAG_LOCATION = "tag_location";

    /*info regist*/
    public static final String FULL_NAME = "fullname";
    /**
     * GENDER, DEVICE_ID and SINA_ID are declared again with equal strings in
     * AccountRegistReqParams, so either class's field gives the same key.
     */
    public static final String GENDER = "gender";
    public static final String DEVICE_ID = "device_id";
    public static final String REGISTER = "register";
    public static final String SINA_ID = "sina_id";

    public static final String CONFIRM = "confirm";
    public static final String SUPER = "super";
    public static final String SOURCE = "source";
    /**
     * CommonRespParams.ACCOUNT_BIND declares the same "openplatform_type" string.
     */
    public static final String OPENPLATFORM_TYPE = "openplatform_type";
    public static final String CAT_NAME = "cat_name";
    public static final String CATS = "cats";

    public static final String SINA_FRIENDS = "sina_friends";
    public static final String WITH_LIST = "with_list";

    public static final String SEARCH_TYPE = "search_type";
    public static final String HORIZONTALCOUNT = "horizontal_count";
    public static final String STATE = "state";
    public static final String PAGE = "page";

    public static final String BIRTHDAY = "birthday";

    public static final String USER_CONFIG = "user_config";

    /*account bind reg*/
    public interface ACCOUNT_BIND {
        /**
         * Members of an interface are implicitly public static final; reach them as
         * CommonReqParams.ACCOUNT_BIND.SESSION_KEY, which holds the same string as
         * CommonRespParams.ACCOUNT_BIND.SESSION_KEY.
         */
        public static final String SESSION_KEY = "session_key";
        public static final String PLATFORM_UID = "platform_uid";
    }

}
