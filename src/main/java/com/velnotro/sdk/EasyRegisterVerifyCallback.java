/*
 * Second step of quick-registration login: with the server time in hand, it signs clientId, that
 * time, the noreg id held in accountId and a fixed suffix, then logs in through loginWithNoregId.
 * Errors from the time request are passed to the login callback unchanged.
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
class EasyRegisterVerifyCallback implements ResponseCallbacks.StringResultCallback {
    private final ResponseCallbacks.LoginResultCallback callback;
    private final String accountId;
    private final Context context;
    private final String accessToken;

    EasyRegisterVerifyCallback(ResponseCallbacks.LoginResultCallback callback, String accountId, Context context, String accessToken) {
        this.callback = callback;
        this.accountId = accountId;
        this.context = context;
        this.accessToken = accessToken;
    }

    @Override
    public void onResult(ApiResponse result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    @Override
    public void onResult(StringResponse result) {
        // The hash order is clientId, ts, noreg id, suffix; the access token is sent but not
        // hashed, and result.data must be passed on as ts unchanged.
        String toHash = AccountSdk.clientId + result.data + this.accountId + "YOUR_SIGNATURE_SALT";
        String md5 = ApiClient.md5(toHash);
        if (AccountSdk.isNetworkAvailable(context)) {
            ApiClient.loginWithNoregId(this.accountId, result.data, md5, this.accessToken, callback);
        } else if (callback != null) {
            callback.onResult(AccountSdk.noNetworkResult());
        }
    }

}
