/*
 * Outcome of a request; code stays -1 until a reply sets it, and 0 means success.
 */
package com.ng.ad.request;

public class Result {
	
	/**
	 * 操作结果标识。
	 * 0=成功
	 */
	public int 		    code		=	-1;
	
	/**
	 * 操作失败时的错误提示信息。
	 */
	public String		desc;
	
	/**
	 * 操作结果数据。
	 */
	public Object 		data;
}
