/*
 * Receives the outcome of an account-and-password login started from WayiLoginActivity and updates
 * that activity. Success clears the password field and tags the login as type 1. Failure shows the
 * server's message in an alert.
 */
package com.velnotro.wayisdk.login;

import android.app.Activity;

import com.velnotro.request.ResponseCallbacks;
import com.velnotro.response.ApiResponse;
import com.velnotro.response.LoginInfo;
import com.velnotro.wayisdk.helper.SdkUtils;
import com.velnotro.wayisdk.model.LoginFlow;
import com.velnotro.wayisdk.model.WayiUtils;

class AccountLoginCallback implements ResponseCallbacks.LoginResultCallback {
  final WayiLoginActivity activity;

  AccountLoginCallback(WayiLoginActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onResult(LoginInfo loginInfo) {
    this.activity.setLoading(false);
    this.activity.passwordInput.setText("");
    loginInfo.loginType = 1;

    // When binding, the login is stored and made the current user here, and the activity returns
    // RESULT_OK to its caller instead of finishing the login flow through SdkUtils.finishLogin.
    if (this.activity.isBinding) {
      SdkUtils.saveLoginInfo(this.activity, loginInfo);
      LoginFlow.currentUser = loginInfo;

      this.activity.setResult(Activity.RESULT_OK);
      this.activity.finish();
    } else {
      SdkUtils.finishLogin(this.activity, loginInfo);
    }
  }

  @Override
  public void onResult(ApiResponse response) {
    this.activity.setLoading(false);
    WayiUtils.showAlertDialog(this.activity, WayiUtils.getString(this.activity, "login_error"),
        response.message, WayiUtils.getString(this.activity, "back"), null);
  }
}
