package com.ng.ad.request;

/**
 * 请求结果异步通知接口。
 */
public interface ResultListener {
	
	/**
	 * 请求结果返回时调用到此接口方法。
	 * @param result
	 */
	public void onResult(Result result);
	
	/**
	 * 请求结束时调用到此接口方法。
	 */
	public void onFinish();
	
}
