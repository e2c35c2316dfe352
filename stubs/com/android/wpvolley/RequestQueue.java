/*
 * Stand-in for com.android.wpvolley (see Request): hands each request on to a served Volley queue.
 */
package com.android.wpvolley;

public class RequestQueue {

    private final com.android.volley.RequestQueue mQueue;

    public RequestQueue(com.android.volley.RequestQueue queue) {
        mQueue = queue;
    }

    public <T> Request<T> add(Request<T> request) {
        mQueue.add(request);
        return request;
    }

    /**
     * The providers without a filter tag pass null: that cancels nothing.
     */
    public void cancelAll(Object tag) {
        if (tag != null) {
            mQueue.cancelAll(tag);
        }
    }
}
