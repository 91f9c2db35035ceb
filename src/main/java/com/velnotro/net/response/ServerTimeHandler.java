/*
 * Reads the server time from a JSON reply and delivers it as a StringResponse. On code 1 the
 * "time" value is taken as a string. Otherwise the incoming ApiResponse is rewritten with the
 * server's code and "msg", or with 999 and the exception message if parsing fails.
 */
package com.velnotro.net.response;

import org.json.JSONObject;

import com.velnotro.sdk.AccountSdk;
import com.velnotro.request.ResponseCallbacks.RequestListener;
import com.velnotro.request.ResponseCallbacks.StringResultCallback;
import com.velnotro.response.ApiResponse;
import com.velnotro.response.StringResponse;

final class ServerTimeHandler implements RequestListener {
	private final StringResultCallback callback;
	
	ServerTimeHandler(StringResultCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void failure(ApiResponse response) {
		AccountSdk.log(response.message);
		if (callback != null)
			callback.onResult(response);
	}

	@Override
	public final void success(ApiResponse response) {
		try {
			AccountSdk.log(response.message);	
			
			JSONObject json = new JSONObject(response.message);
			StringResponse data = new StringResponse();
			data.code = json.getInt("code");
			if (data.code == 1) {
				data.data = json.getString("time");
				
				if (callback != null)
					callback.onResult(data);
			} else {
				// For example, code 3 with msg "busy" arrives at the callback as an ApiResponse
				// with code 3 and message "busy".
				response.code = data.code;
				response.message = json.getString("msg");
				if (callback != null)
					callback.onResult(response);
			}
		} catch (Exception e) {
			e.printStackTrace();
			response.code = 999;
			response.message = e.getMessage();
			if (callback != null)
				callback.onResult(response);
		}
	}
}
