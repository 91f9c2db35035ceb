/*
 * Receives the result of the login sent by LoginFlow.loginWithProgress, closes its progress dialog
 * and tags a successful login as type 2. If a binding is pending, the new login takes the current
 * user's uid and is bound; otherwise it is stored, made current and reported to the listener. A
 * failure clears the pending flag and shows a toast.
 */
package com.velnotro.wayisdk.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.velnotro.request.ResponseCallbacks;
import com.velnotro.response.ApiResponse;
import com.velnotro.response.LoginInfo;
import com.velnotro.wayisdk.helper.SdkUtils;

class LoginProgressCallback implements ResponseCallbacks.LoginResultCallback {
  private final Activity activity;

  private final ProgressDialog dialog;

  private final LoginFlow.LoginListener callback;

  LoginProgressCallback(ProgressDialog dialog, Activity activity, LoginFlow.LoginListener callback) {
    this.dialog = dialog;
    this.activity = activity;
    this.callback = callback;
  }

  @Override
  public void onResult(LoginInfo loginInfo) {
    this.dialog.dismiss();
    loginInfo.loginType = 2;
    if (LoginFlow.bindingPending)
    {
      // Cleared before the bind starts, so one pending flag triggers at most one bind.
      LoginFlow.bindingPending = false;

      loginInfo.uid = LoginFlow.currentUser.uid;

      LoginFlow.bindWithProgress(this.activity, this.dialog, loginInfo, this.callback);
    } else {
      SdkUtils.saveLoginInfo(this.activity, loginInfo);

      LoginFlow.currentUser = loginInfo;

      if (this.callback != null)
        this.callback.loginSuccess(loginInfo);
    }
  }

  @Override
  public void onResult(ApiResponse response) {
    this.dialog.dismiss();

    LoginFlow.bindingPending = false;

    Toast.makeText(this.activity, response.message, Toast.LENGTH_LONG).show();
  }
}
