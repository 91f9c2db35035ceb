/*
 * Closes StartActivity when the login-success dialog's button is pressed, first reporting the
 * login to the listener that LoginFlow.startLogin or showAccountDialog stored, if one is set.
 */
package com.velnotro.wayisdk.login;

import android.content.DialogInterface;

import com.velnotro.response.LoginInfo;
import com.velnotro.wayisdk.model.LoginFlow;

class LoginSuccessDialogListener implements DialogInterface.OnClickListener {
  final StartActivity activity;

  private final LoginInfo loginResult;

  LoginSuccessDialogListener(StartActivity activity, LoginInfo loginResult) {
    this.activity = activity;
    this.loginResult = loginResult;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    if (LoginFlow.loginListener != null) {
      LoginFlow.loginListener.loginSuccess(loginResult);
    }

    activity.finish();
  }
}
