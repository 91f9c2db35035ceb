/*
 * Receives the outcome of a login request for WayiLoginActivity. Success passes only the returned
 * access token on to loginWithToken, and failure shows the server's message in an alert.
 */
package com.velnotro.wayisdk.login;

import com.velnotro.request.ResponseCallbacks;
import com.velnotro.response.ApiResponse;
import com.velnotro.response.LoginInfo;
import com.velnotro.wayisdk.model.WayiUtils;

class LoginCallback implements ResponseCallbacks.LoginResultCallback {
  final WayiLoginActivity activity;

  LoginCallback(WayiLoginActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onResult(LoginInfo loginInfo) {
    this.activity.setLoading(false);
    this.activity.loginWithToken(loginInfo.accessToken);
  }

  @Override
  public void onResult(ApiResponse response) {
    this.activity.setLoading(false);
    // The null listener leaves the back button only closing the alert.
    WayiUtils.showAlertDialog(this.activity, WayiUtils.getString(this.activity, "login_error"),
        response.message, WayiUtils.getString(this.activity, "back"), null);
  }
}
