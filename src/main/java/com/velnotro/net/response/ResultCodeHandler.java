/*
 * Wraps another RequestListener and judges success by the JSON "code" field instead of transport
 * status. Code 1 goes to next.success; any other code, or a parse error, goes to next.failure with
 * message rewritten.
 */
package com.velnotro.net.response;

import org.json.JSONObject;

import com.velnotro.sdk.AccountSdk;
import com.velnotro.request.ResponseCallbacks.RequestListener;
import com.velnotro.response.ApiResponse;

final class ResultCodeHandler implements RequestListener {
	private final RequestListener next;
	
	ResultCodeHandler(RequestListener next) {
		this.next = next;
	}

	@Override
	public final void failure(ApiResponse response) {
		AccountSdk.log(response.message);
		if (next != null)
			next.failure(response);
	}

	@Override
	public final void success(ApiResponse response) {
		try {
			AccountSdk.log(response.message);
			
			JSONObject json = new JSONObject(response.message);
			response.code = json.getInt("code");
			if (response.code == 1) {
				// message still holds the raw JSON body here. Because this call is inside the try,
				// an exception thrown by next.success is caught below, and next then also receives
				// failure with code 999.
				if (next != null)
					next.success(response);
			} else {
				response.message = json.getString("msg");
				if (next != null)
					next.failure(response);
			}
		} catch (Exception e) {
			e.printStackTrace();
			response.code = 999;
			response.message = e.getMessage();
			if (next != null)
				next.failure(response);
		}
	}
}
