package com.vellefen.plus.task;

import android.os.AsyncTask;

import com.vellefen.core.utils.FileUtil.StreamUtil;
import com.vellefen.plus.util.CONSTANT;
import com.vellefen.plus.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a video into CONSTANT.VIDEO_PATH (once: a video already there is not fetched again)
 * and reports the percent done; the result is the file's path, or "" when the download failed.
 */
public class VideoTask extends AsyncTask<String, Integer, String> {

    public interface DownloadListener {
        void onStart();

        void onProgress(int progress);

        void onFinish(String result);
    }

    private final File mFile;
    private DownloadListener mListener;

    public VideoTask(String url) {
        mFile = new File(CONSTANT.VIDEO_PATH, Integer.toHexString(String.valueOf(url).hashCode()) + ".mp4");
    }

    public void setDownloadListener(DownloadListener listener) {
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (mListener != null) {
            mListener.onStart();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        if (mFile.exists()) {
            return mFile.getPath();
        }
        File temp = new File(mFile.getPath() + ".tmp");
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            mFile.getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            int length = connection.getContentLength();
            in = connection.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            int done = 0;
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                done += n;
                if (length > 0) {
                    publishProgress((int) (done * 100L / length));
                }
            }
            out.close();
            in.close();
            return temp.renameTo(mFile) ? mFile.getPath() : "";
        } catch (Exception e) {
            LogUtil.errorLog(this, "doInBackground", "video download failed " + e);
            StreamUtil.close(out);
            temp.delete();
            return "";
        } finally {
            StreamUtil.close(out);
            StreamUtil.close(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }


    @Override
    protected void onProgressUpdate(Integer... values) {
        if (mListener != null) {
            mListener.onProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (mListener != null) {
            mListener.onFinish(result);
        }
    }
}
