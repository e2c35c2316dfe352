/*
 * Stand-in for the Renren Android SDK (not served): a Renren token; expiresIn is in seconds.
 */
package com.renn.rennsdk;

public class AccessToken {

    public String accessToken;
    public long expiresIn;
}
