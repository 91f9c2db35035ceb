/*
 * Delivers RequestThread results to the owning HttpRequester's listener on the handler's thread.
 */
package com.velnotro.request;

import android.os.Handler;
import android.os.Message;

import com.velnotro.response.ApiResponse;

/**
 * 接口回调消息处理Handler。<br/>
 * 接收请求线程{@link HttpRequester.RequestThread}的结果，
 * 并通过{@link ResponseCallbacks.RequestListener}回调给调用者。
 * 
 */
final class ResponseHandler extends Handler {

	private HttpRequester requester;

	ResponseHandler(HttpRequester requester) {
		this.requester = requester;
	}

	@Override
	public final void handleMessage(Message msg) {

		ApiResponse o = (ApiResponse) msg.obj;
		// A null result means RequestThread ran no request; it becomes a code 999 failure carrying
		// the connection-failure message.
		if (o == null) {
			ApiResponse res = new ApiResponse();
			res.code = 999;
			res.message = "伺服器連線失敗，請稍後再試。";
			
			if (requester.listener != null)
				requester.listener.failure(res);
		} else if (o.code == 1) {
			
			if (requester.listener != null)
				requester.listener.success(o);
			
		} else {
			if (requester.listener != null)
				requester.listener.failure(o);
		}
		super.handleMessage(msg);
		
	}
}
