/*
 * Stand-in for com.android.wpvolley (see Request).
 */
package com.android.wpvolley;

public interface RetryPolicy extends com.android.volley.RetryPolicy {
}
