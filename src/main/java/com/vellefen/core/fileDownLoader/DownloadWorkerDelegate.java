/*
 * Callbacks a download worker uses to report start, each received chunk of bytes, completion and
 * failure, each passing the worker itself.
 */
package com.vellefen.core.fileDownLoader;

public interface DownloadWorkerDelegate {

    public void didStartDownload(DownloaderWorker worker);
    public void didReceiveData(DownloaderWorker worker, byte[] data, int length);
    public void didFinishDownload(DownloaderWorker worker);
    public void didFailDownload(DownloaderWorker worker);

}
