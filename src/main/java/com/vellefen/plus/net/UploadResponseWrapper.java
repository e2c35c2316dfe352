/*
 * Adds upload progress to the response wrapper and decides whether an upload succeeded. A reply
 * counts as a success only if it parses as JSON, contains "meta" with meta.code "200", and has no
 * "error_code" text. Empty, unparsable and every other reply goes to onError.
 */
package com.vellefen.plus.net;

import android.text.TextUtils;

import com.vellefen.plus.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UploadResponseWrapper extends HttpResponseWrapper {


    public abstract void uploadProgress(int currProcess);


    @Override
    public void response(String json) {
        if (TextUtils.isEmpty(json)) {
            onError("---error: the response json is empty");
        } else {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // 有可能出现code:200,但不应为上传成功的情况出现
                if (json.indexOf("meta") == -1) {
                    onError(json);
                } else {
                    // getString throws JSONException when meta is not an object or has no code;
                    // the catch block then passes the raw reply to onError.
                    String code = jsonObject.getJSONObject("meta").getString("code");


                    if ("200".equals(code)) {
                        if (json.indexOf("error_code") == -1) {
                            // The chunk loop reports at most 97, so 100 is sent here just before
                            // onSuccess.
                            uploadProgress(100); // 防止上传进度不能及时的显示为100%
                            onSuccess(jsonObject.toString());
                        } else {
                            onError(json);
                        }
                    } else {
                        onError(json);
                    }
                }
                // 兼容接是否成功有2种标示的
            } catch (JSONException e) {
                onError(json);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConnectedError(String exception) {
        // Logs the network failure and passes it on to onError.
        LogUtil.debugLog(this, "onConnectedError", "----network exception==" + exception);
        onError(exception);
    }
}
