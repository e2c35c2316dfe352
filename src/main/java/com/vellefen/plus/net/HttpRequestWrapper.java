/*
 * Contract for building a request from URI, method, params, flag and isAyanc.
 */
package com.vellefen.plus.net;

import com.vellefen.plus.vo.RequestParams;

public interface HttpRequestWrapper {
	public HttpRequestWrapper buildRequest(String uri, String method, RequestParams params, int flag,
			boolean isAyanc);
}
