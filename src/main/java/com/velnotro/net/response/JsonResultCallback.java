/*
 * Wraps a RequestListener so that a transport-level success is judged again by its body: the
 * message is parsed as JSON, and only code 1 is passed on as success. Any other code becomes a
 * failure carrying the body's msg text, and a body that cannot be parsed becomes a failure with
 * code 999. Failures from the request pass straight through, and a null listener is allowed.
 */
package com.velnotro.net.response;

import org.json.JSONObject;

import com.velnotro.sdk.AccountSdk;
import com.velnotro.request.ResponseCallbacks;
import com.velnotro.response.ApiResponse;

final class JsonResultCallback implements ResponseCallbacks.RequestListener {
    private final ResponseCallbacks.RequestListener listener;

    JsonResultCallback(ResponseCallbacks.RequestListener listener) {
        this.listener = listener;
    }

    @Override
    public final void failure(ApiResponse result) {
        AccountSdk.log(result.message);
        if (listener != null) {
            listener.failure(result);
        }
    }

    @Override
    public final void success(ApiResponse result) {
        try
        {
            AccountSdk.log(result.message);
            JSONObject jo = new JSONObject(result.message);
            result.code = jo.getInt("code");
            if (result.code != 1) {
                result.message = jo.getString("msg");
                if (listener != null) {
                    listener.failure(result);
                }
            }
            else if (listener != null) {
                listener.success(result);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // 999 is the same code AccountSdk.noNetworkResult uses, so listeners cannot tell a
            // parse error from a missing network by code alone; only the message differs.
            result.code = 999;
            result.message = e.getMessage();
            if (listener != null) {
                listener.failure(result);
            }
        }
    }
}
