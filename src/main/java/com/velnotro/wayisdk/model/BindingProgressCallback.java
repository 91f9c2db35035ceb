/*
 * Receives the result of the bind request sent by LoginFlow.bindWithProgress and closes its
 * progress dialog either way. Success stores the bound login, makes it the current user and
 * reports it to the listener. Failure shows the server message and reports the error.
 */
package com.velnotro.wayisdk.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.velnotro.request.ResponseCallbacks;
import com.velnotro.response.ApiResponse;
import com.velnotro.response.LoginInfo;
import com.velnotro.wayisdk.helper.SdkUtils;

class BindingProgressCallback implements ResponseCallbacks.RequestListener {
  private final Activity activity;

  private final LoginFlow.LoginListener callback;

  private final LoginInfo loginResult;

  private final ProgressDialog dialog;

  BindingProgressCallback(ProgressDialog dialog, Activity activity, LoginInfo loginResult, LoginFlow.LoginListener callback) {
    this.dialog = dialog;
    this.activity = activity;
    this.loginResult = loginResult;
    this.callback = callback;
  }

  @Override
  public void failure(ApiResponse response) {
    this.dialog.dismiss();

    // Cleared so that the next login through LoginProgressCallback is saved instead of being bound
    // again.
    LoginFlow.bindingPending = false;

    // The listener then gets the server's code and message.
    Toast.makeText(this.activity, response.message, Toast.LENGTH_LONG).show();

    if (this.callback != null) {
      this.callback.bindingError(response.code, response.message);
    }
  }

  @Override
  public void success(ApiResponse response) {
    this.dialog.dismiss();

    // The saved login carries the previous user's uid with the new login's token, as set in
    // LoginProgressCallback.
    SdkUtils.saveLoginInfo(this.activity, this.loginResult);

    LoginFlow.currentUser = this.loginResult;

    if (this.callback != null)
      this.callback.loginSuccess(this.loginResult);
  }
}
