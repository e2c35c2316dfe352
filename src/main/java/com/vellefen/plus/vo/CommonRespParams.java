/*
 * Collects string keys for response data: a few shared top-level keys plus nested interfaces that
 * group keys by feature, reached as CommonRespParams.MESSAGE.COUNT and so on. The class is
 * abstract without abstract members, so it cannot be instantiated but a subclass may extend it to
 * use the top-level keys unqualified.
 */
package com.vellefen.plus.vo;

public abstract class CommonRespParams {
    public final static String RESPONSE = "response";
    public final static String ID = "id";
    public final static String USER = "user";
    public final static String CODE = "code";
    public final static String NOTE = "note";
    public final static String NOTE_ID = "note_id";
    public final static String USER_ID = "user_id";
    public final static String META = "meta";
    public final static String SELF = "self";
    public final static String PHOTO_URL = "photo_url";

    /**
     * The interface COMMENT and the constant MESSAGE.COMMENT share a name but live in different
     * scopes, so both are legal.
     */
    public interface COMMENT {
        public static final String COMMENTS = "comments";
        public static final String COMMENT_C = "comment_c";
    }

    public interface OAUTH {
        public final static String DOUBAN_USER_ID = "douban_user_id";
        public final static String ACCESS_TOKEN = "access_token";
        public final static String REFRESH_TOKEN = "refresh_token";
        public final static String EXPIRES_IN = "expires_in";
        /**
         * The string is "openid" with no underscore, unlike the other keys in this group.
         */
        public final static String OPEN_ID = "openid";
    }

    /**
     * A separate type from CommonReqParams.ACCOUNT_BIND; SESSION_KEY and OPENPLATFORM_TYPE hold
     * the same strings in both.
     */
    public interface ACCOUNT_BIND {
        public final static String SESSION_KEY = "session_key";
        public final static String ACCESS_INFO = "access_info";

        public final static String EXPIRED_TIME = "expired_time";
        public final static String ACCESS_TOKEN = "access_token";
        public final static String ACCESS_SECRET = "access_secret";
        public final static String OPENPLATFORM_TYPE = "openplatform_type";

        public final static String USER_LIST = "user_list";
    }

    public interface MESSAGE {
        public static final String COUNT = "count";
        public static final String CONTENT = "content";

        public static final String TYPE = "type";
        public static final String TOPIC = "topic";
        public static final String REPLY = "reply";
        public static final String COMMENT = "comment";
        public static final String FROM = "from";
        public static final String USERS = "users";
        public static final String TO = "to";
        public static final String WITH = "with";
        public static final String NOTES = "notes";
        public static final String INIT_TIME = "init_time";
        public static final String TAG = "tag";
        public static final String ACTION = "action";
    }
}
