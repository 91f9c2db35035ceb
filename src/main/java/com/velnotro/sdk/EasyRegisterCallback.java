/*
 * Carries quick registration from its server-time step to its id step. Once the server time
 * arrives, it signs clientId, that time and a fixed suffix with MD5 and asks getNoregId for the
 * id, sending the same time as ts. An error from the time request is handed to the login callback
 * unchanged.
 */
package com.velnotro.sdk;

import android.content.Context;

import com.velnotro.net.response.ApiClient;
import com.velnotro.request.ResponseCallbacks;
import com.velnotro.response.ApiResponse;
import com.velnotro.response.StringResponse;

/**
 * Callback handler for server time request
 */
class EasyRegisterCallback implements ResponseCallbacks.StringResultCallback {
    private final ResponseCallbacks.LoginResultCallback callback;
    private final Context context;

    EasyRegisterCallback(ResponseCallbacks.LoginResultCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void onResult(ApiResponse result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    @Override
    public void onResult(StringResponse result) {
        String toHash = AccountSdk.clientId + result.data + "YOUR_SIGNATURE_SALT";
        String md5 = ApiClient.md5(toHash);
        // Connectivity is checked again because time has passed since AccountSdk's own check.
        if (AccountSdk.isNetworkAvailable(context)) {
            ApiClient.getNoregId(result.data, md5, callback);
        } else if (callback != null) {
            callback.onResult(AccountSdk.noNetworkResult());
        }
    }

}
