/*
 * Adds registration parameter keys to those inherited from CommonReqParams. NAME, EMAIL, GENDER,
 * DEVICE_ID and SINA_ID repeat parent names with equal strings, so they hide the inherited fields
 * but resolve to the same keys.
 */
package com.vellefen.plus.vo;

public class AccountRegistReqParams extends CommonReqParams {
    /*register request*/
    public static final String NAME = "name";
    public static final String PASSWORD = "password";
    public static final String EMAIL = "email";
    /**
     * Equal in value to the parent's FULL_NAME under a different constant name.
     */
    public static final String FULLNAME = "fullname";
    public static final String AVATAR = "avatar";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String ACCESS_SECRET = "access_secret";
    public static final String EXPIRED_TIME = "expired_time";
    public static final String GENDER = "gender";
    public static final String DEVICE_ID = "device_id";
    public static final String SINA_ID = "sina_id";
    public static final String VERIFIED = "verified";
    public static final String SNS = "sns";
    public static final String FOLLOWER_COUNT = "follower_count";
    public static final String RENREN_ID = "renren_id";

}
