/*
 * Stand-in for the Renren Android SDK (not served): asks for a user's profile.
 */
package com.renn.rennsdk.param;

import com.renn.rennsdk.RennParam;

public class GetUserParam extends RennParam {

    public void setUserId(Long userId) {
    }
}
