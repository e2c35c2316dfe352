/*
 * Downloads a file over HTTP GET on a background thread into a given file, shows kilobyte progress
 * in a status-bar notification, and opens the result as an APK on success. onPreExecute sets up
 * the NotificationManager and posts the first notification. doInBackground runs downloadFile,
 * which feeds throttled progress to onProgressUpdate. onPostExecute opens the file or shows a
 * failure toast, then removes the notification. Every notify and cancel uses the id DOWN_APK, so
 * each update replaces the last.
 */
package com.vellefen.plus.system.asynctask;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.vellefen.core.utils.FileUtil.StreamUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.WApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("NewApi")
public class DownloadTask extends AsyncTask<String, Integer, Boolean> {

  /**
   * Doubles as the task type checked in onPreExecute and as the notification id used by notify and
   * cancel.
   */
  private static final int DOWN_APK = 1;
  private String  url;
  private String  version = "";
  private int     type    = DOWN_APK;
  private NotificationManager manager;

  private File               saveFile;
  private Notification       notification;


  /**
   * A notification passed here is shown only at the start; the first progress update replaces it
   * with one from buildNotification.
   */
  public DownloadTask(String url, Notification notification, File saveFile) {
    this.url = url;
    this.saveFile = saveFile;
    this.notification = notification;

  }

  public DownloadTask(String url, File saveFile) {
    this.url = url;
    this.saveFile = saveFile;
  }

  @Override protected void onPreExecute() {
    super.onPreExecute();
    // manager is assigned only here, and onProgressUpdate and onPostExecute both use it.
    if (type == DOWN_APK) {
      Context context = WApplication.getContext();
      manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      if (notification == null) {
        notification = buildNotification("");
      }

      manager.notify(DOWN_APK, notification);
      Toast.makeText(context, "开始下载", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * The execute arguments are ignored; the url and file come from the constructor, and any
   * exception yields false.
   */
  @Override protected Boolean doInBackground(String... params) {
    boolean result = false;
    try {
      result = downloadFile(url, saveFile);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  @Override protected void onPostExecute(Boolean result) {
    super.onPostExecute(result);
    if (result)
      openFile(saveFile);
    else
      Toast.makeText(WApplication.getContext(), "下载失败", Toast.LENGTH_SHORT).show();
    // Runs after either branch, so the progress notification is removed whether the download
    // succeeded or not.
    manager.cancel(DOWN_APK);
  }

  @Override
  protected void onProgressUpdate(Integer... values) {
    super.onProgressUpdate(values);
    // values holds the downloaded and total size in thousands of bytes, e.g. 512000 of 2048000
    // bytes shows 512K/2048K.
    manager.notify(DOWN_APK, buildNotification(values[0] + "K/" + values[1] + "K"));
  }

  private boolean downloadFile(String downloadUrl, File saveFilePath) {
    try {
      int downFileSize = 0;
      long preTime = 0;
      URL url = new URL(downloadUrl);
      HttpURLConnection conn = (HttpURLConnection)url.openConnection();
      if (conn == null) {
        return false;
      } else {
        conn.setReadTimeout(10000);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        conn.connect();
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
          // getContentLength returns -1 when the server sends no length, which integer division
          // turns into 0; that case and any body under 1000 bytes turn off progress updates below.
          int contentlength = conn.getContentLength() / 1000;
          InputStream is = null;
          FileOutputStream fos = null;
          try {
          is = conn.getInputStream();

          //创建文件
          fos = new FileOutputStream(saveFilePath);
          byte[] buffer = new byte[1024];
          int i = 0;
          while ((i = is.read(buffer)) != -1) {
            downFileSize += i;
            long current = System.currentTimeMillis();
            // preTime starts at 0, so the first chunk always publishes; after that, updates come
            // at most once every 2 seconds.
            if (contentlength > 0 && current - preTime > 2000) {//2秒发一次呗
              preTime = current;
              publishProgress(downFileSize / 1000, contentlength);
            }

            fos.write(buffer, 0, i);
          }
          fos.flush();
          fos.close();
          is.close();
          return true;
          } finally {
            StreamUtil.close(fos);
            StreamUtil.close(is);
            conn.disconnect();
          }
        }
      }
    } catch (Exception e) {
    }
    // Reached for a non-200 response or for any exception thrown while opening, reading or
    // writing.
    return false;
  }



  private void openFile(File file) {
    Intent intent = new Intent();
    // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an Activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setAction(Intent.ACTION_VIEW);
    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
    WApplication.getContext().startActivity(intent);
  }

  private Notification buildNotification(String text) {
    Context context = WApplication.getContext();
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
    builder.setTicker(context.getString(R.string.download_plus));
    builder.setSmallIcon(R.drawable.wp_notify_statusbar);
    builder.setLargeIcon(BitmapFactory.decodeResource(WApplication.getAppResources(),
                                                      R.drawable.appicon_notify));
    builder.setAutoCancel(true);
    Intent intent = new Intent();
    // The content intent wraps an empty Intent with request code 0.
    PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent,
                                                      PendingIntent.FLAG_UPDATE_CURRENT);
    builder.setContentTitle(context.getString(R.string.on_plus_download));
    builder.setContentIntent(pIntent);
    builder.setContentText(text);
    return builder.getNotification();
  }
}
