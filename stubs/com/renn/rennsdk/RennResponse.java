/*
 * Stand-in for the Renren Android SDK (not served): the answer to a call, as text.
 */
package com.renn.rennsdk;

public class RennResponse {
}
