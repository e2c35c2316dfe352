/*
 * Treats any non-empty response containing the text "oauth_token" as success and passes it to
 * onSuccess unparsed; everything else goes to onError.
 */
package com.vellefen.plus.net;

import android.text.TextUtils;

import com.vellefen.plus.util.LogUtil;

public abstract class OnlineLoginResponseWrapper implements ResponseWrapper {

	@Override
	public void response(String json) {
		if (TextUtils.isEmpty(json)) {
			onError("---error: the response json is empty");
			return;
		}
		try {
			// onSuccess runs inside the try, so an exception it throws also sends the same text to
			// onError.
			if (json.indexOf("oauth_token")>-1){
				onSuccess(json);
			}else{
				onError(json);
			}			
		} catch (Exception e) {
			onError(json);
			e.printStackTrace();
		}
	}

	@Override
	public void onConnectedError(String exception) {
		LogUtil.debugLog(this, "", "--exception msg==" + exception);
	}

	@Override
	public void response(String json, Request request) {
		response(json);
	}
}
