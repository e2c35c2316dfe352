/*
 * run makes one request on the worker's own thread and reports to the delegate in order:
 * didStartDownload once the response code is 2xx, then didReceiveData for each chunk read, then
 * didFinishDownload. It calls didFailDownload instead on any other code, on an exception, or after
 * cancel. Every callback runs on this thread, not the caller's.
 */
package com.vellefen.core.fileDownLoader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads one URL on its own thread and hands each piece of data to its delegate.
 */
public class DownloaderWorker extends Thread {

    private final String mUrl;
    private final DownloadWorkerDelegate mDelegate;
    private volatile boolean mCancelled;
    /**
     * Stays -1 until a 2xx response arrives, and remains -1 when the server sends no length.
     */
    private long mContentLength = -1;

    public DownloaderWorker(String url, DownloadWorkerDelegate delegate) {
        mUrl = url;
        mDelegate = delegate;
    }

    public String getUrl() {
        return mUrl;
    }

    public long getContentLength() {
        return mContentLength;
    }

    public void cancel() {
        mCancelled = true;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(mUrl).openConnection();
            // Integer division accepts exactly 200–299; for example, 404 / 100 = 4.
            if (connection.getResponseCode() / 100 != 2) {
                mDelegate.didFailDownload(this);
                return;
            }
            mContentLength = connection.getContentLength();
            mDelegate.didStartDownload(this);
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            int read;
            // Cancel is checked between reads, so a read already in progress completes first. The
            // same buffer is reused for every chunk, so the delegate must consume the first `read`
            // bytes before returning.
            while (!mCancelled && (read = in.read(buffer)) != -1) {
                mDelegate.didReceiveData(this, buffer, read);
            }
            in.close();
            // A cancelled download is reported as a failure.
            if (mCancelled) {
                mDelegate.didFailDownload(this);
            } else {
                mDelegate.didFinishDownload(this);
            }
        } catch (Exception e) {
            mDelegate.didFailDownload(this);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
