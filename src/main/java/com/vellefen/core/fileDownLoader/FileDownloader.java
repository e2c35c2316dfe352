/*
 * start launches a DownloaderWorker with this object as its delegate, so the callbacks below run
 * on the worker's thread. They write into the temporary file and forward each step to the
 * FileDownloaderDelegate. The rename to the final name happens only in didFinishDownload, after
 * the stream closes, so a partial download never takes that name. A failure or cancel deletes the
 * temporary file.
 */
package com.vellefen.core.fileDownLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Downloads a URL into a file through a DownloaderWorker, telling its delegate how far it got.
 * The data goes to a temporary file that takes the final name once complete.
 */
public class FileDownloader implements DownloadWorkerDelegate {

    private final String mUrl;
    private final File mFile;
    private final File mTempFile;
    private final FileDownloaderDelegate mDelegate;
    private DownloaderWorker mWorker;
    private OutputStream mOut;
    private long mDownloaded;
    private long mTotal = -1;

    public FileDownloader(String url, String filePath, FileDownloaderDelegate delegate) {
        mUrl = url;
        mFile = new File(filePath);
        // For example, "/sdcard/a.jpg" downloads into "/sdcard/a.jpg.tmp".
        mTempFile = new File(filePath + ".tmp");
        mDelegate = delegate;
    }

    public void start() {
        mWorker = new DownloaderWorker(mUrl, this);
        mWorker.start();
    }

    public void cancel() {
        if (mWorker != null) {
            mWorker.cancel();
        }
    }

    public String getUrl() {
        return mUrl;
    }

    public File getFile() {
        return mFile;
    }

    /**
     * The share downloaded so far, 0 to 100; 0 while the size is unknown.
     */
    public int getProgress() {
        // The byte count is multiplied before dividing, so the integer result is exact to the
        // percent; for example, 512 KB of 2048 KB gives 25.
        return mTotal > 0 ? (int) (mDownloaded * 100 / mTotal) : 0;
    }

    @Override
    public void didStartDownload(DownloaderWorker worker) {
        // Set before the delegate hears of the start, so getProgress is already valid inside that
        // callback.
        mTotal = worker.getContentLength();
        mDownloaded = 0;
        try {
            File parent = mTempFile.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            mOut = new FileOutputStream(mTempFile);
        } catch (IOException e) {
            // The worker then stops reading and reports a failure, which removes the temporary
            // file.
            worker.cancel();
        }
        mDelegate.didStartDownload(this);
    }

    @Override
    public void didReceiveData(DownloaderWorker worker, byte[] data, int length) {
        try {
            mOut.write(data, 0, length);
            mDownloaded += length;
            mDelegate.didProgressDownload(this);
        } catch (IOException e) {
            worker.cancel();
        }
    }

    @Override
    public void didFinishDownload(DownloaderWorker worker) {
        // close returns false when no stream was open. renameTo can also fail, for example when
        // the target is on another file system. Either case is reported as a failure.
        if (close() && mTempFile.renameTo(mFile)) {
            mDelegate.didFinishDownload(this);
        } else {
            mDelegate.didFailDownload(this);
        }
    }

    @Override
    public void didFailDownload(DownloaderWorker worker) {
        close();
        mTempFile.delete();
        mDelegate.didFailDownload(this);
    }

    private boolean close() {
        if (mOut == null) {
            return false;
        }
        try {
            mOut.close();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // Cleared even when close throws, so a second close returns false instead of closing
            // again.
            mOut = null;
        }
    }
}
