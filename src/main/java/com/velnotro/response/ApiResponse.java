/*
 * Base result: code 1 means success, and message holds the body.
 */
package com.velnotro.response;

public class ApiResponse {

	/** 返回码。 */
	public int code;

	/** 返回消息，请求成功时为服务器返回的内容。 */
	public String message;

}
