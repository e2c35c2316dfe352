/*
 * Adapts ResponseWrapper for callers that need only the reply text: the Request argument is
 * dropped, and connection errors are only logged here.
 */
package com.vellefen.plus.net;

import com.vellefen.plus.util.LogUtil;

public abstract class ThirdHttpResponseWrapper implements
		ResponseWrapper {


	@Override
	public void onConnectedError(String exception) {
		LogUtil.debugLog(this, "onConnectedError", "----network exception==" + exception);
	}
	
	@Override
	public void response(String json, Request request) {
		response(json);
	}
	@Override
	public abstract void response(String json);
}
