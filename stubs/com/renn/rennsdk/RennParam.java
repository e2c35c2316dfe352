/*
 * Stand-in for the Renren Android SDK (not served): the parameters of one call.
 */
package com.renn.rennsdk;

public abstract class RennParam {
}
