/*
 * Turns a JSON token reply into a LoginInfo carrying the access token and passes it to the
 * callback. A code other than 1 is reported by rewriting the incoming ApiResponse with that code
 * and the server's "msg". Any parse error becomes code 999 with the exception message.
 */
package com.velnotro.net.response;

import org.json.JSONObject;

import com.velnotro.sdk.AccountSdk;
import com.velnotro.request.ResponseCallbacks.LoginResultCallback;
import com.velnotro.request.ResponseCallbacks.RequestListener;
import com.velnotro.response.ApiResponse;
import com.velnotro.response.LoginInfo;

final class AccessTokenHandler implements RequestListener {
	private final LoginResultCallback callback;
	
	AccessTokenHandler(LoginResultCallback callback) {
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
			
			LoginInfo res = new LoginInfo();
			res.code = json.getInt("code");
			// Only code 1 counts as success; for example, code 0 with msg "expired" reaches the
			// callback as that ApiResponse with code 0, not as a LoginInfo.
			if (res.code == 1) {
				res.accessToken = json.getString("access_token");
			
				if (callback != null) {
					callback.onResult(res);
				}
			} else {
				response.code = res.code;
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
