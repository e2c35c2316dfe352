/*
 * Asks the server whether a newer build exists and, from the reply, may show an update dialog that
 * downloads the package or, for a forced update, closes all activities when declined.
 * checkNewVersion sends the request, dismisses the optional progress dialog on either outcome and
 * passes the JSON reply to onUpdateSuccess, which reads the need and force flags and the
 * description. A user-started (immediate) check toasts on failure or when already current and
 * shows any update dialog at once. A background check shows a non-forced dialog at most once per
 * day, keeping the last showing time in WLPreferences. Dialog work is posted through the
 * activity's runOnUiThread.
 */
package com.vellefen.plus.system;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.google.gson.internal.LinkedTreeMap;
import com.key.Constant;
import com.vellefen.core.utils.ActivityUtil;
import com.vellefen.core.utils.JsonUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.network.VellefenPlusApi;
import com.vellefen.plus.preferences.WLPreferences;
import com.vellefen.plus.system.asynctask.DownloadTask;
import com.vellefen.plus.ui.widget.CustomDialog;

import java.io.File;
import java.util.Date;

public class AppUpdateManager {

    private Activity mActivity;

    private final String API_NEED_UPDATE_KEY = "need_update";
    private final String API_FORCE_UPDATE_KEY = "force_update";
    private final String API_UPDATE_DES = "description";
    private final String LAST_REQUEST_TIME = "last_request_time";
    private final String DOWNLOAD_URL = "http://update.example/app3.apk";
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, one day: the quiet interval between non-forced prompts
     * from background checks.
     */
    private final int TIME_OFFSET_MS = 1000 * 60 * 60 * 24;

    public AppUpdateManager(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * User-started check: the progress dialog cannot be dismissed by touching outside, and the
     * immediate path makes both failure and "already latest" produce a toast.
     */
    public void checkNewVersion() {
        Dialog dialog = Utils.createProgressDialog(mActivity, R.string.version_checking, true);
        dialog.setCanceledOnTouchOutside(false);
        checkNewVersion(dialog, true);
    }

    /**
     * dialog may be null when no progress UI is wanted. immediate controls both the failure toast
     * and whether the once-a-day limit is skipped.
     */
    public void checkNewVersion(final Dialog dialog, final boolean immediate) {
        VellefenPlusApi.checkNewVersion(getVellefenType(), new RequestListener<String>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog != null ) {
                    dialog.dismiss();
                }
                if (immediate) {
                    UIManager.getInstance().showNoticeToast(R.string.update_fail, UIManager.TYPE_TOAST_EMPTY);
                }
            }

            @Override
            public void onResponse(String response) {
                if (dialog != null ) {
                    dialog.dismiss();
                }
                onUpdateSuccess(response, immediate);
            }
        });
    }

    /**
     * Gson parses JSON numbers into Double inside a LinkedTreeMap, which is why the flags are cast
     * to Double and compared with 1. A reply without a "version" key is dropped without any toast,
     * even for a user-started check. Example: need_update 1 and force_update 0 gives an optional
     * dialog; force_update 1 makes the dialog forced whatever need_update says.
     */
    private void onUpdateSuccess(String response, boolean showDialog) {
        LinkedTreeMap map = JsonUtil.getInstance().fromJson(response, LinkedTreeMap.class);
        if (map != null && map.get("version") != null) {
            Double forceUpdate = (Double)map.get(API_FORCE_UPDATE_KEY);
            Double needUpdate = (Double)map.get(API_NEED_UPDATE_KEY);
            if (forceUpdate == 1 || needUpdate == 1) {
                String description = (String)map.get(API_UPDATE_DES);
                showUpdateDialog(description, showDialog, forceUpdate == 1 ? true : false);
            } else {
                if (showDialog) {
                    UIManager.getInstance().showNoticeToast(R.string.latest_version, UIManager.TYPE_TOAST_EMPTY);
                }
            }
        }
    }

    /**
     * A stored time of 0 (the default) makes the first background prompt always show. Example:
     * last shown at 10:00, now 18:00 the next day, a difference of 32 hours ≥ 24 hours, so the
     * dialog shows and now becomes the new stamp. A forced update skips the wait and also
     * refreshes the stamp.
     */
    private void showUpdateDialog(final String info, boolean immediate, final boolean force) {
        if (immediate) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showUpdateDialog(info, force);
                }
            });
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    long now = System.currentTimeMillis();
                    long lastTimeMS = WLPreferences.getLong(LAST_REQUEST_TIME, 0);
                    if (force | now - lastTimeMS >= TIME_OFFSET_MS) {
                        WLPreferences.setLong(LAST_REQUEST_TIME, now);
                        showUpdateDialog(info, force);
                    }
                }
            });
        }
    }

    /**
     * Both the Cancel button and a back-button cancel close every activity when the update is
     * forced, so the app cannot be used without updating. Touching outside is disabled so neither
     * path can be bypassed that way.
     */
    private void showUpdateDialog(final String info, final boolean force) {
        CustomDialog alertDialog = new CustomDialog.Builder(mActivity)
                .setTitle(R.string.vellefen_update)
                .setMessage(WApplication.getAppResources().getString(R.string.update_app) + "\n" + info)
                .setPositiveButton(WApplication.getAppResources().getString(R.string.update_now), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String fileName = "weicoplus_update.apk";
                        // Creates Constant.SD_PATH if needed so the package can be written under
                        // the fixed name below.
                        File folder = new File(Constant.SD_PATH);
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }
                        final File saveFilePath = new File(folder, fileName);
                        String url = GlobalControllerManager.getInstance().getGlobalController().WPUpgradeUrl;
                        // Prefers the remote controller's WPUpgradeUrl, adding the current
                        // milliseconds as a query so each download URL differs. If that value is
                        // empty, the built-in address goes through VellefenPlusApi.serverUrl
                        // instead.
                        new DownloadTask(TextUtils.isEmpty(url) ? VellefenPlusApi.serverUrl(DOWNLOAD_URL) : url + "?update=" + new Date().getTime(), saveFilePath).execute();
                    }
                })
                .setNegativeButton(WApplication.getAppResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (force) {
                            ActivityUtil.closeAllActivity();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (force) {
                            ActivityUtil.closeAllActivity();
                        }
                    }
                }).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Fixed value sent as the type argument of the version request.
     */
    private String getVellefenType() {
        return "2";
    }
}
