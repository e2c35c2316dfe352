/*
 * Callbacks that report a whole file download's start, progress, completion and failure, each
 * passing the downloader itself.
 */
package com.vellefen.core.fileDownLoader;

public interface FileDownloaderDelegate {

    public void didStartDownload(FileDownloader downloader);
    public void didProgressDownload(FileDownloader downloader);
    public void didFinishDownload(FileDownloader downloader);
    public void didFailDownload(FileDownloader downloader);

}
