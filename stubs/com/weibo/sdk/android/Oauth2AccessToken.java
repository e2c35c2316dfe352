/*
 * Stand-in for the old Sina Weibo Android SDK 2.x (com.weibo.sdk.android, not served): the token a
 * Weibo sign-in hands back, the same as the newer SDK's stand-in.
 */
package com.weibo.sdk.android;

public class Oauth2AccessToken extends com.sina.weibo.sdk.auth.Oauth2AccessToken {
}
