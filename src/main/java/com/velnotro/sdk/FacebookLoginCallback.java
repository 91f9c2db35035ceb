/*
 * Bridges the Graph business-id lookup to the signed login. The app id arrives as the NameValue
 * key and the business uid as its value, and both go to facebookLoginByBusinessIds, which checks
 * initialisation and network again before asking for the server time. Lookup errors go straight to
 * the login callback.
 */
package com.velnotro.sdk;

import android.content.Context;

import com.velnotro.request.ResponseCallbacks;
import com.velnotro.response.ApiResponse;
import com.velnotro.response.NameValue;

/**
 * Callback handler for facebook login request
 */
class FacebookLoginCallback implements ResponseCallbacks.NameValueCallback {
    private final Context context;
    private final ResponseCallbacks.LoginResultCallback callback;

    FacebookLoginCallback(Context context, ResponseCallbacks.LoginResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onResult(NameValue nameValue) {
        AccountSdk.facebookLoginByBusinessIds(context,nameValue.value,nameValue.key,callback);
    }

    @Override
    public void onResult(ApiResponse result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
