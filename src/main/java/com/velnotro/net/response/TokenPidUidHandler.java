/*
 * Parses a JSON login reply into a LoginInfo filled with the access token, the "pid" value and the
 * "uid" value, then passes it to the callback. Any code other than 1 is reported through the
 * incoming ApiResponse with the server's code and "msg". Any parse failure is reported as code 999
 * with the exception message.
 */
package com.velnotro.net.response;

import org.json.JSONObject;

import com.velnotro.sdk.AccountSdk;
import com.velnotro.request.ResponseCallbacks.LoginResultCallback;
import com.velnotro.request.ResponseCallbacks.RequestListener;
import com.velnotro.response.ApiResponse;
import com.velnotro.response.LoginInfo;

final class TokenPidUidHandler implements RequestListener {
	private final LoginResultCallback callback;
	
	TokenPidUidHandler(LoginResultCallback callback) {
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
			// All three fields must be present on success; if one is missing, getString throws and
			// the callback gets the 999 error rather than a partly filled LoginInfo.
			if (res.code == 1) {
				res.accessToken = json.getString("access_token");
				// The "pid" value is the account name, stored as nickname.
				res.nickname = json.getString("pid");
				res.uid = json.getString("uid");
				
				if (callback != null)
					callback.onResult(res);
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
