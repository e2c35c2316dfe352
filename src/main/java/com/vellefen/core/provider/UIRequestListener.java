/*
 * Moves network callbacks onto the main thread. onResponse and onErrorResponse each wrap the
 * result in a Runnable and hand it to runOnUi, and subclasses answer in UIResponse and
 * UIErrorResponse; DataProvider.loadFinished uses the same runOnUi to deliver its codes.
 */
package com.vellefen.core.provider;

import android.os.Handler;
import android.os.Looper;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;

/**
 * A request listener whose callbacks always run on the UI thread.
 */
public abstract class UIRequestListener<T> implements RequestListener<T> {

    /**
     * One handler bound to the main looper is shared by every listener, so a post from a worker
     * thread queues the work for the UI thread.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public abstract void UIResponse(T response);

    public abstract void UIErrorResponse(VolleyError error);

    @Override
    public void onResponse(final T response) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                UIResponse(response);
            }
        });
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                UIErrorResponse(error);
            }
        });
    }

    /**
     * Runs it now on the main thread, else posts it there.
     */
    static void runOnUi(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sHandler.post(runnable);
        }
    }
}
