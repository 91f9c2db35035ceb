/*
 * Finishes a Facebook login once the server time arrives: it signs "facebook", the business uid,
 * clientId and that time with MD5, then requests an access token for the given app id. Errors from
 * the time request go to the login callback unchanged.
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
class FacebookBusinessIdsCallback implements ResponseCallbacks.StringResultCallback {
    private final ResponseCallbacks.LoginResultCallback callback;
    private final String uid;
    private final Context context;
    private final String appId;

    FacebookBusinessIdsCallback(ResponseCallbacks.LoginResultCallback callback, String uid, Context context, String appId) {
        this.callback = callback;
        this.uid = uid;
        this.context = context;
        this.appId = appId;
    }

    @Override
    public void onResult(ApiResponse result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    @Override
    public void onResult(StringResponse result) {
        // Unlike the quick-registration signatures, this one has no fixed suffix, and its leading
        // "facebook" must equal the payway argument passed below.
        String toHash = "facebook" + uid + AccountSdk.clientId + result.data;
        String md5 = ApiClient.md5(toHash);
        if (AccountSdk.isNetworkAvailable(context)) {
            ApiClient.requestFacebookAccessToken(context, "facebook", uid, result.data, md5, appId, callback);
        } else if (callback != null) {
            callback.onResult(AccountSdk.noNetworkResult());
        }
    }
}
