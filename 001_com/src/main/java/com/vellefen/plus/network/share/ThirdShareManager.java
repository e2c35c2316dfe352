package com.vellefen.plus.network.share;

import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * Shares to the other platforms.
 */
public class ThirdShareManager {

    /**
     * The first WeChat API level that can post to the moments timeline.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    public static boolean isTimelineSupport(IWXAPI api) {
        return api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION;
    }
}
