/*
 * Collects the entries of a JSON "data" array into two parallel comma-separated strings and passes
 * them to the callback as one NameValue. No "code" field is read, so any body with a "data" array
 * counts as success.
 */
package com.velnotro.net.response;

import org.json.JSONArray;
import org.json.JSONObject;

import com.velnotro.sdk.AccountSdk;
import com.velnotro.request.ResponseCallbacks.NameValueCallback;
import com.velnotro.request.ResponseCallbacks.RequestListener;
import com.velnotro.response.ApiResponse;
import com.velnotro.response.NameValue;

final class AppIdListHandler implements RequestListener {
	private final NameValueCallback callback;
	
	AppIdListHandler(NameValueCallback callback) {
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
		// A failure while logging is reported as code 999 and returns before any parsing.
		try {
			AccountSdk.log(response.message);
		} catch (Exception e) {
			e.printStackTrace();
			response.code = 999;
			response.message = e.getMessage();
			if (callback != null)
				callback.onResult(response);
			return;
		}
		try {
			NameValue res = new NameValue();
			res.key = "";
			res.value = "";
			
			JSONObject json = new JSONObject(response.message);
			JSONArray jsonArray = json.getJSONArray("data");
			// Each entry's "id" goes to key and its nested app "id" to value, in array order; ids
			// "a","b" with app ids "x","y" give key "a,b" and value "x,y". An empty array leaves
			// both as empty strings, and that is still delivered as a result.
			for (int i=0;i<jsonArray.length();++i) {
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				if (res.key.equals(""))
					res.key = jsonObj.getString("id");
				else res.key = res.key+ ","+jsonObj.getString("id");
				if (res.value.equals(""))
					res.value = jsonObj.getJSONObject("app").getString("id");
				else res.value = res.value+ ","+jsonObj.getJSONObject("app").getString("id");
			}
			
			if (callback != null)
				callback.onResult(res);
		} catch (Exception e) {
			e.printStackTrace();
			response.code = 999;
			response.message = e.getMessage();
			if (callback != null)
				callback.onResult(response);
		}
	}
}
