/*
 * Only a response that parses as JSON, has meta.code "200" and contains no "error_code" reaches
 * onSuccess, re-serialized by toString; every other case, including empty text, goes to onError
 * with the raw text.
 */
package com.vellefen.plus.net;

import android.text.TextUtils;

import com.vellefen.plus.util.LogUtil;

import org.json.JSONObject;

public abstract class HttpResponseWrapper implements ResponseWrapper {

	@Override
	public void response(String json) {
		if (TextUtils.isEmpty(json)) {
			onError("---error: the response json is empty");
		}else{
			String result = null;
			try {
				JSONObject obj = new JSONObject(json);
				
				// Substring checks on raw text: "meta" or "error_code" inside any value also
				// counts.
				if (json.indexOf("meta") == -1) {
					onError(json);
				} else {
					String code = obj.getJSONObject("meta").getString("code");
					if ("200".equals(code)) {
						if (json.indexOf("error_code") == -1) {
							LogUtil.debugLog(this, "response", "----response execute==");
							result = obj.toString();
						} else {
							onError(json);
						}
					} else {
						onError(json);
					}
				}
			} catch (Exception e) {
				onError(json);
				e.printStackTrace();
			}
			// onSuccess is called outside the try, so an exception it throws propagates to the
			// caller instead of reaching onError.
			if (result != null) {
				onSuccess(result);
			}
		}
	}

	@Override
	public void onConnectedError(String exception) {
		LogUtil.debugLog(this, "onConnectedError", "----network exception==" + exception);
	}
	
	@Override
	public void response(String json, Request request) {
		response(json);
	}

}
