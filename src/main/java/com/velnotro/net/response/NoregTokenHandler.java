package com.velnotro.net.response;

import org.json.JSONObject;

import com.velnotro.sdk.AccountSdk;
import com.velnotro.request.ResponseCallbacks.LoginResultCallback;
import com.velnotro.request.ResponseCallbacks.RequestListener;
import com.velnotro.response.ApiResponse;
import com.velnotro.response.LoginInfo;

/**
 * Reports a LoginInfo on code 1, taking the uid from "noreg_id". Otherwise it reports the incoming
 * response.
 */
final class NoregTokenHandler implements RequestListener {
	private final LoginResultCallback callback;
	
	NoregTokenHandler(LoginResultCallback callback) {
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
			// Both "access_token" and "noreg_id" must be present. A missing one throws and yields
			// 999.
			if (res.code == 1) {
				res.accessToken = json.getString("access_token");
				res.uid = json.getString("noreg_id");
				// nickname is set to empty text rather than left unset; quick ids have no account name.
				res.nickname = "";
				
				if (callback != null)
					callback.onResult(res);
			} else {
				// A non-1 code goes back on the incoming response together with "msg".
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
