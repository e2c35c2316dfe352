/*
 * Stand-in for the Renren Android SDK (not served): a call that can't be sent.
 */
package com.renn.rennsdk.exception;

public class RennException extends Exception {
}
