/*
 * Callback contract for a request's outcome: raw response delivery, the success or error verdict,
 * and connection failures.
 */
package com.vellefen.plus.net;

public interface ResponseWrapper {
	public void response(String json);
	public void response(String json, Request request);
	/**
	 * 在有些情况下，没有数据返回，或者HTTP请求响应并不是期望的，需要做提示处理
	 * @param message 错误响应内容
	 **/
	public void onError(String message);
	public void onSuccess(String dataBody);
	/**
	 * @param exception 网络连接异常信息，比如网络断开
	 **/
	public void onConnectedError(String exception);
	
}
