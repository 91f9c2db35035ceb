/*
 * Parses a JSON login reply and, when it succeeds, passes the returned access token on for
 * verification instead of reporting it directly. Transport failures and replies whose code is not
 * 1 go to the callback as the original ApiResponse. In that case message is replaced by the
 * server's "msg" text or by the exception message.
 */
package com.velnotro.net.response;

import android.content.Context;

import org.json.JSONObject;

import com.velnotro.sdk.AccountSdk;
import com.velnotro.request.ResponseCallbacks.LoginResultCallback;
import com.velnotro.request.ResponseCallbacks.RequestListener;
import com.velnotro.response.ApiResponse;

final class AccessTokenContextHandler implements RequestListener {
	private final LoginResultCallback callback;
	/**
	 * Kept only so it can be passed to AccountSdk.verifyAccessToken together with the token.
	 */
	private final Context context;
	
	AccessTokenContextHandler(LoginResultCallback callback, Context context) {
		this.callback = callback;
		this.context = context;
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
			response.code = json.getInt("code");//success:1
			if (response.code == 1) {
				String accessToken = json.getString("access_token");
				// The callback is not called in this branch; it is handed on with the token and
				// the context.
				AccountSdk.verifyAccessToken(context, accessToken, callback);
			} else {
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
