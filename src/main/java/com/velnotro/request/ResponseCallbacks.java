/*
 * Declares the callback interfaces that report request results. Each result callback overloads
 * onResult with a plain ApiResponse and a typed result. RequestListener is the pair that
 * HttpRequester's handler calls: success for code 1 and failure otherwise.
 */
package com.velnotro.request;

import com.velnotro.response.ApiResponse;
import com.velnotro.response.LoginInfo;
import com.velnotro.response.NameValue;
import com.velnotro.response.StringResponse;
import com.velnotro.response.TextResponse;

/**
 * 接口回调定义。
 */
public class ResponseCallbacks {
	
	/**
	 * 得到String类型数据response的回调。
	 */
	public static interface StringResultCallback {
		void onResult(ApiResponse response);
		void onResult(StringResponse response);
	}

	/**
	 * 得到登录后回调结果数据loginInfo的回调。
	 */
	public static interface LoginResultCallback {
		void onResult(ApiResponse response);
		void onResult(LoginInfo loginInfo);
	}

	/**
	 * 得到名称/值数据的回调。
	 */
	public static interface NameValueCallback {
		void onResult(ApiResponse response);
		void onResult(NameValue data);
	}
	
	/**
	 * 文本返回值的回调。
	 */
	public static interface TextResultCallback {
		void onResult(ApiResponse response);
		void onResult(TextResponse textResponse);
	}
	
	public static interface RequestListener {
		public void failure(ApiResponse response);
		public void success(ApiResponse response);
	}

}
