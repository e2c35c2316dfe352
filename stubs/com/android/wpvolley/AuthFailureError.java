/*
 * Stand-in for com.android.wpvolley (see Request).
 */
package com.android.wpvolley;

public class AuthFailureError extends com.android.volley.AuthFailureError {
}
