/*
 * Downloads one image to the app's directory while a small translucent progress overlay is added
 * directly to the window manager. downloadImage first tears down any earlier overlay and task,
 * then adds a new overlay and starts a DownLoadTask. The task streams the URL into a timestamped
 * .jpg, reports percent progress to the overlay's CircleProgress, and asks the media scanner to
 * index the file. When it completes, it shows a success or failure toast and removes the overlay
 * through the shared instance. Tapping the overlay also removes it and cancels the task.
 */
package com.vellefen.plus.ui.popwin;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.lightroom.core.util.FileUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.system.UIManager;
import com.vellefen.plus.ui.widget.CircleProgress;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载图片放在WindowManager 里面
 */
public class DownloadWindow {

    private WindowManager mWindowManager;
    private RelativeLayout popLayout;

    private DownLoadTask mDownloadTask;

    private static DownloadWindow instance;

    private DownloadWindow() {

    }

    public static DownloadWindow getInstance() {
        if (instance == null) {
            instance = new DownloadWindow();
        }
        return instance;
    }

    public void downloadImage(Activity host,String imageUrl) {
        // Order matters: the old overlay and task must be removed first, because the next two
        // calls overwrite popLayout and mDownloadTask.
        removeViewIfExist();
        createDragImage(host);
        startDownloadTask(imageUrl);
    }

    public boolean isDownloading() {
        // True only while a task exists, has not finished and has not been cancelled.
        return mDownloadTask != null && mDownloadTask.getStatus() != AsyncTask.Status.FINISHED && !mDownloadTask.isCancelled();
    }

    // 创建拖动图片
    private void createDragImage(Activity context) {
        mWindowManager = (WindowManager) context.getSystemService(Service.WINDOW_SERVICE);

        WindowManager.LayoutParams windowLP = new WindowManager.LayoutParams();
        windowLP.format = PixelFormat.TRANSLUCENT;
        windowLP.gravity = Gravity.CENTER;
        windowLP.alpha = 0.55f;
        windowLP.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        windowLP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // FLAG_NOT_FOCUSABLE leaves key input with the activity underneath, so the overlay does
        // not take the back key or typing.
        windowLP.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        popLayout = (RelativeLayout) context.getLayoutInflater().inflate(R.layout.popwin_download, null);
        popLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 removeViewIfExist();
            }
        });
        // The overlay is added through the host activity's window manager and is taken down only
        // by removeViewIfExist.
        mWindowManager.addView(popLayout, windowLP);
    }

    private void startDownloadTask(String imageUrl){
        CircleProgress progressBar = (CircleProgress) popLayout.findViewById(R.id.popwin_download_progressbar);
        ImageView cancel = (ImageView)popLayout.findViewById(R.id.popwin_download_cancel_icon);

        progressBar.setBackgroundDrawable(popLayout.getContext().getResources().getDrawable(R.drawable.more_download_bg));
        cancel.setBackgroundDrawable(popLayout.getContext().getResources().getDrawable(R.drawable.download_note_cancel_selector));

        mDownloadTask = new DownLoadTask(imageUrl ,progressBar ,cancel);
        mDownloadTask.execute();
    }
    
    public void removeViewIfExist() {
        // popLayout is cleared only when it was attached, so a second call finds it null and skips
        // the removal. The task is cancelled with interruption only while it is still pending or
        // running.
        if (popLayout != null && popLayout.getParent() != null) {
            mWindowManager.removeView(popLayout);
            popLayout = null;
        }
        if (mDownloadTask != null && mDownloadTask.getStatus() != AsyncTask.Status.FINISHED && !mDownloadTask.isCancelled()){
            mDownloadTask.cancel(true);
        }
    }

    /**
     * Static, so it holds no reference to a DownloadWindow. It reaches the overlay only through
     * the views passed in and through getInstance.
     */
    private static class DownLoadTask extends AsyncTask<String,Integer ,Boolean> {

        private String      url;
        private CircleProgress progress;
        private ImageView   cancel;


        public DownLoadTask(String url ,CircleProgress progress ,ImageView cancel){
            this.url = url;
            this.progress = progress;
            this.cancel = cancel;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setMainProgress(0);
            LogUtil.d("开始下载图片:" + url);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            BufferedInputStream bis = null;
            BufferedOutputStream bos = null;
            try {
                OkUrlFactory okUrlFactory = new OkUrlFactory(new OkHttpClient());
                HttpURLConnection urlConnection = okUrlFactory.open(new URL(url));
                // getContentLength returns -1 when the server sends no length. In that case no
                // progress is published and the ring stays at 0.
                int length = urlConnection.getContentLength();
                bis = new BufferedInputStream(urlConnection.getInputStream());
                // Each download writes a new file in Utils.getPlusDir, named by the current time
                // in milliseconds plus .jpg.
                String path = Utils.getPlusDir() + System.currentTimeMillis() + ".jpg";
                bos = new BufferedOutputStream(new FileOutputStream(path));
                byte[] buffer = new byte[1024];
                int len;
                long current = 0;
                try {
                    while ((len = bis.read(buffer)) > 0) {
                        // Cancellation is checked once per read of up to 1024 bytes. Returning
                        // here skips the flush and the media scan.
                        if (isCancelled()) return false;
                        current += len;
                        // The percent is computed in long so current*100 cannot overflow an int.
                        // For example, 1024 of 2048 bytes gives 1024*100/2048 = 50.
                        if (length > 0) publishProgress((int)((current * 100)/length));
                        bos.write(buffer, 0, len);
                    }
                    bos.flush();
                    bos.close();
                    try {
                        // The scan broadcast lets gallery apps see the saved file. A failure to
                        // send it is ignored, and the download still counts as a success.
                        WApplication.getContext().sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                                .fromFile(new File(path))));
                    } catch (Exception ignored) {

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                // Both streams are closed here on every path, including the early returns.
                FileUtil.StreamUtil.close(bis);
                FileUtil.StreamUtil.close(bos);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // A cancelled task never reaches onPostExecute, because AsyncTask calls onCancelled
            // instead, so no toast appears on cancel.
            if (!success){
                UIManager.getInstance().showNoticeToast(WApplication.getContext().getString(R.string.download_fail),0);
            }else {
                UIManager.getInstance().showNoticeToast("下载成功",0);
            }
            // Removes the overlay through the singleton, since this static task has no reference
            // to the window.
            DownloadWindow.getInstance().removeViewIfExist();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Runs on the UI thread with the percent sent by publishProgress.
            progress.setMainProgress(values[0]);
        }
    }
}
