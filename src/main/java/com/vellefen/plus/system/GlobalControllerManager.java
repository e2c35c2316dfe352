/*
 * Holds one process-wide GlobalController, the remote configuration whose WPUpgradeUrl the update
 * dialog reads. initInstance fetches the control JSON asynchronously with a timestamp query. On a
 * usable reply it parses the text into the static field and saves the raw JSON in the app's files
 * directory. getGlobalController returns the cached object; when there is none, it parses the
 * saved file or, if that is empty, the bundled raw resource, so a value can come from disk before
 * any fetch finishes.
 */
package com.vellefen.plus.system;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.vellefen.core.utils.FileUtil;
import com.vellefen.core.utils.JsonUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.network.VellefenPlusApi;

import java.io.File;
import java.io.IOException;

public class GlobalControllerManager {
    private static GlobalControllerManager globalControllerManager;
    /**
     * Static, so initInstance can fill it without the singleton existing. A later successful fetch
     * replaces it.
     */
    private static GlobalController globalController;

    public static String FILE_PATH_GLOBAL_SETTING = "local_global_controller_setting";

    private GlobalControllerManager() {
    }

    public static void initInstance(final Context context) {
        final AsyncHttpClient client = new AsyncHttpClient();
        String url = VellefenPlusApi.serverUrl("http://update.example/android.control.json") + "?timestamp=" + System.currentTimeMillis();
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                // Replies shorter than 40 characters after trimming are neither parsed nor saved,
                // so the earlier object and file stay in place.
                if (content != null && content.trim().length() >= 40) {
                    globalController = JsonUtil.getInstance().fromJson(content, GlobalController.class);
                    try {
                        // The saved copy is what getGlobalController reads on a later launch
                        // before the fetch returns.
                        FileUtil.writeString(new File(context.getFilesDir(), FILE_PATH_GLOBAL_SETTING), content);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Double-checked lazy creation. The instance carries no state; all data lives in the static
     * fields.
     */
    public static GlobalControllerManager getInstance() {
        if (globalControllerManager == null) {
            synchronized(GlobalControllerManager.class) {
                if (globalControllerManager == null) {
                    globalControllerManager = new GlobalControllerManager();
                }
            }
        }
        return globalControllerManager;
    }

    public GlobalController getGlobalController() {
        if (globalController == null) {
            // Disk and resource are read only while nothing is cached. After the first load, later
            // calls return the same object until a fetch replaces it.
            String controlString = FileUtil.readString(new File(WApplication.getContext().getFilesDir(), FILE_PATH_GLOBAL_SETTING));
            if (TextUtils.isEmpty(controlString)) {
                // The bundled address goes through the server setting like the others.
                controlString = JsonUtil.getInstance().jsonStringFromRawFile(WApplication.getContext(), R.raw.global_controller)
                        .replace("http://", VellefenPlusApi.serverUrl("http://"));
            }
            globalController = JsonUtil.getInstance().fromJson(controlString, GlobalController.class);
        }
        return globalController;
    }

    /**
     * Filled by Gson from the control JSON, where WPUpgradeUrl maps to the key of the same name.
     */
    public class GlobalController {
        public String WPUpgradeUrl;
    }

}
