/*
 * Stand-in for the Renren Android SDK (not served): a new feed entry.
 */
package com.renn.rennsdk.param;

import com.renn.rennsdk.RennParam;

public class PutFeedParam extends RennParam {

    public void setTitle(String title) {
    }

    public void setMessage(String message) {
    }

    public void setDescription(String description) {
    }

    public void setActionName(String actionName) {
    }

    public void setActionTargetUrl(String actionTargetUrl) {
    }

    public void setSubtitle(String subtitle) {
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setTargetUrl(String targetUrl) {
    }
}
