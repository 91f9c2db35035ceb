package com.velnotro.wayisdk.login;

import com.velnotro.request.ResponseCallbacks;
import com.velnotro.response.ApiResponse;
import com.velnotro.response.LoginInfo;
import com.velnotro.wayisdk.model.WayiUtils;

/**
 * Result of the first login step.
 */
class LoginCallback implements ResponseCallbacks.LoginResultCallback {
  final WayiLoginActivity activity;

  LoginCallback(WayiLoginActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onResult(LoginInfo loginInfo) {
    // Loading is cleared on both outcomes so the screen accepts input again.
    WayiLoginActivity.setLoading(this.activity, false);
    // On success, only the access token is carried into the second step.
    WayiLoginActivity.loginWithToken(this.activity, loginInfo.accessToken);
  }

  @Override
  public void onResult(ApiResponse response) {
    WayiLoginActivity.setLoading(this.activity, false);
    WayiUtils.showAlertDialog(this.activity, WayiUtils.getString2(this.activity, "login_error"),
        response.message, WayiUtils.getString2(this.activity, "back"), null);
  }
}
