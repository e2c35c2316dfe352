/*
 * Stand-in for the old Sina Weibo Android SDK 2.x (not served): the parameters of a Weibo call.
 */
package com.weibo.sdk.android;

import java.util.LinkedHashMap;

public class WeiboParameters extends LinkedHashMap<String, String> {
}
